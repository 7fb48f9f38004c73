package com.bridetra.metering.izar.system.data.devicetype.entity;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import java.math.BigDecimal;

/**
 * Represents mediums for devices.
 * 
 */
@ApiBeanMarker
public enum Medium {
	HEAT, WATER, GAS, POWER, COLD, OTHER;

	/**
	 * Get the standard mbus device type for a medium.
	 * 
	 * @param medium
	 *            the device medium
	 * @return the mbus device type of the medium
	 */
	public static BigDecimal getStandardTypeFromMedium(final Medium medium) {
		final BigDecimal result;
		// A switch on a null enum throws NullPointerException, so medium must not be null.
		switch (medium) {

		// COLD maps to the outlet type, 0x0A = 10, not the inlet type 0x0B. OTHER and any constant
		// not listed fall to the default and give 0.
		case COLD:
			result = new BigDecimal(EnumMBusDeviceType.COOLING_LOAD_METER_OUTLET.getHexValue());
			break;
		case HEAT:
			result = new BigDecimal(EnumMBusDeviceType.HEAT.getHexValue());
			break;
		case GAS:
			result = new BigDecimal(EnumMBusDeviceType.GAS.getHexValue());
			break;
		case POWER:
			result = new BigDecimal(EnumMBusDeviceType.ELECTRICITY.getHexValue());
			break;
		case WATER:
			result = new BigDecimal(EnumMBusDeviceType.WATER.getHexValue());
			break;
		default:
			result = new BigDecimal(EnumMBusDeviceType.OTHER.getHexValue());
			break;

		}
		return result;
	}

	/**
	 * Get medium from string code
	 * 
	 * @param code
	 *            the string representation of the medium
	 * @return the medium, with {@link #OTHER} as default
	 */
	public static Medium getFromCode(final String code) {
		Medium result = OTHER;
		for (Medium candidate : values()) {
			// Case-insensitive: "heat" and "HEAT" both give HEAT. Null or an unknown code gives
			// OTHER, since equalsIgnoreCase(null) is false.
			if (candidate.name().equalsIgnoreCase(code)) {
				result = candidate;
				break;
			}
		}
		return result;
	}
}
