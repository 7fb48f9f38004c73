/*
 * Scans device helper classes by reflection for methods that carry the device's getter, setter,
 * validator and change annotations, and binds each method to the runtime parameter named by the
 * annotation's value(). registerAnnotatedMethods drives the flow and collectAnnotatedMethods walks
 * one class's declared methods, rejects disallowed annotation combinations and reads the parameter
 * enum. addMethodIfValid then checks return type and argument count before filing the method under
 * that parameter. The resulting per-kind maps are written into each parameter's EMF attributes by
 * attachMethods: one method for single-valued attributes and a list for the change attributes. The
 * secondary and tertiary objects of the object cache must be non-null when this runs, since their
 * classes are scanned via getClass().
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.model.initialisation;

import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.DeviceModelImpl;
import com.bridetra.metering.izar.module.internal.iface.device.annotations.IDeviceAnnotations;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.impl.ParameterPackageImpl;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Offers functionality to scan for and register annotated methods<br>
 * <br>
 * Method are found when they are annotated with one of the following annotations:<br>
 * RawGetter, RawSetter, RawValidator, ParameterGetter, ParameterSetter, ParameterChange, RamChange and bound to one (or more) parameter.<br>
 * Ram change methods may be bound more than one time.
 * 
 * 
 */
@SuppressWarnings("restriction")
public final class MethodCacheCreationUtil {

    private static final Logger logger = LoggerFactory.getLogger(MethodCacheCreationUtil.class);

    /**
     * Shared instance; every method of this class is static, so it carries no state.
     */
    public static final MethodCacheCreationUtil INSTANCE = new MethodCacheCreationUtil();

    private MethodCacheCreationUtil() {
    }

    /**
     * Kind of an annotated method.
     * 
     */
    enum MethodType {
        /**
         * GETTER needs a non-void return; SETTER needs a void return and one or two arguments;
         * VALIDATOR needs a boolean, Boolean, String or enum return; CHANGE gets no signature
         * check in addMethodIfValid.
         */
        GETTER, SETTER, VALIDATOR, CHANGE
    }

