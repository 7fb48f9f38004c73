package com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter;

import javax.measure.Unit;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Parameter With Unit</b></em>'.
 */
public interface IParameterWithUnit extends EObject {

    void setUnit(Unit<?> value);
}
