package es.caldevel.controlacceso.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import es.caldevel.controlacceso.data.SessionData;
import es.caldevel.controlacceso.util.WebServiceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Data access for the "sessions" table. It is a process-wide singleton; every query goes through
 * DatabaseManager's writable database.
 */
public class SessionDAO {
    private Context context;
    private static SessionDAO ourInstance;
    private static final String LOG_TAG = "Palco4_SESSION_DAO";

    static final String TABLE_NAME_SESSIONS = "sessions";

    static final String COLUMN_ID_SESSION = "id_session";
    static final String COLUMN_NAME_SESSION = "name_session";
    static final String COLUMN_ID_EVENT = "id_event";
    static final String COLUMN_NAME_EVENT = "name_event";
    static final String COLUMN_USE_SESSION_NAME = "use_session_name";
    static final String COLUMN_IS_ACTIVE = "isActive";
    static final String COLUMN_ID_ROOM = "id_room";
    static final String COLUMN_NAME_ROOM = "name_room";
    static final String COLUMN_SESSION_DATE = "session_date";
    static final String COLUMN_ID_VENUE = "id_venue";
    static final String COLUMN_NAME_VENUE = "name_venue";
    static final String COLUMN_UUID = "uuid";
    static final String COLUMN_LINK = "link";

    // Singleton
    public static SessionDAO getInstance(Context context) {
        // Every call stores the application context of the one passed, so no Activity is kept
        // after it is destroyed. deleteOneSession uses that context to reach BarcodeDAO.
        if (ourInstance == null) {
            ourInstance = new SessionDAO(context.getApplicationContext());
        } else {
            ourInstance.context = context.getApplicationContext();
        }
        return ourInstance;
    }

    private SessionDAO(Context context) {
        this.context = context;
    }

    /**
     * Guarda en BB.DD. la información de la sesión obtenida a través de una resolución a servidor, pasando una URL.
     * @param url url de donde obtener los valores.
     * @param dialogMessage cadena con el mensaje que se mostrará encima de la barra de progreso
     * @return true si pudo obtener los datos. False en otro caso.
     */
    public Boolean addSessionOffline(String url, String dialogMessage){
        // Returns false when the service returns null or an empty list, when the first session has
        // no id, or when that id is already stored.
        Boolean success = false;
        SQLiteDatabase database = DatabaseManager.getInstance().getWritableDatabase();
        // carga la sesion de los datos webservice
        List<SessionData> sessionDatas = WebServiceUtils.loadSessionJSON(url, dialogMessage);

        if (sessionDatas!= null && !sessionDatas.isEmpty()){
            // Only the first session from the response is stored; any others in the list are
            // ignored.
            SessionData sessionData = sessionDatas.get(0);

            if (sessionData.getSessionId() != null){
                if (!sessionExists(sessionData.getSessionId())){
                    // The request URL is stored as the link, not the link carried by the session
                    // data.
                    saveSessionOffline(database, sessionData, url);
                    // True means the insert was attempted. The row id returned by insert is only
                    // logged, so this value does not reflect it.
                    success = true;
                }
            }
        }
        return success;
    }

    /**
     * Indica si hay al menos una sesión offline ya guardada en la base de datos
     * @return True si hay almenos una sesión almacenada en local. False en otro caso.
     */
    public boolean isSessionOfflineNotEmpty(){
        SQLiteDatabase database = DatabaseManager.getInstance().getWritableDatabase();
        // Only the first row is needed to answer the question; no columns are filtered.
        Cursor cursor = database.query(TABLE_NAME_SESSIONS, null, null, null, null, null, null);
        boolean isNotEmpty = cursor.moveToFirst();
        cursor.close();
        return isNotEmpty;
    }


