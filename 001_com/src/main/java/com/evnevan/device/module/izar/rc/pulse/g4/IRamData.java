/*
 * Declares typed access to this device's RAM variables. Each variable named by an EnumRamVariables
 * constant gets a getter that returns a HexString and a setter that takes one, and both carry that
 * same constant in their annotation. The interface extends IGenericRamData bound to
 * EnumRamVariables, so the annotation keys and the generic type use the same enum. No method here
 * converts or checks a value: each reads or writes the raw HexString as it is. A new variable is
 * added as one more getter/setter pair that shares one constant.
 */
package com.evnevan.device.module.izar.rc.pulse.g4;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.iface.device.common.IGenericRamData;

public interface IRamData extends IGenericRamData<EnumRamVariables> {

    /**
     * DIF and VIF open the list and are handled like every other entry, as a HexString whose
     * length and encoding this interface does not fix.
     */
    @Annotations.RamGetter(EnumRamVariables.DIF)
    public HexString getDIF();

    /**
     * Every setter takes the same constant as the getter just above it, so the two methods of a
     * pair must name one variable and be changed together.
     */
    @Annotations.RamSetter(EnumRamVariables.DIF)
    public void setDIF(HexString value);

    @Annotations.RamGetter(EnumRamVariables.VIF)
    public HexString getVIF();

    @Annotations.RamSetter(EnumRamVariables.VIF)
    public void setVIF(HexString value);

    /**
     * The volume is exposed as a raw HexString, not as a number, so a caller gets or supplies the
     * encoded value and reads any number out of it on its own.
     */
    @Annotations.RamGetter(EnumRamVariables.VOLUME)
    public HexString getVolume();

    @Annotations.RamSetter(EnumRamVariables.VOLUME)
    public void setVolume(HexString value);

    @Annotations.RamGetter(EnumRamVariables.MANUFACTURER_SPECIFIC_CONTAINER)
    public HexString getManufacturerSpecificContainer();

    @Annotations.RamSetter(EnumRamVariables.MANUFACTURER_SPECIFIC_CONTAINER)
    public void setManufacturerSpecificContainer(HexString value);

    /**
     * The DM_ constants keep that prefix in their method names (getDMFBHeader,
     * getDMBIDLeakDetection). Searching for the prefix finds the constant behind a method.
     */
    @Annotations.RamGetter(EnumRamVariables.DM_FB_HEADER)
    public HexString getDMFBHeader();

    @Annotations.RamSetter(EnumRamVariables.DM_FB_HEADER)
    public void setDMFBHeader(HexString value);

    @Annotations.RamGetter(EnumRamVariables.DM_BID_LEAK_DETECTION)
    public HexString getDMBIDLeakDetection();

    @Annotations.RamSetter(EnumRamVariables.DM_BID_LEAK_DETECTION)
    public void setDMBIDLeakDetection(HexString value);

    /**
     * NUMBER_OF_EVENT through CUMULATED_LEAKAGE_VOLUME are six separate constants, each with its
     * own pair, and this interface groups them only by their order.
     */
    @Annotations.RamGetter(EnumRamVariables.NUMBER_OF_EVENT)
    public HexString getNumberOfEvent();

    @Annotations.RamSetter(EnumRamVariables.NUMBER_OF_EVENT)
    public void setNumberOfEvent(HexString value);

    @Annotations.RamGetter(EnumRamVariables.TIMESTAMP_START)
    public HexString getTimestampStart();

    @Annotations.RamSetter(EnumRamVariables.TIMESTAMP_START)
    public void setTimestampStart(HexString value);

    @Annotations.RamGetter(EnumRamVariables.EVENT_NUMBER_OF_DAYS)
    public HexString getEventNumberOfDays();

    @Annotations.RamSetter(EnumRamVariables.EVENT_NUMBER_OF_DAYS)
    public void setEventNumberOfDays(HexString value);

