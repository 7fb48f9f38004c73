/*
 * Serves as the abstract base of concrete parameter kinds, built on ServiceImpl's reflective
 * storage. Every getter fetches one feature through eGet with proxy resolution and casts it, and
 * none stores a value of its own. The single values are the default group, the default parameter
 * name, the type, the unit and two flags. The list getters return live lists of possible values,
 * of the RAM positions read and written, and of the contexts listening to the parameter.
 */
package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.impl;

import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IContext;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDefaultParameterGroup;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IParameter;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IRAMPosition;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.ParameterType;

import java.util.List;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Parameter</b></em>'. <!-- end-user-doc -->
 */
public abstract class ParameterImpl extends ServiceImpl implements IParameter {

	/**
	 * Because the class is abstract, only concrete subclasses such as SimpleParameterImpl are
	 * created.
	 */
	protected ParameterImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DeviceModelPackageImpl.Literals.PARAMETER;
	}

	@Override
	public IDefaultParameterGroup getDefaultGroup() {
		return (IDefaultParameterGroup) eGet(DeviceModelPackageImpl.eINSTANCE.getParameter_DefaultGroup(), true);
	}

	@Override
	public String getDefaultParameter() {
		return (String) eGet(DeviceModelPackageImpl.eINSTANCE.getParameter_DefaultParameter(), true);
	}

	@Override
	public ParameterType getType() {
		return (ParameterType) eGet(DeviceModelPackageImpl.eINSTANCE.getParameter_Type(), true);
	}

	@Override
	public String getUnit() {
		return (String) eGet(DeviceModelPackageImpl.eINSTANCE.getParameter_Unit(), true);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<String> getPossibleValues() {
		return (List<String>) eGet(DeviceModelPackageImpl.eINSTANCE.getParameter_PossibleValues(), true);
	}

	@Override
	public boolean isWriteable() {
		// Unboxing the Boolean throws a NullPointerException if the feature yields null, so this
		// needs the feature to have a non-null default.
		return (Boolean) eGet(DeviceModelPackageImpl.eINSTANCE.getParameter_Writeable(), true);
	}

	@Override
	public boolean isInProfile() {
		return (Boolean) eGet(DeviceModelPackageImpl.eINSTANCE.getParameter_InProfile(), true);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<IRAMPosition> getReadsRam() {
		// The reads and writes lists are separate features, so one RAM position may appear in
		// both.
		return (List<IRAMPosition>) eGet(DeviceModelPackageImpl.eINSTANCE.getParameter_ReadsRam(), true);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<IRAMPosition> getWritesRam() {
		return (List<IRAMPosition>) eGet(DeviceModelPackageImpl.eINSTANCE.getParameter_WritesRam(), true);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<IContext> getListenedBy() {
		return (List<IContext>) eGet(DeviceModelPackageImpl.eINSTANCE.getParameter_ListenedBy(), true);
	}
} //ParameterImpl
