/*
 * Validates scanned access codes and keeps them in two SQLite tables. The barcodes table holds
 * reads accepted at this device, entries and exits, until they are uploaded. The barcodes_offline
 * table holds the per-session code list downloaded from the server. checkBarcodeOnline and
 * checkMultipleBarcodesOnline parse a code and decide it through the web service or local rules,
 * then saveBarcodeResultInDevice writes the read. checkBarcodeOffline matches a scan against the
 * downloaded list and writes the updated read state back. Downloads fill the list through
 * saveMultipleBarcodesOffline and updateBarcodesOffline, and uploads page through un-uploaded
 * reads and mark them with updateBarcodesSetUploaded.
 */
package es.caldevel.controlacceso.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import es.caldevel.controlacceso.app.Palco4Application;
import es.caldevel.controlacceso.data.BarcodeData;
import es.caldevel.controlacceso.data.BarcodeDataNew;
import es.caldevel.controlacceso.data.Configuration;
import es.caldevel.controlacceso.data.RecordData;
import es.caldevel.controlacceso.util.BarcodeStatusConvertionUtil;
import es.caldevel.controlacceso.util.BarcodeUtil;
import es.caldevel.controlacceso.util.WebServiceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * One shared object, reached through getInstance; every database handle comes from
 * DatabaseManager, and the stored context is used only to reach configuration, the application
 * object and web calls.
 */
public class BarcodeDAO {

    private static final String LOG_TAG = "Palco4_BARCODE_DAO";

    /**
     * Row cap used as the LIMIT of getNotUploadedBarcodes, so one upload batch holds at most 500
     * reads.
     */
    static final Integer LIMIT_CODES_TO_SEND_AT_SAME_TIME = 500;

    private static BarcodeDAO instance;
    private Context context;
    private BarcodeData lastBarcode = null;
    /**
     * Divisor that turns a millisecond difference into whole minutes; integer division truncates
     * toward zero, so 89,999 ms gives 1 and -89,999 ms gives -1.
     */
    private static final long MILLISENCONDS_MINUTE = 60000;
    /**
     * Kept long so that days multiplied by it in cleanOldBarcodes is computed in long arithmetic;
     * 30 days gives 2,592,000,000 ms, which is beyond the int range.
     */
    private static final long MILLISENCONDS_DAY = 24L * 60 * 60 * 1000;

    private BarcodeDAO(Context context) {
        this.context = context;
    }

