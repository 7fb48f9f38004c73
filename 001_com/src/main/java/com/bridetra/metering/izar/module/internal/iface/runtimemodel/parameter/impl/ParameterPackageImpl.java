/*
 * Builds the EMF metamodel for runtime parameter values in code: five classes, three data types,
 * their attributes, and references that point into the RAM package. init() creates the singleton
 * and builds this package and the RAM package in two interleaved phases: both are created, then
 * both are initialised. It then freezes this package and registers it under eNS_URI. The
 * implementation classes reach their features through the index-based getters here. Each getter's
 * index must therefore match the order in which createPackageContents and
 * initializePackageContents add the features. Literals hands the classes to eStaticClass() in
 * those implementations.
 */
package com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.impl;

import com.bridetra.metering.izar.module.common.api.v1r0.exception.IEnumErrorCode;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameter;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.impl.DeviceModelPackageImpl;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IMultiSelectionParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterWithUnit;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IPrimitiveParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.ISingleSelectionParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.impl.RamPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * <!-- begin-user-doc --> The <b>Package</b> of the runtime parameter values of a device model. Its
 * parameter values read and write the RAM values of {@link RamPackageImpl}, so the two packages are
 * created and initialised together, this one first. <!-- end-user-doc -->
 */
public class ParameterPackageImpl extends EPackageImpl {

	public static final String eNAME = "parameter";

	/**
	 * Key under which the package is registered, and under which init() looks it up again on later
	 * calls.
	 */
	public static final String eNS_URI = "http://com/bridetra/metering/izar/module/internal/iface/runtimemodel/parameter";

	public static final String eNS_PREFIX = "parameter";

	/**
	 * Declared without initialiser before eINSTANCE, so init() running from the static initialiser
	 * is not undone afterwards.
	 */
	private static boolean isInited;

	/**
	 * The singleton instance of the package.
	 */
	public static final ParameterPackageImpl eINSTANCE = init();

	/**
	 * These fields are filled by createPackageContents and stay null before it runs, so the
	 * getters below only work once init() has built the package.
	 */
	private EClass parameterValueEClass;
	private EClass parameterWithUnitEClass;
	private EClass primitiveParameterValueEClass;
	private EClass singleSelectionParameterValueEClass;
	private EClass multiSelectionParameterValueEClass;
	/**
	 * These data types wrap Java interfaces as EMF types, so attributes can hold IParameter,
	 * IEnumParameters and IEnumErrorCode values.
	 */
	private EDataType parameterIdentificationEDataType;
	private EDataType iEnumParametersEDataType;
	private EDataType iEnumErrorCodeEDataType;

	/**
	 * Each flag makes its phase run at most once on this instance, even if it is called again.
	 */
	private boolean isCreated;

	private boolean isInitialized;

	/**
	 * Private, so init() is the only way to get an instance; ParameterFactoryImpl.eINSTANCE
	 * becomes the factory of the package.
	 */
	private ParameterPackageImpl() {
		super(eNS_URI, ParameterFactoryImpl.eINSTANCE);
	}

	/**
	 * Creates, registers and initialises the package and the RAM package.
	 *
	 * @return the package
	 */
	public static ParameterPackageImpl init() {
		// A second call, including a nested one made while the RAM package is being built, returns
		// whatever the registry holds for eNS_URI instead of building again.
		if (isInited) {
			return (ParameterPackageImpl) EPackage.Registry.INSTANCE.getEPackage(eNS_URI);
		}
		// The constructor registers the package, so the RAM package finds it while it is initialised
		final ParameterPackageImpl thePackage = new ParameterPackageImpl();
		// Set before the RAM package is touched, so a re-entrant init() from there ends in the
		// branch above rather than building a second instance.
		isInited = true;
		// Reuses a RamPackageImpl already in the registry; if the entry is absent or of another
		// type, it falls back to RamPackageImpl.eINSTANCE.
		final Object registeredPackage = EPackage.Registry.INSTANCE.getEPackage(RamPackageImpl.eNS_URI);
		final RamPackageImpl theRamPackage = registeredPackage instanceof RamPackageImpl ? (RamPackageImpl) registeredPackage
				: RamPackageImpl.eINSTANCE;
		// Both packages are created before either is initialised. initializePackageContents here
		// needs getRAMValue() from the created RAM package, and the RAM package then adds the
		// opposites of the references made here.
		thePackage.createPackageContents();
		theRamPackage.createPackageContents();
		thePackage.initializePackageContents();
		theRamPackage.initializePackageContents();
		// Freezing marks the metamodel as finished. The package is then put into the registry
		// again, so the entry for eNS_URI is this complete package, replacing any earlier entry.
		thePackage.freeze();
		EPackage.Registry.INSTANCE.put(eNS_URI, thePackage);
		return thePackage;
	}

