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
    private static DatabaseManager instance;
    private static final String DROP_TABLE_BARCODE = "DROP TABLE IF EXISTS barcodes";
    private static final String DROP_TABLE_CONFIGURACION = "DROP TABLE IF EXISTS configuration";
    private static final String DROP_TABLE_BARCODE_OFFLINE = "DROP TABLE IF EXISTS barcodes_offline";
    private static final String DROP_TABLE_PRODUCTS = "DROP TABLE IF EXISTS products";
    private static final String DROP_TABLE_SESSIONS_OFFLINE = "DROP TABLE IF EXISTS sessions";
    private static final String DROP_TABLE_ZONES = "DROP TABLE IF EXISTS zones";
    private static final String DROP_TABLE_RECORD = "DROP TABLE IF EXISTS records";
    public static DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }
    /**
     * Raising this number makes onUpgrade rebuild every table while carrying its rows over.
     */
    private static final int DATABASE_VERSION = 25;
    private static final String LOG_TAG = "DatabaseManager";
    private static final String DATABASE_NAME = "barcode.db";
    private static final String CREATE_TABLE_BARCODE = "CREATE TABLE IF NOT EXISTS barcodes (" + "barcode" + " TEXT PRIMARY KEY,"
            + "venue" + " TEXT,"
            + "date_session" + " INTEGER,"
            + "id_venta" + " INTEGER,"
            + "n_seq" + " INTEGER,"
            + "es_entrada" + " INTEGER,"
            + "date_access" + " INTEGER,"
            + "id_user_access" + " INTEGER,"
            + "access_gate" + " INTEGER,"
            + "offline" + " INTEGER,"
            + "flag_uploaded" + " INTEGER,"
            + "extra_info" + " TEXT,"
            + "mensaje" + " TEXT,"
            + "idRoom" + " INTEGER,"
            + "titular_nie" + " TEXT,"
            + "titular_name" + " TEXT,"
            + "is_exit" + " INTEGER"
            + ");";

    /**
     * Keyed on (barcode, idSession), so the same barcode can be stored once per session.
     */
    private static final String CREATE_TABLE_BARCODE_OFFLINE = "CREATE TABLE IF NOT EXISTS barcodes_offline ("
            + "barcode" + " TEXT,"
            + "venue" + " TEXT,"
            + "date_session" + " INTEGER,"
            + "id_venta" + " INTEGER,"
            + "n_seq" + " INTEGER,"
            + "es_entrada" + " INTEGER,"
            + "date_access" + " INTEGER,"
            + "id_user_access" + " INTEGER,"
            + "access_gate" + " INTEGER,"
            + "offline" + " INTEGER,"
            + "flag_uploaded" + " INTEGER,"
            + "extra_info" + " TEXT,"
            + "mensaje" + " TEXT,"
            + "idSession" + " INTEGER,"
            + "locator" + " TEXT,"
            + "email" + " TEXT,"
            + "name" + " TEXT,"
            + "surname" + " TEXT,"
            + "productName" + " TEXT,"
            + "accessGateName" + " TEXT,"
            + "validationId" + " INTEGER,"
            + "nTimesReaded" + " INTEGER,"
            + "isWhiteList" + " INTEGER,"
            + "isBlackList" + " INTEGER,"
            + "idProduct" + " INTEGER,"
            + "idZone" + " INTEGER,"
            + "qty" + " INTEGER,"
            + "idRoom" + " INTEGER,"
            + "titular_nie" + " TEXT,"
            + "titular_name" + " TEXT,"
            + "rfid_code" + " TEXT,"
            + "PRIMARY KEY (" + "barcode" + "," + "idSession" + ")"
            + ");";

    private static final String CREATE_TABLE_CONFIGURATION = "CREATE TABLE IF NOT EXISTS configuration ("
            + "key_name" + " TEXT PRIMARY KEY,"
            + "value" + " TEXT"
            + ");";

    private static final String CREATE_TABLE_SESSIONS = "CREATE TABLE IF NOT EXISTS sessions ("
            + "id_session" + " INTEGER PRIMARY KEY,"
            + "name_session" + " TEXT,"
            + "id_event" + " INTEGER,"
            + "name_event" + " TEXT,"
            + "use_session_name" + " INTEGER,"
            + "isActive" + " INTEGER,"
            + "id_room" + " INTEGER,"
            + "name_room" + " TEXT,"
            + "session_date" + " TEXT,"
            + "id_venue" + " INTEGER,"
            + "name_venue" + " TEXT,"
            + "uuid" + " TEXT,"
            + "link" + " TEXT"
            + ");";

    private static final String CREATE_TABLE_ZONES = "CREATE TABLE IF NOT EXISTS zones ("
            + "idZone" + " INTEGER PRIMARY KEY,"
            + "nameZone" + " TEXT,"
            + "capacity" + " INTEGER,"
            + "orderZone" + " INTEGER,"
            + "idRoom" + " INTEGER,"
            + "nameRoom" + " TEXT,"
            + "idGroupZone" + " INTEGER,"
            + "nameGroupZone" + " TEXT,"
            + "orderGroupZone" + " INTEGER"
            + ");";

    private static final String CREATE_TABLE_PRODUCTS = "CREATE TABLE IF NOT EXISTS products ("
            + "idProduct" + " INTEGER PRIMARY KEY,"
            + "nameProduct" + " TEXT,"
            + "productIdType" + " INTEGER,"
            + "productNameType" + " TEXT,"
            + "isTicket" + " INTEGER,"
            + "isPackage" + " INTEGER,"
            + "tax" + " REAL,"
            + "isActive" + " INTEGER,"
            + "isImportant" + " INTEGER,"
            + "notIncludeInPriceSummary" + " INTEGER"
            + ");";

    /**
     * validation_date is the key, so there is at most one record row per timestamp.
     */
    private static final String CREATE_TABLE_RECORD = "CREATE TABLE IF NOT EXISTS records ("
            + "barcode" + " TEXT,"
            + "validation_result" + " INTEGER,"
            + "validation_date" + " INTEGER PRIMARY KEY,"
            + "product_name" + " TEXT,"
            + "n_times_readed" + " INTEGER,"
            + "idSession" + " INTEGER,"
            + "isOnline" + " INTEGER,"
            + "isManual" + " INTEGER,"
            + "isExit" + " INTEGER"
            + ");";

    /**
     * The database onUpgrade is rebuilding, handed out by the getters below while it runs, so that
     * the DAOs it calls query the same database instead of opening another one.
     */
    private SQLiteDatabase upgradingDb;

    private DatabaseManager() {
        // Opening the writable database here makes the helper run onCreate or onUpgrade now. The
        // explicit onCreate also ensures every table exists on an already current database; the IF
        // NOT EXISTS clauses make the repeat harmless.
        super(Palco4Application.getAppContext(), DATABASE_NAME, null, DATABASE_VERSION);
        // Set before the open, so that a DAO called by onUpgrade gets this helper from getInstance.
        instance = this;
        SQLiteDatabase db = getWritableDatabase();
        onCreate(db);
        Log.i(LOG_TAG, "Opening database");
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return upgradingDb != null ? upgradingDb : super.getWritableDatabase();
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return upgradingDb != null ? upgradingDb : super.getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(LOG_TAG, "[onCreate] Creating database");

        db.execSQL(CREATE_TABLE_BARCODE);
        db.execSQL(CREATE_TABLE_BARCODE_OFFLINE);
        db.execSQL(CREATE_TABLE_CONFIGURATION);
        db.execSQL(CREATE_TABLE_SESSIONS);
        db.execSQL(CREATE_TABLE_ZONES);
        db.execSQL(CREATE_TABLE_PRODUCTS);
        db.execSQL(CREATE_TABLE_RECORD);
    }

    /**
     * Rebuilds every table with the current schema and keeps its data. All rows are read into
     * memory first, then the tables are dropped and recreated, then the rows are written back.
     * Moving any read after cleanDatabase would lose that table's data.
     */
    private void upgrade(SQLiteDatabase db) {
        try {
            Context appContext = Palco4Application.getAppContext();

            InternalConfDAO internalConfDAO = InternalConfDAO.getInstance(appContext.getApplicationContext());
            ConfigurationDAO configurationDAO = ConfigurationDAO.getInstance(appContext);
            // The DAOs get the db being upgraded instead of opening their own, because
            // SQLiteOpenHelper rejects a nested open while onUpgrade is running.
            BarcodeDAO barcodeDAO = BarcodeDAO.getInstance(appContext);
            ProductsDAO productsDAO = ProductsDAO.getInstance(appContext);
            SessionDAO sessionDAO = SessionDAO.getInstance(appContext);
            ZonesDAO zonesDAO = ZonesDAO.getInstance(appContext);
            RecordDAO recordDAO = RecordDAO.getInstance(appContext);

            // Obtener datos
            InternalConf internal = internalConfDAO.getInternalConf();
            // Configuration and internal settings come from preferences, not from the tables that
            // are about to be dropped.
            Configuration configuration = configurationDAO.getConfigurationFromPreferences();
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
            internalConfDAO.saveInternalConfIntoDAO(internal);

            // A null list leaves that table empty after the rebuild.
            if (null != barcodes) {
                barcodeDAO.insertBarcodes(db, barcodes);
            }

            if (null != barcodesOffline) {
                barcodeDAO.saveMultipleBarcodesOffline(db, barcodesOffline);
            }

            if (null != products) {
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
            Log.e(LOG_TAG, "[" + "onUpgrade" + "] " + "Fail to upgrade. Version. " + e.getMessage());
            throw e;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls onUpgrade only when the stored version is lower, so this branch
        // runs on every upgrade.
        if (oldVersion < newVersion) {
            Log.i(LOG_TAG, "[" + "onUpgrade" + "] " + "Upgrading database. Version: " + oldVersion + "  to version: " + newVersion);

            //ACTIONS TO OLD VERSIONS
            oldVersionChanges(oldVersion);

            //ACTIONS TO THE NEW VERSION
            newVersionChanges();

            //ACTIONS FOR TABLES
            upgradingDb = db;
            try {
                upgrade(db);
            } finally {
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
        // Uses IF EXISTS, so it also works when some tables were never created.
        Log.i(LOG_TAG, "[" + "cleanDatabase" + "] " + "Cleaning database");
        db.execSQL(DROP_TABLE_BARCODE);
        db.execSQL(DROP_TABLE_CONFIGURACION);
        db.execSQL(DROP_TABLE_BARCODE_OFFLINE);
        db.execSQL(DROP_TABLE_PRODUCTS);
        db.execSQL(DROP_TABLE_SESSIONS_OFFLINE);
        db.execSQL(DROP_TABLE_ZONES);
        db.execSQL(DROP_TABLE_RECORD);
    }
}
