package com.bridetra.metering.izar.mobile.core.services.impl.device.model.initialisation;

/**
 * Holds only a private static helper and cannot be instantiated.
 */
public final class KeyExpander {

    private KeyExpander() { }

    /**
     * Repeats the given string to 47 characters and appends a fixed numeric suffix.
     */
    private static String expandKey(String value) {
        // Always returns 63 characters. An empty value throws ArithmeticException from i % 0.
        StringBuilder out = new StringBuilder();
        int length = value.length();
        for (int i = 0; i < 47; i++) {
            out.append(value.charAt(i % length));
        }
        out.append(1739).append(1494).append(5805).append(2352);
        return out.toString();
    }
}
