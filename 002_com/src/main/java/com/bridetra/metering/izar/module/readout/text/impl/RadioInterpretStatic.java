/*
 * Static entry points that forward each call unchanged to the shared RadioInterpret instance, so
 * its hex-cleaning, error handling and text format apply as they are.
 */
package com.bridetra.metering.izar.module.readout.text.impl;

public final class RadioInterpretStatic {

    public static String interpretHead(String hexData) {
        return RadioInterpret.INSTANCE.interpretHead(hexData);
    }

    public static String interpret(String hexData) {
        return RadioInterpret.INSTANCE.interpret(hexData);
    }

    public static String interpret(byte[] frame, byte[] decryptionKey) {
        return RadioInterpret.INSTANCE.interpret(frame, decryptionKey);
    }

    public static String interpret(String hexData, String hexDecryptionKey) {
        return RadioInterpret.INSTANCE.interpret(hexData, hexDecryptionKey);
    }
}
