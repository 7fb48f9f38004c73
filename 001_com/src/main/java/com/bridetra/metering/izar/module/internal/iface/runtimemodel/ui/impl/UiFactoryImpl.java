/*
 * Creates the four runtime UI objects: screen, tab, sub group and operation. Callers either name
 * the type directly or pass an EClass to create(), which dispatches on its classifier id.
 * UiPackageImpl is built with this factory as its factory instance. IUiFactory.INSTANCE refers to
 * the same singleton.
 */
package com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.impl;

import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.IOperation;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.IScreen;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.ISubGroup;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.ITab;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.util.IUiFactory;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model <b>Factory</b> of the runtime UI. <!-- end-user-doc -->
 */
public class UiFactoryImpl extends EFactoryImpl implements IUiFactory {

	/**
	 * The singleton instance of the factory.
	 */
	public static final UiFactoryImpl eINSTANCE = new UiFactoryImpl();

	/**
	 * Protected; the singleton eINSTANCE is the intended instance.
	 */
	protected UiFactoryImpl() {
		super();
	}

	@Override
	public EObject create(final EClass eClass) {
		// The ids 0 to 3 are the positions at which UiPackageImpl creates Screen, Tab, SubGroup
		// and Operation. For example, UiPackageImpl.Literals.TAB has id 1 and yields a TabImpl.
		// Reordering the createClass calls without changing these cases would build the wrong
		// objects.
		switch (eClass.getClassifierID()) {
			case 0:
				return createScreen();
			case 1:
				return createTab();
			case 2:
				return createSubGroup();
			case 3:
				return createOperation();
			default:
				// Reached for any id outside 0 to 3, such as an EClass of another package whose id
				// is not covered here.
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	@Override
	public IScreen createScreen() {
		// Each create method returns a new, empty object whose features are unset.
		return new ScreenImpl();
	}

	@Override
	public ITab createTab() {
		return new TabImpl();
	}

	@Override
	public ISubGroup createSubGroup() {
		return new SubGroupImpl();
	}

	@Override
	public IOperation createOperation() {
		return new OperationImpl();
	}
}
