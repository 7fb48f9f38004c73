package com.evnevan.device.module.izar.rc.pulse.g4.context;

import com.bridetra.metering.izar.module.common.api.v1r0.time.DatePoint;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.ISingleSelectionParameterValue;
import com.evnevan.device.module.common.types.EnumDueDateReadingInterval;
import com.evnevan.device.module.common.types.EnumWeekDay;
import com.evnevan.device.module.izar.rc.pulse.context.ContextDueDateReadingInterval;
import com.evnevan.device.module.izar.rc.pulse.g4.Annotations;
import com.evnevan.device.module.izar.rc.pulse.g4.EnumParameters;

import java.util.Arrays;
import java.util.Calendar;

/**
 * ContextDueDateWeekday represents the weekday of the DueDate. It will show you
 * the weekday in which the {@link ContextDueDate} occurs
 */
public final class ContextDueDateWeekday {

    /**
     * {@link calendar} contains the system date at creation of this context.
     * It is the starting point when searching for a weekday.
     */
    private final DatePoint calendar = DateTimePoint.now().getDate();

    /**
     * {@link contextDueDate} is the context of the due date
     */
    @Annotations.DeviceInject
    private ContextDueDate contextDueDate;

    /**
     * {@link contextDueDateReadingInterval} is the context holding the
     * occurrence of the due date reading interval
     * possible values a {@link EnumDueDateReadingInterval}
     */
    @Annotations.DeviceInject
    private ContextDueDateReadingInterval contextDueDateReadingInterval;

    /**
     * Returns the weekday of the due date. If the reading interval
     * does not uses day of the week the value returned by this method is
     * undefined.
     *
     * @return Return the single selection enum (day of week monday, ..., sunday) as
     *         {@link EnumWeekDay}.
     */
    @Annotations.RawGetter(EnumParameters.DUE_DATE_WEEKDAY)
    public EnumWeekDay getRawValue() {
        // The weekday is always derived from the stored due date, so it cannot disagree with it.
        DatePoint dueDate = contextDueDate.getRawValue();
        return EnumWeekDay.getWeekDayFromDate(dueDate);
    }

    /**
     * Sets the due date to the first date with the given weekday, starting
     * from {@link calendar}. For example, if the user selects "Monday"
     * although the date is Thursday, the Due Date changes to the next
     * Monday.
     *
     * @param raw
     *            EnumWeekDay containing the selected day of week
     */
    @Annotations.RawSetter(EnumParameters.DUE_DATE_WEEKDAY)
    public void setRawValue(EnumWeekDay raw) {
        // The local copy shadows the field, so the field never moves and every call starts
        // searching from the creation date.
        Calendar calendar = this.calendar.toCalendar();
        int day = raw.getCalendarDay();
        // At most 6 steps are needed. If the creation date already has the requested weekday, the
        // due date becomes the creation date itself.
        while (day != calendar.get(Calendar.DAY_OF_WEEK)) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        contextDueDate.setRawValue(new DatePoint(calendar));
    }

    /**
     * @param value
     *            ISingleSelectionParameterValue containing the parameter value
     *            of the cells and flags
     *
     * @return Returns {@link ISingleSelectionParameterValue} containing the
     *         parameter value of the cells and flags
     */
    @Annotations.ParameterGetter(EnumParameters.DUE_DATE_WEEKDAY)
    public ISingleSelectionParameterValue<EnumWeekDay> getValue(ISingleSelectionParameterValue<EnumWeekDay> value) {
        EnumDueDateReadingInterval interval = contextDueDateReadingInterval.getRawValue();
        value.setValid(true);
        // Only the weekly interval shows the weekday; for every other interval it is inactive and
        // its selection is not set.
        if (interval == EnumDueDateReadingInterval.WEEK) {
            value.setActive(true);
            value.getPossibleValues().addAll(Arrays.asList(EnumWeekDay.values()));
            value.setSelection(getRawValue());
        }
        else {
            value.setActive(false);
        }
        return value;
    }
}