    /**
     * Groups all annotated methods into M2 structures.
     * 
     * @param deviceModel
     */
    public static void registerAnnotatedMethods(final DeviceModelImpl deviceModel) {

        /** Gather all annotated methods into maps */
        final IDeviceAnnotations deviceAnnotations = deviceModel.getAnnotations();

        // Each map goes from a parameter enum to the methods annotated for it; the raw maps start
        // from the secondary object's class and the parameter maps from the tertiary object's
        // class.
        final Map<IEnumParameters, List<Method>> rawGettersCache = new HashMap<>();
        final Map<IEnumParameters, List<Method>> rawSettersCache = new HashMap<>();
        final Map<IEnumParameters, List<Method>> rawValidatorsCache = new HashMap<>();

        final Map<IEnumParameters, List<Method>> parameterGettersCache = new HashMap<>();
        final Map<IEnumParameters, List<Method>> parameterSettersCache = new HashMap<>();

        // The change maps are filled only from context objects, and only through mergeMethods, so
        // entries accumulate instead of being replaced.
        final Map<IEnumParameters, List<Method>> ramChangesCache = new HashMap<>();
        final Map<IEnumParameters, List<Method>> contextChangesCache = new HashMap<>();

        // Only methods declared on the runtime class of each object are scanned; a null secondary
        // or tertiary object throws NullPointerException at getClass().
        rawGettersCache.putAll(collectAnnotatedMethods(MethodType.GETTER, deviceAnnotations.getRawGetterClass(), deviceModel.getObjectCache().getSecondaryObject().getClass()));
        rawSettersCache.putAll(collectAnnotatedMethods(MethodType.SETTER, deviceAnnotations.getRawSetterClass(), deviceModel.getObjectCache().getSecondaryObject().getClass()));
        rawValidatorsCache.putAll(collectAnnotatedMethods(MethodType.VALIDATOR, deviceAnnotations.getRawValidatorClass(), deviceModel.getObjectCache().getSecondaryObject().getClass()));

        parameterGettersCache.putAll(collectAnnotatedMethods(MethodType.GETTER, deviceAnnotations.getParameterGetterClass(), deviceModel.getObjectCache().getTertiaryObject().getClass()));
        parameterSettersCache.putAll(collectAnnotatedMethods(MethodType.SETTER, deviceAnnotations.getParameterSetterClass(), deviceModel.getObjectCache().getTertiaryObject().getClass()));

        // Context classes are scanned with the same annotation kinds, but putAll replaces a whole
        // list for a key already present. For example, if the secondary class and a context class
        // both annotate a raw getter for the same parameter, only the context class's method list
        // remains.
        for (IParameterValue parameter : deviceModel.getRuntimeUiScreen().getParameters()) {
            final Object contextObject = parameter.getContextObject();
            if (contextObject != null) {
                rawGettersCache.putAll(collectAnnotatedMethods(MethodType.GETTER, deviceAnnotations.getRawGetterClass(), contextObject.getClass()));
                rawSettersCache.putAll(collectAnnotatedMethods(MethodType.SETTER, deviceAnnotations.getRawSetterClass(), contextObject.getClass()));
                rawValidatorsCache.putAll(collectAnnotatedMethods(MethodType.VALIDATOR, deviceAnnotations.getRawValidatorClass(), contextObject.getClass()));

                parameterGettersCache.putAll(collectAnnotatedMethods(MethodType.GETTER, deviceAnnotations.getParameterGetterClass(), contextObject.getClass()));
                parameterSettersCache.putAll(collectAnnotatedMethods(MethodType.SETTER, deviceAnnotations.getParameterSetterClass(), contextObject.getClass()));

                // Ram change methods may also carry the parameter change annotation, and vice
                // versa, without being rejected as an invalid combination. mergeMethods appends
                // and skips methods already listed, so a context class shared by several
                // parameters contributes each method once.
                mergeMethods(ramChangesCache, collectAnnotatedMethods(MethodType.CHANGE, deviceAnnotations.getRamChangeClass(), contextObject.getClass(), deviceAnnotations.getParameterChangeClass()));
                mergeMethods(contextChangesCache, collectAnnotatedMethods(MethodType.CHANGE, deviceAnnotations.getParameterChangeClass(), contextObject.getClass(), deviceAnnotations.getRamChangeClass()));
            }
        }

        /** Register all cached methods in the corresponding parameters */
        for (IParameterValue parameter : deviceModel.getRuntimeUiScreen().getParameters()) {
            // Single-valued attributes take at most one method; a parameter with no entry has the
            // attribute unset, clearing any earlier value.
            attachMethods(parameter, rawGettersCache, 1, ParameterPackageImpl.eINSTANCE.getParameterValue_RawGetterMethod());
            attachMethods(parameter, rawSettersCache, 1, ParameterPackageImpl.eINSTANCE.getParameterValue_RawSetterMethod());
            attachMethods(parameter, rawValidatorsCache, 1, ParameterPackageImpl.eINSTANCE.getParameterValue_RawValidatorMethod());

            attachMethods(parameter, parameterGettersCache, 1, ParameterPackageImpl.eINSTANCE.getParameterValue_ParameterGetterMethod());
            attachMethods(parameter, parameterSettersCache, 1, ParameterPackageImpl.eINSTANCE.getParameterValue_ParameterSetterMethod());

            // The change attributes are list-valued, and Integer.MAX_VALUE sends them down the
            // list branch of attachMethods so every collected method is appended.
            attachMethods(parameter, ramChangesCache, Integer.MAX_VALUE, ParameterPackageImpl.eINSTANCE.getParameterValue_RamChangeMethods());
            attachMethods(parameter, contextChangesCache, Integer.MAX_VALUE, ParameterPackageImpl.eINSTANCE.getParameterValue_ContextChangeMethods());
        }
    }

    /**
     * Appends the methods of source to the lists in target, skipping methods already present.
     */
    private static void mergeMethods(final Map<IEnumParameters, List<Method>> target, final Map<IEnumParameters, List<Method>> source) {
        // A target list is created the first time a parameter key is seen and then reused for
        // later sources.
        for (final Map.Entry<IEnumParameters, List<Method>> entry : source.entrySet()) {
            List<Method> methods = target.get(entry.getKey());
            if (methods == null) {
                methods = new ArrayList<Method>();
                target.put(entry.getKey(), methods);
            }
            for (final Method method : entry.getValue()) {
                // Method.equals compares declaring class, name, parameter types and return type,
                // so the same method found again when one class is scanned for several parameters
                // is kept once.
                if (!methods.contains(method)) {
                    methods.add(method);
                }
            }
        }
    }

