package com.bridetra.metering.izar.mobile.core.services.impl.device.model.wiring;

import com.bridetra.metering.izar.mobile.core.services.impl.device.model.DeviceModelOperations;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.base.DeviceAccessor;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.access.DeviceModelAccess;
import com.bridetra.metering.izar.module.internal.iface.device.common.DeviceOperation;
import com.bridetra.metering.izar.module.internal.iface.device.operation.DeviceOperationHandler;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.IOperation;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.ISubGroup;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.ITab;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Device injector from models to be usable by fields of a device controller class.
 * 
 */
public final class DeviceInjector {
	/** Logger */
	private static final Logger logger = LoggerFactory.getLogger(DeviceInjector.class);

	/** Singleton instance */
	public static final DeviceInjector instance = new DeviceInjector();

	/** Private Ctor */
	private DeviceInjector() {
	}

	/**
	 * Injects all needed annotated fields of the device controller.
	 * <p>
	 * Injections which directly target the controller, screen, state, ui items (operations, parameter) and the
	 * context objects of parameters are handled here.
	 * 
	 * @param deviceAccessor
	 *            the accessor
	 */
	public void injectDependencies(final DeviceAccessor deviceAccessor) {
		// performance
		final DeviceModelAccess modelAccess = deviceAccessor.getDeviceModelAccess();

		// retrieve input objects
		final Class<?> enumClass = deviceAccessor.getState().enumClass;
		final Object enumValue = deviceAccessor.getState().stateValue;
		final Object stateObject = deviceAccessor.getState().stateObject;
		final Object commonState = deviceAccessor.getState().commonState;
		final Map<?, ? extends DeviceOperation> defaultOperations = deviceAccessor.getScreen()
				.getDefaultOperations();
		final Map<Class<?>, Object> classMap = deviceAccessor.getClassMap();

		// init value delivery containers for later lookup
		final Map<Class<?>, Object> injects = new ConcurrentHashMap<>();
		// Lookup below uses the field's exact declared type, so the accessor is keyed under
		// DeviceModel.class for fields declared with that type.
		injects.put(DeviceModel.class, deviceAccessor);
		// ConcurrentHashMap rejects null keys and values. A null enum class, state value, state
		// object or common state therefore ends here with a NullPointerException.
		injects.put(enumClass, enumValue);
		// Objects are keyed by their runtime class, so a field declared with a supertype or
		// interface of it gets no match.
		injects.put(stateObject.getClass(), stateObject);
		injects.put(commonState.getClass(), commonState);
		injects.put(DeviceOperationHandler.class, DeviceModelOperations.INSTANCE);

		// 1. collect parameter if available identified by class; none datatype specific like enum
		final Map<IEnumParameters, IParameterValue> parameters = new HashMap<>();
		for (final IParameterValue param : deviceAccessor.getScreen().getParameters()) {
			final Object contextObject = param.getContextObject();
			if (contextObject != null) {
				// Null context objects are skipped, since the map cannot hold null.
				injects.put(contextObject.getClass(), contextObject);
			}
			// Parameters sharing the same enum overwrite each other, and the last one wins.
			parameters.put(param.getEnum(), param);
		}

		// 2. go through screen and collect operations as they are injection candidiates
		for (final Map.Entry<?, ? extends DeviceOperation> entry : defaultOperations.entrySet()) {
			// An object of the same class as an earlier candidate replaces it, so later additions
			// in this method win.
			injects.put(entry.getValue().getClass(), entry.getValue());
		}
		final List<DeviceOperation> operations = new LinkedList<>();

		// Operations without an implementation are only logged and left out.
		collectOperations(injects, operations, deviceAccessor.getScreen().getOperations());

		for (final ITab tab : deviceAccessor.getScreen().getTabs()) {
			collectOperations(injects, operations, tab.getOperations());

			for (final ISubGroup subgroup : tab.getSubGroups()) {
				collectOperations(injects, operations, subgroup.getOperations());
			}
		}

		// This is applied after all collected objects, so classMap entries override any object of
		// the same class.
		for (final Map.Entry<Class<?>, Object> entry : classMap.entrySet()) {
			injects.put(entry.getKey(), entry.getValue());
		}

		// 3. first perform state and operation injection directly into all UI items
		injectInto(stateObject, injects, deviceAccessor.getDeviceModelAccess(), parameters);
		injectInto(commonState, injects, modelAccess, parameters);

		for (final DeviceOperation operation : defaultOperations.values()) {
			injectInto(operation, injects, modelAccess, parameters);
		}

		for (final DeviceOperation operation : operations) {
			injectInto(operation, injects, modelAccess, parameters);
		}

		// 4. go through parameters and resolve their context objects
		for (final IParameterValue ipv : deviceAccessor.getScreen().getParameters()) {
			// do not process empty objects
			final Object contextObject = ipv.getContextObject();
			if (contextObject == null) {
				logger.debug("Parameter {} does not have a context object.", ipv.getName());
				continue;
			}

			logger.debug("Parameter {} has a context object.", ipv.getName());

			// Context objects receive the same candidates, including the context objects of other
			// parameters.
			injectInto(contextObject, injects, modelAccess, parameters);
		}
	}

