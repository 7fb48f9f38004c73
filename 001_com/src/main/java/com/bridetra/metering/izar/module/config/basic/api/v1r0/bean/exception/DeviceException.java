package com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.exception.GeneralException;
import com.bridetra.metering.izar.module.common.api.v1r0.exception.IEnumErrorCode;

import java.io.IOException;

@ApiBeanMarker
public class DeviceException extends GeneralException {

    private static final long serialVersionUID = -3509479603718578220L;

    public DeviceException(IEnumErrorCode<?> code) {
        super(code);
    }

    /**
     * Carries an empty context array, so the message gets no context values.
     */
    public DeviceException(IEnumErrorCode<?> code, Throwable e) {
        super(code, e, new Object[0]);
    }

    /**
     * Every I/O failure maps to COMMUNICATION_FAILED, with the IOException as cause and no context
     * values.
     */
    public DeviceException(IOException e) {
        super(EnumDeviceErrorMessage.COMMUNICATION_FAILED, e, new Object[0]);
    }

    /**
     * Creates an exception with the values that make up the concrete message.
     * @param messageCode message definition
     * @param messageContext values that make up the concrete message
     */
    public DeviceException(IEnumErrorCode<?> messageCode, Object... messageContext) {
        super(messageCode, messageContext);
    }
}
