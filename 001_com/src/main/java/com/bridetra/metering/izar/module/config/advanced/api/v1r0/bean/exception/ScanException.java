package com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.exception;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;

/**
 * This exception is thrown, when some devices could not be scanned
 */
@ApiBeanMarker
public class ScanException extends DeviceException {
    private static final long serialVersionUID = -2680034626586853310L;

    /**
     * Constructor
     *
     * @param message The error message
     */
    public ScanException(EnumDeviceErrorMessage message) {
        // The error code is whatever the caller supplies. Unlike the other device exceptions here,
        // it is not fixed.
        super(message);
    }

    /**
     * Constructor
     *
     * @param message The error message
     * @param e       The cause
     */
    public ScanException(EnumDeviceErrorMessage message, Throwable e) {
        super(message, e);
    }

    /**
     * Constructor
     *
     * @param e The cause
     */
    public ScanException(DeviceException e) {
        // The wrapped exception's error code is reused, so the scan failure reports the same code
        // as its cause. A null argument throws NullPointerException here.
        super(e.getErrorCode(), e);
    }
}
