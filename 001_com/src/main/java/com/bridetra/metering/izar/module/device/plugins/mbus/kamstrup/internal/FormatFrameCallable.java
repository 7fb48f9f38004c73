package com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexStringException;
import com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.com.KamstrupDibVibCombination;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.callable.IDibVib;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.callable.IFormatFrameCallable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Provides the Format Frame and the DIB/VIB combinations for the interpretation of an MBus Compact Frame.
 * The class is used in {@link KamstrupDataInterpreter}.
 */
final class FormatFrameCallable implements IFormatFrameCallable {
    /**
     * The MBus Format Frame.
     */
    private byte[] formatFrame;
    /**
     * The combinations list.
     */
    private List<IDibVib> dibVibs;

    /**
     * @param formatFrameText The format frame String.
     * @param combinations The defined combinations of Vibs and Dibs.
     */
    FormatFrameCallable(final String formatFrameText, final List<KamstrupDibVibCombination> combinations) {
        // set the frame or reset
        try {
            // Text that is not valid hex becomes an empty frame instead of an exception, so the
            // callable is still created.
            this.formatFrame = HexString.getByteArray(formatFrameText);
        } catch (HexStringException e) {
            this.formatFrame = new byte[0];
        }
        // set combinations or reset
        if (combinations != null && ! combinations.isEmpty()) {
            // The combinations are copied so later changes to the caller's list do not affect this
            // callable. A null or empty list leaves dibVibs null.
            this.dibVibs = new ArrayList<>();
            this.dibVibs.addAll(combinations);
        }
    }

    /**
     * Returns the MBus Format Frame.
     *
     * @param bus The frame description.
     * @return The MBus Format Frame
     */
    @Override
    public <T extends AbstractFrameDescMBus> RawMessage getFormatFrame(final T bus) {
        // Each call wraps the same byte array in a new message, stamped with the time of the call.
        return new RawMessage(this.formatFrame, System.currentTimeMillis());
    }

    /**
     * Returns the combinations list.
     *
     * @param bus The frame description.
     * @return An unmodifiable list of combinations or null.
     */
    @Override
    public <T extends AbstractFrameDescMBus> List<IDibVib> getDibVib(final T bus) {
        // This returns null rather than an empty list when no combinations were given.
        if (dibVibs == null) {
            return null;
        } else {
            // Callers get a read-only view, not a copy.
            return Collections.unmodifiableList(this.dibVibs);
        }
    }
}
