/*
 * Holds a named RAM range in EMF's reflective storage. The name and the role lists are features of
 * the Data class, while the positions and the start and end addresses are RAM Data's own. The
 * RAM_DATA class must therefore carry both sets, or eGet rejects the lookup. The unset methods
 * return a role list to its default, and the matching isSet methods report whether it holds a
 * non-default value.
 */
package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.impl;

import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.EnumUserRole;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IRAMData;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IRAMPosition;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>RAM Data</b></em>'. <!-- end-user-doc -->
 */
public class RAMDataImpl extends EObjectImpl implements IRAMData {

	protected RAMDataImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DeviceModelPackageImpl.Literals.RAM_DATA;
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
		return (String) eGet(DeviceModelPackageImpl.eINSTANCE.getData_Name(), true);
	}

	/**
	 * The value is stored through eSet, which also notifies any adapters attached to this object.
	 */
	@Override
	public void setName(final String newValue) {
		eSet(DeviceModelPackageImpl.eINSTANCE.getData_Name(), newValue);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<EnumUserRole> getReadRoles() {
		return (List<EnumUserRole>) eGet(DeviceModelPackageImpl.eINSTANCE.getData_ReadRoles(), true);
	}

	@Override
	public void unsetReadRoles() {
		// This unsets the list rather than clearing it, so the list returns to its default state
		// and isSetReadRoles then reports false.
		eUnset(DeviceModelPackageImpl.eINSTANCE.getData_ReadRoles());
	}

	@Override
	public boolean isSetReadRoles() {
		return eIsSet(DeviceModelPackageImpl.eINSTANCE.getData_ReadRoles());
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<EnumUserRole> getWriteRoles() {
		return (List<EnumUserRole>) eGet(DeviceModelPackageImpl.eINSTANCE.getData_WriteRoles(), true);
	}

	@Override
	public void unsetWriteRoles() {
		eUnset(DeviceModelPackageImpl.eINSTANCE.getData_WriteRoles());
	}

	@Override
	public boolean isSetWriteRoles() {
		return eIsSet(DeviceModelPackageImpl.eINSTANCE.getData_WriteRoles());
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<IRAMPosition> getRAMPosition() {
		return (List<IRAMPosition>) eGet(DeviceModelPackageImpl.eINSTANCE.getRAMData_RAMPosition(), true);
	}

	@Override
	public Integer getRAMStartAddress() {
		// The address is returned boxed, so callers must handle null before unboxing it.
		return (Integer) eGet(DeviceModelPackageImpl.eINSTANCE.getRAMData_RAMStartAddress(), true);
	}

	@Override
	public Integer getRAMEndAddress() {
		return (Integer) eGet(DeviceModelPackageImpl.eINSTANCE.getRAMData_RAMEndAddress(), true);
	}
} //RAMDataImpl
