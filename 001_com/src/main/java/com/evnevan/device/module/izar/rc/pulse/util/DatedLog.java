package com.evnevan.device.module.izar.rc.pulse.util;

import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;

import lombok.Data;

/**
* Log entry containing
* date and time, index and increment
*/
@Data
public class DatedLog {


    private DateTimePoint dateTime;
    private long absoluteIndex;
    private long increment;

    /**
     * Constructor for DatedLog
     *
     * @param dateTime DateTimePoint
     * @param absoluteIndex long
     * @param increment long
     */
    public DatedLog(final DateTimePoint dateTime, final long absoluteIndex, final long increment) {
		this.dateTime = dateTime;
		this.absoluteIndex = absoluteIndex;
		this.increment = increment;

	}
}
