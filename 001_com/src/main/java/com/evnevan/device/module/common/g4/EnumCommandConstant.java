package com.evnevan.device.module.common.g4;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

/**
 * The command codes of the HyGroup IrDA radio modules. A command telegram is the manufacturer
 * command byte, one of these codes, the command version and the communication password, followed
 * by its data. STANDARD_REPLY and COMMAND_REPLY are not commands but what an application reset
 * (CI field 0x50) asks the module to answer with from then on: its measurement telegram, or the
 * replies to commands. The two log codes are those of HeaderConstants; the other codes are chosen
 * here, and the g4 stand-in in stubs/ answers the same ones.
 */
public enum EnumCommandConstant {
    STANDARD_REPLY(0x00),
    COMMAND_REPLY(0x03),
    DATE_TIME(0x01),
    LIFETIME(0x02),
    DUE_DATE(0x04),
    OWNERSHIP_NUMBER(0x05),
    PULSE_WEIGHT(0x06),
    TRANSMISSION_SCHEME(0x07),
    FUNCTION_PROFILE(0x08),
    FULL_ERROR_STATE(0x09),
    USER_PASSWORD(0x0A),
    AES_KEY(0x0B),
    LOG_SINGLEDATABLOCK(0xA0),
    LOG_HEADER(0xA1),
    LOG_RESET(0xA2),
    LOG_DATALOGGINGPERIOD(0xA3);

    private final int code;

    EnumCommandConstant(final int code) {
        this.code = code;
    }

    /**
     * @return the code as a one byte hex string
     */
    public HexString getHexValue() {
        return new HexString(new int[] { code });
    }
}
