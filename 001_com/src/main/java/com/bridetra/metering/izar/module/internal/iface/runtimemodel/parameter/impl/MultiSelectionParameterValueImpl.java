/*
 * Gives a parameter value whose selection is a list drawn from a list of possible values. Both
 * lists are kept in EMF's reflective storage through features that are looked up in
 * ParameterPackageImpl on each call.
 */
package com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.impl;

import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IMultiSelectionParameterValue;

import java.util.List;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Multi Selection Parameter Value</b></em>'.
 *
 * @param <V> the type of the values <!-- end-user-doc -->
 */
public class MultiSelectionParameterValueImpl<V> extends ParameterValueImpl implements IMultiSelectionParameterValue<V> {

	protected MultiSelectionParameterValueImpl() {
		super();
	}

	/**
	 * Tells EMF that this object is a MultiSelectionParameterValue, so eGet accepts that class's
	 * own PossibleValues and Selection features as well as the inherited ones.
	 */
	@Override
	protected EClass eStaticClass() {
		return ParameterPackageImpl.Literals.MULTI_SELECTION_PARAMETER_VALUE;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<V> getPossibleValues() {
		return (List<V>) eGet(ParameterPackageImpl.eINSTANCE.getMultiSelectionParameterValue_PossibleValues(), true);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<V> getSelection() {
		// There is no setter; callers change the returned live list directly. Because the feature
		// is non-unique, the same value can be selected twice.
		return (List<V>) eGet(ParameterPackageImpl.eINSTANCE.getMultiSelectionParameterValue_Selection(), true);
	}
} //MultiSelectionParameterValueImpl
