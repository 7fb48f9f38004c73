package com.evnevan.device.module.izar.rc.pulse.g4.context;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceModel;
import com.evnevan.device.module.izar.rc.pulse.g4.Annotations;
import com.evnevan.device.module.izar.rc.pulse.g4.EnumParameters;
import com.evnevan.device.module.izar.rc.pulse.g4.EnumRamVariables;
import com.evnevan.device.module.izar.rc.pulse.g4.IRamData;
import com.evnevan.device.module.util.internal.LifetimeCalculator;

/**
 * The lifetime context represents the parameter part of the lifetime estimation. The lifetime stored in the ram data
 * is recalculated with a factor when the frame configuration or the radio state changes.
 */
public final class ContextLifetime {

    /**
     * {@link ramData} is injected by the runtime model and the device engine
     */
    @Annotations.DeviceInject
    private IRamData ramData;

    /**
     * {@link deviceModel} is used to access fields related to the application
     */
    @Annotations.DeviceInject
    private DeviceModel deviceModel;

    /**
     * {@link formerEnhancedFrameType} is to store the byte.
     */
    private Long formerEnhancedFrameType;

    /**
     * {@link formerAmountOfShort} is to store short frames.
     */
    private Long formerAmountOfShort;

    /**
     * {@link formerLifetime} is to store the values of the lifetime parameter.
     */
    private Long formerLifetime;

    /** {@link formerRadioEnabled} is to store the information of the radio. */
    private Boolean formerRadioEnabled;

    /**
     * This method returns the life time from the ram data.
     *
     * @return Returns the life time.
     */
    private Long getLifeDaysFromRam() {
        // Ram data holds the remaining lifetime in days.
        return ramData.getLifetime().getTypeC(false).longValue();
    }

