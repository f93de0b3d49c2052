/*
 * Wraps one writable SQLiteDatabase, taken from DatabaseManager when the singleton is first
 * requested, behind map-based load, save, update and delete calls. Rows travel as maps from column
 * name to value. Reads copy a given number of leading columns from a cursor, converting each value
 * through getColumnValue. Writes copy map entries into ContentValues through
 * addFieldToContentValue. Batch saves and multi-row updates run in one transaction that commits
 * only after every row has been processed.
 */
package es.caldevel.controlacceso.dao.appUtil;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import es.caldevel.controlacceso.util.appUtil.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AndroidDbManager implements DbManagerParser {

    private static final String LOG_TAG = "[AndroidDbManager]";

    /**
     * Opened once in the constructor and kept for the life of the singleton; every method runs on
     * this same connection.
     */
    private SQLiteDatabase db;

    private static AndroidDbManager instance = null;

    private AndroidDbManager() {
        this.db = DatabaseManager.getInstance().getWritableDatabase();
    }

    /**
     * Creates the instance lazily on the first call, which is also when the database is opened.
     */
    public static AndroidDbManager getInstance() {
        if (instance == null) {
            instance = new AndroidDbManager();
        }
        return instance;
    }

    /** COMMON DATA HANDLING **/

    @Override
    public List<Map<String, Object>> loadList(String tableName, String where, String[] whereArgs, int fields) {

        // Queries all columns with no grouping or ordering and builds one map per row. An empty
        // result gives an empty list, not null.
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> map;

        Cursor c = db.query(
                tableName,
                null,
                where,
                whereArgs,
                null,
                null,
                null
        );

        if (c.moveToFirst()) {
            do {
                map = new HashMap<>();
                loadProperties(c, fields, map);
                list.add(map);
            } while (c.moveToNext());
        }
        // Closing here is safe for callers because the maps hold copied values, not references
        // into the cursor.
        c.close();
        return list;
    }

    /**
     * Returns the first matching row, or an empty map when nothing matches.
     */
    @Override
    public Map<String, Object> load(String tableName, String where, String[] whereArgs, int fields) {
        Map<String, Object> map = new HashMap<>();
        Cursor c = db.query(
                tableName,
                null,
                where,
                whereArgs,
                null,
                null,
                null
        );

        if (c.moveToFirst()) {
            loadProperties(c, fields, map);
        }
        c.close();

        return map;
    }

    /**
     * Like load, but moves to the last row returned; no ordering is given, so which row comes last
     * depends on the order SQLite returns.
     */
    @Override
    public Map<String, Object> loadLastRow(String tableName, String where, String[] whereArgs, int fields) {
        Map<String, Object> map = new HashMap<>();
        Cursor c = db.query(
                tableName,
                null,
                where,
                whereArgs,
                null,
                null,
                null
        );

        if (c.moveToLast()) {
            loadProperties(c, fields, map);
        }
        c.close();

        return map;
    }

    /**
     * Reads columns 0 to fields-1 by index and keys each value by its column name. The fields
     * count must not exceed the cursor's column count. With a null projection, indexes follow the
     * table's column order.
     */
    private void loadProperties(Cursor c, int fields, Map<String, Object> map) {
        for (int i = 0; i < fields; i++) {
            map.put(c.getColumnName(i), getColumnValue(c, i));
        }
    }

    /**
     * INTEGER columns come back as Integer, or as Long when the value does not fit in an int (a
     * date in milliseconds), FLOAT as Double and TEXT as String. NULL and BLOB values both yield
     * null.
     */
    private Object getColumnValue(Cursor c, int i) {

        if (!c.isNull(i)) {
            int type = c.getType(i);
            if (type == Cursor.FIELD_TYPE_INTEGER) {
                long value = c.getLong(i);
                // Both branches are cast to Object so the conditional does not widen the int back
                // to long. For example, 42 fits and returns Integer 42, while 3000000000 casts to
                // -1294967296, so it stays a Long.
                return value == (int) value ? (Object) (int) value : (Object) value;
            }
            if (type == Cursor.FIELD_TYPE_STRING) {
                return c.getString(i);
            }
            if (type == Cursor.FIELD_TYPE_FLOAT) {
                return c.getDouble(i);
            }
        }
        return null;
    }

    @Override
    public void saveTransaction(String tableName, List<Map<String, Object>> objectsMap) {
        saveTransaction(tableName, objectsMap, false);
    }

    @Override
    public void saveTransactionIgnoreConflicts(String tableName, List<Map<String, Object>> objectsMap){
        saveTransaction(tableName, objectsMap, true);
    }

    /**
     * If any save throws, setTransactionSuccessful is skipped and endTransaction in the finally
     * block rolls back every row.
     */
    private void saveTransaction(String tableName, List<Map<String, Object>> objectsMap, boolean ignoreConflicts) {
        db.beginTransaction();

        try {
            for (Map<String, Object> map : objectsMap) {
                save(tableName, map, ignoreConflicts);
            }
            db.setTransactionSuccessful();
            Logger.info(LOG_TAG, "Transaction done for table " + tableName);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void save(String tableName, Map<String, Object> rowValuesMap) {
        save(tableName, rowValuesMap, false);
    }

    @Override
    public void saveIgnoreConflict(String tableName, Map<String, Object> rowValuesMap) {
        save(tableName, rowValuesMap, true);
    }

    /**
     * With ignoreConflicts, CONFLICT_IGNORE keeps the existing row and skips the new one;
     * otherwise a plain insert is used.
     */
    private void save(String tableName, Map<String, Object> rowValuesMap, boolean ignoreConflicts) {
        ContentValues values = new ContentValues();
        for (Object e : rowValuesMap.entrySet()) {
            addFieldToContentValue(values, e );
        }

        if (ignoreConflicts){
            db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } else {
            db.insert(tableName, null, values );
        }
    }


    /**
     * Pairs rowsValuesMap[i] with where[i] inside one transaction. No arguments are bound, so each
     * where must be a complete condition, and rowsValuesMap needs at least where.length entries.
     */
    @Override
    public void updateMultipleRows(String tableName, Map<String, Object>[] rowsValuesMap, String[] where) {

        db.beginTransaction();
        try {
            for (int i = 0; i < where.length; i++) {
                updateOneRow( tableName, rowsValuesMap[i], where[i], null);
            }
            db.setTransactionSuccessful();
            Logger.info(LOG_TAG, "Transaction done for table " + tableName);
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Updates every row the where clause matches, not just one; a null where updates the whole
     * table.
     */
    @Override
    public void updateOneRow(String tableName, Map<String, Object> rowValuesMap, String where, String[] whereArgs) {

        ContentValues values = new ContentValues();

        for (Object e : rowValuesMap.entrySet()) {
            addFieldToContentValue(values, e);
        }
        db.update(tableName, values, where, whereArgs);
    }

    /**
     * Puts the value under its column name using the ContentValues overload for its runtime type.
     * Only String, Integer, Float, Boolean and Long are handled; an entry holding any other value,
     * including null, is not added.
     */
    private void addFieldToContentValue(ContentValues values, Object e) {
        Map.Entry<String, Object> entry = (Map.Entry<String, Object>) e;

        String column = entry.getKey();    // get the column name
        Object objectValue = entry.getValue();
        if (objectValue instanceof String) {
            values.put(column, (String) objectValue);
        }
        if (objectValue instanceof Integer) {
            values.put(column, (Integer) objectValue);
        }
        if (objectValue instanceof Float) {
            values.put(column, (Float) objectValue);
        }
        if (objectValue instanceof Boolean) {
            values.put(column, (Boolean) objectValue);
        }
        if (objectValue instanceof Long) {
            values.put(column, (Long) objectValue);
        }
    }

    /**
     * Returns the number of rows removed; a null where removes every row, which deleteAll relies
     * on.
     */
    @Override
    public int delete(String tableName, String where, String[] whereArgs) {
        return db.delete(
                tableName,
                where,
                whereArgs
        );
    }

    @Override
    public int deleteAll(String tableName) {
        return db.delete(
                tableName,
                null,
                null
        );
    }

}
