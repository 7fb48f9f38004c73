/*
 * Reports and recalculates the remaining lifetime held in RAM data. getRawValue reads the
 * remaining days. On its first call after construction or reset, it also snapshots the repetition
 * nibble, average sensor consumption, history flag and those days as the baseline configuration.
 * radioChanged runs when the repetition or options RAM variables change. It computes consumption
 * for both the baseline and the current settings, derives a new day count, and writes it back with
 * a 5-bit semester count. It reads the baseline fields directly, so getRawValue must have run
 * since the last reset.
 */
package com.evnevan.device.module.izar.rc.pulse.context;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.ParameterValidationException;
import com.evnevan.device.module.common.rc.pulse.RcLifetimeCalculator;
import com.evnevan.device.module.izar.rc.pulse.Annotations;
import com.evnevan.device.module.izar.rc.pulse.EnumParameters;
import com.evnevan.device.module.izar.rc.pulse.EnumRamVariables;
import com.evnevan.device.module.izar.rc.pulse.IRamData;
import com.evnevan.device.module.util.internal.LifetimeCalculator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * lifetime context.
 *
 */
public final class ContextLifetime {
    private static final Logger LOG = LoggerFactory.getLogger(ContextLifetime.class);
    @Annotations.DeviceInject
    private IDeviceModel deviceModel;
    @Annotations.DeviceInject
    private IRamData ramdata;
    @Annotations.DeviceInject
    private RcLifetimeCalculator lifetimeCalculator;

    /**
     * Baseline values are captured once by getRawValue and cleared by reset. radioChanged reads
     * them as the configuration the stored lifetime was based on, so they stay fixed while
     * settings are edited.
     */
    private Long initialLifeDaysLeft;
    private Long initialN;
    private Double initialIc;
    private Boolean initialHistory;

    /**
     * lifetime parameter getter.
     *
     * @return lifetime in semester
     */
    @Annotations.RawGetter(EnumParameters.LIFETIME)
    public final Double getRawValue() {
        // Remaining lifetime is kept in days in RAM; the baseline below is taken from the same
        // reading that is returned.
        long lifeDaysLeft = ramdata.getRemainingLifetime().getTypeC(false).longValue();

        // Each null check limits the capture to the first call after construction or reset; later
        // calls leave the baseline untouched even if RAM has changed.
        if (null == initialLifeDaysLeft) {
            initialLifeDaysLeft = lifeDaysLeft;
        }
        if (null == initialN) {
            // Only the low nibble of the repetition byte counts, so N ranges 0 to 15; for example
            // a byte 0x23 gives N = 3.
            initialN =
                HexString.getMasked(ramdata.getAlarmRequestRandomizeRepetition(), new HexString(new int[] { 0x0F })).getTypeB(false);
        }
        if (null == initialIc) {
            // The first byte is read unsigned and scaled by 0.05, so a raw 20 becomes 1.0 and 255
            // becomes 12.75.
            initialIc = (ramdata.getAvgSensorConsumption().getByteArray()[0] & 0xFF) * 0.05d;
        }
        if (null == initialHistory) {
            initialHistory = isHistoryEnabled(deviceModel, ramdata);
        }

        // The returned value is the current day count rounded by the shared calculator, not the
        // baseline.
        return LifetimeCalculator.roundDaysToSemester(lifeDaysLeft);
    }

