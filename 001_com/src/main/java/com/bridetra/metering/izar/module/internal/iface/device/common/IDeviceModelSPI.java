package com.bridetra.metering.izar.module.internal.iface.device.common;

import com.bridetra.metering.izar.annotation.MarkerTag;
import com.bridetra.metering.izar.license.api.Feature;
import com.bridetra.metering.izar.module.internal.iface.device.EnumDeviceModule;

import java.util.Set;

/**
 * Service provider interface implemented by all devices
 */
@MarkerTag
public interface IDeviceModelSPI {

    /**
     * @return enum element that is supported.
     */
    EnumDeviceModule getSupportedDevice();

    /**
     * @return set of supported matcher
     */
    Set<String> getSupportedMatchers();

    /**
     * Get the supported device profile reference.
     * @return feature with device profile reference.
     */
    Feature getRequiredFeature();

    String getSupportedComParams();
}
