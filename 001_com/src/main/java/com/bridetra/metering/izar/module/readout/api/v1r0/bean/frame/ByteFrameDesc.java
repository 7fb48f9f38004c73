package com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame;

/**
 * Frame description whose subclasses must store and return a single control byte.
 */
public abstract class ByteFrameDesc extends AbstractFrameDesc {

    /**
     * Control Byte setter.
     * 
     * @param controlByte
     *            Control Byte
     */
    public abstract void setControlByte(byte controlByte);

    /**
     * Control Byte getter.
     * 
     * @return Control Byte
     */
    public abstract byte getControlByte();

}
