/*
 * Serializable holder for one scanned barcode and the server's verdict on it: the code, gate,
 * session, zone, exit flag, product and customer details, a message to show and a status taken
 * from the integer constants. The access time is held twice, as a Joda DateTime and as ISO text,
 * and each setter refreshes the other form. Only the text survives serialization, and the DateTime
 * is rebuilt from it on first read.
 */
package es.caldevel.data;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

public class Barcode implements Serializable{

	private static final long serialVersionUID = 6839168314413942088L;
	private String barcode;
	/**
	 * transient, so it is lost on serialization and restored lazily by getAccessDate from
	 * accessDateStr.
	 */
	private transient DateTime accessDate;
	private String accessDateStr;
	private String accessGate;
	private Integer status;
	private Integer sessionId;
	private Integer zoneId;
	private String zone;
	/**
	 * Defaults to false rather than null, so getExit is non-null until a caller sets null.
	 */
	private Boolean exit = false;

	private String productName;
	private String locator;
	private String costumerName;
	private String costumerLastName;
	private String mensaje;
	
	private Integer idProduct;
	/**
	 * Values for the status field; the codes jump from 4 to 10.
	 */
	public static final int NEW = 0;
	public static final int CANCELLED = 1;
	public static final int USED = 2;
	public static final int UNAUTHORIZED = 3;
	public static final int INVALID = 4;
	public static final int INTERNAL_ERROR = 10;
	public static final int INVALID_DATA = 11;

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public Integer getSessionId() {
		return sessionId;
	}

	public void setSessionId(Integer sessionId) {
		this.sessionId = sessionId;
	}

	public Integer getZoneId() {
		return zoneId;
	}

	public void setZoneId(Integer zoneId) {
		this.zoneId = zoneId;
	}
	
	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public DateTime getAccessDate() {
		// After deserialization only the string is set, so it is parsed back here; when both are
		// null the result is null.
		if(accessDate==null && accessDateStr!=null){
			setAccessDateStr(accessDateStr);
		}
		return accessDate;
	}

	public void setAccessDate(DateTime accessDate) {
		if (accessDate != null){
			// The printed pattern is yyyy-MM-dd'T'HH:mm:ss.SSSZZ, full ISO-8601 with milliseconds
			// and offset.
			accessDateStr =  ISODateTimeFormat.dateTime().print(accessDate);
		}else {
			accessDateStr = null;
		}
		this.accessDate = accessDate;
	}

	public String getAccessDateStr() {
		// Rebuilds the text from the DateTime when only the DateTime was set.
		if(accessDateStr==null && accessDate!=null) setAccessDate(accessDate);
		return accessDateStr;
	}

	public void setAccessDateStr(String accessDateStr) {
		if(accessDateStr!=null){
			// Parsing expects that same pattern; other text makes Joda throw
			// IllegalArgumentException before either field is assigned, so both keep their old
			// values.
			accessDate =  ISODateTimeFormat.dateTime().parseDateTime(accessDateStr);
		}else {
			accessDate = null;
		}
		this.accessDateStr = accessDateStr;
	}

	public String getAccessGate() {
		return accessGate;
	}

	public void setAccessGate(String accessGate) {
		this.accessGate = accessGate;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Boolean getExit() {
		return exit;
	}

	public void setExit(Boolean exit) {
		this.exit = exit;
	}

	public String getProductName() {
		return productName;
	}
	
	public String getLocator() {
		return locator;
	}
	
	public String getCostumerName() {
		return costumerName;
	}
	
	public String getCostumerLastName() {
		return costumerLastName;
	}
	
	public Integer getIdProduct() {
		return idProduct;
	}
	
	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setLocator(String locator) {
		this.locator = locator;
	}

	public void setCostumerName(String costumerName) {
		this.costumerName = costumerName;
	}

	public void setCostumerLastName(String costumerLastName) {
		this.costumerLastName = costumerLastName;
	}

	public void setIdProduct(Integer idProduct) {
		this.idProduct = idProduct;
	}

	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}
	
	public String getMensaje() {
		return mensaje;
	}

	@Override
	public String toString() {
		// Prints the text form of the date, leaves out zone and exit, and shows mensaje under the
		// label messageToDisplay.
		return "Barcode [barcode=" + barcode + ", accessDateStr="
				+ accessDateStr + ", accessGate=" + accessGate + ", status="
				+ status + ", sessionId=" + sessionId + ", zoneId=" + zoneId
				+ ", productName=" + productName + ", locator=" + locator
				+ ", costumerName=" + costumerName + ", costumerLastName="
				+ costumerLastName + ", idProduct=" + idProduct
				+ ", messageToDisplay=" + mensaje + "]";
	}

	
}
