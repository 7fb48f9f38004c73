package com.bridetra.metering.izar.system.data.codec;

import com.bridetra.metering.izar.system.data.utils.HexCodec;

import java.text.ParseException;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Reads keys written as hexadecimal text into bytes.
 */
public final class KeyCodec {

    private KeyCodec() {
        // utility class
    }

    /**
     * @param text the key as hex digits, most significant byte first
     * @return the bytes in the order written, or null if the text is no hex key
     */
    public static byte[] parseWithPrimaryKey(final String text) {
        if (text == null) {
            return null;
        }
        try {
            return HexCodec.hexToBytes(text.trim().toCharArray());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * @param text the key as hex digits, most significant byte first
     * @return the bytes least significant first (M-Bus frame order), or null if the text is no hex
     *         key
     */
    public static byte[] parseWithSecondaryKey(final String text) {
        final byte[] bytes = parseWithPrimaryKey(text);
        if (bytes != null) {
            ArrayUtils.reverse(bytes);
        }
        return bytes;
    }
}