    /**
     * CALCULATED_NUMBER_OF_DAYS is a constant of its own, apart from EVENT_NUMBER_OF_DAYS above,
     * so the two day counts are read and written through different methods.
     */
    @Annotations.RamGetter(EnumRamVariables.CALCULATED_NUMBER_OF_DAYS)
    public HexString getCalculatedNumberOfDays();

    @Annotations.RamSetter(EnumRamVariables.CALCULATED_NUMBER_OF_DAYS)
    public void setCalculatedNumberOfDays(HexString value);

    @Annotations.RamGetter(EnumRamVariables.EVENT_LEAKAGE_VOLUME)
    public HexString getEventLeakageVolume();

    @Annotations.RamSetter(EnumRamVariables.EVENT_LEAKAGE_VOLUME)
    public void setEventLeakageVolume(HexString value);

    /**
     * The cumulated leakage volume is kept apart from the event leakage volume, and the interface
     * declares no call that derives one from the other.
     */
    @Annotations.RamGetter(EnumRamVariables.CUMULATED_LEAKAGE_VOLUME)
    public HexString getCumulatedLeakageVolume();

    @Annotations.RamSetter(EnumRamVariables.CUMULATED_LEAKAGE_VOLUME)
    public void setCumulatedLeakageVolume(HexString value);

    @Annotations.RamGetter(EnumRamVariables.DM_BID_ENERGY_PROFILE_INCREMENT)
    public HexString getDMBIDEnergyProfileIncrement();

    @Annotations.RamSetter(EnumRamVariables.DM_BID_ENERGY_PROFILE_INCREMENT)
    public void setDMBIDEnergyProfileIncrement(HexString value);

    /**
     * SC_UNIT and SC_VALUE, and EC_MULTIPLIER, EC_SIZE and EC_NUMBER below, are distinct from the
     * DUE_DATE_SC_* and DUE_DATE_EC_* constants further down. Writing one of these setters names a
     * different variable from its DUE_DATE_ counterpart.
     */
    @Annotations.RamGetter(EnumRamVariables.SC_UNIT)
    public HexString getSCUnit();

    @Annotations.RamSetter(EnumRamVariables.SC_UNIT)
    public void setSCUnit(HexString value);

    @Annotations.RamGetter(EnumRamVariables.SC_VALUE)
    public HexString getSCValue();

    @Annotations.RamSetter(EnumRamVariables.SC_VALUE)
    public void setSCValue(HexString value);

    @Annotations.RamGetter(EnumRamVariables.EC_MULTIPLIER)
    public HexString getECMultiplier();

    @Annotations.RamSetter(EnumRamVariables.EC_MULTIPLIER)
    public void setECMultiplier(HexString value);

    @Annotations.RamGetter(EnumRamVariables.EC_SIZE)
    public HexString getECSize();

    @Annotations.RamSetter(EnumRamVariables.EC_SIZE)
    public void setECSize(HexString value);

    @Annotations.RamGetter(EnumRamVariables.EC_NUMBER)
    public HexString getECNumber();

    @Annotations.RamSetter(EnumRamVariables.EC_NUMBER)
    public void setECNumber(HexString value);

    @Annotations.RamGetter(EnumRamVariables.DATE_TIME_LAST_INCREMENT_ENDS)
    public HexString getDateTimeLastIncrementEnds();

    @Annotations.RamSetter(EnumRamVariables.DATE_TIME_LAST_INCREMENT_ENDS)
    public void setDateTimeLastIncrementEnds(HexString value);

    /**
     * The latest profile increment value and PROFILE_INCREMENT_VALUE_1 and _2 are three separate
     * entries. The interface offers no indexed access, so each slot has its own named methods.
     */
    @Annotations.RamGetter(EnumRamVariables.LATEST_PROFILE_INCREMENT_VALUE)
    public HexString getLatestProfileIncrementValue();

