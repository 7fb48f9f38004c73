/*
 * Holds a device service, a list of services and a list of default parameter groups, in EMF's
 * reflective storage. It owns no fields: each getter asks eGet for a feature looked up on the
 * package singleton, then casts the result. Both getters return the object's live lists, and there
 * are no setters, so callers add or remove entries through those lists.
 */
package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.impl;

import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDefaultParameterGroup;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDeviceService;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IService;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Device Service</b></em>'. <!-- end-user-doc -->
 */
public class DeviceServiceImpl extends EObjectImpl implements IDeviceService {

	protected DeviceServiceImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DeviceModelPackageImpl.Literals.DEVICE_SERVICE;
	}

	/**
	 * All features are held by the reflective EObject storage.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<IService> getService() {
		// Passing true makes eGet resolve proxy entries before returning them, and the unchecked
		// cast relies on the feature's type in the package being IService.
		return (List<IService>) eGet(DeviceModelPackageImpl.eINSTANCE.getDeviceService_Service(), true);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<IDefaultParameterGroup> getDefaultParameters() {
		return (List<IDefaultParameterGroup>) eGet(DeviceModelPackageImpl.eINSTANCE.getDeviceService_DefaultParameters(), true);
	}
} //DeviceServiceImpl
