/*
 * Applies values to device-model methods by reflection and records the outcome on an EMF parameter
 * value. When a value must be applied, applySetter calls a one-argument setter, converting a
 * Number to the setter's boxed numeric type when the types differ, and marks the parameter valid.
 * Otherwise it calls the method as a two-argument validator that receives a copy of the parameter
 * and the value. Reflective failures never leave applySetter: each is turned into an invalid
 * parameter with an error code. The code comes from a GeneralException or GeneralRuntimeException
 * cause, hex-string length errors are remapped to VALUE_OUT_OF_RANGE, and anything else becomes
 * UNKNOWN_ERROR. validate maps a one-argument validator's return to an error code, and
 * setParameterValue writes a value into the EMF feature that matches the parameter's class.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.model.operations;

import com.bridetra.metering.izar.module.common.api.v1r0.exception.GeneralException;
import com.bridetra.metering.izar.module.common.api.v1r0.exception.GeneralRuntimeException;
import com.bridetra.metering.izar.module.common.api.v1r0.exception.IEnumErrorCode;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.EnumHexStringErr;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.impl.ParameterPackageImpl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.List;

import org.eclipse.emf.ecore.util.EcoreUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

public final class ParameterValueSetter {
    private static final int ZERO = 0;
    private static final int ONE = 1;
    private static final int SETTER_ARGUMENT_COUNT = 1;
    private static final int VALIDATOR_ARGUMENT_COUNT = 2;
    private static final Logger LOG = LoggerFactory.getLogger(ParameterValueSetter.class);
    public static final ParameterValueSetter INSTANCE = new ParameterValueSetter();

    private ParameterValueSetter() {
    }

    /**
     * Returns the same parameter object it was given, changed in place. With valueHasToBeApplied
     * set, value must be non-null because its class is read; in the error path deviceModel and the
     * parameter's enum are dereferenced for logging, so both must be non-null too.
     */
    final <P extends IParameterValue> P applySetter(P param, Method setter, Object deviceModel, Object value, boolean valueHasToBeApplied) {
        IParameterValue parameter = param;

        try {
            if (valueHasToBeApplied) {
                Class<?>[] parameterTypes;
                int length = (parameterTypes = setter.getParameterTypes()).length;
                // Setters of any other arity leave parameterType null and fall through to the
                // mismatch error below.
                Class<?> parameterType = length == 1 ? parameterTypes[0] : null;
                if (length == 1) {
                    // A value of the exact declared type, or one assignable to it, is passed
                    // unchanged through the else branch. The conversions below apply only to the
                    // boxed wrapper types.
                    if (!parameterType.equals(value.getClass()) && !parameterType.isInstance(value)) {
                        // Float, Double, Long, Integer and Short are tried in that order, and the
                        // first match wins. A conversion may lose precision, for example a Double
                        // 3.7 given to an Integer setter is passed as intValue 3.
                        if (parameterType.equals(Float.class) && value instanceof Number) {
                            setter.invoke(deviceModel, ((Number) value).floatValue());
                            parameter.setValid(true);
                            parameter.setErrorMessage(null);
                            return (P) parameter;
                        }

                        if (parameterType.equals(Double.class) && value instanceof Number) {
                            setter.invoke(deviceModel, ((Number) value).doubleValue());
                            parameter.setValid(true);
                            parameter.setErrorMessage(null);
                            return (P) parameter;
                        }

                        if (parameterType.equals(Long.class) && value instanceof Number) {
                            setter.invoke(deviceModel, ((Number) value).longValue());
                            parameter.setValid(true);
                            parameter.setErrorMessage(null);
                            return (P) parameter;
                        }

                        if (parameterType.equals(Integer.class) && value instanceof Number) {
                            setter.invoke(deviceModel, ((Number) value).intValue());
                            parameter.setValid(true);
                            parameter.setErrorMessage(null);
                            return (P) parameter;
                        }

                        if (parameterType.equals(Short.class) && value instanceof Number) {
                            setter.invoke(deviceModel, ((Number) value).shortValue());
                            parameter.setValid(true);
                            parameter.setErrorMessage(null);
                            return (P) parameter;
                        }

                        if (parameterType.equals(Object.class)) {
                            LOG.warn("Setter uses java.lang.Object as input. Please use the raw type");

                            try {
                                parameterType.cast(value);
                            } catch (ClassCastException castException) {
                                throw new InvocationTargetException(castException);
                            }
                        }
                    } else {
                        setter.invoke(deviceModel, value);
                        parameter.setValid(true);
                        parameter.setErrorMessage(null);
                        return (P) parameter;
                    }
                }

                // Reached for a wrong arity or an unconvertible type. The message lists each
                // declared type followed by a comma: a (String) setter given an Integer produces
                // "Parameter types class java.lang.String, did not match any method pattern". The
                // catch below receives this exception with no cause, so the parameter ends as
                // UNKNOWN_ERROR.
                StringBuilder errorMsg = new StringBuilder();
                errorMsg.append("Parameter types ");
                int typeCount = parameterTypes.length;

                for (int i = 0; i < typeCount; ++i) {
                    errorMsg.append(parameterTypes[i]);
                    errorMsg.append(',');
                }

                errorMsg.append(" did not match any method pattern");
                throw new IllegalArgumentException(errorMsg.toString());
            }

            // Validate-only path: the method is called as a (parameter value, value) validator and
            // its return value is discarded. The parameter's valid flag and error message change
            // only if the call throws.
            this.invokeValidatorWithValue(setter, deviceModel, parameter, value);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException exception) {
            // Errors carrying an error code mark the parameter invalid with that code
            Throwable cause = exception.getCause();
            // An InvocationTargetException wraps whatever the invoked method threw, so getCause
            // yields that exception; an IllegalAccessException or an IllegalArgumentException
            // raised here usually has no cause and ends in the unhandled branch.
            boolean handled = false;
            Object ecoreError = null;
            String setterName;
            if (setter == null) {
                setterName = "null";
            } else {
                setterName = setter.getName();
            }

            if (cause instanceof GeneralException) {
                ecoreError = ((GeneralException) cause).getErrorCode();
            }

            if (cause instanceof GeneralRuntimeException) {
                ecoreError = ((GeneralRuntimeException) cause).getErrorCode();
            }

            if (ecoreError != null) {
                LOG.trace("{} thrown from setter method {} on parameter {} of class {}", new Object[]{cause.getClass().getSimpleName(), setterName, parameter.getEnum().getUniqueId(), deviceModel.getClass().getName(), exception});
                LOG.debug("Parameter {} was set to invalid with {} {}", new Object[]{parameter.getEnum().getUniqueId(), cause.getClass().getSimpleName(), ecoreError});
                Object errorCode;
                // Of the hex-string codes, only the two length errors are replaced by
                // VALUE_OUT_OF_RANGE; every other code is kept. The casts require each error code
                // to implement IEnumErrorCode, otherwise a ClassCastException leaves this catch
                // block.
                if (ecoreError instanceof EnumHexStringErr) {
                    switch ((EnumHexStringErr) ecoreError) {
                        case LENGTH_MUST_BE_LESS_OR_EQUAL_BYTECOUNT:
                        case LENGTHS_DO_NOT_MATCH:
                            LOG.debug("Resetting error code");
                            errorCode = EnumParameterErrorMessage.VALUE_OUT_OF_RANGE;
                            break;
                        default:
                            errorCode = (IEnumErrorCode) ecoreError;
                    }
                } else {
                    errorCode = (IEnumErrorCode) ecoreError;
                }

                parameter.setValid(false);
                parameter.setErrorMessage((IEnumErrorCode) errorCode);
                handled = true;
            }

            // Failures whose cause carries no error code all map to UNKNOWN_ERROR; the debug log
            // shows the root cause's message, or its class name when that message is blank.
            if (!handled) {
                String unknownSetterName;
                if (setter == null) {
                    unknownSetterName = "null";
                } else {
                    unknownSetterName = setter.getName();
                }

                LOG.trace("Unknown exception thrown from setter method {} on parameter {} of class {}", new Object[]{unknownSetterName, parameter.getEnum().getUniqueId(), deviceModel.getClass().getName(), exception});
                LOG.debug("Parameter {} was set to invalid with message {}", new Object[]{parameter.getEnum().getUniqueId(), describeException(exception)});
                parameter.setValid(false);
                parameter.setErrorMessage(EnumParameterErrorMessage.UNKNOWN_ERROR);
            }
        }

        return (P) parameter;
    }

    /**
     * Calls a one-argument validator through invokeValidator and returns null on success. A plain
     * enum or any other non-null return maps to UNKNOWN_ERROR, for example a returned String.
     * Reflective exceptions are not caught here and propagate to the caller.
     */
    final IEnumErrorCode<?> validate(Method validator, Object deviceModel, Object value) throws IllegalAccessException, InvocationTargetException {
        IEnumErrorCode result = null;
        Object validationResult;
        if ((validationResult = invokeValidator(validator, deviceModel, value)) == null) {
            LOG.debug("Validation successful");
        } else if (validationResult instanceof IEnumErrorCode) {
            result = (IEnumErrorCode) validationResult;
        } else if (validationResult.getClass().isEnum()) {
            LOG.warn("Validator uses Enum type {}. This is deprecated since only EnumErrorMessage should be used", validationResult.getClass().getSimpleName());
            result = EnumParameterErrorMessage.UNKNOWN_ERROR;
        } else {
            LOG.warn("Validator uses unknown return type {}.", validationResult.getClass().getSimpleName());
            result = EnumParameterErrorMessage.UNKNOWN_ERROR;
        }

        return result;
    }

    /**
     * Performs the same code mapping as the catch block in applySetter: it returns true and marks
     * the parameter invalid when the cause carries an error code, and returns false with the
     * parameter untouched otherwise.
     */
    private static boolean applyErrorCode(Exception exception, Method setter, IParameterValue parameter, Object deviceModel) {
        Throwable cause = exception.getCause();
        boolean handled = false;
        Object ecoreError = null;
        String setterName;
        if (setter == null) {
            setterName = "null";
        } else {
            setterName = setter.getName();
        }

        if (cause instanceof GeneralException) {
            ecoreError = ((GeneralException) cause).getErrorCode();
        }

        if (cause instanceof GeneralRuntimeException) {
            ecoreError = ((GeneralRuntimeException) cause).getErrorCode();
        }

        if (ecoreError != null) {
            LOG.trace("{} thrown from setter method {} on parameter {} of class {}", new Object[]{cause.getClass().getSimpleName(), setterName, parameter.getEnum().getUniqueId(), deviceModel.getClass().getName(), exception});
            LOG.debug("Parameter {} was set to invalid with {} {}", new Object[]{parameter.getEnum().getUniqueId(), cause.getClass().getSimpleName(), ecoreError});
            Object errorCode;
            if (ecoreError instanceof EnumHexStringErr) {
                switch ((EnumHexStringErr) ecoreError) {
                    case LENGTH_MUST_BE_LESS_OR_EQUAL_BYTECOUNT:
                    case LENGTHS_DO_NOT_MATCH:
                        LOG.debug("Resetting error code");
                        errorCode = EnumParameterErrorMessage.VALUE_OUT_OF_RANGE;
                        break;
                    default:
                        errorCode = (IEnumErrorCode) ecoreError;
                }
            } else {
                errorCode = (IEnumErrorCode) ecoreError;
            }

            parameter.setValid(false);
            parameter.setErrorMessage((IEnumErrorCode) errorCode);
            handled = true;
        }

        return handled;
    }

    /**
     * Marks the parameter invalid with UNKNOWN_ERROR after logging the root cause.
     */
    private void handleUnknownError(Exception exception, Method setter, IParameterValue parameter, Object deviceModel) {
        String setterName;
        if (setter == null) {
            setterName = "null";
        } else {
            setterName = setter.getName();
        }

        LOG.trace("Unknown exception thrown from setter method {} on parameter {} of class {}", new Object[]{setterName, parameter.getEnum().getUniqueId(), deviceModel.getClass().getName(), exception});
        Logger logger = LOG;
        String uniqueId = parameter.getEnum().getUniqueId();

        Throwable rootCause;
        // Walks to the deepest cause and stops on a self-referencing cause, so the loop ends even
        // on a cyclic chain. For example, an InvocationTargetException wrapping a
        // NumberFormatException with message "bad" logs "bad".
        for (rootCause = exception; rootCause.getCause() != null && rootCause != rootCause.getCause(); rootCause = rootCause.getCause()) {
        }

        logger.debug("Parameter {} was set to invalid with message {}", uniqueId, StringUtils.isBlank(rootCause.getMessage()) ? rootCause.getClass().getSimpleName() : rootCause.getMessage());
        parameter.setValid(false);
        parameter.setErrorMessage(EnumParameterErrorMessage.UNKNOWN_ERROR);
    }

    /**
     * Uses the same root-cause walk and returns that cause's message, or its simple class name
     * when the message is null or blank.
     */
    private static String describeException(Exception exception) {
        Throwable rootCause;
        for (rootCause = exception; rootCause.getCause() != null && rootCause != rootCause.getCause(); rootCause = rootCause.getCause()) {
        }

        return StringUtils.isBlank(rootCause.getMessage()) ? rootCause.getClass().getSimpleName() : rootCause.getMessage();
    }

    /**
     * Performs the same type dispatch as applySetter but only invokes the method, leaving any
     * parameter state to the caller. A mismatch ends in the same IllegalArgumentException.
     */
    private static void invokeSetter(Method setter, Object deviceModel, Object value) throws IllegalAccessException, InvocationTargetException {
        Class<?>[] parameterTypes;
        int length = (parameterTypes = setter.getParameterTypes()).length;
        Class<?> parameterType = parameterTypes[0];
        if (length == 1) {
            if (!parameterType.equals(value.getClass()) && !parameterType.isInstance(value)) {
                if (parameterType.equals(Float.class) && value instanceof Number) {
                    setter.invoke(deviceModel, ((Number) value).floatValue());
                    return;
                }

                if (parameterType.equals(Double.class) && value instanceof Number) {
                    setter.invoke(deviceModel, ((Number) value).doubleValue());
                    return;
                }

                if (parameterType.equals(Long.class) && value instanceof Number) {
                    setter.invoke(deviceModel, ((Number) value).longValue());
                    return;
                }

                if (parameterType.equals(Integer.class) && value instanceof Number) {
                    setter.invoke(deviceModel, ((Number) value).intValue());
                    return;
                }

                if (parameterType.equals(Short.class) && value instanceof Number) {
                    setter.invoke(deviceModel, ((Number) value).shortValue());
                    return;
                }

                if (parameterType.equals(Object.class)) {
                    LOG.warn("Setter uses java.lang.Object as input. Please use the raw type");

                    try {
                        parameterType.cast(value);
                    } catch (ClassCastException castException) {
                        throw new InvocationTargetException(castException);
                    }
                }
            } else {
                setter.invoke(deviceModel, new Object[]{value});
                return;
            }
        }

        StringBuilder errorMsg = new StringBuilder();
        errorMsg.append("Parameter types ");
        int typeCount = parameterTypes.length;

        for (int i = 0; i < typeCount; ++i) {
            errorMsg.append(parameterTypes[i]);
            errorMsg.append(',');
        }

        errorMsg.append(" did not match any method pattern");
        throw new IllegalArgumentException(errorMsg.toString());
    }

    /**
     * Returns whatever the validator returns. An exact or assignable type is tried first, then the
     * same boxed numeric conversions in the same order as in the setter path.
     */
    private static Object invokeValidator(Method validator, Object deviceModel, Object value) throws IllegalAccessException, InvocationTargetException {
        Class<?>[] parameterTypes;
        int length = (parameterTypes = validator.getParameterTypes()).length;
        Class<?> parameterType = parameterTypes[0];
        if (length == 1) {
            if (parameterType.equals(value.getClass()) || parameterType.isInstance(value)) {
                return validator.invoke(deviceModel, new Object[]{value});
            }

            if (parameterType.equals(Float.class) && value instanceof Number) {
                return validator.invoke(deviceModel, ((Number) value).floatValue());
            }

            if (parameterType.equals(Double.class) && value instanceof Number) {
                return validator.invoke(deviceModel, ((Number) value).doubleValue());
            }

            if (parameterType.equals(Long.class) && value instanceof Number) {
                return validator.invoke(deviceModel, ((Number) value).longValue());
            }

            if (parameterType.equals(Integer.class) && value instanceof Number) {
                return validator.invoke(deviceModel, ((Number) value).intValue());
            }

            if (parameterType.equals(Short.class) && value instanceof Number) {
                return validator.invoke(deviceModel, ((Number) value).shortValue());
            }

            if (parameterType.equals(Object.class)) {
                LOG.warn("Setter uses java.lang.Object as input. Please use the raw type");

                try {
                    parameterType.cast(value);
                } catch (ClassCastException castException) {
                    throw new InvocationTargetException(castException);
                }
            }
        }

        StringBuilder errorMsg = new StringBuilder();
        errorMsg.append("Parameter types ");
        int typeCount = parameterTypes.length;

        for (int i = 0; i < typeCount; ++i) {
            errorMsg.append(parameterTypes[i]);
            errorMsg.append(',');
        }

        errorMsg.append(" did not match any method pattern");
        throw new IllegalArgumentException(errorMsg.toString());
    }

    /**
     * Accepts only two-argument methods whose first parameter matches a parameter-value type and
     * whose second matches the value's class, as decided by isMatchingType. argumentToBeValidated
     * must be non-null because its class is read.
     */
    private <P extends IParameterValue> P invokeValidatorWithValue(Method validator, Object deviceModel, P value, Object argumentToBeValidated) throws IllegalAccessException, InvocationTargetException {
        Class<?>[] parameterTypes;
        int length = (parameterTypes = validator.getParameterTypes()).length;
        Class<?> parameterType1 = length == 2 ? parameterTypes[0] : null;
        Class<?> parameterType2 = length == 2 ? parameterTypes[1] : null;
        if (length == 2 && isMatchingType(parameterType1, IParameterValue.class) && isMatchingType(parameterType2, argumentToBeValidated.getClass())) {
            // The method works on a copy so the original parameter value stays untouched
            IParameterValue valueCopy = EcoreUtil.copy(value);
            // The validator's return is cast to P unchecked, and applySetter discards it.
            return (P) validator.invoke(deviceModel, valueCopy, argumentToBeValidated);
        } else {
            StringBuilder errorMsg = new StringBuilder();
            errorMsg.append("Parameter types ");
            length = parameterTypes.length;

            for (int i = 0; i < length; ++i) {
                errorMsg.append(parameterTypes[i]);
                errorMsg.append(',');
            }

            // Reached for any other arity or type pair; the message lists the declared types just
            // as in the setter path.
            errorMsg.append(" did not match pattern (IParameterValue, <Value-Type)");
            throw new IllegalArgumentException(errorMsg.toString());
        }
    }

    /**
     * Picks the EMF feature from the parameter's EClass: the value feature for primitive
     * parameters and the selection feature for single or multi selection. Checks run in that order
     * and follow EClass inheritance, so the first match wins. Any other class is only logged, and
     * the parameter stays unchanged.
     */
    static <P extends IParameterValue> void setParameterValue(P param, Object value) {
        if (ParameterPackageImpl.eINSTANCE.getPrimitiveParameterValue().isInstance(param)) {
            param.eSet(ParameterPackageImpl.eINSTANCE.getPrimitiveParameterValue_Value(), value);
        } else if (ParameterPackageImpl.eINSTANCE.getSingleSelectionParameterValue().isInstance(param)) {
            param.eSet(ParameterPackageImpl.eINSTANCE.getSingleSelectionParameterValue_Selection(), value);
        } else if (ParameterPackageImpl.eINSTANCE.getMultiSelectionParameterValue().isInstance(param)) {
            param.eSet(ParameterPackageImpl.eINSTANCE.getMultiSelectionParameterValue_Selection(), value);
        } else {
            LOG.error("Cannot set newValue '{}' to IParameterValue of type {}", value, param.eClass());
        }

    }

    /**
     * Three rules match a type. The first is equality. The second is that both names contain
     * "ParameterValue", so a declared IPrimitiveParameterValue matches IParameterValue.class. The
     * third is that the declared type is List and the class implements it, so List matches
     * ArrayList while a declared Collection does not.
     */
    private static boolean isMatchingType(Type type, Class<?> clazz) {
        if (type.equals(clazz)) {
            return true;
        } else if (type instanceof Class && ((Class<?>) type).getName().contains("ParameterValue") && clazz.getName().contains("ParameterValue")) {
            return true;
        } else {
            return type == List.class && List.class.isAssignableFrom(clazz);
        }
    }
}
