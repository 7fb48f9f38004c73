/*
 * Concrete DeviceData object, created by the factory for classifier id 1. Its getters read the
 * Name attribute and the Data containment list reflectively through eGet, using the feature
 * objects of the package singleton.
 */
package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.impl;

import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IData;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDeviceData;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Device Data</b></em>'. <!-- end-user-doc -->
 */
public class DeviceDataImpl extends EObjectImpl implements IDeviceData {

	protected DeviceDataImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DeviceModelPackageImpl.Literals.DEVICE_DATA;
	}

	/**
	 * All features are held by the reflective EObject storage.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	@Override
	public String getName() {
		return (String) eGet(DeviceModelPackageImpl.eINSTANCE.getDeviceData_Name(), true);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<IData> getData() {
		// The many-valued feature comes back as the object's own list, so adding an IData to it
		// makes this object that IData's container.
		return (List<IData>) eGet(DeviceModelPackageImpl.eINSTANCE.getDeviceData_Data(), true);
	}
} //DeviceDataImpl
