package com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.exception;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;

/**
 * This exception is thrown, when no device could be found during a scan
 */
@ApiBeanMarker
public class ScanFatalException extends DeviceException {
    private static final long serialVersionUID = -8011315288902727063L;

    /**
     * Constructor
     *
     * @param message The error message
     */
    public ScanFatalException(EnumDeviceErrorMessage message) {
        // The error code is chosen by the caller. This class only marks that the scan found no
        // device at all.
        super(message);
    }

    /**
     * Constructor
     *
     * @param message The error message
     * @param e       The cause
     */
    public ScanFatalException(EnumDeviceErrorMessage message, Throwable e) {
        super(message, e);
    }

    /**
     * Constructor
     *
     * @param e The cause
     */
    public ScanFatalException(DeviceException e) {
        // The error code is copied from the wrapped DeviceException, which also becomes the cause.
        // A null argument throws NullPointerException.
        super(e.getErrorCode(), e);
    }
}
