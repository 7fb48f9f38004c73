package com.bridetra.metering.izar.module.readout.api.v1r0;

import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretMBusRadio;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretMBusWired;

import java.io.IOException;

/**
 * Service interface that gives access to the M-BUS radio and wired interpreters, framed by init
 * and shutdown.
 */
public interface IReadoutInterpretSPI
{
	/**
	 * Both lifecycle calls declare IOException, so callers must handle failure when starting and
	 * when stopping.
	 */
	public void init()
			throws IOException;

	public void shutdown()
			throws IOException;

	/**
	 * Gets/returns the discrete device module interpreter for functional support of M-BUS radio
	 * devices.
	 *
	 * @return Returns the interpreter for M-BUS wireless (radio) devices.
	 */
	public IInterpretMBusRadio getInterpretMBusRadio();

	/**
	 * Gets/returns the discrete device module interpreter for functional support of M-BUS wired
	 * devices.
	 *
	 * @return Returns the interpreter for M-BUS wired devices.
	 */
	public IInterpretMBusWired getInterpretMBusWired();
}
