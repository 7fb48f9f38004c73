package com.bridetra.metering.izar.module.internal.protocol.mbus.frame;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;

import javax.measure.Unit;
import javax.measure.quantity.Time;

import tec.uom.se.unit.Units;

@SuppressWarnings({ "ConstantUsedForNormalField", "NonConstantFieldWithUpperCaseName" })
public final class TimingConfig {

	// The counts default to 0 and are stored unchecked, so negative values pass through as given.
	private int firstCount  = 0;
	private int secondCount = 0;
	private int thirdCount  = 0;
	private int fourthCount = 0;

	/** Time unit associated to the configured time intervals. */
	private Unit<Time> timeUnit = null;

	/** The raw message. */
	private RawMessage message = null;

	/**
	 * Constructor.
	 */
	public TimingConfig() {

		super();
	}

	/**
	 * Constructor.
	 *
	 * @param template
	 *            a parameter.
	 */
	private TimingConfig(final TimingConfig template) {

		super();

		// A null template leaves all fields at their defaults.
		if (template != null) {

			// Only the four counts are copied, so the copy keeps a null time unit and a null
			// message.
			this.firstCount  = template.firstCount;
			this.secondCount = template.secondCount;
			this.thirdCount  = template.thirdCount;
			this.fourthCount = template.fourthCount;
		}
	}

	/**
	 * Setters.
	 *
	 * @param firstCount
	 *            a parameter.
	 */
	public final void setFirstCount(final int firstCount) {

		this.firstCount = firstCount;
	}

	/**
	 * Setters.
	 *
	 * @param secondCount
	 *            a parameter.
	 */
	public final void setSecondCount(final int secondCount) {

		this.secondCount = secondCount;
	}

	/**
	 * Setters.
	 *
	 * @param thirdCount
	 *            a parameter.
	 */
	public final void setThirdCount(final int thirdCount) {

		this.thirdCount = thirdCount;
	}

	/**
	 * Setters.
	 *
	 * @param fourthCount
	 *            a parameter.
	 */
	public final void setFourthCount(final int fourthCount) {

		this.fourthCount = fourthCount;
	}

	/**
	 * Set time unit corresponding to the configured time intervals based on the code retrieved
	 * from the telegram.
	 *
	 * @param timeUnitCode
	 *            the time unit code retrieved from the telegram.
	 */
	public final void setTimeUnitByCode(final int timeUnitCode) {

		// Codes 1, 2 and 3 map to minute, hour and day. Every other code, including 0 and negative
		// values, clears the unit, so each call fully replaces the previous unit.
		switch (timeUnitCode) {

		case 1:

			this.timeUnit = Units.MINUTE;

			break;

		case 2:

			this.timeUnit = Units.HOUR;

			break;

		case 3:

			this.timeUnit = Units.DAY;

			break;

		default:

			// A null unit leaves the counts without any time meaning, and readers have to handle
			// that case.
			this.timeUnit = null;

			break;
		}
	}

	/**
	 * @param message
	 *            a parameter.
	 */
	public final void setMessage(final RawMessage message) {

		this.message = message;
	}

	/**
	 * @return the firstCount
	 */
	private int getFirstCount() {

		return this.firstCount;
	}

	/**
	 * @return the secondCount
	 */
	private int getSecondCount() {

		return this.secondCount;
	}

	/**
	 * @return the thirdCount
	 */
	private int getThirdCount() {

		return this.thirdCount;
	}

	/**
	 * @return the fourthCount
	 */
	private int getFourthCount() {

		return this.fourthCount;
	}

	/**
	 * @return the timeUnit
	 */
	private Unit<Time> getTimeUnit() {

		return this.timeUnit;
	}

	/**
	 * @return the message
	 */
	private RawMessage getMessage() {

		return this.message;
	}
}
