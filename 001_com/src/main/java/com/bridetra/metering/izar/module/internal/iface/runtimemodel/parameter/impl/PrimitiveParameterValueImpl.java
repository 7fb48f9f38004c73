/*
 * Implements a single-valued parameter that also carries a unit, storing both through the
 * reflective features defined in ParameterPackageImpl.
 */
package com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.impl;

import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IPrimitiveParameterValue;

import javax.measure.Unit;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Primitive Parameter Value</b></em>'. <!-- end-user-doc -->
 */
public class PrimitiveParameterValueImpl extends ParameterValueImpl implements IPrimitiveParameterValue {

	protected PrimitiveParameterValueImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ParameterPackageImpl.Literals.PRIMITIVE_PARAMETER_VALUE;
	}

	/**
	 * Unit belongs to ParameterWithUnit, a supertype of this class, so eSet accepts it here; the
	 * attribute type takes any object.
	 */
	@Override
	public void setUnit(final Unit<?> newValue) {
		eSet(ParameterPackageImpl.eINSTANCE.getParameterWithUnit_Unit(), newValue);
	}

	@Override
	public Object getValue() {
		return eGet(ParameterPackageImpl.eINSTANCE.getPrimitiveParameterValue_Value(), true);
	}

	@Override
	public void setValue(final Object newValue) {
		// The value is stored as given; nothing checks it against the parameter's Type.
		eSet(ParameterPackageImpl.eINSTANCE.getPrimitiveParameterValue_Value(), newValue);
	}
} //PrimitiveParameterValueImpl
