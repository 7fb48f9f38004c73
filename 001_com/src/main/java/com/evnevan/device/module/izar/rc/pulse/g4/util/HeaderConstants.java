package com.evnevan.device.module.izar.rc.pulse.g4.util;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

/**
 *
 * Class to define various constants
 *
 */
public final class HeaderConstants {

    public static final byte C_FIELD = (byte) 0x82;
    public static final byte APPLAYER = 0x02;
    public static final int APP_RESET = 0x50;
    public static final byte MANUFCMD = 0x0F;
    public static final byte DATA_BLOCK_BEGIN_INDEX = 18;

    /**
     * A whole application reset telegram: C field, address and CI field, as the HyGroup IrDA layer
     * sends them before the data of its write(data, APP_RESET).
     */
    public static final HexString APPRESET_HEADER = new HexString(new byte[] { C_FIELD, APPLAYER, (byte) APP_RESET });

    /**
     * Every telegram built in this package starts with this single MANUFCMD byte, followed by the
     * command code.
     */
    public static final HexString COMMAND_HEADER = new HexString(new byte[] { MANUFCMD });

    /**
     * DATALOGGER COMMANDS
     */
    public static final int LOG_HEADER = 0xA1;
    public static final int LOG_SINGLEDATABLOCK = 0xA0;

}
