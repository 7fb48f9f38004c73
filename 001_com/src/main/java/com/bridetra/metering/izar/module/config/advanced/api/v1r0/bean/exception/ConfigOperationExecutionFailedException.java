package com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.exception;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;

/**
 * The exception represents the case that an config operation could not be executed
 */
@ApiBeanMarker
public class ConfigOperationExecutionFailedException extends DeviceException {
    private static final long serialVersionUID = -4922184751925339836L;
    /**
     * Kept next to the fixed OPERATION_EXECUTION_FAILED code so that callers can tell which
     * operation failed. It is stored as passed without a check, so it may be null.
     */
    private final String operationName;

    /**
     * Constructor
     *
     * @param operationName The name of the config operation, which was not successful
     */
    public ConfigOperationExecutionFailedException(String operationName) {
        super(EnumDeviceErrorMessage.OPERATION_EXECUTION_FAILED);
        this.operationName = operationName;
    }

    /**
     * Constructor
     *
     * @param operationName The name of the config operation, which was not successful
     * @param e             The cause
     */
    public ConfigOperationExecutionFailedException(String operationName, Throwable e) {
        // Same error code as the single-argument constructor. The only difference is the chained
        // cause.
        super(EnumDeviceErrorMessage.OPERATION_EXECUTION_FAILED, e);
        this.operationName = operationName;
    }

    /**
     * @return the name of the config operation
     */
    public String getOperationName() {
        return operationName;
    }
}
