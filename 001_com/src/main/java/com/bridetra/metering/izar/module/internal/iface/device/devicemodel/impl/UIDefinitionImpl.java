/*
 * Holds the root of a UI layout: a name, a list of groups and a list of operations, all in EMF's
 * reflective storage. There are no setters, so the group and operation lists are returned live and
 * callers fill them in place.
 */
package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.impl;

import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IUIDefinition;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IUIGroup;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IUIOperation;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>UI Definition</b></em>'. <!-- end-user-doc -->
 */
public class UIDefinitionImpl extends EObjectImpl implements IUIDefinition {

	protected UIDefinitionImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DeviceModelPackageImpl.Literals.UI_DEFINITION;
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
		return (String) eGet(DeviceModelPackageImpl.eINSTANCE.getUIDefinition_Name(), true);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<IUIGroup> getUIGroups() {
		return (List<IUIGroup>) eGet(DeviceModelPackageImpl.eINSTANCE.getUIDefinition_UIGroups(), true);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<IUIOperation> getUIOperations() {
		// These are the top-level operations; each group keeps its own, separate list of
		// operations.
		return (List<IUIOperation>) eGet(DeviceModelPackageImpl.eINSTANCE.getUIDefinition_UIOperations(), true);
	}
} //UIDefinitionImpl
