/*
 * Stores and queries the barcodes_offline table, which holds barcode rows grouped by session. Each
 * method builds either a column-keyed map or a where clause with ? placeholders, and passes it to
 * the shared AndroidDbManager singleton. BarcodeOfflineUtil converts Barcode objects to those maps
 * and back. Reads copy only the first TABLE_BARCODE_OFFLINE_AMOUNT_OF_FIELDS columns of each row.
 * The session filters match on idSession, which is a different column from SessionsDAO's
 * id_session.
 */
package es.caldevel.controlacceso.dao;

import es.caldevel.controlacceso.dao.appUtil.AndroidDbManager;
import es.caldevel.controlacceso.data.Barcode;
import es.caldevel.controlacceso.util.appUtil.Logger;
import es.caldevel.controlacceso.util.dataUtil.BarcodeOfflineUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BarcodeOfflineDAO {

    private static final String LOG_TAG = "Palco4_BARCODE_OFFLINE_DAO";

    public static final String TABLE_NAME_BARCODES_OFFLINE = "barcodes_offline";

    public static final String COLUMN_ID_SESSION = "idSession";
    public static final String COLUMN_VALIDATION_ID = "validationId";
    public static final String COLUMN_BARCODE = "barcode";
    public static final String COLUMN_LOCATOR = "locator";
    public static final String COLUMN_QTY = "qty";
    public static final String COLUMN_ID_PRODUCT = "idProduct";
    public static final String COLUMN_PRODUCT_NAME = "productName";
    public static final String COLUMN_ID_ZONE = "idZone";
    public static final String COLUMN_ID_ROOM = "idRoom";
    public static final String COLUMN_ACCESS_GATE = "access_gate";
    public static final String COLUMN_ID_VENTA = "id_venta";
    public static final String COLUMN_TITULAR_NAME = "titular_name";
    public static final String COLUMN_EXTRA_INFO = "extra_info";
    public static final String COLUMN_MENSAJE = "mensaje";
    public static final String COLUMN_ES_ENTRADA = "es_entrada";
    public static final String COLUMN_TITULAR_NIE = "titular_nie";
    public static final String COLUMN_ID_USER = "id_user_access";
    public static final String COLUMN_DATE_ACCESS = "date_access";
    public static final String COLUMN_DATE_SESSION = "date_session";
    public static final String COLUMN_VENUE = "venue";

    public static final String COLUMN_BLACK_LIST = "isBlackList";
    public static final String COLUMN_WHITE_LIST = "isWhiteList";

    public static final String COLUMN_N_TIMES_READED = "nTimesReaded";
    public static final String COLUMN_IS_EXIT = "is_exit";
    public static final String COLUMN_OFFLINE = "offline";
    public static final String COLUMN_ACCESS_GATE_NAME = "accessGateName";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_SURNAME = "surname";

    public static final String COLUMN_N_SEQ = "n_seq";
    public static final String COLUMN_UPLOADED = "flag_uploaded";

    /**
     * Number of columns AndroidDbManager copies into each row map when reading, counted from the
     * first column in table order; any later columns are not read.
     */
    private static final int TABLE_BARCODE_OFFLINE_AMOUNT_OF_FIELDS = 30;


    /**
     * Marks a barcode as validated by hand: read count 1, access time now, result
     * BARCODE_RESULT_VALID. The where clause matches on the code alone, so rows with that code in
     * every session are updated. An unknown code changes nothing and raises no error.
     */
    public static void validateBarcodeManual(String barcode) {
        Logger.info(LOG_TAG, "Validating barcode " + "{code=" + barcode + "}");

        Map<String, Object> barcodeForManualValidation = new HashMap<>();
        barcodeForManualValidation.put(COLUMN_N_TIMES_READED, 1);
        // Epoch milliseconds as a Long; such a value does not fit in an int, so it reads back as
        // Long.
        barcodeForManualValidation.put(COLUMN_DATE_ACCESS, (new Date()).getTime());
        barcodeForManualValidation.put(COLUMN_VALIDATION_ID, Barcode.BARCODE_RESULT_VALID);

        String where = COLUMN_BARCODE + "=?";
        String[] whereArgs = new String[]{barcode};

        AndroidDbManager.getInstance().updateOneRow(
                TABLE_NAME_BARCODES_OFFLINE,
                barcodeForManualValidation,
                where,
                whereArgs
        );
    }

    /**
     * Reverses validateBarcodeManual by setting read count 0 and result BARCODE_RESULT_NONE, but
     * it still stamps the access time with now. It also matches by code across every session.
     */
    public static void disableBarcodeManual(String barcode) {
        Logger.info(LOG_TAG, "Disabling barcode " + "{code=" + barcode + "}");

        Map<String, Object> barcodeForManualValidation = new HashMap<>();
        barcodeForManualValidation.put(COLUMN_N_TIMES_READED, 0);
        barcodeForManualValidation.put(COLUMN_DATE_ACCESS, (new Date()).getTime());
        barcodeForManualValidation.put(COLUMN_VALIDATION_ID, Barcode.BARCODE_RESULT_NONE);

        String where = COLUMN_BARCODE + "=?";
        String[] whereArgs = new String[]{barcode};

        AndroidDbManager.getInstance().updateOneRow(
                TABLE_NAME_BARCODES_OFFLINE,
                barcodeForManualValidation,
                where,
                whereArgs
        );
    }


    /**
     * Rewrites the stored row using the same conversion as saveBarcodeOffline, and matches it by
     * code only, not by session.
     */
    public static void updateBarcodeOffline(Barcode newBarcode) {

        Logger.info(LOG_TAG,
                "Updating barcode" +
                        " {code=" + newBarcode.getCode() + "}"
        );
        Map<String, Object> barcode = BarcodeOfflineUtil.parseOfflineBarcode(newBarcode);

        String where = COLUMN_BARCODE + "=?";
        String[] whereArgs = new String[]{newBarcode.getCode()};

        AndroidDbManager.getInstance().updateOneRow(
                TABLE_NAME_BARCODES_OFFLINE,
                barcode,
                where,
                whereArgs
        );
    }

    /**
     * Inserts one row with a plain insert, outside any transaction.
     */
    public static void saveBarcodeOffline(Barcode newBarcode) {

        Logger.info(LOG_TAG,
                "Saving barcode" +
                        " {code=" + newBarcode.getCode() + "}"
        );
        Map<String, Object> barcode = BarcodeOfflineUtil.parseOfflineBarcode(newBarcode);
        AndroidDbManager.getInstance().save(
                TABLE_NAME_BARCODES_OFFLINE,
                barcode
        );
    }

    /**
     * Inserts the whole list in one transaction. A row that breaks a table constraint is skipped
     * instead of failing, so when the list overlaps stored rows the stored ones are kept.
     */
    public static void saveBarcodesOffline(List<Barcode> newBarcodes) {

        Logger.info(LOG_TAG,
                "Saving barcode list}"
        );
        List<Map<String, Object>> barcodes = BarcodeOfflineUtil.parseOfflineBarcodes(newBarcodes);
        AndroidDbManager.getInstance().saveTransactionIgnoreConflicts(
                TABLE_NAME_BARCODES_OFFLINE,
                barcodes
        );
    }

    /**
     * Loads the row for a code within one session. If several rows match, the first one the query
     * returns is used; if none matches, composeOfflineBarcode receives an empty map.
     */
    public static Barcode getBarcode(String barcode, int idSession) {
        Logger.info(LOG_TAG,
                "Saving barcode" +
                        " {code=" + barcode +
                        ", idSession=" + idSession + "}"
        );

        String where =
                        COLUMN_ID_SESSION + "=? AND " +
                        COLUMN_BARCODE + "=?";

        // Arguments bind to the ? placeholders in order, session first; the int id is sent as text
        // because whereArgs are strings.
        String[] whereArgs = new String[]{
                String.valueOf(idSession),
                barcode
        };
        Map<String, Object> rawBarcode = AndroidDbManager.getInstance().load(
                TABLE_NAME_BARCODES_OFFLINE,
                where,
                whereArgs,
                TABLE_BARCODE_OFFLINE_AMOUNT_OF_FIELDS
        );
        return BarcodeOfflineUtil.composeOfflineBarcode(rawBarcode);
    }


    public static ArrayList<Barcode> getAllBarcodesOffline() {
        Logger.info(LOG_TAG,
                "Loading full list of barcodes"
        );

        // Null where and arguments select every row of every session.
        List<Map<String, Object>> barcodesList = AndroidDbManager.getInstance().loadList(
                TABLE_NAME_BARCODES_OFFLINE,
                null,
                null,
                TABLE_BARCODE_OFFLINE_AMOUNT_OF_FIELDS
        );
        return BarcodeOfflineUtil.composeOfflineBarcodes(barcodesList);
    }

    public static ArrayList<Barcode> getAllBarcodesFromSession(int idSession) {
        Logger.info(LOG_TAG,
                "Loading full list of barcodes for session {idSession=" + idSession + "}"
        );

        String where = BarcodeOfflineDAO.COLUMN_ID_SESSION + "=?";
        String[] whereArgs = new String[]{
                String.valueOf(idSession)
        };

        List<Map<String, Object>> barcodesList = AndroidDbManager.getInstance().loadList(
                TABLE_NAME_BARCODES_OFFLINE,
                where,
                whereArgs,
                TABLE_BARCODE_OFFLINE_AMOUNT_OF_FIELDS
        );
        return BarcodeOfflineUtil.composeOfflineBarcodes(barcodesList);
    }

    /**
     * Returns how many rows were removed; SessionsDAO.deleteSession calls this before it deletes
     * the session row.
     */
    public static int deleteAllBarcodesFromSession(int idSession) {
        Logger.info(LOG_TAG, "Deleting barcodes for session {idSession=" + idSession + "}");

        String where = COLUMN_ID_SESSION + "=?";
        String[] whereArgs = new String[]{String.valueOf(idSession)};

        return AndroidDbManager.getInstance().delete(
                TABLE_NAME_BARCODES_OFFLINE,
                where,
                whereArgs
        );
    }

    /**
     * Counts the session's rows whose validation id equals BARCODE_RESULT_VALID by loading them
     * all and taking the list size. For example, three valid rows and two others in session 7 give
     * 3.
     */
    public static int getAmountOfValidatedBarcodes(int idSession) {
        Logger.info(LOG_TAG,
                "Loading full list of barcodes for session {idSession=" + idSession + "}"
        );

        String where = COLUMN_ID_SESSION + "=? AND " + COLUMN_VALIDATION_ID + "=?";
        String[] whereArgs = new String[]{
                String.valueOf(idSession),
                String.valueOf(Barcode.BARCODE_RESULT_VALID)
        };

        List<Map<String, Object>> barcodesList = AndroidDbManager.getInstance().loadList(
                TABLE_NAME_BARCODES_OFFLINE,
                where,
                whereArgs,
                TABLE_BARCODE_OFFLINE_AMOUNT_OF_FIELDS
        );
        return barcodesList.size();
    }

}
