package com.bridetra.metering.izar.module.common.api.v1r0.common;

/**
 * Base64 text (RFC 4648, basic alphabet) to bytes.
 */
public final class Base64 {

    private Base64() {
    }

    /**
     * Decodes Base64 text.
     *
     * @param text the Base64 text
     * @return the decoded bytes
     * @throws IllegalArgumentException if the text is not valid Base64
     */
    public static byte[] decode(final String text) {
        return java.util.Base64.getDecoder().decode(text);
    }
}
