/*
 * Holds one read barcode together with the outcome of validating it, as a mutable bean with no
 * logic beyond field access.
 */
package es.caldevel.controlacceso.data;

import java.util.Date;

public class RecordData 
{
	private String barcode;
	private Integer idSession;
	private String productName;
	private Date validationDate;
	private Integer validationResult;
	private Integer nTimesReaded;
	private Boolean isOnline;
	private Boolean isManual;
	private Boolean isExit;

	/**
	 * Sets the counter to 0 and the three flags to false, so their getters return non-null values
	 * on a new record; barcode, idSession, productName, validationDate and validationResult stay
	 * null until set.
	 */
	public RecordData() {
		this.nTimesReaded = 0;
		this.isOnline = false;
		this.isManual = false;
		this.isExit = false;
	}

	public String getBarcode() {
		return barcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	public Integer getValidationResult() {
		return validationResult;
	}
	public void setValidationResult(Integer validationResult) {
		this.validationResult = validationResult;
	}
	public Date getValidationDate() {
		return validationDate;
	}
	public void setValidationDate(Date validationDate) {
		this.validationDate = validationDate;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public Integer getnTimesReaded() {
		return nTimesReaded;
	}
	/**
	 * Accepts null, after which getnTimesReaded returns null despite the constructor's default.
	 */
	public void setnTimesReaded(Integer nTimesReaded) {
		this.nTimesReaded = nTimesReaded;
	}
	public Integer getIdSession() {
		return idSession;
	}
	public void setIdSession(Integer idSession) {
		this.idSession = idSession;
	}
	/**
	 * The accessors drop the is prefix: getOnline and setOnline use isOnline, and getManual and
	 * getExit follow the same pattern.
	 */
	public Boolean getOnline() {
		return isOnline;
	}
	public void setOnline(Boolean online) {
		isOnline = online;
	}
	public Boolean getManual() {
		return isManual;
	}
	public void setManual(Boolean manual) {
		isManual = manual;
	}

	public Boolean getExit() {
		return isExit;
	}

	public void setExit(Boolean exit) {
		isExit = exit;
	}
}