    /**
     * maxCount picks the branch: 1 means a single-valued attribute written with eSet, above 1
     * means a list attribute fetched with eGet and appended to, and zero or below logs an error
     * and unsets the attribute. A missing or empty method list also unsets it.
     */
    private static void attachMethods(final IParameterValue parameter, final Map<IEnumParameters, List<Method>> methodMap, final int maxCount, final EAttribute eAttribute) {

        // The lookup uses parameter.getEnum() as key, so the enum objects from annotations must be
        // equal to those the parameters return.
        final List<Method> methods = methodMap.get(parameter.getEnum());
        if (methods == null || methods.isEmpty()) {
            logger.trace("No method found for attribute {} for parameter {}", eAttribute.getName(), parameter.getEnum().getUniqueId());
            parameter.eUnset(eAttribute);
        } else if (maxCount > 1) {
            // Methods are appended to the list the attribute already holds rather than replacing
            // it.
            if (methods.size() > maxCount) {
                logger.error("Parameter {} has more annotated methods as {} than supported. Using first ones.", parameter.getEnum().getUniqueId(), eAttribute.getName());
                ((List<Method>) parameter.eGet(eAttribute)).addAll(methods.subList(0, maxCount - 1));
            } else {
                ((List<Method>) parameter.eGet(eAttribute)).addAll(methods);
            }
        } else if (maxCount == 1) {
            // With several candidates the first collected method is used; that order follows
            // getDeclaredMethods, whose element order the JDK does not specify.
            if (methods.size() > maxCount) {
                logger.error("Parameter {} has more annotated methods as {} than supported. Using first ones.", parameter.getEnum().getUniqueId(), eAttribute.getName());
                parameter.eSet(eAttribute, methods.get(0));
            } else {
                parameter.eSet(eAttribute, methods.get(0));
            }
        } else {
            logger.error("Invalid maxcount set.");
            parameter.eUnset(eAttribute);
        }
    }

    /**
     * Collects all declared methods offering the supplied annotation.<br>
     * <br>
     * 
     * Returns a map from parameter to its annotated methods.<br>
     * Only methods specifying the right return type and amount of parameters are added as valid methods. Other annotated methods are ignored.<br>
     * Checked method return and parameter types are listed in the following table:<br>
     * 
     * <pre>
     *                      | Getter      Setter                  Validator
     * ---------------------------------------------------------------------------
     * Return value         | YES         NO                      boolean, String or Enum
     * Parameter values     | -           1 or 2                  -
     * </pre>
     * 
     * @param methodType
     *            type of all methods / annotations that are allowed in the annotationClass. Allowed values are defined at {@link MethodType}
     * @param annotationClass
     *            class of the annotation
     * @param targetClass
     * @return
     */
    private static Map<IEnumParameters, List<Method>> collectAnnotatedMethods(final MethodType methodType, final Class<? extends Annotation> annotationClass, final Class<?> targetClass) {
        // With no additional annotation, a method that carries the wanted annotation plus any
        // other runtime annotation fails the combination check and is skipped.
        return collectAnnotatedMethods(methodType, annotationClass, targetClass, null);
    }

