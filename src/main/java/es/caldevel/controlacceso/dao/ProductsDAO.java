package es.caldevel.controlacceso.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import es.caldevel.controlacceso.data.ProductsData;
import es.caldevel.controlacceso.util.WebServiceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase de acceso a los datos de productos en la base de datos interna
 */
public class ProductsDAO {
    /**
     * Created lazily by the first getInstance call and shared by every later caller.
     */
    private static ProductsDAO ourInstance;
    private Context context;

    /**
     * Column names in table order: getOneProduct and getAllProducts read columns 0 to 9 by
     * position, so the table must declare them in exactly this order.
     */
    static final String TABLE_NAME_PRODUCTS = "products";
    static final String COLUMN_ID_PRODUCT = "idProduct";
    static final String COLUMN_NAME_PRODUCT = "nameProduct";
    static final String COLUMN_PRODUCT_ID_TYPE = "productIdType";
    static final String COLUMN_PRODUCT_NAME_TYPE = "productNameType";
    static final String COLUMN_IS_TICKET = "isTicket";
    static final String COLUMN_IS_PACKAGE = "isPackage";
    static final String COLUMN_TAX = "tax";
    static final String COLUMN_IS_ACTIVE = "isActive";
    static final String COLUMN_IS_IMPORTANT = "isImportant";
    static final String COLUMN_NOT_INCLUDE_IN_PRICE_SUMMARY = "notIncludeInPriceSummary";

    private static final String LOG_TAG = "Palco4_PRODUCTS_DAO";

    /**
     * Metodo que devuelve la instancia (si no la hay la crea)
     *
     * @param context Contexto
     * @return
     */
    public static ProductsDAO getInstance(Context context) {
        // Every call keeps the application context of the one passed, which may be an Activity,
        // so the Activity is not kept after it is destroyed.
        if (ourInstance == null) {
            ourInstance = new ProductsDAO(context.getApplicationContext());
        } else {
            //Actualizamos el contexto
            ourInstance.context = context.getApplicationContext();
        }
        return ourInstance;
    }

    private ProductsDAO(Context context) {
        this.context = context;
    }

    /**
     * Obtiene los productos mediante WebServiceUtils y los guarda en la base de datos interna
     * @param source Primer parámetro para la carga de productos
     * @param param Segundo parámetro para la carga de productos
     */
    public void addProducts (String source, String param) {
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();

        // The downloaded list is stored in one transaction. Products whose ID is already in the
        // table are left as they are.
        saveProducts(db, WebServiceUtils.loadProductsJSON(source, param));
    }

    /**
     * Comprueba si hay productos cargados en la base de datos
     * @return
     */
    public Boolean hasData () {
        SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();

        //Hacemos la consulta
        Cursor c = db.query(
                TABLE_NAME_PRODUCTS,  // The table to query
                null,             // The array of columns to return (pass null to get all)
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );
        // moveToFirst returns false when the table has no rows, so an empty table gives false.
        Boolean tieneDatos = c.moveToFirst();
        c.close();
        return tieneDatos;
    }

