package com.evnevan.device.module.izar.rc.pulse.g4.util;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

/**
 *
 * Class to define various constants
 *
 */
public final class HeaderConstants {

    public static final int APP_RESET = 0x50;
    public static final byte MANUFCMD = 0x0F;
    public static final byte DATA_BLOCK_BEGIN_INDEX = 18;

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
