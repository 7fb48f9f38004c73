package com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.exception;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;

/**
 * This exception represents the case that the login to a config device was not successful.
 */
@ApiBeanMarker
public class DeviceLoginException extends DeviceException {
    private static final long serialVersionUID = -4922184751925339836L;

    /**
     * Constructor
     */
    public DeviceLoginException() {
        // The error code is always LOGIN_FAILED, with or without a cause.
        super(EnumDeviceErrorMessage.LOGIN_FAILED);
    }

    /**
     * Constructor
     *
     * @param e The cause
     */
    public DeviceLoginException(Exception e) {
        // The cause must be an Exception, so an Error cannot be chained through this constructor.
        super(EnumDeviceErrorMessage.LOGIN_FAILED, e);
    }
}
