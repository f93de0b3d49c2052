/*
 * Owns the app's single SQLite file, barcode.db, as a lazily created singleton built on
 * SQLiteOpenHelper. Creating the instance opens a writable database and runs the seven CREATE
 * TABLE IF NOT EXISTS statements, so missing tables are added without touching existing rows. When
 * DATABASE_VERSION is above the stored version, onUpgrade reads every table through the DAO
 * classes. It then drops and recreates the schema and writes the saved rows back, so column
 * changes in the CREATE strings reach older installs without losing their data.
 */
package es.caldevel.controlacceso.dao.appUtil;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import es.caldevel.controlacceso.app.Palco4Application;
import es.caldevel.controlacceso.dao.BarcodeDAO;
import es.caldevel.controlacceso.dao.BarcodeOfflineDAO;
import es.caldevel.controlacceso.dao.ConfigurationDAO;
import es.caldevel.controlacceso.dao.InternalConfDAO;
import es.caldevel.controlacceso.dao.ProductsDAO;
import es.caldevel.controlacceso.dao.RecordDAO;
import es.caldevel.controlacceso.dao.SessionsDAO;
import es.caldevel.controlacceso.dao.ZonesDAO;
import es.caldevel.controlacceso.data.Barcode;
import es.caldevel.controlacceso.data.InternalConf;
import es.caldevel.controlacceso.data.Products;
import es.caldevel.controlacceso.data.Record;
import es.caldevel.controlacceso.data.Session;
import es.caldevel.controlacceso.data.Zone;
import es.caldevel.controlacceso.util.appUtil.Logger;

import java.util.ArrayList;

public class DatabaseManager extends SQLiteOpenHelper {

    private static final String LOG_TAG = "DatabaseManager";

    /**
     * Version of database
     */
    private static final int DATABASE_VERSION = 23;

    /**
     * Name of the database relative to the context
     */
    private static final String DATABASE_NAME = "barcode.db";

    /**
     * Barcode table creation
     */
    private static final String CREATE_TABLE_BARCODE = "CREATE TABLE IF NOT EXISTS barcodes (barcode TEXT PRIMARY KEY,venue TEXT,date_session INTEGER,id_venta INTEGER,n_seq INTEGER,es_entrada INTEGER,date_access INTEGER,id_user_access INTEGER,access_gate INTEGER,offline INTEGER,flag_uploaded INTEGER,extra_info TEXT,mensaje TEXT,idRoom INTEGER,titular_nie TEXT,titular_name TEXT,is_exit INTEGER);";

    /**
     * Holds more columns than barcodes, such as idSession, locator, email, productName,
     * isWhiteList, isBlackList and qty; like barcodes it is keyed by the barcode text, so each
     * code has at most one row.
     */
    private static final String CREATE_TABLE_BARCODE_OFFLINE = "CREATE TABLE IF NOT EXISTS barcodes_offline (barcode TEXT PRIMARY KEY,venue TEXT,date_session INTEGER,id_venta INTEGER,n_seq INTEGER,es_entrada INTEGER,date_access INTEGER,id_user_access INTEGER,access_gate INTEGER,offline INTEGER,flag_uploaded INTEGER,extra_info TEXT,mensaje TEXT,idSession INTEGER,locator TEXT,email TEXT,name TEXT,surname TEXT,productName TEXT,accessGateName TEXT,validationId INTEGER,nTimesReaded INTEGER,isWhiteList INTEGER,isBlackList INTEGER,idProduct INTEGER,idZone INTEGER,qty INTEGER,idRoom INTEGER,titular_nie TEXT,titular_name TEXT);";

    /**
     * Key-value table: key_name is the primary key, so each setting name has exactly one row, and
     * every value is stored as text.
     */
    private static final String CREATE_TABLE_CONFIGURATION = "CREATE TABLE IF NOT EXISTS configuration (key_name TEXT PRIMARY KEY,value TEXT);";

