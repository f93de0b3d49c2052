/*
 * Reads and writes the sessions table through the shared AndroidDbManager, with SessionsUtil
 * turning Session objects into column maps and back. Reads copy the first TABLE_AMOUNT_OF_FIELDS
 * columns of each row, which matches the thirteen column constants declared here. Deleting a
 * session first removes its rows from BarcodeOfflineDAO's table.
 */
package es.caldevel.controlacceso.dao;

import es.caldevel.controlacceso.dao.appUtil.AndroidDbManager;
import es.caldevel.controlacceso.data.Session;
import es.caldevel.controlacceso.util.appUtil.Logger;
import es.caldevel.controlacceso.util.dataUtil.SessionsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SessionsDAO {

    private static final String LOG_TAG = "Palco4_SESSION_DAO";

    public static final String TABLE_NAME_SESSIONS = "sessions";

    public static final String COLUMN_ID_SESSION = "id_session";
    public static final String COLUMN_USE_SESSION_NAME = "use_session_name";
    public static final String COLUMN_NAME_SESSION = "name_session";
    public static final String COLUMN_SESSION_DATE = "session_date";
    public static final String COLUMN_ID_EVENT = "id_event";
    public static final String COLUMN_NAME_EVENT = "name_event";
    public static final String COLUMN_ID_ROOM = "id_room";
    public static final String COLUMN_NAME_ROOM = "name_room";
    public static final String COLUMN_ID_VENUE = "id_venue";
    public static final String COLUMN_NAME_VENUE = "name_venue";
    public static final String COLUMN_UUID = "uuid";
    public static final String COLUMN_IS_ACTIVE = "isActive";
    public static final String COLUMN_LINK = "link";

    private static final int TABLE_AMOUNT_OF_FIELDS = 13;



    /***************************************************** Read data *****************************************/
    public static Session getSession(Integer idSession) {

        // Looks up a session by id; a null id becomes the text "null" through String.valueOf and
        // so is used as a plain argument. With no match SessionsUtil receives an empty map; with
        // several matches it receives the first row.
        Logger.info(LOG_TAG, "Loading session {idSession=" + idSession + "}");
        String where = COLUMN_ID_SESSION + "=?";
        String[] whereArgs = new String[]{String.valueOf(idSession)};

        Map<String, Object> rawSession = AndroidDbManager.getInstance().load(
                TABLE_NAME_SESSIONS,
                where,
                whereArgs,
                TABLE_AMOUNT_OF_FIELDS
        );

        return SessionsUtil.composeSession(rawSession);
    }

    public static ArrayList<Session> getAllSessions() {

        Logger.info(LOG_TAG, "Loading full list of sessions");

        // Null where and arguments load every session row, in the order the query returns them.
        List<Map<String, Object>> sessionsList = AndroidDbManager.getInstance().loadList(
                TABLE_NAME_SESSIONS,
                null,
                null,
                TABLE_AMOUNT_OF_FIELDS
        );

        return SessionsUtil.composeSessions(sessionsList);
    }



    /***************************************************** Write data *****************************************/

    public static void saveSession(Session newSession) {

        // Plain single-row insert, not wrapped in a transaction.
        Logger.debug(LOG_TAG, "Saving session {idSession=" + newSession.getSessionId() + "}");
        Map<String, Object> session = SessionsUtil.parseSession(newSession);
        AndroidDbManager.getInstance().save(
                TABLE_NAME_SESSIONS,
                session
        );
    }

    public static void saveSessionsList(List<Session> newSessions) {

        // All sessions go into one transaction through plain inserts, without the CONFLICT_IGNORE
        // mode used for the barcode list.
        Logger.info(LOG_TAG, "Saving list of sessions");
        List<Map<String, Object>> sessions = SessionsUtil.parseSessions(newSessions);
        AndroidDbManager.getInstance().saveTransaction(
                TABLE_NAME_SESSIONS,
                sessions
        );
    }



    /***************************************************** Delete data *****************************************/
    public static int deleteSession(Integer idSession) {
        // Removes the session's barcodes before the session row, as two separate deletes. A null
        // id throws NullPointerException when it is unboxed for the barcode delete, before
        // anything is removed. The returned count covers session rows only.
        Logger.info(LOG_TAG, "Trying to delete session and it's associated barcodes {idSession="+idSession+"}");

        BarcodeOfflineDAO.deleteAllBarcodesFromSession(idSession);
        String where = SessionsDAO.COLUMN_ID_SESSION + "=?";
        String[] whereArgs = new String[]{idSession.toString()};

        return AndroidDbManager.getInstance().delete(
                TABLE_NAME_SESSIONS,
                where,
                whereArgs
        );
    }


}
