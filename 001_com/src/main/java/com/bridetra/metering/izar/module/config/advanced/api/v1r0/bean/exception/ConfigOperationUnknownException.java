package com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.exception;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;

/**
 * The exception represents the case that an operation name is unknown
 */
@ApiBeanMarker
public class ConfigOperationUnknownException extends DeviceException {
    private static final long serialVersionUID = -4922184751925339836L;
    /**
     * The unknown name is stored unchecked, so getOperationName returns whatever was passed,
     * including null.
     */
    private final String operationName;

    /**
     * Constructor
     *
     * @param operationName The config operation name, which was unknown
     */
    public ConfigOperationUnknownException(String operationName) {
        // The error code is always UNKNOWN_OPERATION. Only the name varies between instances.
        super(EnumDeviceErrorMessage.UNKNOWN_OPERATION);
        this.operationName = operationName;
    }

    /**
     * @return the operation name
     */
    public String getOperationName() {
        return operationName;
    }
}
