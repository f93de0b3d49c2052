/*
 * Holds one scanned access code together with its sale, session, buyer, product, zone and
 * validation data, as a mutable bean read and written through plain getters and setters. Fields
 * marked @Expose with @SerializedName carry the JSON keys Gson maps them to, while unannotated
 * fields such as venue, idUser or offline stay out of JSON whenever Gson is set to require
 * @Expose. A set of int constants names the possible scan outcomes. Equality and hashing rest on
 * three fields only (code, validationDate and accessGate), so the same code scanned at another
 * moment or gate counts as a different object.
 */
package es.caldevel.controlacceso.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Objects;

public class Barcode  {

    /**
     * Scan outcome codes run from 0 to 10 without gaps; nothing in this class ties them to
     * validationResult, so callers must store and compare them themselves.
     */
    public final static int BARCODE_RESULT_VALID = 0;
    public final static int BARCODE_RESULT_WRONG_FORMAT = 1;
    public final static int BARCODE_RESULT_INVALID_SESSION = 2;
    public final static int BARCODE_RESULT_USED = 3;
    public final static int BARCODE_RESULT_WRONG_TYPE = 4;
    public final static int BARCODE_RESULT_UNAUTHORIZED = 5;
    public final static int BARCODE_RESULT_CANCELLED = 6;
    public final static int BARCODE_RESULT_INVALID = 7;
    public final static int BARCODE_RESULT_INTERNAL_ERROR = 8;
    public final static int BARCODE_RESULT_INVALID_DATA = 9;
    public final static int BARCODE_RESULT_NONE = 10;
    /**
     * ALREADY_OUT sits at 99, outside the 0 to 10 run, so a range check or an array indexed by the
     * other codes does not cover it.
     */
    public final static int BARCODE_RESULT_ALREADY_OUT = 99;

    /**
     * The scanned string itself, and the first of the three fields that decide equality; it stays
     * null after the no-argument and five-argument constructors until setCode is called.
     */
    @Expose
    @SerializedName("code")
    private String code;

    private String venue;
    private Date sessionDate;

    //entrada
    private Integer idVenta;

    private Integer nSeq;

    //Entrada/Consumicion
    private Boolean esEntrada;

    //Resultado del ultimo escaneo del codigo
    private Integer validationResult;

    //Fecha en la que se valida
    private Date validationDate;

    //Fecha de la anterior validacion
    private Date previousValidationDate;

    //Usuario que realiza el escaneo
    private Integer idUser;

    //Puerta en la que se realiza el escaneo
    @Expose
    @SerializedName("accessGate")
    private String accessGate;

    //Indica si el codigo se valido de forma online u offline
    private Boolean offline;

    //Si ha sido subido al servidor
    private Boolean uploaded = false;

    //Columna extra que se guarda en la BD
    private String extraInfo;

    //Mensaje a devolver despues de validar un codigo
    @Expose
    @SerializedName("message")
    private String message;

    //Recibo elementos
    @Expose
    @SerializedName("sessionId")
    private Integer sessionId;

    @Expose
    @SerializedName("locator")
    private String locator;

    @Expose
    @SerializedName("buyerEmail")
    private String buyerEmail;

    @Expose
    @SerializedName("buyerName")
    private String buyerName;

    @Expose
    @SerializedName("buyerSurName")
    private String buyerSurName;

    //Product
    private String productName;

    @Expose
    @SerializedName("productId")
    private Integer productId;

    private String accessGateName;

    /**
     * Starts at 0 rather than null, so a caller can increment it through getnTimesReaded and
     * setnTimesReaded on a fresh object without a null check; calling setnTimesReaded(null)
     * removes that guarantee.
     */
    private Integer nTimesReaded = 0;

    /**
     * The list flags default to false, and because Gson builds the object through the public
     * no-argument constructor, a JSON payload lacking isWhiteList or isBlackList leaves them false
     * instead of null.
     */
    @Expose
    @SerializedName("isWhiteList")
    private Boolean isWhiteList = false;

    @Expose
    @SerializedName("isBlackList")
    private Boolean isBlackList = false;

    @Expose
    @SerializedName("zoneId")
    private Integer zoneId;

    /**
     * qty defaults to 1, so a code parsed from JSON without a qty key counts as a single unit.
     */
    @Expose
    @SerializedName("qty")
    private Integer qty = 1;

    @Expose
    @SerializedName("roomId")
    private Integer roomId ;

