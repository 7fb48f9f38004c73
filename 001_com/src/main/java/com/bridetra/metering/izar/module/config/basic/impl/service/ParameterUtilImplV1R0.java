/*
 * Reads, lists and writes configuration parameters of a device by working on the EMF runtime model
 * behind a device handle. Reads find the parameter value through ParameterConverter, take flags
 * and data with eGet, and wrap data in AttributeValue or AttributeListValue. Writes first pass
 * getValidatedValue (visible, active, writable, type), then an optional possible-value check, then
 * go to the device service. Listing methods walk the runtime UI screen from tab to subgroup to
 * parameter value. Listener calls go to the dispatcher of the handle, which must be a
 * DeviceHandle, and the allowNonDefault flag set at construction both sets converter leniency and
 * filters getParameters.
 */
package com.bridetra.metering.izar.module.config.basic.impl.service;

import com.bridetra.metering.izar.mobile.core.services.impl.device.model.DeviceServiceUtilImpl;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.IDeviceHandle;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.parameter.AttributeListValue;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.parameter.AttributeValue;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.parameter.IParameterListener;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.parameter.ParameterAttribute;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.exception.IncompatibleTypeException;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.service.IParameterUtilSPI;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceRuntimeException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.ParameterRuntimeException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.EnumParameterType;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameter;
import com.bridetra.metering.izar.module.config.basic.impl.ConfigBasicBootstrap;
import com.bridetra.metering.izar.module.config.basic.impl.device.DeviceHandle;
import com.bridetra.metering.izar.module.config.basic.impl.exception.ParameterAttributeNotSupportedException;
import com.bridetra.metering.izar.module.config.basic.impl.exception.ParameterInactiveException;
import com.bridetra.metering.izar.module.config.basic.impl.exception.ParameterInvisibleException;
import com.bridetra.metering.izar.module.config.basic.impl.exception.ParameterReadonlyException;
import com.bridetra.metering.izar.module.config.basic.impl.exception.ValueUnknownException;
import com.bridetra.metering.izar.module.config.basic.impl.converter.ParameterConverter;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.ParameterType;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.ParameterUnknownValueException;
import com.bridetra.metering.izar.module.internal.iface.device.iface.IDeviceServiceUtil;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.impl.ParameterPackageImpl;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.ISubGroup;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.ITab;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EStructuralFeature;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds no per-device state, so one instance can serve many handles; the only per-instance field
 * set at run time is allowNonDefault.
 */
public class ParameterUtilImplV1R0 implements IParameterUtilSPI {

    /**
     * This is the static INSTANCE, so the leniency set in the constructor applies wherever that
     * same instance is used.
     */
    private final ParameterConverter parameterHelper = ParameterConverter.INSTANCE;
    /**
     * Every value write goes through this device service; this class never sets model features
     * itself.
     */
    private final IDeviceServiceUtil deviceService = DeviceServiceUtilImpl.INSTANCE;
    // Whether non default parameters are exposed as well
    private final boolean allowNonDefault;

    /**
     * Initializes the module and applies its lenient mode to the parameter converter
     */
    public ParameterUtilImplV1R0() {
        // The bootstrap must be initialised before isAdvancedEnabled is read, or the flag could
        // reflect an uninitialised state.
        ConfigBasicBootstrap.INSTANCE.initialize();
        // With advanced mode on, the converter is lenient and getParameters also lists non-default
        // parameters; with it off, both are strict.
        allowNonDefault = ConfigBasicBootstrap.INSTANCE.isAdvancedEnabled();
        parameterHelper.setLenient(allowNonDefault);
    }

    /**
     * Checks if the given object is an instance of the given class and cast it if it is.
     *
     * @param object the object to be checked
     * @param clazz  the type to be checked against
     * @param <T>    the type to be checked against
     * @return the cast object if it is an instance of the given class
     * @throws ParameterUnknownValueException if given object is null
     */
    @SuppressWarnings("unchecked")
    private static <T> T castValue(final Object object, final Class<T> clazz) {
        // A missing flag or value in the model becomes ParameterUnknownValueException here, which
        // is how a null Visible, Active, ReadOnly or UserWriteable feature shows up to callers.
        if (object == null) {
            throw new ParameterUnknownValueException(object);
        }
        if (clazz.isAssignableFrom(object.getClass())) {
            return (T) object;
        }
        // Any non-null object is returned through an unchecked cast, so a mismatched type only
        // fails where the caller uses the result, for example when a Boolean is unboxed.
        return (T) object;
    }