    @Annotations.RamSetter(EnumRamVariables.LATEST_PROFILE_INCREMENT_VALUE)
    public void setLatestProfileIncrementValue(HexString value);

    @Annotations.RamGetter(EnumRamVariables.PROFILE_INCREMENT_VALUE_1)
    public HexString getProfileIncrementValue1();

    @Annotations.RamSetter(EnumRamVariables.PROFILE_INCREMENT_VALUE_1)
    public void setProfileIncrementValue1(HexString value);

    @Annotations.RamGetter(EnumRamVariables.PROFILE_INCREMENT_VALUE_2)
    public HexString getProfileIncrementValue2();

    @Annotations.RamSetter(EnumRamVariables.PROFILE_INCREMENT_VALUE_2)
    public void setProfileIncrementValue2(HexString value);

    @Annotations.RamGetter(EnumRamVariables.RF_CONTROL)
    public HexString getRFControl();

    @Annotations.RamSetter(EnumRamVariables.RF_CONTROL)
    public void setRFControl(HexString value);

    @Annotations.RamGetter(EnumRamVariables.RF_INSTALLATION_TIMEOUT)
    public HexString getRFInstallationTimeout();

    @Annotations.RamSetter(EnumRamVariables.RF_INSTALLATION_TIMEOUT)
    public void setRFInstallationTimeout(HexString value);

    @Annotations.RamGetter(EnumRamVariables.RF_SENDING_SERVICES)
    public HexString getRFSendingServices();

    @Annotations.RamSetter(EnumRamVariables.RF_SENDING_SERVICES)
    public void setRFSendingServices(HexString value);

    /**
     * getPERIODMOBILE, getR3PERIODFIXED and getR4PERIODFIXED keep the upper-case spelling of their
     * constants, unlike most getters here, so searching by the usual camel-case form misses them.
     */
    @Annotations.RamGetter(EnumRamVariables.PERIOD_MOBILE)
    public HexString getPERIODMOBILE();

    @Annotations.RamSetter(EnumRamVariables.PERIOD_MOBILE)
    public void setPERIODMOBILE(HexString value);

    @Annotations.RamGetter(EnumRamVariables.R3_PERIOD_FIXED)
    public HexString getR3PERIODFIXED();

    @Annotations.RamSetter(EnumRamVariables.R3_PERIOD_FIXED)
    public void setR3PERIODFIXED(HexString value);

    @Annotations.RamGetter(EnumRamVariables.R4_PERIOD_FIXED)
    public HexString getR4PERIODFIXED();

    @Annotations.RamSetter(EnumRamVariables.R4_PERIOD_FIXED)
    public void setR4PERIODFIXED(HexString value);

    /**
     * R4SLOT_CFG_FRAMES_PER_BURST and R4SLOT_CFG_SLOT_DISTANCE are two independent pairs, even
     * though their names share a prefix.
     */
    @Annotations.RamGetter(EnumRamVariables.R4SLOT_CFG_FRAMES_PER_BURST)
    public HexString getR4SLOTCFGFramesPerBurst();

    @Annotations.RamSetter(EnumRamVariables.R4SLOT_CFG_FRAMES_PER_BURST)
    public void setR4SLOTCFGFramesPerBurst(HexString value);

    @Annotations.RamGetter(EnumRamVariables.R4SLOT_CFG_SLOT_DISTANCE)
    public HexString getR4SLOTCFGSlotDistance();

    @Annotations.RamSetter(EnumRamVariables.R4SLOT_CFG_SLOT_DISTANCE)
    public void setR4SLOTCFGSlotDistance(HexString value);

    /**
     * The frame type and the frame gap of the mobile frame configuration are separate entries,
     * each written through its own setter.
     */
    @Annotations.RamGetter(EnumRamVariables.RF_MOBILE_FRAME_CONFIGURATION_FRAME_TYPE)
    public HexString getRFMobileFrameConfigurationFrameType();

