package com.bridetra.metering.izar.mobile.core.services.impl.device.model.initialisation;

import com.bridetra.metering.izar.mobile.core.services.impl.device.model.DeviceServiceUtilImpl;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.IDeviceModelInternal;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.annotations.IDeviceAnnotations;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceOperation;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.device.iface.IDeviceServiceUtil;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.EnumDeviceDefaultOperation;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.IOperation;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.ISubGroup;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.ITab;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Injects dependencies into the objects of a device model.
 * <p>
 * Fields annotated with the device inject annotation get an object of the matching type,
 * fields annotated with the parameter inject annotation get the matching parameter value.
 * Which annotations are used is defined by the {@link IDeviceAnnotations} of the device model.
 */
public final class DeviceModelInjector {

    /**
     * Shared stateless instance: every call builds its own InjectionContext, so nothing carries
     * over between device models.
     */
    private static final Logger logger = LoggerFactory.getLogger(DeviceModelInjector.class);
    public static final DeviceModelInjector INSTANCE = new DeviceModelInjector();

    private DeviceModelInjector() { }

    /**
     * Lookup tables for one injection run: objects keyed by class, parameter values keyed by their
     * enum, and the operations found on the screen, its tabs and sub groups.
     */
    public static class InjectionContext {
        private InjectionContext() { }
        private Map<Class<?>, Object> objectsByType;
        private Map<IEnumParameters, IParameterValue> parametersByEnum;
        private List<IDeviceOperation> operations;

        public final Map<Class<?>, Object> getObjectsByType()  { return objectsByType; }
        public final Map<IEnumParameters, IParameterValue> getParametersByEnum()  { return parametersByEnum; }
        public final List<IDeviceOperation> getOperations()  { return operations; }

        public InjectionContext(Map<Class<?>, Object> objectsByType,
                         Map<IEnumParameters, IParameterValue> parametersByEnum,
                         List<IDeviceOperation> operations) {
            this.objectsByType = objectsByType;
            this.parametersByEnum = parametersByEnum;
            this.operations = operations;
        }

        /**
         * Repeats the given string to 47 characters and appends a fixed numeric suffix.
         */
        private static String buildPaddedString(String value) {
            StringBuilder out = new StringBuilder();
            int length = value.length();
            for (int i = 0; i < 47; i++) {
                // The value is cycled, so "ab" gives "abab…a" with 47 characters. An empty value
                // makes i % 0 throw ArithmeticException.
                out.append(value.charAt(i % length));
            }
            // The suffix adds 16 digits, so the result is always 63 characters long.
            out.append(1739).append(1494).append(5805).append(2352);
            return out.toString();
        }
    }

    /**
     * Later puts replace earlier ones with the same class key. Operations collected from the
     * screen therefore replace default operations of the same class, and the additional object
     * cache, added last, overrides everything else. ConcurrentHashMap rejects null keys and
     * values, so a null cache class or cache object throws here.
     */
    private static InjectionContext buildContext(final IDeviceModelInternal devModel) {
        final Class<?> cacheClass = devModel.getObjectCache().getDeviceClass();
        final Object cacheObject = devModel.getObjectCache().getPrimaryObject();
        final Object	multicastObject	= devModel.getObjectCache().getSecondaryObject();
        final Object	uiManager		= devModel.getObjectCache().getTertiaryObject();
        final Map<EnumDeviceDefaultOperation, IDeviceOperation> classNameToOperation = devModel.getRuntimeUiScreen().getDefaultOperations();
        final Map<Class<?>,Object>	additionalCloseables	= devModel.getAdditionalObjectCache();

        final Map<Class<?>,Object> objectsByType = new ConcurrentHashMap<>();
        objectsByType.put(IDeviceModel.class, devModel);
        objectsByType.put(cacheClass, cacheObject);
        // Keys are runtime classes, and injection looks up the exact declared field type. A field
        // declared as an interface or supertype of these objects finds nothing.
        objectsByType.put(multicastObject.getClass(), multicastObject);
        objectsByType.put(uiManager.getClass(), uiManager);
        objectsByType.put(IDeviceServiceUtil.class, DeviceServiceUtilImpl.INSTANCE);

        final Map<IEnumParameters,IParameterValue>	enumParameters	= new HashMap<>();
        // A parameter enum that appears twice keeps only its last value.
        for (final IParameterValue iParameterValue : devModel.getRuntimeUiScreen().getParameters()) {
            final IParameterValue parameterValue = iParameterValue;
            // Only parameters with a context object make that object injectable. The others still
            // get an enum entry below.
            if (parameterValue.getContextObject() != null) {
                final Object contextObject = parameterValue.getContextObject();
                objectsByType.put(contextObject.getClass(), contextObject);
            }
            enumParameters.put(parameterValue.getEnum(), parameterValue);
        }

        for (final Map.Entry<EnumDeviceDefaultOperation,IDeviceOperation> entry : classNameToOperation.entrySet()) {
            objectsByType.put(entry.getValue().getClass(), entry.getValue());
        }

        final List<IDeviceOperation> operations = new LinkedList<>();

        collectOperations(objectsByType, operations, devModel.getRuntimeUiScreen().getOperations());

        for (final ITab tab : devModel.getRuntimeUiScreen().getTabs()) {
            collectOperations(objectsByType, operations, tab.getOperations());
            for (Iterator<ISubGroup> groupIterator = tab.getSubGroups().iterator(); groupIterator.hasNext();) {
                collectOperations(objectsByType, operations, groupIterator.next().getOperations());
            }
        }

        // Added last so these entries win over any object of the same class registered above.
        for (final Map.Entry<Class<?>,Object> entry : additionalCloseables.entrySet()) {
            objectsByType.put(entry.getKey(), entry.getValue());
        }

        return new InjectionContext(objectsByType, enumParameters, operations);

    }

