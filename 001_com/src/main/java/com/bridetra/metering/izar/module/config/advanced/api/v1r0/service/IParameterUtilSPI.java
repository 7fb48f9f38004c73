package com.bridetra.metering.izar.module.config.advanced.api.v1r0.service;

import com.bridetra.metering.izar.annotation.MarkerTag;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.IDeviceHandle;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.parameter.AttributeListValue;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.parameter.AttributeValue;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.parameter.IParameterListener;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.parameter.ParameterAttribute;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.ParameterRuntimeException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.EnumParameterType;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameter;

import java.util.List;

/**
 * The parameter utility class without any limitations.
 */
@MarkerTag
public interface IParameterUtilSPI {

    /**
     * Adds the provided parameter listener to the device handle. When parameters or attributes are
     * provided this specific listener will be informed about changes on these parameters or attributes.
     * Additionally, the provided attributes will be actively handled from the device such as the
     * AttributeAccessModule only keeps the defined parameters and attributes in its cache. When
     * no parameters and attributes are provided, every attribute will be handled and published.
     *
     * @param listener      The parameter listener
     * @param deviceHandle  The target device handle
     * @param attributes    The relevant attributes
     */
    void addParameterListener(IParameterListener listener, IDeviceHandle deviceHandle, ParameterAttribute<?> ... attributes);

    /**
     * Adds the provided parameter listener to the device handle. When parameters or attributes are
     * provided this specific listener will be informed about changes on these parameters or attributes.
     * Additionally, the provided attributes will be actively handled from the device such as the
     * AttributeAccessModule only keeps the defined parameters and attributes in its cache. When
     * no parameters and attributes are provided, every attribute will be handled and published.
     *
     * @param listener      The parameter listener
     * @param deviceHandle  The target device handle
     * @param parameter     The relevant parameter
     * @param attributes    The relevant attributes
     */
    void addParameterListener(IParameterListener listener, IDeviceHandle deviceHandle, IParameter parameter, ParameterAttribute<?> ... attributes);

    /**
     * Removes the provided parameter listener from the device handle.
     *
     * @param deviceHandle The target device handle
     * @param listener     The parameter listener, which should be removed
     * @return True, if the listener could be removed; otherwise false
     */
    boolean removeParameterListener(IDeviceHandle deviceHandle, IParameterListener listener);

    /**
     * Checks if the given parameter is supported by the given device handle.
     *
     * @param deviceHandle  The target device handle
     * @param parameter     The parameter, which should be checked
     * @return True, if the parameter is supported; otherwise false
     */
    boolean isParameterSupported(IDeviceHandle deviceHandle, IParameter parameter);

    /**
     * Checks if the given attribute for the given parameter is supported by the given device handle.
     *
     * @param deviceHandle  The target device handle
     * @param parameter     The parameter, which should be checked
     * @param attribute     The attribute, which should be checked
     * @return True, if the attribute is supported; otherwise false
     */
    boolean isParameterAttributeSupported(IDeviceHandle deviceHandle, IParameter parameter, ParameterAttribute<?> attribute);

    /**
     * Returns all supported attributes from a given parameter.
     *
     * @param deviceHandle  The target device handle
     * @param parameter     The parameter, which should be checked
     * @return The list of supported attributes of the parameter.
     */
    List<ParameterAttribute<?>> getParameterAttributes(IDeviceHandle deviceHandle, IParameter parameter);

    /**
     * Returns a typed attribute requested value of a parameter by a given attribute.
     *
     * @param deviceHandle  The target device handle
     * @param parameter     The parameter, for which the attribute value should be returned
     * @param attribute     The attribute, for which the value should be returned
     * @param <T>           The attribute type
     * @return The parameter attribute value
     */
    <T> T getParameterAttributeValue(IDeviceHandle deviceHandle, IParameter parameter, ParameterAttribute<T> attribute);

    /**
     * Sets a value on a parameter for a given attribute.
     *
     * @param deviceHandle  The target device handle
     * @param parameter     The parameter which contains the attribute
     * @param attribute     The attribute, where the value should be set
     * @param valueType     The target value type
     * @param value         The value, which should be set
     * @throws ParameterRuntimeException if the parameter attribute could not be set.
     */
    void setParameterAttributeValue(IDeviceHandle deviceHandle, IParameter parameter, ParameterAttribute<AttributeValue> attribute, EnumParameterType valueType, Object value) throws ParameterRuntimeException;

    /**
     * Sets a list value on a parameter for a given attribute.
     *
     * @param deviceHandle  The target device handle
     * @param parameter     The parameter which contains the attribute
     * @param attribute     The attribute, where the values should be set
     * @param valueType     The target value type
     * @param values        The values, which should be set
     */
    void setParameterAttributeListValue(IDeviceHandle deviceHandle, IParameter parameter, ParameterAttribute<AttributeListValue> attribute, EnumParameterType valueType, List<?> values);

    /**
     * Returns a list of all available parameters of the device.
     *
     * @param deviceHandle  The target device handle
     * @return A list of all available parameters
     */
    List<IParameter> getParameters(IDeviceHandle deviceHandle);

    /**
     * Returns a list of all invalid parameters of the device.
     * An invalid parameter is a known parameter, which is derived from another
     * manufacturer.
     *
     * @param deviceHandle  The target device handle
     * @return A list of all invalid parameters
     */
    List<IParameter> getParametersInvalid(IDeviceHandle deviceHandle);
}
