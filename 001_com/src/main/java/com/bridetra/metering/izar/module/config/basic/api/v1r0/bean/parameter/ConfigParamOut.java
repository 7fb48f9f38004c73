/*
 * Read-only view of one configuration parameter whose contents subclasses supply: its identity,
 * value type and multiplicity, the current value and any allowed values, active, read-only and
 * validity flags, a unit and an error code.
 */
package com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.exception.IEnumErrorCode;

import java.util.List;

import javax.measure.Unit;

@ApiBeanMarker
public abstract class ConfigParamOut<T> {
    public abstract IParameter getParameter();

    public abstract EnumParameterType getType();

    public abstract EnumParameterMultiplicity getMultiplicity();

    public abstract T getValue();

    public abstract List<T> getPossibleValue();

    public abstract boolean isActive();

    public abstract boolean isReadOnly();

    public abstract boolean isValid();

    public abstract Unit<?> getUnit();

    public abstract IEnumErrorCode<?> getErrorCode();
}
