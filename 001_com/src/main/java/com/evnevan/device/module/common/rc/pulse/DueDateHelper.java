/*
 * Reads and writes a weekly due date held in a device RAM variable, using one of two encodings
 * chosen by setMciMode. With MCI mode on and firmware 7 or higher, the variable holds a full type
 * G date. Otherwise it holds a day offset from a reference date, which is read back only when it
 * is between 0 and 6.
 */
package com.evnevan.device.module.common.rc.pulse;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DatePoint;
import com.bridetra.metering.izar.module.internal.iface.device.common.IGenericRamData;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.evnevan.device.module.common.types.EnumWeekDay;

import java.util.Calendar;

public final class DueDateHelper<E extends IEnumParameters> {

	/**
	 * Keeps the low five bits of the counter, so 35 is stored as 35 & 0x1F = 3.
	 */
	private static final int DAY_MASK = 0x1F;

	private int firmware = 0;
	private boolean mciMode = false;

	public final void setMciMode(boolean mciMode, int firmwareVersion) {
		this.mciMode = mciMode;
		if (this.mciMode) {
			firmware = firmwareVersion;
		} else {
			// Integer.MIN_VALUE keeps firmware below 7, so reads take the legacy path whenever MCI
			// mode is off.
			firmware = Integer.MIN_VALUE;
		}
	}

	public final void setWeeklyDayCounter(IGenericRamData<E> deviceRamData, E param, DatePoint referenceDate, int relativeCounterValue) {
		HexString temp = null;
		// Without an earlier setMciMode call, mciMode is false and firmware is 0, so both writing
		// and reading use the counter form.
		if (mciMode && firmware >= 7) {
			temp = new HexString(new int[] { 0x00, 0x00 });
			// A zero offset stores the reference date itself. Any other offset moves the date by
			// that many days, so 3 days after a Monday gives a Thursday.
			if (relativeCounterValue == 0) {
				temp.setTypeG(referenceDate, false);
			} else {
				Calendar tmpDueDate = referenceDate.toCalendar();
				tmpDueDate.add(Calendar.DAY_OF_YEAR, relativeCounterValue);
				temp.setTypeG(new DatePoint(tmpDueDate), false);
			}
		} else {
			temp = new HexString(new byte[] { (byte) 0, (byte) (relativeCounterValue & DAY_MASK) });
		}
		deviceRamData.setRamVariableValue(param, temp);
	}

	/**
	 * Turns a target weekday into a day count from the reference date's weekday, then stores it
	 * through the counter overload.
	 */
	public final void setWeeklyDayCounter(IGenericRamData<E> deviceRamData, E param, DatePoint referenceDate, EnumWeekDay relativeDayDifference) {
		EnumWeekDay fromDateDueDate = EnumWeekDay.getWeekDayFromDate(referenceDate);
		int differenceDays = EnumWeekDay.calculateDifference(fromDateDueDate, relativeDayDifference);
		setWeeklyDayCounter(deviceRamData, param, referenceDate, differenceDays);
	}

	public final EnumWeekDay getWeekDay(IGenericRamData<E> deviceRamData, E param, DatePoint referenceDate) {
		DatePoint weekDayDueDate = getWeekDayDueDate(deviceRamData, param, referenceDate);
		return EnumWeekDay.getWeekDayFromDate(weekDayDueDate);
	}

	public final DatePoint getWeekDayDueDate(IGenericRamData<E> deviceRamData, E param, DatePoint referenceDate) {
		HexString ramVariableValue = deviceRamData.getRamVariableValue(param);
		if (firmware < 7) {
			// legacy mode
			int typeC = ramVariableValue.getTypeC(false).intValue();
			// Only values 0 to 6 are taken as a day offset. Any other value falls through and is
			// read as a type G date.
			if (typeC >= 0 && typeC <= 6) {
				// This is the relative counter
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(referenceDate.getTimeInMillis());
				calendar.add(Calendar.DAY_OF_YEAR, typeC);
				return new DatePoint(calendar);
			}
		}
		// regular mode
		return ramVariableValue.getTypeG(false);
	}

}
