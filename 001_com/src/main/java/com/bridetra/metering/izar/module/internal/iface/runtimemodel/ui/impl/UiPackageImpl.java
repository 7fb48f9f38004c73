/*
 * Defines the metamodel of the runtime UI as EMF classes built in code. A screen holds operations,
 * tabs and parameter values; a tab holds operations and sub groups; a sub group refers to
 * operations and parameter values; an operation carries an id and flags. init() builds the package
 * once, freezes it and registers it under eNS_URI. Each feature getter returns a feature by its
 * index in the class's feature list. The implementation classes and UiFactoryImpl rely on that
 * order and on the class order.
 */
package com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.impl;

import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.impl.DeviceModelPackageImpl;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.impl.ParameterPackageImpl;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.IOperation;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.IScreen;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.ISubGroup;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.ITab;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * <!-- begin-user-doc --> The <b>Package</b> of the runtime UI of a device model: screen, tabs, sub
 * groups and operations. <!-- end-user-doc -->
 */
public class UiPackageImpl extends EPackageImpl {

	public static final String eNAME = "ui";

	/**
	 * The key under which init() registers the package in EPackage.Registry.INSTANCE.
	 */
	public static final String eNS_URI = "http://com/bridetra/metering/izar/module/internal/iface/runtimemodel/ui";

	public static final String eNS_PREFIX = "ui";

	/**
	 * Declared without initialiser before eINSTANCE, so init() running from the static initialiser
	 * is not undone afterwards.
	 */
	private static boolean isInited;

	/**
	 * The singleton instance of the package.
	 */
	public static final UiPackageImpl eINSTANCE = init();

	private EClass screenEClass;
	private EClass tabEClass;
	private EClass subGroupEClass;
	private EClass operationEClass;

	private UiPackageImpl() {
		// The package is tied to the factory singleton, so UiFactoryImpl is initialised before
		// this package.
		super(eNS_URI, UiFactoryImpl.eINSTANCE);
	}

	/**
	 * Creates, registers and initialises the package.
	 *
	 * @return the package
	 */
	public static UiPackageImpl init() {
		// A later call builds nothing new and returns the package held in the global registry
		// under eNS_URI.
		if (isInited) {
			return (UiPackageImpl) EPackage.Registry.INSTANCE.getEPackage(eNS_URI);
		}
		final UiPackageImpl thePackage = new UiPackageImpl();
		// The flag is set before the contents are built, so a call to init() during the building
		// does not construct a second package.
		isInited = true;
		thePackage.createPackageContents();
		// Frozen before registration, so the registered package is already complete.
		thePackage.freeze();
		EPackage.Registry.INSTANCE.put(eNS_URI, thePackage);
		return thePackage;
	}

	public EClass getScreen() {
		return screenEClass;
	}

	public EReference getScreen_Operations() {
		// Screen feature order is Operations 0, Tabs 1, Parameters 2, matching the createReference
		// calls for screenEClass.
		return (EReference) screenEClass.getEStructuralFeatures().get(0);
	}

	public EReference getScreen_Tabs() {
		return (EReference) screenEClass.getEStructuralFeatures().get(1);
	}

	public EReference getScreen_Parameters() {
		return (EReference) screenEClass.getEStructuralFeatures().get(2);
	}

	public EClass getTab() {
		return tabEClass;
	}

