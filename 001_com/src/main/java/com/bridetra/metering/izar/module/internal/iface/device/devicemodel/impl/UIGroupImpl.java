/*
 * Holds a UI group, a named node with parameters, operations and further groups, so groups nest
 * into a tree. All values sit in EMF's reflective storage, and the three lists are returned live.
 */
package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.impl;

import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IUIGroup;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IUIOperation;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IUIParameter;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>UI Group</b></em>'. <!-- end-user-doc -->
 */
public class UIGroupImpl extends EObjectImpl implements IUIGroup {

	protected UIGroupImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DeviceModelPackageImpl.Literals.UI_GROUP;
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
		return (String) eGet(DeviceModelPackageImpl.eINSTANCE.getUIGroup_Name(), true);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<IUIGroup> getSubGroups() {
		// A walk over the layout recurses through this list, because each sub-group has the same
		// three lists.
		return (List<IUIGroup>) eGet(DeviceModelPackageImpl.eINSTANCE.getUIGroup_SubGroups(), true);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<IUIParameter> getUIParameter() {
		// This list holds only the parameters shown in this group; those of the sub-groups are in
		// their own lists.
		return (List<IUIParameter>) eGet(DeviceModelPackageImpl.eINSTANCE.getUIGroup_UIParameter(), true);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<IUIOperation> getUIOperations() {
		return (List<IUIOperation>) eGet(DeviceModelPackageImpl.eINSTANCE.getUIGroup_UIOperations(), true);
	}
} //UIGroupImpl