    /**
     * Devuelve la información de la sesión que coincide con sessionId. Si no existe una sesión en la base de datos con el sessionId,
     * se devuelve un SessionData vacío.
     * @return  Información de la sesión.
     */
    public SessionData getOneSession(int sessionId){
        SQLiteDatabase database = DatabaseManager.getInstance().getWritableDatabase();

        // Returned as is when no row matches, so callers get an empty SessionData, not null.
        SessionData sessionData = new SessionData();

        Cursor cursor = database.query(TABLE_NAME_SESSIONS, null, COLUMN_ID_SESSION + "=?", new String[] { String.valueOf(sessionId)}, null, null, null);

        if (cursor.moveToFirst()) {
            // Columns are read by position, which assumes the table's column order matches the
            // order of the COLUMN_ constants. Index 5 is isActive, and the inserts in this class
            // never write it.
            sessionData.setSessionId(cursor.getInt(0));
            sessionData.setSessionName(cursor.getString(1));
            sessionData.setEventId(cursor.getInt(2));
            sessionData.setEventName(cursor.getString(3));
            // Integer columns act as booleans: any value above 0 is true.
            sessionData.setUseSesionName(cursor.getInt(4) > 0);
            sessionData.setActive(cursor.getInt(5) > 0);
            sessionData.setRoomId(cursor.getInt(6));
            sessionData.setRoomName(cursor.getString(7));
            sessionData.setSessionDateStr(cursor.getString(8));
            sessionData.setVenueId(cursor.getInt(9));
            sessionData.setVenueName(cursor.getString(10));
            sessionData.setSessionUUID(cursor.getString(11));
            sessionData.setLink(cursor.getString(12));
        }
        cursor.close();

        return sessionData;
    }


    /**
     * Busca en base de datos una sesion con el idSession igual a sessionId.
     * @param sessionId identificador de la sesion del servidor.
     * @return True si existe una sesion con ese identificador. False en otro caso
     */
    private Boolean sessionExists (int sessionId){
        SQLiteDatabase database = DatabaseManager.getInstance().getWritableDatabase();
        Cursor cursor = database.query(TABLE_NAME_SESSIONS, null, COLUMN_ID_SESSION + "=?", // The columns for the WHERE clause
                new String[] { String.valueOf(sessionId) }, null, null, null);
        // moveToFirst is true only when at least one row has this id.
        Boolean exists = cursor.moveToFirst();
        cursor.close();

        return exists;
    }

