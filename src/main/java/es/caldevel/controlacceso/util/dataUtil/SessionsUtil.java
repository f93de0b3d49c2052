package es.caldevel.controlacceso.util.dataUtil;

import es.caldevel.controlacceso.dao.SessionsDAO;
import es.caldevel.controlacceso.data.Session;
import es.caldevel.controlacceso.util.WebServiceUtils;
import es.caldevel.controlacceso.util.appUtil.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Clase para obtener datos de las sesiones
 */
public class SessionsUtil extends AccessControlUtil {

    //region Public Methods

    /**
     * Agregar sesión offline
     * @param credentials Credenciales
     * @param sessionUUID UUID de sesión
     * @return Si se ha agregado correctamente
     */
    public static Boolean addSessionOffline(String credentials, String sessionUUID){
        // Stays false when the service returns nothing, when the first session has no id, or when
        // that id is already stored.
        boolean result = false;
        List<Session> optSession = WebServiceUtils.loadSessionJSON(credentials, sessionUUID);
        if(optSession != null && !optSession.isEmpty()){
            // Only the first session in the response is used, and any others are ignored.
            Session session = optSession.get(0);
            // The null check must come first, so the id is never unboxed to int as null in
            // sessionExists. An id already stored is not saved a second time.
            if(session.getSessionId() != null && !sessionExists(session.getSessionId())){
                // The credentials are stored as the session link before saving.
                session.setLink(credentials);
                SessionsDAO.saveSession(session);
                result = true;
            }
        }
        return result;
    }

    /**
     * Si existe alguna sesión offline
     * @return No vacío
     */
    public static boolean isSessionOfflineNotEmpty(){
        ArrayList<Session> sessions = SessionsDAO.getAllSessions();
        // A null list from the DAO counts as empty.
        return sessions != null && !sessions.isEmpty();
    }

    /**
     * Comprobar si existe una sesión
     * @param sessionId Id Sesión
     * @return Si existe
     */
    private static Boolean sessionExists(int sessionId){
        Session sessionOffline = SessionsDAO.getSession(sessionId);
        return sessionOffline != null;
    }

    /**
     * Obtener el listado de sesiones pasadas
     * @return Listado de sesiones pasadas
     */
    public static ArrayList<Session> getPastSessions() {
        ArrayList<Session> pastSessions = new ArrayList<>();
        List<Session> all = SessionsDAO.getAllSessions();
        for(Session session : all) {
            // Comprobar la fecha de la sesión
            try {
                // The formatters are local, so no SimpleDateFormat instance is shared between
                // calls. Days are compared as dd/MM/yyyy strings in the default time zone.
                SimpleDateFormat formatterOnlyDay = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                SimpleDateFormat formatterSessionDay =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
                // The colon is removed from a trailing offset so the Z pattern can read it, e.g.
                // "+01:00" becomes "+0100". A date that fails to parse is logged, and the session
                // is left out of every list.
                Date sessionDate = formatterSessionDay.parse(session.getSessionDateStr().replaceAll("(:)(\\d\\d)$","$2"));
                Date now = new Date();
                // Past means an earlier calendar day. A session earlier today goes to today's list
                // instead, so the past, today and upcoming lists never overlap.
                if(!formatterOnlyDay.format(sessionDate).equalsIgnoreCase(formatterOnlyDay.format(now)) && sessionDate.before(now)){
                    pastSessions.add(session);
                }
            } catch (ParseException pe) {
                Logger.error("", "Fallo en el parseo de la fecha. " + pe.getMessage());
            }
        }
        return pastSessions;
    }

    /**
     * Obtener el listado de sesiones de hoy
     * @return Listado de sesiones de hoy
     */
    public static ArrayList<Session> getTodaySessions() {
        ArrayList<Session> todaySessions = new ArrayList<>();
        List<Session> all = SessionsDAO.getAllSessions();
        for(Session session : all) {
            // Comprobar la fecha de la sesión
            try {
                SimpleDateFormat formatterOnlyDay = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                SimpleDateFormat formatterSessionDay =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
                Date sessionDate = formatterSessionDay.parse(session.getSessionDateStr().replaceAll("(:)(\\d\\d)$","$2"));
                Date now = new Date();

                // Any time on the current calendar day counts here, whether it has already passed
                // or not.
                if(formatterOnlyDay.format(sessionDate).equalsIgnoreCase(formatterOnlyDay.format(now))){
                    todaySessions.add(session);
                }

            } catch (ParseException pe) {
                Logger.error("", "Fallo en el parseo de la fecha. " + pe.getMessage());
            }
        }
        return todaySessions;
    }

