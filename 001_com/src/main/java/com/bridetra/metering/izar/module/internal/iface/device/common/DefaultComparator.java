package com.bridetra.metering.izar.module.internal.iface.device.common;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.DmNumber;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.time.TimePoint;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Supports basic types for reverse engineering.
 *
 */
public final class DefaultComparator implements Comparator {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultComparator.class);

    /**
     * <p>Compares two objects of the same actual type </p>
     * <p>For uncomparable classes we return always "o1 > o2".</p>
     * <p>Implements comparison for the basic and some IZAR data types as well</p>
     *
     * @return the value 0 if the arguments are equal;<br>
     *         a value less than 0 if o1 is less than o2;<br>
     *         a value greater than 0 if o1 is greater than o2.
     */
    @Override
    public int compare(final Object o1, final Object o2) {

        // Orders null before any non-null value and treats two nulls as equal. Only pairs that are
        // both non-null reach the type dispatch.
        int result = 0;

        if (o1 == null) {
            if (o2 == null) {
                result = 0; // null is equal only to null
            } else {
                result = -1; //null is always smaller than not null!
            }
        } else {
            // o1 is not null
            if (o2 == null) {
                result = 1; // not null is always greater than null!
            } else {
                result = compareObjects(o1, o2);
            }
        }
        return result;
    }

    private static int compareObjects(final Object o1, final Object o2) {
        int result = -1;

        if (o1 instanceof Boolean && o2 instanceof Boolean) {
                result = Boolean.compare((Boolean) o1, (Boolean) o2);
        } else if (o1 instanceof Float && o2 instanceof Number) {
            result = Float.compare((Float) o1, ((Number) o2).floatValue());
        } else if (o1 instanceof Double && o2 instanceof Number) {
            result = Double.compare((Double) o1, ((Number) o2).doubleValue());
        } else if (o1 instanceof Integer && o2 instanceof Number) {
            result = Integer.compare((Integer) o1, ((Number) o2).intValue());
        } else if (o1 instanceof Long && o2 instanceof Number) {
            result = Long.compare((Long) o1, ((Number) o2).longValue());
        } else if (o1 instanceof DmNumber && o2 instanceof Number) {
            result = Double.compare(((DmNumber) o1).doubleValue(), ((Number) o2).doubleValue());
        } else if (o1 instanceof Date && o2 instanceof Date) {
            // Comparing two Calendars set from these Dates gives the same order as comparing their
            // millisecond times.
            final Calendar cal1 = Calendar.getInstance();
            final Calendar cal2 = Calendar.getInstance();
            cal1.setTime((Date) o1);
            cal2.setTime((Date) o2);
            result = cal1.compareTo(cal2);
        } else if (o1 instanceof HexString && o2 instanceof HexString) {
            result = ((HexString) o1).compareTo((HexString) o2);
        } else if (o1 instanceof TimePoint && o2 instanceof TimePoint) {
            final Calendar cal1 = Calendar.getInstance();
            final Calendar cal2 = Calendar.getInstance();

            cal1.setTimeInMillis(((TimePoint) o1).getTimeInMillis());
            cal2.setTimeInMillis(((TimePoint) o2).getTimeInMillis());

            result = cal1.compareTo(cal2);
        } else if (o1 instanceof Enum && o2 instanceof Enum) {
            // Enums are ordered by name ignoring case, not by ordinal. Constants with the same
            // name from different enum types compare as 0.
            result = ((Enum) o1).name().compareToIgnoreCase(((Enum) o2).name());
        } else {
            final Class<?> t1 = o1.getClass();
            final Class<?> t2 = o2.getClass();
            // Each object is an instance of the other's class only when both have exactly the same
            // class.
            if (t2.isInstance(o1) && t1.isInstance(o2)) {
                  /* both object are comparable */
                if (Comparable.class.isInstance(o1) && Comparable.class.isInstance(o2)) {
                    result = ((Comparable) o1).compareTo((o2));
                } else {
                    /* either o1, or o2, is not Comparable! */
                    LOG.error("Uncomparable objects of unsupported type {} detected. Assume o1 > o2.", t1.getName());
                    // Returns +1 whatever the argument order, so compare(a, b) and compare(b, a)
                    // are both positive.
                    result = +1;
                }
            } else {
                /* objects of different type  */
                LOG.error("Could not compare Objects of different type: {} vs {}. Assume o1 > o2", o1, o2);
                // This branch also returns +1 in both directions, for example for a String
                // compared with a HexString.
                result = +1;
            }
        }
        return result;
    }
}
