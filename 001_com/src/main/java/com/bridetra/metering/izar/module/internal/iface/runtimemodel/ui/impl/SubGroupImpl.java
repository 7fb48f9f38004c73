/*
 * Runtime sub group of a tab, holding display data, a visibility flag and lists of operations and
 * parameter values. Each is read or written through eGet or eSet on the UiPackageImpl feature of
 * the same name, so the values live in the reflective storage.
 */
package com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.impl;

import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.IOperation;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.ISubGroup;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Sub Group</b></em>'. <!-- end-user-doc -->
 */
public class SubGroupImpl extends EObjectImpl implements ISubGroup {

	protected SubGroupImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return UiPackageImpl.Literals.SUB_GROUP;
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
		return (String) eGet(UiPackageImpl.eINSTANCE.getSubGroup_Name(), true);
	}

	@Override
	public void setName(final String newValue) {
		// Goes through reflective eSet, so attached adapters receive a notification of the change.
		eSet(UiPackageImpl.eINSTANCE.getSubGroup_Name(), newValue);
	}

	@Override
	public String getTranslationKey() {
		return (String) eGet(UiPackageImpl.eINSTANCE.getSubGroup_TranslationKey(), true);
	}

	@Override
	public void setTranslationKey(final String newValue) {
		eSet(UiPackageImpl.eINSTANCE.getSubGroup_TranslationKey(), newValue);
	}

	@Override
	public boolean isUserVisible() {
		return (Boolean) eGet(UiPackageImpl.eINSTANCE.getSubGroup_UserVisible(), true);
	}

	@Override
	public void setUserVisible(final boolean newValue) {
		eSet(UiPackageImpl.eINSTANCE.getSubGroup_UserVisible(), newValue);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<IOperation> getOperations() {
		// Returns the model's own list, so adding or removing entries changes the sub group
		// directly.
		return (List<IOperation>) eGet(UiPackageImpl.eINSTANCE.getSubGroup_Operations(), true);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<IParameterValue> getParameters() {
		return (List<IParameterValue>) eGet(UiPackageImpl.eINSTANCE.getSubGroup_Parameters(), true);
	}
} //SubGroupImpl
