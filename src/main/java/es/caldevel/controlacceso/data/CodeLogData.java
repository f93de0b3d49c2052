/*
 * Maps one JSON object describing a code, its session, event, sector and zone, plus a list of
 * LogData entries, onto plain fields through Gson. Each field carries @SerializedName with the
 * same name as the Java field, and also @Expose, so it is kept even when Gson is built to skip
 * unexposed fields. Any key missing from the JSON leaves its field null, the Boolean and Integer
 * ones included.
 */
package es.caldevel.controlacceso.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CodeLogData {

    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("sessionId")
    @Expose
    private Integer sessionId;
    /**
     * usesSessionLiteral and active are wrapper Booleans, so an absent key reads as null, not
     * false.
     */
    @SerializedName("usesSessionLiteral")
    @Expose
    private Boolean usesSessionLiteral;
    /**
     * The session date arrives and stays as a string; nothing here parses it into a Date.
     */
    @SerializedName("sessionDateStr")
    @Expose
    private String sessionDateStr;
    @SerializedName("active")
    @Expose
    private Boolean active;
    @SerializedName("eventId")
    @Expose
    private Integer eventId;
    @SerializedName("event")
    @Expose
    private String event;
    @SerializedName("sectorId")
    @Expose
    private Integer sectorId;
    @SerializedName("sectorLiteral")
    @Expose
    private String sectorLiteral;
    @SerializedName("zoneId")
    @Expose
    private Integer zoneId;
    @SerializedName("zoneLiteral")
    @Expose
    private String zoneLiteral;
    /**
     * Starts null rather than empty, so getLog returns null when the JSON has no "log" key, and
     * callers that iterate it must check.
     */
    @SerializedName("log")
    @Expose
    private List<LogData> log = null;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getSessionId() {
        return sessionId;
    }

    public void setSessionId(Integer sessionId) {
        this.sessionId = sessionId;
    }

    public Boolean getUsesSessionLiteral() {
        return usesSessionLiteral;
    }

    public void setUsesSessionLiteral(Boolean usesSessionLiteral) {
        this.usesSessionLiteral = usesSessionLiteral;
    }

    public String getSessionDateStr() {
        return sessionDateStr;
    }

    public void setSessionDateStr(String sessionDateStr) {
        this.sessionDateStr = sessionDateStr;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Integer getEventId() {
        return eventId;
    }

    public void setEventId(Integer eventId) {
        this.eventId = eventId;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public Integer getSectorId() {
        return sectorId;
    }

    public void setSectorId(Integer sectorId) {
        this.sectorId = sectorId;
    }

    public String getSectorLiteral() {
        return sectorLiteral;
    }

    public void setSectorLiteral(String sectorLiteral) {
        this.sectorLiteral = sectorLiteral;
    }

    public Integer getZoneId() {
        return zoneId;
    }

    public void setZoneId(Integer zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneLiteral() {
        return zoneLiteral;
    }

    public void setZoneLiteral(String zoneLiteral) {
        this.zoneLiteral = zoneLiteral;
    }

    public List<LogData> getLog() {
        return log;
    }

    /**
     * Stores the given list itself, so later changes to that list show through getLog.
     */
    public void setLog(List<LogData> log) {
        this.log = log;
    }

}
