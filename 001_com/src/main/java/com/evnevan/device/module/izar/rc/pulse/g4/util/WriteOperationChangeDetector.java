/*
 * Decides, per setting of a write operation, whether any of that setting's RAM variables is among
 * the keys of the map of modified variables. Each public method names its group and hands it to
 * one shared search. The map's values are never read, so a variable counts as changed whatever
 * value it maps to. The methods keep no state, so the caller may ask them in any order.
 */
package com.evnevan.device.module.izar.rc.pulse.g4.util;

import com.evnevan.device.module.izar.rc.pulse.g4.EnumRamVariables;

import java.util.Map;

/**
 * Tells from the modified RAM variables which settings a write operation must send: each setting
 * is one command whose data is a RAM range, see WriteOperationTelegramCreator.
 */
public final class WriteOperationChangeDetector {

	/**
	 * The transmission scheme takes in radio control, timeout, sending services, the mobile and
	 * fixed periods and the slot and frame settings; a change to only one of them is enough, e.g.
	 * only R4_PERIOD_FIXED gives true.
	 */
	public boolean detectChangeTransmissionScheme(final Map<EnumRamVariables, ?> modified) {
		return any(modified, EnumRamVariables.RF_CONTROL, EnumRamVariables.RF_INSTALLATION_TIMEOUT, EnumRamVariables.RF_SENDING_SERVICES,
				EnumRamVariables.PERIOD_MOBILE, EnumRamVariables.R3_PERIOD_FIXED, EnumRamVariables.R4_PERIOD_FIXED,
				EnumRamVariables.R4SLOT_CFG_FRAMES_PER_BURST, EnumRamVariables.R4SLOT_CFG_SLOT_DISTANCE,
				EnumRamVariables.RF_MOBILE_FRAME_CONFIGURATION_FRAME_TYPE, EnumRamVariables.RF_MOBILE_FRAME_CONFIGURATION_FRAME_GAP);
	}

	/**
	 * Date and time form one setting: a change to SECONDS alone still reports the whole date-time
	 * setting as changed.
	 */
	public boolean detectChangeDateTime(final Map<EnumRamVariables, ?> modified) {
		return any(modified, EnumRamVariables.SECONDS, EnumRamVariables.MINUTES, EnumRamVariables.HOURS, EnumRamVariables.DATE);
	}

	public boolean detectChangeLifetime(final Map<EnumRamVariables, ?> modified) {
		return any(modified, EnumRamVariables.LIFETIME);
	}

	public boolean detectChangeDueDate(final Map<EnumRamVariables, ?> modified) {
		// All nine due date variables, the SC and EC ones included, lead to one setting.
		return any(modified, EnumRamVariables.DUE_DATE, EnumRamVariables.DUE_DATE_TIME, EnumRamVariables.DUE_DATE_SC,
				EnumRamVariables.DUE_DATE_SC_UNIT, EnumRamVariables.DUE_DATE_SC_VALUE, EnumRamVariables.DUE_DATE_EC,
				EnumRamVariables.DUE_DATE_EC_MULTIPLIER, EnumRamVariables.DUE_DATE_EC_SIZE, EnumRamVariables.DUE_DATE_EC_NUMBER);
	}

	public boolean detectChangeOwnershipNumber(final Map<EnumRamVariables, ?> modified) {
		return any(modified, EnumRamVariables.OWNERSHIP_NUMBER_DIF, EnumRamVariables.OWNERSHIP_NUMBER_VIF,
				EnumRamVariables.OWNERSHIP_NUMBER_VIFE, EnumRamVariables.OWNERSHIP_NUMBER_LENGTH, EnumRamVariables.OWNERSHIP_NUMBER);
	}

	/**
	 * COUNTER_INDEX is grouped with the pulse weight variables, so changing only it still reports
	 * the pulse weight as changed.
	 */
	public boolean detectPulseweight(final Map<EnumRamVariables, ?> modified) {
		return any(modified, EnumRamVariables.NUMERATOR, EnumRamVariables.DENOMINATOR, EnumRamVariables.PULSE_WEIGHT_VIF,
				EnumRamVariables.COUNTER_INDEX);
	}

	public boolean detectChangeFunctionProfile(final Map<EnumRamVariables, ?> modified) {
		return any(modified, EnumRamVariables.ALARM_DURATION_DAYS, EnumRamVariables.LEAKAGE_THRESHOLD_MINUTES,
				EnumRamVariables.LEAKAGE_ANALYSIS_DURATION_DAYS, EnumRamVariables.STOPPED_METER_THRESHOLD_DAYS, EnumRamVariables.OVERFLOWRATE,
				EnumRamVariables.OVERFLOWRATE_DURATION_MINUTES, EnumRamVariables.UNDERFLOWRATE, EnumRamVariables.UNDERFLOWRATE_DURATION,
				EnumRamVariables.BACKFLOW_DURATION_PULSES);
	}

	/**
	 * Returns true at the first variable found, so the argument order only affects speed; an empty
	 * variable list gives false.
	 */
	private static boolean any(final Map<EnumRamVariables, ?> modified, final EnumRamVariables... variables) {
		for (final EnumRamVariables variable : variables) {
			if (modified.containsKey(variable)) {
				return true;
			}
		}
		return false;
	}
}
