package com.bridetra.metering.izar.module.osintegration.pc.bluetooth;

import java.io.IOException;

/**
 * Error and exceptions generator on native JWCL exceptions
 *
 *
 */
public final class BluetoothErrorHandler {

	/** Class instance */
	public static final BluetoothErrorHandler INSTANCE = new BluetoothErrorHandler();

	/**
	 * Private constructor
	 */
	private BluetoothErrorHandler() {
	}

	/**
	 * Checks whether the error code is a Bridetra Metering error code
	 *
	 * @param errorCode
	 *            error code to analyze
	 * @return true if the error code ends with "000000"
	 */
	public boolean isBridetraMeteringError(final String errorCode) {
		// A null code yields false rather than an exception, so raw native output can be passed
		// straight in.
		if (null != errorCode) {
			return errorCode.endsWith("000000");
		}
		return false;
	}

	/**
	 * Check errors codes and generate related exceptions
	 *
	 * @param errorCode
	 *            error code to analyze
	 * @throws IOException
	 *             the exception to throw
	 */
	public void checkBridetraMeteringErrors(final String errorCode) throws IOException {
		// A null code throws NullPointerException from the String switch. Only the listed codes
		// raise IOException; any other code returns normally.
		switch (errorCode) {
		case "3000000":
			throw new IOException(errorCode);
		case "2000000":
			throw new IOException(errorCode);
		case "5000000":
			throw new IOException(errorCode);
		case "11000000":
			throw new IOException(errorCode);
		case "12000000":
			throw new IOException(errorCode);
		case "21000000":
			throw new IOException(errorCode);
		default:
			break;
		}
	}

	/**
	 * Analyze some linux specific error codes
	 *
	 * @param errorCode
	 *            the error code to analyze
	 * @throws IOException
	 *             the exception to throw
	 */
	public void checkLinuxErrors(final String errorCode) throws IOException {
		// Only "107" and "110" raise IOException; other codes pass through. A null code throws
		// NullPointerException.
		switch (errorCode) {
		case "107":
			throw new IOException(errorCode);
		case "110":
			throw new IOException(errorCode);
		default:
			break;
		}
	}

}