    @Annotations.RamSetter(EnumRamVariables.RF_MOBILE_FRAME_CONFIGURATION_FRAME_TYPE)
    public void setRFMobileFrameConfigurationFrameType(HexString value);

    @Annotations.RamGetter(EnumRamVariables.RF_MOBILE_FRAME_CONFIGURATION_FRAME_GAP)
    public HexString getRFMobileFrameConfigurationFrameGap();

    @Annotations.RamSetter(EnumRamVariables.RF_MOBILE_FRAME_CONFIGURATION_FRAME_GAP)
    public void setRFMobileFrameConfigurationFrameGap(HexString value);

    @Annotations.RamGetter(EnumRamVariables.RF_SYNCHRONOUS_LONG_PERIOD)
    public HexString getRFSynchronousLongPeriod();

    @Annotations.RamSetter(EnumRamVariables.RF_SYNCHRONOUS_LONG_PERIOD)
    public void setRFSynchronousLongPeriod(HexString value);

    /**
     * The USERPASSWORD constant maps to getUserPassword and setUserPassword, whose spelling
     * differs from the constant name, and it is typed as a HexString like every other entry.
     */
    @Annotations.RamGetter(EnumRamVariables.USERPASSWORD)
    public HexString getUserPassword();

    @Annotations.RamSetter(EnumRamVariables.USERPASSWORD)
    public void setUserPassword(HexString value);

    @Annotations.RamGetter(EnumRamVariables.NEW_FULL_ERROR_STATE)
    public HexString getNewFullErrorState();

    @Annotations.RamSetter(EnumRamVariables.NEW_FULL_ERROR_STATE)
    public void setNewFullErrorState(HexString value);

    /**
     * SECONDS, MINUTES, HOURS and DATE are four separate entries. The interface has no call that
     * reads or writes them together, so a caller that sets a time makes one setter call for each
     * field.
     */
    @Annotations.RamGetter(EnumRamVariables.SECONDS)
    public HexString getSeconds();

    @Annotations.RamSetter(EnumRamVariables.SECONDS)
    public void setSeconds(HexString value);

    @Annotations.RamGetter(EnumRamVariables.MINUTES)
    public HexString getMinutes();

    @Annotations.RamSetter(EnumRamVariables.MINUTES)
    public void setMinutes(HexString value);

    @Annotations.RamGetter(EnumRamVariables.HOURS)
    public HexString getHours();

    @Annotations.RamSetter(EnumRamVariables.HOURS)
    public void setHours(HexString value);

    @Annotations.RamGetter(EnumRamVariables.DATE)
    public HexString getDate();

    @Annotations.RamSetter(EnumRamVariables.DATE)
    public void setDate(HexString value);

    @Annotations.RamGetter(EnumRamVariables.LIFETIME)
    public HexString getLifetime();

    @Annotations.RamSetter(EnumRamVariables.LIFETIME)
    public void setLifetime(HexString value);

    /**
     * DUE_DATE and DUE_DATE_TIME are different constants, so a due date and its time of day are
     * written through two setters.
     */
    @Annotations.RamGetter(EnumRamVariables.DUE_DATE)
    public HexString getDueDate();

    @Annotations.RamSetter(EnumRamVariables.DUE_DATE)
    public void setDueDate(HexString value);

    @Annotations.RamGetter(EnumRamVariables.DUE_DATE_TIME)
    public HexString getDueDateTime();

    @Annotations.RamSetter(EnumRamVariables.DUE_DATE_TIME)
    public void setDueDateTime(HexString value);

    @Annotations.RamGetter(EnumRamVariables.DUE_DATE_SC)
    public HexString getDueDateSC();

    @Annotations.RamSetter(EnumRamVariables.DUE_DATE_SC)
    public void setDueDateSC(HexString value);

    @Annotations.RamGetter(EnumRamVariables.DUE_DATE_SC_UNIT)
    public HexString getDueDateSCUnit();

