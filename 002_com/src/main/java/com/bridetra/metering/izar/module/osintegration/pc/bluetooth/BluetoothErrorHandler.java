package com.bridetra.metering.izar.module.osintegration.pc.bluetooth;

import java.io.IOException;

/**
 * The Class BluetoothErrorHandler.
 */
public final class BluetoothErrorHandler {

	/**
	 * Instantiates a new blue tooth error handler.
	 */
	private BluetoothErrorHandler() {		
	}
	
	/**
	 * The Constant INSTANCE.
	 */
	public static final BluetoothErrorHandler INSTANCE = new BluetoothErrorHandler();
	
	
	/**
	 * Checks if is bridetra metering error.
	 *
	 * @param errorCode the error code
	 * @return true if it is a Bridetra specific error, false otherwise
	 */
	public boolean isBridetraMeteringError(final String errorCode) {
		// Only a non-null code ending in six zeros counts, e.g. "2000000" or "11000000". Null
		// returns false.
		if(errorCode != null && errorCode.endsWith("000000")) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Check bridetra metering errors.
	 *
	 * @param errorCode the error code
	 * @throws IOException the IO exception
	 */
	public void checkBridetraMeteringErrors(final String errorCode) throws IOException {
		// Only the listed codes throw, with the code as the message. Any other code, even one
		// ending in six zeros, returns normally. A null code makes the string switch throw
		// NullPointerException.
		switch (errorCode) {
			case "2000000":
				throw new IOException(errorCode);
			case "3000000":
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
	 * Check linux errors.
	 *
	 * @param errorCode the error code
	 * @throws IOException the IO exception
	 */
	public void checkLinuxErrors(final String errorCode) throws IOException {
		// Only "107" and "110" throw. Every other code returns normally.
		switch (errorCode) {
			case "107":// ENOTCONN = 107;
				throw new IOException(errorCode);
			case "110":
				throw new IOException(errorCode);
			default:
				break;
		}
	}
	
	
	
	
}
