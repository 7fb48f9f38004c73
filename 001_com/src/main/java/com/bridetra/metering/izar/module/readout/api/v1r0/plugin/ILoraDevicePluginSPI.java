package com.bridetra.metering.izar.module.readout.api.v1r0.plugin;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.annotation.MarkerTag;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescLora;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretCallable;

import java.util.List;

/**
 * LoRa plugin contract. Frames are always AbstractFrameDescLora and values ISemanticValue. The
 * plugins are found through ServiceLoader and mapped by the manufacturer codes of their filters.
 */
@MarkerTag
public interface ILoraDevicePluginSPI extends IDevicePluginSPI<AbstractFrameDescLora, ISemanticValue> {

	/**
	 * Value object matched on the manufacturer code, the DevEUI prefix the manufacturer lookup
	 * gives (for example "94193A").
	 */
	@ApiBeanMarker
	class DeviceFilterLora {
		private final String manufacturer;

		public DeviceFilterLora(String manufacturer) {
			this.manufacturer = manufacturer;
		}

		public String getManufacturer() {
			return manufacturer;
		}
	}

	/**
	 * Called in head mode after the status, with the raw frame from the given offset.
	 */
	<F extends AbstractFrameDescLora> AbstractReadingData<F, ISemanticValue> postHeadParsing(AbstractReadingData<F, ISemanticValue> reading, byte[] data, int pos, IInterpretCallable... callables);

	/**
	 * Returns this plugin's filters.
	 */
	List<DeviceFilterLora> initialize();
}
