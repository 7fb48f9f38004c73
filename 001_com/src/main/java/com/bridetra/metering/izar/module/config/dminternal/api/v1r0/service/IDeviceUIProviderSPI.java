package com.bridetra.metering.izar.module.config.dminternal.api.v1r0.service;

import com.bridetra.metering.izar.annotation.MarkerTag;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.IDeviceHandle;
import com.bridetra.metering.izar.module.config.dminternal.api.v1r0.bean.profile.IDeviceProfileHandle;

/**
 * Service interface for drawing a UI for a device.
 */
@MarkerTag
public interface IDeviceUIProviderSPI
{
    /**
     * Visit the user interface for drawing a device.
     * 
     * @param device the device for which an UI should be drawn.
     * @param profile the profiles which should be used for that device.
     */
    void visitUi(IDeviceHandle device, IDeviceProfileHandle profile);
}
