/*
 * Reads, writes and validates device model parameters by reflection, and runs the change callbacks
 * tied to them. Each IParameterValue carries its own getter, setter, validator and callback Method
 * handles plus the objects to invoke them on. Each access prefers the parameter-level method and
 * falls back to the raw method. Most reflection failures do not propagate: they are logged and
 * recorded on the parameter as invalid with UNKNOWN_ERROR. A missing enum constant or a missing
 * getter/setter pair is thrown instead. Writes and validation go through the shared
 * ParameterValueSetter instance, and loadParameter uses its static value setter.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.model.operations;

import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.IDeviceModelInternal;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.operations.exceptions.EnumParametersException;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.operations.exceptions.ParameterValueException;
import com.bridetra.metering.izar.module.common.api.v1r0.exception.IEnumErrorCode;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.List;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

/**
 * This class performs all getters and setters of device model parameters.
 */
public final class ParameterAccessor {

    /**
     * One static logger shared by the instance methods and the two static callback dispatchers.
     */
    private static final Logger logger = LoggerFactory.getLogger(ParameterAccessor.class);

    /**
     * Format with two placeholders, the method name and then the parameter enum. It is reused for
     * validator failures and for failed ram or context change callbacks.
     */
    private static String validationErrorMessage = "Reflection exception thrown when calling validation method {} on parameter {}";

    /**
     * Eagerly created singleton; the private constructor means this is the only instance.
     */
    public static final ParameterAccessor INSTANCE = new ParameterAccessor();
    /**
     * Receives setter and validator calls from setParameter and validateParameter. It is fixed at
     * construction to the setter's own singleton.
     */
    private final ParameterValueSetter invoker;

    private ParameterAccessor() {
        invoker = ParameterValueSetter.INSTANCE;
    }

    /**
     * Get EnumParameters from given ParameterValue.
     *
     * @param parameter The parameter value.
     * @return enumParameters, never null.
     * @throws NullPointerException if parameter or its enumParameters are null.
     */
    private static IEnumParameters requireEnumParameters(final IParameterValue parameter) {
        // The exception is created first so it can be logged with its stack trace and then thrown
        // as the same object.
        if (parameter == null) {
            final NullPointerException parameterNull = new NullPointerException();
            logger.error("Parameter is null", parameterNull);
            throw parameterNull;
        }

        // Every load or set needs this enum constant, both for the EnumParametersException it
        // builds and for its log lines. So a parameter without one is rejected before any
        // reflection is tried.
        final IEnumParameters enumParameters = parameter.getEnum();
        if (enumParameters == null) {
            final NullPointerException enumParametersNull = new NullPointerException();
            // A blank name is logged as an empty string, so the message stays readable when the
            // name is null or whitespace.
            logger.error("No enum constant available for parameter {}", StringUtils.isBlank(parameter.getName()) ? "" : parameter.getName(),
                    enumParametersNull);
            throw enumParametersNull;
        }

        return enumParameters;
    }

