package es.caldevel.data;

import java.io.Serializable;

/**
 * One access entry of a CodeLog, filled by Gson from the log array.
 */
public class CodeAccessLog implements Serializable {

	private static final long serialVersionUID = 1L;
	private String dateStr;
	private Integer status;
	private String action;
	private String sectorLiteral;
	private String gate;
	private String user;

}
