/*
 * Models a named RAM value of a device: a range of cache bytes described by offset, size, mask,
 * byte order, type and enum, linked to the byte objects it consists of and to the parameter values
 * that read it. Plain features go through the reflective storage via the RamPackageImpl features.
 * The volatile Value feature has no storage and is routed through RamValueUtil, which reads and
 * writes the cache bytes. The overridden eGet, eSet and eIsSet send reflective access to that
 * feature into getValue and setValue, so generic EMF code and the typed accessors see the same
 * bytes.
 */
package com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.impl;

import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.ByteDefinitionType;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.DataOrderType;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.device.runtimemodel.ram.util.RamValueUtil;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRAMByteValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRAMValue;

import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>RAM Value</b></em>'. Its bytes are the RAM byte
 * values of the containing {@link com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRamCache} from its offset on.
 * <!-- end-user-doc -->
 */
public class RAMValueImpl extends EObjectImpl implements IRAMValue {

	protected RAMValueImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RamPackageImpl.Literals.RAM_VALUE;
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
		return (String) eGet(RamPackageImpl.eINSTANCE.getRAMValue_Name(), true);
	}

	@Override
	public void setName(final String newValue) {
		eSet(RamPackageImpl.eINSTANCE.getRAMValue_Name(), newValue);
	}

	@Override
	public long getOffset() {
		// Unboxes the stored Long, so callers get a primitive rather than a possibly null object.
		return (Long) eGet(RamPackageImpl.eINSTANCE.getRAMValue_Offset(), true);
	}

	@Override
	public void setOffset(final long newValue) {
		eSet(RamPackageImpl.eINSTANCE.getRAMValue_Offset(), newValue);
	}

	@Override
	public long getSize() {
		return (Long) eGet(RamPackageImpl.eINSTANCE.getRAMValue_Size(), true);
	}

	@Override
	public void setSize(final long newValue) {
		eSet(RamPackageImpl.eINSTANCE.getRAMValue_Size(), newValue);
	}

	@Override
	public String getMask() {
		return (String) eGet(RamPackageImpl.eINSTANCE.getRAMValue_Mask(), true);
	}

	@Override
	public void setMask(final String newValue) {
		eSet(RamPackageImpl.eINSTANCE.getRAMValue_Mask(), newValue);
	}

	@Override
	public DataOrderType getByteOrder() {
		return (DataOrderType) eGet(RamPackageImpl.eINSTANCE.getRAMValue_ByteOrder(), true);
	}

	@Override
	public void setByteOrder(final DataOrderType newValue) {
		eSet(RamPackageImpl.eINSTANCE.getRAMValue_ByteOrder(), newValue);
	}

	@Override
	public void setType(final ByteDefinitionType newValue) {
		eSet(RamPackageImpl.eINSTANCE.getRAMValue_Type(), newValue);
	}

	@Override
	public IEnumParameters getEnum() {
		return (IEnumParameters) eGet(RamPackageImpl.eINSTANCE.getRAMValue_Enum(), true);
	}

	@Override
	public void setEnum(final IEnumParameters newValue) {
		eSet(RamPackageImpl.eINSTANCE.getRAMValue_Enum(), newValue);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<IRAMByteValue> getConsistsOf() {
		return (List<IRAMByteValue>) eGet(RamPackageImpl.eINSTANCE.getRAMValue_ConsistsOf(), true);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<IParameterValue> getReadByParameter() {
		return (List<IParameterValue>) eGet(RamPackageImpl.eINSTANCE.getRAMValue_ReadByParameter(), true);
	}

	/**
	 * <!-- begin-user-doc --> Read from the bytes of the cache that contains this value. <!-- end-user-doc -->
	 */
	@Override
	public byte[] getValue() {
		return RamValueUtil.INSTANCE.getRamValueBytes(this);
	}

	/**
	 * <!-- begin-user-doc --> Written into the bytes of the cache that contains this value. <!-- end-user-doc -->
	 */
	@Override
	public void setValue(final byte[] newValue) {
		// Read before writing so the notification carries the bytes as they were; once
		// RamValueUtil has written, getValue would return the new ones.
		final byte[] oldValue = getValue();
		RamValueUtil.INSTANCE.setValue(this, newValue);
		// The write goes to RamValueUtil instead of the reflective storage, so adapters learn of
		// the change only through this explicit notification, which is skipped when none are
		// attached.
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, RamPackageImpl.eINSTANCE.getRAMValue_Value(), oldValue, newValue));
		}
	}

	@Override
	public byte[] getCalculatedMask() {
		// Computed by RamValueUtil on each call; this object stores no result.
		return RamValueUtil.INSTANCE.getCalculatedMask(this);
	}

	@Override
	public long getCalculatedSize() {
		return RamValueUtil.INSTANCE.getCalculatedSize(this);
	}

	@Override
	public boolean isModified() {
		return RamValueUtil.INSTANCE.isModified(this);
	}

	/**
	 * The value feature has no storage of its own; it is always set.
	 */
	@Override
	public Object eGet(final int featureID, final boolean resolve, final boolean coreType) {
		// Reflective reads of Value, including eGet(feature) calls that resolve to this feature
		// id, are answered by getValue; every other id reaches the reflective storage.
		if (isValueFeature(featureID)) {
			return getValue();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(final int featureID, final Object newValue) {
		if (isValueFeature(featureID)) {
			// A non-null value that is not a byte array fails the cast; super.eSet is not called,
			// so the storage never holds the bytes.
			setValue((byte[]) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public boolean eIsSet(final int featureID) {
		// Value always counts as set, because its bytes come from the cache and not from an
		// assigned value.
		return isValueFeature(featureID) || super.eIsSet(featureID);
	}

	private boolean isValueFeature(final int featureID) {
		// Looks the feature up by id in this object's actual class and compares it by identity
		// with the package's Value attribute, so the check holds even where a subclass numbers its
		// features differently.
		return eClass().getEStructuralFeature(featureID) == RamPackageImpl.eINSTANCE.getRAMValue_Value();
	}
} //RAMValueImpl
