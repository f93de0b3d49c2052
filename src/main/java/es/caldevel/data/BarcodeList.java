package es.caldevel.data;

import java.io.Serializable;

/**
 * Gson wrapper for the barcode arrays the legacy client sends and receives under "barcodes".
 */
public class BarcodeList implements Serializable {

	private static final long serialVersionUID = 1L;
	private Barcode[] barcodes;

	public Barcode[] getBarcodes() {
		return barcodes;
	}

	public void setBarcodes(Barcode[] barcodes) {
		this.barcodes = barcodes;
	}

}
