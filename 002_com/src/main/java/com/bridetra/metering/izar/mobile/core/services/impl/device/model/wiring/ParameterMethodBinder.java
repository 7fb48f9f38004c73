package com.bridetra.metering.izar.mobile.core.services.impl.device.model.wiring;

import com.bridetra.metering.izar.mobile.core.services.impl.device.model.base.DeviceAccessor;
import com.bridetra.metering.izar.module.internal.iface.device.access.DeviceModelAccess;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.impl.ParameterPackageImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;

/**
 * Parameter Method binder is responsible to connect ramchange/parametergetter/parametersetter methods to a given
 * parameter from starting device state. All methods of all contextobjects from all parameters of current screen will be
 * tested via the annotation classes of the device model access to retrieve the list of attached methods for later
 * invocation.
 *
 */
public final class ParameterMethodBinder {
	/** Singleton instance */
	public static final ParameterMethodBinder instance = new ParameterMethodBinder();

	/** Logger */
	private static final Logger logger = LoggerFactory.getLogger(ParameterMethodBinder.class);

	/** Private standard Ctor enforces singleton pattern */
	private ParameterMethodBinder() {
	}

	/**
	 * Method kind - ment for caching the parameters.
	 * 
	 */
	static final class MethodKind {
		/** Getter methods */
		public static final int GETTER = 1;
		/** Setter methods */
		public static final int SETTER = 2;
		/** Validates the parameter value */
		public static final int VALIDATOR = 3;
		/** Change methods */
		public static final int CHANGE = 4;
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	// //////////////////INTERFACE///////////////////////////////////FUNCTIONS /////////////////
	// /////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Binds all given methods to the parameters.
	 * <p>
	 * It works:
	 * <ol>
	 * <li>scan all parameters</li>
	 * <li>retrieve methods which are used for this parameter from all context objects and the state</li>
	 * <li>store the methods in the parameter according to their kind (one to many)</li>
	 * </ol>
	 * 
	 * @param deviceAccessor
	 *            all informations to do the mapping
	 */
	public void bindMethods(final DeviceAccessor deviceAccessor) {
		// performance
		final DeviceModelAccess modelAccess = deviceAccessor.getDeviceModelAccess();
		// prepare method containers
		final Map<IEnumParameters, List<Method>> rawGetterMethodsRepository = new HashMap<>();
		// Each repository maps a parameter enum to the methods found for it, in getDeclaredMethods
		// order.
		final Map<IEnumParameters, List<Method>> rawSetterMethodsRepository = new HashMap<>();
		final Map<IEnumParameters, List<Method>> parameterGetterMethodsRepository = new HashMap<>();
		final Map<IEnumParameters, List<Method>> parameterSetterMethodsRepository = new HashMap<>();
		final Map<IEnumParameters, List<Method>> rawValidatorMethodsRepository = new HashMap<>();
		final Map<IEnumParameters, List<Method>> ramchangeMethodsRepository = new HashMap<>();
		final Map<IEnumParameters, List<Method>> contextchangeMethodsRepository = new HashMap<>();

		// scan methods for local parameters and store them first
		rawGetterMethodsRepository.putAll(
				scanMethods(MethodKind.GETTER, modelAccess.getRawGetterClass(),
						deviceAccessor.getRawState().getClass()));
		// Raw getters, setters and validators come from the raw state class. Parameter getters and
		// setters come from the state object class below.
		rawSetterMethodsRepository.putAll(
				scanMethods(MethodKind.SETTER, modelAccess.getRawSetterClass(),
						deviceAccessor.getRawState().getClass()));
		rawValidatorMethodsRepository.putAll(
				scanMethods(MethodKind.VALIDATOR, modelAccess.getRawValidatorClass(),
						deviceAccessor.getRawState().getClass()));

		parameterGetterMethodsRepository.putAll(
				scanMethods(MethodKind.GETTER, modelAccess.getParameterGetterClass(),
						deviceAccessor.getStateObject()
								.getClass()));
		parameterSetterMethodsRepository.putAll(
				scanMethods(MethodKind.SETTER, modelAccess.getParameterSetterClass(),
						deviceAccessor.getStateObject()
								.getClass()));

		// second round for inner context objects
		for (final IParameterValue param : deviceAccessor.getScreen().getParameters()) {
			final Object contextObject = param.getContextObject();
			if (contextObject == null) {
				continue;
			}

			// scan methods for context object
			rawGetterMethodsRepository.putAll(
					scanMethods(MethodKind.GETTER, modelAccess.getRawGetterClass(), contextObject.getClass()));
			// putAll replaces the whole list for an enum already present. A context object scanned
			// later that binds the same parameter therefore replaces the methods found earlier
			// instead of adding to them.
			rawSetterMethodsRepository.putAll(
					scanMethods(MethodKind.SETTER, modelAccess.getRawSetterClass(), contextObject.getClass()));
			rawValidatorMethodsRepository
					.putAll(scanMethods(MethodKind.VALIDATOR, modelAccess.getRawValidatorClass(),
							contextObject.getClass()));

			parameterGetterMethodsRepository.putAll(
					scanMethods(MethodKind.GETTER, modelAccess.getParameterGetterClass(), contextObject.getClass()));
			parameterSetterMethodsRepository.putAll(
					scanMethods(MethodKind.SETTER, modelAccess.getParameterSetterClass(), contextObject.getClass()));
			// Change methods are looked for only on context objects. Passing the other change
			// annotation as toggler lets one method carry both annotations and be bound in both
			// lists.
			mergeMethods(ramchangeMethodsRepository,
					scanMethods(MethodKind.CHANGE, modelAccess.getRamChangeClass(), contextObject.getClass(),
							modelAccess.getParameterChangeClass()));
			mergeMethods(contextchangeMethodsRepository,
					scanMethods(MethodKind.CHANGE, modelAccess.getParameterChangeClass(),
							contextObject.getClass(), modelAccess.getRamChangeClass()));
		}

		// finally we walk through each specific parameter and associate the methods
		for (final IParameterValue param : deviceAccessor.getScreen().getParameters()) {
			// A limit of 1 makes single-valued features take only the first method found.
			applyMethods(param, rawGetterMethodsRepository, 1,
					ParameterPackageImpl.eINSTANCE.getParameterValue_RawGetterMethod());
			applyMethods(param, rawSetterMethodsRepository, 1,
					ParameterPackageImpl.eINSTANCE.getParameterValue_RawSetterMethod());
			// only the first one is used
			applyMethods(param, rawValidatorMethodsRepository, 1,
					ParameterPackageImpl.eINSTANCE.getParameterValue_RawValidatorMethod());
			applyMethods(param, parameterGetterMethodsRepository, 1,
					ParameterPackageImpl.eINSTANCE.getParameterValue_ParameterGetterMethod());
			applyMethods(param, parameterSetterMethodsRepository, 1,
					ParameterPackageImpl.eINSTANCE.getParameterValue_ParameterSetterMethod());
			// change methods are all kept as a list
			applyMethods(param, ramchangeMethodsRepository, Integer.MAX_VALUE,
					ParameterPackageImpl.eINSTANCE.getParameterValue_RamChangeMethods());
			// Integer.MAX_VALUE keeps every change method.
			applyMethods(param, contextchangeMethodsRepository, Integer.MAX_VALUE,
					ParameterPackageImpl.eINSTANCE.getParameterValue_ContextChangeMethods());
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	// //////////////////PRIVATE FUNCTIONS /////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Appends the methods found to the lists already collected, skipping methods already present.
	 */
	private static void mergeMethods(final Map<IEnumParameters, List<Method>> methodsRepository,
			final Map<IEnumParameters, List<Method>> foundMethods) {
		for (final Map.Entry<IEnumParameters, List<Method>> entry : foundMethods.entrySet()) {
			List<Method> methods = methodsRepository.get(entry.getKey());
			if (methods == null) {
				methods = new ArrayList<>();
				methodsRepository.put(entry.getKey(), methods);
			}
			for (final Method method : entry.getValue()) {
				if (!methods.contains(method)) {
					methods.add(method);
				}
			}
		}
	}

	/**
	 * Associates the parametervalue with currently registered methods.
	 * 
	 * @param param
	 *            the parameter to associate
	 * @param methodsRepository
	 *            the collected methods
	 * @param maxMethodNumber
	 *            the number which is allowed to be attached
	 * @param paramValueFeature
	 *            the feature to be set
	 */
	@SuppressWarnings("unchecked")
	private static void applyMethods(final IParameterValue param,
			final Map<IEnumParameters, List<Method>> methodsRepository, final int maxMethodNumber,
			final EAttribute paramValueFeature) {
		// With no method the feature is unset, clearing any binding from an earlier run.
		final List<Method> validMethods = methodsRepository.get(param.getEnum());
		if (validMethods == null || validMethods.isEmpty()) {
			logger.debug("No method found for attribute {} for parameter {}", paramValueFeature.getName(),
					param.getName());
			param.eUnset(paramValueFeature);
			return;
		}

		// based on method number we have to distinguish different behaviour
		if (maxMethodNumber > 1) {
			// add the max allowed method number
			if (validMethods.size() > maxMethodNumber) {
				// special log
				logger.error("Parameter {} has more annotated methods as {} than supported. Using first ones.",
						param.getName(),
						paramValueFeature.getName());
				((List<Method>) param.eGet(paramValueFeature)).addAll(validMethods.subList(0, maxMethodNumber - 1));
			} else {
				// add all of them
				((List<Method>) param.eGet(paramValueFeature)).addAll(validMethods);
			}
		} else if (maxMethodNumber == 1) {
			// only first one must be used
			if (validMethods.size() > maxMethodNumber) {
				// special log
				logger.error("Parameter {} has more annotated methods as {} than supported. Using first ones.",
						param.getName(),
						paramValueFeature.getName());
				// The first method follows getDeclaredMethods order, which Java does not specify.
				// With several candidates the chosen one can therefore vary.
				param.eSet(paramValueFeature, validMethods.get(0));
			} else {
				param.eSet(paramValueFeature, validMethods.get(0));
			}
		} else {
			// A maxMethodNumber of zero or less binds nothing.
			logger.error("Invalid maxcount set.");
			param.eUnset(paramValueFeature);
		}
	}

	/**
	 * Scans all methods and searches for those which contains a given parameter.
	 * 
	 * @param kind
	 *            the method kind to collect
	 * @param annotationClass
	 *            the annotation to retrieve
	 * @param sourceClass
	 *            the source class to lookup
	 * @return a map of parameter-method relation if a parameter exists here
	 */
	private Map<IEnumParameters, List<Method>> scanMethods(final int kind,
			final Class<? extends Annotation> annotationClass,
			final Class<?> sourceClass) {
		// Without a toggler, a method carrying the requested annotation plus any other annotation
		// is rejected.
		return scanMethods(kind, annotationClass, sourceClass, null);
	}

	/**
	 * Scans all methods and searches for those which contains any of the given annotations. In addition verifies the
	 * correct combination of annotations.
	 * 
	 * @param kind
	 *            the method kind to collect
	 * @param annotationClass
	 *            the annotation to retrieve
	 * @param sourceClass
	 *            the source class to lookup
	 * @param toggler
	 *            the annotation class allowed in combination, may be null
	 * 
	 * @return a map of parameterenum-methodlist of this extended relationship
	 */
	private Map<IEnumParameters, List<Method>> scanMethods(final int kind,
			final Class<? extends Annotation> annotationClass, final Class<?> sourceClass,
			final Class<? extends Annotation> toggler) {
		final Map<IEnumParameters, List<Method>> methods = new HashMap<>();

		// retrieve declared methods (also privates)
		final Method[] declaredMethods = sourceClass.getDeclaredMethods();
		for (final Method method : declaredMethods) {

			// do not accept any method without annotation
			if (method.getAnnotations().length <= 0) {
				logger.debug("{} Ignore method {} because it has no annotation", sourceClass.getName(),
						method.getName());
				continue;
			}

			final List<Annotation> annotations = Arrays.asList(method.getAnnotations());
			final Annotation condAnnotation = method.getAnnotation(annotationClass);
			// The combination check runs only when the requested annotation is one of several. A
			// method with that annotation alone is always accepted.
			if (method.getAnnotations().length > 1 && condAnnotation != null
					&& annotations.contains(condAnnotation)) {
				// validate generated annotation combination
				boolean valid = true;

				// The allowed set is the requested annotation and the toggler. A null toggler
				// entry is skipped in the comparison below.
				final List<Class<? extends Annotation>> validCombination = new LinkedList<>();
				validCombination.add(annotationClass);
				validCombination.add(toggler);

				for (final Annotation annotation : method.getAnnotations()) {
					final String annotationClassName = annotation.annotationType().getName();
					boolean found = false;
					for (final Class<? extends Annotation> validClass : validCombination) {
						if (validClass != null && annotationClassName.equals(validClass.getName())) {
							found = true;
							break;
						}
					}
					// current one is not in the list
					if (!found) {
						// One annotation outside the allowed set is enough to reject the method.
						valid = false;
					}
				}

				if (!valid) {
					logger.error("{}: Method {} has an invalid annotation combination.",
							sourceClass.getName(),
							method.getName());
					continue;
				}
			}

			// valid condition to put the method
			if (condAnnotation != null) {
				// at least one annotation to save the method

				IEnumParameters enumParams;
				try {
					// The annotation's value() is read reflectively. A value that is not an
					// IEnumParameters throws ClassCastException at the cast, which is not caught
					// and ends the whole scan.
					final Method annotationGetter = condAnnotation.getClass().getMethod("value");
					final Object enumValue = annotationGetter.invoke(condAnnotation);
					enumParams = IEnumParameters.class.cast(enumValue);
				} catch (NoSuchMethodException | SecurityException | IllegalAccessException
						| IllegalArgumentException | InvocationTargetException ex) {
					logger.error("Annotation did not have a value() method", ex);

					// we cannot do anything here!
					continue;
				}

				// These checks run in order, and the first failing one logs and drops the method.
				// Getters and validators must return a value. Setters return void and take one or
				// two arguments. Validators return boolean, Boolean, String or an enum. CHANGE
				// methods are not checked.
				if (method.getReturnType().equals(Void.TYPE) && kind == MethodKind.GETTER) {
					logger.error("Getter method {} of class {} does not return a value. This method will be ignored.",
							method.getName(),
							method.getDeclaringClass().getSimpleName());
				} else if (method.getReturnType().equals(Void.TYPE) && kind == MethodKind.VALIDATOR) {
					logger.error("Validator method {} of class {} does not return a value. This method will be ignored.",
							method.getName(),
							method.getDeclaringClass().getSimpleName());
				} else if (!method.getReturnType().equals(Void.TYPE) && kind == MethodKind.SETTER) {
					logger.error(
							"Setter method {} of class {} does return a value. This method will be ignored.",
							method.getName(),
							method.getDeclaringClass().getSimpleName());
				} else if ((method.getParameterTypes().length == 0 || method.getParameterTypes().length > 2)
						&& kind == MethodKind.SETTER) {
					logger.error(
							"Setter method {} of class {} has invalid number of arguments. Allowed are 1 argument for raw setters and 2 arguments for parameter setters. This method will be ignored.",
							method.getName(), method.getDeclaringClass()
									.getSimpleName());
				} else if ((method.getReturnType() != Boolean.class
						&& method.getReturnType() != Boolean.TYPE
						&& method.getReturnType() != String.class
						&& !method.getReturnType().isEnum()) && kind == MethodKind.VALIDATOR) {
					logger.error(
							"Validator method {} of class {} does not return boolean or String. This method will be ignored.",
							method.getName(),
							method.getDeclaringClass().getSimpleName());
				} else {
					// A null value() result drops the method without a log.
					if (enumParams != null) {
						// The first method for a parameter creates its list; later ones are
						// appended in scan order.
						if (!methods.containsKey(enumParams)) {
							methods.put(enumParams, new ArrayList<Method>());
						}
						methods.get(enumParams).add(method);

						logger.debug("Put method {} of class {} into cache for parameter {}", method.getName(),
								method.getDeclaringClass().getName(), enumParams.getUniqueId());
					}
				}
			}
		}
		return methods;
	}
}
