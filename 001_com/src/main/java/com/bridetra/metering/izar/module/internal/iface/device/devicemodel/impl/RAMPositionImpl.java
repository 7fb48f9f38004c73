/*
 * Holds one position in a RAM range in EMF's reflective storage, and, unlike the other model
 * objects here, has setters for most of its attributes. Name, offset, size, mask, type, byte
 * order, ID and documentation are features of the Byte Definition class. They are read and written
 * by feature lookup rather than by Java inheritance, so the RAM_POSITION class must include them.
 * Documentation is the only attribute that can be unset. The two parameter lists are this class's
 * own features and are returned live.
 */
package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.impl;

import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.ByteDefinitionType;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.DataOrderType;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IParameter;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IRAMPosition;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>RAM Position</b></em>': a variable in a RAM range.
 * The parameters that read and write it are the opposite ends of their ReadsRam and WritesRam. <!-- end-user-doc -->
 */
public class RAMPositionImpl extends EObjectImpl implements IRAMPosition {

	/**
	 * The constructor is protected, so instances come from same-package code or subclasses rather
	 * than from direct construction elsewhere.
	 */
	protected RAMPositionImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DeviceModelPackageImpl.Literals.RAM_POSITION;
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
		return (String) eGet(DeviceModelPackageImpl.eINSTANCE.getByteDefinition_Name(), true);
	}

	@Override
	public void setName(final String newValue) {
		eSet(DeviceModelPackageImpl.eINSTANCE.getByteDefinition_Name(), newValue);
	}

	@Override
	public long getOffset() {
		// The feature value is a boxed Long, and unboxing throws a NullPointerException if it is
		// null, so this needs a default or an earlier setOffset.
		return (Long) eGet(DeviceModelPackageImpl.eINSTANCE.getByteDefinition_Offset(), true);
	}

	@Override
	public void setOffset(final long newValue) {
		// The long is autoboxed to a Long before eSet, which matches the type that getOffset casts
		// back to.
		eSet(DeviceModelPackageImpl.eINSTANCE.getByteDefinition_Offset(), newValue);
	}

	@Override
	public long getSize() {
		return (Long) eGet(DeviceModelPackageImpl.eINSTANCE.getByteDefinition_Size(), true);
	}

	@Override
	public void setSize(final long newValue) {
		eSet(DeviceModelPackageImpl.eINSTANCE.getByteDefinition_Size(), newValue);
	}

	@Override
	public String getMask() {
		// The mask is kept as a plain string, and this class does no parsing or checking of its
		// format.
		return (String) eGet(DeviceModelPackageImpl.eINSTANCE.getByteDefinition_Mask(), true);
	}

	@Override
	public void setMask(final String newValue) {
		eSet(DeviceModelPackageImpl.eINSTANCE.getByteDefinition_Mask(), newValue);
	}

	@Override
	public ByteDefinitionType getType() {
		return (ByteDefinitionType) eGet(DeviceModelPackageImpl.eINSTANCE.getByteDefinition_Type(), true);
	}

	@Override
	public void setType(final ByteDefinitionType newValue) {
		eSet(DeviceModelPackageImpl.eINSTANCE.getByteDefinition_Type(), newValue);
	}

	@Override
	public DataOrderType getByteOrder() {
		return (DataOrderType) eGet(DeviceModelPackageImpl.eINSTANCE.getByteDefinition_ByteOrder(), true);
	}

	@Override
	public void setByteOrder(final DataOrderType newValue) {
		eSet(DeviceModelPackageImpl.eINSTANCE.getByteDefinition_ByteOrder(), newValue);
	}

	@Override
	public String getID() {
		return (String) eGet(DeviceModelPackageImpl.eINSTANCE.getByteDefinition_ID(), true);
	}

	@Override
	public void setID(final String newValue) {
		eSet(DeviceModelPackageImpl.eINSTANCE.getByteDefinition_ID(), newValue);
	}

	@Override
	public String getDocumentation() {
		return (String) eGet(DeviceModelPackageImpl.eINSTANCE.getByteDefinition_Documentation(), true);
	}

	@Override
	public void setDocumentation(final String newValue) {
		eSet(DeviceModelPackageImpl.eINSTANCE.getByteDefinition_Documentation(), newValue);
	}

	@Override
	public void unsetDocumentation() {
		// This returns documentation to its default, after which isSetDocumentation reports false.
		eUnset(DeviceModelPackageImpl.eINSTANCE.getByteDefinition_Documentation());
	}

	@Override
	public boolean isSetDocumentation() {
		return eIsSet(DeviceModelPackageImpl.eINSTANCE.getByteDefinition_Documentation());
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<IParameter> getWrittenBy() {
		// This is the live list of parameters writing this position. Because it is the opposite
		// end of their WritesRam, changing it also changes the WritesRam lists of the parameters
		// involved.
		return (List<IParameter>) eGet(DeviceModelPackageImpl.eINSTANCE.getRAMPosition_WrittenBy(), true);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<IParameter> getReadBy() {
		return (List<IParameter>) eGet(DeviceModelPackageImpl.eINSTANCE.getRAMPosition_ReadBy(), true);
	}
} //RAMPositionImpl
