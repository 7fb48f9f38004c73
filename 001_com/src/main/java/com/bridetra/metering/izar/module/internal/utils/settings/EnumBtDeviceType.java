/*
 * Three constants, ALL, BTR and OH, with no fields or behaviour.
 */
package com.bridetra.metering.izar.module.internal.utils.settings;

public enum EnumBtDeviceType {
	ALL,
	BTR,
	OH;
}
