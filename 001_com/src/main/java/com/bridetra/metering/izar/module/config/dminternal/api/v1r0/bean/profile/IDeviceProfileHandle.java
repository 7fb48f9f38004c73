package com.bridetra.metering.izar.module.config.dminternal.api.v1r0.bean.profile;

/**
 * Handle of a device profile: stored parameter values of a device that can be applied to devices.
 */
public interface IDeviceProfileHandle
{
    /**
     * The kinds of profiles.
     */
    enum EnumProfileType
    {
    }
}
