/*
 * Converts the underflow rate between the user value and a 16-bit raw register in RAM, scaled by a
 * Vt computed from the pulse weight VIF, numerator and denominator. Value and raw are inversely
 * related: raw is about Vt * 64 * 3600 / value, and reading computes value as Vt * 64 * 3600 /
 * raw. For example, with Vt 1.0, a value of 3600 stores 64, and raw 64 reads back as 3600. The
 * validator checks that the raw result fits 16 bits, is not lost to rounding, and that the value
 * does not exceed the injected overflow rate.
 */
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

public final class ContextUnderflowRate {

    private static final Logger LOG = LoggerFactory.getLogger(ContextUnderflowRate.class);

    @Annotations.DeviceInject
    private IRamData ramdata;
    @Annotations.DeviceInject
    private VtCalculator vtCalculator;

    @Annotations.ParamInject(EnumParameters.OVERFLOW_RATE)
    private IPrimitiveParameterValue parameterOverflowRate;

    @Annotations.ParameterGetter(EnumParameters.UNDERFLOW_RATE)
    public final IPrimitiveParameterValue getValue(final IPrimitiveParameterValue parameter) {
        LOG.info("Called underflowrate parameter getter");
        final long xu = getRawValue();

        parameter.setValue(xu);
        // The parameter is marked valid on every read, whatever the raw value.
        parameter.setValid(true);
        return parameter;
    }

    @Annotations.RawGetter(EnumParameters.UNDERFLOW_RATE)
    private Long getRawValue() {
        // The two register bytes are decoded as Type C.
        final long xuraw = ramdata.getUnderflowrate().getTypeC(false).longValue();
        Long xu = 0L;

        // Vt is recomputed from the current RAM on each call, so changing pulse weight, numerator
        // or denominator changes the rate shown for the same raw value.
        double vt = vtCalculator.getVt(ramdata.getPulseWeightVIF(), ramdata.getNumerator(), ramdata.getDenominator());

        // A raw value of 0 yields 0 instead of dividing by zero.
        if (xuraw > 0) {
            vt /= xuraw;
            vt *= 0x40;
            vt *= 3600;
            xu = Math.round(vt);
        }
        return xu;
    }

    @Annotations.RawSetter(EnumParameters.UNDERFLOW_RATE)
    public final void setRawValue(final Long value) {
        long su = calculateSU(value);

        // Two bytes hold the raw value; the validator keeps su within 0 to 0xFFFF.
        HexString xu = new HexString(new byte[2]);
        xu.setTypeC(su, false);
        ramdata.setUnderflowrate(xu);
    }

    private long calculateSU(final Long value) {
        double suTemp = value.doubleValue() / 3600;
        double vt = vtCalculator.getVt(ramdata.getPulseWeightVIF(), ramdata.getNumerator(), ramdata.getDenominator());
        long su;
        // Zero or negative values store 0, which the getter reads back as 0.
        if (suTemp > 0) {
            vt /= suTemp;
            vt *= 0x40;
            // Adding 0.5 before truncating rounds half up, since vt is positive here.
            su = (long) (vt + 0.5d);
        } else {
            su = 0;
        }
        return su;
    }

    @Annotations.RawValidator(EnumParameters.UNDERFLOW_RATE)
    public final EnumParameterErrorMessage validateUnderflowDuration(final Long value) {
        EnumParameterErrorMessage errMsg = null;
        long su = calculateSU(value);

        // Any bit set above the low 16 means the raw value cannot fit the two-byte register.
        if ((su & ~0xFFFF) > 0) {
            errMsg = EnumParameterErrorMessage.VALUE_OUT_OF_RANGE;
        }

        // A nonzero value, including any negative one, that gives raw 0 would read back as 0, so
        // it is rejected.
        if (errMsg == null && value != 0 && su == 0) {
            errMsg = EnumParameterErrorMessage.VALUE_OUT_OF_RANGE;
        }

        // This is checked only after the range checks pass, against the overflow rate parameter's
        // current value.
        if (errMsg == null && value > (Long) parameterOverflowRate.getValue()) {
            errMsg = EnumParameterErrorMessage.VALUE_UNDERFLOW_HIGHER_THAN_OVERFLOW;
        }

        return errMsg;
    }

}
