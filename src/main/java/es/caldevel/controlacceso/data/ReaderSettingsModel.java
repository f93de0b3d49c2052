/*
 * Holds one reader's settings as a plain bean that Gson fills from, or writes to, a JSON object,
 * with each field bound to the key given in its @SerializedName. Most fields carry @Expose, so
 * they are read and written whichever way the Gson instance is built. The five onlineConf fields
 * lack @Expose and are public, so a Gson built with excludeFieldsWithoutExposeAnnotation ignores
 * their keys in both directions; they can then be changed only through direct field access or
 * their accessors. Each method reads or writes a single field, and no call order is required.
 */
package es.caldevel.controlacceso.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * All fields except two use wrapper types, so a key missing from the JSON, or sent as JSON null,
 * leaves the field null; a caller that unboxes one of the Boolean or Integer getters into a
 * primitive then throws NullPointerException.
 */
public class ReaderSettingsModel
{
    @Expose
    @SerializedName("uuid")
    private String uuid;

    /**
     * Gson parses this key as an int, so a JSON number with a fractional part, such as 3.5, fails
     * deserialization instead of being rounded.
     */
    @Expose
    @SerializedName("userId")
    private Integer userId;

    @Expose
    @SerializedName("gateId")
    private Integer gateId;

    /**
     * Unlike onlineConfMinutesBeforeSession, which is a primitive int, this boxed value can be
     * null and must be checked before arithmetic.
     */
    @Expose
    @SerializedName("minutesBeforeSession")
    private Integer minutesBeforeSession;

    /**
     * Same null rule as minutesBeforeSession: nothing here enforces a range, so negative values
     * pass through unchanged.
     */
    @Expose
    @SerializedName("minutesAfterSession")
    private Integer minutesAfterSession;

    @Expose
    @SerializedName("venue")
    private String venue;

    @Expose
    @SerializedName("sound")
    private Boolean sound;

    @Expose
    @SerializedName("extraInfo")
    private Boolean extraInfo;

    @Expose
    @SerializedName("url")
    private String url;

    /**
     * No bounds are checked on this value; zero or negative numbers are stored exactly as
     * received.
     */
    @Expose
    @SerializedName("daysKeepLocalData")
    private Integer daysKeepLocalData;

    @Expose
    @SerializedName("validateTickets")
    private Boolean validateTickets;

    @Expose
    @SerializedName("validateVouchers")
    private Boolean validateVouchers;

    /**
     * Boxed Boolean, so three states are possible: true, false and null when the key was absent.
     */
    @Expose
    @SerializedName("onlineValidation")
    private Boolean onlineValidation;

    @Expose
    @SerializedName("cameraActive")
    private Boolean cameraActive;

    @Expose
    @SerializedName("autofocus")
    private Boolean autofocus;

    @Expose
    @SerializedName("flash")
    private Boolean flash;

    @Expose
    @SerializedName("development")
    private Boolean development;

    @Expose
    @SerializedName("webserviceActive")
    private Boolean webserviceActive;

    @Expose
    @SerializedName("webserviceUrl")
    private String webserviceUrl;

    @Expose
    @SerializedName("webserviceName")
    private String webserviceName;

    @Expose
    @SerializedName("exitMode")
    private Boolean exitMode;

    /**
     * Written by Gson like any other exposed field; nothing in this class reacts when it changes.
     */
    @Expose
    @SerializedName("mustUpdateSettings")
    private Boolean mustUpdateSettings;

    @Expose
    @SerializedName("roomId")
    private Integer roomId;

    /**
     * Stored as received with no unit conversion or range check.
     */
    @Expose
    @SerializedName("autoExitTime")
    private Integer autoExitTime;

    @Expose
    @SerializedName("hasCloseConfirmation")
    private Boolean hasCloseConfirmation;

    @Expose
    @SerializedName("canDeleteLocalLogs")
    private Boolean canDeleteLocalLogs;

    @Expose
    @SerializedName("totemMode")
    private Boolean totemMode;

    //CONFIGURACION ESPECIFICA ONLINE
    @SerializedName("onlineConfVenue")
    public String onlineConfVenue;

    @SerializedName("onlineConfValidateTickets")
    public Boolean onlineConfValidateTickets;

    @SerializedName("onlineConfValidateVouchers")
    public Boolean onlineConfValidateVouchers;

    /**
     * Primitive int: an absent key leaves it 0, and a JSON null also leaves it 0 because Gson does
     * not assign null to primitive fields.
     */
    @SerializedName("onlineConfMinutesBeforeSession")
    public int onlineConfMinutesBeforeSession;

