package com.evnevan.device.module.izar.rc.pulse.g4.context;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DatePoint;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IPrimitiveParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.ISingleSelectionParameterValue;
import com.evnevan.device.module.common.types.EnumDueDateReadingInterval;
import com.evnevan.device.module.izar.rc.pulse.g4.Annotations;
import com.evnevan.device.module.izar.rc.pulse.g4.EnumParameters;
import com.evnevan.device.module.izar.rc.pulse.g4.EnumRamVariables;
import com.evnevan.device.module.izar.rc.pulse.g4.IRamData;
import com.evnevan.device.module.izar.rc.pulse.g4.SimpleRawValues;

import java.util.Calendar;

/**
 * This context handles the due date of the reading interval. <b>Users:</b>
 * <ul>
 * <li>{@link ContextDueDateReadingInterval}</li>
 * <li>{@link ContextDueDateWeekday}</li>
 * </ul>
 */
public final class ContextDueDate {

    /** {@link ramData} is injected by the runtime model and the device engine */
    @Annotations.DeviceInject
    private IRamData ramData;

    /**
     * {@link paramDueDateReadingInterval} is the parameter holding the due date
     * reading interval
     */
    @Annotations.ParamInject(EnumParameters.DUEDATEREADINGINTERVAL)
    private ISingleSelectionParameterValue<EnumDueDateReadingInterval> paramDueDateReadingInterval;

    /**
     * {@link simpleRawValues} holds the current date.
     */
    @Annotations.DeviceInject
    private SimpleRawValues simpleRawValues;

    /**
     * Return the raw device data to be set.
     *
     * @return DatePoint containing the due date stored in the ram data
     */
    @Annotations.RawGetter(EnumParameters.DUE_DATE)
    public DatePoint getRawValue() {
        // The due date is decoded from the ram data on every call; nothing is cached here.
        DatePoint date = ramData.getDueDate().getTypeG(false);
        return date;
    }

    /**
     * Writes the due date to the ram data.
     *
     * @param value
     *            DatePoint containing the due date.
     */
    @Annotations.RawSetter(EnumParameters.DUE_DATE)
    public void setRawValue(DatePoint value) {
        // The ram data's own due date value is updated and then passed back through setDueDate, so
        // the change goes through the ram setter.
        HexString hexDate = ramData.getDueDate();
        hexDate.setTypeG(value, false);
        ramData.setDueDate(hexDate);
    }

    /**
     * <p>
     * Checks if the value of the due date is in the future.
     * </p>
     * <p>
     * The due date must be after the current date, if not an error message
     * is returned, else the method returns null.
     * </p>
     *
     * @param value
     *            DatePoint containing the value of the due date
     * @return Returns {@link EnumParameterErrorMessage} containing the error
     *         message or null.
     */
    @Annotations.RawValidator(EnumParameters.DUE_DATE)
    public EnumParameterErrorMessage validateValue(DatePoint value) {
        DatePoint currentDate = getCurrentDate();
        // A due date equal to the current date is rejected as well; only a strictly later date
        // passes.
        boolean isBefore = (value.getTimeInMillis() <= currentDate
                .getTimeInMillis());
        if (isBefore) {
            return EnumParameterErrorMessage.VALUE_DUE_DATE_BEFORE_CURRENT_DATE;
        }
        return null;
    }

    /**
     * Returns the primitive parameter value.
     * <p>
     * The parameter is inactive for daily and weekly reading intervals.
     * Otherwise it holds the due date and is marked invalid if the date was
     * modified and the due date is not after the current date.
     *
     * @param value
     *            IPrimitiveParameterValue contain the parameter value of the
     *            cells and flags
     * @return Return {@link IPrimitiveParameterValue} containing the parameter
     *         value of the cells and flags
     */
    @Annotations.ParameterGetter(EnumParameters.DUE_DATE)
    public IPrimitiveParameterValue getValue(IPrimitiveParameterValue value) {
        EnumDueDateReadingInterval typeOfTheIntervall = paramDueDateReadingInterval
                .getSelection();

        // Validity is reset to true on every call, so an earlier error does not persist once the
        // condition no longer holds.
        value.setValid(true);
        // For daily and weekly intervals the parameter is hidden, but the due date stays in the
        // ram data and onIntervalChange keeps it after the current date.
        if (typeOfTheIntervall == EnumDueDateReadingInterval.WEEK || typeOfTheIntervall == EnumDueDateReadingInterval.DAY) {
            value.setActive(false);
        }
        else {
            value.setActive(true);
            DatePoint rawValue = this.getRawValue();
            DatePoint currentDate = this.getCurrentDate();
            value.setValid(true);
            value.setValue(rawValue);

            // A past or present due date is only flagged once the DATE ram variable has been
            // modified; an unmodified value is shown without error.
            if (ramData.isModified(EnumRamVariables.DATE)) {
                if ((rawValue.getTimeInMillis() <= currentDate
                        .getTimeInMillis())) {
                    value.setValid(false);
                    value.setErrorMessage(
                            EnumParameterErrorMessage.VALUE_DUE_DATE_BEFORE_CURRENT_DATE);
                }
            }
        }
        return value;
    }

    /**
     * Returns the current device date
     * 
     * @return DatePoint containing the current date
     */
    public DatePoint getCurrentDate() {
        return simpleRawValues.getCurrentDate();
    }

    /**
     * Method is called when the reading interval or the current date changes.
     * For daily and weekly intervals the due date is moved after the current date.
     */
    @Annotations.ParameterChange(value = EnumParameters.DUE_DATE, parameters = { EnumParameters.DUEDATEREADINGINTERVAL, EnumParameters.CURRENT_DATE })
    public void onIntervalChange() {
        // A selection is required here, because switching on a null enum throws
        // NullPointerException.
        DatePoint date = getCurrentDate();
        DatePoint dueDate = getRawValue();
        Calendar dueCalendar = dueDate.toCalendar();
        EnumDueDateReadingInterval intervall = paramDueDateReadingInterval
                .getSelection();
        switch (intervall) {
        case DAY:
        case WEEK:
            // Moves forward one day at a time (a whole week for WEEK, so the weekday is kept) until
            // the date is strictly after the current date. A date 3 days earlier needs 4 daily steps
            // and lands on the following day. A date already in the future is written back unchanged.
            while (dueCalendar.getTimeInMillis() <= date.getTimeInMillis()) {
                dueCalendar.add(Calendar.DAY_OF_YEAR, intervall == EnumDueDateReadingInterval.WEEK ? 7 : 1);
            }
            setRawValue(new DatePoint(dueCalendar));
        // DAY and WEEK fall through to this break; other intervals leave the due date untouched.
        default:
            break;
        }
    }

    /**
     * Mutator method for the field {@link ramData}
     *
     * @param ramData
     *            IRamData
     */
    protected void setRamData(IRamData ramData) {
        this.ramData = ramData;
    }

    /**
     * Mutator method for the field {@link paramDueDateReadingInterval}
     * 
     * @param paramDueDateReadingInterval
     *            ISingleSelectionParameterValue<EnumDueDateReadingInterval>
     */
    protected void setParamDueDateReadingInterval(
            ISingleSelectionParameterValue<EnumDueDateReadingInterval> paramDueDateReadingInterval) {
        this.paramDueDateReadingInterval = paramDueDateReadingInterval;
    }

    /**
     * Mutator method for the field {@link simpleRawValues}
     * 
     * @param simpleRawValues
     *            SimpleRawValues
     */
    protected void setSimpleRawValues(SimpleRawValues simpleRawValues) {
        this.simpleRawValues = simpleRawValues;
    }
}
