package com.bridetra.metering.izar.module.config.basic.api.v1r0.service;

import com.bridetra.metering.izar.annotation.MarkerTag;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.LoginFailedException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.ConfigurationSettings;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.devicedata.IDeviceIdentification;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.ParameterException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.ConfigParamIn;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameterList;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.DeviceErrorDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusRadio;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;

import java.util.List;

/**
 * Service provider interface for configuring a device.
 */
@MarkerTag
public interface IDeviceConfigSPI
{
    /**
     * Searches for a device and connects to it.
     * 
     * @param configurationSettings The settings for the search and the connection.
     * @return The identification of the connected device.
     * @throws DeviceException If the device access fails.
     * @throws LoginFailedException If the login to the device fails.
     */
    IDeviceIdentification searchAndConnect(ConfigurationSettings configurationSettings)
        throws DeviceException, LoginFailedException;

    /**
     * Reads the parameters of the connected device.
     * 
     * @return The list of parameters read.
     * @throws DeviceException If the device access fails.
     */
    IParameterList readConfiguration() throws DeviceException;

    /**
     * Sets a parameter value.
     * 
     * @param value The parameter and its new value.
     * @return The parameter list.
     * @throws ParameterException If the parameter cannot be set.
     */
    IParameterList setConfiguration(ConfigParamIn<?> value) throws ParameterException;

    /**
     * Writes the parameters to the device.
     * 
     * @throws DeviceException If the device access fails.
     */
    void writeConfiguration() throws DeviceException;

    /**
     * Returns the status of the device.
     * 
     * @return The status of the device.
     */
    List<DeviceErrorDesc> getStatus();

    /**
     * Disconnects from the connected device.
     * 
     * @throws DeviceException If the device access fails.
     */
    void disconnect() throws DeviceException;

    /**
     * Reads the measurement from the connected device.
     * 
     * @param configurationSettings The settings for the readout.
     * @return The reading data.
     * @throws DeviceException If the device access fails.
     */
    AbstractReadingData<AbstractFrameDescMBusRadio, ISemanticValue>
                                                   readMeasurement(
                                                       ConfigurationSettings configurationSettings)
                                                       throws DeviceException;
}