    /**
     * Keyed by id_session; session_date is kept as TEXT here, while the barcode tables store their
     * dates as INTEGER.
     */
    private static final String CREATE_TABLE_SESSIONS = "CREATE TABLE IF NOT EXISTS sessions (id_session INTEGER PRIMARY KEY,name_session TEXT,id_event INTEGER,name_event TEXT,use_session_name INTEGER,isActive INTEGER,id_room INTEGER,name_room TEXT,session_date TEXT,id_venue INTEGER,name_venue TEXT,uuid TEXT,link TEXT);";

    /**
     * Each zone row carries its room and group-zone names next to their ids, keyed by idZone.
     */
    private static final String CREATE_TABLE_ZONES = "CREATE TABLE IF NOT EXISTS zones (idZone INTEGER PRIMARY KEY,nameZone TEXT,capacity INTEGER,orderZone INTEGER,idRoom INTEGER,nameRoom TEXT,idGroupZone INTEGER,nameGroupZone TEXT,orderGroupZone INTEGER);";

    /**
     * Keyed by idProduct; tax is the only REAL column in the whole schema.
     */
    private static final String CREATE_TABLE_PRODUCTS = "CREATE TABLE IF NOT EXISTS products (idProduct INTEGER PRIMARY KEY,nameProduct TEXT,productIdType INTEGER,productNameType TEXT,isTicket INTEGER,isPackage INTEGER,tax REAL,isActive INTEGER,isImportant INTEGER,notIncludeInPriceSummary INTEGER);";


    /**
     * Record table creation
     */
    private static final String CREATE_TABLE_RECORD = "CREATE TABLE IF NOT EXISTS records (barcode TEXT,validation_result INTEGER,validation_date INTEGER PRIMARY KEY,product_name TEXT,n_times_readed INTEGER,idSession INTEGER,isOnline INTEGER,isManual INTEGER,isExit INTEGER);";

    /**
     * DROP BARCODE TABLE
     */
    private static final String DROP_TABLE_BARCODE = "DROP TABLE IF EXISTS barcodes";

    /**
     * DROP BARCODE OFFLINE TABLE
     */
    private static final String DROP_TABLE_BARCODE_OFFLINE = "DROP TABLE IF EXISTS barcodes_offline";

    /**
     * DROP CONFIGURATION TABLE
     */
    private static final String DROP_TABLE_CONFIGURACION = "DROP TABLE IF EXISTS configuration";

    /**
     * DROP SESSIONS TABLE
     */
    private static final String DROP_TABLE_SESSIONS_OFFLINE = "DROP TABLE IF EXISTS sessions";

    /**
     * DROP ZONES TABLE
     */
    private static final String DROP_TABLE_ZONES = "DROP TABLE IF EXISTS zones";

    /**
     * DROP PRODUCTS TABLE
     */
    private static final String DROP_TABLE_PRODUCTS = "DROP TABLE IF EXISTS products";

    /**
     * DROP VALIDATIONS TABLE
     */
    private static final String DROP_TABLE_RECORD = "DROP TABLE IF EXISTS records";

    /**
     * DatabaseManager instance.
     */
    private static DatabaseManager _instance;

    /**
     * Database manager create.
     */
    public static DatabaseManager getInstance() {
        // The first call builds the instance, which also opens the database; later calls return
        // that same object.
        if (_instance == null) {
            _instance = new DatabaseManager();
        }

        return _instance;
    }

    /**
     * Private  constructor.
     */
    private DatabaseManager() {
        // A null cursor factory selects the default cursors; the name and version decide which
        // file is opened and whether onCreate or onUpgrade runs.
        super(Palco4Application.getAppContext(), DATABASE_NAME, null, DATABASE_VERSION);
        // getWritableDatabase makes SQLiteOpenHelper run onCreate for a new file or onUpgrade for
        // an older version first. The explicit onCreate afterwards only adds tables that are still
        // missing, because every statement uses IF NOT EXISTS.
        onCreate(getWritableDatabase());

        Logger.info(LOG_TAG, "Opening database");
    }