    @Expose
    @SerializedName("ownerId")
    private String ownerId;

    @Expose
    @SerializedName("ownerName")
    private String ownerName;

    /**
     * isReadingExit is reached through two accessor pairs, getIsReadingExit/setIsReadingExit and
     * getReadingExit/setReadingExit; both pairs read and write this one field, so each sees the
     * other's changes.
     */
    @Expose
    @SerializedName("isReadingExit")
    private Boolean isReadingExit = false;

    @Expose
    @SerializedName("zoneName")
    private String zoneName;

    @Expose
    @SerializedName("statusId")
    private Integer statusId;

    @Expose
    @SerializedName("statusName")
    private String statusName;

    @Expose
    @SerializedName("sectorId")
    private Integer sectorId;

    @Expose
    @SerializedName("messageId")
    private Integer messageId;

    @Expose
    @SerializedName("buyerId")
    private Integer buyerId;

    @Expose
    @SerializedName("buyerPhone")
    private String buyerPhone;

    @Expose
    @SerializedName("buyerAddress")
    private String buyerAddress;

    @Expose
    @SerializedName("buyerCountry")
    private String buyerCountry;

    @Expose
    @SerializedName("buyerBirthDate")
    private String buyerBirthDate;

    @Expose
    @SerializedName("accessDateStr")
    private String accessDateStr;

    /**
     * The Java name differs from the JSON key: Gson reads and writes this field under
     * dtModifiedStr, so renaming the field leaves the JSON unchanged, while editing the annotation
     * changes the key used in JSON.
     */
    @Expose
    @SerializedName("dtModifiedStr")
    private String saleDateStr;

    /**
     * Leaves every field null except those with initializers: uploaded, nTimesReaded, the two list
     * flags, qty and isReadingExit.
     */
    public Barcode() {
    }

    /**
     * Setting only the code is enough for equals to match another Barcode with the same code,
     * provided both still have null validationDate and accessGate.
     */
    public Barcode(String code) {
        this.code = code;
    }

