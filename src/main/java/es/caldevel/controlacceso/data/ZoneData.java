/*
 * Gson model of one zone: its id, name, capacity and order, the room it belongs to, and the group
 * it sits in with that group's id, name and order. Every field has a getter and a setter and every
 * one is boxed, so any of them can be null.
 */
package es.caldevel.controlacceso.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ZoneData {

    @SerializedName("zoneId")
    @Expose
    private Integer zoneId;
    @SerializedName("zoneName")
    @Expose
    private String zoneName;
    /**
     * Capacity is stored as given; nothing here checks it against zero or negative values.
     */
    @SerializedName("capacity")
    @Expose
    private Integer capacity;
    /**
     * order ranks the zone and zoneGroupOrder ranks its group; nothing in this class sorts by
     * either.
     */
    @SerializedName("order")
    @Expose
    private Integer order;
    @SerializedName("roomId")
    @Expose
    private Integer roomId;
    @SerializedName("roomName")
    @Expose
    private String roomName;
    @SerializedName("zoneGroupId")
    @Expose
    private Integer zoneGroupId;
    @SerializedName("zoneGroupName")
    @Expose
    private String zoneGroupName;
    /**
     * Null when absent, so sorting by it with unboxing throws NullPointerException.
     */
    @SerializedName("zoneGroupOrder")
    @Expose
    private Integer zoneGroupOrder;

    public Integer getZoneId() {
        return zoneId;
    }

    /**
     * Setters store the value as given.
     */
    public void setZoneId(Integer zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public Integer getCapacity() {
        return capacity;
    }

    public void setCapacity(Integer capacity) {
        this.capacity = capacity;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public Integer getZoneGroupId() {
        return zoneGroupId;
    }

    public void setZoneGroupId(Integer zoneGroupId) {
        this.zoneGroupId = zoneGroupId;
    }

    public String getZoneGroupName() {
        return zoneGroupName;
    }

    public void setZoneGroupName(String zoneGroupName) {
        this.zoneGroupName = zoneGroupName;
    }

    public Integer getZoneGroupOrder() {
        return zoneGroupOrder;
    }

    public void setZoneGroupOrder(Integer zoneGroupOrder) {
        this.zoneGroupOrder = zoneGroupOrder;
    }

}
