/*
 * Formats a Calendar as local date and time to the millisecond, followed by its UTC offset. One
 * shared formatter serves every caller through INSTANCE.
 */
package com.bridetra.metering.izar.module.internal.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class IsoDateFormatter {

	public static final IsoDateFormatter INSTANCE = new IsoDateFormatter();

	private final DateFormat dateFormat;

	private IsoDateFormatter() {
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
	}

	public String formatNow() {
		return format(Calendar.getInstance());
	}

	public String format(final Calendar cal) {
		final StringBuffer sb = new StringBuffer();
		// The lock keeps the time zone change and the format call together, because one
		// SimpleDateFormat, which is not thread-safe, is shared by all callers.
		synchronized (this) {
			dateFormat.setTimeZone(cal.getTimeZone());
			sb.append(dateFormat.format(cal.getTime()));
		}
		int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
		if (offset < 0) {
			sb.append('-');
			offset = -offset;
		} else {
			sb.append('+');
		}
		final int hours = offset / (60 * 60 * 1000);
		appendTwoDigits(sb, hours);
		sb.append(':');
		// Example: an offset of 19800000 ms gives 5 hours and 19800000/60000 - 300 = 30 minutes,
		// so the text ends in "+05:30".
		final int minutes = offset / (60 * 1000) - 60 * hours;
		appendTwoDigits(sb, minutes);
		return sb.toString();
	}

	private static void appendTwoDigits(final StringBuffer sb, final int n) {
		sb.append((char) (n / 10 + '0'));
		sb.append((char) (n % 10 + '0'));
	}
}