    private static Map<IEnumParameters, List<Method>> collectAnnotatedMethods(final MethodType methodType, final Class<? extends Annotation> annotationClass, final Class<?> targetClass,
            final Class<? extends Annotation> additionalAnnotationClass) {
        // A fresh map per call; callers decide whether to replace with putAll or merge.
        final Map<IEnumParameters, List<Method>> cache = new HashMap<IEnumParameters, List<Method>>();
        // getDeclaredMethods returns the class's own methods of any visibility but not inherited
        // ones, so annotated methods of a superclass are not found.
        for (final Method method : targetClass.getDeclaredMethods()) {
            // getAnnotations only reports annotations retained at runtime; methods without any are
            // skipped early.
            if (method.getAnnotations().length <= 0) {
                logger.trace("{} Ignore method {} because it has no annotation", targetClass.getName(), method.getName());
                continue;
            }

            final List<Annotation> allAnnotations = Arrays.asList(method.getAnnotations());
            // Null when the method lacks the wanted annotation; such a method is then neither
            // checked nor added.
            final Annotation annotation = method.getAnnotation(annotationClass);

            //check additional valid annotations
            if (method.getAnnotations().length > 1 && annotation != null && allAnnotations.contains(annotation)) {
                // This check runs only when the method has the wanted annotation and at least one
                // more, and every annotation on it must be the wanted class or the additional one.
                // For example, a RamChange method that also carries ParameterChange passes when
                // ParameterChange is the additional class, but a third unrelated annotation marks
                // it invalid. The null entry added when no additional class is given is passed
                // over by the null check below.
                boolean valid = true;

                final List<Class<? extends Annotation>> additionalAnnotations = new LinkedList<>();
                additionalAnnotations.add(annotationClass);
                additionalAnnotations.add(additionalAnnotationClass);

                for (final Annotation entry : method.getAnnotations()) {
                    boolean match = false;

                    // Annotation types are matched by fully qualified class name rather than by
                    // class identity.
                    final String name = entry.annotationType().getName();
                    for (final Class<? extends Annotation> additionalAnnotation : additionalAnnotations) {
                        if (additionalAnnotation != null && name.equals(additionalAnnotation.getName())) {
                            match = true;
                            break;
                        }
                    }

                    if (!match) {
                        valid = false;
                    }
                }
                if (!valid) {
                    logger.error("{}: Method {} has an invalid annotation combination.", targetClass.getName(), method.getName());
                    continue;
                }
            }

            //check valid
            if (annotation != null) {
                IEnumParameters value;
                try {
                    // Annotation types share no common interface for value(), so it is looked up
                    // on the annotation's runtime proxy class, which implements the annotation
                    // interface, and invoked reflectively.
                    final Method valueMethod = annotation.getClass().getMethod("value");
                    final Object obj = valueMethod.invoke(annotation);
                    value = IEnumParameters.class.cast(obj);
                } catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                    logger.error("Annotation did not have a value() method", e);
                    continue;
                }
                addMethodIfValid(method, methodType, cache, value);
            }
        }
        return cache;
    }

    /**
     * Checks the method for validity and adds a valid method to the supplied method cache.
     * 
     * @param method
     *            method to check
     * @param type
     *            type of the method to decide which checks to execute
     * @param methodCache
     *            method map to place the method in if valid
     * @param value
     */
    private static void addMethodIfValid(final Method method, final MethodType type, final Map<IEnumParameters, List<Method>> methodCache, final IEnumParameters value) {

        //getter
        if (method.getReturnType().equals(Void.TYPE) && type == MethodType.GETTER) {
            // The checks run in this order and the first failure logs and returns. For example, a
            // void setter taking three arguments passes the return check but fails the argument
            // count check.
            logger.error("Getter method {} of class {} does not return a value. This method will be ignored.", method.getName(), method.getDeclaringClass().getSimpleName());
            return;
        }

        //validator
        if (method.getReturnType().equals(Void.TYPE) && type == MethodType.VALIDATOR) {
            logger.error("Validator method {} of class {} does not return a value. This method will be ignored.", method.getName(), method.getDeclaringClass().getSimpleName());
            return;
        }

        //setter
        if (!method.getReturnType().equals(Void.TYPE) && type == MethodType.SETTER) {
            logger.error("Setter method {} of class {} does return a value. This method will be ignored.", method.getName(), method.getDeclaringClass().getSimpleName());
            return;
        }

        //setter
        if ((method.getParameterTypes().length == 0 || method.getParameterTypes().length > 2) && type == MethodType.SETTER) {
            // Only the count is checked, not the argument types.
            logger.error("Setter method {} of class {} has invalid number of arguments. Allowed are 1 argument for raw setters and 2 arguments for parameter setters. This method will be ignored.",
                    method.getName(), method.getDeclaringClass().getSimpleName());
            return;
        }

        //validator
        if (!isValidValidatorReturnType(method) && type == MethodType.VALIDATOR) {
            logger.error("Validator method {} of class {} does not return boolean, String or Enum. This method will be ignored.", method.getName(), method.getDeclaringClass().getSimpleName());
            return;
        }

        // A method whose value() gave null is dropped without a log entry, even after passing
        // every signature check.
        if (value == null) {
            return;
        }

        // Each parameter's list keeps methods in the order they were found.
        if (!methodCache.containsKey(value)) {
            methodCache.put(value, new ArrayList<Method>());
        }
        methodCache.get(value).add(method);
        logger.trace("Put method {} of class {} into cache for parameter {}", method.getName(), method.getDeclaringClass().getName(), value.getUniqueId());
    }

    /**
     * Checks is the returnType of the supplied {@link Method} is oke for validation.
     * If the {@link Method} returns a {@link Boolean}, {@link String} or {@link Enum} it is ok.
     * 
     * @param method
     *            Method to check the returntype with
     * @return for validation allowed returnType or not
     */
    private static boolean isValidValidatorReturnType(final Method method) {
        // Both primitive boolean and boxed Boolean are accepted, as are String and any enum type;
        // a return type such as int fails.
        return method.getReturnType() == Boolean.class || method.getReturnType() == Boolean.TYPE || method.getReturnType() == String.class || method.getReturnType().isEnum();
    }

}
