/*
 * Plain enum of device categories with no fields or methods; each constant carries nothing beyond
 * its name.
 */
package com.bridetra.metering.izar.module.common.api.v1r0.common;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/** Enum containing the device categories.
 *
 * */
@ApiBeanMarker
public enum EnumDeviceCategory {
	HEAT,
	COLD,
	WATER,
	GAS,
	POWER,
	WEATHER,
	POSITIONING,
	FIRE_PROTECTION,
	LIGHT,
	FOUNTAIN,
	LEVEL,
	PRESSURE,
	OTHER
}
