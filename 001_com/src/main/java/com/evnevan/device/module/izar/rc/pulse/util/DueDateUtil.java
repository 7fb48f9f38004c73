package com.evnevan.device.module.izar.rc.pulse.util;

import com.bridetra.metering.izar.module.common.api.v1r0.time.DatePoint;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.identification.IDeviceRuntimeData;
import com.evnevan.device.module.izar.rc.pulse.SimpleRawValues;

/*
 * Util class containing checks for validating setDueDate method call.
 */

@SuppressWarnings("all")
public final class DueDateUtil {

    /**
     * Private constructor for DueDateUtil; use {@link #INSTANCE}.
     */
    private DueDateUtil() {
    }

    /**
     * Holds no state, so one shared instance is enough.
     */
    public final static DueDateUtil INSTANCE = new DueDateUtil();

    /**
     * Day 28 is the last day that every month has.
     */
    private static final int END_OF_MONTH = 28;

    /**
     * Getter Method for current calendar value.
     *
     * @param raw {@link SimpleRawValues}.
     */
    public final DatePoint getCurrentCalendar(final SimpleRawValues raw) {
        return raw.getCurrentDate();
    }

    /**
     * Method to check and compares different dates.
     *
     * @param raw     {@link SimpleRawValues}.
     * @param dueDate {@link DatePoint}.
     * @param data    {@link IDeviceRuntimeData}.
     */
    public final EnumParameterErrorMessage checkDate(final SimpleRawValues raw, final DatePoint dueDate,
                                                     final IDeviceRuntimeData<?, ?> data) {
        final DatePoint current = getCurrentCalendar(raw);
        // Compares full timestamps, so a due date earlier on the current day is rejected too.
        if (dueDate.getTimeInMillis() < current.getTimeInMillis()) {
            return EnumParameterErrorMessage.VALUE_DUE_DATE_BEFORE_CURRENT_DATE;
        }
        final int newDueDate = dueDate.getDay();
        // Days 29 to 31 are rejected only for module type 0x80 or 0x81 with main firmware below
        // 0x13; other devices accept them.
        if (newDueDate > END_OF_MONTH) {
            final int moduleType = data.getDeviceRadioModuleType();
            final int firmwareVersionMain = data.getDeviceFirmwareVersionMain();
            if ((moduleType == 0x80 || moduleType == 0x81) && firmwareVersionMain < 0x13) {
                return EnumParameterErrorMessage.VALUE_OUT_OF_RANGE;
            }
        }
        return null;
    }
}
