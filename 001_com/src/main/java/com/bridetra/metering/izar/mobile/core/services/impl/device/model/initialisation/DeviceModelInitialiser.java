/*
 * Wires a device model to classes found by reflection in the device module's package: the
 * annotations object, the RAM and parameter enum classes, a proxy for the RAM data interface, the
 * simple value objects, context objects and operation classes. The results are stored in the
 * model's object cache or its runtime UI screen. Optional classes that are missing are logged at
 * debug level and skipped, and required ones are logged as errors; of the public methods, only
 * loadAnnotations throws. bindParameters copies the secondary and tertiary objects that
 * loadSimpleValues puts in the cache, so those bindings are only non-null once loadSimpleValues
 * has run.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.model.initialisation;

import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.DeviceModelImpl;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.IDeviceModelInternal;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.operations.RamInvocationHandler;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.annotations.IDeviceAnnotations;
import com.bridetra.metering.izar.module.internal.iface.device.common.AbstractDeviceDefaultOperation;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceDefaultOperation;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceOperation;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDefaultParameterGroup;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDevice;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDeviceService;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IParameter;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IService;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.impl.DeviceModelPackageImpl;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.util.DeviceModelNameParser;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.device.exception.DeviceServiceInitialisationException;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.EnumDeviceDefaultOperation;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.IOperation;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.IScreen;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.ISubGroup;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.ITab;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

/**
 * Initialiser for classes used when creating a device model.
 * 
 */
public final class DeviceModelInitialiser {
    /**
     * Singelton instance.
     */
    public static final DeviceModelInitialiser INSTANCE = new DeviceModelInitialiser();

    private static final Logger log = LoggerFactory.getLogger(DeviceModelInitialiser.class);

    /**
     * Segment between the module package and an operation class name; registerDefaultOperations
     * builds the same segment from a literal.
     */
    private static final String ACTION_SEGMENT = ".action.";
    /**
     * Package prefix for the generic default operation classes that every module can share.
     */
    private static final String DEVICE_MODULE_PACKAGE = "com.evnevan.device.module"; //$NON-NLS-1$
    /**
     * Appended to an operation literal to form its class name, for example "Reset" becomes
     * "ResetOperation".
     */
    private static final String OPERATION_SUFFIX = "Operation";

    private DeviceModelInitialiser() {
    }

    /**
     * Load the annotations to the device module.
     * 
     * @param deviceModelInternal the device model
     * @throws DeviceServiceInitialisationException on initialisation failure
     */
    public static void loadAnnotations(final IDeviceModelInternal deviceModelInternal) throws DeviceServiceInitialisationException {
        // Typically com.evnevan.device.module.<NETWORK>.Annotations
        String annotationsPackage = deviceModelInternal.getStaticDeviceModel().getPackageName() + ".Annotations"; //$NON-NLS-1$
        // The class is created through its no-argument constructor; a class that does not
        // implement IDeviceAnnotations fails the cast with a ClassCastException, which this catch
        // does not wrap.
        try {
            final Class<?> annoationsClass = Class.forName(annotationsPackage);
            IDeviceAnnotations annotations = IDeviceAnnotations.class.cast(annoationsClass.newInstance());
            deviceModelInternal.getObjectCache().setAnnotations(annotations);
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            throw new DeviceServiceInitialisationException(EnumDeviceErrorMessage.SERVICE_CREATION_FAILED, e);
        }
    }

