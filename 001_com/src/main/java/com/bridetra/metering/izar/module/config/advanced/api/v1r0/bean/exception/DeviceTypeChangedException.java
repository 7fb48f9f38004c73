package com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.exception;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;

/**
 * This exception will be thrown if an active connection exists
 * and the connected device does not fulfill the required device type
 * anymore.
 */
@ApiBeanMarker
public class DeviceTypeChangedException extends DeviceException {
    private static final long serialVersionUID = 1329963346078026151L;

    /**
     * Constructor
     */
    public DeviceTypeChangedException() {
        // The CONNECTED_DEVICE_CHANGED_TO_OTHER_TYPE code lets handlers tell this case apart from
        // DeviceChangedException, which uses CONNECTED_DEVICE_CHANGED.
        super(EnumDeviceErrorMessage.CONNECTED_DEVICE_CHANGED_TO_OTHER_TYPE);
    }

    /**
     * Constructor
     *
     * @param e The cause
     */
    public DeviceTypeChangedException(Throwable e) {
        // The error code is the same as the no-argument constructor, with the cause chained.
        super(EnumDeviceErrorMessage.CONNECTED_DEVICE_CHANGED_TO_OTHER_TYPE, e);
    }
}
