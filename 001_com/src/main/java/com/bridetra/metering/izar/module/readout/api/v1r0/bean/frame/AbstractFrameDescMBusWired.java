/*
 * Base for wired M-Bus frames that adds a one-byte primary address and wraps the shared M-Bus text
 * in a FrameDescMBusWired label.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

// -------------------------------------------------------------------------------------------------
// ### CLASS AbstractFrameDescMBusWired ############################################################
// -------------------------------------------------------------------------------------------------

@ApiBeanMarker
public abstract class AbstractFrameDescMBusWired extends AbstractFrameDescMBus {

    private byte primaryAddress;

    public byte getPrimaryAddress() {
        return primaryAddress;
    }

    public void setPrimaryAddress(byte primaryAddress) {
        this.primaryAddress = primaryAddress;
    }

    @Override
    public String toString() {
        // The primary address is concatenated as a signed byte, so 0xFD prints as -3, unlike the
        // hex-masked bytes in the parent text.
        return "{ type=FrameDescMBusWired" +
                ", primaryAddress=" + primaryAddress +
                ", " + super.toString() + " }";
    }
}