    /**
     * Bind the parameters used in the CML.
     * 
     * @param deviceModelInternal the device model
     */
    public static void bindParameters(final DeviceModelImpl deviceModelInternal) {
        IDeviceService deviceService = deviceModelInternal.getStaticDeviceModel().getDeviceService();
        String deviceModulPackage = deviceModelInternal.getStaticDeviceModel().getPackageName();
        String contextPackage = deviceModulPackage + ".context"; //$NON-NLS-1$

        // Maps each runtime parameter by its unique id, so that model parameters can find their
        // value objects. If two parameters share an id, the later one replaces the earlier one.
        Map<String, IParameterValue> parameterValues = new HashMap<>();
        for (IParameterValue parameterValue : deviceModelInternal.getRuntimeUiScreen().getParameters()) {
            // Ids equal to the literal text "null" are skipped, so lookups for them in the bind
            // methods find nothing.
            if (StringUtils.equals("null", parameterValue.getEnum().getUniqueId())) { //$NON-NLS-1$
                log.warn("Found parameter which does not have well defined default group and name");
            } else {
                // Unique id is the concatenation of default group and default name
                parameterValues.put(parameterValue.getEnum().getUniqueId(), parameterValue);
            }
        }

        // Default parameter groups are bound first and the service list second, all through the
        // same map. A parameter reached both ways is bound twice, and the second binding wins.
        for (IDefaultParameterGroup defaultParameterGroup : deviceService.getDefaultParameters()) {
            bindParameterList(contextPackage, parameterValues, deviceModelInternal, defaultParameterGroup.getParameters());
        }
        bindParameterList(contextPackage, parameterValues, deviceModelInternal, deviceService.getService());
    }

    private static void bindParameterList(final String contextPackage, Map<String, IParameterValue> parameterValues,
            final DeviceModelImpl deviceModelInternal, final List<? extends IService> services) {
        for (IService service : services) {
            // Only model entries that are parameters are bound; other services are ignored.
            if (DeviceModelPackageImpl.eINSTANCE.getParameter().isInstance(service)) {
                IParameter parameter = (IParameter) service;
                // A group and a default name are both required, because the lookup key is built
                // from them; a null group, or a blank group name or default name, skips the entry.
                if (parameter.getDefaultGroup() == null
                        || StringUtils.isAnyBlank(parameter.getDefaultGroup().getName(), parameter.getDefaultParameter())) {
                    log.warn("Found parameter with old name {} which does not have defined default group and name. Skipping it.", //$NON-NLS-1$
                            parameter.getName());
                } else {
                    // Context parameters are given a freshly created context object, and plain
                    // parameters are given the cached value objects.
                    if (DeviceModelPackageImpl.eINSTANCE.getContextParameter().isInstance(service)) {
                        bindContextParameter(contextPackage, deviceModelInternal.getStaticDeviceModel(), (IParameter) service,
                                parameterValues);
                    } else {
                        bindParameter((IParameter) service, deviceModelInternal, parameterValues);
                    }
                }

            }
        }
    }

    private static void bindParameter(IParameter parameter, DeviceModelImpl device,
            Map<String, IParameterValue> parameterValues) {
        // The key must match the runtime unique id; for example, group "Billing" with default
        // parameter "Date" gives "Billing.Date".
        String uniqueName = parameter.getDefaultGroup().getName() + "." + parameter.getDefaultParameter(); //$NON-NLS-1$
        IParameterValue sensParameter = parameterValues.get(uniqueName);
        if (sensParameter == null) {
            log.debug("No parameter found for name {}", uniqueName); //$NON-NLS-1$
            return;
        }

        // Any earlier context object is cleared. The invocation target is the simple parameter
        // values object (tertiary) and the raw target is the simple raw values object (secondary);
        // either can be null if loadSimpleValues did not store it.
        sensParameter.setContextObject(null);
        sensParameter.setInvocationObject(device.getObjectCache().getTertiaryObject());
        sensParameter.setRawInvocationObject(device.getObjectCache().getSecondaryObject());
    }

