/*
 * Fixed set of server calls, each with a numeric id, a readable name and a path relative to the
 * server URL. The private constructor means only the ten constants below exist.
 */
package es.caldevel.data;

import java.io.Serializable;

public class TypeCall implements Serializable{

	private static final long serialVersionUID = -981128663441293896L;

	public static TypeCall LOGIN = new TypeCall(1, "Login", "login");
	public static TypeCall SIGLE_SIGN_ON = new TypeCall(2, "Single sign on", "login/sso");
	public static TypeCall CHECK_TOKEN = new TypeCall(3, "Token validated", "login/checkToken");
	public static TypeCall CHECK_BARCODE = new TypeCall(4, "Check barcode", "barcode/validate/json");
	/**
	 * Shares its name with CHECK_BARCODE but has a different id and path, so calls are told apart
	 * by id or path, not by name.
	 */
	public static TypeCall CHECK_ACCESS = new TypeCall(5, "Check barcode", "barcode");
	public static TypeCall LIST_BARCODE = new TypeCall(6, "List a session barcode", "barcode/getList/json");
	public static TypeCall LIST_BARCODE_AUTH = new TypeCall(7, "List a session barcode without authentication", "barcode/getListAuth/json");
	public static TypeCall UPDATE_BARCODE = new TypeCall(8, "Update list barcode","barcode/updateBarcodes/json");
	public static TypeCall CHECK_NAME = new TypeCall(9, "Check server name", "check/name");
	public static TypeCall LOG_BARCODE = new TypeCall(10, "Log of the barcode", "barcode/log");
	
	
	/**
	 * The ids run from 1 to 10 in declaration order.
	 */
	private Integer id;
	private String name;
	private String url;
	
	private TypeCall(Integer id, String name, String url){
		this.id = id;
		this.name = name;
		this.url = url;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
	
}
