package com.bridetra.metering.izar.module.internal.readout.mbus;

/**
 * MBUS parse exception.
 */
public final class MBusParseException extends Exception {

	private static final long serialVersionUID = -1239677461770645036L;

	/**
	 * Constructor ...
	 * 
	 * @param message message.
	 */
	public MBusParseException(String message) {
		super(message);
	}

	/**
	 * Constructor ...
	 * 
	 * @param message message.
	 * @param cause   cause.
	 */
	private MBusParseException(String message, Throwable cause) {
		// This constructor is private, so code outside this class uses the message-only or
		// cause-only form.
		super(message, cause);
	}

	/**
	 * Constructor ...
	 * 
	 * @param cause cause.
	 */
	public MBusParseException(Throwable cause) {
		// As with Throwable, the message becomes the cause's toString.
		super(cause);
	}

}
