/*
 * Keeps one entry of a scan history: the code string, its outcome, when and how it was read
 * (online, manual, exit) and the session it belongs to. The constructor and the field initializers
 * make nTimesReaded 0 and the three flags false, so those four fields start non-null while all the
 * others start null. There is no equals or hashCode override, so two Records compare by identity
 * even when every field matches.
 */
package es.caldevel.controlacceso.data;

import java.util.Date;

public class Record {

    /**
     * Holds the code as a plain String rather than a Barcode, so no reference to a Barcode's other
     * fields is kept here.
     */
    private String barcode;

    private Integer validationResult;

    private Date validationDate;

    private String productName;

    private Integer nTimesReaded;

    private Integer idSession;

    private Boolean isOnline = false;

    private Boolean isManual = false;

    private Boolean isExit = false;

    public Record() {
        this.nTimesReaded = 0;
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

    public void setnTimesReaded(Integer nTimesReaded) {
        this.nTimesReaded = nTimesReaded;
    }

    public Integer getIdSession() {
        return idSession;
    }

    public void setIdSession(Integer idSession) {
        this.idSession = idSession;
    }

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
