/*
 * Licensed entry point for wired M-Bus frames that delegates decoding to the shared
 * WiredFrameInterpreter singleton. Full interpretation runs interpretDecrypted with the instance's
 * default decryptor, a caller-supplied one, or one built from a key list. Head interpretation runs
 * interpretFrame without a decryptor and marks the result HEAD_ONLY. Both a null message and any
 * exception are turned into a reading flagged with a frame-format error and frame type UNKNOWN.
 */
package com.bridetra.metering.izar.module.readout.impl.java.mbusinterpret;

import com.bridetra.metering.izar.license.api.LicenseService;
import com.bridetra.metering.izar.module.common.api.v1r0.EnumTelegramType;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.internal.readout.bean.MbusWiredFrameDesc;
import com.bridetra.metering.izar.module.internal.readout.bean.MeasurementReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumParsingLevel;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusWired;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretCallable;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretMBusWired;
import com.bridetra.metering.izar.module.readout.impl.ReadoutDecryptImplV1R0;
import com.bridetra.metering.izar.module.readout.impl.java.mbus.wired.WiredFrameInterpreter;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MBusWiredInterpreter implements IInterpretMBusWired {
    private static final Logger logger = LoggerFactory.getLogger(MBusWiredInterpreter.class);
    /**
     * Default decryptor for the overloads that take none; every call on this instance shares it.
     */
    private final ReadoutDecryptImplV1R0 decryptor;

    /**
     * Throws IllegalStateException when the license does not validate. The decryptor is created
     * first, but the constructor does not complete in that case.
     */
    public MBusWiredInterpreter() {
        ReadoutDecryptImplV1R0 readoutDecryptImplV1R0 = new ReadoutDecryptImplV1R0();
        this.decryptor = readoutDecryptImplV1R0;
        if (!LicenseService.getInstance().validate()) {
            throw new IllegalStateException("Invalid license");
        }
    }

    @Override // com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretMBusWired
    public final AbstractReadingData<AbstractFrameDescMBusWired, ISemanticValue> interpretHead(RawMessage rawMessage) {
        try {
            WiredFrameInterpreter wiredFrameInterpreter = WiredFrameInterpreter.INSTANCE;
            IInterpretCallable[] iInterpretCallableArr = new IInterpretCallable[0];
            MeasurementReadingData measurementReadingData = null;
            // A null message gets an error reading directly, without calling the frame
            // interpreter.
            if (rawMessage == null) {
                measurementReadingData = new MeasurementReadingData();
                measurementReadingData.setFrameFormatError(true);
                MbusWiredFrameDesc mbusWiredFrameDesc = new MbusWiredFrameDesc();
                mbusWiredFrameDesc.setFrameType(EnumTelegramType.UNKNOWN);
                measurementReadingData.setFrameDescription(mbusWiredFrameDesc);
            } else {
                measurementReadingData = wiredFrameInterpreter.interpretFrame(rawMessage, false, null, iInterpretCallableArr);
            }
            // Marks both the parsed reading and the null-message error reading as head-only.
            measurementReadingData.setFrameParsingLevel(EnumParsingLevel.HEAD_ONLY);
            return measurementReadingData;
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
            MeasurementReadingData measurementReadingData2 = new MeasurementReadingData();
            measurementReadingData2.setRawMessage(rawMessage);
            MbusWiredFrameDesc mbusWiredFrameDesc2 = new MbusWiredFrameDesc();
            mbusWiredFrameDesc2.setFrameType(EnumTelegramType.UNKNOWN);
            measurementReadingData2.setFrameDescription(mbusWiredFrameDesc2);
            measurementReadingData2.setFrameFormatError(true);
            return measurementReadingData2;
        }
    }

    @Override // com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretMBusWired
    public final AbstractReadingData<AbstractFrameDescMBusWired, ISemanticValue> interpretHead(byte[] data) {
        // Wraps the bytes with 0L as the RawMessage's second argument, so the byte path also gets
        // the null and exception handling above.
        return interpretHead(new RawMessage(data, 0L));
    }

    @Override // com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretMBusWired
    public final AbstractReadingData<AbstractFrameDescMBusWired, ISemanticValue> interpretFull(RawMessage rawMessage, IInterpretCallable... iInterpretCallableArr) {
        return WiredFrameInterpreter.INSTANCE.interpretDecrypted(rawMessage, this.decryptor, iInterpretCallableArr);
    }

    @Override // com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretMBusWired
    public final AbstractReadingData<AbstractFrameDescMBusWired, ISemanticValue> interpretFull(RawMessage rawMessage, IReadoutDecryptSPI iReadoutDecryptSPI, IInterpretCallable... iInterpretCallableArr) {
        return WiredFrameInterpreter.INSTANCE.interpretDecrypted(rawMessage, iReadoutDecryptSPI, iInterpretCallableArr);
    }

    @Override // com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretMBusWired
    public final AbstractReadingData<AbstractFrameDescMBusWired, ISemanticValue> interpretFull(RawMessage rawMessage, List<byte[]> list, IInterpretCallable... iInterpretCallableArr) {
        // Builds a new decryptor on each call, passing the same key list as both constructor
        // arguments.
        return WiredFrameInterpreter.INSTANCE.interpretDecrypted(rawMessage, new ReadoutDecryptImplV1R0(list, list), iInterpretCallableArr);
    }

    /**
     * Makes the same call as the interpretFull overload that uses the default decryptor.
     */
    private AbstractReadingData<AbstractFrameDescMBusWired, ISemanticValue> interpretWithDecryptor(RawMessage rawMessage, IInterpretCallable... iInterpretCallableArr) {
        return WiredFrameInterpreter.INSTANCE.interpretDecrypted(rawMessage, this.decryptor, iInterpretCallableArr);
    }
}
