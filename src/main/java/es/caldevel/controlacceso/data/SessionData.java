/*
 * Gson model of one session: its id and name, the event and whether to use the session name, the
 * room, the venue, a date kept as text, a UUID and a link. Every field except active has a getter
 * and a setter; active can be set but is never read back through this class.
 */
package es.caldevel.controlacceso.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SessionData {

    /**
     * Boxed Integer ids are null when their JSON key is missing.
     */
    @SerializedName("sessionId")
    @Expose
    private Integer sessionId;
    @SerializedName("sessionName")
    @Expose
    private String sessionName;
    @SerializedName("eventId")
    @Expose
    private Integer eventId;
    @SerializedName("eventName")
    @Expose
    private String eventName;
    /**
     * The key is spelled useSesionName; the annotation must keep that exact spelling or the value
     * will not map from JSON.
     */
    @SerializedName("useSesionName")
    @Expose
    private Boolean useSesionName;
    @SerializedName("active")
    @Expose
    private Boolean active;
    /**
     * Boxed, so a session whose JSON has no roomId key keeps a null roomId.
     */
    @SerializedName("roomId")
    @Expose
    private Integer roomId;
    @SerializedName("roomName")
    @Expose
    private String roomName;
    /**
     * The date stays a string in whatever format the JSON holds; nothing here parses or checks it.
     */
    @SerializedName("sessionDateStr")
    @Expose
    private String sessionDateStr;
    @SerializedName("venueId")
    @Expose
    private Integer venueId;
    @SerializedName("venueName")
    @Expose
    private String venueName;
    /**
     * Plain string; no UUID format is checked.
     */
    @SerializedName("sessionUUID")
    @Expose
    private String sessionUUID;
    @SerializedName("link")
    @Expose
    private String link;

    /**
     * All accessors store and return values as they are, with no copying or checks.
     */
    public Integer getSessionId() {
        return sessionId;
    }

    public void setSessionId(Integer sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionName() {
        return sessionName;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public Integer getEventId() {
        return eventId;
    }

    public void setEventId(Integer eventId) {
        this.eventId = eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public Boolean getUseSesionName() {
        return useSesionName;
    }

    public void setUseSesionName(Boolean useSesionName) {
        this.useSesionName = useSesionName;
    }

    public void setActive(Boolean active) {
        this.active = active;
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

    public String getSessionDateStr() {
        return sessionDateStr;
    }

    public void setSessionDateStr(String sessionDateStr) {
        this.sessionDateStr = sessionDateStr;
    }

    public Integer getVenueId() {
        return venueId;
    }

    public void setVenueId(Integer venueId) {
        this.venueId = venueId;
    }

    public String getVenueName() {
        return venueName;
    }

    public void setVenueName(String venueName) {
        this.venueName = venueName;
    }

    public String getSessionUUID() {
        return sessionUUID;
    }

    public void setSessionUUID(String sessionUUID) {
        this.sessionUUID = sessionUUID;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

}
