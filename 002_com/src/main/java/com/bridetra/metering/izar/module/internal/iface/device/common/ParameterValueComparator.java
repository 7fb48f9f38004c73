/*
 * Orders table entries, booleans, numbers, dates, time points, hex strings, enums and other
 * comparable values. compare places null before any non-null value, then picks a branch by runtime
 * type, testing o1 first. Table entries are unwrapped, and their inner values are compared by
 * calling compare again. Pairs of different or uncomparable types are logged and treated as o1
 * greater, so no exception is thrown.
 */
package com.bridetra.metering.izar.module.internal.iface.device.common;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.time.TimePoint;
import com.bridetra.metering.izar.module.internal.units.format.FormattedNumber;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IMultiSelectionParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IPrimitiveParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.ISingleSelectionParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.ITableEntry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

/**
 * Compares table entries, parameter values and other supported value types.
 * 
 */
public final class ParameterValueComparator implements Comparator<Object> {

	private static final Logger logger = LoggerFactory.getLogger(ParameterValueComparator.class);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int compare(Object o1, Object o2) {

		// Null sorts first: two nulls are equal, and a null o1 is smaller than any non-null o2.
		if (o1 == null) {
			if (o2 == null) {
				// both are null -> equals
				return 0;

			} else {
				// o1 < o2:
				return -1;
			}
		}
		if (o2 == null) {
			// o1 > o2:
			return 1;
		}

		if (o1 instanceof ITableEntry && o2 instanceof ITableEntry) {
			final ITableEntry entry1 = (ITableEntry) o1;
			final ITableEntry entry2 = (ITableEntry) o2;
			final IParameterValue v1 = entry1.getParameterValue();

			// Only the first entry's value type picks the branch; the second entry's value is cast
			// to the same type, so both entries must hold the same kind of parameter value.
			if (v1 instanceof ISingleSelectionParameterValue) {
				return compare(((ISingleSelectionParameterValue) v1).getSelection(), ((ISingleSelectionParameterValue) entry2.getParameterValue()).getSelection());

			} else if (v1 instanceof IPrimitiveParameterValue) {
				return compare(((IPrimitiveParameterValue) entry1.getParameterValue()).getValue(), ((IPrimitiveParameterValue) entry2.getParameterValue()).getValue());

			} else if (v1 instanceof IMultiSelectionParameterValue) {
				// Multi-selection and other value kinds count as equal, so they set no order.
				return 0;

			} else {
				return 0;
			}

		} else if (o1 instanceof Boolean && o2 instanceof Boolean) {
			return Boolean.compare((Boolean) o1, (Boolean) o2);

		} else if (o1 instanceof Float && o2 instanceof Number) {
			return Float.compare((Float) o1, ((Number) o2).floatValue());

		} else if (o1 instanceof Double && o2 instanceof Number) {
			return Double.compare((Double) o1, ((Number) o2).doubleValue());

		} else if (o1 instanceof Integer && o2 instanceof Number) {
			return Integer.compare((Integer) o1, ((Number) o2).intValue());

		} else if (o1 instanceof Long && o2 instanceof Number) {
			return Long.compare((Long) o1, ((Number) o2).longValue());

		} else if (o1 instanceof FormattedNumber && o2 instanceof Number) {
			return Double.compare(((FormattedNumber) o1).doubleValue(), ((Number) o2).doubleValue());

		} else if (o1 instanceof Date && o2 instanceof Date) {
			// Dates and, below, TimePoints are wrapped in Calendars and compared by their
			// millisecond instants.
			final Calendar c1 = Calendar.getInstance();
			final Calendar c2 = Calendar.getInstance();

			c1.setTime((Date) o1);
			c2.setTime((Date) o2);

			return c1.compareTo(c2);

		} else if (o1 instanceof HexString && o2 instanceof HexString) {
			return ((HexString) o1).compareTo((HexString) o2);

		} else if (o1 instanceof TimePoint && o2 instanceof TimePoint) {
			Calendar c1 = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();
			c1.setTimeInMillis(((TimePoint) o1).getTimeInMillis());
			c2.setTimeInMillis(((TimePoint) o2).getTimeInMillis());
			return c1.compareTo(c2);

		} else if (o1 instanceof Enum && o2 instanceof Enum) {
			// Enums compare by constant name, ignoring case, not by ordinal.
			return ((Enum<?>) o1).name().compareToIgnoreCase(((Enum<?>) o2).name());

		} else {
			Class<?> c1 = o1.getClass();
			Class<?> c2 = o2.getClass();
			// If each object is an instance of the other's class, both have the same runtime
			// class; only then is compareTo used.
			if (c2.isInstance(o1) && c1.isInstance(o2)) {
				if (Comparable.class.isInstance(o1) && Comparable.class.isInstance(o2)) {
					return ((Comparable) o1).compareTo(o2);
				} else {
					logger.error("Uncomparable objects of unsupported type {} detected. Assume o1 > o2.", c1.getName());
					return 1;
				}
			} else {
				logger.error("Could not compare Objects of different type: {} vs {}. Assume o1 > o2", o1, o2);
				return 1;
			}
		}
	}
}
