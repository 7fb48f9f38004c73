/*
 * Implements the attributes and references shared by primitive and selection values, without
 * fields of its own. Each getter and setter passes the matching feature from
 * ParameterPackageImpl.eINSTANCE to EMF's reflective eGet or eSet. The feature is fetched by index
 * on every call, so these accessors depend on the feature order fixed when the package builds
 * ParameterValue. Subclasses override eStaticClass(), so eGet also accepts the features of their
 * own class.
 */
package com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.impl;

import com.bridetra.metering.izar.module.common.api.v1r0.exception.IEnumErrorCode;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameter;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.ParameterType;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRAMValue;

import java.lang.reflect.Method;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Parameter Value</b></em>', the base of the
 *  primitive and selection values. <!-- end-user-doc -->
 */
public abstract class ParameterValueImpl extends EObjectImpl implements IParameterValue {

	protected ParameterValueImpl() {
		super();
	}

	/**
	 * Each concrete subclass replaces this with its own class, which also carries the features
	 * inherited from ParameterValue.
	 */
	@Override
	protected EClass eStaticClass() {
		return ParameterPackageImpl.Literals.PARAMETER_VALUE;
	}

	/**
	 * All features are held by the reflective EObject storage.
	 */
	@Override
	protected int eStaticFeatureCount() {
		// With no static features, every feature id is handled dynamically, so a feature added to
		// the package needs only an accessor here.
		return 0;
	}

	@Override
	public String getName() {
		return (String) eGet(ParameterPackageImpl.eINSTANCE.getParameterValue_Name(), true);
	}

	@Override
	public void setName(final String newValue) {
		eSet(ParameterPackageImpl.eINSTANCE.getParameterValue_Name(), newValue);
	}

	@Override
	public IEnumParameters getEnum() {
		return (IEnumParameters) eGet(ParameterPackageImpl.eINSTANCE.getParameterValue_Enum(), true);
	}

	@Override
	public void setEnum(final IEnumParameters newValue) {
		eSet(ParameterPackageImpl.eINSTANCE.getParameterValue_Enum(), newValue);
	}

	@Override
	public ParameterType getType() {
		return (ParameterType) eGet(ParameterPackageImpl.eINSTANCE.getParameterValue_Type(), true);
	}

	@Override
	public void setType(final ParameterType newValue) {
		eSet(ParameterPackageImpl.eINSTANCE.getParameterValue_Type(), newValue);
	}

	@Override
	public IParameter getDefaultParameter() {
		return (IParameter) eGet(ParameterPackageImpl.eINSTANCE.getParameterValue_DefaultParameter(), true);
	}

	@Override
	public void setDefaultParameter(final IParameter newValue) {
		eSet(ParameterPackageImpl.eINSTANCE.getParameterValue_DefaultParameter(), newValue);
	}

	/**
	 * Unboxes the stored Boolean. An unset Active reads as the package's default literal true, so
	 * a new parameter starts active.
	 */
	@Override
	public boolean isActive() {
		return (Boolean) eGet(ParameterPackageImpl.eINSTANCE.getParameterValue_Active(), true);
	}

	@Override
	public void setActive(final boolean newValue) {
		eSet(ParameterPackageImpl.eINSTANCE.getParameterValue_Active(), newValue);
	}

	@Override
	public boolean isValid() {
		// Valid also defaults to true while unset.
		return (Boolean) eGet(ParameterPackageImpl.eINSTANCE.getParameterValue_Valid(), true);
	}

	@Override
	public void setValid(final boolean newValue) {
		eSet(ParameterPackageImpl.eINSTANCE.getParameterValue_Valid(), newValue);
	}

	@Override
	public boolean isReadOnly() {
		// ReadOnly has no default literal, so it reads as false until set.
		return (Boolean) eGet(ParameterPackageImpl.eINSTANCE.getParameterValue_ReadOnly(), true);
	}

	@Override
	public void setReadOnly(final boolean newValue) {
		eSet(ParameterPackageImpl.eINSTANCE.getParameterValue_ReadOnly(), newValue);
	}

	@Override
	public void setVisible(final boolean newValue) {
		eSet(ParameterPackageImpl.eINSTANCE.getParameterValue_Visible(), newValue);
	}

	@Override
	public boolean isUserVisible() {
		return (Boolean) eGet(ParameterPackageImpl.eINSTANCE.getParameterValue_UserVisible(), true);
	}

	@Override
	public void setUserVisible(final boolean newValue) {
		eSet(ParameterPackageImpl.eINSTANCE.getParameterValue_UserVisible(), newValue);
	}

	@Override
	public boolean isUserWriteable() {
		return (Boolean) eGet(ParameterPackageImpl.eINSTANCE.getParameterValue_UserWriteable(), true);
	}