    private static void bindContextParameter(String basePackageName, IDevice device, IParameter parameter,
            Map<String, IParameterValue> parameterValues) {
        String classname;
        // With the role concept, the class name is derived from the default group and default
        // name; otherwise it comes from the parameter's own name.
        if (device.isRoleConceptEnabled()) {
            classname = DeviceModelNameParser.getClassnameDefault("Context", parameter.getDefaultGroup().getName(), //$NON-NLS-1$
                    parameter.getDefaultParameter(),
                    ""); //$NON-NLS-1$
        } else {
            // Previous naming schema
            classname = DeviceModelNameParser.getClassname("Context", parameter.getName(), ""); //$NON-NLS-1$ //$NON-NLS-3$
        }
        // Context classes live in the module's ".context" subpackage. A missing class is logged
        // only at debug level, and the parameter keeps whatever binding it had.
        Class<?> contextClass = loadClass(basePackageName + "." + classname, false); //$NON-NLS-1$
        if (contextClass == null) {
            return;
        }
        // The class is loaded and instantiated before the runtime value is looked up, so an
        // instance is created and discarded when no value matches.
        Object contextInstance = instantiate(contextClass);
        if (contextInstance == null) {
            return;
        }

        String uniqueName = parameter.getDefaultGroup().getName() + "." + parameter.getDefaultParameter(); //$NON-NLS-1$
        IParameterValue sensParameter = parameterValues.get(uniqueName);
        if (sensParameter == null) {
            log.debug("No parameter found for name {}", uniqueName); //$NON-NLS-1$
            return;
        }

        // One context instance serves as the context, invocation and raw invocation target alike.
        sensParameter.setContextObject(contextInstance);
        sensParameter.setInvocationObject(contextInstance);
        sensParameter.setRawInvocationObject(contextInstance);
    }

    /**
     * Register the default operations for a device model.
     * 
     * @param impl the current {@link DeviceModelImpl}.
     */
    public void registerDefaultOperations(DeviceModelImpl impl) {
        // For each default operation literal, both a generic class and a module-specific class are
        // tried. If both can be created, the module-specific one is registered.
        String deviceModulePackage = impl.getStaticDeviceModel().getPackageName();
        for (EnumDeviceDefaultOperation operation : EnumDeviceDefaultOperation.values()) {
            // Generic implementation from the shared package, e.g. literal "Reset" gives
            // "com.evnevan.device.module.action.ResetOperation".
            String defaultOperationClass = DEVICE_MODULE_PACKAGE + ".action." + operation.getLiteral() //$NON-NLS-1$
                    + OPERATION_SUFFIX;
            // asSubclass throws a ClassCastException, which is not caught here, if the found class
            // does not extend AbstractDeviceDefaultOperation.
            Class<? extends IDeviceDefaultOperation> defaultClass = loadSubclass(defaultOperationClass, false,
                    AbstractDeviceDefaultOperation.class);
            if (defaultClass == null && log.isDebugEnabled()) {
                log.debug("Default operation class {} not found.", defaultOperationClass);
            }
            // With module package "a.b" and literal "Reset", this gives
            // "a.b.action.ResetOperation".
            String operationClass = deviceModulePackage + ".action." + operation.getLiteral() + OPERATION_SUFFIX; //$NON-NLS-1$
            Class<? extends IDeviceOperation> opClass = loadSubclass(operationClass, false, IDeviceOperation.class);
            if (opClass == null && log.isDebugEnabled()) {
                log.debug("Operation class {} not found.", operationClass);
            }
            IDeviceDefaultOperation defaultImpl = null;
            if (defaultClass != null) {
                defaultImpl = instantiate(defaultClass);
            }
            IDeviceOperation defaultOp = null;
            if (opClass != null) {
                defaultOp = instantiate(opClass);
            }
            // If neither class can be created, nothing is put for this literal, so the map has no
            // entry for it rather than a null value.
            if (defaultOp == null) {
                if (defaultImpl == null) {
                    log.info("No default operation available for name {}", operation.getLiteral());
                } else {
                    defaultImpl.setDeviceModel(impl);
                    impl.getRuntimeUiScreen().getDefaultOperations().put(operation, defaultImpl);
                }
            } else {
                // A module-specific operation receives the device model only if it also implements
                // IDeviceDefaultOperation.
                if (defaultOp instanceof IDeviceDefaultOperation) {
                    ((IDeviceDefaultOperation) defaultOp).setDeviceModel(impl);
                }
                impl.getRuntimeUiScreen().getDefaultOperations().put(operation, defaultOp);
            }
        }
    }

