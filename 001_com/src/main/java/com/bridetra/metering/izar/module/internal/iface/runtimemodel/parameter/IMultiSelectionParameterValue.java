package com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter;

import java.util.List;

/**
 * A representation of the model object '<em><b>Multi Selection Parameter Value</b></em>': any number of
 * values selected out of possible values.
 *
 * @param <V> the type of the values
 */
public interface IMultiSelectionParameterValue<V> extends IParameterValue {

    List<V> getPossibleValues();

    List<V> getSelection();
}
