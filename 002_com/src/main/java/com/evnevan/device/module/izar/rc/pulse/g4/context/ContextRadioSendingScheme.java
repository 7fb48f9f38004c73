/*
 * Maps the radio sending scheme parameter to and from the first byte of the RF sending services
 * data held in RAM. The raw getter decodes that byte into one of three schemes, the raw setter
 * encodes a scheme back into a one-byte value, and the parameter getter offers every scheme
 * constant and selects the decoded one. Each method reads or writes through ramData, which is
 * marked for device injection.
 */
package com.evnevan.device.module.izar.rc.pulse.g4.context;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.ISingleSelectionParameterValue;
import com.evnevan.device.module.common.types.EnumTransmissionScheme;
import com.evnevan.device.module.izar.rc.pulse.g4.Annotations;
import com.evnevan.device.module.izar.rc.pulse.g4.EnumParameters;
import com.evnevan.device.module.izar.rc.pulse.g4.IRamData;

import java.util.Arrays;

public final class ContextRadioSendingScheme {

    @Annotations.DeviceInject
    private IRamData ramData;

    @Annotations.RawGetter(EnumParameters.RADIO_SENDING_SCHEME)
    public final EnumTransmissionScheme getRawValue() {

        EnumTransmissionScheme scheme = null;
        // Only index 0 is read, so an empty byte array would throw ArrayIndexOutOfBoundsException
        // here.
        final byte value = ramData.getRFSendingServices().getByteArray()[0];

        // Any byte other than the three codes, including the 0x00 the setter writes for other
        // schemes, leaves scheme null.
        switch (value) {
            case (byte) 0x0c:
                scheme = EnumTransmissionScheme.FIXED_NETWORK;
                break;
            case (byte) 0x09:
                scheme = EnumTransmissionScheme.FIXED_NETWORK_READY;
                break;
            case (byte) 0x0e:
                scheme = EnumTransmissionScheme.R4_OPTIMIZED;
                break;
        }
        return scheme;
    }

    @Annotations.RawSetter(EnumParameters.RADIO_SENDING_SCHEME)
    public final void setRawValue(final EnumTransmissionScheme value) {
        final int byteValue;
        // Each known scheme is written as the byte the getter reads back, anything else as 0x00
        switch (value) {
            case FIXED_NETWORK:
                byteValue = 0x0c;
                break;
            case FIXED_NETWORK_READY:
                byteValue = 0x09;
                break;
            case R4_OPTIMIZED:
                byteValue = 0x0e;
                break;
            default:
                byteValue = 0x00;
                break;
        }
        // The RF sending services value becomes this single byte, whatever it held before.
        final HexString hexValue = new HexString(new byte[] { (byte) byteValue });
        ramData.setRFSendingServices(hexValue);
    }

    @Annotations.ParameterGetter(EnumParameters.RADIO_SENDING_SCHEME)
    public final ISingleSelectionParameterValue<EnumTransmissionScheme> getValue(
            final ISingleSelectionParameterValue<EnumTransmissionScheme> parameter) {
        // Every enum constant is offered, including ones the setter stores as 0x00 and the getter
        // then reads back as null.
        parameter.getPossibleValues().addAll(Arrays.asList(EnumTransmissionScheme.values()));
        // The selection is null when the stored byte is none of the three known codes.
        parameter.setSelection(getRawValue());
        return parameter;
    }

}
