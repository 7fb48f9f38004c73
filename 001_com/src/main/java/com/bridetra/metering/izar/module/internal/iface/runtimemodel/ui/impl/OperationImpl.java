/*
 * Runtime model object for one screen operation: its identifying data, flags and the module's
 * operation instance, all held in the reflective storage under UiPackageImpl features. Each
 * accessor is a single eGet or eSet on the matching feature, so changes reach attached adapters
 * through EMF's reflective set path.
 */
package com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.impl;

import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceOperation;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.EnumDeviceOperation;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.IOperation;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Operation</b></em>'. <!-- end-user-doc -->
 */
public class OperationImpl extends EObjectImpl implements IOperation {

	protected OperationImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return UiPackageImpl.Literals.OPERATION;
	}

	/**
	 * All features are held by the reflective EObject storage.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	@Override
	public EnumDeviceOperation getID() {
		// The id has the same enum type as the keys of a screen's special-operation map.
		return (EnumDeviceOperation) eGet(UiPackageImpl.eINSTANCE.getOperation_ID(), true);
	}

	@Override
	public void setID(final EnumDeviceOperation newValue) {
		eSet(UiPackageImpl.eINSTANCE.getOperation_ID(), newValue);
	}

	@Override
	public String getClassName() {
		return (String) eGet(UiPackageImpl.eINSTANCE.getOperation_ClassName(), true);
	}

	@Override
	public void setClassName(final String newValue) {
		eSet(UiPackageImpl.eINSTANCE.getOperation_ClassName(), newValue);
	}

	@Override
	public void setTranslationKey(final String newValue) {
		eSet(UiPackageImpl.eINSTANCE.getOperation_TranslationKey(), newValue);
	}

	@Override
	public void setLongRunning(final boolean newValue) {
		eSet(UiPackageImpl.eINSTANCE.getOperation_LongRunning(), newValue);
	}

	@Override
	public boolean isUserExecutable() {
		// The stored Boolean is cast and unboxed to the primitive result.
		return (Boolean) eGet(UiPackageImpl.eINSTANCE.getOperation_UserExecutable(), true);
	}

	@Override
	public void setUserExecutable(final boolean newValue) {
		eSet(UiPackageImpl.eINSTANCE.getOperation_UserExecutable(), newValue);
	}

	@Override
	public IDeviceOperation getOperation() {
		return (IDeviceOperation) eGet(UiPackageImpl.eINSTANCE.getOperation_Operation(), true);
	}

	@Override
	public void setOperation(final IDeviceOperation newValue) {
		// Stores the module instance that runs this operation; a screen's default and special
		// operation maps hold such instances separately.
		eSet(UiPackageImpl.eINSTANCE.getOperation_Operation(), newValue);
	}
} //OperationImpl