    @Annotations.RamSetter(EnumRamVariables.DUE_DATE_SC_UNIT)
    public void setDueDateSCUnit(HexString value);

    @Annotations.RamGetter(EnumRamVariables.DUE_DATE_SC_VALUE)
    public HexString getDueDateSCValue();

    @Annotations.RamSetter(EnumRamVariables.DUE_DATE_SC_VALUE)
    public void setDueDateSCValue(HexString value);

    @Annotations.RamGetter(EnumRamVariables.DUE_DATE_EC)
    public HexString getDueDateEC();

    @Annotations.RamSetter(EnumRamVariables.DUE_DATE_EC)
    public void setDueDateEC(HexString value);

    @Annotations.RamGetter(EnumRamVariables.DUE_DATE_EC_MULTIPLIER)
    public HexString getDueDateECMultiplier();

    @Annotations.RamSetter(EnumRamVariables.DUE_DATE_EC_MULTIPLIER)
    public void setDueDateECMultiplier(HexString value);

    @Annotations.RamGetter(EnumRamVariables.DUE_DATE_EC_SIZE)
    public HexString getDueDateECSize();

    @Annotations.RamSetter(EnumRamVariables.DUE_DATE_EC_SIZE)
    public void setDueDateECSize(HexString value);

    @Annotations.RamGetter(EnumRamVariables.DUE_DATE_EC_NUMBER)
    public HexString getDueDateECNumber();

    @Annotations.RamSetter(EnumRamVariables.DUE_DATE_EC_NUMBER)
    public void setDueDateECNumber(HexString value);

    /**
     * The alarm and leakage thresholds carry their unit only in the constant name (DAYS, MINUTES).
     * The HexString itself holds no unit.
     */
    @Annotations.RamGetter(EnumRamVariables.ALARM_DURATION_DAYS)
    public HexString getAlarmDurationDays();

    @Annotations.RamSetter(EnumRamVariables.ALARM_DURATION_DAYS)
    public void setAlarmDurationDays(HexString value);

    @Annotations.RamGetter(EnumRamVariables.LEAKAGE_THRESHOLD_MINUTES)
    public HexString getLeakageThresholdMinutes();

    @Annotations.RamSetter(EnumRamVariables.LEAKAGE_THRESHOLD_MINUTES)
    public void setLeakageThresholdMinutes(HexString value);

    @Annotations.RamGetter(EnumRamVariables.LEAKAGE_ANALYSIS_DURATION_DAYS)
    public HexString getLeakageAnalysisDurationDays();

    @Annotations.RamSetter(EnumRamVariables.LEAKAGE_ANALYSIS_DURATION_DAYS)
    public void setLeakageAnalysisDurationDays(HexString value);

    @Annotations.RamGetter(EnumRamVariables.STOPPED_METER_THRESHOLD_DAYS)
    public HexString getStoppedMeterThresholdDays();

    @Annotations.RamSetter(EnumRamVariables.STOPPED_METER_THRESHOLD_DAYS)
    public void setStoppedMeterThresholdDays(HexString value);

    /**
     * OVERFLOWRATE maps to getOverflowrate, with lower-case "rate". The same pattern holds for the
     * underflow entries below.
     */
    @Annotations.RamGetter(EnumRamVariables.OVERFLOWRATE)
    public HexString getOverflowrate();

    @Annotations.RamSetter(EnumRamVariables.OVERFLOWRATE)
    public void setOverflowrate(HexString value);

    @Annotations.RamGetter(EnumRamVariables.OVERFLOWRATE_DURATION_MINUTES)
    public HexString getOverflowrateDurationMinutes();

    @Annotations.RamSetter(EnumRamVariables.OVERFLOWRATE_DURATION_MINUTES)
    public void setOverflowrateDurationMinutes(HexString value);

    @Annotations.RamGetter(EnumRamVariables.UNDERFLOWRATE)
    public HexString getUnderflowrate();

