package com.bridetra.metering.izar.module.internal.protocol.mbus;

import com.bridetra.metering.izar.module.common.api.v1r0.mbus.MbusSecondaryAddress;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Builder helps with ordering the request fields while creating the command bytes.
 */
public final class SelectFrameBuilder {

    /**
     * Build the select frame.
     *
     * @return frame bytes followed by the select mask
     */
    private static byte[] buildSelectFrame(byte[] selectMask, int selectDigits, MbusSecondaryAddress meterId, byte accessNo) {
        // The serial number is taken LSB first and must have at least four bytes.
        byte[] lsb = meterId.getSerialNumberLsbFirst();
        // selectDigits is written little endian, so 0x12345678 becomes 78 56 34 12. The select
        // mask is appended unchanged, and ArrayUtils.addAll with a null mask returns just a copy
        // of the frame bytes.
        return ArrayUtils.addAll(new byte[] {
                        (byte) 0x90,
                        0x0f,
                        0x00,
                        0x2c,
                        0x25,
                        (byte)(selectDigits >> 0),
                        (byte)(selectDigits >> 8),
                        (byte)(selectDigits >> 16),
                        (byte)(selectDigits >> 24),
                        //fixed frame bytes
                        (byte) 0xe4,
                        0x1d,
                        (byte) 0xa1,
                        0x23,
                        (byte) 0xa7,
                        (byte) 0xd0,
                        (byte) 0xd2,
                        0x3a,
                        0x6d,
                        (byte)(lsb[0] & 0xff),          //secondary address 0
                        (byte)(lsb[1] & 0xff),          //secondary address 1
                        (byte)(lsb[2] & 0xff),          //secondary address 2
                        (byte)(lsb[3] & 0xff),          //secondary address 3
                        (byte)(meterId.getManufacturer().getManufacturerCode()[0] & 0xff),  //secondary address 4
                        (byte)(meterId.getManufacturer().getManufacturerCode()[1] & 0xff),  //secondary address 5
                        meterId.getVersion(),           //secondary address 6
                        meterId.getType(),              //secondary address 7
                        accessNo,                       //access number
                        0x00,
                        0x10,
                        0x07,
                        0x10,
                        (byte) 0xa7,
                        0x6a,

                },
                selectMask);

    }

}
