/*
 * Routes Kamstrup M-Bus plugin calls to three helpers: a data interpreter that pulls extra meter
 * information from the callables, a status reader, and a link-layer interpreter that retries a
 * failed CRC check. initialize gives the framework the device filters from the shared registry.
 * The other calls either delegate to those helpers or pass straight to the framework's default
 * interpreter or view getter. Data interpretation falls back to the default interpreter whenever
 * the Kamstrup path cannot obtain meter information.
 */
package com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup;

import com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.CrcRetryLinkLayerInterpreter;
import com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.KamstrupDataInterpreter;
import com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.KamstrupErrorReader;
import com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.KamstrupInterpretException;
import com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.MeterInterpreterRegistry;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.DeviceErrorDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.DeviceDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.DeviceViewDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretCallable;
import com.bridetra.metering.izar.module.readout.api.v1r0.plugin.IMBusDevicePluginSPI;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * M-Bus device plugin for Kamstrup devices.
 */
public final class MBusDevicePluginKamstrupImpl implements IMBusDevicePluginSPI {
	/**
	 * Logging.
	 */
	private static final Logger logger = LoggerFactory.getLogger(MBusDevicePluginKamstrupImpl.class);

	/**
	 * Handles the DIB/VIB interpretation.
	 */
	private final KamstrupDataInterpreter dataInterpreter = new KamstrupDataInterpreter();

	/**
	 * Handles status/errors.
	 */
	private final KamstrupErrorReader statusInterpreter = new KamstrupErrorReader();

	/**
	 * Handles link layer problems.
	 */
	private final CrcRetryLinkLayerInterpreter linkLayerInterpreter = new CrcRetryLinkLayerInterpreter();

	/**
	 * The list holds the keys of the registry's static filter map, so both MC403 filters appear,
	 * and its order follows the HashMap and is not fixed.
	 */
	@Override
	public final List<DeviceFilterMBus> initialize() {
		// return list of device filter of recognized meters
		return MeterInterpreterRegistry.deviceFilters;
	}

	@Override
	public final <F extends AbstractFrameDescMBus, S extends ISemanticValue> int interpretExtendedLinkLayer(
			final AbstractReadingData<F, S> data, final byte[] buffer, final int bufferStartOffset,
			final int linkLayerCode, final IReadoutDecryptSPI decryptor,
			final IDefaultExtendedLinkLayerInterpreter<S> interpreter) {
		// The helper first runs the default interpretation. Only when that sets CRC_CHECK_FAILED
		// for link layer code 141 does it set bit 0x20 of buffer[16] in the caller's own buffer,
		// restore the earlier parsing level and retry, returning the byte count of the retry.
		return this.linkLayerInterpreter.interpretWithCrcRetry(data, buffer, bufferStartOffset, linkLayerCode,
				decryptor, interpreter);
	}

	@Override
	public final <F extends AbstractFrameDescMBus> List<DeviceErrorDesc> interpretStatus(
			final AbstractReadingData<F, ISemanticValue> data,
			final IDefaultStatusInterpreter<AbstractFrameDescMBus, ISemanticValue> interpreter,
			final IInterpretCallable... callableArray) {
		// Errors come only from the Kamstrup reader; the default status interpreter passed in is
		// not consulted.
		return this.statusInterpreter.getErrors(data);
	}

	@Override
	public final <F extends AbstractFrameDescMBus> DeviceDesc interpretDeviceDesc(
			final AbstractReadingData<F, ISemanticValue> data,
			final IDefaultDeviceDescInterpreter<AbstractFrameDescMBus, ISemanticValue> interpreter,
			final IInterpretCallable... callableArray) {
		// Device description and view are left entirely to the framework defaults.
		return interpreter.interpretDeviceDesc(data, callableArray);
	}

	@Override
	public final <F extends AbstractFrameDescMBus> DeviceViewDesc getViewDesc(
			final AbstractReadingData<F, ISemanticValue> data,
			final IDefaultViewDescGetter<AbstractFrameDescMBus, ISemanticValue> getter,
			final IInterpretCallable... callableArray) {
		return getter.getViewDesc(data, callableArray);
	}

	@Override
	public final <F extends AbstractFrameDescMBus> AbstractReadingData<F, ISemanticValue> interpretData(
			final AbstractReadingData<F, ISemanticValue> data, final byte[] buffer, final int bufferStartOffset,
			final IReadoutDecryptSPI decryptor,
			final IDefaultDataInterpreter<AbstractFrameDescMBus, ISemanticValue> interpreter,
			final IInterpretCallable... callableArray) {
		try {
			// Uses the first IRequestMoreInfoCallable's map. For a compact frame it appends a
			// format-frame callable when FORMAT_FRAME text or DIB/VIB combinations exist, then
			// runs the default interpreter. Afterwards the meter named by kamstrupMeterName
			// rearranges due date values, a step skipped when that name is missing or unknown.
			final AbstractReadingData<F, ISemanticValue> readingData = this.dataInterpreter.interpretDataWithRequest(
					data, buffer, bufferStartOffset, decryptor, interpreter, callableArray);
			return readingData;
		} catch (final KamstrupInterpretException e) {
			// Reached when no callable supplies additional information, so the frame is
			// interpreted by the default interpreter with the original callables and no due date
			// rearrangement.
			logger.debug("Cannot process Kamstrup device.", e);
			// proceed with standard interpretation
			return interpreter.interpretData(data, buffer, bufferStartOffset, decryptor, callableArray);
		}
	}
}
