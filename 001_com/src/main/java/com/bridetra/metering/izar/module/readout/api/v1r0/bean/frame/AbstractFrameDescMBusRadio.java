/*
 * Base for M-Bus radio frames that leaves the CRC mode and frame format to subclasses and labels
 * its text as FrameDescMBusRadio around the shared M-Bus frame text.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.EnumCrcMode;
import com.bridetra.metering.izar.module.common.api.v1r0.EnumFrameFormat;

// -------------------------------------------------------------------------------------------------
// ### CLASS AbstractFrameDescMBusRadio ############################################################
// -------------------------------------------------------------------------------------------------
@ApiBeanMarker
public abstract class AbstractFrameDescMBusRadio extends AbstractFrameDescMBus {

    abstract public void setCrc(EnumCrcMode crc);

    abstract public EnumCrcMode getCrc();

    abstract public void setFrameFormat(EnumFrameFormat frameFormat);

    abstract public EnumFrameFormat getFrameFormat();

    @Override
    public String toString() {
        // The full text is "{ type=FrameDescMBusRadio, " followed by the M-Bus and common fields
        // and a closing " }".
        return "{ type=FrameDescMBusRadio, " + super.toString() + " }";
    }
}
