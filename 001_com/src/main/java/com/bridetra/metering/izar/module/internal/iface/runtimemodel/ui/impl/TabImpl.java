/*
 * The Tab object of the runtime UI model. All five of its features live in EMF's reflective
 * storage, not in Java fields. Each accessor fetches its feature from UiPackageImpl.eINSTANCE by
 * position and passes it to eGet or eSet. Any change to the feature order in
 * UiPackageImpl.createPackageContents therefore changes what these accessors read and write.
 */
package com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.impl;

import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.IOperation;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.ISubGroup;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.ITab;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Tab</b></em>'. <!-- end-user-doc -->
 */
public class TabImpl extends EObjectImpl implements ITab {

	/**
	 * Protected, so tabs are made through UiFactoryImpl.createTab, or through create() with class
	 * id 1.
	 */
	protected TabImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// Reading the TAB literal loads UiPackageImpl.Literals. That forces
		// UiPackageImpl.eINSTANCE, so the first tab to ask for its class triggers the package's
		// init.
		return UiPackageImpl.Literals.TAB;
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
		// Feature index 0 of the Tab class. The true argument asks eGet to resolve proxies.
		return (String) eGet(UiPackageImpl.eINSTANCE.getTab_Name(), true);
	}

	@Override
	public void setName(final String newValue) {
		eSet(UiPackageImpl.eINSTANCE.getTab_Name(), newValue);
	}

	@Override
	public String getTranslationKey() {
		return (String) eGet(UiPackageImpl.eINSTANCE.getTab_TranslationKey(), true);
	}

	@Override
	public void setTranslationKey(final String newValue) {
		eSet(UiPackageImpl.eINSTANCE.getTab_TranslationKey(), newValue);
	}

	@Override
	public boolean isUserVisible() {
		// The value from eGet is cast to Boolean and unboxed into the primitive result.
		return (Boolean) eGet(UiPackageImpl.eINSTANCE.getTab_UserVisible(), true);
	}

	@Override
	public void setUserVisible(final boolean newValue) {
		eSet(UiPackageImpl.eINSTANCE.getTab_UserVisible(), newValue);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<IOperation> getOperations() {
		// For a many-valued feature, eGet hands back the tab's own list, so adding to or removing
		// from it changes the tab.
		return (List<IOperation>) eGet(UiPackageImpl.eINSTANCE.getTab_Operations(), true);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<ISubGroup> getSubGroups() {
		return (List<ISubGroup>) eGet(UiPackageImpl.eINSTANCE.getTab_SubGroups(), true);
	}
} //TabImpl
