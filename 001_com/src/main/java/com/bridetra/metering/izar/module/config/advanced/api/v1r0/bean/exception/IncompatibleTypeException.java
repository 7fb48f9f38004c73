package com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.exception;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.EnumParameterType;

/**
 * This exception is thrown, if an attribute value type could not be converted into the requested target type.
 */
@ApiBeanMarker
public class IncompatibleTypeException extends RuntimeException {
    private static final long serialVersionUID = 6167215448641583200L;
    private final EnumParameterType existingValueType;
    /**
     * At most one of targetType and targetValueType is set, since each constructor nulls the
     * other. getMessage checks targetType first.
     */
    private final Class<?> targetType;
    private final EnumParameterType targetValueType;

    /**
     * Constructor with a value type as target type
     *
     * @param existingValueType The current parameter value type
     * @param targetValueType   The target value type [optional]
     */
    public IncompatibleTypeException(EnumParameterType existingValueType, EnumParameterType targetValueType) {
        this.existingValueType = existingValueType;
        this.targetValueType = targetValueType;
        this.targetType = null;
    }

    /**
     * Constructor with a raw java type as target type
     *
     * @param existingValueType The current parameter value type [optional]
     * @param targetType        The target type
     */
    public IncompatibleTypeException(EnumParameterType existingValueType, Class<?> targetType) {
        this.existingValueType = existingValueType;
        this.targetValueType = null;
        this.targetType = targetType;
    }

    /**
     * No message is passed to super, so this override is the only source of the text. It is
     * rebuilt on every call.
     */
    @Override
    public String getMessage() {
        StringBuilder sb = new StringBuilder();
        sb.append("Could not convert attribute type ");
        // A null existing type prints "null". With targetType Integer.class the message is "Could
        // not convert attribute type null into the java type java.lang.Integer".
        if (this.existingValueType == null) {
            sb.append("null");
        } else {
            sb.append(this.existingValueType.name());
            sb.append(" with raw type ");
            sb.append(this.existingValueType.getClazz());
        }
        sb.append(" into ");
        // When both target fields are null, the message ends with "into null".
        if (this.targetType == null) {
            if (this.targetValueType == null) {
                sb.append("null");
            } else {
                sb.append("the value type ");
                sb.append(this.targetValueType.name());
            }
        } else {
            sb.append("the java type ");
            sb.append(this.targetType.getName());
        }
        return sb.toString();
    }
}
