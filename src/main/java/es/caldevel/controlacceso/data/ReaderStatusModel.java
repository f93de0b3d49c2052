/*
 * Write-only Gson model of the device status: uuid, battery and signal levels, easy mode, IP,
 * Wi-Fi flag, software version and type id. It has setters only, so it is filled in code and its
 * values leave the object only through serialization.
 */
package es.caldevel.controlacceso.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReaderStatusModel {

    @SerializedName("uuid")
    @Expose
    private String uuid;
    /**
     * Units and ranges for batteryLevel and signalLevel are not checked; each setter stores what
     * it is given, null included.
     */
    @SerializedName("batteryLevel")
    @Expose
    private Integer batteryLevel;
    @SerializedName("easyMode")
    @Expose
    private Boolean easyMode;
    @SerializedName("ip")
    @Expose
    private String ip;
    @SerializedName("signalLevel")
    @Expose
    private Integer signalLevel;
    /**
     * Boxed Boolean, so null stays possible if the setter is never called.
     */
    @SerializedName("wifi")
    @Expose
    private Boolean wifi;
    @SerializedName("softwareVersion")
    @Expose
    private String softwareVersion;
    @SerializedName("typeId")
    @Expose
    private Integer typeId;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setBatteryLevel(Integer batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setEasyMode(Boolean easyMode) {
        this.easyMode = easyMode;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setSignalLevel(Integer signalLevel) {
        this.signalLevel = signalLevel;
    }

    public void setWifi(Boolean wifi) {
        this.wifi = wifi;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public void setTypeId(Integer typeId) {
        this.typeId = typeId;
    }

}
