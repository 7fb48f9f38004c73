/*
 * Names extra device operations beyond the standard steps: starting radio installation telegrams
 * or readouts, reading the error, periodical, numbered and legal logs, resetting those logs along
 * with counters, times and due dates, and starting or stopping test modes.
 */
package com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.operation;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

@ApiBeanMarker
public enum EnumDeviceOperation {

	START_RADIO_INSTALLATION_TELEGRAM,

	START_DEVICE_READOUT,

	RESET_OPERATING_TIME,

	RESET_LOG_ERROR,

	RESET_ERROR_TIME,

	RESET_COUNTERS_AND_LOGS,

	RESET_EDL21_VALUE,

	READ_LOGS,

	READ_LOG_ERROR,

	READ_LOG_PERIODICAL,

	READ_LOG_1,

	READ_LOG_2,

	READ_LOG_3,

	READ_LOG_4,

	READ_LOG_LEGAL,

	START_TESTMODE_VOLUME,

	STOP_TESTMODE_VOLUME,

	START_TESTMODE_ENERGY,

	RESET_LOG_PERIODICAL,

	RESET_LOG_1,

	RESET_LOG_2,

	RESET_LOG_3,

	RESET_LOG_4,

	RESET_LOG_LEGAL,

	RESET_DUE_DATES,

	RESET_LOGS

}