    /**
     * Creates the shared instance on first use; later calls return the same object, whatever
     * context they pass.
     */
    public static BarcodeDAO getInstance(Context context) {
        if (instance == null) {
            // The first call keeps the application context, and so does every later one.
            instance = new BarcodeDAO(context.getApplicationContext());
        } else {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * The first table receives reads accepted here and is the source for uploads; the second holds
     * the downloaded code list per session that offline checks and the counters read from.
     */
    static final String TABLE_NAME_BARCODES = "barcodes";
    static final String TABLE_NAME_BARCODES_OFFLINE = "barcodes_offline";

    /**
     * Column names of the reads table; the offline table reuses most of them and adds the columns
     * declared further down.
     */
    static final String COLUMN_BARCODE = "barcode";
    static final String COLUMN_VENUE = "venue";
    static final String COLUMN_DATE_SESSION = "date_session";
    static final String COLUMN_ID_VENTA = "id_venta";
    static final String COLUMN_N_SEQ = "n_seq";
    static final String COLUMN_TITULAR_NIE = "titular_nie";
    static final String COLUMN_TITULAR_NAME = "titular_name";
    static final String COLUMN_ES_ENTRADA = "es_entrada";
    static final String COLUMN_DATE_ACCESS = "date_access";
    static final String COLUMN_ID_USER = "id_user_access";
    static final String COLUMN_ACCESS_GATE = "access_gate";
    static final String COLUMN_OFFLINE = "offline";
    static final String COLUMN_UPLOADED = "flag_uploaded";
    static final String COLUMN_EXTRA_INFO = "extra_info";
    static final String COLUMN_MENSAJE = "mensaje";
    static final String COLUMN_ID_ROOM = "idRoom";
    /**
     * Stored as 1 for an exit read and 0 for an entry; thisCodeIsExitOnline and getBarcodes read
     * it back.
     */
    static final String COLUMN_IS_EXIT = "is_exit";

    /**
     * Seventeen placeholders, bound by position in insertBarcodes; the bind order there must
     * follow this column list, so adding a column means changing both.
     */
    private static final String INSERT_STATEMENT =
            "INSERT INTO " + BarcodeDAO.TABLE_NAME_BARCODES +
            " (" +
                    COLUMN_BARCODE              + "," +
                    COLUMN_VENUE                + "," +
                    COLUMN_DATE_SESSION         + "," +
                    COLUMN_ID_VENTA             + "," +
                    COLUMN_N_SEQ                + "," +
                    COLUMN_ES_ENTRADA           + "," +
                    COLUMN_DATE_ACCESS          + "," +
                    COLUMN_ID_USER              + "," +
                    COLUMN_ACCESS_GATE          + "," +
                    COLUMN_OFFLINE              + "," +
                    COLUMN_UPLOADED             + "," +
                    COLUMN_EXTRA_INFO           + "," +
                    COLUMN_MENSAJE              + "," +
                    COLUMN_ID_ROOM              + "," +
                    COLUMN_TITULAR_NIE          + "," +
                    COLUMN_TITULAR_NAME         + "," +
                    COLUMN_IS_EXIT              +
            ") VALUES " +
            "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

    /**
     * Decides a scan against the downloaded list of sessionId and writes the new state back to the
     * offline table. A found row that is not blacklisted becomes valid on its first read, when its
     * result is none and its count is zero; later reads only raise the count and keep the earlier
     * result and date. A blacklisted row is set unauthorized on every read. When nothing matches,
     * the scanned object itself comes back marked invalid. The object returned is the one written,
     * so callers see the stored state.
     */
    public BarcodeData checkBarcodeOffline(BarcodeData barcodeData, int sessionId){
        // Opened before the lookup and used only by the write at the end.
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();

        // Matches the scanned string against the stored code, titular nie or rfid code within the
        // session, and returns null both when nothing matches and when the query throws.
        BarcodeData newBarcodeData = getSpecificBarcode(barcodeData.getBarcode(), sessionId);

        // En caso de ser encontrado un barcode shacado
        if(newBarcodeData != null) {
            // Comprobar que el código leido es igual al scaneado
            if(isSameBarcode(barcodeData, newBarcodeData)){
                // Rows built by getSpecificBarcode always set this flag from the stored 0 or 1.
                if (!newBarcodeData.getBlackList()) {
                    // Already read, or already given a result: only the count grows, and the
                    // stored result and validation date stay. Example: a row that is valid with
                    // count 1 leaves valid with count 2.
                    if (newBarcodeData.getValidationResult() != BarcodeData.BARCODE_RESULT_NONE || newBarcodeData.getnTimesReaded() >= 1) {
                        newBarcodeData.setnTimesReaded(newBarcodeData.getnTimesReaded() + 1);
                    } else {
                        // First read of a clean row: result none and count 0 become valid, count
                        // 1, with the current time as validation date.
                        newBarcodeData.setValidationResult(BarcodeData.BARCODE_RESULT_VALID);
                        newBarcodeData.setnTimesReaded(newBarcodeData.getnTimesReaded() + 1);
                        newBarcodeData.setValidationDate(new Date());
                    }
                }
                else {
                    // Any earlier result is overwritten by unauthorized, and the read is still
                    // counted with a fresh date.
                    newBarcodeData.setValidationResult(BarcodeData.BARCODE_RESULT_UNAUTHORIZED);
                    newBarcodeData.setnTimesReaded(newBarcodeData.getnTimesReaded() + 1);
                    newBarcodeData.setValidationDate(new Date());
                }
            }
        }
        // En caso de NO ser encontrado un barcode shacado
        else{
            // The scanned object is returned as it came, now marked invalid, and is passed to the
            // update below unchanged.
            barcodeData.setValidationResult(BarcodeData.BARCODE_RESULT_INVALID);
            newBarcodeData = barcodeData;
        }
        // An UPDATE keyed on code and session id, so it never adds a row. When the scan matched
        // through rfid or nie, newBarcodeData carries the stored code and session from
        // getSpecificBarcode, so the key still finds that row.
        updateBarcodeOffline(db, newBarcodeData);
        return newBarcodeData;

    }

    /**
     * Applies in memory the same OR as the query in getSpecificBarcode: the input matches when it
     * equals the stored code, rfid code or titular nie. equals is called on the input, so a null
     * stored rfid or nie only gives false.
     */
    private static boolean isSameBarcode(BarcodeData barcodeInput, BarcodeData barcodeDB) {
        return barcodeInput.getBarcode().equals(barcodeDB.getBarcode()) ||
                barcodeInput.getBarcode().equals(barcodeDB.getRfidCode()) ||
                barcodeInput.getBarcode().equals(barcodeDB.getTitularNie());
    }

    /**
     * Entry point for a live scan: parse, decide through the server or locally, then store. The
     * server path needs the app connected and logged in and either web service or online
     * validation switched on. Uploaded starts false and only a server answer sets it true. The
     * object passed in is changed in place and returned.
     */
    public BarcodeData checkBarcodeOnline(BarcodeData barcodeData) {

        // The checks below read the venue, session date, ticket kind and result from the object
        // after this parsing step.
        BarcodeUtil.parseBarcode(barcodeData, this.context);
        barcodeData.setUploaded(false);

        Configuration conf = ConfigurationDAO.getInstance(context).getConfiguration();
        // The application object holds the shared connected and logged-in flags, which are read
        // here and may be cleared below.
        Palco4Application app = (Palco4Application) this.context.getApplicationContext();
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();

        // The outer test only decides whether the connection flags are cleared. Example: exit mode
        // on, app connected and logged in, but web service and online validation both off: the
        // outer test passes, the inner one fails, both flags are set false and the local checks
        // run; later scans then also go local while the flags stay false.
        if (conf.getExit() || (app.getConnected() && app.getLogged()) || conf.getWebserviceActive() || conf.getOnlineValidation()){

            if(app.getConnected() && app.getLogged() && (conf.getWebserviceActive() || conf.getOnlineValidation()))
                onlineCheckOnline(barcodeData, app, conf);
            else{
                Log.d(LOG_TAG, "Sin conexión con el servidor");
                app.setConnected(false);
                app.setLoggged(false);
                onlineCheckOffline(barcodeData, conf);
            }
        } else{
            onlineCheckOffline(barcodeData, conf);
        }

        // Runs after either path; only a valid entry read, or a used read in exit mode, reaches
        // the reads table.
        saveBarcodeResultInDevice(barcodeData, conf, app, db);
        Log.d(LOG_TAG, "Barcode:" + barcodeData.getBarcode() + " Result:" + barcodeData.getValidationResult());

        return barcodeData;
    }

    /**
     * Local rules used when the server is not consulted. They run only when the parsed result is
     * already valid, and each later check runs only while the result is still valid, so the first
     * failing check decides: wrong type for the product kind or the venue, invalid session for the
     * time window, used for a code already stored as an entry. The read is marked offline in every
     * case.
     */
    private void onlineCheckOffline(BarcodeData barcodeData, Configuration conf){
        int result = BarcodeData.BARCODE_RESULT_VALID;

        barcodeData.setOffline(true);

        // Only a code that parsed as valid gets the current time as validation date.
        if(barcodeData.getValidationResult().equals(BarcodeData.BARCODE_RESULT_VALID)){
            barcodeData.setValidationDate(new Date());

            // Comprobar el tipo de entrada
            if((barcodeData.getEsEntrada() && !conf.getValidateTickets()) || (!barcodeData.getEsEntrada() && !conf.getValidateVouchers())){
                // Reached when getEsEntrada is true and ticket validation is off, or it is false
                // and voucher validation is off.
                result = BarcodeData.BARCODE_RESULT_WRONG_TYPE;
                barcodeData.setValidationResult(result);
            }

            // Comprobar el venue
            if(result == BarcodeData.BARCODE_RESULT_VALID && conf.getVenue() != null && !barcodeData.getVenue().equals(conf.getVenue())){
                result = BarcodeData.BARCODE_RESULT_WRONG_TYPE;
                barcodeData.setValidationResult(result);
            }

            // Comprobar que no esta caducado
            if(result == BarcodeData.BARCODE_RESULT_VALID && ((conf.getMinutesAfterSession() != null && conf.getMinutesAfterSession() != -1) ||
                    (conf.getMinutesBeforeSession() != null && conf.getMinutesBeforeSession() != -1))){
                // Minutes from now until the session date: positive before it starts, negative
                // after. Example: a session starting in 90 minutes with a minutes-before limit of
                // 60 gives 90 > 60, so invalid session; one that started 30 minutes ago with a
                // minutes-after limit of 20 gives 30 > 20, also invalid. A limit that is null or
                // -1 turns that side off.
                int minutes = (int)((barcodeData.getSessionDate().getTime()-System.currentTimeMillis()) / MILLISENCONDS_MINUTE);
                if((conf.getMinutesAfterSession() != null && conf.getMinutesAfterSession() != -1 && -minutes > conf.getMinutesAfterSession()) ||
                        (conf.getMinutesBeforeSession() != null && conf.getMinutesBeforeSession() != -1 && minutes > conf.getMinutesBeforeSession())){
                    result = BarcodeData.BARCODE_RESULT_INVALID_SESSION;
                    barcodeData.setValidationResult(result);
                }
            }

            // Codigo ya leido si se trata de un tipo entrada
            if(result == BarcodeData.BARCODE_RESULT_VALID && (existsBarcodeOnline(barcodeData.getBarcode()) && !thisCodeIsExitOnline(barcodeData.getBarcode()))){
                result = BarcodeData.BARCODE_RESULT_USED;
                barcodeData.setValidationResult(result);
            }
        }
    }

    /**
     * Batch form of the server path for a map keyed by code. Each code is parsed and checked
     * against the online limits; one that fails keeps the error result set by the check and is
     * neither sent nor stored. The rest go to the server in one call, and each answer is matched
     * back to its object by code, filled in and saved through saveBarcodeResultInDevice.
     */
    public void checkMultipleBarcodesOnline(Map<String, BarcodeData> barcodesMap, Configuration conf) {

        ArrayList<BarcodeDataNew> barcodesCheckedList = new ArrayList<>();
        BarcodeDataNew barcodeApi;
        for(String barcode : barcodesMap.keySet()) {

            BarcodeData barcodeData = barcodesMap.get(barcode);
            BarcodeUtil.parseBarcode(barcodeData, this.context);
            // Cleared for the whole batch before any check, so every object in the map ends marked
            // as not offline.
            barcodeData.setOffline(false);
            barcodeApi = new BarcodeDataNew();
            // The request carries the validation date already on the object, in ISO text from the
            // DateTime toString.
            barcodeApi.setAccessDate(new DateTime(barcodeData.getValidationDate()).toString());
            barcodeApi.setAccessGate(barcodeData.getAccessGate());
            barcodeApi.setRoomId(barcodeData.getRoomId());
            barcodeApi.setIsReadingExit(conf.getExit());
            barcodeApi.setCode(barcodeData.getBarcode());

            // barcodeHaveErrors writes the reason into barcodeData, so the caller still sees why
            // the code was left out of the request.
            if (barcodeHaveErrors(barcodeData, conf)){
                continue;
            }
            else{
                barcodesCheckedList.add(barcodeApi);
            }
        }
        // Hacer la llamada al api del checkeo de códigos de barras
        ArrayList<BarcodeDataNew> barcodesValidatedList = WebServiceUtils.validateAllBarcodes(conf.getFinalUrl(), conf.getToken(), barcodesCheckedList);
        // Debido a que se leen muchos codigos de barras es necesario actualizar al barcodeData cada uno de forma individual
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
        // Shared flags passed on so that saveBarcodeResultInDevice can clear uploaded when the app
        // went offline meanwhile.
        Palco4Application app = (Palco4Application) this.context.getApplicationContext();

        for(BarcodeDataNew barcode : barcodesValidatedList){

            // The server echoes each code; an answer whose code is not a key of the map is
            // ignored.
            BarcodeData barcodeData = barcodesMap.get(barcode.getCode());
            if(barcodeData == null){
                continue;
            }

            barcodeData.setUploaded(true);
            barcodeData.setExtraInfo(barcode.getZoneName());
            barcodeData.setMensaje(barcode.getMessage());
            barcodeData.setTitularName(barcode.getNombreTitular());
            barcodeData.setTitularNie(barcode.getNifTitular());

            // Turns the server status into a local validation result on barcodeData, which decides
            // what the save below does.
            BarcodeStatusConvertionUtil.convertApiStatus(barcodeData, barcode);
            // In exit mode every row of the code is deleted at once; the save that follows inserts
            // an exit row only if the converted result is used.
            if(conf.getExit()){
                deleteBarcodeOnline(barcodeData);
            }
            saveBarcodeResultInDevice(barcodeData, conf, app, db);
        }
    }

    /**
     * Single-code server check. The request is built first, then the local limits run; when one
     * fails the method returns with that error result and nothing is sent. A null reply, a reply
     * without a status id, or the app no longer logged in after the call all fall back to
     * onlineCheckOffline, which leaves uploaded false and marks the read offline.
     */
    private void onlineCheckOnline(BarcodeData barcodeData, Palco4Application app, Configuration conf){

        // Set before the request; the fallback to the local rules sets it back to true.
        barcodeData.setOffline(false);

        BarcodeDataNew barcodeApi = new BarcodeDataNew();
        barcodeApi.setAccessDate(new DateTime(barcodeData.getValidationDate()).toString());
        barcodeApi.setAccessGate(barcodeData.getAccessGate());
        barcodeApi.setRoomId(barcodeData.getRoomId());
        barcodeApi.setIsReadingExit(conf.getExit());
        barcodeApi.setCode(barcodeData.getBarcode());

        if (barcodeHaveErrors(barcodeData, conf)){
            return;
        }

        // Checkear con la api con un solo codigo de barras
        BarcodeDataNew barcodeDataApiOnline = WebServiceUtils.loadValidationBarcodeJSON(conf.getFinalUrl(), conf.getToken(), barcodeApi);
        if (barcodeDataApiOnline == null || !app.getLogged() || barcodeDataApiOnline.getStatusId() == null) {
            onlineCheckOffline(barcodeData, conf);
        } else{
            // The server has seen this read, so it is not queued again; saveBarcodeResultInDevice
            // clears the flag only when the app is disconnected or logged out.
            barcodeData.setUploaded(true);
            barcodeData.setExtraInfo(barcodeDataApiOnline.getZoneName());
            barcodeData.setMensaje(barcodeDataApiOnline.getMessage());
            barcodeData.setTitularName(barcodeDataApiOnline.getNombreTitular());
            barcodeData.setTitularNie(barcodeDataApiOnline.getNifTitular());

            BarcodeStatusConvertionUtil.convertApiStatus(barcodeData, barcodeDataApiOnline);
            // In exit mode the code's rows are removed here, before saveBarcodeResultInDevice
            // decides whether to insert an exit row.
            if(conf.getExit()){
                deleteBarcodeOnline(barcodeData);
            }
        }
    }

    /**
     * Runs the three checks on the online configuration in the order product type, venue, session
     * time; the first failure sets the result and skips the rest. True means the code must not be
     * sent.
     */
    private boolean barcodeHaveErrors(BarcodeData barcodeData, Configuration conf){

        if (!isValidProductType(barcodeData, conf)) {
            return true;
        }
        if (!codeBelongToConfiguredVenue(barcodeData, conf)) {
            return true;
        }
        if (!isValidSessionTime(barcodeData, conf)) {
            return true;
        }
        return false;
    }

    /**
     * Uses the online configuration's ticket and voucher flags; a null flag puts no limit on that
     * kind of code.
     */
    private boolean isValidProductType(BarcodeData barcodeData, Configuration conf) {

        Boolean onlineConfValidateTickets = conf.getOnlineConfValidateTickets();
        Boolean onlineConfValidateVouchers = conf.getOnlineConfValidateVouchers();
        if ((barcodeData.getEsEntrada() && onlineConfValidateTickets != null && !onlineConfValidateTickets) ||
                (!barcodeData.getEsEntrada() && onlineConfValidateVouchers != null && !onlineConfValidateVouchers)) {
            barcodeData.setValidationResult(BarcodeData.BARCODE_RESULT_WRONG_TYPE);
            return false;
        }
        return true;
    }

    /**
     * A null online venue accepts any code; otherwise the parsed venue must equal it.
     */
    private boolean codeBelongToConfiguredVenue(BarcodeData barcodeData, Configuration conf) {

        String onlineConfVenue = conf.getOnlineConfVenue();
        if ((onlineConfVenue != null && !barcodeData.getVenue().equals(onlineConfVenue))) {
            barcodeData.setValidationResult(BarcodeData.BARCODE_RESULT_WRONG_TYPE);
            return false;
        }
        return true;
    }

    /**
     * Same window rule as the local check, with the online configuration's limits. Example: a
     * minutes-after limit of 120 and a session that started 150 minutes ago give a difference of
     * -150; 150 > 120, so the result becomes invalid session and the code is not sent.
     */
    private boolean isValidSessionTime(BarcodeData barcodeData, Configuration conf) {

        Integer onlineConfMinutesBeforeSession = conf.getOnlineConfMinutesBeforeSession();
        Integer onlineConfMinutesAfterSession = conf.getOnlineConfMinutesAfterSession();
        if ((onlineConfMinutesAfterSession != null && onlineConfMinutesAfterSession != -1) ||
                (onlineConfMinutesBeforeSession != null && onlineConfMinutesBeforeSession != -1)) {
            // Truncating division: 59 seconds before the session start gives 0 minutes, which
            // passes any limit of zero or more.
            int sessionTimeDiferenceInMinutes = (int)((barcodeData.getSessionDate().getTime()-System.currentTimeMillis()) / MILLISENCONDS_MINUTE);
            if ((onlineConfMinutesAfterSession != null && onlineConfMinutesAfterSession != -1 && -sessionTimeDiferenceInMinutes > onlineConfMinutesAfterSession) ||
                    (onlineConfMinutesBeforeSession != null && onlineConfMinutesBeforeSession != -1 && sessionTimeDiferenceInMinutes > onlineConfMinutesBeforeSession)) {
                barcodeData.setValidationResult(BarcodeData.BARCODE_RESULT_INVALID_SESSION);
                return false;
            }
        }
        return true;
    }

    /**
     * Writes a read to the reads table in two cases only. Entry mode with a valid result: any rows
     * of the code are removed first when its stored row is an exit, then an entry row is inserted
     * with the configured user, gate and room. Exit mode with a used result: the rows of the code
     * are deleted, the result becomes valid with the current time, and an exit row is inserted.
     * Any other result leaves the table unchanged.
     */
    private void saveBarcodeResultInDevice(BarcodeData barcodeData, Configuration conf, Palco4Application app, SQLiteDatabase db){
        if(barcodeData.getValidationResult().equals(BarcodeData.BARCODE_RESULT_VALID) && !conf.getExit()){

            // Removes the earlier exit so the code keeps one current row, which
            // existsBarcodeOnline and thisCodeIsExitOnline then read as an entry.
            if(thisCodeIsExitOnline(barcodeData.getBarcode())) {
                deleteBarcodeOnline(barcodeData);
            }

            barcodeData.setIdUser(conf.getIdUser());
            barcodeData.setAccessGate(conf.getAccessGate());

            // A read made without connection or login stays at 0 in the uploaded column, so
            // getNotUploadedBarcodes returns it later.
            if(!app.getConnected() || !app.getLogged()){
                barcodeData.setUploaded(false);
            }

            barcodeData.setRoomId(conf.getIdRoom());
            barcodeData.setExit(false);
            saveBarcode(db, barcodeData);

        } else if(barcodeData.getValidationResult().equals(BarcodeData.BARCODE_RESULT_USED) && conf.getExit()){
            // A used result means an entry row exists; replacing it with an exit row lets the next
            // entry scan pass the used check.
            deleteBarcodeOnline(barcodeData);

            barcodeData.setValidationDate(new Date());
            // Reported to the caller as valid, since the exit is accepted.
            barcodeData.setValidationResult(BarcodeData.BARCODE_RESULT_VALID);
            barcodeData.setIdUser(conf.getIdUser());
            barcodeData.setAccessGate(conf.getAccessGate());

            if (!app.getConnected() || !app.getLogged()) {
                barcodeData.setUploaded(false);
            }

            barcodeData.setRoomId(conf.getIdRoom());
            barcodeData.setExit(true);
            saveBarcode(db, barcodeData);
        }
    }


    private void updateBarcodeOnline(BarcodeData barcodeData) {
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        db.update(TABLE_NAME_BARCODES, values, COLUMN_BARCODE+"=?", new String[]{barcodeData.getBarcode()});
    }

    /**
     * Deletes every row of the code in the reads table, entry or exit, whatever its session.
     */
    private void deleteBarcodeOnline(BarcodeData barcodeData){
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
        db.delete(TABLE_NAME_BARCODES, COLUMN_BARCODE+"=?", new String[] {barcodeData.getBarcode()});
    }

    public BarcodeData getLastBarcode() {
        return lastBarcode;
    }

    /**
     * True when at least one row in the reads table has this exact code; rfid and nie are not
     * compared here.
     */
    private boolean existsBarcodeOnline(String barcode) {
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME_BARCODES, null,
                COLUMN_BARCODE+"=?", new String[] {barcode}, null, null, null);
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * Reads is_exit of the first row returned; no row gives false.
     */
    private boolean thisCodeIsExitOnline(String barcode){
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME_BARCODES,
                new String[] {COLUMN_IS_EXIT},
                COLUMN_BARCODE+"=?", new String[] {barcode}, null, null, null);
        boolean result = false;
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0) > 0;
        }
        cursor.close();
        return result;
    }

    /**
     * Inserts one read into the reads table. A missing session date is stored as the current time
     * floored to the hour, so 14:37 becomes 14:00. Booleans are stored as 1 or 0, with null stored
     * as 0.
     */
    private void saveBarcode(SQLiteDatabase db, BarcodeData barcodeData) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_BARCODE, barcodeData.getBarcode());
        values.put(COLUMN_VENUE, barcodeData.getVenue());
        if(barcodeData.getSessionDate() == null){
            values.put(COLUMN_DATE_SESSION, new DateTime().hourOfDay().roundFloorCopy().getMillis());
        } else {
            values.put(COLUMN_DATE_SESSION, barcodeData.getSessionDate().getTime());
        }
        values.put(COLUMN_ID_VENTA, barcodeData.getIdVenta());
        values.put(COLUMN_N_SEQ, barcodeData.getnSeq());
        values.put(COLUMN_ES_ENTRADA, barcodeData.getEsEntrada() != null && barcodeData.getEsEntrada() ? 1 : 0);
        values.put(COLUMN_DATE_ACCESS, barcodeData.getValidationDate().getTime());
        values.put(COLUMN_ID_USER, barcodeData.getIdUser());
        values.put(COLUMN_ACCESS_GATE, barcodeData.getAccessGate());
        values.put(COLUMN_OFFLINE, barcodeData.getOffline() != null && barcodeData.getOffline() ? 1 : 0);
        values.put(COLUMN_UPLOADED, barcodeData.getUploaded() != null && barcodeData.getUploaded() ? 1 : 0);
        values.put(COLUMN_EXTRA_INFO, barcodeData.getExtraInfo());
        values.put(COLUMN_MENSAJE, barcodeData.getMensaje());
        values.put(COLUMN_ID_ROOM, barcodeData.getRoomId());
        values.put(COLUMN_TITULAR_NIE, barcodeData.getTitularNie());
        values.put(COLUMN_TITULAR_NAME, barcodeData.getTitularName());
        values.put(COLUMN_IS_EXIT, barcodeData.getExit() != null && barcodeData.getExit() ? 1 : 0);

        // insert returns -1 on failure instead of throwing, so the row id, or -1, only reaches the
        // log.
        long row = db.insert(TABLE_NAME_BARCODES, null, values);
        Log.d(LOG_TAG, String.valueOf(row));
    }

    /**
     * Binds each element into the one compiled INSERT_STATEMENT and executes it; positions 1 to 17
     * must match that column list. Optional text is bound with bindNull when absent, because
     * bindString does not accept null; the other values are unboxed directly. The statement is
     * closed once after the loop.
     */
    void insertBarcodes(SQLiteDatabase db, ArrayList<BarcodeData> barcodes) {
        SQLiteStatement statement = db.compileStatement(INSERT_STATEMENT);
        for (BarcodeData barcode: barcodes) {
            statement.bindString(1, barcode.getBarcode());
            statement.bindString(2, barcode.getVenue());
            statement.bindLong(3, barcode.getSessionDate().getTime());
            statement.bindLong(4, barcode.getIdVenta());
            statement.bindLong(5, barcode.getnSeq());
            statement.bindLong(6, (barcode.getEsEntrada() != null && barcode.getEsEntrada()) ? 1 : 0);
            statement.bindLong(7, barcode.getValidationDate().getTime());
            statement.bindLong(8, barcode.getIdUser());
            statement.bindString(9, barcode.getAccessGate());
            statement.bindLong(10, (barcode.getOffline() != null && barcode.getOffline()) ? 1 : 0);
            statement.bindLong(11, (barcode.getUploaded() != null && barcode.getUploaded()) ? 1 : 0);

            if (barcode.getExtraInfo() != null) {
                statement.bindString(12, barcode.getExtraInfo());
            }
            else {
                statement.bindNull(12);
            }

            // From position 13 on, the index moves up by one after each bind, ending at 17 for
            // is_exit.
            int index = 13;
            if (barcode.getMensaje() != null) {
                statement.bindString(index, barcode.getMensaje());
            }
            else {
                statement.bindNull(index);
            }
            index += 1;

            statement.bindLong(index, barcode.getRoomId());
            index += 1;

            if (barcode.getTitularNie() != null) {
                statement.bindString(index, barcode.getTitularNie());
            }
            else {
                statement.bindNull(index);
            }
            index += 1;

            if (barcode.getTitularName() != null) {
                statement.bindString(index, barcode.getTitularName());
            }
            else {
                statement.bindNull(index);
            }
            index += 1;

            // A null exit binds 0, the same as false.
            if (barcode.getExit() != null) {
                statement.bindLong(index, (barcode.getExit() != null && barcode.getExit()) ? 1 : 0);
            }
            else {
                statement.bindLong(index, 0);
            }

            statement.executeInsert();
        }
        statement.close();
    }

    /**
     * Marks a downloaded code as read once and valid, with the current time as access date. The
     * match is on the code and session id only, not on rfid or nie. No matching row means no
     * change.
     */
    public void validateBarcodeManual(String barcode, Integer id_session) {
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_N_TIMES_READED, 1);
        values.put(COLUMN_DATE_ACCESS, new Date().getTime());
        values.put(COLUMN_VALIDATION_ID, BarcodeData.BARCODE_RESULT_VALID);

        db.update(TABLE_NAME_BARCODES_OFFLINE, values, COLUMN_BARCODE +"= ? AND " + COLUMN_ID_SESSION + "= ?", new String[]{barcode ,String.valueOf(id_session)});
    }

    /**
     * Puts the row back to result none with zero reads, the state checkBarcodeOffline treats as a
     * first read, so the next scan turns it valid again.
     */
    public void disableBarcodeManual(String barcode, Integer id_session) {
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_N_TIMES_READED, 0);
        values.put(COLUMN_DATE_ACCESS, new Date().getTime());
        values.put(COLUMN_VALIDATION_ID, BarcodeData.BARCODE_RESULT_NONE);

        db.update(TABLE_NAME_BARCODES_OFFLINE, values, COLUMN_BARCODE +"= ? AND " + COLUMN_ID_SESSION + "= ?", new String[]{barcode ,String.valueOf(id_session)});
    }

    /**
     * Columns used only with the offline table, next to the shared ones declared above.
     */
    static final String COLUMN_ID_SESSION = "idSession";
    static final String COLUMN_EMAIL = "email";
    static final String COLUMN_LOCATOR = "locator";
    static final String COLUMN_NAME = "name";
    static final String COLUMN_SURNAME = "surname";
    static final String COLUMN_PRODUCT_NAME = "productName";
    static final String COLUMN_ACCESS_GATE_NAME = "accessGateName";
    static final String COLUMN_VALIDATION_ID = "validationId";
    static final String COLUMN_N_TIMES_READED = "nTimesReaded";
    static final String COLUMN_WHITE_LIST = "isWhiteList";
    static final String COLUMN_BLACK_LIST = "isBlackList";
    static final String COLUMN_ID_PRODUCT = "idProduct";
    static final String COLUMN_ID_ZONE = "idZone";
    static final String COLUMN_QTY = "qty";
    static final String COLUMN_RFID_CODE = "rfid_code";

    /**
     * Rewrites every column of the offline row with this code and session id; the row count is
     * only logged, so no matching row means nothing changes. A null session date becomes the
     * current hour and a null validation date the current time. Called after each offline check
     * and for codes the server now reports cancelled.
     */
    private void updateBarcodeOffline(SQLiteDatabase db, BarcodeData barcodeData) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_BARCODE, barcodeData.getBarcode());
        values.put(COLUMN_VENUE, barcodeData.getVenue());
        if(barcodeData.getSessionDate() == null){
            values.put(COLUMN_DATE_SESSION, new DateTime().hourOfDay().roundFloorCopy().getMillis());
        } else {
            values.put(COLUMN_DATE_SESSION, barcodeData.getSessionDate().getTime());
        }
        values.put(COLUMN_ID_VENTA, barcodeData.getIdVenta());
        values.put(COLUMN_N_SEQ, barcodeData.getnSeq());
        values.put(COLUMN_ES_ENTRADA, barcodeData.getEsEntrada() != null && barcodeData.getEsEntrada() ? 1 : 0);
        if(barcodeData.getValidationDate() == null) {
            values.put(COLUMN_DATE_ACCESS, new Date().getTime());
        }else {
            values.put(COLUMN_DATE_ACCESS, barcodeData.getValidationDate().getTime());
        }
        values.put(COLUMN_ID_USER, barcodeData.getIdUser());
        values.put(COLUMN_ACCESS_GATE, barcodeData.getAccessGate());
        values.put(COLUMN_OFFLINE, barcodeData.getOffline() != null && barcodeData.getOffline() ? 1 : 0);
        values.put(COLUMN_UPLOADED, barcodeData.getUploaded() != null && barcodeData.getUploaded() ? 1 : 0);
        values.put(COLUMN_EXTRA_INFO, barcodeData.getExtraInfo());
        values.put(COLUMN_MENSAJE, barcodeData.getMensaje());
        values.put(COLUMN_EMAIL, barcodeData.getEmail());
        values.put(COLUMN_ID_SESSION, barcodeData.getIdSession());
        values.put(COLUMN_LOCATOR, barcodeData.getLocator());
        values.put(COLUMN_NAME, barcodeData.getName());
        values.put(COLUMN_SURNAME, barcodeData.getSurname());
        values.put(COLUMN_PRODUCT_NAME, barcodeData.getProductName());
        values.put(COLUMN_ACCESS_GATE_NAME, barcodeData.getAccessGateName());
        values.put(COLUMN_VALIDATION_ID, barcodeData.getValidationResult());
        values.put(COLUMN_N_TIMES_READED, barcodeData.getnTimesReaded());
        values.put(COLUMN_WHITE_LIST, barcodeData.getWhiteList() != null && barcodeData.getWhiteList() ? 1 : 0);
        values.put(COLUMN_BLACK_LIST, barcodeData.getBlackList() != null && barcodeData.getBlackList() ? 1 : 0);
        values.put(COLUMN_ID_PRODUCT, barcodeData.getIdProduct());
        values.put(COLUMN_ID_ZONE, barcodeData.getIdZone());
        values.put(COLUMN_QTY, barcodeData.getQty());
        values.put(COLUMN_ID_ROOM, barcodeData.getRoomId());
        values.put(COLUMN_TITULAR_NIE, barcodeData.getTitularNie());
        values.put(COLUMN_TITULAR_NAME, barcodeData.getTitularName());
        values.put(COLUMN_RFID_CODE, barcodeData.getRfidCode());

        // The key uses the object's own code, so it must carry the stored code rather than a
        // scanned rfid or nie.
        int row = db.update(TABLE_NAME_BARCODES_OFFLINE, values, COLUMN_BARCODE+" = ? AND " + COLUMN_ID_SESSION + " = ?", new String[]{barcodeData.getBarcode(), String.valueOf(barcodeData.getIdSession())});
        Log.d(LOG_TAG, String.valueOf(row));

    }

    /**
     * Single-row insert into the offline table, with the same column mapping and null defaults as
     * updateBarcodeOffline. Any exception is caught and only logged, so one bad row does not stop
     * the refresh that calls this.
     */
    private void saveBarcodeOffline(SQLiteDatabase db, BarcodeData barcodeData) {

        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_BARCODE, barcodeData.getBarcode());
            values.put(COLUMN_VENUE, barcodeData.getVenue());
            if (barcodeData.getSessionDate() == null) {
                values.put(COLUMN_DATE_SESSION, new DateTime().hourOfDay().roundFloorCopy().getMillis());
            } else {
                values.put(COLUMN_DATE_SESSION, barcodeData.getSessionDate().getTime());
            }
            values.put(COLUMN_ID_VENTA, barcodeData.getIdVenta());
            values.put(COLUMN_N_SEQ, barcodeData.getnSeq());
            values.put(COLUMN_ES_ENTRADA, barcodeData.getEsEntrada() != null && barcodeData.getEsEntrada() ? 1 : 0);

            if (barcodeData.getValidationDate() == null) {
                values.put(COLUMN_DATE_ACCESS, new Date().getTime());
            } else {
                values.put(COLUMN_DATE_ACCESS, barcodeData.getValidationDate().getTime());
            }
            values.put(COLUMN_ID_USER, barcodeData.getIdUser());
            values.put(COLUMN_ACCESS_GATE, barcodeData.getAccessGate());
            values.put(COLUMN_OFFLINE, barcodeData.getOffline() != null && barcodeData.getOffline() ? 1 : 0);
            values.put(COLUMN_UPLOADED, barcodeData.getUploaded() != null && barcodeData.getUploaded() ? 1 : 0);
            values.put(COLUMN_EXTRA_INFO, barcodeData.getExtraInfo());
            values.put(COLUMN_MENSAJE, barcodeData.getMensaje());
            values.put(COLUMN_EMAIL, barcodeData.getEmail());
            values.put(COLUMN_ID_SESSION, barcodeData.getIdSession());
            values.put(COLUMN_LOCATOR, barcodeData.getLocator());
            values.put(COLUMN_NAME, barcodeData.getName());
            values.put(COLUMN_SURNAME, barcodeData.getSurname());
            values.put(COLUMN_PRODUCT_NAME, barcodeData.getProductName());
            values.put(COLUMN_ACCESS_GATE_NAME, barcodeData.getAccessGateName());
            values.put(COLUMN_VALIDATION_ID, barcodeData.getValidationResult());
            values.put(COLUMN_N_TIMES_READED, barcodeData.getnTimesReaded());
            values.put(COLUMN_WHITE_LIST, barcodeData.getWhiteList() != null && barcodeData.getWhiteList() ? 1 : 0);
            values.put(COLUMN_BLACK_LIST, barcodeData.getBlackList() != null && barcodeData.getBlackList() ? 1 : 0);
            values.put(COLUMN_ID_PRODUCT, barcodeData.getIdProduct());
            values.put(COLUMN_ID_ZONE, barcodeData.getIdZone());
            values.put(COLUMN_QTY, barcodeData.getQty());
            values.put(COLUMN_ID_ROOM, barcodeData.getRoomId());
            values.put(COLUMN_TITULAR_NIE, barcodeData.getTitularNie());
            values.put(COLUMN_TITULAR_NAME, barcodeData.getTitularName());
            values.put(COLUMN_RFID_CODE, barcodeData.getRfidCode());


            long row = db.insert(TABLE_NAME_BARCODES_OFFLINE, null, values);
            Log.d(LOG_TAG, String.valueOf(row));
        }
        catch(Exception e){
            Log.e(LOG_TAG, "[saveBarcodeOffline] Save barcode offline error");
        }

    }

    /**
     * Inserts a downloaded code list inside one transaction, and endTransaction without
     * setTransactionSuccessful rolls back every row of the call if anything throws. A code already
     * present for its session, found the same way as in getSpecificBarcode and so also through nie
     * or rfid, is skipped and keeps its local read state. insert returns -1 instead of throwing,
     * so a rejected row does not undo the others.
     */
    public void saveMultipleBarcodesOffline(SQLiteDatabase db, List<BarcodeData> barcodesData) {

        try {
            db.beginTransaction();
            // Recorrer los datos para luego guardarlo en la base de datos
            for(BarcodeData barcodeData: barcodesData) {

                // Obtener el codigo especifico del barcode para hacer las comprobaciones requeridas
                BarcodeData barcodeExistData = getSpecificBarcode(barcodeData.getBarcode(), barcodeData.getIdSession());
                // Si ya existe el barcode dentro del barcode_offline no se vuelve a crear
                if(barcodeExistData != null){
                    Log.e(LOG_TAG, "Ya existe barcode: " + barcodeData.getBarcode());
                    continue;
                }

                ContentValues values = new ContentValues();
                values.put(COLUMN_BARCODE, barcodeData.getBarcode());
                values.put(COLUMN_VENUE, barcodeData.getVenue());
                if (barcodeData.getSessionDate() == null) {
                    values.put(COLUMN_DATE_SESSION, new DateTime().hourOfDay().roundFloorCopy().getMillis());
                } else {
                    values.put(COLUMN_DATE_SESSION, barcodeData.getSessionDate().getTime());
                }
                values.put(COLUMN_ID_VENTA, barcodeData.getIdVenta());
                values.put(COLUMN_N_SEQ, barcodeData.getnSeq());
                values.put(COLUMN_ES_ENTRADA, barcodeData.getEsEntrada() != null && barcodeData.getEsEntrada() ? 1 : 0);
                if (barcodeData.getValidationDate() == null) {
                    values.put(COLUMN_DATE_ACCESS, new Date().getTime());
                } else {
                    values.put(COLUMN_DATE_ACCESS, barcodeData.getValidationDate().getTime());
                }
                values.put(COLUMN_ID_USER, barcodeData.getIdUser());
                values.put(COLUMN_ACCESS_GATE, barcodeData.getAccessGate());
                values.put(COLUMN_OFFLINE, barcodeData.getOffline() != null && barcodeData.getOffline() ? 1 : 0);
                values.put(COLUMN_UPLOADED, barcodeData.getUploaded() != null && barcodeData.getUploaded() ? 1 : 0);
                values.put(COLUMN_EXTRA_INFO, barcodeData.getExtraInfo());
                values.put(COLUMN_MENSAJE, barcodeData.getMensaje());
                values.put(COLUMN_EMAIL, barcodeData.getEmail());
                values.put(COLUMN_ID_SESSION, barcodeData.getIdSession());
                values.put(COLUMN_LOCATOR, barcodeData.getLocator());
                values.put(COLUMN_NAME, barcodeData.getName());
                values.put(COLUMN_SURNAME, barcodeData.getSurname());
                values.put(COLUMN_PRODUCT_NAME, barcodeData.getProductName());
                values.put(COLUMN_ACCESS_GATE_NAME, barcodeData.getAccessGateName());
                values.put(COLUMN_VALIDATION_ID, barcodeData.getValidationResult());
                values.put(COLUMN_N_TIMES_READED, barcodeData.getnTimesReaded());
                values.put(COLUMN_WHITE_LIST, barcodeData.getWhiteList() != null && barcodeData.getWhiteList() ? 1 : 0);
                values.put(COLUMN_BLACK_LIST, barcodeData.getBlackList() != null && barcodeData.getBlackList() ? 1 : 0);
                values.put(COLUMN_ID_PRODUCT, barcodeData.getIdProduct());
                values.put(COLUMN_ID_ZONE, barcodeData.getIdZone());
                values.put(COLUMN_QTY, barcodeData.getQty());
                values.put(COLUMN_ID_ROOM, barcodeData.getRoomId());
                values.put(COLUMN_TITULAR_NIE, barcodeData.getTitularNie());
                values.put(COLUMN_TITULAR_NAME, barcodeData.getTitularName());
                values.put(COLUMN_RFID_CODE, barcodeData.getRfidCode());

                long row = db.insert(TABLE_NAME_BARCODES_OFFLINE, null, values);
                Log.d(LOG_TAG, "Offline barcode :" +String.valueOf(row));
            }
            // Marks success only after the whole loop, so an exception partway through commits
            // nothing.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Downloads the list and adds only codes not yet stored; stored codes keep their read counts
     * and results.
     */
    public void addBarcodesOffline(String url, String token, Context context) {

        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
        List<BarcodeData> currentBarcodesData = WebServiceUtils.loadBarcodeJSON(url, token, context);

        this.saveMultipleBarcodesOffline(db, currentBarcodesData);
    }


    /**
     * Refresh of downloaded lists. For each code already stored, the row is rewritten only when
     * the server now reports it cancelled, and a history record of that change is added; an
     * unknown code is inserted. Other changes from the server to a stored code are not applied, so
     * local reads survive. Returns true when the refresh ran.
     */
    public Boolean updateBarcodesOffline(String url, String token, Context context) {
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
        List<BarcodeData> currentBarcodeData = WebServiceUtils.loadBarcodeJSON(url, token, context);
        Boolean result = false;

        if((currentBarcodeData != null && !currentBarcodeData.isEmpty())
                && getAllBarcodesFromSession(currentBarcodeData.get(0).getIdSession()) != null){    // Si la sesión existe, actualizar los datos de la misma
            result = true;

        for(BarcodeData barcodeData: currentBarcodeData) {

            BarcodeData barcodeDB = getSpecificBarcode(barcodeData.getBarcode(), barcodeData.getIdSession());
            if(barcodeDB != null) {

                // Caso si se acaba de validar el código de barras se guarda en el record data como un historial
                if(barcodeData.getValidationResult().equals(BarcodeData.BARCODE_RESULT_CANCELLED)){
                    // The history record takes the server's read count and result with the current
                    // time as date, flagged as not online, not manual and not an exit.
                    RecordDAO recordDAO = RecordDAO.getInstance(context);
                    RecordData recordData = new RecordData();

                    recordData.setBarcode(barcodeData.getBarcode());
                    recordData.setnTimesReaded(barcodeData.getnTimesReaded());
                    recordData.setProductName(barcodeData.getProductName());

                    recordData.setValidationDate(new Date());
                    recordData.setValidationResult(barcodeData.getValidationResult());
                    recordData.setIdSession(barcodeData.getIdSession());
                    recordData.setOnline(false);
                    recordData.setManual(false);
                    recordData.setExit(false);

                    recordDAO.addRecord(recordData);
                    // The server's copy replaces the stored row, read count included.
                    updateBarcodeOffline(db,barcodeData);
                }
            }
            else{
                // Unknown code: inserted; a failure is only logged inside saveBarcodeOffline.
                saveBarcodeOffline(db, barcodeData);
            }


        }
        }
        return result;
    }



    /**
     * Looks up one downloaded code in a session where the given string equals the code, titular
     * nie or rfid code, and builds a BarcodeData from the first matching row. The getters below
     * read by position, so they must stay aligned with the projection. Returns null when nothing
     * matches or on any exception, which is logged.
     */
    public BarcodeData getSpecificBarcode(String barcode, int id_session) {
        BarcodeData barcodeData = null;

        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
            // ID de session
            String idSession = String.valueOf(id_session);
            Cursor cursor = db.query(TABLE_NAME_BARCODES_OFFLINE, new String[]{
                            COLUMN_BARCODE, COLUMN_VENUE, COLUMN_DATE_SESSION, COLUMN_ACCESS_GATE, COLUMN_MENSAJE,
                            COLUMN_EMAIL, COLUMN_ID_SESSION, COLUMN_LOCATOR, COLUMN_NAME, COLUMN_SURNAME, COLUMN_PRODUCT_NAME, COLUMN_ACCESS_GATE_NAME,
                            COLUMN_VALIDATION_ID, COLUMN_N_TIMES_READED, COLUMN_WHITE_LIST, COLUMN_BLACK_LIST, COLUMN_ID_PRODUCT,
                            COLUMN_ID_ZONE, COLUMN_QTY, COLUMN_ID_ROOM, COLUMN_TITULAR_NIE , COLUMN_TITULAR_NAME, COLUMN_RFID_CODE},
                    COLUMN_ID_SESSION + "=? AND (" + COLUMN_BARCODE + "=? OR " + COLUMN_TITULAR_NIE + "=? OR " + COLUMN_RFID_CODE + "=?)", new String[]{idSession, barcode, barcode, barcode}, null, null, null);

            if (cursor.moveToFirst()) {
                barcodeData = new BarcodeData();
                barcodeData.setBarcode(cursor.getString(0));
                barcodeData.setVenue(cursor.getString(1));
                // Session date is stored as epoch milliseconds.
                barcodeData.setSessionDate(new Date(cursor.getLong(2)));
                barcodeData.setAccessGate(cursor.getString(3));
                barcodeData.setMensaje(cursor.getString(4));
                barcodeData.setEmail(cursor.getString(5));
                barcodeData.setIdSession(cursor.getInt(6));
                barcodeData.setLocator(cursor.getString(7));
                barcodeData.setName(cursor.getString(8));
                barcodeData.setSurname(cursor.getString(9));
                barcodeData.setProductName(cursor.getString(10));
                barcodeData.setAccessGateName(cursor.getString(11));
                barcodeData.setValidationResult(cursor.getInt(12));
                barcodeData.setnTimesReaded(cursor.getInt(13));
                // Flags are stored as 1 or 0; any positive value reads as true.
                barcodeData.setWhiteList(cursor.getInt(14) > 0);
                barcodeData.setBlackList(cursor.getInt(15) > 0);
                barcodeData.setIdProduct(cursor.getInt(16));
                barcodeData.setIdZone(cursor.getInt(17));
                barcodeData.setQty(cursor.getInt(18));
                barcodeData.setRoomId(cursor.getInt(19));
                barcodeData.setTitularNie(cursor.getString(20));
                barcodeData.setTitularName(cursor.getString(21));
                barcodeData.setRfidCode(cursor.getString(22));
            }

            cursor.close();
        }
        catch (Exception e){
            Log.e(LOG_TAG, "[getSpecificBarcode]: Error obtaining barcode data from database, code: " + barcode + " sessionId: " + id_session + " error: "+e.getMessage());
            barcodeData = null;
        }
        return barcodeData;
    }


    private boolean isBarcodeOfflineNotEmpty(SQLiteDatabase db) {
        Cursor cursor = db.query(TABLE_NAME_BARCODES_OFFLINE, null,
                null, null, null, null, null);
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }


    /**
     * Reads every row of the offline table across all sessions; an empty table gives an empty
     * list.
     */
    ArrayList<BarcodeData> getAllBarcodesOffline(SQLiteDatabase db) {
        ArrayList<BarcodeData> barcodes = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME_BARCODES_OFFLINE, new String[]{
                        COLUMN_BARCODE, COLUMN_VENUE, COLUMN_DATE_SESSION, COLUMN_ACCESS_GATE, COLUMN_MENSAJE,
                        COLUMN_EMAIL, COLUMN_ID_SESSION, COLUMN_LOCATOR, COLUMN_NAME, COLUMN_SURNAME, COLUMN_PRODUCT_NAME, COLUMN_ACCESS_GATE_NAME,
                        COLUMN_VALIDATION_ID, COLUMN_N_TIMES_READED, COLUMN_WHITE_LIST, COLUMN_BLACK_LIST, COLUMN_ID_PRODUCT,
                        COLUMN_ID_ZONE, COLUMN_QTY, COLUMN_ID_ROOM, COLUMN_TITULAR_NIE , COLUMN_TITULAR_NAME, COLUMN_RFID_CODE},
                null, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                BarcodeData barcodeData = new BarcodeData();
                // Reads by position, in the order of the projection above, which is the one
                // getSpecificBarcode uses.
                barcodeData.setBarcode(cursor.getString(0));
                barcodeData.setVenue(cursor.getString(1));
                barcodeData.setSessionDate(new Date(cursor.getLong(2)));
                barcodeData.setAccessGate(cursor.getString(3));
                barcodeData.setMensaje(cursor.getString(4));
                barcodeData.setEmail(cursor.getString(5));
                barcodeData.setIdSession(cursor.getInt(6));
                barcodeData.setLocator(cursor.getString(7));
                barcodeData.setName(cursor.getString(8));
                barcodeData.setSurname(cursor.getString(9));
                barcodeData.setProductName(cursor.getString(10));
                barcodeData.setAccessGateName(cursor.getString(11));
                barcodeData.setValidationResult(cursor.getInt(12));
                barcodeData.setnTimesReaded(cursor.getInt(13));
                barcodeData.setWhiteList(cursor.getInt(14) > 0);
                barcodeData.setBlackList(cursor.getInt(15) > 0);
                barcodeData.setIdProduct(cursor.getInt(16));
                barcodeData.setIdZone(cursor.getInt(17));
                barcodeData.setQty(cursor.getInt(18));
                barcodeData.setRoomId(cursor.getInt(19));
                barcodeData.setTitularNie(cursor.getString(20));
                barcodeData.setTitularName(cursor.getString(21));
                barcodeData.setRfidCode(cursor.getString(22));

                barcodes.add(barcodeData);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return barcodes;
    }

    /**
     * The session's codes less the cancelled ones: the capacity shown beside the validated count.
     */
    public int getCapacity(int id_session) {
        int capacity = 0;
        // Example: a session with 120 stored codes, 5 of them cancelled, gives 115; an empty or
        // failed lookup gives 0.
        for (BarcodeData barcodeData : getAllBarcodesFromSession(id_session)) {
            if (!barcodeData.isCanceled()) {
                capacity++;
            }
        }
        return capacity;
    }

    // This method is the same that getSpecificBarcode, but does not compare the barcode value
    public ArrayList<BarcodeData> getAllBarcodesFromSession(int id_session) {
        SQLiteDatabase db = null;
        ArrayList<BarcodeData> barcodes = new ArrayList<>();
        try {
            // Any exception, including one from the query, is caught and logged; the list gathered
            // so far is returned, empty when it failed at once.
            db = DatabaseManager.getInstance().getWritableDatabase();
            // This projection ends at titular name, so the rfid code is not filled in on these
            // objects.
            Cursor cursor= db.query(TABLE_NAME_BARCODES_OFFLINE,new String []{COLUMN_BARCODE,COLUMN_VENUE,COLUMN_DATE_SESSION,COLUMN_ACCESS_GATE,COLUMN_MENSAJE,COLUMN_EMAIL,COLUMN_ID_SESSION,COLUMN_LOCATOR,
                            COLUMN_NAME,COLUMN_SURNAME,COLUMN_PRODUCT_NAME,COLUMN_ACCESS_GATE_NAME,COLUMN_VALIDATION_ID,COLUMN_N_TIMES_READED,COLUMN_WHITE_LIST,COLUMN_BLACK_LIST,COLUMN_ID_PRODUCT,COLUMN_ID_ZONE,COLUMN_QTY, COLUMN_ID_ROOM,COLUMN_TITULAR_NIE ,COLUMN_TITULAR_NAME },
                    COLUMN_ID_SESSION + "=?",new String[]{String.valueOf(id_session)},null,null,null);

            if (cursor.moveToFirst()) {
                do {
                    BarcodeData barcodeData = new BarcodeData();
                    barcodeData.setBarcode(cursor.getString(0));
                    barcodeData.setVenue(cursor.getString(1));
                    barcodeData.setSessionDate(new Date(cursor.getLong(2)));
                    barcodeData.setAccessGate(cursor.getString(3));
                    barcodeData.setMensaje(cursor.getString(4));
                    barcodeData.setEmail(cursor.getString(5));
                    barcodeData.setIdSession(cursor.getInt(6));
                    barcodeData.setLocator(cursor.getString(7));
                    barcodeData.setName(cursor.getString(8));
                    barcodeData.setSurname(cursor.getString(9));
                    barcodeData.setProductName(cursor.getString(10));
                    barcodeData.setAccessGateName(cursor.getString(11));
                    barcodeData.setValidationResult(cursor.getInt(12));
                    barcodeData.setnTimesReaded(cursor.getInt(13));
                    barcodeData.setWhiteList(cursor.getInt(14) > 0);
                    barcodeData.setBlackList(cursor.getInt(15) > 0);
                    barcodeData.setIdProduct(cursor.getInt(16));
                    barcodeData.setIdZone(cursor.getInt(17));
                    barcodeData.setQty(cursor.getInt(18));
                    barcodeData.setRoomId(cursor.getInt(19));
                    barcodeData.setTitularNie(cursor.getString(20));
                    barcodeData.setTitularName(cursor.getString(21));
                    barcodes.add(barcodeData);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e){
            Log.e(LOG_TAG, "[getAllBarcodesFromSession]: Error obtaining barcode data from database, session id: " + id_session + " error: " + e.getMessage());
        }

        return barcodes;
    }

    /**
     * Removes the whole downloaded list of one session and returns how many rows went; the reads
     * table is untouched.
     */
    int deleteAllBarcodesFromSession(int id_session) {
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();

        return db.delete(TABLE_NAME_BARCODES_OFFLINE, COLUMN_ID_SESSION + "=?", new String[]{String.valueOf(id_session)});
    }

    /**
     * Counts the session's downloaded codes whose stored result is valid, as set by
     * checkBarcodeOffline or validateBarcodeManual; repeated reads of a valid code still count
     * once.
     */
    public int getValidatedBarcodes(int id_session) {
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
        String idSession = String.valueOf(id_session);
        int resultToValidate = 0;
        Cursor cursor = db.query(TABLE_NAME_BARCODES_OFFLINE, new String[]{COLUMN_BARCODE},
                COLUMN_ID_SESSION + "=? AND " + COLUMN_VALIDATION_ID + "=?", new String[]{idSession, String.valueOf(BarcodeData.BARCODE_RESULT_VALID)}, null, null, null);

        // getCount is taken only when there is a first row, so an empty result stays 0.
        if (cursor.moveToFirst()) {
            resultToValidate = cursor.getCount();
        }

        cursor.close();

        return resultToValidate;
    }

    /**
     * Empties only the reads table; the downloaded lists stay. vacuum then rebuilds the database
     * file to release the freed space, and SQLite refuses it while a transaction is open on the
     * connection.
     */
    public void cleanAllBarcodes() {
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
        db.execSQL("delete from " + TABLE_NAME_BARCODES);
        db.execSQL("vacuum");
        lastBarcode = null;
    }

    // Limpia los barcodes que tienen mas de N días
    public void cleanOldBarcodes(){
        Configuration conf = ConfigurationDAO.getInstance(context).getConfiguration();
        // A null configuration, null days, or a value of 0 or less turns the cleaning off.
        if(conf != null && conf.getDaysKeepLocalData() != null && conf.getDaysKeepLocalData() > 0){
            // Example: 7 days gives a cutoff 604,800,000 ms before now.
            long limitDate = System.currentTimeMillis() - conf.getDaysKeepLocalData() * MILLISENCONDS_DAY;
            SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
            // Compares against the session date, not the access date, so a read is kept as long as
            // its session is recent.
            db.execSQL("delete from " + TABLE_NAME_BARCODES + " WHERE " + COLUMN_DATE_SESSION + " < " + limitDate  );
            db.execSQL("vacuum");
        }
    }

    /**
     * Marks reads uploaded by code, executing one compiled UPDATE per element; every row of the
     * code is set, entry or exit.
     */
    public void updateBarcodesSetUploaded(ArrayList<BarcodeData> barcodes) {
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
        String updateQuery = "UPDATE " + TABLE_NAME_BARCODES + " SET " + COLUMN_UPLOADED + " = 1 WHERE " + COLUMN_BARCODE + " = ?;";
        SQLiteStatement statement = db.compileStatement(updateQuery);
        for (BarcodeData barcode: barcodes) {
            statement.bindString(1, barcode.getBarcode());
            statement.executeUpdateDelete();
        }
        statement.close();
    }

    /**
     * Same as the list form, for server objects keyed by getCode.
     */
    public void updateBarcodesSetUploaded(BarcodeDataNew barcodes[]) {
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
        String updateQuery = "UPDATE " + TABLE_NAME_BARCODES + " SET " + COLUMN_UPLOADED + " = 1 WHERE " + COLUMN_BARCODE + " = ?;";
        SQLiteStatement statement = db.compileStatement(updateQuery);
        for (BarcodeDataNew barcode: barcodes) {
            statement.bindString(1, barcode.getCode());
            statement.executeUpdateDelete();
        }
        statement.close();
    }


    /**
     * Wrapper with no row limit that turns any exception of the four-argument form into a log line
     * and an empty list.
     */
    ArrayList<BarcodeData> getBarcodes(SQLiteDatabase db, String whereCondition, String[] whereValues) {
        try{
            return getBarcodes(db, whereCondition,whereValues, null);
        }
        catch (Exception e){
            Log.e(LOG_TAG, "[getBarcodes]  can't obtaing barcodes " + e);
            return new ArrayList<>();
        }
    }

    /**
     * Reads rows of the reads table by column name, so column order does not matter. The first
     * pass also reads is_exit; if anything throws, the catch clears what was collected, restarts
     * from the first row and reads again without that column, leaving exit unset. The access gate
     * is read as an integer and given back as text, so a stored 3 becomes "3".
     */
    ArrayList<BarcodeData> getBarcodes(SQLiteDatabase db, String whereCondition, String[] whereValues, Integer limit) throws Exception {
        ArrayList<BarcodeData> barcodes = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME_BARCODES, null,
                whereCondition, whereValues, null, null, null, limit==null?null:String.valueOf(limit));
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    BarcodeData barcodeData = new BarcodeData();
                    barcodeData.setBarcode(cursor.getString(cursor.getColumnIndex(COLUMN_BARCODE)));
                    barcodeData.setVenue(cursor.getString(cursor.getColumnIndex(COLUMN_VENUE)));
                    barcodeData.setSessionDate(new Date(cursor.getLong(cursor.getColumnIndex(COLUMN_DATE_SESSION))));
                    barcodeData.setIdVenta(cursor.getInt(cursor.getColumnIndex(COLUMN_ID_VENTA)));
                    barcodeData.setnSeq(cursor.getInt(cursor.getColumnIndex(COLUMN_N_SEQ)));
                    barcodeData.setEsEntrada(cursor.getInt(cursor.getColumnIndex(COLUMN_ES_ENTRADA)) == 1);
                    barcodeData.setValidationDate(new Date(cursor.getLong(cursor.getColumnIndex(COLUMN_DATE_ACCESS))));
                    barcodeData.setIdUser(cursor.getInt(cursor.getColumnIndex(COLUMN_ID_USER)));
                    barcodeData.setAccessGate(String.valueOf(cursor.getInt(cursor.getColumnIndex(COLUMN_ACCESS_GATE))));
                    barcodeData.setOffline(cursor.getInt(cursor.getColumnIndex(COLUMN_OFFLINE)) == 1);
                    barcodeData.setUploaded(cursor.getInt(cursor.getColumnIndex(COLUMN_UPLOADED)) == 1);
                    barcodeData.setExtraInfo(cursor.getString(cursor.getColumnIndex(COLUMN_EXTRA_INFO)));
                    barcodeData.setMensaje(cursor.getString(cursor.getColumnIndex(COLUMN_MENSAJE)));
                    barcodeData.setRoomId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID_ROOM)));
                    barcodeData.setTitularNie(cursor.getString(cursor.getColumnIndex(COLUMN_TITULAR_NIE)));
                    barcodeData.setTitularName(cursor.getString(cursor.getColumnIndex(COLUMN_TITULAR_NAME)));
                    barcodeData.setExit(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_EXIT)) == 1);

                    barcodes.add(barcodeData);
                    Log.i(LOG_TAG, "[getBarcodes] " + barcodeData.getBarcode());
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.i(LOG_TAG, "[getBarcodes] Exception ocurred. Executing old columns instead of the new ones.");
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                barcodes.clear();
                while (!cursor.isAfterLast()) {
                    BarcodeData barcodeData = new BarcodeData();
                    barcodeData.setBarcode(cursor.getString(cursor.getColumnIndex(COLUMN_BARCODE)));
                    barcodeData.setVenue(cursor.getString(cursor.getColumnIndex(COLUMN_VENUE)));
                    barcodeData.setSessionDate(new Date(cursor.getLong(cursor.getColumnIndex(COLUMN_DATE_SESSION))));
                    barcodeData.setIdVenta(cursor.getInt(cursor.getColumnIndex(COLUMN_ID_VENTA)));
                    barcodeData.setnSeq(cursor.getInt(cursor.getColumnIndex(COLUMN_N_SEQ)));
                    barcodeData.setEsEntrada(cursor.getInt(cursor.getColumnIndex(COLUMN_ES_ENTRADA)) == 1);
                    barcodeData.setValidationDate(new Date(cursor.getLong(cursor.getColumnIndex(COLUMN_DATE_ACCESS))));
                    barcodeData.setIdUser(cursor.getInt(cursor.getColumnIndex(COLUMN_ID_USER)));
                    barcodeData.setAccessGate(String.valueOf(cursor.getInt(cursor.getColumnIndex(COLUMN_ACCESS_GATE))));
                    barcodeData.setOffline(cursor.getInt(cursor.getColumnIndex(COLUMN_OFFLINE)) == 1);
                    barcodeData.setUploaded(cursor.getInt(cursor.getColumnIndex(COLUMN_UPLOADED)) == 1);
                    barcodeData.setExtraInfo(cursor.getString(cursor.getColumnIndex(COLUMN_EXTRA_INFO)));
                    barcodeData.setMensaje(cursor.getString(cursor.getColumnIndex(COLUMN_MENSAJE)));
                    barcodeData.setRoomId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID_ROOM)));
                    barcodeData.setTitularNie(cursor.getString(cursor.getColumnIndex(COLUMN_TITULAR_NIE)));
                    barcodeData.setTitularName(cursor.getString(cursor.getColumnIndex(COLUMN_TITULAR_NAME)));

                    barcodes.add(barcodeData);
                    Log.i(LOG_TAG, "[getBarcodes] " + barcodeData.getBarcode());
                    cursor.moveToNext();
                }
            }
        }
        cursor.close();
        return barcodes;
    }

    /**
     * First row with this exact code in the reads table, or null; errors were already turned into
     * an empty list by getBarcodes.
     */
    public BarcodeData getBarcode(String barcode) {
        BarcodeData barcodeData = null;
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
        ArrayList<BarcodeData> result = getBarcodes(db, COLUMN_BARCODE + " = ?", new String[]{barcode});
        if(result != null && result.size() > 0) {
            barcodeData = result.get(0);
        }
        return barcodeData;
    }

    /**
     * Up to LIMIT_CODES_TO_SEND_AT_SAME_TIME rows with uploaded 0; once a batch is marked with
     * updateBarcodesSetUploaded, the next call returns the rows that follow. Any error gives an
     * empty list.
     */
    public ArrayList<BarcodeData> getNotUploadedBarcodes() {
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
        try{
            return getBarcodes(db, COLUMN_UPLOADED + " = 0", null, LIMIT_CODES_TO_SEND_AT_SAME_TIME);
        }
        catch (Exception e){
            Log.e(LOG_TAG, "[getNotUploadedBarcodes]  can't obtaing barcodes " + e);
            return new ArrayList<>();
        }
    }

    public BarcodeData[] getBarcodesBySessionId(int sessionId) {
        // Only the offline table keeps the session of each code.
        ArrayList<BarcodeData> result = getAllBarcodesFromSession(sessionId);
        // A session with no stored codes gives an empty array, not null.
        return result.toArray(new BarcodeData[0]);
    }

}