    /**
     * Obtiene datos de un producto indicando su ID
     * @param productId ID del producto
     * @return
     */
    public ProductsData getOneProduct (int productId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();

        // When no row has this ID, the caller gets this empty object back rather than null.
        ProductsData product = new ProductsData();

        //Hacemos la consulta
        Cursor c = db.query(
                TABLE_NAME_PRODUCTS,  // The table to query
                null,             // The array of columns to return (pass null to get all)
                COLUMN_ID_PRODUCT +"=?",              // The columns for the WHERE clause
                new String[]{String.valueOf(productId)},        // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );
        //Movemos al primer registro
        if (c.moveToFirst()) {
            // Columns are read by position, matching the constant order above. Flags are stored as
            // integers, and any value above zero reads back as true.
            product.setProductId(c.getInt(0));
            product.setProductName(c.getString(1));
            product.setProductTypeId(c.getInt(2));
            product.setProductTypeName(c.getString(3));
            product.setIsTicket(c.getInt(4) > 0);
            product.setIsPackage(c.getInt(5) > 0);
            product.setTax(c.getDouble(6));
            product.setIsActive(c.getInt(7) > 0);
            product.setIsImportant(c.getInt(8) > 0);
            product.setNotIncludeInPriceSummary(c.getInt(9) > 0);
        }
        c.close();
        return product;
    }

    /**
     * Devuelve si un producto está presente en la base de datos (indicando el ID del producto)
     * @param productId ID del producto
     * @return
     */
    private Boolean productExists (int productId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();

        //Hacemos la consulta
        Cursor c = db.query(
                TABLE_NAME_PRODUCTS,  // The table to query
                null,             // The array of columns to return (pass null to get all)
                COLUMN_ID_PRODUCT +"=?",              // The columns for the WHERE clause
                new String[]{String.valueOf(productId)},        // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );
        // True as soon as one row with this ID is found.
        Boolean exists = c.moveToFirst();
        c.close();
        return exists;
    }

    /**
     * Elimina todos los productos existentes en la base de datos interna
     * @return
     */
    public int deleteAllProducts () {
        SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();

        // With no where clause every product row is removed. The result is the count that delete
        // reports.
        return db.delete(TABLE_NAME_PRODUCTS, null, null);
    }

    /**
     * Devuelve todos los productos almacenados en la base de datos interna
     * @param db Database sobre la que recuperar los productos
     * @return
     */
    ArrayList<ProductsData> getAllProducts (SQLiteDatabase db) {
        // Stays empty when the table has no rows.
        ArrayList<ProductsData> productList = new ArrayList<>();
        //Hacemos la consulta
        Cursor c = db.query(
                TABLE_NAME_PRODUCTS,  // The table to query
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
                ProductsData product = new ProductsData();
                product.setProductId(c.getInt(0));
                product.setProductName(c.getString(1));
                product.setProductTypeId(c.getInt(2));
                product.setProductTypeName(c.getString(3));
                product.setIsTicket(c.getInt(4) > 0);
                product.setIsPackage(c.getInt(5) > 0);
                product.setTax(c.getDouble(6));
                product.setIsActive(c.getInt(7) > 0);
                product.setIsImportant(c.getInt(8) > 0);
                product.setNotIncludeInPriceSummary(c.getInt(9) > 0);

                productList.add(product);
            } while (c.moveToNext());
        }
        c.close();
        //Devolvemos el array obtenido
        return productList;
    }

    /**
     * Guarda todos los productos en la base de datos interna
     * @param db Database sobre la que guardar los productos
     * @param products Lista de productos a guardar
     */
    void saveProducts (SQLiteDatabase db, List<ProductsData> products) {
        //Transaccion para guardar todos los productos
        db.beginTransaction();
        // If anything throws before setTransactionSuccessful, endTransaction in the finally block
        // rolls back every insert made by this call. The whole list is stored or none of it.
        try {
            for (ProductsData p : products) {
                // An existing ID is skipped, never updated, so changed data for a stored product
                // is not applied here.
                if (!productExists(p.getProductId())) {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_ID_PRODUCT, p.getProductId());
                    values.put(COLUMN_NAME_PRODUCT, p.getProductName());
                    values.put(COLUMN_PRODUCT_ID_TYPE, p.getProductTypeId());
                    values.put(COLUMN_PRODUCT_NAME_TYPE, p.getProductTypeName());
                    // A null flag is stored as 0 and reads back as false. A flag stores 1 only
                    // when it is non-null and true.
                    values.put(COLUMN_IS_TICKET, (p.getIsTicket() != null && p.getIsTicket()) ? 1 : 0);
                    values.put(COLUMN_IS_PACKAGE, (p.getIsPackage() != null && p.getIsPackage()) ? 1 : 0);
                    values.put(COLUMN_TAX, p.getTax());
                    values.put(COLUMN_IS_ACTIVE, (p.getIsActive() != null && p.getIsActive()) ? 1 : 0);
                    values.put(COLUMN_IS_IMPORTANT, (p.getIsImportant() != null && p.getIsImportant()) ? 1 : 0);
                    values.put(COLUMN_NOT_INCLUDE_IN_PRICE_SUMMARY, (p.getNotIncludeInPriceSummary() != null && p.getNotIncludeInPriceSummary()) ? 1 : 0);

                    // insert returns -1 on failure instead of throwing, so a failed row shows as
                    // -1 in the log and the loop carries on.
                    long newRowId = db.insert(TABLE_NAME_PRODUCTS, null, values);
                    Log.d(LOG_TAG, "Product inserted: " + newRowId);
                }
                else {
                    //No insertamos el registro y generamos traza en el log
                    Log.d(LOG_TAG, "Product not inserted: " + p.getProductId());
                }
            }
            //Guardamos los cambios
            db.setTransactionSuccessful();
        }
        finally {
            //Finalizamos la transacción
            db.endTransaction();
        }
    }
}
