/*
 * Models one byte of device RAM as an EMF object whose offset, byte value and modified-bit byte
 * live in the reflective feature storage, looked up through the features of RamPackageImpl. The
 * PartOf list is the opposite end of a RAM value's ConsistsOf reference, so EMF keeps both lists
 * in step when either side changes.
 */
package com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.impl;

import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRAMByteValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRAMValue;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>RAM Byte Value</b></em>'. <!-- end-user-doc -->
 */
public class RAMByteValueImpl extends EObjectImpl implements IRAMByteValue {

	/**
	 * Protected; RamFactoryImpl in the same package creates the instances.
	 */
	protected RAMByteValueImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RamPackageImpl.Literals.RAM_BYTE_VALUE;
	}

	/**
	 * All features are held by the reflective EObject storage.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	@Override
	public Integer getOffset() {
		// The attribute has the Integer object type, unlike the primitive long offset of a RAM
		// value, which matches the Integer keys of the cache's offset index; an unset offset reads
		// as null.
		return (Integer) eGet(RamPackageImpl.eINSTANCE.getRAMByteValue_Offset(), true);
	}

	@Override
	public void setOffset(final Integer newValue) {
		eSet(RamPackageImpl.eINSTANCE.getRAMByteValue_Offset(), newValue);
	}

	@Override
	public byte getValue() {
		return (Byte) eGet(RamPackageImpl.eINSTANCE.getRAMByteValue_Value(), true);
	}

	@Override
	public void setValue(final byte newValue) {
		eSet(RamPackageImpl.eINSTANCE.getRAMByteValue_Value(), newValue);
	}

	@Override
	public byte getModifiedBits() {
		return (Byte) eGet(RamPackageImpl.eINSTANCE.getRAMByteValue_ModifiedBits(), true);
	}

	@Override
	public void setModifiedBits(final byte newValue) {
		eSet(RamPackageImpl.eINSTANCE.getRAMByteValue_ModifiedBits(), newValue);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<IRAMValue> getPartOf() {
		return (List<IRAMValue>) eGet(RamPackageImpl.eINSTANCE.getRAMByteValue_PartOf(), true);
	}
} //RAMByteValueImpl
