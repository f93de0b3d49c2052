package es.caldevel.controlacceso.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import es.caldevel.controlacceso.data.ZoneData;
import es.caldevel.controlacceso.util.WebServiceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the "zones" table. It is a process-wide singleton in the same style as
 * SessionDAO.
 */
public class ZonesDAO {
    private Context context;
    private static ZonesDAO ourInstance;
    private static final String LOG_TAG = "Palco4_ZONES_DAO";

    static final String TABLE_NAME_ZONES = "zones";

    static final String COLUMN_ID_ZONE = "idZone";
    static final String COLUMN_NAME_ZONE = "nameZone";
    static final String COLUMN_CAPACITY = "capacity";
    static final String COLUMN_ORDER = "orderZone";
    static final String COLUMN_ID_ROOM = "idRoom";
    static final String COLUMN_NAME_ROOM = "nameRoom";
    static final String COLUMN_ID_GROUP_ZONE = "idGroupZone";
    static final String COLUMN_NAME_GROUP_ZONE = "nameGroupZone";
    static final String COLUMN_ORDER_GROUP_ZONE = "orderGroupZone";

    // Singleton
    public static ZonesDAO getInstance(Context context) {
        // Every call stores the application context of the one passed, so no Activity is kept
        // after it is destroyed.
        if (ourInstance == null) {
            ourInstance = new ZonesDAO(context.getApplicationContext());
        } else {
            ourInstance.context = context.getApplicationContext();
        }
        return ourInstance;
    }

    private ZonesDAO(Context context) {
        this.context = context;
    }

    /**
     * Carga todas las zonas de la sesión obtenida mediante una URL transmitida.
     * @param url url con las zonas de la sesión
     * @param dialogMessage cadena con el mensaje que se mostrará encima de la barra de progreso
     */
    public void addZones(String url, String dialogMessage){
        SQLiteDatabase database = DatabaseManager.getInstance().getWritableDatabase();
        // The zone list from the service is passed straight to saveZones, which iterates it, so it
        // must not be null.
        List<ZoneData> zones = WebServiceUtils.loadZonesJSON(url, dialogMessage);
        saveZones(database, zones);
    }

    /**
     * Devuelve la información de la zona que coincide con zoneId. Si no existe una zona en la base de datos con el zoneId,
     * se devuelve un ZoneData vacío.
     * @return  Información de la zona.
     */
    public ZoneData getOneZone(int zoneId){
        SQLiteDatabase database = DatabaseManager.getInstance().getWritableDatabase();

        // Returned empty when no row matches, never null.
        ZoneData zoneData = new ZoneData();

        Cursor cursor = database.query(TABLE_NAME_ZONES, null, COLUMN_ID_ZONE + "=?", new String[] { String.valueOf(zoneId)}, null, null, null);

        if (cursor.moveToFirst()) {
            // Columns are read by position, which assumes the table's column order matches the
            // order of the COLUMN_ constants. getAllZones uses the same mapping.
            zoneData.setZoneId(cursor.getInt(0));
            zoneData.setZoneName(cursor.getString(1));
            zoneData.setCapacity(cursor.getInt(2));
            zoneData.setOrder(cursor.getInt(3));
            zoneData.setRoomId(cursor.getInt(4));
            zoneData.setRoomName(cursor.getString(5));
            zoneData.setZoneGroupId(cursor.getInt(6));
            zoneData.setZoneGroupName(cursor.getString(7));
            zoneData.setZoneGroupOrder(cursor.getInt(8));
        }
        cursor.close();

        return zoneData;
    }


    /**
     * Indica si existe ya una zona con ese identificador.
     * @return true si existe una zona con dicho id.
     */
    private Boolean zoneExists (int zoneId){
        SQLiteDatabase database = DatabaseManager.getInstance().getWritableDatabase();
        Cursor cursor = database.query(TABLE_NAME_ZONES, null, COLUMN_ID_ZONE + "=?", // The columns for the WHERE clause
                new String[] { String.valueOf(zoneId) }, null, null, null);
        // True only if at least one row has this id.
        Boolean exists = cursor.moveToFirst();
        cursor.close();

        return exists;
    }


    /**
     * Devuelve todas las zonas guardadas en local
     * @return lista con todas las zonas disponibles
     */
    ArrayList<ZoneData> getAllZones(SQLiteDatabase database){

        ArrayList<ZoneData> zones = new ArrayList<>();
        Cursor cursor = database.query(TABLE_NAME_ZONES, null, null, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                ZoneData zoneData = new ZoneData();
                zoneData.setZoneId(cursor.getInt(0));
                zoneData.setZoneName(cursor.getString(1));
                zoneData.setCapacity(cursor.getInt(2));
                zoneData.setOrder(cursor.getInt(3));
                zoneData.setRoomId(cursor.getInt(4));
                zoneData.setRoomName(cursor.getString(5));
                zoneData.setZoneGroupId(cursor.getInt(6));
                zoneData.setZoneGroupName(cursor.getString(7));
                zoneData.setZoneGroupOrder(cursor.getInt(8));
                zones.add(zoneData);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return zones;
    }

    /**
     * True when the table holds at least one zone, whichever session it belongs to.
     */
    public Boolean hasData(){
        SQLiteDatabase database = DatabaseManager.getInstance().getWritableDatabase();
        Cursor cursor = database.query(TABLE_NAME_ZONES, null, null, null, null, null, null);
        Boolean hasData = cursor.moveToFirst();
        cursor.close();
        return hasData;
    }

    public int deleteAllZones(){
        // A null where clause removes every zone row.
        return DatabaseManager.getInstance().getWritableDatabase().delete(TABLE_NAME_ZONES, null, null);
    }

    void saveZones(SQLiteDatabase database, List<ZoneData> zones) {

        // Inserts commit as one unit. An exception before setTransactionSuccessful rolls back
        // every zone inserted by this call.
        database.beginTransaction();
        try {
            for (ZoneData zone : zones) {
                // Zones whose id is already stored are kept as they are; new data for that id is
                // not applied.
                if (!zoneExists(zone.getZoneId())) {
                    /* Insertamos la zona en la tabla correspondiente */
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_ID_ZONE, zone.getZoneId());
                    values.put(COLUMN_NAME_ZONE, zone.getZoneName());
                    values.put(COLUMN_CAPACITY, zone.getCapacity());
                    values.put(COLUMN_ORDER, zone.getOrder());
                    values.put(COLUMN_ID_ROOM, zone.getRoomId());
                    values.put(COLUMN_NAME_ROOM, zone.getRoomName());
                    values.put(COLUMN_ID_GROUP_ZONE, zone.getZoneGroupId());
                    values.put(COLUMN_NAME_GROUP_ZONE, zone.getZoneGroupName());
                    values.put(COLUMN_ORDER_GROUP_ZONE, zone.getZoneGroupOrder());
                    long insert = database.insert(TABLE_NAME_ZONES, null, values);
                    Log.d(LOG_TAG, "Zone inserted: " + insert);
                } else {
                    Log.d(LOG_TAG, "Zone not inserted: " + zone.getZoneId());
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

}