    /**
     * Same defaulting as onlineConfMinutesBeforeSession; 0 here cannot be told apart from a
     * missing key.
     */
    @SerializedName("onlineConfMinutesAfterSession")
    public int onlineConfMinutesAfterSession;

    //CONFIGURACION RFID Y NFC
    @Expose
    @SerializedName("allowedRfidAssociation")
    private Boolean allowedRfidAssociation;

    @Expose
    @SerializedName("allowRfidProcessMultipleCodes")
    private Boolean allowRfidProcessMultipleCodes;

    @Expose
    @SerializedName("allowRfidOverwriteCodes")
    private Boolean allowRfidOverwriteCodes;

    @Expose
    @SerializedName("rfidOverwriteAllCodes")
    private Boolean rfidOverwriteAllCodes;

    @Expose
    @SerializedName("nfcActive")
    private Boolean nfcActive;

    @Expose
    @SerializedName("associationModeActive")
    private Boolean associationModeActive;

    /**
     * Last exposed field; JSON output lists keys in field declaration order, not in the order of
     * the accessors below.
     */
    @Expose
    @SerializedName("allowRfidScan")
    private Boolean allowRfidScan;


    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getGateId() {
        return gateId;
    }

    public void setGateId(Integer gateId) {
        this.gateId = gateId;
    }

    public Integer getMinutesBeforeSession() {
        return minutesBeforeSession;
    }

    public void setMinutesBeforeSession(Integer minutesBeforeSession) {
        this.minutesBeforeSession = minutesBeforeSession;
    }

    public Integer getMinutesAfterSession() {
        return minutesAfterSession;
    }