    /**
     * Load parameter value.<br>
     * Call device model getter method.
     *
     * @param parameterValue the parameter to get.
     * @return parameterValue.
     * @throws EnumParametersException if neither a parameter getter nor a raw getter method is available.
     */
    @SuppressWarnings("unchecked")
    public <P extends IParameterValue> P loadParameter(@NonNull final P parameterValue) throws EnumParametersException {
        logger.debug("Try to load parameter {}.", parameterValue);
        // Starts as the input and is replaced only on the parameter-getter path, when that getter
        // returns a compatible object. In every other case the input instance itself is updated
        // and returned.
        IParameterValue result = parameterValue;
        Object object = null;

        // Runs after the Lombok null check, so a null argument has already failed with a
        // NullPointerException by this point.
        final IEnumParameters enumParameters = requireEnumParameters(parameterValue);

        // Both handles are read before the try so the catch block can report the name, return type
        // and parameter types of whichever one was in use.
        final Method parameterGetterMethod = result.getParameterGetterMethod();
        final Method rawGetterMethod = result.getRawGetterMethod();
        try {
            // Both handles being null is the one case that throws EnumParametersException. It is
            // thrown inside the try, but the catch clauses do not cover it, so it reaches the
            // caller.
            if (parameterGetterMethod == null) {
                // No parameterGetterMethod but rawGetterMethod
                if (rawGetterMethod == null) {
                    throw new EnumParametersException(enumParameters);
                }

                object = result.getRawInvocationObject();
                // Needed so non-public getters on the invocation object can be called.
                rawGetterMethod.setAccessible(true);

                Object returnValue;
                // A raw getter must take no arguments, because it is invoked with only the target
                // object. Any declared parameter sends it to the same invalid/UNKNOWN_ERROR
                // outcome as a null target.
                final Type[] parameterTypes = rawGetterMethod.getGenericParameterTypes();
                if (object == null) {
                    logger.error("Invocation object is null for raw getter {}", rawGetterMethod.getName());
                    // This IllegalArgumentException is caught by the handler below the try block.
                    // The caller gets the input parameter back marked invalid with UNKNOWN_ERROR.
                    throw new IllegalArgumentException();
                } else if (parameterTypes.length != 0) {
                    // This path uses the IllegalArgumentException purely as a jump to the
                    // reflection catch block, which marks the parameter invalid.
                    logger.error("Invalid method signature for getter in method {}.{}", object.getClass().getName(), rawGetterMethod.getName());
                    throw new IllegalArgumentException();
                } else {
                    // The raw getter returns a bare value, not a parameter object. The value is
                    // copied into the parameter after it is marked valid.
                    returnValue = rawGetterMethod.invoke(object);

                    // Clears any earlier failure before the new value is stored, so a parameter
                    // that once failed becomes valid again after a successful raw read.
                    result.setValid(true);
                    result.setErrorMessage(null);

                    // Static helper, unlike the instance invoker used by the setter path.
                    ParameterValueSetter.setParameterValue(result, returnValue);
                }
            } else {
                // Has parameterGetterMethod
                object = result.getInvocationObject();

                // A missing invocation object is handled like a raw target that is null: it ends
                // up marked invalid with UNKNOWN_ERROR by the catch block.
                if (object == null) {
                    logger.error("Invocation object is null for getter {}", parameterGetterMethod.getName());
                    throw new IllegalArgumentException();
                } else {
                    // Unlike the raw getter, no argument-count check is made here. A getter whose
                    // signature does not fit raises IllegalArgumentException from invoke and is
                    // caught the same way.
                    parameterGetterMethod.setAccessible(true);

                    if (logger.isDebugEnabled()) {
                        logger.debug("Invoke parameter getter method \"{}()\" on object {} with argument {}", parameterGetterMethod.getName(),
                                object, result);
                    }

                    // The runtime class is captured before the call. The check after the call can
                    // then demand the same concrete subtype, which keeps the unchecked cast to P
                    // at the end sound.
                    final Class<? extends IParameterValue> clazz = result.getClass();
                    // The getter receives the parameter itself and may fill it in place or hand
                    // back another instance. Validity and error message are not touched here, so
                    // they are left as the getter sets them.
                    final Object performedResult = parameterGetterMethod.invoke(object, result);

                    // protect against returning types that do not match input
                    if (performedResult != null && clazz.isInstance(performedResult)) {
                        // A null return, or a return of another type, keeps the original input as
                        // the result.
                        result = (IParameterValue) performedResult;
                    }
                }
            }

        } catch (IllegalAccessException | IllegalArgumentException e) {
            // The object is null when it was the cause of the failure, so an empty class name is
            // logged.
            final String objectClassName = object == null ? "" : object.getClass().getName();
            final StringBuilder strBuilderParamTypes = new StringBuilder();

            String method;
            String returnType;
            // The parameter getter is checked first because it wins when both handles exist. Each
            // type is followed by a comma, so two parameters log as "a,b,".
            if (parameterGetterMethod != null) {
                method = parameterGetterMethod.getName();
                returnType = parameterGetterMethod.getReturnType().getName();
                for (Class<?> parameterClassType : parameterGetterMethod.getParameterTypes()) {
                    strBuilderParamTypes.append(parameterClassType.getName());
                    strBuilderParamTypes.append(',');
                }
            } else if (rawGetterMethod != null) {
                method = rawGetterMethod.getName();
                returnType = rawGetterMethod.getReturnType().getName();
                for (Class<?> parameterClassType : rawGetterMethod.getParameterTypes()) {
                    strBuilderParamTypes.append(parameterClassType.getName());
                    strBuilderParamTypes.append(',');
                }
            } else {
                method = "";
                returnType = "";
            }

            // A plain concatenation rather than placeholders, so the exception is still passed as
            // the final argument and its stack trace is logged.
            logger.error("Reflection exception for parameter " + enumParameters + " with class " + objectClassName + " in method "
                            + method + " (returnType=" + returnType + ", parameters=" + strBuilderParamTypes + ")", e);
            // The returned object carries the failure state. The caller must check isValid() and
            // getErrorMessage(), because no exception is thrown.
            result.setValid(false);
            result.setErrorMessage(EnumParameterErrorMessage.UNKNOWN_ERROR);
        } catch (final InvocationTargetException e) {
            // The getter itself threw. Like the reflection failures above, this marks the
            // parameter invalid with UNKNOWN_ERROR.
            logger.error("Exception on reflective method call", e);
            // Only the invocation is wrapped, so the cause thrown by the target getter is in the
            // logged exception.
            result.setValid(false);
            result.setErrorMessage(EnumParameterErrorMessage.UNKNOWN_ERROR);
        }

        // Safe as P because result is either the input or an instance of the input's runtime
        // class.
        return (P) result;
    }

