package es.caldevel.controlacceso.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import es.caldevel.controlacceso.data.BarcodeData;
import es.caldevel.controlacceso.data.RecordData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Clase de acceso a los datos de registro en la base de datos interna
 */
public class RecordDAO {
    private static RecordDAO instance;
    private Context context;

    /**
     * Column names in table order: every reader below takes columns 0 to 8 by position, so the
     * table must declare them in this order.
     */
    static final String TABLE_NAME_RECORDS = "records";
    static final String COLUMN_BARCODE = "barcode";
    static final String COLUMN_VALIDATION_RESULT = "validation_result";
    static final String COLUMN_VALIDATION_DATE = "validation_date";
    static final String COLUMN_PRODUCT_NAME = "product_name";
    static final String COLUMN_N_TIMES_READED = "n_times_readed";
    static final String COLUMN_ID_SESSION = "idSession";
    static final String COLUMN_IS_ONLINE = "isOnline";
    static final String COLUMN_IS_MANUAL = "isManual";
    static final String COLUMN_IS_EXIT = "isExit";

    private static final String LOG_TAG = "Palco4_RECORD_DAO";

    /**
     * Metodo que devuelve la instancia (si no la hay la crea)
     *
     * @param context Contexto
     * @return
     */
    public static RecordDAO getInstance(Context context) {
        // The first call keeps the application context, and so does every later call, so that no
        // Activity passed in is kept after it is destroyed.
        if (instance == null) {
            instance = new RecordDAO(context.getApplicationContext());
        } else {
            //Actualizamos el contexto
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    private RecordDAO(Context context) {
        this.context = context;
    }

    /**
     * Guarda un registro en la base de datos interna
     * @param record Registro a guardar
     */
    public void addRecord (RecordData record) {
        saveRecord(record);
    }


    /**
     * True when the table holds at least one record, whatever its session.
     */
    public boolean isRecordsNotEmpty() {
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
        //Hacemos la consulta
        Cursor c = db.query(
                TABLE_NAME_RECORDS,  // The table to query
                null,             // The array of columns to return (pass null to get all)
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );
        //Movemos al primer registro
        boolean hasRecords = c.moveToFirst();
        c.close();
        //Y devolvemos si hay algún registro
        return hasRecords;
    }

    /**
     * Obtenemos todos los registros guardados para un código de barras
     * @param barcode Código de barras
     * @return
     */
    public ArrayList<RecordData> getRecordsFromOneBarcode (String barcode) {
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
        // Empty when no record matches.
        ArrayList<RecordData> recordList = new ArrayList<>();
        //Hacemos la consulta
        Cursor c = db.query(
                TABLE_NAME_RECORDS,  // The table to query
                null,             // The array of columns to return (pass null to get all)
                COLUMN_BARCODE + "=?",              // The columns for the WHERE clause
                new String[]{barcode},        // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );
        //Recorremos para pasar de cursor a arraylist
        if (c.moveToFirst()) {
            do {
                //Entidad a insertar en la lista
                RecordData record = new RecordData();
                record.setBarcode(c.getString(0));
                record.setValidationResult(c.getInt(1));
                // The validation date is stored as epoch milliseconds and rebuilt here with new
                // Date.
                record.setValidationDate(new Date(c.getLong(2)));
                record.setProductName(c.getString(3));
                record.setnTimesReaded(c.getInt(4));
                record.setIdSession(c.getInt(5));
                record.setOnline(c.getInt(6) > 0);
                record.setManual(c.getInt(7) > 0);
                record.setExit(c.getInt(8) > 0);
                recordList.add(record);
            } while (c.moveToNext());
        }
        c.close();
        //Y devolvemos el array de registros
        return recordList;
    }

    /**
     * Obtenemos el ultimo valor de un determinado código de barras en la base de datos interna para conocer el isExit
     * @param barcode Código de barras
     * @return
     */
    RecordData getLastRecordDataOfBarcode (String barcode) {
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
        // When the barcode has no records, this empty object is returned instead of null.
        RecordData record = new RecordData();
        //Hacemos la consulta
        Cursor c = db.query(
                TABLE_NAME_RECORDS,  // The table to query
                null,             // The array of columns to return (pass null to get all)
                COLUMN_BARCODE + "=?",              // The columns for the WHERE clause
                new String[]{barcode},        // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );
        //Movemos al último registro
        if (c.moveToLast()) {
            // The query has no sort order, so "last" means the last row in the order SQLite
            // returns them. That row's isExit is taken as the barcode's latest state.
            record.setBarcode(c.getString(0));
            record.setValidationResult(c.getInt(1));
            record.setValidationDate(new Date(c.getLong(2)));
            record.setProductName(c.getString(3));
            record.setnTimesReaded(c.getInt(4));
            record.setIdSession(c.getInt(5));
            record.setOnline(c.getInt(6) > 0);
            record.setManual(c.getInt(7) > 0);
            record.setExit(c.getInt(8) > 0);
        }
        c.close();
        //Y devolvemos el registro
        return record;
    }

    /**
     * Obtenemos todos los registros guardados para un código de barras correspondientes a una sesión
     *
     * @param barcode   Código de barras
     * @param sessionId ID de sesión.
     * @return
     */
    public ArrayList<RecordData> getRecordsFromOneBarcodeOfASession(String barcode, Integer sessionId) {
        // A null sessionId is bound as the text "null", so it matches no numeric session.
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
        ArrayList<RecordData> recordList = new ArrayList<>();
        //Hacemos la consulta
        Cursor c = db.query(
                TABLE_NAME_RECORDS,  // The table to query
                null,             // The array of columns to return (pass null to get all)
                COLUMN_BARCODE + "=? AND " + COLUMN_ID_SESSION + "=?",              // The columns for the WHERE clause
                new String[]{barcode, String.valueOf(sessionId)},        // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );
        //Recorremos para pasar de cursor a arraylist
        if (c.moveToFirst()) {
            do {
                //Entidad a insertar en la lista
                RecordData record = new RecordData();
                record.setBarcode(c.getString(0));
                record.setValidationResult(c.getInt(1));
                record.setValidationDate(new Date(c.getLong(2)));
                record.setProductName(c.getString(3));
                record.setnTimesReaded(c.getInt(4));
                record.setIdSession(c.getInt(5));
                record.setOnline(c.getInt(6) > 0);
                record.setManual(c.getInt(7) > 0);
                record.setExit(c.getInt(8) > 0);
                recordList.add(record);
            } while (c.moveToNext());
        }
        c.close();
        //Y devolvemos el array de registros
        return recordList;
    }

    /**
     * Devuelve todos los registros almacenados en la base de datos interna
     * @param db Database sobre la que recuperar los registros
     * @return
     */
    ArrayList<RecordData> getAllRecords (SQLiteDatabase db) {
        // Returns an empty list when the table has no rows.
        ArrayList<RecordData> recordList = new ArrayList<>();
        //Hacemos la consulta
        Cursor c = db.query(
                TABLE_NAME_RECORDS,  // The table to query
                null,             // The array of columns to return (pass null to get all)
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );
        //Recorremos para pasar de cursor a arraylist
        if (c.moveToFirst()) {
            do {
                //Entidad a insertar en la lista
                RecordData record = new RecordData();
                record.setBarcode(c.getString(0));
                record.setValidationResult(c.getInt(1));
                record.setValidationDate(new Date(c.getLong(2)));
                record.setProductName(c.getString(3));
                record.setnTimesReaded(c.getInt(4));
                record.setIdSession(c.getInt(5));
                record.setOnline(c.getInt(6) > 0);
                record.setManual(c.getInt(7) > 0);
                record.setExit(c.getInt(8) > 0);
                recordList.add(record);
            } while (c.moveToNext());
        }
        c.close();
        //Y devolvemos el array de registros
        return recordList;
    }

    /**
     * Obtiene todos los registros correspondientes a una sesión
     *
     * @param sessionId ID de la sesión
     * @return
     */
    public ArrayList<RecordData> getAllRecordsFromSession(Integer sessionId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
        // The limit is passed as null, so every record of the session is returned.
        ArrayList<RecordData> recordList = new ArrayList<>();
        //Hacemos la consulta
        Cursor c = db.query(
                TABLE_NAME_RECORDS,  // The table to query
                null,             // The array of columns to return (pass null to get all)
                COLUMN_ID_SESSION + "=?",              // The columns for the WHERE clause
                new String[]{String.valueOf(sessionId)},        // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null,   // The sort order
                null                // Limit
        );
        //Recorremos para pasar de cursor a arraylist
        if (c.moveToFirst()) {
            do {
                //Entidad a insertar en la lista
                RecordData record = new RecordData();
                record.setBarcode(c.getString(0));
                record.setValidationResult(c.getInt(1));
                record.setValidationDate(new Date(c.getLong(2)));
                record.setProductName(c.getString(3));
                record.setnTimesReaded(c.getInt(4));
                record.setIdSession(c.getInt(5));
                record.setOnline(c.getInt(6) > 0);
                record.setManual(c.getInt(7) > 0);
                record.setExit(c.getInt(8) > 0);
                recordList.add(record);
            } while (c.moveToNext());
        }
        c.close();
        //Y devolvemos el array de registros
        return recordList;
    }

    /**
     * Guarda un registro en la base de datos interna
     * @param record Registro a guardar
     */
    private void saveRecord (RecordData record) {
        //Obtenemos la base de datos y abrimos la conexión
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_BARCODE, record.getBarcode());
        values.put(COLUMN_VALIDATION_RESULT, record.getValidationResult());
        //Comprobamos la fecha
        if (record.getValidationDate() == null) {
            // With no date given, the current time is rounded to the nearest hour, and ties go to
            // the even hour. For example, 10:29 becomes 10:00 and 10:31 becomes 11:00. On a tie,
            // 10:30 becomes 10:00 and 11:30 becomes 12:00.
            values.put(COLUMN_VALIDATION_DATE, new DateTime().hourOfDay().roundHalfEvenCopy().getMillis());
        }
        else {
            values.put(COLUMN_VALIDATION_DATE, record.getValidationDate().getTime());
        }
        values.put(COLUMN_PRODUCT_NAME, record.getProductName());
        values.put(COLUMN_N_TIMES_READED, record.getnTimesReaded());
        values.put(COLUMN_ID_SESSION, record.getIdSession());
        // These Booleans are stored as integers, and the readers turn any value above zero back
        // into true.
        values.put(COLUMN_IS_ONLINE, record.getOnline());
        values.put(COLUMN_IS_MANUAL, record.getManual());
        values.put(COLUMN_IS_EXIT, record.getExit());
        //Y lo insertamos
        db.insert(TABLE_NAME_RECORDS, null, values);
    }

    /**
     * Se guarda cualquier número de registros en la base de datos interna
     *
     * @param db       Database sobre la que guardar los registros
     * @param records  Lista de registros a guardar
     */
    void saveMultipleRecords(SQLiteDatabase db, List<RecordData> records) {
        // If anything throws before setTransactionSuccessful, endTransaction rolls back every
        // insert of this call, so the list is stored whole or not at all.
        db.beginTransaction();
        try {
            //Insertamos cada registro de forma individual
            for (RecordData record : records) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_BARCODE, record.getBarcode());
                values.put(COLUMN_VALIDATION_RESULT, record.getValidationResult());

                //Comprobamos la fecha
                if (record.getValidationDate() == null) {
                    // The same fallback as saveRecord: a missing date becomes the current time
                    // rounded to the nearest hour, half-even on ties.
                    values.put(COLUMN_VALIDATION_DATE, new DateTime().hourOfDay().roundHalfEvenCopy().getMillis());
                } else {
                    values.put(COLUMN_VALIDATION_DATE, record.getValidationDate().getTime());
                }
                values.put(COLUMN_PRODUCT_NAME, record.getProductName());
                values.put(COLUMN_N_TIMES_READED, record.getnTimesReaded());
                values.put(COLUMN_ID_SESSION, record.getIdSession());
                values.put(COLUMN_IS_ONLINE, record.getOnline());
                values.put(COLUMN_IS_MANUAL, record.getManual());
                values.put(COLUMN_IS_EXIT, record.getExit());

                //Y lo insertamos
                long id = db.insert(TABLE_NAME_RECORDS, null, values);
                // Logs the new row ID, or -1 when the insert failed, since insert does not throw.
                Log.d(LOG_TAG, String.valueOf(id));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Graba en la base de datos interna un registro de un determinado código de barras que se modificó su contador de lecturas
     *
     * @param barcodedata
     * @param sesionid
     * @param online
     * @param visibleManual
     * @param isExit
     */
    public void recordBarcodedata(BarcodeData barcodedata, int sesionid, boolean online, boolean visibleManual, boolean isExit) {
        //Creamos el objeto
        RecordData record = new RecordData();
        record.setBarcode(barcodedata.getBarcode());
        record.setnTimesReaded(barcodedata.getnTimesReaded());
        record.setProductName(barcodedata.getProductName());
        // The exact current time is set here, so saveRecord's rounded-hour fallback never applies
        // on this path.
        record.setValidationDate(new Date());
        record.setValidationResult(barcodedata.getValidationResult());
        record.setIdSession(sesionid);
        record.setOnline(online);
        record.setManual(visibleManual);
        record.setExit(isExit);
        //Y lo guardamos en base de datos
        addRecord(record);
    }

    public boolean removeRecords(boolean online){
        boolean result=false;
        int rows=0;
        //Obtenemos la base de datos y abrimos la conexión
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
        //Borrado
        rows=db.delete(TABLE_NAME_RECORDS,COLUMN_IS_ONLINE+"=?",new String[] {(online)?"1":"0"});
        db.close();
        // True only when at least one record was deleted. It is false when nothing matched.
        if(rows>0)
            result=true;
        return result;
    }
}