    /*
     * (non-Javadoc)
     * @see com.bridetra.metering.izar.module.config.advanced.api.v1r0.service.IParameterUtilSPI#getParameterAttributeValue
     * (com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.IDeviceHandle,
     * com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameter,
     * com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.parameter.ParameterAttribute)
     */
    @Override
    public <T> T getParameterAttributeValue(final IDeviceHandle deviceHandle, final IParameter param,
                                            final ParameterAttribute<T> attribute) {
        // Null checks run in this order, so a call with both a null handle and a null parameter
        // reports the handle.
        if (deviceHandle == null) {
            throw new DeviceRuntimeException(EnumDeviceErrorMessage.DEVICE_HANDLE_NULL);
        } else if (param == null) {
            throw new ParameterRuntimeException(param, EnumParameterErrorMessage.PARAMETER_NULL);
        } else if (attribute == null) {
            // A null attribute is reported as an unsupported attribute rather than as a null
            // argument.
            throw new ParameterAttributeNotSupportedException(param, attribute);
        }
        final IParameterValue parameterValue = parameterHelper.findParameterValue(deviceHandle, param);
        // An unknown parameter yields null for every attribute instead of an exception.
        if (parameterValue == null) {
            return null;
        }
        // Visible and UserVisible are combined; because && short-circuits, UserVisible is not read
        // when Visible is false, so a null UserVisible then does not throw.
        boolean visible = castValue(parameterValue.eGet(ParameterPackageImpl.eINSTANCE
                .getParameterValue_Visible()), Boolean.class);
        visible = visible
                && castValue(parameterValue.eGet(ParameterPackageImpl.eINSTANCE.getParameterValue_UserVisible()), Boolean.class);
        if (attribute == ParameterAttribute.VISIBLE) {
            return castValue(visible, attribute.getClazz());
        }
        // Active is read before any attribute past VISIBLE is handled, so a null Active value
        // throws even when VALID, UNIT or a value is asked for.
        final boolean active = castValue(parameterValue.eGet(ParameterPackageImpl.eINSTANCE
                .getParameterValue_Active()), Boolean.class);
        if (attribute == ParameterAttribute.ACTIVE) {
            // An invisible parameter is never reported active: Visible true, UserVisible false and
            // Active true gives false.
            return castValue(visible && active, attribute.getClazz());
        }
        // VALID is the raw model flag, not combined with visibility or activity.
        if (attribute == ParameterAttribute.VALID) {
            return castValue(castValue(parameterValue.eGet(ParameterPackageImpl.eINSTANCE
                    .getParameterValue_Valid()), Boolean.class), attribute.getClazz());
        }
        if (attribute == ParameterAttribute.READONLY) {
            // Read-only means ReadOnly set or UserWriteable clear: ReadOnly false with
            // UserWriteable false gives true, and UserWriteable is read only when ReadOnly is
            // false.
            boolean readOnly = castValue(parameterValue.eGet(ParameterPackageImpl.eINSTANCE
                    .getParameterValue_ReadOnly()), Boolean.class);
            if (!readOnly) {
                readOnly = !castValue(parameterValue.eGet(ParameterPackageImpl.eINSTANCE
                        .getParameterValue_UserWriteable()), Boolean.class);
            }
            return castValue(readOnly, attribute.getClazz());
        }
        // The feature depends on the attribute and the kind of parameter value; it is resolved
        // only after the flag attributes, which need no feature lookup.
        final EStructuralFeature feature = ParameterConverter.featureOf(parameterValue, attribute);
        // For error message and unit, a missing feature, an eGet exception or a null value all
        // give null instead of an error.
        if (attribute == ParameterAttribute.ERROR_MESSAGE || attribute == ParameterAttribute.UNIT) {
            try {
                final Object object = parameterValue.eGet(feature);
                if (object == null) {
                    return null;
                }
            } catch (final Exception e) {
                return null;
            }
            // Reads the feature a second time; the first read only proved it yields a non-null
            // value without throwing.
            return castValue(parameterValue.eGet(feature), attribute.getClazz());
        }

        // The model's parameter type is converted so that returned values carry the public
        // EnumParameterType.
        final ParameterType parameterType = (ParameterType) parameterValue.eGet(ParameterPackageImpl.eINSTANCE.getParameterValue_Type());
        final EnumParameterType type = ParameterConverter.toEnumParameterType(parameterType);

        if (attribute == ParameterAttribute.VALUE_MULTI_SELECTION
                || attribute == ParameterAttribute.POSSIBLE_VALUES) {
            // List attributes return the model list wrapped together with the parameter type.
            return (T) new AttributeListValue(type, (List<?>) parameterValue.eGet(feature));
        }
        if (attribute == ParameterAttribute.VALUE_PRIMITIVE
                || attribute == ParameterAttribute.VALUE_SINGLE_SELECTION) {
            // Single values, whether primitive or a single selection, are wrapped the same way
            // with the parameter type.
            return (T) new AttributeValue(type, parameterValue.eGet(feature));
        }
        // Any attribute not handled above yields null.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.bridetra.metering.izar.module.config.advanced.api.v1r0.service.IParameterUtilSPI#getParameters(com.bridetra.metering
     * .izar.module.config.advanced.api.v1r0.bean.device.IDeviceHandle)
     */
    @Override
    public List<IParameter> getParameters(final IDeviceHandle deviceHandle) {
        // The result follows screen order: tabs, then subgroups, then parameters as they appear
        // there.
        final List<IParameter> parameters = new ArrayList<IParameter>(20);
        final IDeviceModel model = ParameterConverter.modelOf(deviceHandle);
        for (final ITab tab : model.getRuntimeUiScreen().getTabs()) {
            for (final ISubGroup subGroup : tab.getSubGroups()) {
                for (final IParameterValue value : subGroup.getParameters()) {
                    // Only the UserVisible flag is checked here; the Visible flag used by
                    // getParameterAttributeValue plays no part in listing.
                    if (!value.isUserVisible()) {
                        continue;
                    }
                    // Values that have no default parameter mapping are left out.
                    final IParameter param = ParameterConverter.defaultParameterOf(value);
                    if (param == null) {
                        continue;
                    }
                    // non default parameters are only listed when they are allowed
                    final boolean isDefault = parameterHelper.parameterEnumHelper.isDefault(param);
                    // A non-default parameter is kept only when advanced mode was on at
                    // construction.
                    if (!isDefault && !allowNonDefault) {
                        continue;
                    }
                    parameters.add(param);
                }
            }
        }
        return parameters;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.bridetra.metering.izar.module.config.advanced.api.v1r0.service.IParameterUtilSPI#addParameterListener(com.bridetra
     * .metering.izar.module.config.advanced.api.v1r0.bean.device.parameter.IParameterListener,
     * com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.IDeviceHandle,
     * com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.parameter.ParameterAttribute[])
     */
    @Override
    public void addParameterListener(final IParameterListener listener, final IDeviceHandle deviceHandle,
                                     final ParameterAttribute<?>... attributes) {
        final ParameterAttribute<?>[] effectiveAttributes;
        // A null or empty attribute list subscribes the listener to every attribute in
        // ParameterAttribute.values().
        if (attributes == null || attributes.length == 0) {
            effectiveAttributes = ParameterAttribute.values();
        } else {
            effectiveAttributes = attributes;
        }
        ((DeviceHandle) deviceHandle).getDispatcher().addListener(null, listener, effectiveAttributes);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.bridetra.metering.izar.module.config.advanced.api.v1r0.service.IParameterUtilSPI#addParameterListener(com.bridetra
     * .metering.izar.module.config.advanced.api.v1r0.bean.device.parameter.IParameterListener,
     * com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.IDeviceHandle,
     * com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameter,
     * com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.parameter.ParameterAttribute[])
     */
    @Override
    public void addParameterListener(final IParameterListener listener, final IDeviceHandle deviceHandle,
                                     final IParameter param, final ParameterAttribute<?>... attributes) {
        ((DeviceHandle) deviceHandle).getDispatcher().addListener(param, listener, attributes);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.bridetra.metering.izar.module.config.advanced.api.v1r0.service.IParameterUtilSPI#removeParameterListener(com
     * .bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.IDeviceHandle,
     * com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.parameter.IParameterListener)
     */
    @Override
    public boolean removeParameterListener(final IDeviceHandle deviceHandle, final IParameterListener listener) {
        // Null input returns false before the handle is cast, so a null handle never reaches the
        // dispatcher.
        if (deviceHandle == null || listener == null) {
            return false;
        }
        // The handle must be a DeviceHandle; any other IDeviceHandle implementation fails with
        // ClassCastException here.
        return ((DeviceHandle) deviceHandle).getDispatcher().removeListener(listener);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.bridetra.metering.izar.module.config.advanced.api.v1r0.service.IParameterUtilSPI#isParameterAttributeSupported
     * (com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.IDeviceHandle,
     * com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameter,
     * com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.parameter.ParameterAttribute)
     */
    @Override
    public boolean isParameterAttributeSupported(final IDeviceHandle deviceHandle, final IParameter param,
                                                 final ParameterAttribute<?> attribute) {
        // An attribute counts as supported exactly when featureOf resolves a feature for it on
        // this parameter value.
        final IParameterValue parameterValue = parameterHelper.findParameterValue(deviceHandle, param);
        final EStructuralFeature feature = ParameterConverter.featureOf(parameterValue, attribute);
        if (feature != null) {
            return true;
        }
        return false;
    }

    /**
     * Tests every attribute with the same featureOf lookup as isParameterAttributeSupported and
     * returns the supported ones in ParameterAttribute.values() order.
     */
    @Override
    public List<ParameterAttribute<?>> getParameterAttributes(final IDeviceHandle deviceHandle, final IParameter param) {
        final IParameterValue parameterValue = parameterHelper.findParameterValue(deviceHandle, param);
        final List<ParameterAttribute<?>> returnList = new ArrayList<ParameterAttribute<?>>(10);
        for (final ParameterAttribute<?> attribute : ParameterAttribute.values()) {
            final EStructuralFeature feature = ParameterConverter.featureOf(parameterValue, attribute);
            if (feature != null) {
                returnList.add(attribute);
            }
        }
        return returnList;
    }

    /**
     * Check if the parameter is valid and can be changes with the given type
     *
     * @param deviceHandle the device handle
     * @param param        the configuration parameter
     * @param attribute    the attribute to set
     * @param type         the type of the value to set
     * @param value        the want to set (must not be {@code null})
     * @param list         is the value a list
     * @return the validated parameter value
     */
    private IParameterValue getValidatedValue(final IDeviceHandle deviceHandle, final IParameter param,
                                              final ParameterAttribute<?> attribute, final EnumParameterType type, final Object value, final boolean list) {
        // Argument checks come first, so none of the model lookups below run on a null argument.
        if (deviceHandle == null) {
            throw new DeviceRuntimeException(EnumDeviceErrorMessage.DEVICE_HANDLE_NULL);
        }
        if (param == null) {
            throw new ParameterRuntimeException(null, EnumParameterErrorMessage.PARAMETER_NULL);
        } else if (attribute == null) {
            throw new ParameterAttributeNotSupportedException(param, attribute);
        } else if (type == null) {
            throw new ParameterRuntimeException(param, EnumParameterErrorMessage.PARAMETER_TYPE_NULL);
        } else if (value == null) {
            throw new ParameterRuntimeException(param, EnumParameterErrorMessage.VALUE_EMPTY);
        }

        // check visibility and access
        final IParameterValue parameterValue = parameterHelper.findParameterValue(deviceHandle, param);
        // Checks run in this order: visible, active, writable, declared type, then the value's
        // class, so an invisible read-only parameter reports invisible.
        if (!castValue(parameterValue.eGet(ParameterPackageImpl.eINSTANCE
                .getParameterValue_Visible()), Boolean.class)
                || !castValue(parameterValue.eGet(ParameterPackageImpl.eINSTANCE.getParameterValue_UserVisible()), Boolean.class)) {
            throw new ParameterInvisibleException(param);
        }
        // Unlike the ACTIVE attribute read, this check uses the Active flag alone, since
        // visibility has already been checked.
        if (!castValue(parameterValue.eGet(ParameterPackageImpl.eINSTANCE.getParameterValue_Active()), Boolean.class)) {
            throw new ParameterInactiveException(param);
        }
        // Uses the same read-only rule as the READONLY attribute, so what a reader sees as
        // read-only is exactly what is rejected here.
        boolean readOnly = castValue(parameterValue.eGet(ParameterPackageImpl.eINSTANCE.getParameterValue_ReadOnly()), Boolean.class);
        if (!readOnly) {
            readOnly = !castValue(parameterValue.eGet(ParameterPackageImpl.eINSTANCE.getParameterValue_UserWriteable()), Boolean.class);
        }
        if (readOnly) {
            throw new ParameterReadonlyException(param);
        }
        // check type
        final EnumParameterType requiredParameterType = ParameterConverter.toEnumParameterType(parameterValue.getType());
        // The caller's type must equal the model's type exactly; for example, a type that does not
        // match the converted model type is rejected even when the value class would match.
        if (requiredParameterType != type) {
            throw new IncompatibleTypeException(requiredParameterType, type);
        }

        // For lists only the class of the first element is matched, and an empty list passes this
        // check.
        if (list) {
            final List<?> valueList = (List<?>) value;
            if (!valueList.isEmpty() && !EnumParameterType.match(requiredParameterType, valueList.get(0).getClass())) {
                throw new IncompatibleTypeException(requiredParameterType, valueList.get(0).getClass());
            }
        } else if (!EnumParameterType.match(requiredParameterType, value.getClass())) {
            throw new IncompatibleTypeException(requiredParameterType, value.getClass());
        }
        return parameterValue;
    }


    /**
     * Rejects a value that is not among the model's possible values, comparing with equals through
     * List.contains.
     */
    private void checkPossibleValue(final IDeviceHandle deviceHandle, final IParameter param,
                                    final Object value) {
        final IParameterValue parameterValue = parameterHelper.findParameterValue(deviceHandle, param);
        // When the model has no possible-values list set, every value is rejected, and the
        // exception carries null as the possible values.
        if (!parameterValue.eIsSet(ParameterPackageImpl.eINSTANCE.getSingleSelectionParameterValue_PossibleValues())) {
            throw new ValueUnknownException(param, null, value);
        }
        @SuppressWarnings("unchecked")
        final List<Object> possibleValues = (List<Object>) parameterValue
                .eGet(ParameterPackageImpl.eINSTANCE.getSingleSelectionParameterValue_PossibleValues());
        if (!possibleValues.contains(value)) {
            throw new ValueUnknownException(param, possibleValues.toArray(), value);
        }
    }


    /*
     * (non-Javadoc)
     * @see
     * com.bridetra.metering.izar.module.config.advanced.api.v1r0.service.IParameterUtilSPI#setParameterAttributeValue(
     * com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.IDeviceHandle,
     * com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameter,
     * com.bridetra.metering.izar.module.config.advanced.api
     * .v1r0.bean.device.parameter.ParameterAttribute,
     * com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.EnumParameterType, java.lang.Object)
     */
    @Override
    public void setParameterAttributeValue(final IDeviceHandle deviceHandle, final IParameter param,
                                           final ParameterAttribute<AttributeValue> attribute, final EnumParameterType type, final Object value) {
        // Validates with list set to false, so value is matched by its own class.
        final IParameterValue parameterValue = getValidatedValue(deviceHandle, param, attribute, type, value, false);
        // A parameter that passes validation but has no feature for this attribute is reported as
        // unsupported.
        if (ParameterConverter.featureOf(parameterValue, attribute) == null) {
            throw new ParameterAttributeNotSupportedException(param, attribute);
        }
        final IDeviceModel model = ParameterConverter.modelOf(deviceHandle);
        // Only VALUE_PRIMITIVE and VALUE_SINGLE_SELECTION are written; any other attribute returns
        // here without a write or an error.
        if (attribute != ParameterAttribute.VALUE_PRIMITIVE) {
            if (attribute != ParameterAttribute.VALUE_SINGLE_SELECTION) {
                return;
            }
            // check for possible single selection values
            checkPossibleValue(deviceHandle, param, value);
        }
        deviceService.setParameterValue(model, parameterValue, value);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.bridetra.metering.izar.module.config.advanced.api.v1r0.service.IParameterUtilSPI#setParameterAttributeListValue
     * (com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.IDeviceHandle,
     * com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameter,
     * com.bridetra.metering.izar.module.config.advanced.api
     * .v1r0.bean.device.parameter.ParameterAttribute,
     * com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.EnumParameterType, java.util.List)
     */
    @Override
    public void setParameterAttributeListValue(final IDeviceHandle deviceHandle, final IParameter param,
                                               final ParameterAttribute<AttributeListValue> attribute, final EnumParameterType type, final List<?> value) {
        // Validates with list set to true, so only the first list element's class is matched
        // against the type.
        final IParameterValue parameterValue = getValidatedValue(deviceHandle, param, attribute, type, value, true);
        final IDeviceModel model = ParameterConverter.modelOf(deviceHandle);
        // Only a multi-selection value is written; after validation, any other list attribute
        // returns with no write and no error.
        if (attribute == ParameterAttribute.VALUE_MULTI_SELECTION) {
            deviceService.setParameterValue(model, parameterValue, value);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.bridetra.metering.izar.module.config.advanced.api.v1r0.service.IParameterUtilSPI#getParametersInvalid(com.
     * bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.IDeviceHandle)
     */
    @Override
    public List<IParameter> getParametersInvalid(final IDeviceHandle deviceHandle) {
        // Each call returns a new list, empty when the handle has no model.
        final List<IParameter> invalidParameters = new ArrayList<IParameter>();
        final IDeviceModel model = ParameterConverter.modelOf(deviceHandle);
        if (model == null) {
            return invalidParameters;
        }
        for (final ITab tab : model.getRuntimeUiScreen().getTabs()) {
            for (final ISubGroup subGroup : tab.getSubGroups()) {
                for (final IParameterValue value : subGroup.getParameters()) {
                    // No visibility or default filter applies here, so hidden and non-default
                    // parameters are reported when invalid.
                    if (!value
                            .isValid()) {
                        final IParameter param = ParameterConverter.defaultParameterOf(value);
                        if (param != null) {
                            invalidParameters.add(param);
                        }
                    }
                }
            }
        }
        return invalidParameters;
    }

    @Override
    public boolean isParameterSupported(final IDeviceHandle deviceHandle, final IParameter param) {
        // A null parameter is unsupported before the model is looked up.
        if (param == null) {
            return false;
        }
        final IDeviceModel model = ParameterConverter.modelOf(deviceHandle);
        for (final ITab tab : model.getRuntimeUiScreen().getTabs()) {
            for (final ISubGroup subGroup : tab.getSubGroups()) {
                for (final IParameterValue value : subGroup.getParameters()) {
                    // Like getParameters, only user-visible values are considered, but the
                    // non-default filter is not applied.
                    if (!value.isUserVisible()) {
                        continue;
                    }
                    final IParameter otherParam = ParameterConverter.defaultParameterOf(value);
                    if (otherParam != null) {
                        // Matches by group name and name through StringUtils.equals, which treats
                        // two nulls as equal, so a null group name matches another null group
                        // name.
                        if (StringUtils.equals(otherParam.getGroupName(), param.getGroupName())
                                && StringUtils.equals(otherParam.getName(), param.getName())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
