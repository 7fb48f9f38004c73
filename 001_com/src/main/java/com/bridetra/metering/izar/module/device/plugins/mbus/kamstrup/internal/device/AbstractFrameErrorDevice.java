package com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.device;

import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.DeviceErrorDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;

import java.util.List;

/**
 * This class represents the abstract base class for kamstrup device types, which deliver the errors in the frame
 * description.
 */
public abstract class AbstractFrameErrorDevice extends AbstractKamstrupDevice {

    private static byte errorMaskLow = (byte) 0x04;

    private static byte errorMaskHigh = (byte) 0x0C;

    /**
     * {@inheritDoc}
     */
    @Override
    public final <F extends AbstractFrameDescMBus> List<DeviceErrorDesc> getErrors(final AbstractReadingData<F,
            ISemanticValue> readingData) {

        // These devices deliver their errors already decoded in the frame description, so that
        // list is returned without any status-byte decoding.
        return readingData.getFrameDescription().getErrorDesc();
    }
}