    public void setMinutesAfterSession(Integer minutesAfterSession) {
        this.minutesAfterSession = minutesAfterSession;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    /**
     * Returns the stored object as is, which is null until a setter or Gson assigns it.
     */
    public Boolean getSound() {
        return sound;
    }

    public void setSound(Boolean sound) {
        this.sound = sound;
    }

    public Boolean getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Boolean extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getDaysKeepLocalData() {
        return daysKeepLocalData;
    }

    public void setDaysKeepLocalData(Integer daysKeepLocalData) {
        this.daysKeepLocalData = daysKeepLocalData;
    }

    /**
     * The voucher accessors come before the ticket accessors here, the reverse of the field order;
     * this has no effect on the JSON keys.
     */
    public Boolean getValidateVouchers() {
        return validateVouchers;
    }

    public void setValidateVouchers(Boolean validateVouchers) {
        this.validateVouchers = validateVouchers;
    }

    public Boolean getValidateTickets() {
        return validateTickets;
    }

    public void setValidateTickets(Boolean validateTickets) {
        this.validateTickets = validateTickets;
    }

    /**
     * Null when the key was absent, so a check such as if (getOnlineValidation()) throws in that
     * case.
     */
    public Boolean getOnlineValidation() {
        return onlineValidation;
    }

    public void setOnlineValidation(Boolean onlineValidation) {
        this.onlineValidation = onlineValidation;
    }

    public Boolean getCameraActive() {
        return cameraActive;
    }

    public void setCameraActive(Boolean cameraActive) {
        this.cameraActive = cameraActive;
    }

    public Boolean getAutofocus() {
        return autofocus;
    }

    public void setAutofocus(Boolean autofocus) {
        this.autofocus = autofocus;
    }

    public Boolean getFlash() {
        return flash;
    }

    public void setFlash(Boolean flash) {
        this.flash = flash;
    }

    public Boolean getDevelopment() {
        return development;
    }

    public void setDevelopment(Boolean development) {
        this.development = development;
    }

    public Boolean getWebserviceActive() {
        return webserviceActive;
    }

    public void setWebserviceActive(Boolean webserviceActive) {
        this.webserviceActive = webserviceActive;
    }

    public String getWebserviceUrl() {
        return webserviceUrl;
    }

    public void setWebserviceUrl(String webserviceUrl) {
        this.webserviceUrl = webserviceUrl;
    }

    public String getWebserviceName() {
        return webserviceName;
    }

    public void setWebserviceName(String webserviceName) {
        this.webserviceName = webserviceName;
    }

    public Boolean getExitMode() {
        return exitMode;
    }

    public void setExitMode(Boolean exitMode) {
        this.exitMode = exitMode;
    }

    public Boolean getMustUpdateSettings() {
        return mustUpdateSettings;
    }

    public void setMustUpdateSettings(Boolean mustUpdateSettings) {
        this.mustUpdateSettings = mustUpdateSettings;
    }

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    public Integer getAutoExitTime() {
        return autoExitTime;
    }

    public void setAutoExitTime(Integer autoExitTime) {
        this.autoExitTime = autoExitTime;
    }

    public Boolean getHasCloseConfirmation() {
        return hasCloseConfirmation;
    }

    public void setHasCloseConfirmation(Boolean hasCloseConfirmation) {
        this.hasCloseConfirmation = hasCloseConfirmation;
    }

    /**
     * The field is also public, so this getter is not the only path by which the value is read or
     * changed.
     */
    public String getOnlineConfVenue() {
        return onlineConfVenue;
    }

    public void setOnlineConfVenue(String onlineConfVenue) {
        this.onlineConfVenue = onlineConfVenue;
    }

    public Boolean getOnlineConfValidateTickets() {
        return onlineConfValidateTickets;
    }

    public void setOnlineConfValidateTickets(Boolean onlineConfValidateTickets) {
        this.onlineConfValidateTickets = onlineConfValidateTickets;
    }

    public Boolean getOnlineConfValidateVouchers() {
        return onlineConfValidateVouchers;
    }

    public void setOnlineConfValidateVouchers(Boolean onlineConfValidateVouchers) {
        this.onlineConfValidateVouchers = onlineConfValidateVouchers;
    }

    /**
     * Returns 0 rather than null when the value was never set.
     */
    public int getOnlineConfMinutesBeforeSession() {
        return onlineConfMinutesBeforeSession;
    }

    /**
     * Any int is accepted, including negatives; no range is checked.
     */
    public void setOnlineConfMinutesBeforeSession(int onlineConfMinutesBeforeSession) {
        this.onlineConfMinutesBeforeSession = onlineConfMinutesBeforeSession;
    }

    public int getOnlineConfMinutesAfterSession() {
        return onlineConfMinutesAfterSession;
    }

    public void setOnlineConfMinutesAfterSession(int onlineConfMinutesAfterSession) {
        this.onlineConfMinutesAfterSession = onlineConfMinutesAfterSession;
    }

    /**
     * The getter name starts with allowed while the others in this group start with allow; it
     * follows the field name as declared.
     */
    public Boolean getAllowedRfidAssociation() {
        return allowedRfidAssociation;
    }

    public void setAllowedRfidAssociation(Boolean allowedRfidAssociation) {
        this.allowedRfidAssociation = allowedRfidAssociation;
    }

    public Boolean getAllowRfidProcessMultipleCodes() {
        return allowRfidProcessMultipleCodes;
    }

    public void setAllowRfidProcessMultipleCodes(Boolean allowRfidProcessMultipleCodes) {
        this.allowRfidProcessMultipleCodes = allowRfidProcessMultipleCodes;
    }

    public Boolean getAllowRfidOverwriteCodes() {
        return allowRfidOverwriteCodes;
    }

    public void setAllowRfidOverwriteCodes(Boolean allowRfidOverwriteCodes) {
        this.allowRfidOverwriteCodes = allowRfidOverwriteCodes;
    }

    /**
     * May return null, as with the other RFID flags.
     */
    public Boolean getRfidOverwriteAllCodes() {
        return rfidOverwriteAllCodes;
    }

    public void setRfidOverwriteAllCodes(Boolean rfidOverwriteAllCodes) {
        this.rfidOverwriteAllCodes = rfidOverwriteAllCodes;
    }

    public Boolean getNfcActive() {
        return nfcActive;
    }

    public void setNfcActive(Boolean nfcActive) {
        this.nfcActive = nfcActive;
    }

    public Boolean getAssociationModeActive() {
        return associationModeActive;
    }

    public void setAssociationModeActive(Boolean associationModeActive) {
        this.associationModeActive = associationModeActive;
    }

    /**
     * Boxed result; an unset value returns null rather than false.
     */
    public Boolean getAllowRfidScan() {
        return allowRfidScan;
    }

    public void setAllowRfidScan(Boolean allowRfidScan) {
        this.allowRfidScan = allowRfidScan;
    }

    /**
     * Declared after the RFID accessors although the field sits with the general settings; the
     * order has no effect on behaviour.
     */
    public Boolean getCanDeleteLocalLogs() {
        return canDeleteLocalLogs;
    }

    public void setCanDeleteLocalLogs(Boolean canDeleteLocalLogs) {
        this.canDeleteLocalLogs = canDeleteLocalLogs;
    }

    public Boolean getTotemMode() {
        return totemMode;
    }

    /**
     * Plain assignment; passing null clears the value, and a later serialization then omits the
     * key unless Gson is configured with serializeNulls.
     */
    public void setTotemMode(Boolean totemMode) {
        this.totemMode = totemMode;
    }
}
