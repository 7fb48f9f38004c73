package com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter;

/**
 * An entry of a table parameter: one parameter value of a row.
 */
public interface ITableEntry {

    IParameterValue getParameterValue();
}
