package com.evnevan.device.module.profile;

import com.bridetra.metering.izar.module.internal.iface.device.EnumDeviceModule;

import java.util.Set;

/**
 * DeviceProfileFileLoader finds implementations through ServiceLoader. All files a provider lists
 * are stored under the single module it returns.
 */
public interface IDeviceFileProfile {
    /**
     * Return the resource paths of the device profile files.
     *
     * @return Resource paths of the device profile files
     */
    Set<String> getProfiles();

    /**
     * Return the supported device enum for the profile files.
     *
     * @return Device enumeration
     */
    EnumDeviceModule getSupportedDevice();

}
