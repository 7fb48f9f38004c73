package com.bridetra.metering.izar.module.internal.utils.enums;

/**
 * This enum represents the possible values for the parameter defining how to proceed with
 * the security level of the device
 * 
 */
public enum EnumDeviceSecurityLevel {
	
	/**
	 * keep the existing device security level
	 */
	KEEP_EXISTING,
		
	/**
	 * Overwrite with the default security level of the device type.
	 */
	OVERWRITE_WITH_DEFAULT,
	/**
	 * Overwrite with a special security level
	 */
	OVERWRITE_WITH_SPECIAL
}
