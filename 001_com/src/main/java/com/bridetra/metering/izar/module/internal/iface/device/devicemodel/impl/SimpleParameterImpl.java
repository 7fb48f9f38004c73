/*
 * Acts as the concrete form of the abstract ParameterImpl and adds no features of its own. It only
 * names the Simple Parameter class, so all of its accessors are inherited.
 */
package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.impl;

import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.ISimpleParameter;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Simple Parameter</b></em>'. <!-- end-user-doc -->
 */
public class SimpleParameterImpl extends ParameterImpl implements ISimpleParameter {

	protected SimpleParameterImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DeviceModelPackageImpl.Literals.SIMPLE_PARAMETER;
	}
} //SimpleParameterImpl