	public EAttribute getTab_Name() {
		// Tab indices 0 to 3 come from the shared loop in createPackageContents. SubGroups,
		// created after the loop, is index 4.
		return (EAttribute) tabEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getTab_TranslationKey() {
		return (EAttribute) tabEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getTab_UserVisible() {
		return (EAttribute) tabEClass.getEStructuralFeatures().get(2);
	}

	public EReference getTab_Operations() {
		return (EReference) tabEClass.getEStructuralFeatures().get(3);
	}

	public EReference getTab_SubGroups() {
		return (EReference) tabEClass.getEStructuralFeatures().get(4);
	}

	public EClass getSubGroup() {
		return subGroupEClass;
	}

	public EAttribute getSubGroup_Name() {
		// The same loop gives SubGroup the indices 0 to 3 that Tab has. Parameters, created after
		// the loop, is index 4.
		return (EAttribute) subGroupEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getSubGroup_TranslationKey() {
		return (EAttribute) subGroupEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getSubGroup_UserVisible() {
		return (EAttribute) subGroupEClass.getEStructuralFeatures().get(2);
	}

	public EReference getSubGroup_Operations() {
		return (EReference) subGroupEClass.getEStructuralFeatures().get(3);
	}

	public EReference getSubGroup_Parameters() {
		return (EReference) subGroupEClass.getEStructuralFeatures().get(4);
	}

	public EClass getOperation() {
		return operationEClass;
	}

	public EAttribute getOperation_ID() {
		// Operation features run from ID 0 to Operation 5, in the order of their createAttribute
		// calls.
		return (EAttribute) operationEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getOperation_ClassName() {
		return (EAttribute) operationEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getOperation_TranslationKey() {
		return (EAttribute) operationEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getOperation_LongRunning() {
		return (EAttribute) operationEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getOperation_UserExecutable() {
		return (EAttribute) operationEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getOperation_Operation() {
		return (EAttribute) operationEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * Creates the classes and their features. The classifier ids are the positions in this order, as
	 * {@link UiFactoryImpl} uses them.
	 */
	private void createPackageContents() {
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		// These four calls fix the classifier ids Screen 0, Tab 1, SubGroup 2 and Operation 3,
		// which UiFactoryImpl.create switches on.
		screenEClass = DeviceModelPackageImpl.createClass(this, "Screen", IScreen.class, false);
		tabEClass = DeviceModelPackageImpl.createClass(this, "Tab", ITab.class, false);
		subGroupEClass = DeviceModelPackageImpl.createClass(this, "SubGroup", ISubGroup.class, false);
		operationEClass = DeviceModelPackageImpl.createClass(this, "Operation", IOperation.class, false);

		final EcorePackage ecore = EcorePackage.eINSTANCE;
		// Reading ParameterPackageImpl.eINSTANCE initialises that package first, so its
		// ParameterValue class can be the target of the screen and sub group references.
		final EClass parameterValue = ParameterPackageImpl.eINSTANCE.getParameterValue();
		DeviceModelPackageImpl.createReference(screenEClass, "Operations", operationEClass, true, true);
		DeviceModelPackageImpl.createReference(screenEClass, "Tabs", tabEClass, true, true);
		DeviceModelPackageImpl.createReference(screenEClass, "Parameters", parameterValue, true, true);

		// Both classes get Name, TranslationKey, UserVisible and Operations in the same order.
		// That is why the Tab and SubGroup getters use the same indices 0 to 3.
		for (final EClass group : new EClass[] { tabEClass, subGroupEClass }) {
			DeviceModelPackageImpl.createAttribute(group, "Name", ecore.getEString(), false);
			DeviceModelPackageImpl.createAttribute(group, "TranslationKey", ecore.getEString(), false);
			DeviceModelPackageImpl.createAttribute(group, "UserVisible", ecore.getEBoolean(), false);
			DeviceModelPackageImpl.createReference(group, "Operations", operationEClass, true, true);
		}
		// Added after the loop so that it lands at index 4 of Tab, as getTab_SubGroups expects.
		DeviceModelPackageImpl.createReference(tabEClass, "SubGroups", subGroupEClass, true, true);
		// A parameter value may be shown in several sub groups; the screen contains it
		DeviceModelPackageImpl.createReference(subGroupEClass, "Parameters", parameterValue, true, false);

		// The ID is typed by the device operation enum of DeviceModelPackageImpl, which is
		// initialised on access.
		DeviceModelPackageImpl.createAttribute(operationEClass, "ID", DeviceModelPackageImpl.eINSTANCE.getEnumDeviceOperation(), false);
		DeviceModelPackageImpl.createAttribute(operationEClass, "ClassName", ecore.getEString(), false);
		DeviceModelPackageImpl.createAttribute(operationEClass, "TranslationKey", ecore.getEString(), false);
		DeviceModelPackageImpl.createAttribute(operationEClass, "LongRunning", ecore.getEBoolean(), false);
		DeviceModelPackageImpl.createAttribute(operationEClass, "UserExecutable", ecore.getEBoolean(), false);
		// Marked transient, so EMF serialisation does not save this arbitrary Java object.
		DeviceModelPackageImpl.createAttribute(operationEClass, "Operation", ecore.getEJavaObject(), false).setTransient(true);
	}

	/**
	 * <!-- begin-user-doc --> Defines literals for the meta objects that represent the classes of the
	 * package. <!-- end-user-doc -->
	 */
	public interface Literals {
		/**
		 * These constants are set when Literals is first used, which reads eINSTANCE and so may
		 * trigger init().
		 */
		EClass SCREEN = eINSTANCE.getScreen();
		EClass TAB = eINSTANCE.getTab();
		EClass SUB_GROUP = eINSTANCE.getSubGroup();
		EClass OPERATION = eINSTANCE.getOperation();
	}
}
