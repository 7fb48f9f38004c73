/*
 * Declares the interpretation service that implementations provide: lifecycle calls (init,
 * shutdown), reloading of status mappings and device definitions from caller-supplied streams, and
 * getters that hand out one interpreter per protocol plus an address command manager.
 * Implementations are found at runtime through ServiceLoader by IzarInterpretationService, so a
 * provider must be registered for this interface to be usable.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0;

import com.bridetra.metering.izar.annotation.MarkerTag;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretLora;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretMBusRadio;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretMBusRaw;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretMBusWired;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretMioty;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.command.ControlCommands;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.RadioFrameInterpreter;

import java.io.IOException;
import java.io.InputStream;

@MarkerTag
public interface IReadoutInterpretSPI 
{
    void init() throws IOException;

    void refreshStatusMappings(InputStream is) throws IOException;

    void refreshDeviceDefinitions(InputStream is) throws IOException;
    
    void shutdown() throws IOException;

    IInterpretMBusRadio getInterpretMBusRadio();

    IInterpretMBusWired getInterpretMBusWired();

    IInterpretMioty getInterpretMioty();

    IInterpretLora getInterpretLora();

    IInterpretMBusRaw getInterpretMBusRaw();

    RadioFrameInterpreter getInterpretHyGroupIrda();

    ControlCommands getSpdeAddrManager();
}
