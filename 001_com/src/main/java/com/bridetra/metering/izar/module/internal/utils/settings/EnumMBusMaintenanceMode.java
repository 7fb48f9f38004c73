/*
 * Three constants, ON, OFF and UNKNOWN, with no fields or behaviour.
 */
package com.bridetra.metering.izar.module.internal.utils.settings;

public enum EnumMBusMaintenanceMode {
	ON,
	OFF,
	UNKNOWN;
}
