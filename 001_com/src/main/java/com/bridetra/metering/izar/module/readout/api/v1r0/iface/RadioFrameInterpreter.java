/*
 * Declares a single-method contract that turns one RawMessage into reading data with a radio M-Bus
 * frame description. Unlike IInterpretMBusRadio.interpretFull, it accepts no key list, decrypt SPI
 * or callables.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.iface;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusRadio;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;

/**
 * interprets a single radio message.
 */
public interface RadioFrameInterpreter
{
    public AbstractReadingData<AbstractFrameDescMBusRadio, ISemanticValue> interpret( final RawMessage message );
}
