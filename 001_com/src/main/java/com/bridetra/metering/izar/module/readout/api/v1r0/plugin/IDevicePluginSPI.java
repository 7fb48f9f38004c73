/*
 * Defines the contract a device plugin fulfils to interpret readings for one family of frame
 * descriptions T with semantic values U. Each of the four operations receives the reading, a
 * matching built-in implementation from the nested interfaces, and any callables. A plugin can
 * therefore call the default, wrap its result, or replace it entirely. The method-level type F,
 * bounded by T, lets a reading keep its more specific frame type through each call's generic
 * signature.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.plugin;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.annotation.MarkerTag;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.DeviceErrorDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.DeviceDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.DeviceViewDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretCallable;

import java.util.List;

@MarkerTag
public interface IDevicePluginSPI<T extends AbstractFrameDesc, U extends ISemanticValue> {

	/**
	 * Built-in status decoding handed to interpretStatus; for a given reading it yields a list of
	 * device error descriptions.
	 */
	@ApiBeanMarker
	interface IDefaultStatusInterpreter<T extends AbstractFrameDesc, U extends ISemanticValue> {

		<F extends T> List<DeviceErrorDesc> interpretStatus(AbstractReadingData<F, U> reading, IInterpretCallable... callables);
	}

	/**
	 * Built-in payload decoding handed to interpretData; it reads data starting at offset pos, may
	 * use decrypt, and returns a reading with the same F and U as its input.
	 */
	@ApiBeanMarker
	interface IDefaultDataInterpreter<T extends AbstractFrameDesc, U extends ISemanticValue> {

		<F extends T> AbstractReadingData<F, U> interpretData(AbstractReadingData<F, U> reading, byte[] data, int pos, IReadoutDecryptSPI decrypt, IInterpretCallable... callables);
	}

	/**
	 * Built-in producer of the device description, passed to interpretDeviceDesc so a plugin can
	 * fall back on it.
	 */
	@ApiBeanMarker
	interface IDefaultDeviceDescInterpreter<T extends AbstractFrameDesc, U extends ISemanticValue> {

		<F extends T> DeviceDesc interpretDeviceDesc(AbstractReadingData<F, U> reading, IInterpretCallable... callables);
	}

	/**
	 * Built-in producer of the view description, passed to getViewDesc so a plugin can fall back
	 * on it.
	 */
	@ApiBeanMarker
	interface IDefaultViewDescGetter<T extends AbstractFrameDesc, U extends ISemanticValue> {

		<F extends T> DeviceViewDesc getViewDesc(AbstractReadingData<F, U> reading, IInterpretCallable... callables);
	}

	<F extends T> List<DeviceErrorDesc> interpretStatus(AbstractReadingData<F, U> reading, IDefaultStatusInterpreter<T, U> defaultInterpreter, IInterpretCallable... callables);

	<F extends T> DeviceDesc interpretDeviceDesc(AbstractReadingData<F, U> reading, IDefaultDeviceDescInterpreter<T, U> defaultInterpreter, IInterpretCallable... callables);

	<F extends T> DeviceViewDesc getViewDesc(AbstractReadingData<F, U> reading, IDefaultViewDescGetter<T, U> defaultViewDescGetter, IInterpretCallable... callables);

	<F extends T> AbstractReadingData<F, U> interpretData(AbstractReadingData<F, U> reading, byte[] data, int pos, IReadoutDecryptSPI decrypt, IDefaultDataInterpreter<T, U> defaultInterpreter, IInterpretCallable... callables);
}
