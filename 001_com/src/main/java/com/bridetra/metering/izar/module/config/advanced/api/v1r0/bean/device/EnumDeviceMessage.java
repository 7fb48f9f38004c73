package com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * Messages asking the user for some kind of action on a device.
 *
 */
@Deprecated
@ApiBeanMarker
public enum EnumDeviceMessage {

	/**
	 * The whole enum is deprecated; removing a constant breaks callers that still name it.
	 */
	ASK_USER_CHANGED_SECURITY_PROFILE_A_TO_B,

	ASK_CHANGE_UNIT_KOMMA,

	ASK_DELETE_VALUES_AND_LOG,

	ASK_DELETE_ERROR_LOGS,

	ASK_RESET_ALARMS;
}
