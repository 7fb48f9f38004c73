package com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter;

import java.util.List;

/**
 * A representation of the model object '<em><b>Single Selection Parameter Value</b></em>': one value
 * selected out of possible values.
 *
 * @param <V> the type of the values
 */
public interface ISingleSelectionParameterValue<V> extends IParameterValue, IParameterWithUnit {

    List<V> getPossibleValues();

    V getSelection();

    void setSelection(V value);
}
