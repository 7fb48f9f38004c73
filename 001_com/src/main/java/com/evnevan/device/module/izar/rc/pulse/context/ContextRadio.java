package com.evnevan.device.module.izar.rc.pulse.context;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.ParameterUnknownValueException;
import com.evnevan.device.module.izar.rc.pulse.Annotations;
import com.evnevan.device.module.izar.rc.pulse.EnumParameters;
import com.evnevan.device.module.izar.rc.pulse.IRamData;

/**
 * Radio context.
 *
 */
public final class ContextRadio {
    @Annotations.DeviceInject
    private IRamData ramdata;

    @Annotations.DeviceInject
    private IDeviceModel deviceModel;

    /**
     * Reads the status of the radio from RAM and returns the boolean value.
     *
     * @return {@link Boolean}: TRUE (Radio enabled) or FALSE (Radio disabled)
     * @throws ParameterUnknownValueException
     *         Thrown if the read RAM value cannot be interpreted
     */
    @Annotations.RawGetter(EnumParameters.RADIO)
    public final Boolean getRawValue() {
        final HexString alarmRequestRandomizeRepetition = ramdata.getAlarmRequestRandomizeRepetition();
        final HexString bitMask = new HexString(new byte[] {
            (byte) 0x0F
        });

        // Only the low nibble counts: 0..14 means radio on, 15 means radio off.
        final HexString hexRepetition = HexString.getMasked(alarmRequestRandomizeRepetition, bitMask);
        final int radio = hexRepetition.getTypeB().intValue();

        if (radio >= 0 && radio < 15) {
            return Boolean.TRUE;
        } else if (radio == 15) {
            return Boolean.FALSE;
        } else {
            throw new ParameterUnknownValueException(Integer.valueOf(radio));
        }
    }

    /**
     * Writes the given boolean value to RAM.
     *
     * @param in
     *        Value to write
     */
    @Annotations.RawSetter(EnumParameters.RADIO)
    public final void setRawValue(final Boolean in) {
        final HexString alarmRequestRandomizeRepetition = ramdata.getAlarmRequestRandomizeRepetition();
        // Keeps the upper nibble of the existing byte; only the low nibble is replaced.
        final HexString bitMask = new HexString("F0");

        HexString hexRepetition;

        if (in.booleanValue()) {
            // repetition value depends on the radio module type
            final int radioModuleType = deviceModel.getDeviceRuntimeData().getDeviceRadioModuleType().intValue();
            // Enabling sets repetition 3 for these module types and 1 for all others.
            if (radioModuleType == 0x79 || radioModuleType == -119) {
                hexRepetition = new HexString(new byte[] {
                    (byte) 0x03
                });
            } else {
                hexRepetition = new HexString(new byte[] {
                    (byte) 0x01
                });
            }
        } else {
            // Nibble value 15 means: Disabled
            hexRepetition = new HexString(new byte[] {
                (byte) 0x0F
            });
        }
        HexString hexToWrite = HexString.getORValue(hexRepetition, HexString.getMasked(alarmRequestRandomizeRepetition, bitMask));
        ramdata.setAlarmRequestRandomizeRepetition(hexToWrite);

    }

}
