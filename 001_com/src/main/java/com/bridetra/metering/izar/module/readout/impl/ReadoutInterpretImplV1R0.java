/*
 * Acts as the entry point of the readout module. At construction it builds one interpreter per
 * frame kind: MBus radio, wired and raw, Mioty, Lora, and a raw message interpreter. Its getters
 * then hand out those same objects on every call. init checks the license. The two refresh methods
 * parse XML streams into status mappings or device definitions and pass them to static
 * configuration methods of MBusRadioInterpreter. A static initializer touches the unit library
 * when the class loads.
 */
package com.bridetra.metering.izar.module.readout.impl;

import com.bridetra.metering.izar.license.api.LicenseService;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutInterpretSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretLora;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretMBusRadio;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretMBusRaw;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretMBusWired;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretMioty;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.RadioFrameInterpreter;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.command.ControlCommands;
import com.bridetra.metering.izar.module.readout.impl.java.mbusinterpret.MBusRadioInterpreter;
import com.bridetra.metering.izar.module.readout.impl.java.radio.FrameInterpreter;
import com.bridetra.metering.izar.module.readout.impl.java.mbusinterpret.MBusRawInterpreter;
import com.bridetra.metering.izar.module.readout.impl.java.mbusinterpret.MBusWiredInterpreter;
import com.bridetra.metering.izar.module.readout.impl.java.lora.LoraInterpreter;
import com.bridetra.metering.izar.module.readout.impl.java.dispatch.MiotyFrameInterpreter;
import com.bridetra.metering.izar.module.readout.impl.java.mbusinterpret.hygroup.RawMessageInterpreter;
import com.bridetra.metering.izar.module.unit.api.AdvUnits;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusMappings;
import com.bridetra.metering.izar.system.data.device.entity.DeviceDefinitions;
import com.bridetra.metering.izar.system.data.utils.XmlSerializerUtil;

import java.io.IOException;
import java.io.InputStream;

import tec.uom.se.quantity.Quantities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ReadoutInterpretImplV1R0 implements IReadoutInterpretSPI {

	private static final Logger logger = LoggerFactory.getLogger(ReadoutInterpretImplV1R0.class);

	private final MBusRadioInterpreter mbusRadioInterpreter;
	private final MBusWiredInterpreter mbusWiredInterpreter;
	private final MBusRawInterpreter mbusRawInterpreter;
	private final MiotyFrameInterpreter miotyInterpreter;
	private final LoraInterpreter loraInterpreter;
	private final RawMessageInterpreter hyGroupIrdaInterpreter;

	static {
		// Touch the unit classes once so their initialization happens when this class is loaded.
		try {
			Quantities.getQuantity(1, AdvUnits.BIT);
		} catch (Exception e) {
			// The try body throws no checked exception, so rethrowing e compiles. The error then
			// escapes the static initializer as ExceptionInInitializerError, and later uses of the
			// class fail.
			logger.error("Failure during static initialization", e);
			throw e;
		}
	}

	/**
	 * Interpreters are created eagerly, one set per instance; the fields are final, so each getter
	 * returns the same object for the instance's lifetime.
	 */
	public ReadoutInterpretImplV1R0() {
		this.mbusRadioInterpreter = new MBusRadioInterpreter();
		this.mbusWiredInterpreter = new MBusWiredInterpreter();
		this.mbusRawInterpreter = new MBusRawInterpreter();
		this.miotyInterpreter = new MiotyFrameInterpreter();
		this.loraInterpreter = new LoraInterpreter();
		this.hyGroupIrdaInterpreter = new RawMessageInterpreter();
	}

	@Override
	public void init() {
		// A failed license check stops with IllegalStateException; the method changes no state in
		// either case.
		if (!LicenseService.getInstance().validate()) {
			throw new IllegalStateException("Invalid license");
		}
	}

	@Override
	public void refreshStatusMappings(InputStream content) throws IOException {
		// The parsed mapping goes to a static method, not through this instance's
		// mbusRadioInterpreter field. If reading throws IOException, the exception propagates and
		// configureStatusEntity is not called.
		StatusMappings statusMapping = XmlSerializerUtil.read(StatusMappings.class, content);
		MBusRadioInterpreter.configureStatusEntity(statusMapping);
	}

	@Override
	public void refreshDeviceDefinitions(InputStream content) throws IOException {
		// Same pattern as the status mappings: parse first, then configure statically, and an
		// IOException from parsing skips configureDefinitions.
		DeviceDefinitions deviceDefinitions = XmlSerializerUtil.read(DeviceDefinitions.class, content);
		MBusRadioInterpreter.configureDefinitions(deviceDefinitions);
	}

	@Override
	public void shutdown() {
		// NO-OP
	}

	@Override
	public IInterpretMBusRadio getInterpretMBusRadio() {
		return mbusRadioInterpreter;
	}

	@Override
	public IInterpretMBusWired getInterpretMBusWired() {
		return mbusWiredInterpreter;
	}

	@Override
	public IInterpretMioty getInterpretMioty() {
		return miotyInterpreter;
	}

	@Override
	public IInterpretLora getInterpretLora() {
		return loraInterpreter;
	}

	@Override
	public IInterpretMBusRaw getInterpretMBusRaw() {
		return mbusRawInterpreter;
	}

	@Override
	public RadioFrameInterpreter getInterpretHyGroupIrda() {
		return hyGroupIrdaInterpreter;
	}

	@Override
	public ControlCommands getSpdeAddrManager() {
		// Unlike the other getters, this returns the shared FrameInterpreter.INSTANCE, the same
		// object for every instance of this class.
		return FrameInterpreter.INSTANCE;
	}
}
