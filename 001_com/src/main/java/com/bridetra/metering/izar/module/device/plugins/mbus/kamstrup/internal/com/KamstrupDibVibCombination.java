/*
 * Exposes the Kamstrup data entities through IDibVib by wrapping a DibVibCombination and, for
 * due-date values, a DueDateInterval. The byte and semantic getters delegate to the wrapped
 * combination. computeDueDate turns a current time into the start, in UTC, of the interval the
 * value refers to. Several constants wrap the same combination and differ only in that interval.
 */
package com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.com;

import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.callable.IDibVib;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Data entity with DIB/VIB bytes and related semantics.   */
public enum KamstrupDibVibCombination implements IDibVib {

	INFO_CODES(DibVibCombination.INFO_CODES),
	VOLUME_V1(DibVibCombination.VOLUME),
	V1_REVERSE(DibVibCombination.REVERSE_VOLUME),
	TARGET_V1_MONTH(DibVibCombination.DUE_DATE_VOLUME, DueDateInterval.MONTHLY),
	TARGET_V1_YEAR(DibVibCombination.DUE_DATE_VOLUME, DueDateInterval.YEARLY),
	TARGET_DATE(DibVibCombination.DUE_DATE_DATE),
	MAX_FLOW_YEAR(DibVibCombination.DUE_DATE_MAXIMUM_FLOW, DueDateInterval.YEARLY),
	MAX_FLOW_MONTH(DibVibCombination.DUE_DATE_MAXIMUM_FLOW, DueDateInterval.MONTHLY),
	MAX_FLOW_DAY(DibVibCombination.DUE_DATE_MAXIMUM_FLOW, DueDateInterval.DAILY),
	MIN_FLOW_MONTH(DibVibCombination.DUE_DATE_MINIMUM_FLOW, DueDateInterval.MONTHLY),
	MIN_FLOW_DAY(DibVibCombination.DUE_DATE_MINIMUM_FLOW, DueDateInterval.DAILY),
	DATE_AND_TIME(DibVibCombination.DUE_DATE_DATE_AND_TIME),
	BATTERY_DAYS_LEFT(DibVibCombination.BATTERY_DAYS_LEFT),
	MIN_T_WATER_DAY(DibVibCombination.DUE_DATE_MINIMUM_WATER_TEMPERATURE, DueDateInterval.DAILY),
	MIN_T_WATER_MONTH(DibVibCombination.DUE_DATE_MINIMUM_WATER_TEMPERATURE, DueDateInterval.MONTHLY),
	MIN_TEMP_WATER_YEAR(DibVibCombination.DUE_DATE_MINIMUM_WATER_TEMPERATURE, DueDateInterval.YEARLY),
	MAX_TEMP_WATER_MONTH(DibVibCombination.DUE_DATE_MAXIMUM_WATER_TEMPERATURE, DueDateInterval.MONTHLY),
	MIN_TEMP_AMBIENT_DAY(DibVibCombination.DUE_DATE_MINIMUM_AMBIENT_TEMPERATURE, DueDateInterval.DAILY),
	MIN_TEMP_AMBIENT_MONTH(DibVibCombination.DUE_DATE_MINIMUM_AMBIENT_TEMPERATURE, DueDateInterval.MONTHLY),
	MAX_TEMP_AMBIENT_MONTH(DibVibCombination.DUE_DATE_MAXIMUM_AMBIENT_TEMPERATURE, DueDateInterval.MONTHLY),
	MIN_TEMP_AMBIENT_YEAR(DibVibCombination.DUE_DATE_MINIMUM_AMBIENT_TEMPERATURE, DueDateInterval.YEARLY),
	AVERAGE_TEMPERATURE_WATER_DAY(DibVibCombination.DUE_DATE_AVERAGE_WATER_TEMPERATURE, DueDateInterval.DAILY),
	AVERAGE_TEMPERATURE_AMBIENT_DAY(DibVibCombination.DUE_DATE_AVERAGE_AMBIENT_TEMPERATURE, DueDateInterval.DAILY),
	
