/*
 * Gson model of one scanned code and what a validation returns for it. The caller sets the code,
 * gate, room, exit flag, access date and RFID code. Fields that have only a getter, such as the
 * message, buyer, product, zone, list flags, quantity and holder, can be filled only by Gson from
 * JSON. toValidationBarcodeData turns the code into a BarcodeData built from the current
 * configuration and leaves every other field behind.
 */
package es.caldevel.controlacceso.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class BarcodeDataNew {

    /**
     * The only field toValidationBarcodeData carries over, so it must be set before that call.
     */
    @SerializedName("code")
    @Expose
    private String code;
    /**
     * Sent under accessDateStr, the key Barcode uses for the same request.
     */
    @SerializedName("accessDateStr")
    @Expose
    private String accessDate;
    @SerializedName("accessGate")
    @Expose
    private String accessGate;
    /**
     * Boxed, so null is a possible value here, unlike the -1 the configuration uses for no room in
     * toValidationBarcodeData.
     */
    @SerializedName("roomId")
    @Expose
    private Integer roomId;
    /**
     * Set-only: the class never reads it back, so its value leaves the object only through
     * serialization.
     */
    @SerializedName("isReadingExit")
    @Expose
    private Boolean isReadingExit;
    /**
     * Has both accessors, so it can hold a status set in code or one received from JSON.
     */
    @SerializedName("statusId")
    @Expose
    private Integer statusId;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("sessionId")
    @Expose
    private Integer sessionId;
    @SerializedName("locator")
    @Expose
    private String locator;
    @SerializedName("buyerEmail")
    @Expose
    private String buyerEmail;
    @SerializedName("buyerName")
    @Expose
    private String buyerName;
    @SerializedName("buyerSurName")
    @Expose
    private String buyerSurName;
    @SerializedName("productId")
    @Expose
    private Integer productId;
    /**
     * Boxed Booleans: a response without the key leaves them null, so unboxing one in a condition
     * throws NullPointerException.
     */
    @SerializedName("isWhiteList")
    @Expose
    private Boolean isWhiteList;
    @SerializedName("isBlackList")
    @Expose
    private Boolean isBlackList;
    @SerializedName("zoneId")
    @Expose
    private Integer zoneId;
    @SerializedName("zoneName")
    @Expose
    private String zoneName;
    /**
     * Null when the JSON has no qty key, as with every boxed field in this class.
     */
    @SerializedName("qty")
    @Expose
    private Integer qty;
    /**
     * The holder's id and name travel as ownerId and ownerName, as in Barcode.
     */
    @SerializedName("ownerId")
    @Expose
    private String nifTitular;
    @SerializedName("ownerName")
    @Expose
    private String nombreTitular;
    /**
     * One of the few fields with both accessors, so the caller can attach an RFID code before
     * sending.
     */
    @SerializedName("rfidCode")
    @Expose
    private String rfidCode;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setAccessDate(String accessDate) {
        this.accessDate = accessDate;
    }

    public String getAccessGate() {
        return accessGate;
    }

    public void setAccessGate(String accessGate) {
        this.accessGate = accessGate;
    }

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    public void setIsReadingExit(Boolean isReadingExit) {
        this.isReadingExit = isReadingExit;
    }

    public Integer getStatusId() {
        return statusId;
    }

    public void setStatusId(Integer statusId) {
        this.statusId = statusId;
    }

    public String getMessage() {
        return message;
    }

    public Integer getSessionId() {
        return sessionId;
    }

    public String getLocator() {
        return locator;
    }

    public String getBuyerEmail() {
        return buyerEmail;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public String getBuyerSurName() {
        return buyerSurName;
    }

    public Integer getProductId() {
        return productId;
    }

    public Boolean getIsWhiteList() {
        return isWhiteList;
    }

    public Boolean getIsBlackList() {
        return isBlackList;
    }

    public Integer getZoneId() {
        return zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public Integer getQty() {
        return qty;
    }

    public String getNifTitular() {
        return nifTitular;
    }

    public String getNombreTitular() {
        return nombreTitular;
    }

    public String getRfidCode() {
        return rfidCode;
    }

    public void setRfidCode(String rfidCode) {
        this.rfidCode = rfidCode;
    }

    /**
     * Builds the object a scan produces in ValidationUtils for this code: access gate and room from
     * the configuration (room -1 is sent as null) and the current time as validation date.
     */
    public BarcodeData toValidationBarcodeData(Configuration configuration) {
        // Only the code is copied; status, buyer, zone and RFID data stay behind.
        BarcodeData barcodeData = new BarcodeData(code);
        barcodeData.setAccessGate(configuration.getAccessGate());
        barcodeData.setRoomId(configuration.getIdRoom() == -1 ? null : configuration.getIdRoom());
        // The time of this call becomes the validation date, not accessDate, which has no getter
        // and is never copied.
        barcodeData.setValidationDate(new Date());
        return barcodeData;
    }

}
