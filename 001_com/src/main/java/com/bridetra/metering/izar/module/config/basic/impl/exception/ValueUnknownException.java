package com.bridetra.metering.izar.module.config.basic.impl.exception;

import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.ParameterRuntimeException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameter;

/**
 * This exception should be thrown in case a Parameter is set to an unknown value.
 */
public final class ValueUnknownException extends ParameterRuntimeException {

    /**
     * Version of the serialized form.
     */
    private static final long serialVersionUID = -4217824355908081517L;

    /**
     * Both fields are transient and are lost when the exception is serialized.
     */
    private transient Object[] values;
    private transient Object value;

    /**
     * This constructor returns an instance of the Exception with a standard parameter
     * error message.
     * 
     * @param parameter The parameter that is is associated with this Exception.
     * @param values The list of possible values.
     * @param value The unknown value.
     */
    public ValueUnknownException(final IParameter parameter, final Object[] values,
                                 final Object value) {
        super(parameter, EnumParameterErrorMessage.VALUE_UNKNOWN);
        // A copy, so later changes to the caller's array do not alter the exception; the elements
        // themselves are shared.
        this.values = values == null ? null : values.clone();
        this.value = value;
        // Arguments are added only when non-null, so with null values the unknown value becomes
        // the first argument instead of the second.
        if (this.values != null) {
            super.addArgument(this.values);
        }
        if (this.value != null) {
            super.addArgument(this.value);
        }
    }

    /**
     * Get the list of possible values.
     * 
     * @return The list of possible values.
     */
    private Object[] getValues() {
        // Returns a copy so callers cannot change the stored array.
        return values == null ? null : values.clone();
    }

    /**
     * Set the list of possible values.
     * 
     * @param values The new list of possible values.
     */
    private void setValues(final Object[] values) {
        this.values = values == null ? null : values.clone();
    }

    /**
     * Get the unknown value.
     * 
     * @return The unknown value.
     */
    private Object getValue() {
        return value;
    }

    /**
     * Set the unknown value.
     * 
     * @param value The new unknown value.
     */
    private void setValue(final Object value) {
        this.value = value;
    }
}
