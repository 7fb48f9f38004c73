/*
 * Language-independent codes for device and communication failures. DeviceException and
 * DeviceRuntimeException accept one of these through IEnumErrorCode, and the text shown to the
 * user is built from the code elsewhere.
 */
package com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.exception.IEnumErrorCode;

/**
 * General language independent error messages.
 */
@ApiBeanMarker
public enum EnumDeviceErrorMessage implements IEnumErrorCode<EnumDeviceErrorMessage> {
    COMMUNICATION_DATA_ERROR,
    /**
     * DeviceException uses this code whenever it is built directly from an IOException, so every
     * I/O failure passed that way reports COMMUNICATION_FAILED.
     */
    COMMUNICATION_FAILED,
    COMMUNICATION_LAYER_UNAVAILABLE,
    COMMUNICATION_SETTINGS_UNAVAILABLE,
    COMMUNICATION_TIMEOUT,
    CONNECTED_DEVICE_CHANGED,
    CONNECTED_DEVICE_CHANGED_TO_OTHER_TYPE,
    LOGIN_FAILED,
    LOGIN_PASSWORD_INVALID,
    LOGIN_PASSWORD_MISSING,
    SERVICE_CREATION_FAILED,
    SERVICE_CREATION_FAILED_PARAMETER_SET_MISMATCH,
    UNKNOWN_OPERATION,
    UNSUPPORTED_OPERATION,
    OPERATION_EXECUTION_FAILED,
    OPERATION_EXECUTION_PROHIBITED,
    DEVICE_HANDLE_NULL,
    INTERNAL_ERROR,
    LIFETIME_TOO_SHORT,
    DEVICE_TEMP_TOO_HIGH,
    LOG_MEMORY_EMPTY,
    NO_RADIO_HARDWARE,
    PARAMETERS_MODIFIED_WRITE_BEFORE,
    LBUS_ENABLED,
    NO_LOG_MEMORY_AVAILABLE
}