    @Annotations.RamSetter(EnumRamVariables.UNDERFLOWRATE)
    public void setUnderflowrate(HexString value);

    @Annotations.RamGetter(EnumRamVariables.UNDERFLOWRATE_DURATION)
    public HexString getUnderflowrateDuration();

    @Annotations.RamSetter(EnumRamVariables.UNDERFLOWRATE_DURATION)
    public void setUnderflowrateDuration(HexString value);

    /**
     * The backflow entry's constant name ends in PULSES, while the neighbouring duration entries
     * end in MINUTES or have no unit suffix.
     */
    @Annotations.RamGetter(EnumRamVariables.BACKFLOW_DURATION_PULSES)
    public HexString getBackflowDurationPulses();

    @Annotations.RamSetter(EnumRamVariables.BACKFLOW_DURATION_PULSES)
    public void setBackflowDurationPulses(HexString value);

    /**
     * The ownership number is split into five pairs: DIF, VIF, VIFE, LENGTH and the number itself.
     * The interface ties none of them to the others.
     */
    @Annotations.RamGetter(EnumRamVariables.OWNERSHIP_NUMBER_DIF)
    public HexString getOwnershipNumberDIF();

    @Annotations.RamSetter(EnumRamVariables.OWNERSHIP_NUMBER_DIF)
    public void setOwnershipNumberDIF(HexString value);

    @Annotations.RamGetter(EnumRamVariables.OWNERSHIP_NUMBER_VIF)
    public HexString getOwnershipNumberVIF();

    @Annotations.RamSetter(EnumRamVariables.OWNERSHIP_NUMBER_VIF)
    public void setOwnershipNumberVIF(HexString value);

    @Annotations.RamGetter(EnumRamVariables.OWNERSHIP_NUMBER_VIFE)
    public HexString getOwnershipNumberVIFE();

    @Annotations.RamSetter(EnumRamVariables.OWNERSHIP_NUMBER_VIFE)
    public void setOwnershipNumberVIFE(HexString value);

    @Annotations.RamGetter(EnumRamVariables.OWNERSHIP_NUMBER_LENGTH)
    public HexString getOwnershipNumberLength();

    @Annotations.RamSetter(EnumRamVariables.OWNERSHIP_NUMBER_LENGTH)
    public void setOwnershipNumberLength(HexString value);

    @Annotations.RamGetter(EnumRamVariables.OWNERSHIP_NUMBER)
    public HexString getOwnershipNumber();

    @Annotations.RamSetter(EnumRamVariables.OWNERSHIP_NUMBER)
    public void setOwnershipNumber(HexString value);

    /**
     * NUMERATOR and DENOMINATOR are stored as two separate HexStrings. The interface forms no
     * ratio and declares nothing about a zero denominator.
     */
    @Annotations.RamGetter(EnumRamVariables.NUMERATOR)
    public HexString getNumerator();

    @Annotations.RamSetter(EnumRamVariables.NUMERATOR)
    public void setNumerator(HexString value);

    @Annotations.RamGetter(EnumRamVariables.DENOMINATOR)
    public HexString getDenominator();

    @Annotations.RamSetter(EnumRamVariables.DENOMINATOR)
    public void setDenominator(HexString value);

    @Annotations.RamGetter(EnumRamVariables.PULSE_WEIGHT_VIF)
    public HexString getPulseWeightVIF();

    @Annotations.RamSetter(EnumRamVariables.PULSE_WEIGHT_VIF)
    public void setPulseWeightVIF(HexString value);

    /**
     * COUNTER_INDEX closes the list, with a pair shaped like all the others.
     */
    @Annotations.RamGetter(EnumRamVariables.COUNTER_INDEX)
    public HexString getCounterIndex();

    @Annotations.RamSetter(EnumRamVariables.COUNTER_INDEX)
    public void setCounterIndex(HexString value);

}