	@Override
	public void setUserWriteable(final boolean newValue) {
		eSet(ParameterPackageImpl.eINSTANCE.getParameterValue_UserWriteable(), newValue);
	}

	@Override
	public void setMandatory(final boolean newValue) {
		eSet(ParameterPackageImpl.eINSTANCE.getParameterValue_Mandatory(), newValue);
	}

	@Override
	public void setInProfile(final boolean newValue) {
		eSet(ParameterPackageImpl.eINSTANCE.getParameterValue_InProfile(), newValue);
	}

	@Override
	public IEnumErrorCode<?> getErrorMessage() {
		// Null until set, since the interface-backed data type gives no default.
		return (IEnumErrorCode<?>) eGet(ParameterPackageImpl.eINSTANCE.getParameterValue_ErrorMessage(), true);
	}

	@Override
	public void setErrorMessage(final IEnumErrorCode<?> newValue) {
		eSet(ParameterPackageImpl.eINSTANCE.getParameterValue_ErrorMessage(), newValue);
	}

	@Override
	public Object getContextObject() {
		// Context and invocation objects are untyped attributes and are returned as stored.
		return eGet(ParameterPackageImpl.eINSTANCE.getParameterValue_ContextObject(), true);
	}

	@Override
	public void setContextObject(final Object newValue) {
		eSet(ParameterPackageImpl.eINSTANCE.getParameterValue_ContextObject(), newValue);
	}

	@Override
	public Object getInvocationObject() {
		return eGet(ParameterPackageImpl.eINSTANCE.getParameterValue_InvocationObject(), true);
	}

	@Override
	public void setInvocationObject(final Object newValue) {
		eSet(ParameterPackageImpl.eINSTANCE.getParameterValue_InvocationObject(), newValue);
	}

	@Override
	public Object getRawInvocationObject() {
		return eGet(ParameterPackageImpl.eINSTANCE.getParameterValue_RawInvocationObject(), true);
	}

	@Override
	public void setRawInvocationObject(final Object newValue) {
		eSet(ParameterPackageImpl.eINSTANCE.getParameterValue_RawInvocationObject(), newValue);
	}

	@Override
	public Method getParameterGetterMethod() {
		// The value is cast on read; since the attribute type accepts any object, a stored value
		// that is not a Method raises ClassCastException here.
		return (Method) eGet(ParameterPackageImpl.eINSTANCE.getParameterValue_ParameterGetterMethod(), true);
	}

	@Override
	public Method getParameterSetterMethod() {
		return (Method) eGet(ParameterPackageImpl.eINSTANCE.getParameterValue_ParameterSetterMethod(), true);
	}

	@Override
	public Method getRawGetterMethod() {
		return (Method) eGet(ParameterPackageImpl.eINSTANCE.getParameterValue_RawGetterMethod(), true);
	}

	@Override
	public Method getRawSetterMethod() {
		return (Method) eGet(ParameterPackageImpl.eINSTANCE.getParameterValue_RawSetterMethod(), true);
	}

	@Override
	public Method getRawValidatorMethod() {
		return (Method) eGet(ParameterPackageImpl.eINSTANCE.getParameterValue_RawValidatorMethod(), true);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<Method> getRamChangeMethods() {
		// This is the live feature list from EMF, so callers add and remove methods on it
		// directly, and duplicates are kept.
		return (List<Method>) eGet(ParameterPackageImpl.eINSTANCE.getParameterValue_RamChangeMethods(), true);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<Method> getContextChangeMethods() {
		return (List<Method>) eGet(ParameterPackageImpl.eINSTANCE.getParameterValue_ContextChangeMethods(), true);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<IParameterValue> getListensOn() {
		// true resolves proxies in the list. Adding a value here also adds this object to that
		// value's ListenedBy, because the two references are opposites.
		return (List<IParameterValue>) eGet(ParameterPackageImpl.eINSTANCE.getParameterValue_ListensOn(), true);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<IParameterValue> getListenedBy() {
		return (List<IParameterValue>) eGet(ParameterPackageImpl.eINSTANCE.getParameterValue_ListenedBy(), true);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<IRAMValue> getReadsRam() {
		// Lists the RAM values this parameter reads; the opposite added by the RAM package keeps
		// the RAM value's side in step.
		return (List<IRAMValue>) eGet(ParameterPackageImpl.eINSTANCE.getParameterValue_ReadsRam(), true);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<IRAMValue> getWritesRam() {
		return (List<IRAMValue>) eGet(ParameterPackageImpl.eINSTANCE.getParameterValue_WritesRam(), true);
	}
} //ParameterValueImpl