    /**
     * verifies in if history is supported.
     *
     * @param deviceModel
     *        managing the device
     * @return {@link Boolean}
     */
    private static boolean isHistorySupported(final IDeviceModel deviceModel) {
        final int radioModuleType = deviceModel.getDeviceRuntimeData().getDeviceRadioModuleType().intValue();
        final int firmwareVersion = deviceModel.getDeviceRuntimeData().getDeviceFirmwareVersionMain().intValue();

        // Only radio module types 0x80 and 0x81 are gated on firmware; every other type is treated
        // as supporting history.
        if (radioModuleType == 0x80 || radioModuleType == 0x81) {
            if (firmwareVersion >= 0x12) { // starting with fw version 18
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Verifies in the history function is enabled.
     *
     * @param deviceModel
     *        needed for hardware descision.
     * @param data
     *        including the setting data bits
     * @return {@link Boolean} true or false
     */
    private static boolean isHistoryEnabled(final IDeviceModel deviceModel, final IRamData data) {
        // Both conditions are needed, so the options history bit is ignored on hardware where
        // isHistorySupported is false.
        if (isHistorySupported(deviceModel) && data.getOptionsHistory().getTypeD().booleanValue()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Calculates the remaining lifetime.
     * Validates and Persists the remaining lifetime and semesters values
     *
     * @throws ParameterValidationException
     *         in case the calculated energy value is not positive
     */

    @Annotations.RamChange(value = EnumParameters.LIFETIME, ramVariables = {
        EnumRamVariables.ALARMREQUESTRANDOMIZEREPETITION, EnumRamVariables.OPTIONS
    })
    public final void radioChanged() throws ParameterValidationException {
        int radioModuleType = deviceModel.getDeviceRuntimeData().getDeviceRadioModuleType().intValue();
        int fwmain = deviceModel.getDeviceRuntimeData().getDeviceFirmwareVersionMain().intValue();

        boolean isHistorySupported = isHistorySupported(deviceModel);
        long lifeDaysLeft = ramdata.getRemainingLifetime().getTypeC(false).longValue();
        double Iv;
        double Ql;
        double Qn;
        double Ic;
        double C0;
        double S;
        // Each consumption input is the first RAM byte read unsigned. Standby and sensor figures
        // are scaled by 0.05, so raw 10 gives 0.5, while the normal and long values stay raw.
        Iv = (ramdata.getConsumptionOEMStandby().getByteArray()[0] & 0xFF) * 0.05d;
        Qn = ramdata.getConsumptionOEMNormal().getByteArray()[0] & 0xFF;
        Ql = ramdata.getConsumptionOEMLong().getByteArray()[0] & 0xFF;
        // Correction factor S is half the raw byte, e.g. raw 3 gives 1.5.
        S = (ramdata.getIntensityCorrectionFactor().getByteArray()[0] & 0xFF) * 0.5d;
        // Current repetition nibble, used for the current-settings consumption while initialN
        // serves the baseline one.
        Long N =
            HexString.getMasked(ramdata.getAlarmRequestRandomizeRepetition(), new HexString(new int[] { 0x0F })).getTypeB(false);
        Ic = (ramdata.getAvgSensorConsumption().getByteArray()[0] & 0xFF) * 0.05d;
        C0 = ramdata.getInitCellCapacity().getTypeC(false).doubleValue() * 25;

        // The mean of the random table's unsigned bytes feeds both consumption calculations; an
        // empty table gives 0 / 0.0, which is NaN.
        byte[] arr = ramdata.getRandomTable().getByteArray();
        int sum = 0;
        for (byte b : arr) {
            sum += (b & 0xFF);
        }
        final double average = sum / (double) arr.length;

        final boolean settingsHistoryBit = isHistoryEnabled(deviceModel, ramdata);

        LOG.debug("Init Remaining Days: {}", initialLifeDaysLeft);
        LOG.debug("RemainingDays: {}", Long.valueOf(lifeDaysLeft));
        LOG.debug("Iv = {}", Double.valueOf(Iv));
        LOG.debug("Ic = {}", Double.valueOf(Ic));
        LOG.debug("Qn = {}", Double.valueOf(Qn));
        LOG.debug("Ql = {}", Double.valueOf(Ql));
        LOG.debug("S = {}", Double.valueOf(S));
        LOG.debug("N = {}", N);
        LOG.debug("C0 = {}", Double.valueOf(C0));
        LOG.debug("Sum = {}", Integer.valueOf(sum));
        LOG.debug("History: {}", Boolean.valueOf(settingsHistoryBit));
        LOG.debug("Radio module type : {}", Integer.valueOf(radioModuleType));
        LOG.debug("FW : {}", Integer.valueOf(fwmain));
        LOG.debug("History support : {}", Boolean.valueOf(isHistorySupported));

        // calculation is based on initial written lifetime value
        double Im0 = lifetimeCalculator.calculateIm(Iv, Qn, Ql, initialN, initialIc, average, initialHistory, isHistorySupported);

        // calculation is based on current requested configuration
        double Im = lifetimeCalculator.calculateIm(Iv, Qn, Ql, N, Ic, average, settingsHistoryBit, isHistorySupported);
        LOG.debug("Im = {}", Double.valueOf(Im0));
        LOG.debug("Im = {} (calculated)", Double.valueOf(Im));
        // Only the consumption for the current settings is checked; a non-positive value aborts
        // before any RAM write, leaving the stored lifetime unchanged.
        if (Im <= 0) {
            throw new ParameterValidationException(EnumParameterErrorMessage.VALUE_OUT_OF_RANGE,
                "Calculated negative energy value ", Double.valueOf(Im));
        }
        // calculate Cr
        double Cr = lifetimeCalculator.calculateCr(S, Im0, initialLifeDaysLeft.doubleValue());
        LOG.debug("Cr = {} (calculated)", Double.valueOf(Cr));

        // calculate remaining days
        long remainingDays = lifetimeCalculator.calculateDays(Cr, Im, S);
        LOG.debug("New Remaining Days: {} (calculated)", Long.valueOf(remainingDays));

        // 32767 is the largest value a signed 16-bit number holds; the count is then written into
        // a two-byte HexString.
        if (remainingDays > 32767) {
            remainingDays = 32767;
        }

        // Two zero bytes give setTypeB a two-byte buffer to fill with the day count.
        HexString daysHexStr = new HexString(new int[] { 0, 0 });
        daysHexStr.setTypeB(Long.valueOf(remainingDays), false);
        ramdata.setRemainingLifetime(daysHexStr);

        // The mask keeps the low 5 bits that hold the semester count.
        HexString mask = new HexString(new byte[] {
            0x1F
        });
        // days rounded to semesters
        int semesters = (int) ((remainingDays / 365d) * 2 + 0.5);
        // Semesters are days / 365 * 2 rounded half up. For example, 400 days gives 2.19 + 0.5 =
        // 2.69, truncated to 2. Capping at 31 keeps the count within the 5 bits of the 0x1F mask.
        if (semesters > 31) {
            semesters = 31;
        }
        LOG.debug("Semesters: {} (calculated)", Integer.valueOf(semesters));

        // One-byte buffer for the semester count.
        HexString hex = new HexString(new byte[1]);
        hex.setTypeB(Long.valueOf(semesters));

        HexString value = HexString.getMasked(hex, mask);
        HexString mask2 = new HexString(new int[] {
            0xE0
        });
        // The upper three bits (0xE0) of the existing AlResLifeTime byte are kept and ORed with
        // the new semester bits, so only the lifetime part of that byte changes.
        value = HexString.getORValue(value, HexString.getMasked(ramdata.getAlResLifeTime(), mask2));
        ramdata.setAlResLifeTime(value);
    }

    /**
     * Resets the context.
     */

    public final void reset() {
        // Clearing the baseline makes the next getRawValue call capture a fresh one from current
        // RAM, and radioChanged needs that call to happen first.
        initialHistory = null;
        initialIc = null;
        initialLifeDaysLeft = null;
        initialN = null;
    }

    /**
     * Returns the device model.
     *
     * @return device model
     */
    protected final IDeviceModel getDeviceModel() {
        return this.deviceModel;
    }

    /**
     * Sets the device model.
     *
     * @param in
     *        device model
     */
    protected final void setDeviceModel(final IDeviceModel in) {
        this.deviceModel = in;
    }

    /**
     * Getter for RAM data
     *
     * @return ram data
     */
    protected final IRamData getRamdata() {
        return this.ramdata;
    }

    /**
     * Setter for RAM data
     *
     * @param in
     *        RAM data
     */
    protected final void setRamdata(final IRamData in) {
        this.ramdata = in;
    }
}