    /**
     * Devuelve todas las sessiones guardadas en local
     * @return lista con todas las sesiones disponibles
     */
    public ArrayList<SessionData> getAllSessionsOffline(SQLiteDatabase database){

        ArrayList<SessionData> sessions = new ArrayList<>();
        // Rows come back in the table's natural order, with no sorting.
        Cursor cursor = database.query(TABLE_NAME_SESSIONS, null, null, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                SessionData sessionData = new SessionData();
                // Uses the same positional column mapping as getOneSession; keep the two in step.
                sessionData.setSessionId(cursor.getInt(0));
                sessionData.setSessionName(cursor.getString(1));
                sessionData.setEventId(cursor.getInt(2));
                sessionData.setEventName(cursor.getString(3));
                sessionData.setUseSesionName(cursor.getInt(4) > 0);
                sessionData.setActive(cursor.getInt(5) > 0);
                sessionData.setRoomId(cursor.getInt(6));
                sessionData.setRoomName(cursor.getString(7));
                sessionData.setSessionDateStr(cursor.getString(8));
                sessionData.setVenueId(cursor.getInt(9));
                sessionData.setVenueName(cursor.getString(10));
                sessionData.setSessionUUID(cursor.getString(11));
                sessionData.setLink(cursor.getString(12));
                sessions.add(sessionData);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return sessions;
    }

    /**
     * Elimina la sessión indicada de la base de datos y todos los barcode que contiene
     * @param sessionId id de la sesión que se quiere eliminar
     * @return número de sesiones eliminadas.
     */
    public int deleteOneSession(int sessionId){
        SQLiteDatabase database = DatabaseManager.getInstance().getWritableDatabase();
        String where = COLUMN_ID_SESSION + "=?";
        String whereArg = String.valueOf(sessionId);

        // Barcodes are deleted before the session row. The two deletes are not in one transaction,
        // so a failure between them leaves the session without its barcodes.
        int deletes = BarcodeDAO.getInstance(this.context).deleteAllBarcodesFromSession(sessionId);
        Log.d(LOG_TAG, "Deletes: " + deletes);
        // Returns only the count of session rows deleted; the barcode count is only logged.
        return database.delete(TABLE_NAME_SESSIONS, where, new String[]{whereArg});
    }


    /**
     * Guarda un SessionData en base de datos.
     * @param sessionData session con la información del evento.
     */
    private void saveSessionOffline(SQLiteDatabase database, SessionData sessionData, String link){

        /* Insertamos la sesión en la tabla correspondiente */
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID_SESSION, sessionData.getSessionId());
        values.put(COLUMN_NAME_SESSION, sessionData.getSessionName());
        values.put(COLUMN_ID_EVENT, sessionData.getEventId());
        values.put(COLUMN_NAME_EVENT, sessionData.getEventName());
        // A null flag is stored as 0.
        values.put(COLUMN_USE_SESSION_NAME, (sessionData.getUseSesionName() != null && sessionData.getUseSesionName()) ? 1 : 0);
        values.put(COLUMN_ID_ROOM, sessionData.getRoomId());
        values.put(COLUMN_NAME_ROOM, sessionData.getRoomName());
        values.put(COLUMN_SESSION_DATE, sessionData.getSessionDateStr());
        values.put(COLUMN_ID_VENUE, sessionData.getVenueId());
        values.put(COLUMN_NAME_VENUE, sessionData.getVenueName());
        values.put(COLUMN_UUID, sessionData.getSessionUUID());
        // The link column holds the URL the session was loaded from.
        values.put(COLUMN_LINK, link);
        long insert = database.insert(TABLE_NAME_SESSIONS, null, values);
        Log.d(LOG_TAG, String.valueOf(insert));
    }

