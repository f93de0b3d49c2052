package es.caldevel.data;

import java.io.Serializable;

/**
 * Single sign-on body of the legacy client. idProvider also goes in the request path.
 */
public class Customer implements Serializable {

	private static final long serialVersionUID = 1L;
	private Integer idProvider;

	public Integer getIdProvider() {
		return idProvider;
	}

}
