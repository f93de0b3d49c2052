/*
 * Read-only Gson model of one log entry: date string, status, action, sector literal, gate and
 * user, each filled from JSON and null when its key is missing.
 */
package es.caldevel.controlacceso.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LogData {

    /**
     * Kept as the raw text from JSON; nothing here parses it into a date.
     */
    @SerializedName("dateStr")
    @Expose
    private String dateStr;
    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("action")
    @Expose
    private String action;
    @SerializedName("sectorLiteral")
    @Expose
    private String sectorLiteral;
    @SerializedName("gate")
    @Expose
    private String gate;
    @SerializedName("user")
    @Expose
    private String user;

    public String getDateStr() {
        return dateStr;
    }

    public Integer getStatus() {
        return status;
    }

    public String getAction() {
        return action;
    }

    public String getSectorLiteral() {
        return sectorLiteral;
    }

    public String getGate() {
        return gate;
    }

    public String getUser() {
        return user;
    }

}
