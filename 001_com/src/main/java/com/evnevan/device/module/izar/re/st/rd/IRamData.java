/*
 * Gives typed access to the sensor module's RAM: each getter and setter is bound by its annotation
 * to one EnumRamVariables constant, and each call reads or writes that variable as a HexString.
 * Variables with only a getter, such as the temperatures and the sensor alarm, are read-only
 * through this interface, while USER_PASS and RF_KEY have only setters. SimpleRawValues turns
 * these raw values into dates, times and temperatures.
 */
package com.evnevan.device.module.izar.re.st.rd;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.iface.device.common.IGenericRamData;

/**
 * The RAM of the sensor module; the device model implements it by a proxy that reads and writes the
 * RAM variable named in each annotation. Values are most significant byte first.
 */
public interface IRamData extends IGenericRamData<EnumRamVariables> {

    /**
     * A two-byte value that SimpleRawValues decodes and encodes as type G.
     */
    @Annotations.RamGetter(EnumRamVariables.CURRENT_DATE)
    HexString getCurrentDate();

    @Annotations.RamSetter(EnumRamVariables.CURRENT_DATE)
    void setCurrentDate(HexString value);

    /**
     * Minutes and hours are separate one-byte variables, so writing a full time takes both
     * setters.
     */
    @Annotations.RamGetter(EnumRamVariables.CURRENT_TIME_MINUTES)
    HexString getCurrentTimeMinutes();

    @Annotations.RamSetter(EnumRamVariables.CURRENT_TIME_MINUTES)
    void setCurrentTimeMinutes(HexString value);

    @Annotations.RamGetter(EnumRamVariables.CURRENT_TIME_HOURS)
    HexString getCurrentTimeHours();

    @Annotations.RamSetter(EnumRamVariables.CURRENT_TIME_HOURS)
    void setCurrentTimeHours(HexString value);

    @Annotations.RamGetter(EnumRamVariables.CURRENT_TEMPERATURE)
    HexString getCurrentTemperature();

    @Annotations.RamGetter(EnumRamVariables.AVERAGE_TEMPERATURE)
    HexString getAverageTemperature();

    @Annotations.RamGetter(EnumRamVariables.MIN_TEMPERATURE)
    HexString getMinTemperature();

    @Annotations.RamGetter(EnumRamVariables.MAX_TEMPERATURE)
    HexString getMaxTemperature();

    @Annotations.RamGetter(EnumRamVariables.SENSOR_ALARM)
    HexString getSensorAlarm();

    @Annotations.RamGetter(EnumRamVariables.ALARM_REQUEST_RANDOMIZE_GEN_REPETITION_PERIOD)
    HexString getAlarmRequestRandomizeGenRepetitionPeriod();

    @Annotations.RamSetter(EnumRamVariables.ALARM_REQUEST_RANDOMIZE_GEN_REPETITION_PERIOD)
    void setAlarmRequestRandomizeGenRepetitionPeriod(HexString value);

    /**
     * The remaining lifetime can be written here, unlike the alarm and temperature readings.
     */
    @Annotations.RamGetter(EnumRamVariables.REMAINING_LIFETIME_DAYS)
    HexString getRemainingLifetimeDays();

    @Annotations.RamSetter(EnumRamVariables.REMAINING_LIFETIME_DAYS)
    void setRemainingLifetimeDays(HexString value);

    @Annotations.RamGetter(EnumRamVariables.IC)
    HexString getIc();

    @Annotations.RamGetter(EnumRamVariables.IV)
    HexString getIv();

    @Annotations.RamGetter(EnumRamVariables.QN)
    HexString getQn();

    @Annotations.RamGetter(EnumRamVariables.QL)
    HexString getQl();

    @Annotations.RamGetter(EnumRamVariables.S_BATTERY_DATA)
    HexString getSBatteryData();

    /**
     * The annotation, not the method name, picks the variable, so the name's capitals do not
     * matter to the binding.
     */
    @Annotations.RamGetter(EnumRamVariables.STOC_DELAY)
    HexString getSTOCDELAY();

    @Annotations.RamSetter(EnumRamVariables.USER_PASS)
    void setUserPAss(HexString value);

    @Annotations.RamSetter(EnumRamVariables.RF_KEY)
    void setRFKey(HexString value);
}