    /**
     * On create database.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.info(LOG_TAG, "[onCreate] Creating database");

        // The order of these statements has no effect, since no table references another.
        db.execSQL(CREATE_TABLE_BARCODE);
        db.execSQL(CREATE_TABLE_BARCODE_OFFLINE);
        db.execSQL(CREATE_TABLE_CONFIGURATION);
        db.execSQL(CREATE_TABLE_SESSIONS);
        db.execSQL(CREATE_TABLE_ZONES);
        db.execSQL(CREATE_TABLE_PRODUCTS);
        db.execSQL(CREATE_TABLE_RECORD);
    }

    /**
     * On upgrade database.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < newVersion) {
            Logger.info(LOG_TAG, "[onUpgrade] Upgrading database. Version: " + oldVersion + "  to version: " + newVersion);

            oldVersionChanges(oldVersion);
            newVersionChanges();

            upgrade(db);
        }
    }


    /**
     * Upgrade database.
     */
    private void upgrade(SQLiteDatabase db) {
        // The order matters. Every table is read into memory before anything is dropped, then the
        // schema is recreated and the rows are written back. Any exception is logged and rethrown,
        // so SQLiteOpenHelper rolls the upgrade back and keeps the old version and tables.
        try {
            Context c = Palco4Application.getAppContext();
            // The internal configuration is captured as an object before any table is dropped, and
            // it is written back once the schema exists again.
            InternalConf internalConf = InternalConfDAO.getInstance(c.getApplicationContext()).getInternalConf();

            ArrayList<Barcode> barcodes = BarcodeDAO.getAllBarcodes();
            ArrayList<Barcode> barcodeOffline = BarcodeOfflineDAO.getAllBarcodesOffline();
            ArrayList<Products> products = ProductsDAO.getAllProducts();
            ArrayList<Session> sessions = SessionsDAO.getAllSessions();
            ArrayList<Zone> zones = ZonesDAO.getAllZones();
            ArrayList<Record> records = RecordDAO.getAllRecords();

            cleanDatabase(db);
            // The recreated tables take their columns from the current CREATE strings; restored
            // rows fill only the columns the DAO save methods write.
            onCreate(db);

            // Configuration is the one table not read into a list beforehand, so its rows after
            // the upgrade come only from this saveConfiguration() call.
            ConfigurationDAO.getInstance(c).saveConfiguration();
            InternalConfDAO.getInstance(c.getApplicationContext()).saveConfiguration(internalConf);

            // A null list skips restoring that table, which leaves it empty after recreation; an
            // empty list is still passed on to the save method.
            if (barcodes != null)
                BarcodeDAO.saveBarcodes(barcodes);
            if (barcodeOffline != null)
                BarcodeOfflineDAO.saveBarcodesOffline(barcodeOffline);
            if (products != null)
                ProductsDAO.saveProducts(products);
            if (sessions != null)
                SessionsDAO.saveSessionsList(sessions);
            if (zones != null)
                ZonesDAO.saveZones(zones);
            if (records != null)
                RecordDAO.saveRecords(records);

        } catch (Exception e) {
            Logger.error(LOG_TAG, "[onUpgrade] Fail to upgrade. Version. " + e.getMessage());
            // Wrapping in RuntimeException lets checked exceptions leave onUpgrade, which declares
            // none, and makes the upgrade fail instead of going on with a half-filled database.
            throw new RuntimeException(e);
        }
    }

    /**
     * Clean database
     */
    private synchronized void cleanDatabase(SQLiteDatabase db) {
        Logger.info(LOG_TAG, "[cleanDatabase] Cleaning database");

        // IF EXISTS keeps a drop from failing on a table that was never created; the order does
        // not matter because no table references another.
        db.execSQL(DROP_TABLE_BARCODE);
        db.execSQL(DROP_TABLE_CONFIGURACION);
        db.execSQL(DROP_TABLE_BARCODE_OFFLINE);
        db.execSQL(DROP_TABLE_PRODUCTS);
        db.execSQL(DROP_TABLE_SESSIONS_OFFLINE);
        db.execSQL(DROP_TABLE_ZONES);
        db.execSQL(DROP_TABLE_RECORD);
    }

    private void oldVersionChanges(int oldVersion) {
    }

    private void newVersionChanges() {
    }

}
