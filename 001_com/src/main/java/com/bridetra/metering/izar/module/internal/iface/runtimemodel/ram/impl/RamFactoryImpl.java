/*
 * Creates the three RAM model objects, either through the typed methods or reflectively from an
 * EClass through create. The classifier ids in the switch are those RamPackageImpl assigns in
 * creation order: RamCache 0, RAMValue 1, RAMByteValue 2.
 */
package com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.impl;

import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRAMByteValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRAMValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRamCache;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.util.IRamFactory;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model <b>Factory</b> of the RAM model. <!-- end-user-doc -->
 */
public class RamFactoryImpl extends EFactoryImpl implements IRamFactory {

	/**
	 * The singleton instance of the factory.
	 */
	public static final RamFactoryImpl eINSTANCE = new RamFactoryImpl();

	/**
	 * The RamPackageImpl constructor takes eINSTANCE as its factory, so the factory singleton is
	 * created as soon as the package is.
	 */
	protected RamFactoryImpl() {
		super();
	}

	@Override
	public EObject create(final EClass eClass) {
		switch (eClass.getClassifierID()) {
			case 0:
				return createRamCache();
			case 1:
				return createRAMValue();
			case 2:
				return createRAMByteValue();
			default:
				// Any other classifier id fails here instead of yielding null.
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	@Override
	public IRamCache createRamCache() {
		return new RamCacheImpl();
	}

	@Override
	public IRAMValue createRAMValue() {
		return new RAMValueImpl();
	}

	@Override
	public IRAMByteValue createRAMByteValue() {
		return new RAMByteValueImpl();
	}
}
