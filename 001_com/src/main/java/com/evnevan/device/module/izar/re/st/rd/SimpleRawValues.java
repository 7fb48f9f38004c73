/*
 * Converts between the sensor module's raw RAM values, reached through the injected IRamData, and
 * typed values: the date as type G, times and temperatures as type B, each read with false as
 * argument. The date and time accessors are bound by annotation to EnumParameters constants; the
 * temperature getters have no annotation. Every method needs ramData injected first.
 */
package com.evnevan.device.module.izar.re.st.rd;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DatePoint;
import com.bridetra.metering.izar.module.common.api.v1r0.time.TimePoint;

/**
 * Raw values of the sensor module from its RAM. Temperatures are held as signed hundredths of a
 * degree Celsius and given in thousandths, the unit SimpleParameterValues shows them in.
 */
public final class SimpleRawValues {

    /** Thousandths of a degree per RAM step */
    private static final long TEMPERATURE_STEP = 10L;

    /**
     * Set by the framework through the annotation; this class never assigns it.
     */
    @Annotations.DeviceInject
    private IRamData ramData;

    @Annotations.RawGetter(EnumParameters.CURRENT_DATE)
    public final DatePoint getCurrentDate() {
        return ramData.getCurrentDate().getTypeG(false);
    }

    @Annotations.RawSetter(EnumParameters.CURRENT_DATE)
    public final void setCurrentDate(final DatePoint datePoint) {
        // A fresh two-byte buffer takes the type G encoding and then replaces the RAM variable as
        // a whole.
        final HexString currentDate = new HexString(new byte[2]);
        currentDate.setTypeG(datePoint, false);
        ramData.setCurrentDate(currentDate);
    }

    @Annotations.RawGetter(EnumParameters.CURRENT_TIME)
    public final TimePoint getCurrentTime() {
        // Hours come first in the TimePoint constructor, each part read from its own RAM variable.
        return new TimePoint(ramData.getCurrentTimeHours().getTypeB(false).intValue(),
                ramData.getCurrentTimeMinutes().getTypeB(false).intValue());
    }

    @Annotations.RawSetter(EnumParameters.CURRENT_TIME)
    public final void setCurrentTime(final TimePoint timePoint) {
        // Each part gets its own one-byte buffer because hours and minutes are separate RAM
        // variables; both setters must run for a complete time.
        final HexString hours = new HexString(new byte[1]);
        final HexString minutes = new HexString(new byte[1]);
        hours.setTypeB(Long.valueOf(timePoint.getHour()));
        minutes.setTypeB(Long.valueOf(timePoint.getMinute()));
        ramData.setCurrentTimeHours(hours);
        ramData.setCurrentTimeMinutes(minutes);
    }

    public final Long getCurrentTemperature() {
        // Example: a raw 2150 hundredths times 10 gives 21500 thousandths, that is 21.5 degrees
        // Celsius.
        return ramData.getCurrentTemperature().getTypeB(false) * TEMPERATURE_STEP;
    }

    public final Long getAverageTemperature() {
        return ramData.getAverageTemperature().getTypeB(false) * TEMPERATURE_STEP;
    }

    public final Long getMinTemperature() {
        return ramData.getMinTemperature().getTypeB(false) * TEMPERATURE_STEP;
    }

    public final Long getMaxTemperature() {
        return ramData.getMaxTemperature().getTypeB(false) * TEMPERATURE_STEP;
    }
}
