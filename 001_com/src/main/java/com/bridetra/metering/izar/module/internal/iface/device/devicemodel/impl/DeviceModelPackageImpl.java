/*
 * Builds the device-model meta-model in code and exposes it as one registered singleton. Loading
 * the class runs init(), which creates the package and lets createPackageContents add 21 classes,
 * 7 enums and their features in a fixed order. It then freezes the package and stores it in the
 * EPackage registry under eNS_URI. The typed getters hand out classes and features by their
 * position in that order, and the factory switches on the same classifier positions. The Literals
 * constants, which the model objects' eStaticClass() returns, read the finished singleton.
 */
package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.impl;

import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.ArrayType;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.ByteDefinitionType;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.DataOrderType;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.EnumDeviceOperation;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.EnumUserRole;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IByteDefinition;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IConfigurationCommand;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IConfigurationCommandData;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IContext;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IContextParameter;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IData;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDefaultParameterGroup;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDevice;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDeviceData;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDeviceGUI;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDeviceService;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IOperation;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IParameter;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IRAMData;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IRAMPosition;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IService;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.ISimpleParameter;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IUIDefinition;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IUIGroup;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IUIOperation;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IUIParameter;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.ParameterType;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.UserGroup;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * <!-- begin-user-doc --> The <b>Package</b> of the design-time device model, the content of a
 * <code>model.devicemodel</code> file: the device with its RAM data, its services (parameters and
 * operations) and its UI definitions. <!-- end-user-doc -->
 */
public class DeviceModelPackageImpl extends EPackageImpl {

	/**
	 * Set on the package by createPackageContents together with eNS_PREFIX; eNS_URI is the key
	 * init() uses in the EPackage registry and the namespace by which model files name this
	 * package.
	 */
	public static final String eNAME = "devicemodel";

	public static final String eNS_URI = "http://com/bridetra/metering/izar/module/internal/iface/device/devicemodel";

	public static final String eNS_PREFIX = "devicemodel";

	/**
	 * Declared without initialiser before eINSTANCE, so init() running from the static initialiser
	 * is not undone afterwards.
	 */
	private static boolean isInited;

	/**
	 * The singleton instance of the package.
	 */
	public static final DeviceModelPackageImpl eINSTANCE = init();

	/**
	 * Each of these stays null until createPackageContents fills it, which happens once because of
	 * isCreated; the getters below return them unchanged.
	 */
	private EClass deviceEClass;
	private EClass deviceDataEClass;
	private EClass dataEClass;
	private EClass ramDataEClass;
	private EClass configurationCommandDataEClass;
	private EClass configurationCommandEClass;
	private EClass byteDefinitionEClass;
	private EClass ramPositionEClass;
	private EClass deviceServiceEClass;
	private EClass serviceEClass;
	private EClass parameterEClass;
	private EClass contextEClass;
	private EClass simpleParameterEClass;
	private EClass contextParameterEClass;
	private EClass defaultParameterGroupEClass;
	private EClass operationEClass;
	private EClass deviceGUIEClass;
	private EClass uiDefinitionEClass;
	private EClass uiGroupEClass;
	private EClass uiParameterEClass;
	private EClass uiOperationEClass;
	/**
	 * The EEnums wrap the Java enum classes; createEnum copies each constant into a literal so
	 * that values read from a file map back to those constants.
	 */
	private EEnum parameterTypeEEnum;
	private EEnum arrayTypeEEnum;
	private EEnum userGroupEEnum;
	private EEnum enumUserRoleEEnum;
	private EEnum byteDefinitionTypeEEnum;
	private EEnum dataOrderTypeEEnum;
	private EEnum enumDeviceOperationEEnum;

	private boolean isCreated;

	/**
	 * Private, so instances come only from init(); the super call binds
	 * DeviceModelFactoryImpl.eINSTANCE as this package's factory, which builds objects by the
	 * classifier ids set up below.
	 */
	private DeviceModelPackageImpl() {
		super(eNS_URI, DeviceModelFactoryImpl.eINSTANCE);
	}

