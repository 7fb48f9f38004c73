package com.evnevan.device.module.common.g4;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

/**
 * The command version, the byte after the command code: whether the command reads the module's
 * setting or writes the data that follows the password. Both values are chosen here.
 */
public enum EnumCommandVersionConstant {
    COMMAND_VERSION_READ(0x00),
    COMMAND_VERSION_WRITE(0x01);

    private final int code;

    EnumCommandVersionConstant(final int code) {
        this.code = code;
    }

    /**
     * @return the version as a one byte hex string
     */
    public HexString getHexValue() {
        return new HexString(new int[] { code });
    }
}