    /**
     * Builds a code from its sale coordinates without any scanned string. Because code stays null,
     * two objects built this way with no validationDate or accessGate are equal under equals even
     * when their venue or idVenta differ.
     */
    public Barcode(String venue, Date sessionDate, Integer idVenta, Integer nSeq, Boolean esEntrada) {
        this.venue = venue;
        this.sessionDate = sessionDate;
        this.idVenta = idVenta;
        this.nSeq = nSeq;
        this.esEntrada = esEntrada;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public Date getSessionDate() {
        return sessionDate;
    }

    public void setSessionDate(Date sessionDate) {
        this.sessionDate = sessionDate;
    }

    public Integer getIdVenta() {
        return idVenta;
    }

    public void setIdVenta(Integer idVenta) {
        this.idVenta = idVenta;
    }

    public Integer getnSeq() {
        return nSeq;
    }

    public void setnSeq(Integer nSeq) {
        this.nSeq = nSeq;
    }

    public Boolean getEsEntrada() {
        return esEntrada;
    }

    public void setEsEntrada(Boolean esEntrada) {
        this.esEntrada = esEntrada;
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

    public Date getPreviousValidationDate() {
        return previousValidationDate;
    }

    public void setPreviousValidationDate(Date previousValidationDate) {
        this.previousValidationDate = previousValidationDate;
    }

    public Integer getIdUser() {
        return idUser;
    }

    public void setIdUser(Integer idUser) {
        this.idUser = idUser;
    }

    public String getAccessGate() {
        return accessGate;
    }

    public void setAccessGate(String accessGate) {
        this.accessGate = accessGate;
    }

    public Boolean getOffline() {
        return offline;
    }

    public void setOffline(Boolean offline) {
        this.offline = offline;
    }

    public Boolean getUploaded() {
        return uploaded;
    }

    public void setUploaded(Boolean uploaded) {
        this.uploaded = uploaded;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getSessionId() {
        return sessionId;
    }

    public void setSessionId(Integer sessionId) {
        this.sessionId = sessionId;
    }

    public String getLocator() {
        return locator;
    }

    public void setLocator(String locator) {
        this.locator = locator;
    }

    public String getBuyerEmail() {
        return buyerEmail;
    }

    public void setBuyerEmail(String buyerEmail) {
        this.buyerEmail = buyerEmail;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getBuyerSurName() {
        return buyerSurName;
    }

    public void setBuyerSurName(String buyerSurName) {
        this.buyerSurName = buyerSurName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public Integer getProductId() {
        return productId;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public String getAccessGateName() {
        return accessGateName;
    }

    public void setAccessGateName(String accessGateName) {
        this.accessGateName = accessGateName;
    }

    public Integer getnTimesReaded() {
        return nTimesReaded;
    }

    public void setnTimesReaded(Integer nTimesReaded) {
        this.nTimesReaded = nTimesReaded;
    }

    public Boolean getIsWhiteList() {
        return isWhiteList;
    }

    public void setIsWhiteList(Boolean isWhiteList) {
        this.isWhiteList = isWhiteList;
    }

    public Boolean getIsBlackList() {
        return isBlackList;
    }

    public void setIsBlackList(Boolean isBlackList) {
        this.isBlackList = isBlackList;
    }

    public Integer getZoneId() {
        return zoneId;
    }

    public void setZoneId(Integer zoneId) {
        this.zoneId = zoneId;
    }

    public Integer getQty() {
        return qty;
    }

    public void setQty(Integer qty) {
        this.qty = qty;
    }

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId){
        this.roomId = roomId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerName() { return ownerName; }

    public void setOwnerName(String ownerName) { this.ownerName = ownerName; }

    public Boolean getIsReadingExit() {
        return isReadingExit;
    }

    public void setIsReadingExit(Boolean readingExit) {
        isReadingExit = readingExit;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public Integer getStatusId() {
        return statusId;
    }

    public void setStatusId(Integer statusId) {
        this.statusId = statusId;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public Integer getSectorId() {
        return sectorId;
    }

    public void setSectorId(Integer sectorId) {
        this.sectorId = sectorId;
    }

    public Integer getMessageId() {
        return messageId;
    }

    public void setMessageId(Integer messageId) {
        this.messageId = messageId;
    }

    public Integer getBuyerId() {
        return buyerId;
    }

    public void setBuyerId(Integer buyerId) {
        this.buyerId = buyerId;
    }

    public String getBuyerPhone() {
        return buyerPhone;
    }

    public void setBuyerPhone(String buyerPhone) {
        this.buyerPhone = buyerPhone;
    }

    public String getBuyerAddress() {
        return buyerAddress;
    }

    public void setBuyerAddress(String buyerAddress) {
        this.buyerAddress = buyerAddress;
    }

    public String getBuyerCountry() {
        return buyerCountry;
    }

    public void setBuyerCountry(String buyerCountry) {
        this.buyerCountry = buyerCountry;
    }

    public String getBuyerBirthDate() {
        return buyerBirthDate;
    }

    public void setBuyerBirthDate(String buyerBirthDate) {
        this.buyerBirthDate = buyerBirthDate;
    }

    public String getAccessDateStr() {
        return accessDateStr;
    }

    public void setAccessDateStr(String accessDateStr) {
        this.accessDateStr = accessDateStr;
    }

    /**
     * Second getter for the same field, returning exactly what getIsReadingExit returns.
     */
    public Boolean getReadingExit() {
        return isReadingExit;
    }

    public void setReadingExit(Boolean readingExit) {
        isReadingExit = readingExit;
    }

    public String getSaleDateStr() {
        return saleDateStr;
    }

    public void setSaleDateStr(String saleDateStr) {
        this.saleDateStr = saleDateStr;
    }

    /**
     * Matches on code, validationDate (compared to the millisecond) and accessGate together, and
     * ignores every other field, including result, user, buyer and uploaded. For example, code
     * "A1" validated at gate "G1" at 10:00 and again at 10:05 gives two unequal objects.
     */
    @Override
    public boolean equals(Object o) {

        // instanceof is false for null, so equals(null) falls through to false; instances of
        // subclasses of Barcode also pass this test.
        if (o instanceof Barcode){
            Barcode barcode = (Barcode)o;

            // Same code, validation date and gate, any of them possibly null.
            if (Objects.equals(barcode.getCode(), this.getCode())
                    && Objects.equals(barcode.getValidationDate(), this.getValidationDate())
                    && Objects.equals(barcode.getAccessGate(), this.getAccessGate())
                    )
                return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal objects share a hash and
        // Barcodes can serve as HashSet or HashMap keys. Changing code, validationDate or
        // accessGate after insertion leaves the object in the wrong bucket.
        return Objects.hash(code, validationDate, accessGate);
    }
}
