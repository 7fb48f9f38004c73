package com.bridetra.metering.izar.module.internal.protocol.utils;

/**
 * Commands of the RDC Motion receiver, sent as frames of its protocol: 0x00 0xBF, length (low byte
 * first), frame type, frame subtype, CRC over length to subtype (low byte first), 0xEF.
 */
public enum BtrCommands {

    /** Switches the stream of received frames on, or off again */
    TOGGLE_STREAM(new byte[] { 0x00, (byte) 0xbf, 0x05, 0x00, 0x13, 0x12, (byte) 0xe3, 0x1e, (byte) 0xef });

    private final byte[] command;

    private BtrCommands(final byte[] command) {
        this.command = command;
    }

    /**
     * @return a copy of the command bytes
     */
    public byte[] getByteArray() {
        return command.clone();
    }
}