    /**
     * Set parameter of device model using parameter setter method.
     * 
     * @param parameterValue the parameter value to set.
     * @param newValue The new value as Object.
     * @return parameterValue.
     * @throws ParameterValueException if newValue is null.
     * @throws EnumParametersException if neither a parameter setter nor a raw setter method is available.
     */
    @SuppressWarnings("unchecked")
    public <P extends IParameterValue> P setParameter(final P parameterValue, final Object newValue)
            throws ParameterValueException, EnumParametersException {
        // A null value is rejected before the enum lookup, so it raises ParameterValueException
        // even if the parameter has no enum.
        if (newValue == null) {
            throw new ParameterValueException(parameterValue);
        }

        // Replaced by whatever the invoker returns. Validity and errors from the write are decided
        // inside the invoker, not here.
        IParameterValue result = parameterValue;
        
        // Unlike loadParameter there is no @NonNull here. A null parameter with a non-null value
        // reaches this check and fails with a logged NullPointerException.
        final IEnumParameters enumParameters = requireEnumParameters(parameterValue);

        final Method parameterSetterMethod = parameterValue.getParameterSetterMethod();
        final Method rawSetterMethod = parameterValue.getRawSetterMethod();
        // Same selection rule as loadParameter: the parameter setter wins, the raw setter is the
        // fallback, and having neither throws.
        if (parameterSetterMethod == null) {
            // No parameterSetterMethod but rawSetterMethod
            if (rawSetterMethod == null) {
                throw new EnumParametersException(enumParameters);
            }

            logger.debug("Try to set parameter value: {}={}", enumParameters, newValue);

            // The raw setter uses the raw invocation object, while the parameter setter below uses
            // the ordinary one. The two may be different objects.
            final Object invocationObject = result.getRawInvocationObject();
            rawSetterMethod.setAccessible(true);
            // The final flag is true only on this raw-setter path and false on the
            // parameter-setter path, so the invoker can tell the two kinds of setter apart.
            result = invoker.applySetter(result, rawSetterMethod, invocationObject, newValue, true);

        } else {
            // Has a parameterSetterMethod
            logger.debug("Try to set parameter value: {}={}", enumParameters, newValue);

            final Object invocationObject = result.getInvocationObject();
            parameterSetterMethod.setAccessible(true);
            result = invoker.applySetter(result, parameterSetterMethod, invocationObject, newValue, false);
        }

        return (P) result;
    }