	/**
	 * Creates, registers and initialises the package.
	 *
	 * @return the package
	 */
	public static DeviceModelPackageImpl init() {
		// After the first call, later calls skip building and return whatever the registry holds
		// under eNS_URI, which is the instance stored below.
		if (isInited) {
			return (DeviceModelPackageImpl) EPackage.Registry.INSTANCE.getEPackage(eNS_URI);
		}
		final DeviceModelPackageImpl thePackage = new DeviceModelPackageImpl();
		// The flag is set as soon as the instance exists, so any later init() call takes the
		// registry branch rather than building again.
		isInited = true;
		thePackage.createPackageContents();
		// freeze() runs after createPackageContents, so the package is frozen only once every
		// classifier and feature is in place.
		thePackage.freeze();
		// Registering under eNS_URI lets EMF resource loading find this package by the namespace
		// of a model file, and it gives the early-return branch above its result.
		EPackage.Registry.INSTANCE.put(eNS_URI, thePackage);
		return thePackage;
	}

	/**
	 * Each class getter returns the EClass that createPackageContents stored; the feature getters
	 * index the class's own features, so index n is the n-th feature added to that class there,
	 * not counting inherited ones.
	 */
	public EClass getDevice() {
		return deviceEClass;
	}

	public EClass getDeviceData() {
		return deviceDataEClass;
	}

	/**
	 * The casts depend on that order: Name is added first and Data second, so get(0) is the
	 * attribute and get(1) the reference; swapping the two create calls would make these casts
	 * fail.
	 */
	public EAttribute getDeviceData_Name() {
		return (EAttribute) deviceDataEClass.getEStructuralFeatures().get(0);
	}

	public EReference getDeviceData_Data() {
		return (EReference) deviceDataEClass.getEStructuralFeatures().get(1);
	}

	public EClass getData() {
		return dataEClass;
	}