    /**
     * Loads the enum classes.
     * 
     * @param deviceModel the device model
     */
    public static void loadEnumClasses(final DeviceModelImpl deviceModel) {
        // The package comes from the device module enum, not from the static model, so this method
        // does not depend on loadDeviceModel having run.
        String basePackageName = deviceModel.getDeviceModule().getPackageName();
        Class<? extends IEnumParameters> enumRamVariables = loadEnumClass(basePackageName, "EnumRamVariables", true); //$NON-NLS-1$
        Class<? extends IEnumParameters> enumParameters = loadEnumClass(basePackageName, "EnumParameters", true); //$NON-NLS-1$
        // Null is stored when a class is missing or is not an enum, replacing any earlier value.
        deviceModel.getObjectCache().setRamEnumClass(enumRamVariables);
        deviceModel.getObjectCache().setParametersEnumClass(enumParameters);
    }

    /**
     * Register the {@link IOperation} for handling special operations in the device module such as reset meter etc.
     * 
     * @param impl the current {@link DeviceModelImpl}.
     */
    public void registerOperations(DeviceModelImpl impl) {
        IScreen runtimeUiScreen = impl.getRuntimeUiScreen();
        // Operations are gathered from the screen, then from each tab, then from each tab's
        // subgroups.
        registerOperationList(impl, runtimeUiScreen.getOperations());
        for (ITab tab : runtimeUiScreen.getTabs()) {
            registerOperationList(impl, tab.getOperations());
            for (ISubGroup subGroup : tab.getSubGroups()) {
                registerOperationList(impl, subGroup.getOperations());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void registerOperationList(DeviceModelImpl impl, final List<IOperation> operationList) {
        for (IOperation operation : operationList) {
            // For example, package "a.b" with class name "Reset" gives "a.b.action.Reset".
            String className = impl.getStaticDeviceModel().getPackageName() + ACTION_SEGMENT + operation.getClassName();
            Class<?> loadedClass = loadClass(className, false);
            if (loadedClass == null) {
                log.error("Operation class not available or not loadable: {}", className);
            } else {
                // This unchecked cast is not verified when it is made; a class that does not
                // implement IDeviceOperation fails with a ClassCastException when its instance is
                // assigned in createOperation.
                IDeviceOperation opInstance = createOperation((Class<? extends IDeviceOperation>) loadedClass);
                // If instantiation fails, null is set on the operation and stored under its ID.
                // Special operations are keyed by ID, so a repeated ID keeps only the last one.
                operation.setOperation(opInstance);
                // Add to a list for later use
                impl.getRuntimeUiScreen().getSpecialOperations().put(operation.getID(), opInstance);
            }
        }
    }

    /**
     * Creates the operation instances for the module.
     * 
     * @param operationClass the runtime operation class
     * @return the instance of the operationClass
     */
    public static IDeviceOperation createOperation(Class<? extends IDeviceOperation> operationClass) {
        // Returns null after logging when the class has no accessible no-argument constructor or
        // cannot be instantiated.
        IDeviceOperation operation = instantiate(operationClass);
        if (operation == null) {
            log.error("Could not instantiate operation class {}", operationClass.getName());
        }
        return operation;
    }

    /**
     * Loads the RAM data and wraps.
     * 
     * @param deviceModel the device model
     */
    public static void loadRamData(final DeviceModelImpl deviceModel) {
        String basePackageName = deviceModel.getStaticDeviceModel().getPackageName();
        String className = basePackageName + ".IRamData"; //$NON-NLS-1$
        // IRamData must be an interface, because it is proxied; Proxy.newProxyInstance throws
        // IllegalArgumentException otherwise.
        Class<?> ramClass = loadClass(className, true);
        Object ramData = null;
        if (ramClass == null) {
            log.error("No IRamData interface available");
        } else {
            ramData = createProxy(ramClass, deviceModel);
        }

        // Both values are stored even when null, so a failed load clears anything cached earlier.
        deviceModel.getObjectCache().setDeviceClass(ramClass);
        deviceModel.getObjectCache().setPrimaryObject(ramData);
    }

    /**
     * Loads the simple raw and parameter values and wraps.
     * 
     * @param deviceModel the device model
     */
    public static void loadSimpleValues(final DeviceModelImpl deviceModel) {
        String basePackageName = deviceModel.getStaticDeviceModel().getPackageName();
        // SimpleRawValues is required (logged as an error), and its instance becomes the secondary
        // object that bindParameter uses as the raw target.
        Class<?> simpleRawValuesClass = loadClass(basePackageName + ".SimpleRawValues", true); //$NON-NLS-1$
        if (simpleRawValuesClass != null) {
            Object simpleRawValues = instantiate(simpleRawValuesClass);
            if (simpleRawValues == null) {
                log.error("No SimpleRawValues object available");
            } else {
                deviceModel.getObjectCache().setSecondaryObject(simpleRawValues);
            }
        }

        // SimpleParameterValues is optional. When its class exists, the tertiary object is set
        // even if instantiation returned null.
        Class<?> simpleParameterValuesClass = loadClass(basePackageName + ".SimpleParameterValues", false); //$NON-NLS-1$
        if (simpleParameterValuesClass != null) {
            Object simpleParameterValues = instantiate(simpleParameterValuesClass);
            if (simpleParameterValues == null && log.isDebugEnabled()) {
                log.debug("No SimpleParameterValues object available");
            }
            deviceModel.getObjectCache().setTertiaryObject(simpleParameterValues);
        }
    }

    /**
     * Only the two reflective failures become null. Any other exception thrown by the constructor
     * passes through Class.newInstance to the caller.
     */
    private static <T> T instantiate(Class<T> loadedClass) {
        try {
            return loadedClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            log.error("Instance creation failed", e);
            return null;
        }
    }

    private static Object createProxy(Class<?> instanceClass, final IDeviceModelInternal deviceModel) {
        // Every method call on the proxy is handled by a RamInvocationHandler bound to this device
        // model.
        InvocationHandler handler = new RamInvocationHandler(deviceModel);
        return Proxy.newProxyInstance(instanceClass.getClassLoader(), new Class[] { instanceClass }, handler);
    }

    /**
     * isError only selects the log level: error with stack trace for required classes, and debug
     * otherwise. Class.forName also runs the class's static initialisers.
     */
    private static Class<?> loadClass(String className, boolean isError) {
        Class<?> loadedClass = null;
        try {
            loadedClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            if (isError) {
                log.error("Could not load required class for classname {}", className, e);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("Could not load class for classname {}", className);
                }
            }
            return null;
        }
        return loadedClass;
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<? extends T> loadSubclass(String className, boolean isError, Class<T> classType) {
        Class<?> loadedClass = null;
        try {
            loadedClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            if (log.isDebugEnabled()) {
                log.debug("Could not load class for classname {}", className);
            }
            return null;
        }
        // Throws a ClassCastException, which is not caught, when the found class is not a subtype
        // of classType.
        return (Class<? extends T>) loadedClass.asSubclass(classType);
    }

    private static Class<? extends IEnumParameters> loadEnumClass(String basePackageName, String classname, boolean isError) {
        String className = basePackageName + "." + classname; //$NON-NLS-1$
        Class<?> enumLoadedClass = null;
        try {
            enumLoadedClass = Class.forName(className);
            // A class that is not an IEnumParameters throws a ClassCastException from here. One
            // that is but is not an enum makes the method return null without logging.
            Class<? extends IEnumParameters> eClass = enumLoadedClass.asSubclass(IEnumParameters.class);
            if (!eClass.isEnum()) {
                return null;
            }
            return eClass;
        } catch (ClassNotFoundException e) {
            log.error("Required enum class {} not found.", className, e);
            return null;
        }
    }

    /**
     * Return the enum with the given id.
     * 
     * @param id the id of the enum
     * @param clazz the enum class
     * @param <T> the type of the enum
     * @return the enum
     */
    public static <T extends IEnumParameters> T findEnumByUniqueId(String id, Class<T> clazz) {
        // Loop through the constants of the enum class.
        for (T c : clazz.getEnumConstants()) {
            // Linear scan that returns the first constant with an equal id, or null if none
            // matches or id is null. clazz must be an enum, because getEnumConstants returns null
            // for other classes and the loop would then fail.
            if (c.getUniqueId().equals(id)) {
                return c;
            }
        }
        return null;
    }
}
