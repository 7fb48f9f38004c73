package com.bridetra.metering.izar.module.internal.iface.device.mbus;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Class for baudrates of the in masterBus specified transferRates.
 */
public final class MBusBaudrate {

    /**
     * List of all allowed values for baudrate for modem connections.
     */
    public static final List<Integer> ALL_VALUES_MODEM = Collections.unmodifiableList(Arrays.asList(110, 300, 600,
        1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200));

    /**
     * List of all allowed values for baudrate for serial/optical/USB connections.
     */
    public static final List<Integer> ALL_VALUES_SERIAL = Collections.unmodifiableList(Arrays.asList(300, 600, 1200,
        2400, 4800, 9600, 19200, 38400, 57600));

    /**
     * Private constructor.
     */
    private MBusBaudrate() {
        // nothing to do
    }
}
