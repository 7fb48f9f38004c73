/*
 * Unchecked exception for device errors, carrying an IEnumErrorCode and optional context values;
 * callers do not have to declare it.
 */
package com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.exception.GeneralRuntimeException;
import com.bridetra.metering.izar.module.common.api.v1r0.exception.IEnumErrorCode;

@ApiBeanMarker
public class DeviceRuntimeException extends GeneralRuntimeException {

    private static final long serialVersionUID = -3509479603718578220L;

    public DeviceRuntimeException(IEnumErrorCode<?> code, Object... messageContext) {
        super(code, messageContext);
    }

    /**
     * Passes the cause to GeneralRuntimeException along with the context values, so the error
     * code, the cause and the context travel together.
     */
    public DeviceRuntimeException(IEnumErrorCode<?> code, Throwable e, Object... messageContext) {
        super(code, e, messageContext);
    }
}
