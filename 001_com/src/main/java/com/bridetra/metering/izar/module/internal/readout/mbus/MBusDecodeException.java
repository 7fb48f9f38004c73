/*
 * Checked exception for M-Bus decoding failures, carrying a message and optionally a cause; both
 * constructors are private.
 */
package com.bridetra.metering.izar.module.internal.readout.mbus;

/**
 * MBUS decode exception.
 */
public final class MBusDecodeException extends Exception {

	private static final long serialVersionUID = 1L;

	private MBusDecodeException(String message) {
		super(message);
	}

	private MBusDecodeException(String message, Throwable cause) {
		super(message, cause);
	}

}
