package com.evnevan.device.module.izar.rc.pulse.g4.util;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

/**
 * Fixed header bytes for telegrams. APPRESET_HEADER is three bytes and COMMAND_HEADER is four. The
 * literal 0x2 in both has the same value as APPLAYER.
 */
public final class HeaderConstants {

    /**
     * C Field of the telegram header.
     */
    public static final byte C_FIELD = (byte) 0x82;
    /**
     * Application layer byte following the C Field.
     */
    public static final byte APPLAYER = 0x02;

    /**
     * Application Reset
     */
    public static final byte APP_RESET = 0x50;

    /**
     * CI Field used when a command is sent.
     */
    public static final byte CI_FIELD = (byte) 0x51;

    /**
     * Manufacturer specific command.
     */
    public static final byte MANUFCMD = 0x0F;

    /**
     * Index at which the data block begins in the telegram.
     */
    public static final byte DATA_BLOCK_BEGIN_INDEX = 18;

    /**
     * Application Reset Telegram Header
     */
    public static final HexString APPRESET_HEADER = new HexString(new byte[] { C_FIELD, 0x2, APP_RESET });

    /**
     * Manufacturer Specific Command Telegram Header
     */
    public static final HexString COMMAND_HEADER = new HexString(new byte[] { C_FIELD, 0x2, CI_FIELD, MANUFCMD });

}
