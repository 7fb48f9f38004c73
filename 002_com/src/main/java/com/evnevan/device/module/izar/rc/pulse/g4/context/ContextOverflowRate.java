package com.evnevan.device.module.izar.rc.pulse.g4.context;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IPrimitiveParameterValue;
import com.evnevan.device.module.common.rc.pulse.VtCalculator;
import com.evnevan.device.module.izar.rc.pulse.g4.Annotations;
import com.evnevan.device.module.izar.rc.pulse.g4.EnumParameters;
import com.evnevan.device.module.izar.rc.pulse.g4.IRamData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The ContextOverflowRate converts between the overflow rate (per hour) of the parameter and the S0 value stored in
 * the ram data:
 * <ul>
 * <li>S0 = 0.5 + 64*Vt/(overflow rate / 3600)</li>
 * <li>overflow rate = 64*Vt/S0*3600</li>
 * </ul>
 */
public final class ContextOverflowRate {

    private final static Logger LOG = LoggerFactory.getLogger(ContextOverflowRate.class);

    /**
     * {@link ramdata} is injected by the runtime model engine.
     */
    @Annotations.DeviceInject
    private IRamData ramdata;

    /**
     * {@link parameterValueUnderflowRate} is the underflow rate parameter
     */
    @Annotations.ParamInject(EnumParameters.UNDERFLOW_RATE)
    private IPrimitiveParameterValue parameterValueUnderflowRate;

    /**
     * {@link vtCalculator} is injected by the runtime model engine.
     */
    @Annotations.DeviceInject
    private VtCalculator vtCalculator;

    /**
     * Returns the raw overflow rate.
     *
     * @return Returns the raw overflow rate.
     */
    @Annotations.RawGetter(EnumParameters.OVERFLOW_RATE)
    private Long getRawValue() {
        // Ram data holds S0, not the rate. For example, vt 1 and S0 64 give 64 * 1 / 64 * 3600 =
        // 3600 per hour.
        long underflowTime = ramdata.getOverflowrate().getTypeC(false).longValue();
        double vt = vtCalculator.getVt(ramdata.getPulseWeightVIF(), ramdata.getNumerator(), ramdata.getDenominator());
        double underflowRate = 0;
        // An S0 of 0 yields a rate of 0 instead of dividing by zero.
        if (underflowTime > 0) {
            underflowRate = 64 * vt / underflowTime * 3600d;
        }
        return Math.round(underflowRate);
    }

    /**
     * Sets the raw overflow rate.
     *
     * @param overflowRate
     *            the raw overflow rate.
     */
    @Annotations.RawSetter(EnumParameters.OVERFLOW_RATE)
    public void setRawValue(Long overflowRate) {
        long s0 = calculateS0(overflowRate);
        // S0 is stored in two bytes; validateOverflowDuration rejects values that do not fit.
        HexString s0hex = new HexString(new byte[2]);
        s0hex.setTypeC(s0, false);
        ramdata.setOverflowrate(s0hex);
    }

    /**
     * Sets the overflow rate read from the ram data into the parameter value and marks it valid.
     *
     * @param parameter
     *            the parameter value to fill
     * @return the filled parameter value
     */
    @Annotations.ParameterGetter(EnumParameters.OVERFLOW_RATE)
    public IPrimitiveParameterValue getValue(IPrimitiveParameterValue parameter) {

        LOG.debug("Called overflowrate parameter getter");

        parameter.setValue(getRawValue());
        parameter.setValid(true);
        return parameter;
    }

    /**
     * Validates the overflow rate parameter value.<br>
     * Returns <code>null</code> on success. Returns an error message in case of failure indicating what is wrong.
     * 
     * @param aValue
     *            {@link Long} Overflow rate to be validated.
     * @return
     *         <ul>
     *         <li>{@link EnumParameterErrorMessage#VALUE_OUT_OF_RANGE} when the S0 value does not fit into 16 bits or
     *         a non-zero value results in an S0 value of 0.</li>
     *         <li>{@link EnumParameterErrorMessage#VALUE_OVERFLOW_LOWER_THAN_UNDERFLOW} when the value is lower than
     *         the underflow rate.</li>
     *         </ul>
     */
    @Annotations.RawValidator(EnumParameters.OVERFLOW_RATE)
    public EnumParameterErrorMessage validateOverflowDuration(Long aValue) {

        long s0 = calculateS0(aValue);
        // check range
        EnumParameterErrorMessage message = null;
        // Any bit above the low 16 means out of range, e.g. 65536.
        if ((s0 & ~0xFFFFL) > 0) {
            message = EnumParameterErrorMessage.VALUE_OUT_OF_RANGE;
        }
        // check inverse conversion for a value > 0
        if (message == null && aValue != 0 && s0 == 0) {
            message = EnumParameterErrorMessage.VALUE_OUT_OF_RANGE;
        }
        // An overflow rate equal to the underflow rate is accepted.
        if (message == null && aValue < (Long) parameterValueUnderflowRate.getValue()) {
            message = EnumParameterErrorMessage.VALUE_OVERFLOW_LOWER_THAN_UNDERFLOW;
        }
        return message;
    }

    /**
     * Private method to calculate the S0 value from the given overflow rate.
     *
     * @param overflowRate
     *            overflow rate
     * @return S0 value, 0 if the rate is not positive.
     */
    private long calculateS0(Long overflowRate) {
        // The overflow rate must not be null, because it is unboxed here. Dividing by 3600 turns
        // the hourly rate into a rate per second.
        double flowRate = overflowRate / 3600d;
        double vt = vtCalculator.getVt(ramdata.getPulseWeightVIF(), ramdata.getNumerator(), ramdata.getDenominator());
        long s0 = 0;
        if (flowRate > 0) {
            // Adding 0.5 before truncating rounds positive results to the nearest integer. A rate
            // of 3600 with vt 1 gives (long) 64.5 = 64, matching the read-back example.
            s0 = (long) (0.5 + 64 * vt / flowRate);
        }
        return s0;
    }
}
