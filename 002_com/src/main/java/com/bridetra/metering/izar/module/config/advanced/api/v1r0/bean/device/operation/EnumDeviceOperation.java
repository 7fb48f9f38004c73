/*
 * Names the device operations that can be requested: starting an installation telegram or readout,
 * resetting times, counters or logs, and reading logs.
 */
package com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.operation;

/**
 * <h3>Enumeration of device operations</h3>
 * List all device operation.
 *
 */
public enum EnumDeviceOperation {
  START_RADIO_INSTALLATION_TELEGRAM,
  START_DEVICE_READOUT,
  RESET_OPERATING_TIME,
  RESET_ERROR_LOG,
  RESET_ERROR_TIME,
  RESET_COUNTERS_AND_LOGS,
  RESET_EDL21_VALUE,
  READ_LOGS,
  READ_ERROR_LOG,
  READ_LOG_1,
  READ_LOG_2,
  READ_LOG_3
}