	public EClass getParameterValue() {
		return parameterValueEClass;
	}

	/**
	 * Index into the features declared directly on ParameterValue, in the order of the
	 * createAttribute calls below: Name 0, Enum 1, Type 2, and so on up to ContextChangeMethods
	 * 22. Inserting or removing an attribute there shifts every later index here.
	 */
	public EAttribute getParameterValue_Name() {
		return (EAttribute) parameterValueEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getParameterValue_Enum() {
		return (EAttribute) parameterValueEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getParameterValue_Type() {
		return (EAttribute) parameterValueEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getParameterValue_DefaultParameter() {
		return (EAttribute) parameterValueEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getParameterValue_Active() {
		return (EAttribute) parameterValueEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getParameterValue_Valid() {
		return (EAttribute) parameterValueEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getParameterValue_ReadOnly() {
		return (EAttribute) parameterValueEClass.getEStructuralFeatures().get(6);
	}

	public EAttribute getParameterValue_Visible() {
		return (EAttribute) parameterValueEClass.getEStructuralFeatures().get(7);
	}

	public EAttribute getParameterValue_UserVisible() {
		return (EAttribute) parameterValueEClass.getEStructuralFeatures().get(8);
	}

	public EAttribute getParameterValue_UserWriteable() {
		return (EAttribute) parameterValueEClass.getEStructuralFeatures().get(9);
	}

	public EAttribute getParameterValue_Mandatory() {
		return (EAttribute) parameterValueEClass.getEStructuralFeatures().get(10);
	}

	public EAttribute getParameterValue_InProfile() {
		return (EAttribute) parameterValueEClass.getEStructuralFeatures().get(11);
	}

	public EAttribute getParameterValue_ErrorMessage() {
		return (EAttribute) parameterValueEClass.getEStructuralFeatures().get(12);
	}

	public EAttribute getParameterValue_ContextObject() {
		return (EAttribute) parameterValueEClass.getEStructuralFeatures().get(13);
	}

	public EAttribute getParameterValue_InvocationObject() {
		return (EAttribute) parameterValueEClass.getEStructuralFeatures().get(14);
	}

	public EAttribute getParameterValue_RawInvocationObject() {
		return (EAttribute) parameterValueEClass.getEStructuralFeatures().get(15);
	}

	public EAttribute getParameterValue_ParameterGetterMethod() {
		return (EAttribute) parameterValueEClass.getEStructuralFeatures().get(16);
	}

	public EAttribute getParameterValue_ParameterSetterMethod() {
		return (EAttribute) parameterValueEClass.getEStructuralFeatures().get(17);
	}

	public EAttribute getParameterValue_RawGetterMethod() {
		return (EAttribute) parameterValueEClass.getEStructuralFeatures().get(18);
	}

	public EAttribute getParameterValue_RawSetterMethod() {
		return (EAttribute) parameterValueEClass.getEStructuralFeatures().get(19);
	}

	public EAttribute getParameterValue_RawValidatorMethod() {
		return (EAttribute) parameterValueEClass.getEStructuralFeatures().get(20);
	}

	public EAttribute getParameterValue_RamChangeMethods() {
		return (EAttribute) parameterValueEClass.getEStructuralFeatures().get(21);
	}

	public EAttribute getParameterValue_ContextChangeMethods() {
		return (EAttribute) parameterValueEClass.getEStructuralFeatures().get(22);
	}

	/**
	 * References come after all attributes because initializePackageContents runs after
	 * createPackageContents: ListensOn is 23, ListenedBy 24, ReadsRam 25 and WritesRam 26.
	 */
	public EReference getParameterValue_ListensOn() {
		return (EReference) parameterValueEClass.getEStructuralFeatures().get(23);
	}

	public EReference getParameterValue_ListenedBy() {
		return (EReference) parameterValueEClass.getEStructuralFeatures().get(24);
	}

	public EReference getParameterValue_ReadsRam() {
		return (EReference) parameterValueEClass.getEStructuralFeatures().get(25);
	}

	public EReference getParameterValue_WritesRam() {
		return (EReference) parameterValueEClass.getEStructuralFeatures().get(26);
	}

	public EClass getParameterWithUnit() {
		return parameterWithUnitEClass;
	}

	/**
	 * getEStructuralFeatures holds only a class's own features. So Unit is index 0 of
	 * ParameterWithUnit, and Value is index 0 of PrimitiveParameterValue, even though the latter
	 * also inherits the 27 features of ParameterValue.
	 */
	public EAttribute getParameterWithUnit_Unit() {
		return (EAttribute) parameterWithUnitEClass.getEStructuralFeatures().get(0);
	}

	public EClass getPrimitiveParameterValue() {
		return primitiveParameterValueEClass;
	}

	public EAttribute getPrimitiveParameterValue_Value() {
		return (EAttribute) primitiveParameterValueEClass.getEStructuralFeatures().get(0);
	}

	public EClass getSingleSelectionParameterValue() {
		return singleSelectionParameterValueEClass;
	}

	public EAttribute getSingleSelectionParameterValue_PossibleValues() {
		return (EAttribute) singleSelectionParameterValueEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getSingleSelectionParameterValue_Selection() {
		return (EAttribute) singleSelectionParameterValueEClass.getEStructuralFeatures().get(1);
	}

	public EClass getMultiSelectionParameterValue() {
		return multiSelectionParameterValueEClass;
	}

	/**
	 * Multi and single selection each declare their own PossibleValues and Selection, so each
	 * class has its own pair of getters at indices 0 and 1.
	 */
	public EAttribute getMultiSelectionParameterValue_PossibleValues() {
		return (EAttribute) multiSelectionParameterValueEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getMultiSelectionParameterValue_Selection() {
		return (EAttribute) multiSelectionParameterValueEClass.getEStructuralFeatures().get(1);
	}

	public EDataType getIEnumParameters() {
		return iEnumParametersEDataType;
	}

	/**
	 * Creates the classes, data types and attributes. The classifier ids are the positions in this
	 * order, as {@link ParameterFactoryImpl} uses them.
	 */
	public void createPackageContents() {
		if (isCreated) {
			return;
		}
		isCreated = true;
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		// Primitive and single selection are passed ParameterValue and ParameterWithUnit as
		// further classes, matching the interfaces they implement. Multi selection gets only
		// ParameterValue, and its implementation has no unit setter.
		parameterValueEClass = DeviceModelPackageImpl.createClass(this, "ParameterValue", IParameterValue.class, true);
		parameterWithUnitEClass = DeviceModelPackageImpl.createClass(this, "ParameterWithUnit", IParameterWithUnit.class, true);
		primitiveParameterValueEClass = DeviceModelPackageImpl.createClass(this, "PrimitiveParameterValue", IPrimitiveParameterValue.class, false,
				parameterValueEClass, parameterWithUnitEClass);
		singleSelectionParameterValueEClass = DeviceModelPackageImpl.createClass(this, "SingleSelectionParameterValue", ISingleSelectionParameterValue.class, false,
				parameterValueEClass, parameterWithUnitEClass);
		multiSelectionParameterValueEClass = DeviceModelPackageImpl.createClass(this, "MultiSelectionParameterValue", IMultiSelectionParameterValue.class, false,
				parameterValueEClass);
		// The data types are created before the attributes that use them as types.
		parameterIdentificationEDataType = createDataType("ParameterIdentification", IParameter.class);
		iEnumParametersEDataType = createDataType("IEnumParameters", IEnumParameters.class);
		iEnumErrorCodeEDataType = createDataType("IEnumErrorCode", IEnumErrorCode.class);

		// These local aliases only shorten the calls; the order of the calls below fixes the
		// feature indices used by the getters above.
		final EcorePackage ecore = EcorePackage.eINSTANCE;
		final EClass pv = parameterValueEClass;
		DeviceModelPackageImpl.createAttribute(pv, "Name", ecore.getEString(), false);
		DeviceModelPackageImpl.createAttribute(pv, "Enum", iEnumParametersEDataType, false);
		// Type takes its data type from DeviceModelPackageImpl.eINSTANCE, so that package is
		// initialised first if it has not been already.
		DeviceModelPackageImpl.createAttribute(pv, "Type", DeviceModelPackageImpl.eINSTANCE.getParameterType(), false);
		DeviceModelPackageImpl.createAttribute(pv, "DefaultParameter", parameterIdentificationEDataType, false);
		// A parameter is active, valid and visible until its module says otherwise
		DeviceModelPackageImpl.createAttribute(pv, "Active", ecore.getEBoolean(), false).setDefaultValueLiteral("true");
		DeviceModelPackageImpl.createAttribute(pv, "Valid", ecore.getEBoolean(), false).setDefaultValueLiteral("true");
		// Booleans without a default literal read as false while unset, which is the EBoolean
		// default, so the unboxing getters in ParameterValueImpl get a value.
		DeviceModelPackageImpl.createAttribute(pv, "ReadOnly", ecore.getEBoolean(), false);
		DeviceModelPackageImpl.createAttribute(pv, "Visible", ecore.getEBoolean(), false).setDefaultValueLiteral("true");
		DeviceModelPackageImpl.createAttribute(pv, "UserVisible", ecore.getEBoolean(), false);
		DeviceModelPackageImpl.createAttribute(pv, "UserWriteable", ecore.getEBoolean(), false);
		DeviceModelPackageImpl.createAttribute(pv, "Mandatory", ecore.getEBoolean(), false);
		DeviceModelPackageImpl.createAttribute(pv, "InProfile", ecore.getEBoolean(), false);
		DeviceModelPackageImpl.createAttribute(pv, "ErrorMessage", iEnumErrorCodeEDataType, false);
		// EJavaObject attributes accept any object. The typed getters in ParameterValueImpl cast
		// on read, so a value of the wrong class fails only there, with a ClassCastException.
		DeviceModelPackageImpl.createAttribute(pv, "ContextObject", ecore.getEJavaObject(), false);
		DeviceModelPackageImpl.createAttribute(pv, "InvocationObject", ecore.getEJavaObject(), false);
		DeviceModelPackageImpl.createAttribute(pv, "RawInvocationObject", ecore.getEJavaObject(), false);
		DeviceModelPackageImpl.createAttribute(pv, "ParameterGetterMethod", ecore.getEJavaObject(), false);
		DeviceModelPackageImpl.createAttribute(pv, "ParameterSetterMethod", ecore.getEJavaObject(), false);
		DeviceModelPackageImpl.createAttribute(pv, "RawGetterMethod", ecore.getEJavaObject(), false);
		DeviceModelPackageImpl.createAttribute(pv, "RawSetterMethod", ecore.getEJavaObject(), false);
		DeviceModelPackageImpl.createAttribute(pv, "RawValidatorMethod", ecore.getEJavaObject(), false);
		// These two are read as lists by the getters in ParameterValueImpl; setUnique(false) lets
		// the same method appear more than once.
		DeviceModelPackageImpl.createAttribute(pv, "RamChangeMethods", ecore.getEJavaObject(), true).setUnique(false);
		DeviceModelPackageImpl.createAttribute(pv, "ContextChangeMethods", ecore.getEJavaObject(), true).setUnique(false);

		DeviceModelPackageImpl.createAttribute(parameterWithUnitEClass, "Unit", ecore.getEJavaObject(), false);

		DeviceModelPackageImpl.createAttribute(primitiveParameterValueEClass, "Value", ecore.getEJavaObject(), false);

		// The possible values of a single selection form a list that may repeat a value.
		DeviceModelPackageImpl.createAttribute(singleSelectionParameterValueEClass, "PossibleValues", ecore.getEJavaObject(), true)
				.setUnique(false);
		DeviceModelPackageImpl.createAttribute(singleSelectionParameterValueEClass, "Selection", ecore.getEJavaObject(), false);

		DeviceModelPackageImpl.createAttribute(multiSelectionParameterValueEClass, "PossibleValues", ecore.getEJavaObject(), true)
				.setUnique(false);
		// Unlike the single Selection above, which holds one object, the multi-selection Selection
		// is a non-unique list.
		DeviceModelPackageImpl.createAttribute(multiSelectionParameterValueEClass, "Selection", ecore.getEJavaObject(), true)
				.setUnique(false);
	}

	/**
	 * Creates the references, which need the classes of the RAM package. The RAM package adds the
	 * opposites of ReadsRam and WritesRam after this.
	 */
	public void initializePackageContents() {
		if (isInitialized) {
			return;
		}
		isInitialized = true;
		// Expects the RAM package to be registered and already created, as init() arranges before
		// calling this.
		final RamPackageImpl theRamPackage = (RamPackageImpl) EPackage.Registry.INSTANCE.getEPackage(RamPackageImpl.eNS_URI);
		final EReference listensOn = DeviceModelPackageImpl.createReference(parameterValueEClass, "ListensOn", parameterValueEClass, true,
				false);
		final EReference listenedBy = DeviceModelPackageImpl.createReference(parameterValueEClass, "ListenedBy", parameterValueEClass, true,
				false);
		// Declaring the two references as opposites keeps them in step: adding B to A's ListensOn
		// also adds A to B's ListenedBy, and removal works the same way.
		listensOn.setEOpposite(listenedBy);
		listenedBy.setEOpposite(listensOn);
		DeviceModelPackageImpl.createReference(parameterValueEClass, "ReadsRam", theRamPackage.getRAMValue(), true, false);
		DeviceModelPackageImpl.createReference(parameterValueEClass, "WritesRam", theRamPackage.getRAMValue(), true, false);
	}

	/**
	 * Wraps a Java class as a data type and appends it to the classifiers after the classes.
	 * setSerializable(false) tells EMF that its values are not converted to and from strings.
	 */
	private EDataType createDataType(final String name, final Class<?> instanceClass) {
		final EDataType eDataType = EcoreFactory.eINSTANCE.createEDataType();
		eDataType.setName(name);
		eDataType.setInstanceClass(instanceClass);
		eDataType.setSerializable(false);
		getEClassifiers().add(eDataType);
		return eDataType;
	}

	/**
	 * <!-- begin-user-doc --> Defines literals for the meta objects that represent the classes of the
	 * package. <!-- end-user-doc -->
	 */
	public interface Literals {
		/**
		 * These fields are set when Literals is first used; that read of eINSTANCE runs init() if
		 * it has not run yet. The implementation classes return them from eStaticClass().
		 */
		EClass PARAMETER_VALUE = eINSTANCE.getParameterValue();
		EClass PRIMITIVE_PARAMETER_VALUE = eINSTANCE.getPrimitiveParameterValue();
		EClass SINGLE_SELECTION_PARAMETER_VALUE = eINSTANCE.getSingleSelectionParameterValue();
		EClass MULTI_SELECTION_PARAMETER_VALUE = eINSTANCE.getMultiSelectionParameterValue();
	}
}
