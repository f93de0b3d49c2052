/*
 * Serializable data holder describing one code and the session, event, sector and zone it belongs
 * to, together with an array of access log entries. Every field is set and read through a plain
 * getter and setter pair with no checks or conversions, so nulls pass through unchanged.
 */
package es.caldevel.data;

import java.io.Serializable;

public class CodeLog implements Serializable {

	private static final long serialVersionUID = -4072998940976988241L;
	private String code;
	private Integer sessionId;
	private Integer eventId;
	/**
	 * Boxed Boolean, so it can be null as well as true or false; the same holds for active.
	 */
	private Boolean usesSessionLiteral;
	private String sessionLiteral;
	/**
	 * Kept as text and stored independently of sessionDateStr; neither is derived from the other.
	 */
	private String sessionDate;
	private String sessionDateStr;
	private Boolean active;
	private String event;
	private Integer sectorId;
	private String sectorLiteral;
	private Integer zoneId;
	private String zoneLiteral;
	private CodeAccessLog[] log;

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

	public Integer getEventId() {
		return eventId;
	}

	public void setEventId(Integer eventId) {
		this.eventId = eventId;
	}

	public Boolean getUsesSessionLiteral() {
		return usesSessionLiteral;
	}

	public void setUsesSessionLiteral(Boolean usesSessionLiteral) {
		this.usesSessionLiteral = usesSessionLiteral;
	}

	public String getSessionLiteral() {
		return sessionLiteral;
	}

	public void setSessionLiteral(String sessionLiteral) {
		this.sessionLiteral = sessionLiteral;
	}

	public String getSessionDate() {
		return sessionDate;
	}

	/**
	 * The parameter named date is what ends up in sessionDate.
	 */
	public void setSessionDate(String date) {
		this.sessionDate = date;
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

	/**
	 * Returns the stored array itself, so changes to its elements are seen through this object.
	 */
	public CodeAccessLog[] getLog() {
		return log;
	}

	/**
	 * Keeps the caller's array reference without copying it.
	 */
	public void setLog(CodeAccessLog[] log) {
		this.log = log;
	}

}
