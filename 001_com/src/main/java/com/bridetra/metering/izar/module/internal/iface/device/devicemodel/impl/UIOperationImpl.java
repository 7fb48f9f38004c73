/*
 * Links a UI entry to a device operation, with a long-running flag and the user group allowed to
 * execute it. All values are read through EMF's reflective storage, and there are no setters.
 */
package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.impl;

import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IOperation;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IUIOperation;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.UserGroup;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>UI Operation</b></em>'. <!-- end-user-doc -->
 */
public class UIOperationImpl extends EObjectImpl implements IUIOperation {

	protected UIOperationImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DeviceModelPackageImpl.Literals.UI_OPERATION;
	}

	/**
	 * All features are held by the reflective EObject storage.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	@Override
	public IOperation getDeviceOperation() {
		// Proxy resolution is on, so a reference to an operation in another resource is loaded
		// before it is returned.
		return (IOperation) eGet(DeviceModelPackageImpl.eINSTANCE.getUIOperation_DeviceOperation(), true);
	}

	@Override
	public boolean isLongRunning() {
		// Unboxing needs a non-null value, so a null feature value throws a NullPointerException
		// here.
		return (Boolean) eGet(DeviceModelPackageImpl.eINSTANCE.getUIOperation_LongRunning(), true);
	}

	@Override
	public UserGroup getExecutePermission() {
		return (UserGroup) eGet(DeviceModelPackageImpl.eINSTANCE.getUIOperation_ExecutePermission(), true);
	}
} //UIOperationImpl