    /**
     * Run parameter validator.
     * <ul>
     * <li>print validation state to log</li>
     * <li>set {@link IParameterValue#isValid()} state.</li>
     * <li>set {@link IParameterValue#getErrorMessage()}</li>
     * </ul>
     * 
     * @param parameter the parameter to test.
     * @param newValue the new parameter value to test.
     * @return the parameter after validation.
     */
    public <P extends IParameterValue> P validateParameter(final P parameter, final Object newValue) {
        // Unlike the load and set paths, a missing enum is not rejected here. It only makes the
        // log lines show null.
        final IEnumParameters param = parameter.getEnum();

        final Method rawValidatorMethod = parameter.getRawValidatorMethod();

        // Starts false, so any branch that neither sets it nor records an error code ends as
        // invalid with UNKNOWN_ERROR. An example is a validator that does not take exactly one
        // argument.
        boolean isValid = false;
        IEnumErrorCode errorMessage = null;

        try {
            // With no validator, the value passes even when it is null.
            if (rawValidatorMethod == null) {
                logger.debug("No validator available for parameter {}", param);
                /* If no validator is present, the parameter is valid. */
                isValid = true;
            } else {
                // A null value is rejected with VALUE_EMPTY without invoking the validator.
                if (newValue == null) {
                    logger.error("Validator for parameter {} received null as new value. This is not allowed", param);
                    errorMessage = EnumParameterErrorMessage.VALUE_EMPTY;
                } else {
                    logger.debug("Validate parameter value: {}={}", param, newValue);
                    // Only single-argument validators are called. They receive the new value and
                    // run on the raw invocation object.
                    if (rawValidatorMethod.getParameterTypes().length == 1) {
                        rawValidatorMethod.setAccessible(true);

                        Object invocationObject = parameter.getRawInvocationObject();
                        // A null error code from the validator means success. Any non-null code is
                        // stored as the parameter's error message.
                        if (IEnumErrorCode.class.isAssignableFrom(rawValidatorMethod.getReturnType())) {
                            errorMessage = invoker.validate(rawValidatorMethod, invocationObject, newValue);
                            isValid = errorMessage == null;
                        } else if (rawValidatorMethod.getReturnType().equals(String.class)) {
                            // These UnsupportedOperationExceptions are outside the catch list
                            // below, so they reach the caller and leave the parameter's state
                            // unchanged.
                            throw new UnsupportedOperationException("String validators are no longer supported.");
                        } else if (rawValidatorMethod.getReturnType().equals(Boolean.class) //
                                || rawValidatorMethod.getReturnType().equals(boolean.class)) {
                            throw new UnsupportedOperationException("Boolean validators are no longer supported.");
                        } else {
                            // The parameter is left invalid, and the code falls through to
                            // UNKNOWN_ERROR at the end.
                            logger.error("Validator for parameter value {}  has unsupported return type {}", param,
                                    rawValidatorMethod.getReturnType().getName());
                        }
                    }

                    // The failure text is written only when an error code exists. An invalid
                    // result without a code is logged only through the earlier error branches.
                    if (isValid) {
                        if (logger.isDebugEnabled()) {
                            logger.trace("Validation successful for parameter {}", param);
                        }
                    } else if (logger.isErrorEnabled()) {
                        final StringBuilder sb = new StringBuilder("Validation failed for parameter ");
                        if (param != null) {
                            sb.append(param);
                        }
                        if (errorMessage != null) {
                            sb.append(" with message ");
                            sb.append(errorMessage.name());
                            logger.error(sb.toString());
                        }
                    }
                }
            }
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {

            // Only a non-null validator can be invoked, so the null case here only guards the log
            // message.
            final String rawValidatorName = rawValidatorMethod == null ? "null" : rawValidatorMethod.getName();

            isValid = false;
            errorMessage = EnumParameterErrorMessage.UNKNOWN_ERROR;
            // For InvocationTargetException the cause is the validator's own exception, and
            // logging it gives the useful stack trace. Other reflection errors usually have no
            // cause and are logged as themselves.
            final Throwable ex = e.getCause();
            if (ex == null) {
                logger.error(validationErrorMessage, rawValidatorName, param, e);
            } else {
                logger.error(validationErrorMessage, rawValidatorName, param, ex);
            }
        }

        // The result is always written back onto the same parameter object that was passed in. An
        // invalid result without a code becomes UNKNOWN_ERROR.
        parameter.setValid(isValid);
        if (isValid) {
            parameter.setErrorMessage(null);
        } else if (errorMessage == null) {
            parameter.setErrorMessage(EnumParameterErrorMessage.UNKNOWN_ERROR);
        } else {
            parameter.setErrorMessage(errorMessage);
        }

        return parameter;
    }

    /**
     * Invoke multiple ram change methods.
     * 
     * @param deviceModel current {@link IDeviceModelInternal}
     * @param parameter the parameter that may changed.
     * @param parameters all parameter that were changed by the last setter call.
     */
    public static <P extends IParameterValue> void invokeRamChangeMethods(final IDeviceModelInternal deviceModel, final P parameter,
            final IEnumParameters... parameters) {
        // The enum is used only for log messages here.
        final IEnumParameters param = parameter.getEnum();
        final List<Method> ramChangeMethods = parameter.getRamChangeMethods();
        // A null or empty callback list returns before the device model is consulted.
        if (ramChangeMethods == null || ramChangeMethods.isEmpty()) {
            /* Nothing to do */
            return;
        }
        // Each callback is handled on its own. A bad signature or a failed call is logged and the
        // loop moves on to the next method.
        for (Method method : ramChangeMethods) {
            if (method.getParameterTypes().length > 0) {
                logger.error("Ram change method {} of parameter {} has parameters. Ignoring method.", method.getName(), param);
                continue;
            }

            // A return value does not stop the callback. It is invoked anyway and its result is
            // discarded.
            if (!method.getReturnType().equals(void.class)) {
                logger.warn("Ram change method {} of parameter {} has a return value. This would be ignored.", method.getName(), param);
            }

            // The annotation type comes from the device model and is read again for each method.
            // Its ramVariables element gives the enums that should trigger the callback.
            final Class<? extends Annotation> ramChangeClass = deviceModel.getAnnotations().getRamChangeClass();
            final Annotation deviceModelAnnotation = method.getAnnotation(ramChangeClass);
            IEnumParameters[] annotationParameters = null;
            // TODO [Performance] - create a map that holds a list of all ram change methods for each variable and call
            // them directly.

            try {
                // The element is looked up by name. If it is missing or fails, the error is
                // logged, the array stays null, and the callback is then run unconditionally.
                Method annotationRamVariablesMethod = ramChangeClass.getMethod("ramVariables"); // $NON-NLS-1$
                annotationParameters = (IEnumParameters[]) annotationRamVariablesMethod.invoke(deviceModelAnnotation);
            } catch (final NoSuchMethodException | SecurityException | IllegalAccessException //
                    | IllegalArgumentException | InvocationTargetException e) {
                logger.error(e.getMessage(), e);
            }

            // A null or empty ramVariables list means the callback fires on any change. Otherwise
            // it fires once for each identical pair of annotated and changed enums. For example,
            // ramVariables {A, B} with changed {B, A} calls it twice.
            if (annotationParameters != null && annotationParameters.length != 0) {
                // call method if any of the parameter changed match the parameter referenced by
                // annotationParameters
                for (IEnumParameters annotationParameter : annotationParameters) {
                    // Compared by identity, which is enough for enum constants.
                    for (IEnumParameters changedParameter : parameters) {
                        if (annotationParameter == changedParameter) {
                            final Object invocationObject = parameter.getInvocationObject();

                            try {
                                method.invoke(invocationObject);
                            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                                final String methodName = method.getName();
                                logger.error(validationErrorMessage, methodName, param, e);
                            }
                        }
                    }
                }
            } else {
                // This path uses the same invocation object as the filtered path above.
                final Object invocationObject = parameter.getInvocationObject();

                try {
                    method.invoke(invocationObject);
                } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                    final String methodName = method.getName();
                    logger.error(validationErrorMessage, methodName, param, e);
                }
            }
        }
    }

