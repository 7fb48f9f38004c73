/*
 * Holds the list of a device's RAM values and the names of loaded device data as model features,
 * and keeps five lookup maps beside them. The maps are ordinary per-instance HashMaps returned
 * live, so callers fill and read them directly. Because they are not EMF features, changes to them
 * raise no notifications, and they are neither saved nor copied with the model.
 */
package com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.impl;

import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.EnumUserRole;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRAMByteValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRAMValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRamCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Ram Cache</b></em>'. The indexes are plain maps
 * filled by the RAM initialiser; they are no model features. <!-- end-user-doc -->
 */
public class RamCacheImpl extends EObjectImpl implements IRamCache {

	/**
	 * Keyed by enum parameter; a HashMap accepts one null key and keeps no iteration order.
	 */
	private final Map<IEnumParameters, IRAMValue> enumCache = new HashMap<>();

	private final Map<String, IRAMValue> nameCache = new HashMap<>();

	/**
	 * Keyed by the Integer offset of each RAM byte value, the same object type as IRAMByteValue's
	 * offset.
	 */
	private final Map<Integer, IRAMByteValue> offsetRAMByteValueCache = new HashMap<>();

	/**
	 * Role lists per value name, with one map for reading and a separate one for writing.
	 */
	private final Map<String, List<EnumUserRole>> nameToRolesRead = new HashMap<>();

	private final Map<String, List<EnumUserRole>> nameToRolesWrite = new HashMap<>();

	protected RamCacheImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RamPackageImpl.Literals.RAM_CACHE;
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
	public List<IRAMValue> getRAMValues() {
		return (List<IRAMValue>) eGet(RamPackageImpl.eINSTANCE.getRamCache_RAMValues(), true);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<String> getLoadedDeviceDataNames() {
		// The attribute is non-unique, so the same name may appear in the list more than once.
		return (List<String>) eGet(RamPackageImpl.eINSTANCE.getRamCache_LoadedDeviceDataNames(), true);
	}

	@Override
	public Map<IEnumParameters, IRAMValue> getEnumCache() {
		return enumCache;
	}

	@Override
	public Map<String, IRAMValue> getNameCache() {
		return nameCache;
	}

	@Override
	public Map<Integer, IRAMByteValue> getOffsetRAMByteValueCache() {
		return offsetRAMByteValueCache;
	}

	@Override
	public Map<String, List<EnumUserRole>> getNameToRolesRead() {
		return nameToRolesRead;
	}

	@Override
	public Map<String, List<EnumUserRole>> getNameToRolesWrite() {
		return nameToRolesWrite;
	}
} //RamCacheImpl
