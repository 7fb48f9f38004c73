package com.bridetra.metering.izar.module.common.api.v1r0.time;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.CustomTimeZone;

import java.util.Calendar;
import java.util.Date;

/**
 * Bean to save time without any date part
 */
@ApiBeanMarker
public class TimePoint implements Comparable<TimePoint> {

    private int hour;
    private int minute;
    private int second;
    private boolean invalid;
    private boolean everyHour;
    private boolean everyMinute;
    private boolean everySecond;

    /**
     * @param hour 0..23
     * @param min 0..59
     */
    public TimePoint(int hour, int min) {
        this(hour, min, 0);
    }

    /**
     * Copy Constructor
     */
    public TimePoint(TimePoint original) {
        // Copies the invalid flag but not the every* flags. original must be non-null.
        this(original.getHour(), original.getMinute(), original.getSecond());
        this.invalid = original.invalid;
    }

    /**
     * Constructor from date; the time part is read in GMT.
     * @deprecated use {@link #TimePoint(Calendar)} instead
     *
     * @param date point in time to take the time part from
     */
    @Deprecated
    public TimePoint(Date date) {
        // Unlike TimePoint(Calendar), this reads the fields in GMT regardless of the default time
        // zone.
        Calendar cal = Calendar.getInstance(CustomTimeZone.GMT);
        cal.setTime(date);
        setTime(cal);
    }

    /**
     * Constructor from calendar; complete date part is ignored, only time part is used
     */
    public TimePoint(Calendar calendar) {
        // Fields are read in the calendar's own time zone, and calendar must be non-null.
        setTime(calendar);
    }

    /**
     * @param hour 0..23
     * @param min 0..59
     * @param sec 0..59
     */
    public TimePoint(int hour, int min, int sec) {
        // There is no range check, so values outside 0..23 or 0..59 are stored as given.
        this.hour = hour;
        this.minute = min;
        this.second = sec;
    }

    /**
     * Constructor for fields and their defined usage
     *
     * @param hour 0..23
     * @param min 0..59
     * @param sec 0..59
     * @param everyHour
     * @param everyMinute
     * @param everySecond
     */
    public TimePoint(int hour, int min, int sec, boolean everyHour, boolean everyMinute, boolean everySecond) {
        this.everyHour = everyHour;
        this.everyMinute = everyMinute;
        this.everySecond = everySecond;
        // A part flagged every* stays 0 and its argument is ignored.
        if (!this.everyHour) {
            this.hour = hour;
        }
        if (!this.everyMinute) {
            this.minute = min;
        }
        if (!this.everySecond) {
            this.second = sec;
        }
    }

    /**
     * @return instance with current time stamp
     */
    public static TimePoint now() {
        // Uses the default time zone, unlike the Date constructor, which uses GMT.
        return new TimePoint(Calendar.getInstance());
    }

    /**
     * Static factory method to create invalid time point.
     *
     * @return invalid instance
     */
    public static TimePoint createInvalid() {
        // All fields are zero, so millis are 0 and it equals a valid 00:00:00.
        TimePoint timePoint = new TimePoint(0, 0, 0);
        timePoint.setInvalid(true);
        return timePoint;
    }

    /**
     * @param time - time value in format "HH:mm:ss" or "HH:mm"
     * @return parsed instance, or an invalid instance if the format does not match
     */
    public static TimePoint valueOf(String time) {
        if (time != null) {
            // The three-part form is tried first, and the two-part form sets second 0. The whole
            // string must match, so spaces fail. Ranges are not checked, so "25:61" gives hour 25
            // and minute 61.
            if (time.matches("[0-9]{1,2}\\:[0-9]{1,2}\\:[0-9]{1,2}")) {
                String[] split = time.split("\\:");
                int h = Integer.parseInt(split[0], 10);
                int m = Integer.parseInt(split[1], 10);
                int s = Integer.parseInt(split[2], 10);
                return new TimePoint(h, m, s);
            } else if (time.matches("[0-9]{1,2}\\:[0-9]{1,2}")) {
                String[] split = time.split("\\:");
                int h = Integer.parseInt(split[0], 10);
                int m = Integer.parseInt(split[1], 10);
                return new TimePoint(h, m);
            }
        }
        return TimePoint.createInvalid();
    }

    /**
     * @param calendar
     */
    public final void setTime(Calendar calendar) {
        // HOUR_OF_DAY gives 0..23, whereas HOUR would give 0..11.
        this.hour = calendar.get(Calendar.HOUR_OF_DAY);
        this.minute = calendar.get(Calendar.MINUTE);
        this.second = calendar.get(Calendar.SECOND);
    }

