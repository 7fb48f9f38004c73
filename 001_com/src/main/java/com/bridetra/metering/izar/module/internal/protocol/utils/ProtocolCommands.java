/*
 * Holds the fixed request frames of the meter protocol as shared HexString constants, so callers
 * such as MeterInfoReader can write them to the line unchanged. Each constant is built once, when
 * the class is initialised. It is one instance shared by every sender. A change made to it through
 * a mutating HexString method such as append would therefore be seen by every later caller.
 */
package com.bridetra.metering.izar.module.internal.protocol.utils;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

/**
 * Commands of the protocol.
 */
public final class ProtocolCommands {

/**********************************************************************************************************************
 * Class members
 *********************************************************************************************************************/
    /** Request for data */
	public static final HexString DATA_REQUEST = new HexString(new byte[] {(byte) 0xfe, (byte) 0xfe, (byte) 0xfe, 0x42, 0x4c, 0x55, 0x45, 0x3f, 0x31, -1});
    /** Probe */
    public static final HexString PROBE = new HexString(new byte[] { 0x78, 0x00 });
    /** Set mode */
	public static final HexString SET_MODE = new HexString(new byte[] { 0x45, 0x00 });
	/** Request for version */
    public static final HexString VERSION_REQUEST = new HexString(new byte[] { 0x15, 0x00 });
    /** Reset */
    public static final HexString RESET = new HexString(new byte[] { 0x14, 0x00 });
    /** Select */
    public static final HexString SELECT = new HexString(new byte[] { 0x16, 0x00 });
	/** Login */
	public static final HexString LOGIN_MODE = new HexString(new byte[] { (byte) 0x00, (byte) 0xbf, 0x05, (byte) 0x00, 0x0e, 0x11, (byte) 0x91, 0x09, (byte) 0xef });
	private static HexString cachedProbe;
    private static HexString cachedVersion;

    static {
        final byte[] data = new byte[] { 0x77, 0x00 };
        new HexString(data);
    }	
    private static HexString cachedRead;
    private static HexString cachedSelect;
    static {
        final byte[] data = new byte[] { 0x44, 0x00 };
        new HexString(data);
    }	

    static {
        new HexString(new byte [] {0x12, 0x00});
        new HexString(new byte [] {0x00, (byte)0xbf, 0x05, (byte)0x00, 0x13, 0x12, (byte)0xe3, 0x1e, (byte)0xef});
    }

/**********************************************************************************************************************
 * Constructors
 *********************************************************************************************************************/
    /**
     * Hidden constructor
     */
    private ProtocolCommands() {
        // The private constructor keeps the class from being instantiated; commands are reached
        // only through the static fields.
        super();
    }

}
