package com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter;

/**
 * A representation of the model object '<em><b>Primitive Parameter Value</b></em>': a parameter with a
 * single value (number, text, date, time, hex string ...).
 */
public interface IPrimitiveParameterValue extends IParameterValue, IParameterWithUnit {

    Object getValue();

    void setValue(Object value);
}
