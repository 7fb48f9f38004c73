/*
 * Concrete DefaultParameterGroup object, created by the factory for classifier id 14. Its getters
 * read Name and the Parameters containment list reflectively through eGet, using the feature
 * objects of the package singleton, and resolve proxies first.
 */
package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.impl;

import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDefaultParameterGroup;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IParameter;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Default Parameter Group</b></em>'. <!-- end-user-doc -->
 */
public class DefaultParameterGroupImpl extends EObjectImpl implements IDefaultParameterGroup {

	protected DefaultParameterGroupImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DeviceModelPackageImpl.Literals.DEFAULT_PARAMETER_GROUP;
	}

	/**
	 * All features are held by the reflective EObject storage.
	 */
	@Override
	protected int eStaticFeatureCount() {
		// With a count of 0, every feature id of the class, inherited ones included, is treated as
		// dynamic, so eGet and eSet keep values in the object's settings and never call field
		// code.
		return 0;
	}

	@Override
	public String getName() {
		return (String) eGet(DeviceModelPackageImpl.eINSTANCE.getDefaultParameterGroup_Name(), true);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<IParameter> getParameters() {
		return (List<IParameter>) eGet(DeviceModelPackageImpl.eINSTANCE.getDefaultParameterGroup_Parameters(), true);
	}
} //DefaultParameterGroupImpl
