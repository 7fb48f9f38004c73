package com.bridetra.metering.izar.module.osintegration.java.wiredtransceiver;

/**
* This class handles the telegram-counter for the M-Bus. It holds the counter as an instance variable and allows
* incrementing and initializing it.
*
*/
public class Fcb {
	/**
	 * The internal counter value.
	 */
	private byte myFcb = 0;

	/**
	 * increments the fcb counter and return the new counter value (toggles between 0 and 1)
	 *
	 * @return the new counter value. Will be either <code>1</code> or <code>0</code>
	 */
	public byte inc() {
		// This alternates after init: 0, then 1, 0, 1, and so on.
		myFcb = (byte) ((myFcb == 0) ? 1 : 0);
		return myFcb;
	}

	/**
	 * reset the fcb counter and return the new counter value. Reset means, that
	 * the counter gets the value <code>0</code>
	 *
	 * @return 0
	 */
	public byte init() {
		// Callers use this to start a new sequence, for example on select.
		myFcb = 0;
		return myFcb;
	}
}