    /**
     * Checks whether bit 0 of the frame type is set.
     *
     * @param aByteFrame
     *            The current frame type.
     * @return Returns true if bit 0 is set.
     */
    private boolean matchSettings_long(long aByteFrame) {
        if ((aByteFrame & 0x01) == 0x01) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Checks whether bit 1 of the frame type is set and the amount of short frames is 5.
     *
     * @param aByteFrame
     *            This parameter takes the current frame type to compare it with the later given amount of short frames.
     * @param amountOfShort
     *            The amount of short frames.
     * @return Returns true or false. TRUE stands for 5 short to 1 very long frame.
     */
    private boolean matchSettings_5Short_1VeryLong(long aByteFrame,
            long amountOfShort) {

        if ((aByteFrame & 0x02) != 0x02) {
            return false;
        }
        else {
            if (amountOfShort != 5) {
                return false;
            }
            else {
                return true;
            }
        }
    }

    /**
     * Checks whether bit 1 of the frame type is set and the amount of short frames is 0.
     *
     * @param aByteFrame
     *            This parameter takes the current frame type to compare it with the later amount of short frames.
     * @param amountOfShort
     *            The amount of short frames.
     * @return Returns true or false. TRUE stands for no short frames.
     */
    private boolean matchSettings_noShort(long aByteFrame, long amountOfShort) {

        if ((aByteFrame & 0x02) != 0x02) {
            return false;
        }
        else {
            if (amountOfShort != 0) {
                return false;
            }
            else {
                return true;
            }
        }
    }

    /**
     * This method returns the radio status from the "ram data". The radio is on if bit 0 of the RF control is set.
     *
     * @return Returns true if the radio is on.
     */
    private Boolean getRadioEnabled() {
        return (ramData.getRFControl().getTypeC().intValue() & 0x01) == 0x01;
    }

    /**
     * This method returns the value for the life time. On the first call the current frame settings, lifetime and
     * radio state are remembered.
     *
     * @return Returns the value of the life time.
     */
    @Annotations.RawGetter(EnumParameters.LIFETIME)
    public Double getRawValue() {
        // The former* snapshots are taken only here. The change handlers unbox them, so this
        // getter must run before either handler is called.
        if (formerEnhancedFrameType == null) {
            // The first byte of the frame type is masked to the range 0..255 so the bit tests
            // below see it unsigned.
            formerEnhancedFrameType = (long) (ramData.getRFMobileFrameConfigurationFrameType().getByteArray()[0] & 0xff);
        }
        if (formerAmountOfShort == null) {
            formerAmountOfShort = ramData.getRFMobileFrameConfigurationFrameGap().getTypeC(false).longValue();
        }
        if (formerLifetime == null) {
            formerLifetime = this.getLifeDaysFromRam();
        }
        if (formerRadioEnabled == null) {
            formerRadioEnabled = getRadioEnabled();
        }

        Long rawLifeTimeLeft = getLifeDaysFromRam();
        double maxLifeTimeRange;
        // devices with priority 126 use a maximum range of 16 instead of 15
        if (deviceModel.getDescriptor().getPriority().intValue() == 126) {
            maxLifeTimeRange = 16d;
        }
        else {
            maxLifeTimeRange = 15d;
        }

        // The day count is rounded by LifetimeCalculator and then clamped to 0..maxLifeTimeRange.
        Double roundedLifeTime = LifetimeCalculator.roundDaysToSemester(rawLifeTimeLeft.doubleValue(), 0d, maxLifeTimeRange);

        return LifetimeCalculator.checkRange(roundedLifeTime.doubleValue(), 0d, maxLifeTimeRange);
    }

    /**
     * Returns the correct composed number for the new calculation.
     *
     * @param aByteFrame
     *            Frame type used for calculation.
     * @param amountOfShort
     *            Amount of the short frames used for calculation.
     * @return Returns the correct factor depending on the device priority, frame type and frame gap (amount of short
     *         frames).
     */
    private Double getFactor(long aByteFrame, long amountOfShort) {

        double factor = 1.0;

        // Priority 126 takes its factor regardless of the frame settings.
        if (deviceModel.getDescriptor().getPriority().intValue() == 126) {
            factor = 0.7079646017699115;
        }
        else if (matchSettings_5Short_1VeryLong(aByteFrame, amountOfShort)) {
            factor = 0.552305053969535;
        }
        else if (matchSettings_long(aByteFrame)) {
            factor = 0.4786643801069303;
        }
        else if (matchSettings_noShort(aByteFrame, amountOfShort)) {
            factor = 0.552305053969535;
        }

        return factor;
    }

    /**
     * @param rawLifeTimeLeft
     *            Sets the value to the correct {@link HexString} object.
     */
    private void setRawValue(Long rawLifeTimeLeft) {

        HexString lifeTimeLeft = ramData.getLifetime();
        lifeTimeLeft.setTypeB(rawLifeTimeLeft, false);
        ramData.setLifetime(lifeTimeLeft);
    }

    /**
     * Recalculates the lifetime with the ratio of the new and the former factor when the frame configuration changes.
     */
    @Annotations.RamChange(value = EnumParameters.LIFETIME, ramVariables = { EnumRamVariables.RF_MOBILE_FRAME_CONFIGURATION_FRAME_TYPE, EnumRamVariables.RF_MOBILE_FRAME_CONFIGURATION_FRAME_GAP })
    public void onChangeParameter() {

        long newByteFrame = ramData.getRFMobileFrameConfigurationFrameType().getByteArray()[0] & 0xff;
        long newAmountOfShort = ramData.getRFMobileFrameConfigurationFrameGap().getTypeC(false).intValue();

        Double newFactor = getFactor(newByteFrame, newAmountOfShort);
        // Uses the frame settings remembered from the previous change, so repeated changes apply
        // successive ratios.
        Double formerFactor = getFactor(formerEnhancedFrameType.intValue(), formerAmountOfShort.intValue());

        Long calculatedLifeTime = getLifeDaysFromRam();
        if (newFactor != null && formerFactor != null) {
            // Only the ratio of the two factors is applied. For example, 1000 days with a former
            // factor of 1.0 and a new factor of 0.552305053969535 becomes round(552.3) = 552. For
            // priority 126 the ratio is 1 and the value is unchanged.
            calculatedLifeTime = Math.round(calculatedLifeTime.doubleValue() * (newFactor / formerFactor));
            setRawValue(calculatedLifeTime);
        }

        // The new settings become the baseline for the next frame change.
        formerAmountOfShort = newAmountOfShort;
        formerEnhancedFrameType = newByteFrame;
        formerLifetime = calculatedLifeTime;
    }

    /**
     * This method informs about the change if the radio is on or off.
     */
    @Annotations.RamChange(value = EnumParameters.LIFETIME, ramVariables = { EnumRamVariables.RF_CONTROL })
    public void onChangeOnOff() {

        int newByteFrame = ramData.getRFMobileFrameConfigurationFrameType().getByteArray()[0] & 0xff;
        int newAmountOfShort = ramData.getRFMobileFrameConfigurationFrameGap().getTypeC(false).intValue();
        boolean newRadioEnabled = getRadioEnabled();

        Double newFactor = getFactor(newByteFrame, newAmountOfShort);

        Long calculatedLifeTime = getLifeDaysFromRam();
        // Switching the radio on multiplies by the current factor and switching it off divides by
        // it. Each step rounds, so a round trip can drift. For example, 1000 days with factor
        // 0.4786643801069303 becomes 479 and then 1001.
        if (newRadioEnabled && !formerRadioEnabled) {
            calculatedLifeTime = Math.round(calculatedLifeTime.doubleValue() * newFactor);
        }
        else if (!newRadioEnabled && formerRadioEnabled) {
            calculatedLifeTime = Math.round(calculatedLifeTime.doubleValue() / newFactor);
        }
        // Written back even when the radio state did not change, in which case the value stays the
        // same.
        setRawValue(calculatedLifeTime);

        // Only the radio baseline is updated here; the frame baseline stays as it was.
        formerRadioEnabled = newRadioEnabled;
        formerLifetime = calculatedLifeTime;
    }

    /**
     * Getter for {@link ramData}
     * 
     * @return the ramData
     */
    protected IRamData getRamData() {
        return ramData;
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
     * Getter for {@link deviceModel}
     * 
     * @return the deviceModel
     */
    protected DeviceModel getDeviceModel() {
        return deviceModel;
    }

    /**
     * Mutator method for the field {@link deviceModel}
     *
     * @param deviceModel
     *            DeviceModel
     */
    protected void setDeviceModel(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }
}
