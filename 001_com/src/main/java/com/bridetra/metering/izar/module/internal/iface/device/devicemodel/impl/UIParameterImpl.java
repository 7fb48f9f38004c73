/*
 * Links a UI entry to a device model parameter and adds how it is shown: a name, an array type,
 * and the user groups allowed to read and write it. Values are held in EMF's reflective storage
 * and are read-only, with no setters.
 */
package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.impl;

import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.ArrayType;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IParameter;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IUIParameter;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.UserGroup;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>UI Parameter</b></em>'. <!-- end-user-doc -->
 */
public class UIParameterImpl extends EObjectImpl implements IUIParameter {

	protected UIParameterImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DeviceModelPackageImpl.Literals.UI_PARAMETER;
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
		return (String) eGet(DeviceModelPackageImpl.eINSTANCE.getUIParameter_Name(), true);
	}

	@Override
	public IParameter getParameter() {
		// With proxies resolved, the parameter returned is the loaded object rather than a
		// placeholder.
		return (IParameter) eGet(DeviceModelPackageImpl.eINSTANCE.getUIParameter_Parameter(), true);
	}

	@Override
	public ArrayType getArray() {
		return (ArrayType) eGet(DeviceModelPackageImpl.eINSTANCE.getUIParameter_Array(), true);
	}

	@Override
	public UserGroup getReadPermission() {
		// Read and write permissions are separate features, so a group may be allowed to read a
		// parameter but not to write it.
		return (UserGroup) eGet(DeviceModelPackageImpl.eINSTANCE.getUIParameter_ReadPermission(), true);
	}

	@Override
	public UserGroup getWritePermission() {
		return (UserGroup) eGet(DeviceModelPackageImpl.eINSTANCE.getUIParameter_WritePermission(), true);
	}
} //UIParameterImpl
