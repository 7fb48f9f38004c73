package com.evnevan.device.module.izar.rc.pulse.util;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.evnevan.device.module.izar.rc.pulse.IRamData;

/**
 * Resets the alarms of the PRIOS radio module in its RAM: the alarm byte is cleared, and so are the
 * alarm bits (0xE0) of the byte they share with the lifetime in semesters. The caller writes the
 * changed RAM to the device.
 */
public final class AlarmResetter {

    /** The lifetime bits of the alarm / remaining lifetime byte, which the reset keeps */
    private static final int LIFETIME_BITS = 0x1F;

    private AlarmResetter() {
    }

    public static void resetAlarms(final IRamData ramData) {
        ramData.setAlarm(new HexString(new byte[ramData.getAlarm().getByteCount()]));
        ramData.setAlResLifeTime(HexString.getMasked(ramData.getAlResLifeTime(), new HexString(new int[] { LIFETIME_BITS })));
    }
}
