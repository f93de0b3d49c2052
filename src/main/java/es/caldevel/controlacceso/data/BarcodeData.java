/*
 * Holds one scanned access code and everything learned about it: the ticket and session it belongs
 * to, the holder, the gate, and the outcome of validation as one of the BARCODE_RESULT_* codes.
 * Callers fill it through the setters and read the outcome back through isCanceled and
 * isValidatedOffline, which both compare validationResult against those codes. Identity for equals
 * and hashCode rests only on the code, validation date and gate, so two reads of one code at
 * different times or gates count as different records.
 */
package es.caldevel.controlacceso.data;

import java.util.Date;
import java.util.Objects;

public class BarcodeData {

    /**
     * Possible values of validationResult. isCanceled tests for BARCODE_RESULT_CANCELLED and
     * isValidatedOffline for VALID or USED, and nothing in this class checks that a stored value
     * is one of these constants.
     */
    public static final int BARCODE_RESULT_VALID = 0;
    public static final int BARCODE_RESULT_WRONG_FORMAT = 1;
    public static final int BARCODE_RESULT_INVALID_SESSION = 2;
    public static final int BARCODE_RESULT_USED = 3;
    public static final int BARCODE_RESULT_WRONG_TYPE = 4;
    public static final int BARCODE_RESULT_UNAUTHORIZED = 5;
    public static final int BARCODE_RESULT_CANCELLED = 6;
    public static final int BARCODE_RESULT_INVALID = 7;
    public static final int BARCODE_RESULT_INTERNAL_ERROR = 8;
    public static final int BARCODE_RESULT_INVALID_DATA = 9;
    public static final int BARCODE_RESULT_NONE = 10;
    public static final int BARCODE_RESULT_ALREADY_OUT = 99;

    private String barcode;
    private String venue;
    private Date sessionDate;
    private Integer idVenta;
    private Integer nSeq;
    private Boolean esEntrada;
    /**
     * Null until a validation outcome is stored, which matters for the two result checks at the
     * end of the class.
     */
    private Integer validationResult;
    private Date validationDate;
    private Date previousValidationDate;
    private Integer idUser;
    private String accessGate;
    /**
     * offline and esEntrada have no default and stay null until set, so callers that unbox them
     * must check for null first.
     */
    private Boolean offline;
    /**
     * Starts false, so a fresh record reads as not yet uploaded rather than null.
     */
    private Boolean uploaded = false;
    private String extraInfo;
    private String mensaje;
    private Integer idSession;
    private String locator;
    private String email;
    private String name;
    private String surname;
    private String productName;
    private Integer idProduct;
    private String accessGateName;
    /**
     * Starts at 0 and only changes through setnTimesReaded; nothing here increments it.
     */
    private Integer nTimesReaded = 0;
    /**
     * Both list flags, like isExit below, start false rather than null, so their getters return a
     * usable value on a fresh object.
     */
    private Boolean isWhiteList = false;
    private Boolean isBlackList = false;
    private Integer idZone;
    /**
     * Defaults to 1 when no quantity is set.
     */
    private Integer qty = 1;
    private Integer roomId;
    private String titularNie;
    private String titularName;
    private String rfidCode;
    private Boolean isExit = false;

    /**
     * Leaves every field null except those given defaults above: uploaded, nTimesReaded,
     * isWhiteList, isBlackList, qty and isExit.
     */
    public BarcodeData() {
    }

    /**
     * Sets only the code; every other field keeps its default.
     */
    public BarcodeData(String barcode) {
        super();
        this.barcode = barcode;
    }

    /**
     * Builds a record from ticket parts with no code string, so barcode stays null, which equals
     * and hashCode handle like any other value.
     */
    public BarcodeData(String venue, Date sessionDate, Integer idVenta, Integer nSeq, Boolean esEntrada) {
        super();
        this.venue = venue;
        this.sessionDate = sessionDate;
        this.idVenta = idVenta;
        this.nSeq = nSeq;
        this.esEntrada = esEntrada;
    }

    /**
     * Reads and writes the isExit field; the accessor names drop the is prefix.
     */
    public Boolean getExit() {
        return isExit;
    }

    public void setExit(Boolean exit) {
        isExit = exit;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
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

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public Integer getIdSession() {
        return idSession;
    }

    public void setIdSession(Integer idSession) {
        this.idSession = idSession;
    }

    public String getLocator() {
        return locator;
    }

    public void setLocator(String locator) {
        this.locator = locator;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    /**
     * Name and surname, a missing half left out rather than shown as "null".
     */
    public String getNameAndSurname() {
        // For example, name "Ana" with surname null gives "Ana " and then "Ana" after trim; with
        // both null the result is the empty string.
        return ((name != null ? name : "") + " " + (surname != null ? surname : "")).trim();
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public Integer getIdProduct() {
        return idProduct;
    }

    public void setIdProduct(Integer idProduct) {
        this.idProduct = idProduct;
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

    public Boolean getWhiteList() {
        return isWhiteList;
    }

    public void setWhiteList(Boolean whiteList) {
        isWhiteList = whiteList;
    }

    public Boolean getBlackList() {
        return isBlackList;
    }

    public void setBlackList(Boolean blackList) {
        isBlackList = blackList;
    }

    public Integer getIdZone() {
        return idZone;
    }

    public void setIdZone(Integer idZone) {
        this.idZone = idZone;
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

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    public String getTitularNie() {
        return titularNie;
    }

    public void setTitularNie(String titularNie) {
        this.titularNie = titularNie;
    }

    public String getTitularName() {
        return titularName;
    }

    public void setTitularName(String titularName) {
        this.titularName = titularName;
    }

    public String getRfidCode() {
        return rfidCode;
    }

    public void setRfidCode(String rfidCode) {
        this.rfidCode = rfidCode;
    }

    /**
     * True when obj is a BarcodeData with the same code, validation date and gate.
     */
    @Override
    public boolean equals(Object obj) {
        // Null and any object that is not a BarcodeData fall through to false.
        if (obj instanceof BarcodeData) {
            BarcodeData b = (BarcodeData)obj;
            // Matches on code, validation time and gate together, any of them possibly null.
            return (Objects.equals(b.getBarcode(), this.getBarcode()) && Objects.equals(b.getValidationDate(), this.getValidationDate()) && Objects.equals(b.getAccessGate(), this.getAccessGate()));
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal objects share a hash;
        // changing barcode, validationDate or accessGate while the object is in a hash set or is a
        // map key leaves it unfindable there.
        return Objects.hash(barcode, validationDate, accessGate);
    }

    /**
     * validationResult is unboxed for the comparison, so it must be set first; a null value makes
     * this throw NullPointerException.
     */
    public boolean isCanceled() {
        return this.validationResult == BARCODE_RESULT_CANCELLED;
    }

    /**
     * Same unboxing rule as isCanceled; true for BARCODE_RESULT_VALID (0) or BARCODE_RESULT_USED
     * (3), and false for every other code.
     */
    public boolean isValidatedOffline() {
        return this.validationResult == BARCODE_RESULT_VALID || this.validationResult == BARCODE_RESULT_USED;
    }
}
