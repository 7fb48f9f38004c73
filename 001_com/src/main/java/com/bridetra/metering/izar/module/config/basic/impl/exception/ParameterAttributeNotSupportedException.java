package com.bridetra.metering.izar.module.config.basic.impl.exception;

import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.parameter.ParameterAttribute;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.ParameterRuntimeException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameter;

/**
 * This exception should be thrown in case a Parameter does not support a specific
 * ParameterAttribute.
 */
public final class ParameterAttributeNotSupportedException extends ParameterRuntimeException {

    /**
     * Version of the serialized form.
     */
    private static final long serialVersionUID = -3418929007630675680L;

    /**
     * Transient, so the attribute is not kept when the exception is serialized and is null after
     * deserialization.
     */
    private transient ParameterAttribute<?> parameterAttribute;

    /**
     * This constructor returns an instance of the Exception with a standard parameter
     * error message.
     * 
     * @param parameter The parameter that is is associated with this Exception.
     * @param parameterAttribute The attribute that is not supported by the parameter.
     */
    public ParameterAttributeNotSupportedException(final IParameter parameter,
                                                   final ParameterAttribute<?> parameterAttribute) {
        super(parameter, EnumParameterErrorMessage.PARAMETER_ATTRIBUTE_NOT_SUPPORTED);
        this.parameterAttribute = parameterAttribute;
        // The attribute is also handed to the superclass as a message argument, with no null
        // check.
        super.addArgument(this.parameterAttribute);
    }

    /**
     * Get the attribute that is not supported by the parameter.
     * 
     * @return The attribute that is not supported by the parameter.
     */
    private ParameterAttribute<?> getParameterAttribute() {
        return parameterAttribute;
    }

    /**
     * Set the attribute that is not supported by the parameter.
     * 
     * @param parameterAttribute The new attribute that is not supported by the parameter.
     */
    private void setParameterAttribute(final ParameterAttribute<?> parameterAttribute) {
        this.parameterAttribute = parameterAttribute;
    }
}
