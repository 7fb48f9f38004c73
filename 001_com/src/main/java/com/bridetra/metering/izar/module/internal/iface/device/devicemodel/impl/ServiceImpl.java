/*
 * Serves as the base of parameters and operations, keeping every feature in EMF's reflective
 * storage. It gives read and write access to the name and documentation, but only read access to
 * the NLS key. Subclasses override eStaticClass, and the Service features here are then looked up
 * on their class.
 */
package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.impl;

import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IService;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Service</b></em>', the base of parameters and
 *  operations. <!-- end-user-doc -->
 */
public abstract class ServiceImpl extends EObjectImpl implements IService {

	protected ServiceImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DeviceModelPackageImpl.Literals.SERVICE;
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
		return (String) eGet(DeviceModelPackageImpl.eINSTANCE.getService_Name(), true);
	}

	@Override
	public void setName(final String newValue) {
		eSet(DeviceModelPackageImpl.eINSTANCE.getService_Name(), newValue);
	}

	@Override
	public String getDocumentation() {
		return (String) eGet(DeviceModelPackageImpl.eINSTANCE.getService_Documentation(), true);
	}

	@Override
	public void setDocumentation(final String newValue) {
		eSet(DeviceModelPackageImpl.eINSTANCE.getService_Documentation(), newValue);
	}

	@Override
	public String getNLSKey() {
		// There is no setter, so the NLS key can only be set reflectively through eSet or be
		// loaded with the model.
		return (String) eGet(DeviceModelPackageImpl.eINSTANCE.getService_NLSKey(), true);
	}
} //ServiceImpl
