package com.bridetra.metering.izar.module.config.basic.impl.exception;

import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.ParameterRuntimeException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameter;

/**
 * This exception should be thrown in case a Parameter is inactive.
 */
public final class ParameterInactiveException extends ParameterRuntimeException {

    /**
     * Version of the serialized form.
     */
    private static final long serialVersionUID = 1462818992943053310L;

    /**
     * This constructor returns an instance of the Exception with a standard parameter
     * error message.
     * 
     * @param parameter The parameter that is is associated with this Exception.
     */
    public ParameterInactiveException(final IParameter parameter) {
        // Carries no state of its own; the message comes from PARAMETER_INACTIVE together with the
        // parameter handed to the superclass.
        super(parameter, EnumParameterErrorMessage.PARAMETER_INACTIVE);
    }

}