    /**
     * Obtener el listado de sesiones futuras
     * @return Listado de sesiones futuras
     */
    public static ArrayList<Session> getUpcomingSessions() {
        ArrayList<Session> upcomingSessions = new ArrayList<>();
        List<Session> all = SessionsDAO.getAllSessions();
        for(Session session : all){
            // Comprobar la fecha de la sesión
            try {
                SimpleDateFormat formatterOnlyDay = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                SimpleDateFormat formatterSessionDay =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
                Date sessionDate = formatterSessionDay.parse(session.getSessionDateStr().replaceAll("(:)(\\d\\d)$","$2"));
                Date now = new Date();

                // Upcoming means a later calendar day. A session later today belongs to today's
                // list instead.
                if(!formatterOnlyDay.format(sessionDate).equalsIgnoreCase(formatterOnlyDay.format(now)) && sessionDate.after(now)){
                    upcomingSessions.add(session);
                }

            } catch (ParseException pe) {
                Logger.error("", "Fallo en el parseo de la fecha. " + pe.getMessage());
            }
        }
        return upcomingSessions;
    }

    /**
     * Convertir un listado de sesiones a un listado de mapas
     * @param sessions Listado de sesiones
     * @return Listado de mapas de sesiones
     */
    public static List<Map<String,Object>> parseSessions(List<Session> sessions) {
        List<Map<String,Object>> mapSession = new ArrayList<>();
        // One map is added per session, in the same order.
        for(Session session : sessions) {
            mapSession.add(parseSession(session));
        }
        return mapSession;
    }

    /**
     * Convertir una sesión a un mapa
     * @param session Sesión
     * @return Mapa de la sesión
     */
    public static Map<String,Object> parseSession(Session session) {
        // These keys must match the ones read in composeSession so a session survives the round
        // trip.
        Map<String,Object> mapSession = new HashMap<>();
        mapSession.put("id_session", session.getSessionId());
        mapSession.put("name_session", session.getSessionName());
        mapSession.put("id_event", session.getEventId());
        mapSession.put("name_event", session.getEventName());
        mapSession.put("use_session_name", session.getUseSesionName());
        mapSession.put("isActive", session.getActive());
        mapSession.put("id_room", session.getRoomId());
        mapSession.put("name_room", session.getRoomName());
        mapSession.put("session_date", session.getSessionDateStr());
        mapSession.put("id_venue", session.getVenueId());
        mapSession.put("uuid", session.getSessionUUID());
        mapSession.put("name_venue", session.getVenueName());
        mapSession.put("link", session.getLink());
        return mapSession;
    }

    /**
     * Convertir listado de mapas a sesiones
     * @param sessionMaps Listado de mapas de sesiones
     * @return Listado de sesiones
     */
    public static ArrayList<Session> composeSessions(List<Map<String,Object>> sessionMaps) {
        ArrayList<Session> sessions = new ArrayList<>();
        for(Map<String,Object> sessionMap : sessionMaps) {
            Session session = composeSession(sessionMap);
            sessions.add(session);
        }

        return sessions;
    }

    /**
     * Convertir un mapa a una sesión
     * @param sessionMap Mapa de sesión
     * @return Sesión
     */
    public static Session composeSession(Map<String,Object> sessionMap) {
        Session session = new Session();

        // Missing keys reach the safeCast helpers as null. One setter is called per key written in
        // parseSession.
        session.setSessionId(safeCastInteger(sessionMap.get("id_session")));
        // This value must be a String or null, because the explicit cast throws ClassCastException
        // for any other type.
        session.setSessionName(safeCastString((String) sessionMap.get("name_session")));
        session.setEventId(safeCastInteger(sessionMap.get("id_event")));
        session.setEventName(safeCastString(sessionMap.get("name_event")));
        session.setUseSesionName(safeCastBoolean(sessionMap.get("use_session_name")));
        session.setActive(safeCastBoolean(sessionMap.get("isActive")));
        session.setRoomId(safeCastInteger(sessionMap.get("id_room")));
        session.setRoomName(safeCastString(sessionMap.get("name_room")));
        session.setSessionDateStr(safeCastString(sessionMap.get("session_date")));
        session.setVenueId(safeCastInteger(sessionMap.get("id_venue")));
        session.setVenueName(safeCastString(sessionMap.get("name_venue")));
        session.setSessionUUID(safeCastString(sessionMap.get("uuid")));
        session.setLink(safeCastString(sessionMap.get("link")));

        return session;
    }

    //endregion

}
