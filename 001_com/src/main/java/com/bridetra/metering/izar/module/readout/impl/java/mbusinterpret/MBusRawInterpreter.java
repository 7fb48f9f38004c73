/*
 * Licensed entry point that passes raw M-Bus data bytes to the shared MbusTelegramParser, which
 * writes its results into the caller's reading. The constructor throws IllegalStateException when
 * the license does not validate.
 */
package com.bridetra.metering.izar.module.readout.impl.java.mbusinterpret;

import com.bridetra.metering.izar.license.api.LicenseService;
import com.bridetra.metering.izar.module.internal.readout.mbus.MbusTelegramParser;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretMBusRaw;

public final class MBusRawInterpreter implements IInterpretMBusRaw {
    public MBusRawInterpreter() {
        if (!LicenseService.getInstance().validate()) {
            throw new IllegalStateException("Invalid license");
        }
    }

    @Override // com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretMBusRaw
    public final <T extends AbstractFrameDesc> void interpretRawVdbData(byte[] data, AbstractReadingData<T, ? super SemanticValueMBus> abstractReadingData) {
        // Returns nothing, because the given reading object is filled in place.
        MbusTelegramParser.INSTANCE.parseFrame(data, abstractReadingData);
    }
}
