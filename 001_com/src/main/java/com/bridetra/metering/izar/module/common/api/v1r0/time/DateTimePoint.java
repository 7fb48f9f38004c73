package com.bridetra.metering.izar.module.common.api.v1r0.time;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Bean to hold date point in time
 */
@ApiBeanMarker
public class DateTimePoint implements Comparable<DateTimePoint> {

    private DatePoint date;
    private TimePoint time;
    /**
     * Offset in hours, added by toCalendar and so counted in millis, compareTo and equals. It is
     * not stored in date or time.
     */
    private Integer offset;

    /**
     * date and time stay null here, and toString needs both to be set.
     */
    public DateTimePoint() {
    }

    /**
     * @param date - a date
     */
    public DateTimePoint(DatePoint date) {
        this.date = date;
        // An invalid time keeps toString date-only, while toCalendar still applies 00:00:00.
        this.time = TimePoint.createInvalid();
    }

    /**
     * @param timeInMillis point in time in milliseconds
     */
    public DateTimePoint(long timeInMillis) {
        // Fields are read in GMT, as DatePoint.toCalendar reads them back as GMT.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTimeInMillis(timeInMillis);
        this.date = new DatePoint(calendar);
        this.time = new TimePoint(calendar);
    }

    /**
     * @param date
     * @param time
     */
    public DateTimePoint(DatePoint date, TimePoint time) {
        this.date = date;
        this.time = time;
    }

    /**
     * @param year
     * @param month January = 1
     * @param day
     */
    public DateTimePoint(int year, int month, int day, int hour, int min) {
        this.date = new DatePoint(year, month, day);
        this.time = new TimePoint(hour, min, 0);
    }

    /**
     * @param year
     * @param month January = 1
     * @param day
     */
    public DateTimePoint(int year, int month, int day, int hour, int min, int sec) {
        this.date = new DatePoint(year, month, day);
        this.time = new TimePoint(hour, min, sec);
    }

    /**
     * @param date
     */
    public DateTimePoint(Calendar date) {
        // Both parts read the same calendar in its own time zone. A null calendar gives an invalid
        // date, but TimePoint then throws NullPointerException.
        this.date = new DatePoint(date);
        this.time = new TimePoint(date);
    }

    /**
     * @return current date and time
     */
    public static DateTimePoint now() {
        return new DateTimePoint(Calendar.getInstance());
    }

    /**
     * Static factory to create invalid date time point
     *
     * @return invalid instance
     */
    public static DateTimePoint createInvalid() {
        return new DateTimePoint(DatePoint.createInvalid(), TimePoint.createInvalid());
    }

    /**
     * @return the date
     */
    public final DatePoint getDate() {
        return this.date;
    }

    /**
     * @param date the date to set
     */
    public final void setDate(DatePoint date) {
        this.date = date;
    }

    /**
     * @return the time
     */
    public final TimePoint getTime() {
        return this.time;
    }

    /**
     * @param time the time to set
     */
    public final void setTime(TimePoint time) {
        this.time = time;
    }

    public Integer getOffset() {
        return offset;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    /**
     * @return the time in millis
     */
    public final long getTimeInMillis() {
        return toCalendar().getTimeInMillis();
    }

    /**
     * @return instance with GMT applied in fields
     * @see #getTimeInMillis()
     */
    public final Calendar toCalendar() {
        Calendar calendar;
        // Without a date the base is 01.01.1970 in the default time zone, not GMT.
        if (this.date == null) {
            calendar = Calendar.getInstance();
            calendar.clear();
        } else {
            calendar = this.date.toCalendar();
        }

        // Invalid flags are not checked, so an invalid date still contributes 01.01.2000 and an
        // invalid time 00:00:00.
        if (this.time != null) {
            calendar.set(Calendar.HOUR_OF_DAY, this.time.getHour());
            calendar.set(Calendar.MINUTE, this.time.getMinute());
            calendar.set(Calendar.SECOND, this.time.getSecond());
        }

        // Offset comes in hours
        if (this.offset != null) {
            // For example, offset 2 turns 10:00 into 12:00 and may cross midnight into the next
            // day.
            calendar.add(Calendar.HOUR, this.offset);
        }
        return calendar;
    }

    /**
     * @return true if all parts of this data are invalid
     */
    public final boolean isAllInvalid() {
        // Null parts count as invalid. The result is true unless some part is both non-null and
        // valid, so it is also true when both are null.
        return !(this.date != null && !this.date.isInvalid() || this.time != null && !this.time.isInvalid());
    }

    /**
     * @param value - true if all parts of this data are invalid
     */
    public final void setAllInvalid(boolean value) {
        // Null parts are skipped, not created.
        if (this.date != null) {
            this.date.setInvalid(value);
        }
        if (this.time != null) {
            this.time.setInvalid(value);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo(DateTimePoint other) {
        //
        // Null => Assume as earlier
        //
        int result;
        // Ordering goes by millis including the offset, and a null other sorts before.
        if (other == null) {
            result = 1;
        } else {
            long timeInMillis = getTimeInMillis();
            long otherTimeInMillis = other.getTimeInMillis();
            if (timeInMillis == otherTimeInMillis) {
                result = 0;
            } else {
                result = timeInMillis > otherTimeInMillis ? 1 : -1;
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (this == obj) {
            result = true;
        } else if (obj != null && getClass() == obj.getClass()) {
            DateTimePoint other = (DateTimePoint) obj;
            // Equality is by millis only, so different date, time and offset splits of the same
            // instant are equal.
            result = getTimeInMillis() == other.getTimeInMillis();
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return (int) getTimeInMillis();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        // Date
        if (this.date.isInvalid()) {
            // Time
            if (!this.time.isInvalid()) {
                buffer.append(this.time);
            }
        } else {
            buffer.append(this.date);
            // Time
            if (!this.time.isInvalid()) {
                buffer.append(' ').append(this.time);
            }
        }
        return buffer.toString();
    }
}
