package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.impl;

import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDeviceGUI;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IUIDefinition;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Device GUI</b></em>'. <!-- end-user-doc -->
 */
public class DeviceGUIImpl extends EObjectImpl implements IDeviceGUI {

	protected DeviceGUIImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DeviceModelPackageImpl.Literals.DEVICE_GUI;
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
	public List<IUIDefinition> getUIDefinition() {
		return (List<IUIDefinition>) eGet(DeviceModelPackageImpl.eINSTANCE.getDeviceGUI_UIDefinition(), true);
	}
} //DeviceGUIImpl
