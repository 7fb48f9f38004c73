/*
 * Licensed entry point for wireless M-Bus frames that hands all decoding to the shared
 * RadioFrameInterpreter singleton. Full interpretation picks a decryptor: the instance's own
 * default, one supplied by the caller, or one built from a key list. Head interpretation runs
 * interpretFrame without a decryptor and marks the result HEAD_ONLY, turning a null message into
 * an error reading. The static configure methods and the CI field mode switch change shared state,
 * so they affect every instance.
 */
package com.bridetra.metering.izar.module.readout.impl.java.mbusinterpret;

import com.bridetra.metering.izar.license.api.LicenseService;
import com.bridetra.metering.izar.module.common.api.v1r0.EnumTelegramType;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.internal.readout.bean.MbusWiredRadioFrameDesc;
import com.bridetra.metering.izar.module.internal.readout.bean.MeasurementReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumParsingLevel;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusRadio;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretCallable;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretMBusRadio;
import com.bridetra.metering.izar.module.readout.impl.ReadoutDecryptImplV1R0;
import com.bridetra.metering.izar.module.readout.impl.java.radio.RadioFrameInterpreter;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusMappings;
import com.bridetra.metering.izar.system.data.device.entity.DeviceDefinitions;

import java.util.List;

public final class MBusRadioInterpreter implements IInterpretMBusRadio {
    /**
     * Default decryptor for the overload that takes none; every call on this instance shares it.
     */
    private final ReadoutDecryptImplV1R0 decryptor;

    /**
     * Construction throws IllegalStateException when the license does not validate, so no usable
     * instance exists without a valid license.
     */
    public MBusRadioInterpreter() {
        ReadoutDecryptImplV1R0 readoutDecryptImplV1R0 = new ReadoutDecryptImplV1R0();
        this.decryptor = readoutDecryptImplV1R0;
        if (!LicenseService.getInstance().validate()) {
            throw new IllegalStateException("Invalid license");
        }
    }

    @Override // com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretMBusRadio
    public final AbstractReadingData<AbstractFrameDescMBusRadio, ISemanticValue> interpretFull(RawMessage rawMessage, IInterpretCallable... iInterpretCallableArr) {
        return RadioFrameInterpreter.INSTANCE.interpretWithKey(rawMessage, this.decryptor, iInterpretCallableArr);
    }

    @Override // com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretMBusRadio
    public final AbstractReadingData<AbstractFrameDescMBusRadio, ISemanticValue> interpretFull(RawMessage rawMessage, IReadoutDecryptSPI iReadoutDecryptSPI, IInterpretCallable... iInterpretCallableArr) {
        return RadioFrameInterpreter.INSTANCE.interpretWithKey(rawMessage, iReadoutDecryptSPI, iInterpretCallableArr);
    }

    @Override // com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretMBusRadio
    public final AbstractReadingData<AbstractFrameDescMBusRadio, ISemanticValue> interpretFull(RawMessage rawMessage, List<byte[]> list, IInterpretCallable... iInterpretCallableArr) {
        // Builds a fresh decryptor on each call, passing the same key list as both constructor
        // arguments.
        return interpretFull(rawMessage, new ReadoutDecryptImplV1R0(list, list), iInterpretCallableArr);
    }

    @Override // com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretMBusRadio
    public final AbstractReadingData<AbstractFrameDescMBusRadio, ISemanticValue> interpretHead(byte[] data) {
        // Wraps the bytes in a RawMessage with 0L as its second argument and takes the RawMessage
        // path.
        return interpretHead(new RawMessage(data, 0L));
    }

    @Override // com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretMBusRadio
    public final AbstractReadingData<AbstractFrameDescMBusRadio, ISemanticValue> interpretHead(RawMessage rawMessage) {
        RadioFrameInterpreter radioFrameInterpreter = RadioFrameInterpreter.INSTANCE;
        IInterpretCallable[] iInterpretCallableArr = new IInterpretCallable[0];
        MeasurementReadingData measurementReadingData = null;
        // A null message produces an empty reading flagged as a frame-format error with frame type
        // UNKNOWN, instead of an exception.
        if (rawMessage == null) {
            measurementReadingData = new MeasurementReadingData();
            measurementReadingData.setFrameFormatError(true);
            MbusWiredRadioFrameDesc mbusWiredRadioFrameDesc = new MbusWiredRadioFrameDesc();
            mbusWiredRadioFrameDesc.setFrameType(EnumTelegramType.UNKNOWN);
            measurementReadingData.setFrameDescription(mbusWiredRadioFrameDesc);
        } else {
            // Called with no decryptor and an empty callback array; any exception it throws
            // reaches the caller, because this method has no catch.
            measurementReadingData = radioFrameInterpreter.interpretFrame(rawMessage, false, null, iInterpretCallableArr);
        }
        // Applied on both branches, including the null-message error reading.
        measurementReadingData.setFrameParsingLevel(EnumParsingLevel.HEAD_ONLY);
        return measurementReadingData;
    }

    /**
     * Forwards to DefaultStatusInterpreter, which stores the mappings on the shared describer used
     * by every later default status interpretation.
     */
    public static void configureStatusEntity(StatusMappings statusMappings) {
        DevicePluginRegistry.DefaultStatusInterpreter.configureStatus(statusMappings);
    }

    public static void configureDefinitions(DeviceDefinitions deviceDefinitions) {
        DevicePluginRegistry.DefaultStatusInterpreter.configureDefinitions(deviceDefinitions);
    }

    @Override // com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretMBusRadio
    public final void setWinCeCiFieldMode(boolean flag) {
        RadioFrameInterpreter.INSTANCE.setDecryptEnabled(flag);
    }
}
