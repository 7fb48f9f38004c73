package com.bridetra.metering.izar.module.common.api.v1r0.time;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.CustomTimeZone;

import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bean to save date such as "12.08.2016"
 */
@ApiBeanMarker
public class DatePoint implements Comparable<DatePoint> {

    private static final Logger LOG = LoggerFactory.getLogger(DatePoint.class);
    /**
     * Year used for the placeholder date 01.01.2000 that invalid instances carry. Their millis,
     * equality and ordering still use this date.
     */
    private static final int INVALID_YEAR = 2000;

    private int day;
    private int month;
    private int year;
    private boolean everyDay;
    private boolean everyMonth;
    private boolean everyYear;
    private boolean invalid;

    public DatePoint() {
        // Fields are set to 01.01.2000 first, so an invalid instance still yields a usable
        // calendar and millis.
        this(INVALID_YEAR, 1, 1);
        setInvalid(true);
    }

    /**
     * @param date calendar to take year, month and day from
     */
    public DatePoint(Calendar date) {
        init(date);
    }

    /**
     * Constructs from given values
     */
    public DatePoint(int year, int month, int day) {
        init(year, month, day);
    }

    /**
     * Constructs from given values and an explicitly given base date. The base date is needed when values shall refer to the past.
     */
    public DatePoint(int year, int month, int day, boolean everyYear, boolean everyMonth, boolean everyDay, Calendar baseDate) {
        this.everyDay = everyDay;
        this.everyMonth = everyMonth;
        this.everyYear = everyYear;

        //
        // Get base date or create
        //
        Calendar calendar = baseDate != null ? (Calendar) baseDate.clone() : Calendar.getInstance(CustomTimeZone.GMT);
        // baseDay is read before any change to the calendar, because the branches below move its
        // day.
        int baseDay = calendar.get(Calendar.DAY_OF_MONTH);
        if (everyDay) {
            // The day argument is ignored here and the day comes from the base date minus one. For
            // example, base 15.06.2016 with year 2015 and month 3 gives 14.03.2015.
            calendar.add(Calendar.DATE, -1); // step back one day from the base date
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);
        } else if (everyMonth) {
            int baseMonth = calendar.get(Calendar.MONTH) + 1;
            int baseYear = calendar.get(Calendar.YEAR);
            //
            // Set previous month when day is in future
            //
            if (day >= baseDay && year >= baseYear) {
                // A base in January gives month index -1, which a lenient calendar rolls to
                // December of year - 1.
                calendar.set(year, baseMonth - 2, day);
            } else {
                calendar.set(year, baseMonth - 1, day);
            }
        } else if (everyYear) {
            int baseMonth = calendar.get(Calendar.MONTH) + 1;
            int baseYear = calendar.get(Calendar.YEAR);
            //
            // Set previous year when month is in future
            //
            if (month > baseMonth || (month == baseMonth && day >= baseDay)) {
                calendar.set(baseYear - 1, month - 1, day);
            } else {
                calendar.set(baseYear, month - 1, day);
            }
        } else {
            calendar.set(year, month - 1, day);
        }
        // Dates rolled over by a lenient calendar are not marked invalid.
        init(calendar);
    }

    private void init(int year, int month, int day) {
        // Validation of day
        Calendar calendar = Calendar.getInstance(CustomTimeZone.GMT);
        // Leniency is switched off, so out-of-range values such as day 32 of month 1 throw when the
        // fields are read rather than roll over.
        calendar.setLenient(false);
        try {
            // Calendar months are zero-based, hence month - 1.
            calendar.set(year, month - 1, day);
            init(calendar);
        } catch (IllegalArgumentException e) {
            LOG.error("Created invalid date with given values year={}, month={}, day={}", year, month, day, e);
            // The raw values are kept as given, so they can still be read from the invalid
            // instance.
            this.year = year;
            this.month = month;
            this.day = day;
            setInvalid(true);
        }
    }

    private void init(Calendar calendar) {
        // A non-null calendar never clears an earlier invalid flag. Fields are read in the
        // calendar's own time zone.
        if (calendar != null) {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            //
            // Set default date = 1.1.2000
            //
            setInvalid(true);
            year = INVALID_YEAR;
            month = 1;
            day = 1;
        }
    }

    /**
     * Static factory method to create an invalid date point.
     *
     * @return invalid instance
     */
    public static DatePoint createInvalid() {
        return new DatePoint();
    }

    /**
     * @param value - date value in format "dd.MM.yyyy" or "d.M.yy"
     */
    public static DatePoint valueOf(String value) {
        DatePoint datePoint = null;
        // The whole string must match, so surrounding spaces fail. Day and month ranges are not
        // checked here, and two-digit years stay as given, so "1.2.16" gives year 16. Null also
        // gives an invalid instance.
        if (value != null && value.matches("[0-9]{1,2}\\.[0-9]{1,2}\\.[0-9]{2,4}")) {
            String[] split = value.trim().split("\\.");
            // Radix 10 makes leading zeros such as "08" parse as 8.
            int y = Integer.parseInt(split[2], 10);
            int m = Integer.parseInt(split[1], 10);
            int d = Integer.parseInt(split[0], 10);
            datePoint = new DatePoint(y, m, d);
        } else {
            datePoint = DatePoint.createInvalid();
        }
        return datePoint;
    }

    /**
     * @return instance with current date
     */
    public static DatePoint now() {
        return new DatePoint(Calendar.getInstance(CustomTimeZone.GMT));
    }

    /**
     * @return the day
     */
    public final int getDay() {
        return this.day;
    }

    /**
     * @param day the day to set
     */
    public final void setDay(int day) {
        this.day = day;
    }

    /**
     * @return the month; Defintion: January = 1
     */
    public final int getMonth() {
        return this.month;
    }

    /**
     * @param month the month to set
     */
    public final void setMonth(int month) {
        this.month = month;
    }

    /**
     * @return the year
     */
    public final int getYear() {
        return this.year;
    }

    /**
     * @param year the year to set
     */
    public final void setYear(int year) {
        this.year = year;
    }

    /**
     * @return this calendar instance for current date, with time set to GMT 00:00:00
     */
    public final Calendar toCalendar() {
        Calendar result = Calendar.getInstance(CustomTimeZone.GMT);
        // Without clear the current time of day would remain, and two points for the same date
        // would differ in millis.
        result.clear(); // Time portion shall be initialized to 0 = 00:00:00
        result.set(Calendar.YEAR, this.year);
        result.set(Calendar.MONTH, this.month - 1);
        result.set(Calendar.DAY_OF_MONTH, this.day);
        return result;
    }

    /**
     * @return the time in millis with time portion to 0 = 00:00:00
     */
    public final long getTimeInMillis() {
        return toCalendar().getTimeInMillis();
    }

    /**
     * @return true if described date could not be constructed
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
     * <p>NOTE: a <code>null</code> value is assumed as earlier point in time</p>
     */
    @Override
    public int compareTo(DatePoint other) {
        //
        // Null => It is assumed as earlier
        //
        int result;
        // A null other sorts before this one. Otherwise ordering goes by millis only, and the
        // invalid and every* flags play no part.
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
            DatePoint other = (DatePoint) obj;
            // Only the date counts, so an invalid instance equals a valid 01.01.2000 and the
            // every* flags are ignored.
            result = getTimeInMillis() == other.getTimeInMillis();
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Equal dates give equal millis and therefore equal hashes. The cast keeps only the low 32
        // bits.
        return (int) getTimeInMillis();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        String result = "";
        // Invalid instances print as an empty string. The year is not padded, so year 2016 gives
        // "12.08.2016" but year 16 gives "01.02.16".
        if (!this.invalid) {
            result = String.format("%02d.%02d.%d", this.day, this.month, this.year);
        }
        return result;
    }

    /**
     * @return the everyDay
     */
    public final boolean isEveryDay() {
        return everyDay;
    }

    /**
     * @param everyDay the everyDay to set
     */
    public final void setEveryDay(boolean everyDay) {
        this.everyDay = everyDay;
    }

    /**
     * @return the everyMonth
     */
    public final boolean isEveryMonth() {
        return everyMonth;
    }

    /**
     * @param everyMonth the everyMonth to set
     */
    public final void setEveryMonth(boolean everyMonth) {
        this.everyMonth = everyMonth;
    }

    /**
     * @return the everyYear
     */
    public final boolean isEveryYear() {
        return everyYear;
    }

    /**
     * @param everyYear the everyYear to set
     */
    public final void setEveryYear(boolean everyYear) {
        this.everyYear = everyYear;
    }
}
