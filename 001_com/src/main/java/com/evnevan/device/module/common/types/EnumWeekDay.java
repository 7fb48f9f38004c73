/*
 * Seven week-day selection keys, each holding a compact code from 0 for Monday to 6 for Sunday and
 * the matching Calendar day constant. getWeekDayFromByte and getBytevalue convert between a
 * constant and its code. The getWeekDayFromDate overloads map a Calendar or DatePoint day of week
 * to a constant, and calculateDifference counts forward days between two constants by code.
 */
package com.evnevan.device.module.common.types;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.ISelectionKey;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DatePoint;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.ParameterUnknownValueException;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public enum EnumWeekDay implements ISelectionKey{
    MONDAY(0,Calendar.MONDAY),
    TUESDAY(1,Calendar.TUESDAY),
    WEDNESDAY(2,Calendar.WEDNESDAY),
    THURSDAY(3,Calendar.THURSDAY),
    FRIDAY(4,Calendar.FRIDAY),
    SATURDAY(5,Calendar.SATURDAY),
    SUNDAY(6,Calendar.SUNDAY);

    /**
     * Position in a Monday-first week, 0 to 6; calculateDifference and the byte conversions rely
     * on this order.
     */
    private final int code;
    /**
     * Kept separately from code because Calendar numbers the week from Sunday at 1, while code
     * starts at Monday with 0.
     */
    private final int calendarDay;


    EnumWeekDay(final int code, final int calendarDay){
        this.code = code;
        this.calendarDay = calendarDay;
    }


    public final int getCode() {
        return this.code;
    }

    public final int getCalendarDay() {
        return calendarDay;
    }

    /**
     * Returns the number of days forward from actDay to futureDay, from 0 to 6, wrapping past
     * Sunday; e.g. SATURDAY (5) to TUESDAY (1) gives 7 + 1 - 5 = 3, and the same day gives 0.
     */
    public static final int calculateDifference(final EnumWeekDay actDay, final EnumWeekDay futureDay){
        final int diff;
        if(actDay.getCode() <= futureDay.getCode()){
            diff = futureDay.getCode() - actDay.getCode();
        } else {
            diff = 7 + futureDay.getCode() - actDay.getCode();
        }
        return diff;
    }


    @Override
    public final List<String> getArgs() {
        return Collections.emptyList();
    }


    /**
     * A code of 0 to 6 fits a byte unchanged.
     */
    public final byte getBytevalue(){
        return (byte)this.code;
    }

    @Override
    public final String getContext() {
        return this.getClass().getSimpleName();
    }


    @Override
    public final String getKey() {
        return getContext() + "__" + getName();
    }


    @Override
    public final String getName() {
        return this.name();
    }


    /**
     * Inverse of getBytevalue: codes 0 to 6 map to MONDAY through SUNDAY, and any other value,
     * such as 7 or -1, throws ParameterUnknownValueException carrying that value.
     */
    public static EnumWeekDay getWeekDayFromByte(final int bytevalue) throws ParameterUnknownValueException {
        final EnumWeekDay ret;
        switch (bytevalue) {
        case 0:
            ret = MONDAY;
            break;
        case 1:
            ret = TUESDAY;
            break;
        case 2:
            ret = WEDNESDAY;
            break;
        case 3:
            ret = THURSDAY;
            break;
        case 4:
            ret = FRIDAY;
            break;
        case 5:
            ret = SATURDAY;
            break;
        case 6:
            ret = SUNDAY;
            break;
        default:
            throw new ParameterUnknownValueException(bytevalue);
        }
        return ret;

    }

    /**
     * Given a calendar the method returns the day of the week represented by an instance of the enum.
     * @throws ParameterUnknownValueException If the day value in the calendar, although being a valid return value of
     *             {@link Calendar#get(int)} is not mapped to an enum value.
     */
    public static EnumWeekDay getWeekDayFromDate(final Calendar calendar) throws ParameterUnknownValueException{
        final EnumWeekDay ret;
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
        case Calendar.MONDAY:
            ret = MONDAY;
            break;
        case Calendar.TUESDAY:
            ret = TUESDAY;
            break;
        case Calendar.WEDNESDAY:
            ret = WEDNESDAY;
            break;
        case Calendar.THURSDAY:
            ret = THURSDAY;
            break;
        case Calendar.FRIDAY:
            ret = FRIDAY;
            break;
        case Calendar.SATURDAY:
            ret = SATURDAY;
            break;
        case Calendar.SUNDAY:
            ret = SUNDAY;
            break;
        default:
            throw new ParameterUnknownValueException(calendar.get(Calendar.DAY_OF_WEEK));
        }

        return ret;

    }


    /**
     * Converts a date point into a week day.
     *
     * @param point
     *            The date point of the week day.
     * @return The week day representing the day of the week.
     */
    public static EnumWeekDay getWeekDayFromDate(final DatePoint point)  {
        // Goes through the point's Calendar form, so the day of week follows that Calendar and an
        // unmapped day fails as in the Calendar overload.
        return getWeekDayFromDate(point.toCalendar());
    }

    @Override
    public final String toString() {
        return getKey();
    }


}
