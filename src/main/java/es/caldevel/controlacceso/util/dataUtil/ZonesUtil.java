package es.caldevel.controlacceso.util.dataUtil;

import es.caldevel.controlacceso.dao.ZonesDAO;
import es.caldevel.controlacceso.data.Zone;
import es.caldevel.controlacceso.util.WebServiceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Clase para obtener datos de las zonas
 */
public class ZonesUtil extends AccessControlUtil {

    //region Public Methods

    /**
     * Agregar zonas
     * @param credentials Credenciales
     * @param sessionUUID UUID de sesión
     */
    public static void addZones(String credentials, String sessionUUID){
        // Whatever the service returns is passed straight to the DAO, including null or an empty
        // list.
        ArrayList<Zone> zones = WebServiceUtils.loadZonesJSON(credentials, sessionUUID);
        ZonesDAO.saveZones(zones);
    }

    /**
     * Comprobar si hay zonas
     * @return Si hay zonas
     */
    public static Boolean hasZones(){
        // A null list from the DAO counts as no zones.
        List<Zone> zones = ZonesDAO.getAllZones();
        return zones != null && !zones.isEmpty();
    }

    /**
     * Convertir un listado de zonas a un listado de mapas de zonas
     * @param zones Listado de zonas
     * @return Listado de mapas de zonas
     */
    public static List<Map<String,Object>> parseZones(List<Zone> zones) {
        List<Map<String,Object>> mapZone = new ArrayList<>();
        // One map is added per zone, in input order.
        for(Zone zone : zones) {
            mapZone.add(parseZone(zone));
        }

        return mapZone;
    }

    /**
     * Convertir una zona a un mapa
     * @param zone Zona
     * @return Mapa de zona
     */
    public static Map<String,Object> parseZone(Zone zone) {
        // These keys are camelCase, unlike the snake_case session keys. They must match the ones
        // read in composeZone for a zone to survive the round trip.
        Map<String,Object> mapZone = new HashMap<>();
        mapZone.put("idZone", zone.getZoneId());
        mapZone.put("nameZone", zone.getZoneName());
        mapZone.put("capacity", zone.getCapacity());
        mapZone.put("orderZone", zone.getOrder());
        mapZone.put("idRoom", zone.getRoomId());
        mapZone.put("nameRoom", zone.getRoomName());
        mapZone.put("idGroupZone", zone.getZoneGroupId());
        mapZone.put("nameGroupZone", zone.getZoneGroupName());
        mapZone.put("orderGroupZone", zone.getZoneGroupOrder());

        return mapZone;
    }

    /**
     * Convertir un listado de mapas de zonas a un listado de zonas
     * @param zoneMaps Listado de mapas de zonas
     * @return Listado de zonas
     */
    public static ArrayList<Zone> composeZones(List<Map<String,Object>> zoneMaps) {
        ArrayList<Zone> zones = new ArrayList<>();
        // One zone is added per map, in input order. A map lacking a key still yields a zone, and
        // that key reaches the safeCast helper as null.
        for(Map<String,Object> zoneMap : zoneMaps) {
            Zone zone = composeZone(zoneMap);
            zones.add(zone);
        }

        return zones;
    }

    /**
     * Convertir un mapa de zonas a una zona
     * @param zoneMap Mapa de zonas
     * @return Zona
     */
    public static Zone composeZone(Map<String,Object> zoneMap) {
        Zone zone = new Zone();

        // The keys mirror parseZone. "orderZone" feeds setOrder and "orderGroupZone" feeds
        // setZoneGroupOrder.
        zone.setZoneId(safeCastInteger(zoneMap.get("idZone")));
        zone.setZoneName(safeCastString(zoneMap.get("nameZone")));
        zone.setCapacity(safeCastInteger(zoneMap.get("capacity")));
        zone.setOrder(safeCastInteger(zoneMap.get("orderZone")));
        zone.setRoomId(safeCastInteger(zoneMap.get("idRoom")));
        zone.setRoomName(safeCastString(zoneMap.get("nameRoom")));
        zone.setZoneGroupId(safeCastInteger(zoneMap.get("idGroupZone")));
        zone.setZoneGroupName(safeCastString(zoneMap.get("nameGroupZone")));
        zone.setZoneGroupOrder(safeCastInteger(zoneMap.get("orderGroupZone")));

        return zone;
    }

    //endregion
}
