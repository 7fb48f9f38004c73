/*
 * Unchecked version of ParameterException, pairing an EnumParameterErrorMessage with the
 * IParameter it concerns so callers do not have to declare it.
 */
package com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.exception.GeneralRuntimeException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameter;

@ApiBeanMarker
public class ParameterRuntimeException extends GeneralRuntimeException {

    private static final long serialVersionUID = -2931634879139128320L;

    /**
     * Transient, so a deserialized instance returns null from getParameter.
     */
    private transient IParameter parameter = null;

    public ParameterRuntimeException(IParameter parameter, EnumParameterErrorMessage detailMessage) {
        super(detailMessage, parameter);
        this.parameter = parameter;
    }

    public ParameterRuntimeException(IParameter parameter, EnumParameterErrorMessage detailMessage, Throwable cause) {
        // The parameter is passed as message context together with the cause, so both constructors
        // give the message the same context value.
        super(detailMessage, cause, parameter);
        this.parameter = parameter;
    }

    public IParameter getParameter() {
        return this.parameter;
    }
}
