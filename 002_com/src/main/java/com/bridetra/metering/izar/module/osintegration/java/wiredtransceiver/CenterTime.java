package com.bridetra.metering.izar.module.osintegration.java.wiredtransceiver;

import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;

/**
 * This class holds the information the time difference between this local system and a receiver.
 *
 */
public class CenterTime {
	/**
	 * The local time in ms when the telegram was received, relative to 1970.01.01 00:00
	 */
	private long timeReceived = 0;

	/**
	 * The time reported by the center.
	 */
	private DateTimePoint timeCenter = null;

	/**
	 * Constructor
	 *
	 * @param timeReceived: the time in ms from the local system
	 * @param dtp: the time on the device received
	 */
	public CenterTime(long timeReceived, DateTimePoint dtp) {
		// This is the Response timestamp, the local time in ms when the first answer bytes
		// arrived.
		this.timeReceived = timeReceived;
		timeCenter = dtp;
	}

	/**
	 * Returns the difference of the center time minus the local receive timestamp.
	 * Values greater zero means: RTU ist ahead. Values smaller zero means RTU is behind.
	 *
	 * @return the difference in ms
	 */
	public long getDiff() {
		// For example, if the center reports 12:00:05.000 and the telegram was received locally at
		// 12:00:04.200, the result is 800. timeCenter must not be null.
		return timeCenter.getTimeInMillis() - timeReceived;
	}
}
