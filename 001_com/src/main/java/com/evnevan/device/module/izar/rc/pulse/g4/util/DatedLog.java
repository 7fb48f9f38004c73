package com.evnevan.device.module.izar.rc.pulse.g4.util;

import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;

import lombok.Data;

@Data
public class DatedLog {

	private DateTimePoint dateTime;
	private long absoluteIndex;
	private long increment;

	/**
	 * @param dateTime
	 * @param absoluteIndex
	 * @param increment
	 */
	public DatedLog(DateTimePoint dateTime, long absoluteIndex, long increment) {
		super();
		this.dateTime = dateTime;
		this.absoluteIndex = absoluteIndex;
		this.increment = increment;
	}

	/**
	 * @return the dateTime
	 */
	public DateTimePoint getDateTime() {
		return dateTime;
	}

	/**
	 * @return the absoluteIndex
	 */
	public long getAbsoluteIndex() {
		return absoluteIndex;
	}

	/**
	 * @return the increment
	 */
	public long getIncrement() {
		return increment;
	}

	/**
	 * @param dateTime
	 *            the dateTime to set
	 */
	public void setDateTime(DateTimePoint dateTime) {
		this.dateTime = dateTime;
	}

	/**
	 * @param absoluteIndex
	 *            the absoluteIndex to set
	 */
	public void setAbsoluteIndex(long absoluteIndex) {
		this.absoluteIndex = absoluteIndex;
	}

	/**
	 * @param increment
	 *            the increment to set
	 */
	public void setIncrement(long increment) {
		this.increment = increment;
	}

}
