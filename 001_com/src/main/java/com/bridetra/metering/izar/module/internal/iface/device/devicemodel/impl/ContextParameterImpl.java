/*
 * Concrete ContextParameter object, created by the factory for classifier id 13.
 */
package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.impl;

import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IContextParameter;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Context Parameter</b></em>'. <!-- end-user-doc -->
 */
public class ContextParameterImpl extends ParameterImpl implements IContextParameter {

	protected ContextParameterImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// That class has Parameter and Context as super types, so the object carries feature ids 0
		// to 12.
		return DeviceModelPackageImpl.Literals.CONTEXT_PARAMETER;
	}
} //ContextParameterImpl
