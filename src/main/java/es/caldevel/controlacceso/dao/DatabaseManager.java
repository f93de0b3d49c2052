/*
 * Keeps one SQLiteOpenHelper for the local barcode database and defines its seven tables as CREATE
 * TABLE IF NOT EXISTS statements built from the DAO column constants. The constructor opens the
 * database and runs those statements. When the stored version is lower than DATABASE_VERSION,
 * onUpgrade reads every table's rows through the DAOs, drops and recreates all tables, and writes
 * the rows back, so schema changes come from editing the CREATE strings. While that rebuild runs,
 * upgradingDb makes both database getters return the database being upgraded. Configuration and
 * internal-configuration objects are read and restored through their own DAOs around the rebuild.
 */
package es.caldevel.controlacceso.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import es.caldevel.controlacceso.app.Palco4Application;
import es.caldevel.controlacceso.data.BarcodeData;
import es.caldevel.controlacceso.data.Configuration;
import es.caldevel.controlacceso.data.InternalConf;
import es.caldevel.controlacceso.data.ProductsData;
import es.caldevel.controlacceso.data.RecordData;
import es.caldevel.controlacceso.data.SessionData;
import es.caldevel.controlacceso.data.ZoneData;

import java.util.ArrayList;

public class DatabaseManager extends SQLiteOpenHelper {
    /**
     * Shared instance, created lazily by getInstance and also assigned inside the constructor
     * before the database is opened.
     */
    private static DatabaseManager instance;
    /**
     * The DROP strings use literal table names while the CREATE strings use the DAO constants, so
     * the two must name the same tables; a table left undropped keeps its old schema, because its
     * CREATE is skipped when the table exists.
     */
    private static final String DROP_TABLE_BARCODE = "DROP TABLE IF EXISTS barcodes";
    private static final String DROP_TABLE_CONFIGURACION = "DROP TABLE IF EXISTS configuration";
    private static final String DROP_TABLE_BARCODE_OFFLINE = "DROP TABLE IF EXISTS barcodes_offline";
    private static final String DROP_TABLE_PRODUCTS = "DROP TABLE IF EXISTS products";
    private static final String DROP_TABLE_SESSIONS_OFFLINE = "DROP TABLE IF EXISTS sessions";
    private static final String DROP_TABLE_ZONES = "DROP TABLE IF EXISTS zones";
    private static final String DROP_TABLE_RECORD = "DROP TABLE IF EXISTS records";
    /**
     * The first call builds the helper, which opens the file and may run onCreate or onUpgrade
     * before this returns.
     */
    public static DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }
    /**
     * Raising this number makes the next open call onUpgrade; for example, a stored version of 24
     * gives onUpgrade(db, 24, 25) and a full rebuild.
     */
    private static final int DATABASE_VERSION = 25;
    private static final String LOG_TAG = "DatabaseManager";
    private static final String DATABASE_NAME = "barcode.db";
    /**
     * The barcode alone is the key, so each code has at most one row in this table.
     */
    private static final String CREATE_TABLE_BARCODE = "CREATE TABLE IF NOT EXISTS " + BarcodeDAO.TABLE_NAME_BARCODES + " (" + BarcodeDAO.COLUMN_BARCODE + " TEXT PRIMARY KEY,"
            + BarcodeDAO.COLUMN_VENUE + " TEXT,"
            + BarcodeDAO.COLUMN_DATE_SESSION + " INTEGER,"
            + BarcodeDAO.COLUMN_ID_VENTA + " INTEGER,"
            + BarcodeDAO.COLUMN_N_SEQ + " INTEGER,"
            + BarcodeDAO.COLUMN_ES_ENTRADA + " INTEGER,"
            + BarcodeDAO.COLUMN_DATE_ACCESS + " INTEGER,"
            + BarcodeDAO.COLUMN_ID_USER + " INTEGER,"
            + BarcodeDAO.COLUMN_ACCESS_GATE + " INTEGER,"
            + BarcodeDAO.COLUMN_OFFLINE + " INTEGER,"
            + BarcodeDAO.COLUMN_UPLOADED + " INTEGER,"
            + BarcodeDAO.COLUMN_EXTRA_INFO + " TEXT,"
            + BarcodeDAO.COLUMN_MENSAJE + " TEXT,"
            + BarcodeDAO.COLUMN_ID_ROOM + " INTEGER,"
            + BarcodeDAO.COLUMN_TITULAR_NIE + " TEXT,"
            + BarcodeDAO.COLUMN_TITULAR_NAME + " TEXT,"
            + BarcodeDAO.COLUMN_IS_EXIT + " INTEGER"
            + ");";

    /**
     * The composite key (barcode, id_session) lets the same code appear once per session; one code
     * read in sessions 1 and 2 gives two rows.
     */
    private static final String CREATE_TABLE_BARCODE_OFFLINE = "CREATE TABLE IF NOT EXISTS " + BarcodeDAO.TABLE_NAME_BARCODES_OFFLINE + " ("
            + BarcodeDAO.COLUMN_BARCODE + " TEXT,"
            + BarcodeDAO.COLUMN_VENUE + " TEXT,"
            + BarcodeDAO.COLUMN_DATE_SESSION + " INTEGER,"
            + BarcodeDAO.COLUMN_ID_VENTA + " INTEGER,"
            + BarcodeDAO.COLUMN_N_SEQ + " INTEGER,"
            + BarcodeDAO.COLUMN_ES_ENTRADA + " INTEGER,"
            + BarcodeDAO.COLUMN_DATE_ACCESS + " INTEGER,"
            + BarcodeDAO.COLUMN_ID_USER + " INTEGER,"
            + BarcodeDAO.COLUMN_ACCESS_GATE + " INTEGER,"
            + BarcodeDAO.COLUMN_OFFLINE + " INTEGER,"
            + BarcodeDAO.COLUMN_UPLOADED + " INTEGER,"
            + BarcodeDAO.COLUMN_EXTRA_INFO + " TEXT,"
            + BarcodeDAO.COLUMN_MENSAJE + " TEXT,"
            + BarcodeDAO.COLUMN_ID_SESSION + " INTEGER,"
            + BarcodeDAO.COLUMN_LOCATOR + " TEXT,"
            + BarcodeDAO.COLUMN_EMAIL + " TEXT,"
            + BarcodeDAO.COLUMN_NAME + " TEXT,"
            + BarcodeDAO.COLUMN_SURNAME + " TEXT,"
            + BarcodeDAO.COLUMN_PRODUCT_NAME + " TEXT,"
            + BarcodeDAO.COLUMN_ACCESS_GATE_NAME + " TEXT,"
            + BarcodeDAO.COLUMN_VALIDATION_ID + " INTEGER,"
            + BarcodeDAO.COLUMN_N_TIMES_READED + " INTEGER,"
            + BarcodeDAO.COLUMN_WHITE_LIST + " INTEGER,"
            + BarcodeDAO.COLUMN_BLACK_LIST + " INTEGER,"
            + BarcodeDAO.COLUMN_ID_PRODUCT + " INTEGER,"
            + BarcodeDAO.COLUMN_ID_ZONE + " INTEGER,"
            + BarcodeDAO.COLUMN_QTY + " INTEGER,"
            + BarcodeDAO.COLUMN_ID_ROOM + " INTEGER,"
            + BarcodeDAO.COLUMN_TITULAR_NIE + " TEXT,"
            + BarcodeDAO.COLUMN_TITULAR_NAME + " TEXT,"
            + BarcodeDAO.COLUMN_RFID_CODE + " TEXT,"
            + "PRIMARY KEY (" + BarcodeDAO.COLUMN_BARCODE + "," + BarcodeDAO.COLUMN_ID_SESSION + ")"
            + ");";

    /**
     * Plain text key/value pairs; the key is unique.
     */
    private static final String CREATE_TABLE_CONFIGURATION = "CREATE TABLE IF NOT EXISTS " + ConfigurationDAO.TABLE_NAME_CONFIGURATION + " ("
            + ConfigurationDAO.COLUMN_KEY + " TEXT PRIMARY KEY,"
            + ConfigurationDAO.COLUMN_VALUE + " TEXT"
            + ");";

    private static final String CREATE_TABLE_SESSIONS = "CREATE TABLE IF NOT EXISTS " + SessionDAO.TABLE_NAME_SESSIONS + " ("
            + SessionDAO.COLUMN_ID_SESSION + " INTEGER PRIMARY KEY,"
            + SessionDAO.COLUMN_NAME_SESSION + " TEXT,"
            + SessionDAO.COLUMN_ID_EVENT + " INTEGER,"
            + SessionDAO.COLUMN_NAME_EVENT + " TEXT,"
            + SessionDAO.COLUMN_USE_SESSION_NAME + " INTEGER,"
            + SessionDAO.COLUMN_IS_ACTIVE + " INTEGER,"
            + SessionDAO.COLUMN_ID_ROOM + " INTEGER,"
            + SessionDAO.COLUMN_NAME_ROOM + " TEXT,"
            + SessionDAO.COLUMN_SESSION_DATE + " TEXT,"
            + SessionDAO.COLUMN_ID_VENUE + " INTEGER,"
            + SessionDAO.COLUMN_NAME_VENUE + " TEXT,"
            + SessionDAO.COLUMN_UUID + " TEXT,"
            + SessionDAO.COLUMN_LINK + " TEXT"
            + ");";

    private static final String CREATE_TABLE_ZONES = "CREATE TABLE IF NOT EXISTS " + ZonesDAO.TABLE_NAME_ZONES + " ("
            + ZonesDAO.COLUMN_ID_ZONE + " INTEGER PRIMARY KEY,"
            + ZonesDAO.COLUMN_NAME_ZONE + " TEXT,"
            + ZonesDAO.COLUMN_CAPACITY + " INTEGER,"
            + ZonesDAO.COLUMN_ORDER + " INTEGER,"
            + ZonesDAO.COLUMN_ID_ROOM + " INTEGER,"
            + ZonesDAO.COLUMN_NAME_ROOM + " TEXT,"
            + ZonesDAO.COLUMN_ID_GROUP_ZONE + " INTEGER,"
            + ZonesDAO.COLUMN_NAME_GROUP_ZONE + " TEXT,"
            + ZonesDAO.COLUMN_ORDER_GROUP_ZONE + " INTEGER"
            + ");";

    private static final String CREATE_TABLE_PRODUCTS = "CREATE TABLE IF NOT EXISTS " + ProductsDAO.TABLE_NAME_PRODUCTS + " ("
            + ProductsDAO.COLUMN_ID_PRODUCT + " INTEGER PRIMARY KEY,"
            + ProductsDAO.COLUMN_NAME_PRODUCT + " TEXT,"
            + ProductsDAO.COLUMN_PRODUCT_ID_TYPE + " INTEGER,"
            + ProductsDAO.COLUMN_PRODUCT_NAME_TYPE + " TEXT,"
            + ProductsDAO.COLUMN_IS_TICKET + " INTEGER,"
            + ProductsDAO.COLUMN_IS_PACKAGE + " INTEGER,"
            + ProductsDAO.COLUMN_TAX + " REAL,"
            + ProductsDAO.COLUMN_IS_ACTIVE + " INTEGER,"
            + ProductsDAO.COLUMN_IS_IMPORTANT + " INTEGER,"
            + ProductsDAO.COLUMN_NOT_INCLUDE_IN_PRICE_SUMMARY + " INTEGER"
            + ");";

    /**
     * Validation date is an INTEGER PRIMARY KEY, so two records with the same date value cannot
     * both be stored.
     */
    private static final String CREATE_TABLE_RECORD = "CREATE TABLE IF NOT EXISTS " + RecordDAO.TABLE_NAME_RECORDS + " ("
            + RecordDAO.COLUMN_BARCODE + " TEXT,"
            + RecordDAO.COLUMN_VALIDATION_RESULT + " INTEGER,"
            + RecordDAO.COLUMN_VALIDATION_DATE + " INTEGER PRIMARY KEY,"
            + RecordDAO.COLUMN_PRODUCT_NAME + " TEXT,"
            + RecordDAO.COLUMN_N_TIMES_READED + " INTEGER,"
            + RecordDAO.COLUMN_ID_SESSION + " INTEGER,"
            + RecordDAO.COLUMN_IS_ONLINE + " INTEGER,"
            + RecordDAO.COLUMN_IS_MANUAL + " INTEGER,"
            + RecordDAO.COLUMN_IS_EXIT + " INTEGER"
            + ");";

    /**
     * The database onUpgrade is rebuilding, handed out by the getters below while it runs, so that
     * the DAOs it calls query the same database instead of opening another one.
     */
    private SQLiteDatabase upgradingDb;

    private DatabaseManager() {
        // Only names the file and version; nothing is opened until a getter is called.
        super(Palco4Application.getAppContext(), DATABASE_NAME, null, DATABASE_VERSION);
        // Set before the open, so that a DAO called by onUpgrade gets this helper from getInstance.
        instance = this;
        // The open runs onCreate for a new file or onUpgrade for an older one. The explicit
        // onCreate afterwards only adds tables that are missing, because every statement uses IF
        // NOT EXISTS.
        onCreate(getWritableDatabase());
        Log.i(LOG_TAG, "Opening database");
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // During onUpgrade the base class refuses a recursive open. DAOs that call this getter
        // therefore get the open upgrade database instead.
        return upgradingDb != null ? upgradingDb : super.getWritableDatabase();
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Same redirection as the writable getter, for read paths.
        return upgradingDb != null ? upgradingDb : super.getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(LOG_TAG, "[onCreate] Creating database");

        // No statement refers to another table, so the creation order does not matter.
        db.execSQL(CREATE_TABLE_BARCODE);
        db.execSQL(CREATE_TABLE_BARCODE_OFFLINE);
        db.execSQL(CREATE_TABLE_CONFIGURATION);
        db.execSQL(CREATE_TABLE_SESSIONS);
        db.execSQL(CREATE_TABLE_ZONES);
        db.execSQL(CREATE_TABLE_PRODUCTS);
        db.execSQL(CREATE_TABLE_RECORD);
    }

    /**
     * The order of the steps matters. Every read happens before cleanDatabase, because reading
     * afterwards would find freshly created empty tables.
     */
    private void upgrade(SQLiteDatabase db) {
        try {
            Context appContext = Palco4Application.getAppContext();

            // InternalConfDAO is given the application context; the other DAOs receive appContext
            // as returned.
            InternalConfDAO internalConfDAO = InternalConfDAO.getInstance(appContext.getApplicationContext());
            ConfigurationDAO configurationDAO = ConfigurationDAO.getInstance(appContext);
            BarcodeDAO barcodeDAO = BarcodeDAO.getInstance(appContext);
            ProductsDAO productsDAO = ProductsDAO.getInstance(appContext);
            SessionDAO sessionDAO = SessionDAO.getInstance(appContext);
            ZonesDAO zonesDAO = ZonesDAO.getInstance(appContext);
            RecordDAO recordDAO = RecordDAO.getInstance(appContext);

            // Obtener datos
            InternalConf internal = internalConfDAO.getInternalConf();
            // Captured before the drop because the configuration table is also dropped by
            // cleanDatabase.
            Configuration configuration = configurationDAO.getConfigurationFromPreferences();
            // Each read goes through the db being upgraded rather than reopening the helper.
            ArrayList<BarcodeData> barcodes = barcodeDAO.getBarcodes(db, null, null);
            ArrayList<BarcodeData> barcodesOffline = barcodeDAO.getAllBarcodesOffline(db);
            ArrayList<ProductsData> products = productsDAO.getAllProducts(db);
            ArrayList<SessionData> sessions = sessionDAO.getAllSessionsOffline(db);
            ArrayList<ZoneData> zones = zonesDAO.getAllZones(db);
            ArrayList<RecordData> records = recordDAO.getAllRecords(db);

            // Borrar tablas
            cleanDatabase(db);

            // Crear tablas
            onCreate(db);

            // Guardar datos
            configurationDAO.saveConfigurationForDAO(configuration);
            // Writes the captured object to shared preferences, not to db, so this step does not
            // depend on the recreated tables.
            internalConfDAO.saveInternalConfIntoDAO(internal);

            // Each list is restored only when its getter returned non-null. A null leaves that
            // table empty after the rebuild, and the other tables are still restored.
            if (null != barcodes) {
                barcodeDAO.insertBarcodes(db, barcodes);
            }

            if (null != barcodesOffline) {
                barcodeDAO.saveMultipleBarcodesOffline(db, barcodesOffline);
            }

            if (null != products) {
                // Rows are inserted into tables with the current schema; a column the getters did
                // not read takes its default.
                productsDAO.saveProducts(db, products);
            }
            if (null != sessions) {
                sessionDAO.saveMultipleSessions(db, sessions);
            }
            if (null != zones) {
                zonesDAO.saveZones(db, zones);
            }

            if (null != records) {
                recordDAO.saveMultipleRecords(db, records);
            }
        } catch (Exception e) {
            // A failure at any step is logged and rethrown, so SQLiteOpenHelper rolls the whole
            // upgrade back: the old version and rows stay, and the next open tries again.
            Log.e(LOG_TAG, "[onUpgrade] Fail to upgrade. Version. " + e.getMessage());
            // Rethrowing is what leaves the rebuild undone; swallowing the exception here would
            // let the empty new tables stand.
            throw e;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only upgrades are handled here; a lower version number goes to SQLiteOpenHelper's
        // downgrade path instead.
        if (oldVersion < newVersion) {
            Log.i(LOG_TAG, "[onUpgrade] Upgrading database. Version: " + oldVersion + "  to version: " + newVersion);

            //ACTIONS TO OLD VERSIONS
            oldVersionChanges(oldVersion);

            //ACTIONS TO THE NEW VERSION
            newVersionChanges();

            //ACTIONS FOR TABLES
            upgradingDb = db;
            // upgradingDb is set just before this try so that DAO calls made during the rebuild
            // reuse db.
            try {
                upgrade(db);
            } finally {
                // Cleared in finally, even when upgrade throws, so later getter calls open the
                // database normally instead of returning a database the upgrade has finished with.
                upgradingDb = null;
            }
        }
    }

    /**
     * Method that has all the changes corresponding to the particular version of the one who is updating
     *
     * @param oldVersion
     */
    private void oldVersionChanges(int oldVersion) {
    }

    /**
     * Method that has all the changes corresponding to the version of this APK, in case of updating
     */
    private void newVersionChanges() {
    }

    // Drops every table before they are created again
    private synchronized void cleanDatabase(SQLiteDatabase db) {
        Log.i(LOG_TAG, "[cleanDatabase] Cleaning database");
        // All seven tables are dropped, including configuration; each statement uses IF EXISTS, so
        // a missing table does not stop the rest.
        db.execSQL(DROP_TABLE_BARCODE);
        db.execSQL(DROP_TABLE_CONFIGURACION);
        db.execSQL(DROP_TABLE_BARCODE_OFFLINE);
        db.execSQL(DROP_TABLE_PRODUCTS);
        db.execSQL(DROP_TABLE_SESSIONS_OFFLINE);
        db.execSQL(DROP_TABLE_ZONES);
        db.execSQL(DROP_TABLE_RECORD);
    }
}