	HEAT_ENERGY(DibVibCombination.ENERGY),
	
	HEAT_MANUFACTURER_SPECIFIC_DER_DATA_SIZE_NOT_IMPLEMENTED(DibVibCombination.MANUFACTURER_SPECIFIC_DER_DATA_SIZE_NOT_IMPLEMENTED),
	HEAT_MANUFACTURER_SPECIFIC_DATA_ERROR_CODE_RESERVED(DibVibCombination.MANUFACTURER_SPECIFIC_DATA_ERROR_CODE_RESERVED),
	HEAT_VOLUME_10L(DibVibCombination.VOLUME_10L),
	HEAT_VOLUME_FLOW(DibVibCombination.VOLUME_FLOW),
	HEAT_FLOW_TEMPERATURE(DibVibCombination.FLOW_TEMPERATURE),
	HEAT_RETURN_TEMPERATURE(DibVibCombination.RETURN_TEMPERATURE),
	HEAT_MANUFACTURER_SPECIFIC_PER_TIME(DibVibCombination.MANUFACTURER_SPECIFIC_PER_TIME),
	HEAT_TEMPERATURE_DIFFERENCE(DibVibCombination.TEMPERATURE_DIFFERENCE),
	HEAT_POWER(DibVibCombination.POWER);

	/**
	 * Equals 86,400,000 milliseconds, well inside int range. It is widened to long when subtracted
	 * from the current time.
	 */
	private final static int MILLIS_PER_DAY = 24*60*60*1000;
	
	private final static Logger log = LoggerFactory.getLogger(KamstrupDibVibCombination.class);
	private final DibVibCombination combination;
	/**
	 * Null for constants built without an interval, which makes computeDueDate return null for
	 * them.
	 */
	private DueDateInterval interval;

	private KamstrupDibVibCombination(DibVibCombination combination) {
		this.combination = combination;
	}

	private KamstrupDibVibCombination(DibVibCombination combination, DueDateInterval interval) {
		this(combination);
		this.interval = interval;
	}

	@Override
	public final byte[] getDib() {
		// Callers receive an array of their own, so changing it leaves the constant unchanged.
		return combination.getDib().clone();
	}

	@Override
	public final byte[] getVib() {
		return combination.getVib().clone();
	}

	public final SemanticValueMBus getSemanticValue() {
		return combination.getSemantic();
	}
	
	/**
	 * Takes epoch milliseconds and returns midnight UTC of the due date. DAILY gives the previous
	 * day, MONTHLY the first day of the current month, and YEARLY the first day of the first month
	 * of the current year. For example, from 10:30 UTC on day 15 of a month, DAILY yields day 14
	 * at 00:00 and MONTHLY yields day 1 at 00:00.
	 */
	public final DateTimePoint computeDueDate(long currentTimeMillis) {
		if (interval == null) {
			return null;
		}

		// due dates are concerning the last full time interval
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// The calendar is pinned to UTC, so the result does not depend on the JVM's default time
		// zone.
		calendar.setTimeInMillis(currentTimeMillis);
			switch(interval) {
			case DAILY:
				// Subtracting a fixed day length is exact here because UTC has no daylight-saving
				// shifts.
				calendar.setTimeInMillis(currentTimeMillis - MILLIS_PER_DAY);
				break;
			case MONTHLY:
				calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
				break;
			case YEARLY:
				calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
				// Setting the day and the month to their minimums keeps the current year.
				calendar.set(Calendar.MONTH, calendar.getActualMinimum(Calendar.MONTH));
				break;
			default:
				return null;
			}
		// Milliseconds are reset as well, so the result falls exactly at midnight.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		// The formatter is built only when debug logging is on. It is set to UTC so the logged
		// time matches the calendar fields.
		if (log.isDebugEnabled()) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy MMM dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			log.debug("{}", sdf.format(calendar.getTime()));
		}

		return new DateTimePoint(calendar);
	}
}