	public EAttribute getData_Name() {
		return (EAttribute) dataEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getData_ReadRoles() {
		return (EAttribute) dataEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getData_WriteRoles() {
		return (EAttribute) dataEClass.getEStructuralFeatures().get(2);
	}

	public EClass getRAMData() {
		return ramDataEClass;
	}

	/**
	 * Local index 0 of RAMData; in a RAMData object the feature id is 3, because Name, ReadRoles
	 * and WriteRoles inherited from Data come first.
	 */
	public EReference getRAMData_RAMPosition() {
		return (EReference) ramDataEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getRAMData_RAMStartAddress() {
		return (EAttribute) ramDataEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getRAMData_RAMEndAddress() {
		return (EAttribute) ramDataEClass.getEStructuralFeatures().get(2);
	}

	public EClass getConfigurationCommandData() {
		return configurationCommandDataEClass;
	}

	/**
	 * ByteDefinition's eight features, indices 0 to 7, are inherited by RAMPosition, whose own
	 * WrittenBy and ReadBy follow them as feature ids 8 and 9.
	 */
	public EAttribute getByteDefinition_Name() {
		return (EAttribute) byteDefinitionEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getByteDefinition_Offset() {
		return (EAttribute) byteDefinitionEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getByteDefinition_Size() {
		return (EAttribute) byteDefinitionEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getByteDefinition_Mask() {
		return (EAttribute) byteDefinitionEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getByteDefinition_Type() {
		return (EAttribute) byteDefinitionEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getByteDefinition_ByteOrder() {
		return (EAttribute) byteDefinitionEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getByteDefinition_ID() {
		return (EAttribute) byteDefinitionEClass.getEStructuralFeatures().get(6);
	}

	public EAttribute getByteDefinition_Documentation() {
		return (EAttribute) byteDefinitionEClass.getEStructuralFeatures().get(7);
	}

	public EClass getRAMPosition() {
		return ramPositionEClass;
	}

	/**
	 * WrittenBy and ReadBy are local indices 0 and 1; both are transient and are filled as the
	 * opposites of the parameters' WritesRam and ReadsRam.
	 */
	public EReference getRAMPosition_WrittenBy() {
		return (EReference) ramPositionEClass.getEStructuralFeatures().get(0);
	}

	public EReference getRAMPosition_ReadBy() {
		return (EReference) ramPositionEClass.getEStructuralFeatures().get(1);
	}

	public EClass getDeviceService() {
		return deviceServiceEClass;
	}

	/**
	 * Service is a containment list of Service objects, so it can mix SimpleParameter,
	 * ContextParameter and Operation instances, the concrete subclasses of Service here.
	 */
	public EReference getDeviceService_Service() {
		return (EReference) deviceServiceEClass.getEStructuralFeatures().get(0);
	}

	public EReference getDeviceService_DefaultParameters() {
		return (EReference) deviceServiceEClass.getEStructuralFeatures().get(1);
	}

	public EClass getService() {
		return serviceEClass;
	}

	public EAttribute getService_Name() {
		return (EAttribute) serviceEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getService_Documentation() {
		return (EAttribute) serviceEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getService_NLSKey() {
		return (EAttribute) serviceEClass.getEStructuralFeatures().get(2);
	}

	public EClass getParameter() {
		return parameterEClass;
	}

	/**
	 * Parameter's ten own features follow Service's three in each concrete parameter class, so in
	 * a SimpleParameter DefaultGroup has feature id 3 and ListenedBy has 12.
	 */
	public EReference getParameter_DefaultGroup() {
		return (EReference) parameterEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getParameter_DefaultParameter() {
		return (EAttribute) parameterEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getParameter_Type() {
		return (EAttribute) parameterEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getParameter_Unit() {
		return (EAttribute) parameterEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getParameter_PossibleValues() {
		return (EAttribute) parameterEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getParameter_Writeable() {
		return (EAttribute) parameterEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getParameter_InProfile() {
		return (EAttribute) parameterEClass.getEStructuralFeatures().get(6);
	}

	/**
	 * ReadsRam and WritesRam, indices 7 and 8, are the saved side of the RAM links; their
	 * opposites on RAMPosition are transient.
	 */
	public EReference getParameter_ReadsRam() {
		return (EReference) parameterEClass.getEStructuralFeatures().get(7);
	}

	public EReference getParameter_WritesRam() {
		return (EReference) parameterEClass.getEStructuralFeatures().get(8);
	}

	public EReference getParameter_ListenedBy() {
		return (EReference) parameterEClass.getEStructuralFeatures().get(9);
	}

	public EClass getContext() {
		return contextEClass;
	}

	public EClass getSimpleParameter() {
		return simpleParameterEClass;
	}

	public EClass getContextParameter() {
		return contextParameterEClass;
	}

	public EClass getDefaultParameterGroup() {
		return defaultParameterGroupEClass;
	}

	/**
	 * The group's Parameters list contains its parameters; a parameter's own DefaultGroup
	 * reference is separate, and EMF does not keep the two in step.
	 */
	public EAttribute getDefaultParameterGroup_Name() {
		return (EAttribute) defaultParameterGroupEClass.getEStructuralFeatures().get(0);
	}

	public EReference getDefaultParameterGroup_Parameters() {
		return (EReference) defaultParameterGroupEClass.getEStructuralFeatures().get(1);
	}

	public EClass getOperation() {
		return operationEClass;
	}

	/**
	 * Operation's DefaultOperation and Suffix come after Service's three features, so they have
	 * feature ids 3 and 4 in an Operation object.
	 */
	public EAttribute getOperation_DefaultOperation() {
		return (EAttribute) operationEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getOperation_Suffix() {
		return (EAttribute) operationEClass.getEStructuralFeatures().get(1);
	}

	public EClass getDeviceGUI() {
		return deviceGUIEClass;
	}

	public EReference getDeviceGUI_UIDefinition() {
		return (EReference) deviceGUIEClass.getEStructuralFeatures().get(0);
	}

	public EClass getUIDefinition() {
		return uiDefinitionEClass;
	}

	public EAttribute getUIDefinition_Name() {
		return (EAttribute) uiDefinitionEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * UIDefinition contains both groups and operations directly; UIGroup, below, can also contain
	 * operations as well as its own sub-groups.
	 */
	public EReference getUIDefinition_UIGroups() {
		return (EReference) uiDefinitionEClass.getEStructuralFeatures().get(1);
	}

	public EReference getUIDefinition_UIOperations() {
		return (EReference) uiDefinitionEClass.getEStructuralFeatures().get(2);
	}

	public EClass getUIGroup() {
		return uiGroupEClass;
	}

	public EAttribute getUIGroup_Name() {
		return (EAttribute) uiGroupEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getUIGroup_NLSKey() {
		return (EAttribute) uiGroupEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * SubGroups contains further UIGroups, so the groups of a UI definition form a tree of any
	 * depth.
	 */
	public EReference getUIGroup_SubGroups() {
		return (EReference) uiGroupEClass.getEStructuralFeatures().get(2);
	}

	public EReference getUIGroup_UIParameter() {
		return (EReference) uiGroupEClass.getEStructuralFeatures().get(3);
	}

	public EReference getUIGroup_UIOperations() {
		return (EReference) uiGroupEClass.getEStructuralFeatures().get(4);
	}

	public EClass getUIParameter() {
		return uiParameterEClass;
	}

	public EAttribute getUIParameter_Name() {
		return (EAttribute) uiParameterEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Parameter is a non-containment reference: a UI parameter points at a parameter contained
	 * elsewhere in the model, and removing the UIParameter leaves that parameter in place.
	 */
	public EReference getUIParameter_Parameter() {
		return (EReference) uiParameterEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getUIParameter_Array() {
		return (EAttribute) uiParameterEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getUIParameter_ReadPermission() {
		return (EAttribute) uiParameterEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getUIParameter_WritePermission() {
		return (EAttribute) uiParameterEClass.getEStructuralFeatures().get(4);
	}

	public EClass getUIOperation() {
		return uiOperationEClass;
	}

	/**
	 * DeviceOperation, like UIParameter's Parameter, only points at an Operation contained
	 * elsewhere.
	 */
	public EReference getUIOperation_DeviceOperation() {
		return (EReference) uiOperationEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getUIOperation_LongRunning() {
		return (EAttribute) uiOperationEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getUIOperation_ExecutePermission() {
		return (EAttribute) uiOperationEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Each enum getter returns the EEnum whose literals carry the Java constants, which
	 * DeviceModelFactoryImpl.createFromString hands back when an attribute of this type is read.
	 */
	public EEnum getParameterType() {
		return parameterTypeEEnum;
	}

	public EEnum getByteDefinitionType() {
		return byteDefinitionTypeEEnum;
	}

	public EEnum getDataOrderType() {
		return dataOrderTypeEEnum;
	}

	public EEnum getEnumDeviceOperation() {
		return enumDeviceOperationEEnum;
	}

	/**
	 * Creates the meta-model objects for the package. The classifier ids are the positions in this
	 * order; {@link DeviceModelFactoryImpl} creates the objects by them. The feature order of Device
	 * and of Data / ConfigurationCommandData is the one the feature ids of {@link DeviceImpl} and
	 * {@link ConfigurationCommandDataImpl} use.
	 */
	public void createPackageContents() {
		// Returning early keeps a repeated call from adding every classifier a second time, which
		// would shift the classifier ids and put the factory's switch out of step.
		if (isCreated) {
			return;
		}
		isCreated = true;
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		// The Ecore package supplies the built-in data types, such as EString, EBoolean, ELong and
		// EIntegerObject, used for the plain attributes.
		final EcorePackage ecore = EcorePackage.eINSTANCE;
		// Classifier ids follow the order of these calls, starting at 0: Device is 0, DeviceData
		// 1, Data 2, and so on up to UIOperation 20. The factory creates concrete classes by these
		// numbers, so id 13 gives a ContextParameterImpl. The abstract classes (Data 2,
		// ConfigurationCommand 5, ByteDefinition 6, Service 9, Parameter 10 and Context 11) have
		// no case, so create throws for them. Inserting a class anywhere shifts every later id.
		deviceEClass = createClass(this, "Device", IDevice.class, false);
		deviceDataEClass = createClass(this, "DeviceData", IDeviceData.class, false);
		dataEClass = createClass(this, "Data", IData.class, true);
		// Super types are passed from the fields already set above, so each class is created after
		// its parents; before that, those fields would still be null.
		ramDataEClass = createClass(this, "RAMData", IRAMData.class, false, dataEClass);
		configurationCommandDataEClass = createClass(this, "ConfigurationCommandData", IConfigurationCommandData.class, false, dataEClass);
		configurationCommandEClass = createClass(this, "ConfigurationCommand", IConfigurationCommand.class, true);
		byteDefinitionEClass = createClass(this, "ByteDefinition", IByteDefinition.class, true);
		ramPositionEClass = createClass(this, "RAMPosition", IRAMPosition.class, false, byteDefinitionEClass);
		deviceServiceEClass = createClass(this, "DeviceService", IDeviceService.class, false);
		serviceEClass = createClass(this, "Service", IService.class, true);
		parameterEClass = createClass(this, "Parameter", IParameter.class, true, serviceEClass);
		contextEClass = createClass(this, "Context", IContext.class, true);
		simpleParameterEClass = createClass(this, "SimpleParameter", ISimpleParameter.class, false, parameterEClass);
		// ContextParameter has two super types, and its all-features list takes Parameter's
		// features, with Service's before them, and then Context's, of which there are none here;
		// so its feature ids run from 0 to 12.
		contextParameterEClass = createClass(this, "ContextParameter", IContextParameter.class, false, parameterEClass, contextEClass);
		defaultParameterGroupEClass = createClass(this, "DefaultParameterGroup", IDefaultParameterGroup.class, false);
		operationEClass = createClass(this, "Operation", IOperation.class, false, serviceEClass);
		deviceGUIEClass = createClass(this, "DeviceGUI", IDeviceGUI.class, false);
		uiDefinitionEClass = createClass(this, "UIDefinition", IUIDefinition.class, false);
		uiGroupEClass = createClass(this, "UIGroup", IUIGroup.class, false);
		uiParameterEClass = createClass(this, "UIParameter", IUIParameter.class, false);
		uiOperationEClass = createClass(this, "UIOperation", IUIOperation.class, false);

		// The enums after the classes, before the attributes that they type
		parameterTypeEEnum = createEnum("ParameterType", ParameterType.class);
		// Created after all 21 classes, the seven enums get classifier ids 21 to 27 and leave the
		// class ids 0 to 20 untouched.
		arrayTypeEEnum = createEnum("ArrayType", ArrayType.class);
		userGroupEEnum = createEnum("UserGroup", UserGroup.class);
		enumUserRoleEEnum = createEnum("EnumUserRole", EnumUserRole.class);
		byteDefinitionTypeEEnum = createEnum("ByteDefinitionType", ByteDefinitionType.class);
		dataOrderTypeEEnum = createEnum("DataOrderType", DataOrderType.class);
		enumDeviceOperationEEnum = createEnum("EnumDeviceOperation", EnumDeviceOperation.class);

		// Device's features get ids in this order: DeviceData 0, DeviceService 1, DeviceGUI 2,
		// PackageName 3, RoleConceptEnabled 4. DeviceData is a containment list; DeviceService and
		// DeviceGUI are single contained objects.
		createReference(deviceEClass, "DeviceData", deviceDataEClass, true, true);
		createReference(deviceEClass, "DeviceService", deviceServiceEClass, false, true);
		createReference(deviceEClass, "DeviceGUI", deviceGUIEClass, false, true);
		createAttribute(deviceEClass, "PackageName", ecore.getEString(), false);
		createAttribute(deviceEClass, "RoleConceptEnabled", ecore.getEBoolean(), false);

		createAttribute(deviceDataEClass, "Name", ecore.getEString(), false);
		createReference(deviceDataEClass, "Data", dataEClass, true, true);

		createAttribute(dataEClass, "Name", ecore.getEString(), false);
		// Unsettable role lists let eIsSet tell a list that was explicitly set, even to empty,
		// from one that was never set.
		createAttribute(dataEClass, "ReadRoles", enumUserRoleEEnum, true).setUnsettable(true);
		createAttribute(dataEClass, "WriteRoles", enumUserRoleEEnum, true).setUnsettable(true);

		createReference(ramDataEClass, "RAMPosition", ramPositionEClass, true, true);
		// EIntegerObject gives Integer values, so an address that a file leaves out reads as null
		// rather than 0.
		createAttribute(ramDataEClass, "RAMStartAddress", ecore.getEIntegerObject(), false);
		createAttribute(ramDataEClass, "RAMEndAddress", ecore.getEIntegerObject(), false);

		// ConfigurationCommandData adds only this containment list, so in an object of that class
		// Command follows the three Data features as feature id 3.
		createReference(configurationCommandDataEClass, "Command", configurationCommandEClass, true, true);

		createAttribute(byteDefinitionEClass, "Name", ecore.getEString(), false);
		// Offset and Size use the primitive ELong, so, unlike the RAM addresses, an unset value
		// reads as 0.
		createAttribute(byteDefinitionEClass, "Offset", ecore.getELong(), false);
		createAttribute(byteDefinitionEClass, "Size", ecore.getELong(), false);
		createAttribute(byteDefinitionEClass, "Mask", ecore.getEString(), false);
		createAttribute(byteDefinitionEClass, "Type", byteDefinitionTypeEEnum, false);
		createAttribute(byteDefinitionEClass, "ByteOrder", dataOrderTypeEEnum, false);
		createAttribute(byteDefinitionEClass, "ID", ecore.getEString(), false);
		// Being unsettable, Documentation records whether it was set even when the value set
		// equals the default null.
		createAttribute(byteDefinitionEClass, "Documentation", ecore.getEString(), false).setUnsettable(true);

		// The parameters name the positions they read and write; a model file holds only that side
		final EReference writtenBy = createReference(ramPositionEClass, "WrittenBy", parameterEClass, true, false);
		final EReference readBy = createReference(ramPositionEClass, "ReadBy", parameterEClass, true, false);
		// Transient keeps both lists out of saved files; they are filled at run time through the
		// opposites paired below.
		writtenBy.setTransient(true);
		readBy.setTransient(true);

		// Both DeviceService references are containment lists: one holds the services, the other
		// the default parameter groups, which contain parameters of their own.
		createReference(deviceServiceEClass, "Service", serviceEClass, true, true);
		createReference(deviceServiceEClass, "DefaultParameters", defaultParameterGroupEClass, true, true);

		createAttribute(serviceEClass, "Name", ecore.getEString(), false);
		createAttribute(serviceEClass, "Documentation", ecore.getEString(), false);
		createAttribute(serviceEClass, "NLSKey", ecore.getEString(), false);

		// DefaultGroup is a single non-containment reference with no opposite, so EMF does not add
		// the parameter to the group's Parameters list, or the reverse.
		createReference(parameterEClass, "DefaultGroup", defaultParameterGroupEClass, false, false);
		createAttribute(parameterEClass, "DefaultParameter", ecore.getEString(), false);
		createAttribute(parameterEClass, "Type", parameterTypeEEnum, false);
		createAttribute(parameterEClass, "Unit", ecore.getEString(), false);
		// Non-unique lets PossibleValues hold the same string more than once, for example two
		// entries of "0"; a unique list would refuse the second add.
		createAttribute(parameterEClass, "PossibleValues", ecore.getEString(), true).setUnique(false);
		createAttribute(parameterEClass, "Writeable", ecore.getEBoolean(), false);
		createAttribute(parameterEClass, "InProfile", ecore.getEBoolean(), false);
		final EReference readsRam = createReference(parameterEClass, "ReadsRam", ramPositionEClass, true, false);
		final EReference writesRam = createReference(parameterEClass, "WritesRam", ramPositionEClass, true, false);
		createReference(parameterEClass, "ListenedBy", contextEClass, true, false);
		// Each end names the other, so EMF keeps the pairs in step in both directions: adding a
		// position to a parameter's ReadsRam also adds the parameter to that position's ReadBy,
		// and removing it takes it out again. The opposites can be set only here, after both ends
		// exist.
		readsRam.setEOpposite(readBy);
		readBy.setEOpposite(readsRam);
		writesRam.setEOpposite(writtenBy);
		writtenBy.setEOpposite(writesRam);

		createAttribute(defaultParameterGroupEClass, "Name", ecore.getEString(), false);
		// Parameters is a containment list, so a parameter added to a group is moved out of any
		// container it had before.
		createReference(defaultParameterGroupEClass, "Parameters", parameterEClass, true, true);

		createAttribute(operationEClass, "DefaultOperation", enumDeviceOperationEEnum, false);
		createAttribute(operationEClass, "Suffix", ecore.getEString(), false);

		createReference(deviceGUIEClass, "UIDefinition", uiDefinitionEClass, true, true);

		createAttribute(uiDefinitionEClass, "Name", ecore.getEString(), false);
		createReference(uiDefinitionEClass, "UIGroups", uiGroupEClass, true, true);
		createReference(uiDefinitionEClass, "UIOperations", uiOperationEClass, true, true);

		createAttribute(uiGroupEClass, "Name", ecore.getEString(), false);
		createAttribute(uiGroupEClass, "NLSKey", ecore.getEString(), false);
		createReference(uiGroupEClass, "SubGroups", uiGroupEClass, true, true);
		createReference(uiGroupEClass, "UIParameter", uiParameterEClass, true, true);
		createReference(uiGroupEClass, "UIOperations", uiOperationEClass, true, true);

		createAttribute(uiParameterEClass, "Name", ecore.getEString(), false);
		createReference(uiParameterEClass, "Parameter", parameterEClass, false, false);
		createAttribute(uiParameterEClass, "Array", arrayTypeEEnum, false);
		createAttribute(uiParameterEClass, "ReadPermission", userGroupEEnum, false);
		createAttribute(uiParameterEClass, "WritePermission", userGroupEEnum, false);

		createReference(uiOperationEClass, "DeviceOperation", operationEClass, false, false);
		// LongRunning is a primitive EBoolean and reads false when unset; ExecutePermission is a
		// single UserGroup value.
		createAttribute(uiOperationEClass, "LongRunning", ecore.getEBoolean(), false);
		createAttribute(uiOperationEClass, "ExecutePermission", userGroupEEnum, false);
	}

	/**
	 * Adds a class to the package. Used by the runtime packages too.
	 *
	 * @param owner the package
	 * @param name the class name
	 * @param instanceClass the interface of the class
	 * @param isAbstract <code>true</code> if the class has no instances of its own
	 * @param superTypes the super classes
	 * @return the class
	 */
	public static EClass createClass(final EPackage owner, final String name, final Class<?> instanceClass, final boolean isAbstract,
			final EClass... superTypes) {
		// Creates a bare EClass and fills it in. Its classifier id comes from the order of calls
		// in createPackageContents, because adding it at the end of the owner's classifiers gives
		// it the next index.
		final EClass eClass = EcoreFactory.eINSTANCE.createEClass();
		eClass.setName(name);
		eClass.setInstanceClass(instanceClass);
		eClass.setAbstract(isAbstract);
		// An empty superTypes array leaves the class without super types; the order given is the
		// order in which inherited features appear in the all-features list.
		for (final EClass superType : superTypes) {
			eClass.getESuperTypes().add(superType);
		}
		owner.getEClassifiers().add(eClass);
		return eClass;
	}

	/**
	 * Builds an EEnum whose literals copy each Java constant's name, value and literal. Unlike the
	 * static helpers, it always adds to this package. enumClass must be a Java enum type, because
	 * getEnumConstants returns null for other classes and the loop would then throw.
	 */
	private EEnum createEnum(final String name, final Class<? extends Enumerator> enumClass) {
		final EEnum eEnum = EcoreFactory.eINSTANCE.createEEnum();
		eEnum.setName(name);
		eEnum.setInstanceClass(enumClass);
		for (final Enumerator enumerator : enumClass.getEnumConstants()) {
			final EEnumLiteral literal = EcoreFactory.eINSTANCE.createEEnumLiteral();
			literal.setName(enumerator.getName());
			literal.setValue(enumerator.getValue());
			literal.setLiteral(enumerator.getLiteral());
			// Keeping the constant as the instance is what lets createFromString in the factory
			// return the Java constant for a literal read from a file, instead of the
			// EEnumLiteral.
			literal.setInstance(enumerator);
			eEnum.getELiterals().add(literal);
		}
		getEClassifiers().add(eEnum);
		return eEnum;
	}

	/**
	 * Adds an attribute to the class. Used by the runtime packages too.
	 *
	 * @param owner the class
	 * @param name the feature name
	 * @param type the data type
	 * @param many <code>true</code> for a list
	 * @return the attribute
	 */
	public static EAttribute createAttribute(final EClass owner, final String name, final EClassifier type, final boolean many) {
		// Attributes get no lower bound, so each single attribute is optional.
		final EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
		initFeature(attribute, owner, name, type, many);
		return attribute;
	}

	/**
	 * Adds a reference to the class. Used by the runtime packages too.
	 *
	 * @param owner the class
	 * @param name the feature name
	 * @param type the referenced class
	 * @param many <code>true</code> for a list
	 * @param containment <code>true</code> if the class contains the referenced objects
	 * @return the reference
	 */
	public static EReference createReference(final EClass owner, final String name, final EClass type, final boolean many,
			final boolean containment) {
		final EReference reference = EcoreFactory.eINSTANCE.createEReference();
		// Setting containment to true makes the owner the container of each referenced object, so
		// that object is saved inside the owner and has one such owner at a time; false gives a
		// cross-reference.
		reference.setContainment(containment);
		initFeature(reference, owner, name, type, many);
		return reference;
	}

	private static void initFeature(final EStructuralFeature feature, final EClass owner, final String name, final EClassifier type,
			final boolean many) {
		feature.setName(name);
		feature.setEType(type);
		// many gives an upper bound of UNBOUNDED_MULTIPLICITY, which is -1, meaning a list of any
		// length; otherwise the bound is 1, a single value. The lower bound stays 0.
		feature.setUpperBound(many ? EStructuralFeature.UNBOUNDED_MULTIPLICITY : 1);
		// Appending to the owner's features is what gives each feature the local index that the
		// getters read with get(n).
		owner.getEStructuralFeatures().add(feature);
	}

	/**
	 * <!-- begin-user-doc --> Defines literals for the meta objects that represent the classes of the
	 * package. <!-- end-user-doc -->
	 */
	public interface Literals {
		/**
		 * Interface fields are static and final and are set when Literals is first used; they read
		 * eINSTANCE, so code reached from init() must not use Literals, since eINSTANCE is null
		 * until init() returns.
		 */
		EClass DEVICE = eINSTANCE.getDevice();
		EClass DEVICE_DATA = eINSTANCE.getDeviceData();
		EClass RAM_DATA = eINSTANCE.getRAMData();
		EClass CONFIGURATION_COMMAND_DATA = eINSTANCE.getConfigurationCommandData();
		EClass RAM_POSITION = eINSTANCE.getRAMPosition();
		EClass DEVICE_SERVICE = eINSTANCE.getDeviceService();
		EClass SIMPLE_PARAMETER = eINSTANCE.getSimpleParameter();
		EClass CONTEXT_PARAMETER = eINSTANCE.getContextParameter();
		EClass PARAMETER = eINSTANCE.getParameter();
		EClass SERVICE = eINSTANCE.getService();
		EClass DEFAULT_PARAMETER_GROUP = eINSTANCE.getDefaultParameterGroup();
		EClass OPERATION = eINSTANCE.getOperation();
		EClass DEVICE_GUI = eINSTANCE.getDeviceGUI();
		EClass UI_DEFINITION = eINSTANCE.getUIDefinition();
		EClass UI_GROUP = eINSTANCE.getUIGroup();
		EClass UI_PARAMETER = eINSTANCE.getUIParameter();
		EClass UI_OPERATION = eINSTANCE.getUIOperation();
	}
}