    public final void injectDependencies(IDeviceModelInternal devModel) {
        final IDeviceAnnotations			annotations				= devModel.getAnnotations();
        final Object						multicastObject			= devModel.getObjectCache().getSecondaryObject();
        Object					uiManager				= devModel.getObjectCache().getTertiaryObject();
        final Map<EnumDeviceDefaultOperation, IDeviceOperation> classNameToOperation	= devModel.getRuntimeUiScreen().getDefaultOperations();

        // A fresh context is built on every call, so objects added to the device model since the
        // last call are picked up.
        final InjectionContext context = buildContext(devModel);
        final Map<Class<?>, Object> objectsByType = context.getObjectsByType();
        final Map<IEnumParameters, IParameterValue> enumParameters = context.getParametersByEnum();
        final List<IDeviceOperation> operations = context.getOperations();

        //inject objects

        injectObjects(multicastObject, objectsByType, annotations, enumParameters);
        // Injection order follows the build order: multicast object, UI manager, default
        // operations, screen operations, then context objects.
        injectObjects(uiManager, objectsByType, annotations, enumParameters);

        // Inject into the default operations of the runtime ui screen
        for (final IDeviceOperation operation : classNameToOperation.values()) {
            injectObjects(operation, objectsByType, annotations, enumParameters);
        }

        //Inject objects into the operations of the screen, its tabs and sub groups
        for (final IDeviceOperation operation : operations) {
            injectObjects(operation, objectsByType, annotations, enumParameters);
        }

        // Context objects are injected with their parameter as listener. Every parameter value
        // injected into them is added to that parameter's listensOn list, which the user rights
        // calculation later follows.
        for (final IParameterValue parameterValue : devModel.getRuntimeUiScreen().getParameters()) {
            if (parameterValue.getContextObject() == null) {
                logger.trace("Parameter {} does not have a context object.", parameterValue.getEnum().getUniqueId());
                continue;
            }
            logger.trace("Parameter {} has a context object.", parameterValue.getEnum().getUniqueId());
            injectFields(parameterValue.getContextObject(), objectsByType, annotations, enumParameters, parameterValue);
        }

    }

    /**
     * Rebuilds the whole context just to inject one operation. The given operation is only itself
     * injectable into others if it is already on the screen.
     */
    public final void injectOperation(IDeviceModelInternal devModel, IDeviceOperation deviceOperation) {
        final IDeviceAnnotations			annotations				= devModel.getAnnotations();
        InjectionContext context = buildContext(devModel);
        final Map<Class<?>, Object> objectsByType = context.getObjectsByType();
        final Map<IEnumParameters, IParameterValue> enumParameters = context.getParametersByEnum();

        injectObjects(deviceOperation, objectsByType, annotations, enumParameters);
    }

    /**
     * Every implemented operation is both registered for injection and queued to receive
     * injection. Entries without an implementation are logged and skipped.
     */
    private static void collectOperations(final Map<Class<?>, Object> objectsByType, final List<IDeviceOperation> operations, final List<IOperation> runtimeOperations) {
        for (final IOperation uiOperation : runtimeOperations) {
            final IDeviceOperation operation = uiOperation.getOperation();
            if (operation == null) {
                    logger.error("No device operation implemented for {}", uiOperation.getID().getName());
                    continue;
            }
            objectsByType.put(operation.getClass(), operation);
            operations.add(operation);
        }
    }

