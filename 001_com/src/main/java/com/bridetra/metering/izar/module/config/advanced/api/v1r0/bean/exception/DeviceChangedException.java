package com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.exception;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;

/**
 * This exception will be thrown if a different device was detected
 * during an active connection.
 */
@ApiBeanMarker
public class DeviceChangedException extends DeviceException {
    /**
     * Changing this value makes instances serialized with the old value fail to deserialize.
     */
    private static final long serialVersionUID = -3745024307586086801L;

    /**
     * Constructor
     */
    public DeviceChangedException() {
        // The error code is always CONNECTED_DEVICE_CHANGED. The constructors differ only in
        // whether a cause is chained.
        super(EnumDeviceErrorMessage.CONNECTED_DEVICE_CHANGED);
    }

    /**
     * Constructor
     *
     * @param e The cause
     */
    public DeviceChangedException(Throwable e) {
        super(EnumDeviceErrorMessage.CONNECTED_DEVICE_CHANGED, e);
    }
}
