/*
 * Holds one read-back parameter state as fixed fields that are set once in the constructor and
 * handed out by the getters. Nothing is computed except two things: the possible values are
 * wrapped in a read-only view, and the nullable read-only and valid flags are turned into plain
 * booleans.
 */
package com.bridetra.metering.izar.module.config.basic.impl.device;

import com.bridetra.metering.izar.module.common.api.v1r0.exception.IEnumErrorCode;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.ConfigParamOut;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.EnumParameterMultiplicity;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.EnumParameterType;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameter;

import java.util.Collections;
import java.util.List;

import javax.measure.Unit;

/**
 * Basic implementation for <code>ConfigParamOut</code>: the state of a parameter as read from the
 * device model. Read-only and valid may be left out (<code>null</code>); they then count as false.
 *
 * @param <T> the type of the value
 */
public final class ConfigParamOutImpl<T> extends ConfigParamOut<T> {

    private final IParameter parameter;
    private final EnumParameterType type;
    private final EnumParameterMultiplicity multiplicity;
    private final T value;
    private final boolean active;
    private final Boolean readOnly;
    private final Boolean valid;
    private final List<T> possibleValues;
    private final Unit<?> unit;
    private final IEnumErrorCode<?> errorCode;

    public ConfigParamOutImpl(final IParameter parameter, final EnumParameterType type, final EnumParameterMultiplicity multiplicity,
            final T value, final boolean active, final Boolean readOnly, final Boolean valid, final List<? extends T> possibleValues,
            final Unit<?> unit, final IEnumErrorCode<?> errorCode) {
        this.parameter = parameter;
        this.type = type;
        this.multiplicity = multiplicity;
        this.value = value;
        this.active = active;
        this.readOnly = readOnly;
        this.valid = valid;
        // A null list stays null rather than becoming empty. The wrapper is a view, so later
        // changes to the caller's list still show through, but nothing can be added through this
        // object. Because the view rejects writes, it can widen List<? extends T> to List<T>.
        this.possibleValues = possibleValues == null ? null : Collections.unmodifiableList(possibleValues);
        this.unit = unit;
        this.errorCode = errorCode;
    }

    @Override
    public IParameter getParameter() {
        return parameter;
    }

    @Override
    public EnumParameterType getType() {
        return type;
    }

    @Override
    public EnumParameterMultiplicity getMultiplicity() {
        return multiplicity;
    }

    @Override
    public T getValue() {
        return value;
    }

    @Override
    public List<T> getPossibleValue() {
        // Returns null when the constructor was given null.
        return possibleValues;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public boolean isReadOnly() {
        // Comparing with Boolean.TRUE avoids unboxing a null, which would throw
        // NullPointerException. For example, readOnly null gives false and Boolean.FALSE gives
        // false.
        return Boolean.TRUE.equals(readOnly);
    }

    @Override
    public boolean isValid() {
        // Works the same way as isReadOnly: only a stored Boolean.TRUE yields true.
        return Boolean.TRUE.equals(valid);
    }

    @Override
    public Unit<?> getUnit() {
        return unit;
    }

    @Override
    public IEnumErrorCode<?> getErrorCode() {
        return errorCode;
    }

}
