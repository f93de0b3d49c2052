/*
 * Carries reader settings as Gson maps them from JSON, with one private field per key named in
 * @SerializedName and a plain getter and setter for each. Every field is a boxed type, so a key
 * missing from the JSON leaves its field null. The getters return that null as is, with no
 * default. @Expose is on every field, so all of them are still included when the Gson instance
 * excludes fields without it. Setters store whatever they are given, with no range or null check.
 */
package es.caldevel.controlacceso.data.appModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReaderSettingsModel {

    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("mac")
    @Expose
    private String mac;
    @SerializedName("userId")
    @Expose
    private Integer userId;
    @SerializedName("daysKeepLocalData")
    @Expose
    private Integer daysKeepLocalData;
    @SerializedName("validateVouchers")
    @Expose
    private Boolean validateVouchers;
    @SerializedName("validateTickets")
    @Expose
    private Boolean validateTickets;
    @SerializedName("flash")
    @Expose
    private Boolean flash;
    @SerializedName("sound")
    @Expose
    private Boolean sound;
    @SerializedName("autofocus")
    @Expose
    private Boolean autofocus;
    @SerializedName("minutesBeforeSession")
    @Expose
    private Integer minutesBeforeSession;
    @SerializedName("minutesAfterSession")
    @Expose
    private Integer minutesAfterSession;
    @SerializedName("venue")
    @Expose
    private String venue;
    @SerializedName("cameraActive")
    @Expose
    private Boolean cameraActive;
    @SerializedName("onlineValidation")
    @Expose
    private Boolean onlineValidation;
    @SerializedName("extraInfo")
    @Expose
    private Boolean extraInfo;
    @SerializedName("gateId")
    @Expose
    private Integer gateId;
    @SerializedName("webserviceActive")
    @Expose
    private Boolean webserviceActive;
    @SerializedName("webserviceUrl")
    @Expose
    private String webserviceUrl;
    @SerializedName("webserviceName")
    @Expose
    private String webserviceName;
    @SerializedName("development")
    @Expose
    private Boolean development;
    @SerializedName("exitMode")
    @Expose
    private Boolean exitMode;
    @SerializedName("mustUpdateSettings")
    @Expose
    private Boolean mustUpdateSettings;
    @SerializedName("roomId")
    @Expose
    private Integer roomId;
    @SerializedName("autoExitTime")
    @Expose
    private Integer autoExitTime;
    @SerializedName("hasCloseConfirmation")
    @Expose
    private Boolean hasCloseConfirmation;


    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    /**
     * Compare Integer identifiers with equals. == on two boxed values outside the small cached
     * range compares references, not values.
     */
    public Integer getGateId() {
        return gateId;
    }

    public void setGateId(Integer gateId) {
        this.gateId = gateId;
    }

    /**
     * Returns null, not zero, when the setting was never sent. Unboxing it into int arithmetic
     * then throws NullPointerException.
     */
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
     * The Boolean getters share this rule: a null result used directly in an if condition throws
     * NullPointerException. Use Boolean.TRUE.equals(...) where the key may be absent.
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

    /**
     * No lower bound is enforced, so zero or negative values are stored and returned unchanged.
     */
    public Integer getDaysKeepLocalData() {
        return daysKeepLocalData;
    }

    public void setDaysKeepLocalData(Integer daysKeepLocalData) {
        this.daysKeepLocalData = daysKeepLocalData;
    }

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

    /**
     * Kept apart from url, so setting one does not change the other.
     */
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

    /**
     * Nothing in this class resets this flag. It changes only through this setter or a new decode.
     */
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

    /**
     * Returned raw, with no unit conversion or default applied here.
     */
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
}