    /**
     * Guada una lista de sesiones en BB.DD, verificando antes de insertar que no existen ya.
     * @param database especifica la bd donde insertar los datos
     * @param sessions lista con todos las sesiones a insertar
     */
    void saveMultipleSessions(SQLiteDatabase database, List<SessionData> sessions){

        // All inserts are committed together. If anything throws before setTransactionSuccessful,
        // endTransaction rolls back every insert from this call.
        database.beginTransaction();
        try {
            for (SessionData session : sessions) {
                // Sessions whose id is already stored are skipped, not updated.
                if (!sessionExists(session.getSessionId())) {
                    /* Insertamos la sesión en la tabla correspondiente */
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_ID_SESSION, session.getSessionId());
                    values.put(COLUMN_NAME_SESSION, session.getSessionName());
                    values.put(COLUMN_ID_EVENT, session.getEventId());
                    values.put(COLUMN_NAME_EVENT, session.getEventName());
                    values.put(COLUMN_USE_SESSION_NAME, (session.getUseSesionName() != null && session.getUseSesionName()) ? 1 : 0);
                    values.put(COLUMN_ID_ROOM, session.getRoomId());
                    values.put(COLUMN_NAME_ROOM, session.getRoomName());
                    values.put(COLUMN_SESSION_DATE, session.getSessionDateStr());
                    values.put(COLUMN_ID_VENUE, session.getVenueId());
                    values.put(COLUMN_NAME_VENUE, session.getVenueName());
                    values.put(COLUMN_UUID, session.getSessionUUID());
                    // Unlike addSessionOffline, this stores the session's own link.
                    values.put(COLUMN_LINK, session.getLink());
                    long insert = database.insert(TABLE_NAME_SESSIONS, null, values);
                    Log.d(LOG_TAG, String.valueOf(insert));
                }else{
                    Log.d(LOG_TAG, "Session not inserted: " + session.getSessionId());
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }

    /**
     * Obtiene una lista con todas las sesiones que ya terminaron.
     * Una sesion se considera como finalizada si su fecha es anterior a la actual.
     * Si el día de la sesión coincide con el actual, no se considera finalizada.
     * @return lista con todas las sesiones cuya fecha sea anterior a la actual.
     */
    public ArrayList<SessionData> getPastSessions(){
        ArrayList<SessionData> pastSessions = new ArrayList<>();

        ArrayList<SessionData> allSessions = getAllSessionsOffline(DatabaseManager.getInstance().getWritableDatabase());
        for (SessionData session: allSessions){
            // Formatting with dd/MM/yyyy in the default time zone reduces each instant to a
            // calendar day, so days can be compared as strings.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
            try {
                // The regex removes the colon from a trailing offset so the Z pattern can parse
                // it. For example, "...T20:30:00.000+02:00" becomes "...T20:30:00.000+0200". A
                // session with an unparseable date is logged and left out of the past, today and
                // upcoming lists alike.
                Date inputDate = inputDateFormat.parse(session.getSessionDateStr().replaceAll(":(\\d\\d)$", "$1"));
                Date today = new Date();

                // Si el día no es el mismo y la fecha es anterior a la actual, se muestra como acabada.
                if ((!dateFormatter.format(inputDate).equalsIgnoreCase(dateFormatter.format(today)) &&
                        inputDate.before(today))) {
                    pastSessions.add(session);
                }

            } catch (ParseException e) {
                Log.e(LOG_TAG, "Fallo en el parseo de la fecha. " + e.getMessage());
            }
        }

        return pastSessions;
    }

    /**
     * Obtiene todas las sesiones que se dan hoy.
     * @return lista de todas las sesiones que se van a dar hoy.
     */
    public ArrayList<SessionData> getTodaySessions(){
        ArrayList<SessionData> todaySessions = new ArrayList<>();

        ArrayList<SessionData> allSessions = getAllSessionsOffline(DatabaseManager.getInstance().getWritableDatabase());
        for (SessionData session: allSessions){
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
            try {
                Date inputDate = inputDateFormat.parse(session.getSessionDateStr().replaceAll(":(\\d\\d)$", "$1"));
                Date today = new Date();
                // Si el día es el mismo que el actual, se muestra como sesión de hoy.
                if (dateFormatter.format(inputDate).equalsIgnoreCase(dateFormatter.format(today))) {
                    todaySessions.add(session);
                }

            } catch (ParseException e) {
                Log.e(LOG_TAG, "Fallo en el parseo de la fecha. " + e.getMessage());
            }
        }
        return todaySessions;
    }

    /**
     * Obtiene una lista con todos los eventos futuros.
     * @return lista con todos los eventos posteriores a hoy.
     */
    public ArrayList<SessionData> getUpcomingSessions(){
        ArrayList<SessionData> upcomingSessions = new ArrayList<>();

        ArrayList<SessionData> allSessions = getAllSessionsOffline(DatabaseManager.getInstance().getWritableDatabase());
        for (SessionData session: allSessions){
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
            try {
                Date inputDate = inputDateFormat.parse(session.getSessionDateStr().replaceAll(":(\\d\\d)$", "$1"));
                Date today = new Date();
                // Si el día no es el mismo y la fecha es posterior a la actual, se muestra como próxima.
                if (!dateFormatter.format(inputDate).equalsIgnoreCase(dateFormatter.format(today)) &&
                        inputDate.after(today)) {
                    upcomingSessions.add(session);
                }

            } catch (ParseException e) {
                Log.e(LOG_TAG, "Fallo en el parseo de la fecha. " + e.getMessage());
            }
        }
        return upcomingSessions;
    }

}
