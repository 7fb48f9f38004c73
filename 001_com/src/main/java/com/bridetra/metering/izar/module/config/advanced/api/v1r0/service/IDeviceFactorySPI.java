package com.bridetra.metering.izar.module.config.advanced.api.v1r0.service;

import com.bridetra.metering.izar.annotation.MarkerTag;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IScanResult;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.common.ConfigurationSettingsAdv;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.IDeviceHandle;

/**
 * A factory class to check the vendor support and to create device handles.
 */
@MarkerTag
public interface IDeviceFactorySPI {

    /**
     * Checks if a given optical head setup supports device configuration.
     *
     * @param scanResult The optical head features
     * @return Flag whether the device is supported or not
     */
    boolean isDeviceConfigurable(IScanResult scanResult);

    /**
     * Checks the support of the module role concept of the given optical head
     * setup.
     *
     * @param scanResult The optical head features
     * @return Flag whether the device supports the role concept or not
     */
    boolean isRoleConceptSupported(IScanResult scanResult);

    /**
     * Creates an device handle for a given optical head setup with default connection settings.
     *
     * @param scanResult The optical head features
     * @return The created device handle or an empty result if no handle could created for the given setup.
     */
    IDeviceHandle createDeviceHandle(IScanResult scanResult);

    /**
     * Creates an device handle for a given optical head setup with
     * user defined connection settings.
     *
     * @param scanResult    The optical head features
     * @param communicationSettings The user defined connection settings
     * @return The created device handle or an empty result if no handle could created for the given setup.
     */
    IDeviceHandle createDeviceHandle(IScanResult scanResult, ConfigurationSettingsAdv communicationSettings);
}
