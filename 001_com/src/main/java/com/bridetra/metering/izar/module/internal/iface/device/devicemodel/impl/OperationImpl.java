/*
 * Extends ServiceImpl, so it inherits the reflective name, documentation and NLS key accessors,
 * and adds read-only getters for its default operation and suffix.
 */
package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.impl;

import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.EnumDeviceOperation;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IOperation;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Operation</b></em>'. <!-- end-user-doc -->
 */
public class OperationImpl extends ServiceImpl implements IOperation {

	protected OperationImpl() {
		super();
	}

	/**
	 * Overriding the static class makes the inherited Service getters look up their features on
	 * the Operation class, so that class must include them.
	 */
	@Override
	protected EClass eStaticClass() {
		return DeviceModelPackageImpl.Literals.OPERATION;
	}

	@Override
	public EnumDeviceOperation getDefaultOperation() {
		return (EnumDeviceOperation) eGet(DeviceModelPackageImpl.eINSTANCE.getOperation_DefaultOperation(), true);
	}

	@Override
	public String getSuffix() {
		return (String) eGet(DeviceModelPackageImpl.eINSTANCE.getOperation_Suffix(), true);
	}
} //OperationImpl