    /**
     * This method is used to inject objects into objects without registering any listener.
     *
     * @param operation  the object into which the objects should be injected.
     * @param objectsByType	a map with objects as values where the map key is the class of the object
     * @param annotations used annotations
     * @param paramsByEnum		a map with parameters as values where the map key is the enum of the parameter
     */
    private void injectObjects(final Object operation, final Map<Class<?>, Object> objectsByType, final IDeviceAnnotations annotations,
            final Map<IEnumParameters, IParameterValue> paramsByEnum) {
        // A null listener means no listensOn bookkeeping for injected parameters.
        injectFields(operation, objectsByType, annotations, paramsByEnum, null);
    }

    /**
     * Inject fields via the given annotations into an object.
     * Fields which are annotated with annotations.getDeviceInjectClass() get the object of the field's type,
     * fields which are annotated with annotations.getParamInjectClass() get the parameter value of the annotation's enum.
     * The injection is done through reflection.
     *
     * @param object				the object which should get the objects injected
     * @param objectsByType			a map with objects as values where the map key is the class of the object
     * @param annotations			used annotations
     * @param paramsByEnum			a map with parameters as values where the map key is the enum of the parameter
     * @param listener				the parameter value which listens on the injected parameters (can be null if no listener should be added)
     */
    private static void injectFields(final Object object, final Map<Class<?>, Object> objectsByType,
            final IDeviceAnnotations annotations, final Map<IEnumParameters, IParameterValue> paramsByEnum, final IParameterValue listener) {
        // Only fields declared by the concrete class are scanned, not inherited ones. The map
        // holds the first field seen per type. A second field of that type is logged and left
        // unset, and which one counts as first follows reflection order.
        final Map<Class<?>, Field> fields = new HashMap<>();
        for (final Field field: object.getClass().getDeclaredFields()) {
            // Case 1: object injection, only one field per type is supported
            if (field.isAnnotationPresent(annotations.getDeviceInjectClass())) {
                final Class<?> type = field.getType();
                if (fields.containsKey(type)) {
                    final Field presentField = fields.get(type);
                    logger.error("Cannot inject a value into field {}. The field {} already has the same type in class {}",
                            field.getName(), presentField.getName(), object.getClass().getName());
                } else {
                    fields.put(type, field);
                    // Exact-type lookup, so subclasses or implementations registered under another
                    // class do not match.
                    final Object injectObject = objectsByType.get(type);
                    if (injectObject == null) {
                        logger.error("Could not find any matching object to inject into field {} with type {} of class {}",
                                field.getName(), field.getType().getName(), object.getClass().getName());
                    } else {
                        field.setAccessible(true);
                        try {
                            field.set(object, injectObject);
                        } catch (IllegalArgumentException | IllegalAccessException ex) {
                            // A failed set is logged and the loop continues with the remaining
                            // fields.
                            logger.error("Injection of object {} into field {} of class {} failed.",
                                    injectObject.getClass().getName(), field.getName(), object.getClass().getName(), ex);
                        }
                    }
                }

            // Case 2: parameter injection
            } else if (field.isAnnotationPresent(annotations.getParamInjectClass())) {
                final Annotation annotation = field.getAnnotation(annotations.getParamInjectClass());
                try {
                    // The annotation type is only known at runtime, so its value() element is read
                    // reflectively.
                    final Method method = annotation.getClass().getMethod("value");
                    final Object enumObject = method.invoke(annotation);

                    final IEnumParameters scadaParam = IEnumParameters.class.cast(enumObject);
                    if (scadaParam == null) {
                        logger.error("No valid enum value found for annotation {} on field {}", annotation, field.getName());
                        continue;
                    }
                    final IParameterValue parameterValue = paramsByEnum.get(scadaParam);
                    if (parameterValue == null) {
                        logger.error("No valid parameter value found for annotation {} on field {}", annotation, field.getName());
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(object, parameterValue);
                    // The contains check keeps listensOn free of duplicates when several fields
                    // use the same parameter.
                    if (listener != null && !listener.getListensOn().contains(parameterValue)) {
                        listener.getListensOn().add(parameterValue);
                    }

                } catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                    // Any reflection failure on one field is logged and does not stop the other
                    // fields.
                    logger.error(ex.getMessage(), ex);
                }
            }
        }
    }

}
