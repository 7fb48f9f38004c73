package com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.com;

import static com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.com.KamstrupDibVibCombination.*;

/**
 * Radio group of a communication module. A group offers the data frames a meter can be configured
 * to send; the configuration digit of the meter's configuration number is the frame number. Every
 * group offers the same frames 1 to 5 here: current values, flow, temperatures, daily and yearly
 * values, each with the info codes first.
 */
public enum RadioGroup {
	ONE,
	ONE_DN100,
	TWO,
	THREE,
	FOUR,
	SIX,
	NINE;

	private static final MbusFrameBuilder[] frameBuilders = {
			new MbusFrameBuilder(1, INFO_CODES, VOLUME_V1, V1_REVERSE, TARGET_V1_MONTH, TARGET_DATE),
			new MbusFrameBuilder(2, INFO_CODES, VOLUME_V1, TARGET_V1_MONTH, TARGET_DATE, MAX_FLOW_MONTH, MIN_FLOW_MONTH),
			new MbusFrameBuilder(3, INFO_CODES, VOLUME_V1, TARGET_V1_MONTH, TARGET_DATE, MIN_T_WATER_MONTH,
					MAX_TEMP_WATER_MONTH, MIN_TEMP_AMBIENT_MONTH, MAX_TEMP_AMBIENT_MONTH),
			new MbusFrameBuilder(4, INFO_CODES, VOLUME_V1, DATE_AND_TIME, MAX_FLOW_DAY, MIN_FLOW_DAY, MIN_T_WATER_DAY,
					MIN_TEMP_AMBIENT_DAY, AVERAGE_TEMPERATURE_WATER_DAY, AVERAGE_TEMPERATURE_AMBIENT_DAY),
			new MbusFrameBuilder(5, INFO_CODES, VOLUME_V1, TARGET_V1_YEAR, TARGET_DATE, MAX_FLOW_YEAR,
					MIN_TEMP_WATER_YEAR, MIN_TEMP_AMBIENT_YEAR, BATTERY_DAYS_LEFT)
	};

	/**
	 * Returns the frame builder with the given frame number, or null when the group has none.
	 */
	public final MbusFrameBuilder getFrameBuilder(int configId) {
		for (MbusFrameBuilder frameBuilder : frameBuilders) {
			if (frameBuilder.getFrameNumber() == configId) {
				return frameBuilder;
			}
		}
		return null;
	}
}