	/**
	 * Collects operations into a list as extending injection candidiates.
	 * 
	 * @param injects
	 *            the injectable objects
	 * @param operations
	 *            the new operations as value depot
	 * @param operationsToProcess
	 *            the definitions to process
	 */
	private static void collectOperations(final Map<Class<?>, Object> injects,
			final List<DeviceOperation> operations, final List<IOperation> operationsToProcess) {
		for (final IOperation operation : operationsToProcess) {
			final DeviceOperation deviceOperation = operation.getOperation();
			if (deviceOperation == null) {
				logger.error("No device operation implemented for {}", operation.getID().getName());
			} else {
				injects.put(deviceOperation.getClass(), deviceOperation);
				operations.add(deviceOperation);
			}
		}
	}

	/**
	 * Injects class instances and parameter values into the annotated fields of the target.
	 * 
	 * @param target
	 *            the target to inject into
	 * @param injects
	 *            all injectable objects
	 * @param modelAccess
	 *            the access for given device
	 * @param parameters
	 *            all parameters
	 */
	private static void injectInto(final Object target, final Map<Class<?>, Object> injects,
			final DeviceModelAccess modelAccess, final Map<IEnumParameters, IParameterValue> parameters) {

		// hashmap for collision detection
		final Map<Class<?>, Field> alreadyProcessedTypes = new HashMap<>();

		// retrieve declared fields (also privates)
		final Field[] declaredFields = target.getClass().getDeclaredFields();
		// Only fields declared on the target's own class are seen; inherited fields are not
		// injected.
		for (final Field field : declaredFields) {
			if (field.isAnnotationPresent(modelAccess.getDeviceInjectClass())) {

				final Class<?> fieldType = field.getType();
				// With two annotated fields of the same type, only the first in getDeclaredFields
				// order is filled. Java does not specify that order.
				if (alreadyProcessedTypes.containsKey(fieldType)) {
					logger.error(
							"Cannot inject a value into field {}. The field {} already has the same type in class {}",
							field.getName(),
							alreadyProcessedTypes.get(fieldType).getName(), target.getClass().getName());
					continue;
				}

				// prevent processing again via map
				alreadyProcessedTypes.put(fieldType, field);

				// lookup for type and inject if available
				final Object injectValue = injects.get(fieldType);
				// Without a matching object the field keeps its current value.
				if (injectValue == null) {
					logger.error(
							"Could not find any matching object to inject into field {} with type {} of class {}",
							field.getName(), field.getType().getName(), target.getClass().getName());
				} else {
					try {
						// This is needed to write private fields.
						field.setAccessible(true);
						field.set(target, injectValue);
					} catch (IllegalArgumentException | IllegalAccessException e) {
						logger.error("Injection of object {} into field {} of class {} failed.",
								injectValue.getClass()
										.getName(),
								field.getName(), target.getClass().getName(), e);
					}
				}
			} else if (field.isAnnotationPresent(modelAccess.getParamInjectClass())) {
				// special annotation to reference parameters directly via field
				final Annotation annotation = field.getAnnotation(modelAccess.getParamInjectClass());

				try {
					// The annotation type is only known at runtime, so its value() is read
					// reflectively.
					final Method method = annotation.getClass().getMethod("value");
					final Object enumValue = method.invoke(annotation);

					// A value() that is not an IEnumParameters throws ClassCastException, which
					// the catch below does not cover.
					final IEnumParameters paramEnum = IEnumParameters.class.cast(enumValue);
					if (paramEnum == null) {
						logger.error("No valid enum value found for annotation {} on field {}", annotation,
								field.getName());
						continue;
					}

					// reference parameter value
					final IParameterValue parameterValue = parameters.get(paramEnum);
					// special decision of existance
					if (parameterValue == null) {
						logger.error("No valid parameter value found for annotation {} on field {}", annotation,
								field.getName());
					} else {
						// inject the parameter value
						field.setAccessible(true);
						field.set(target, parameterValue);
					}
				} catch (NoSuchMethodException | SecurityException | IllegalAccessException
						| IllegalArgumentException
						| InvocationTargetException err) {
					// A reflection failure is logged and leaves the field as it was. The remaining
					// fields are still processed.
					logger.error(err.getMessage(), err);
				}
			}
		}
	}
}
