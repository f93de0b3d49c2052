package es.caldevel.controlacceso.util.dataUtil;

import es.caldevel.controlacceso.dao.ProductsDAO;
import es.caldevel.controlacceso.dao.appUtil.DatabaseManager;
import es.caldevel.controlacceso.data.Products;
import es.caldevel.controlacceso.util.WebServiceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Util : Products - Clase que contiene metodos de gestion sobre productos.
 *
 */
public class ProductsUtil extends AccessControlUtil{

	/**
	 * Realiza la llamada necesaria al web service para obtener los productos
	 * del servidor y almacenarlo en la base de datos.
	 * @param baseUrl	Url base del servicio web.
	 * @param token		Token de acceso
	 */
	public static void addProducts(String baseUrl, String token){
		DatabaseManager.getInstance().getWritableDatabase();
		ArrayList<Products> mProductsArrayList = WebServiceUtils.loadProductsJSON(baseUrl, token);
		ProductsDAO.saveProducts(mProductsArrayList);
	}

	/**
	 * Nos dice si tenemos productos añadidos a la app
	 * @return 'True' si tenemos algo.
	 */
	public static Boolean hasData(){
		ArrayList<Products> products = ProductsDAO.getAllProducts();
		if(products == null || products.isEmpty()){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Compone un Map con los datos recibidos.
	 * @param products Products 
	 * @return ArrayList of Map with Products.
	 */
	public static List<Map<String, Object>> parseProducts(List<Products> products){
		List<Map<String, Object>> mListMapProducts = new ArrayList<Map<String, Object>>();
		for (Products newProducts : products){
			mListMapProducts.add(parseRecord(newProducts));
		}
		return mListMapProducts;
	}
	
	/**
	 * Compone un Map con los datos recibidos.
	 * @param ruleData Products
	 * @return Products en formato Map.
	 */
	public static Map<String, Object> parseRecord(Products ruleData){
		Map<String, Object> mMapRule = new HashMap<String, Object>();
		mMapRule.put("idProduct",ruleData.getProductId());
		mMapRule.put("nameProduct", ruleData.getProductName());
		mMapRule.put("productIdType", ruleData.getProductTypeId());
		mMapRule.put("productNameType", ruleData.getProductTypeName());
		mMapRule.put("isTicket", ruleData.getIsTicket());
		mMapRule.put("isPackage", ruleData.getIsPackage());
		mMapRule.put("tax", ruleData.getTax());
		mMapRule.put("isActive", ruleData.getIsActive());
		mMapRule.put("isImportant", ruleData.getIsImportant());
		mMapRule.put("notIncludeInPriceSummary", ruleData.getNotIncludeInPriceSummary());
		return mMapRule;
	}
	
	/**
	 * Compone una lista de productos con los datos indicados.
	 * @param products Lista de productos a componer.
	 * @return Productos con los datos indicados.
	 */
	public static ArrayList<Products> composeProducts(List<Map<String, Object>> products){
		ArrayList<Products> mArrayListProducts = new ArrayList<Products>();
		for (Map<String,Object> newProducts : products){
			mArrayListProducts.add(composeProduct(newProducts));
		}
		return mArrayListProducts;
	}
	
	/**
	 * Compone un producto con los datos indicados.
	 * @param newProducts Map con los datos del producto
	 * @return Producto compuesto.
	 */
	public static Products composeProduct(Map<String, Object> newProducts){
		Products product = new Products();
		product.setProductId(safeCastInteger(newProducts.get("idProduct")));
		product.setProductName(safeCastString(newProducts.get("nameProduct")));
		product.setProductTypeId(safeCastInteger(newProducts.get("productIdType")));
		product.setProductTypeName(safeCastString(newProducts.get("productNameType")));
		product.setIsTicket(safeCastBoolean(newProducts.get("isTicket")));
		product.setIsPackage(safeCastBoolean(newProducts.get("isPackage")));
		product.setTax(safeCastDouble(newProducts.get("tax")));
		product.setIsActive(safeCastBoolean(newProducts.get("isActive")));
		product.setIsImportant(safeCastBoolean(newProducts.get("isImportant")));
		product.setNotIncludeInPriceSummary(safeCastBoolean(newProducts.get("notIncludeInPriceSummary")));
		return product;
	}
}
