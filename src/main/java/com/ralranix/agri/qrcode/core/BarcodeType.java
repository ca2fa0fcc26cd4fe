/*
 * Lists selectable sets of barcode formats; the enum itself has no behavior.
 */
package com.ralranix.agri.qrcode.core;

public enum BarcodeType {
	ALL,
	ONE_DIMENSION,
	TWO_DIMENSION,
	ONLY_QR_CODE,
	ONLY_CODE_128,
	ONLY_EAN_13,
	HIGH_FREQUENCY,
	CUSTOM
}