    /**
     * Invoke multiple context change methods. Methods without annotated parameters are called on the context object.
     * 
     * @param deviceModel current {@link IDeviceModelInternal}
     * @param parameter the parameter that may changed.
     * @param parameters all parameter that were changed by the last setter call.
     */
    public static void invokeContextChangeMethods(final IDeviceModelInternal deviceModel, final IParameterValue parameter,
            final IEnumParameters... parameters) {
        // Same dispatch as invokeRamChangeMethods, but driven by the context change list and the
        // device model's parameter change annotation.
        final IEnumParameters param = parameter.getEnum();
        final List<Method> contextChangeMethods = parameter.getContextChangeMethods();
        if (contextChangeMethods == null || contextChangeMethods.isEmpty()) {
            /* Nothing to do */
            return;
        }
        // As with the ram callbacks, a callback that declares parameters is skipped, and the error
        // is logged with the ram callback wording.
        for (Method method : contextChangeMethods) {
            if (method.getParameterTypes().length > 0) {
                logger.error("Ram change method {} of parameter {} has parameters. Ignoring method.", method.getName(), param);
                continue;
            }

            if (!method.getReturnType().equals(void.class)) {
                logger.warn("Context change method {} of parameter {} has a return value. This would be ignored.", method.getName(), param);
            }

            // The parameters element of this annotation lists the enums that trigger the callback.
            final Class<? extends Annotation> parameterChangeClass = deviceModel.getAnnotations().getParameterChangeClass();
            final Annotation deviceModelAnnotation = method.getAnnotation(parameterChangeClass);
            IEnumParameters[] annotationParameters = null;
            // TODO [Performance] - create a map that holds a list of all context change methods for each variable and call
            // them directly.

            try {
                // If the lookup fails, the array stays null and the method is run on the context
                // object below.
                Method annotationParameterMethod = parameterChangeClass.getMethod("parameters"); // $NON-NLS-1$
                annotationParameters = (IEnumParameters[]) annotationParameterMethod.invoke(deviceModelAnnotation);
            } catch (final NoSuchMethodException | SecurityException | IllegalAccessException //
                    | IllegalArgumentException | InvocationTargetException e) {
                logger.error(e.getMessage(), e);
            }

            // Filtered callbacks run on the invocation object, once for each matching pair of
            // annotated and changed enums.
            if (annotationParameters != null && annotationParameters.length != 0) {
                // call method if any of the parameter changed match the parameter referenced by
                // annotationParameters
                for (IEnumParameters annotationParameter : annotationParameters) {
                    for (IEnumParameters changedParameter : parameters) {
                        if (annotationParameter == changedParameter) {
                            final Object invocationObject = parameter.getInvocationObject();

                            try {
                                method.invoke(invocationObject);
                            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                                logger.error(validationErrorMessage, method.getName(), param, e);
                            }
                        }
                    }
                }
            } else {
                // Unlike every other call in this class, unfiltered context callbacks run on the
                // parameter's context object rather than its invocation object.
                final Object rawContextObject = parameter.getContextObject();

                try {
                    method.invoke(rawContextObject);
                } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                    logger.error(validationErrorMessage, method.getName(), param, e);
                }
            }
        }
    }
}