    /**
     * @return the hour (0..23)
     */
    public final int getHour() {
        return this.hour;
    }

    /**
     * @param hour - 0..23
     */
    public final void setHour(int hour) {
        this.hour = hour;
    }

    /**
     * Increments current hour by given value, cutting off if value exceeds 24. So adding 25 equals adding 25 % 24 = 1
     *
     * @param hours
     */
    public final void addHours(int hours) {
        this.hour += hours;
        // Java's % keeps the sign, so 0 + (-1) gives hour -1. The day carry is dropped, so 23 + 2
        // gives 1.
        this.hour = this.hour % 24;
    }

    /**
     * @return the minute (0..59)
     */
    public final int getMinute() {
        return this.minute;
    }

    /**
     * @param min - 0..59
     */
    public final void setMinute(int min) {
        this.minute = min;
    }

    /**
     * Increments current minute by given value, cutting off if value exceeds 60, adding hours then. So adding 61 equals adding 1 hour and 1 minute
     *
     * @param minutes
     */
    public final void addMinutes(int minutes) {
        // min keeps the uncapped sum to derive the hour carry, so 50 + 75 = 125 gives minute 5 and
        // 2 hours. A negative sum keeps its sign, so 10 - 20 gives minute -10 and no carry.
        int min = this.minute + minutes;
        this.minute = this.minute + minutes;
        this.minute = this.minute % 60;
        int h = (min - this.minute) / 60;
        if (h != 0) {
            addHours(h);
        }
    }

    /**
     * @return the second (0..59)
     */
    public final int getSecond() {
        return this.second;
    }

    /**
     * @param second to set; in range 0..59
     */
    public final void setSecond(int second) {
        this.second = second;
    }

    /**
     * Increments current second by given value, cutting off if value exceeds 60, adding minutes then. So adding 61 equals adding 1 minute and 1 second
     *
     * @param seconds
     */
    public final void addSeconds(int seconds) {
        // Same scheme one level down: 45 + 80 = 125 gives second 5 and adds 2 minutes, which may
        // carry into hours.
        int sec = this.second + seconds;
        this.second = this.second + seconds;
        this.second = this.second % 60;
        int m = (sec - this.second) / 60;
        if (m != 0) {
            addMinutes(m);
        }
    }

    /**
     * @return the everyHour
     */
    public boolean isEveryHour() {
        return everyHour;
    }

    public void setEveryHour(boolean everyHour) {
        this.everyHour = everyHour;
    }

    /**
     * @return the everyMinute
     */
    public boolean isEveryMinute() {
        return everyMinute;
    }

    public void setEveryMinute(boolean everyMinute) {
        this.everyMinute = everyMinute;
    }

    /**
     * @return the everySecond
     */
    public boolean isEverySecond() {
        return everySecond;
    }

    public void setEverySecond(boolean everySecond) {
        this.everySecond = everySecond;
    }

    /**
     * @return time in millis; only time part is regarded; date is 01.01.1970 by convention
     */
    public final long getTimeInMillis() {
        // Seconds since midnight times 1000, so 01:02:03 gives 3723000. The invalid and every*
        // flags are ignored.
        return ((this.hour * 60L + this.minute) * 60L + this.second) * 1000L;
    }

    /**
     * @return the invalid
     */
    public final boolean isInvalid() {
        return this.invalid;
    }

    /**
     * @param invalid the invalid to set
     */
    public final void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }

    /**
     * {@inheritDoc}
     * <p>
     * NOTE: a <code>null</code> value is assumed as earlier point in time
     * </p>
     */
    @Override
    public int compareTo(TimePoint other) {
        //
        // Null => Assume as earlier
        //
        int result;
        // A null other sorts before this one.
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
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        TimePoint other = (TimePoint) obj;
        // Only the millis count, so an invalid instance equals a valid 00:00:00.
        return (getTimeInMillis() == other.getTimeInMillis());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // For in-range fields the largest value, 86399000, fits an int, so the cast loses nothing.
        return (int) getTimeInMillis();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        String result = "";
        // Invalid instances print as an empty string. Each part is padded to two digits, as in
        // "07:05:00".
        if (!this.invalid) {
            result += String.format("%02d:%02d:%02d", this.hour, this.minute, this.second);
        }
        return result;
    }
}
