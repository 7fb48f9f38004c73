package com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api;

import org.eclipse.emf.common.util.Enumerator;

/**
 * The default operations a device model may offer. The literal is the start of the simple name of
 * the operation class, e.g. "ReadConfiguration" for <code>action.ReadConfigurationOperation</code>.
 * The constants are named as those of the API enum they are converted from.
 */
public enum EnumDeviceDefaultOperation implements Enumerator {

    INITIALIZE(0, "Initialize"),

    CHECK_FOR_SAME_DEVICE(1, "CheckForSameDevice"),

    CHECK_FOR_SAME_TYPE(2, "CheckForSameType"),

    LOGIN(3, "Login"),

    READ_MEASUREMENT(4, "ReadMeasurement"),

    READ_CONFIGURATION(5, "ReadConfiguration"),

    READ_DEBUG_INFORMATION(6, "ReadDebugInformation"),

    RESET_ALARMS(7, "ResetAlarms"),

    WRITE_CONFIGURATION(8, "WriteConfiguration"),

    SHUTDOWN(9, "Shutdown"),

    SYNC_DATE(10, "SyncDate");

    private final int value;

    private final String literal;

    EnumDeviceDefaultOperation(final int value, final String literal) {
        this.value = value;
        this.literal = literal;
    }

    @Override
    public int getValue() {
        return value;
    }

    @Override
    public String getName() {
        return name();
    }

    @Override
    public String getLiteral() {
        return literal;
    }

    @Override
    public String toString() {
        return literal;
    }
}
