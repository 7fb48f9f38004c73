/*
 * Implements a parameter that holds one value picked from a list of possible values, plus a unit.
 * All of it is kept through the reflective features defined in ParameterPackageImpl.
 */
package com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.impl;

import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.ISingleSelectionParameterValue;

import java.util.List;

import javax.measure.Unit;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Single Selection Parameter Value</b></em>'.
 *
 * @param <V> the type of the values <!-- end-user-doc -->
 */
public class SingleSelectionParameterValueImpl<V> extends ParameterValueImpl implements ISingleSelectionParameterValue<V> {

	protected SingleSelectionParameterValueImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ParameterPackageImpl.Literals.SINGLE_SELECTION_PARAMETER_VALUE;
	}

	@Override
	public void setUnit(final Unit<?> newValue) {
		// Unit comes from the ParameterWithUnit supertype, the same feature that
		// PrimitiveParameterValueImpl sets.
		eSet(ParameterPackageImpl.eINSTANCE.getParameterWithUnit_Unit(), newValue);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<V> getPossibleValues() {
		// Live, non-unique list: callers fill it directly, and the same value may appear twice.
		return (List<V>) eGet(ParameterPackageImpl.eINSTANCE.getSingleSelectionParameterValue_PossibleValues(), true);
	}

	@Override
	public V getSelection() {
		return (V) eGet(ParameterPackageImpl.eINSTANCE.getSingleSelectionParameterValue_Selection(), true);
	}

	@Override
	public void setSelection(final V newValue) {
		// Stores the value as given; nothing checks that it is one of getPossibleValues().
		eSet(ParameterPackageImpl.eINSTANCE.getSingleSelectionParameterValue_Selection(), newValue);
	}
} //SingleSelectionParameterValueImpl
