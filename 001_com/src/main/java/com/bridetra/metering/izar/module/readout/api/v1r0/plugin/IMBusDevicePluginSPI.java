/*
 * Narrows the device plugin contract to MBus frame descriptions with plain ISemanticValue
 * semantics. It adds two MBus concerns: a hook for the extended link layer, which again comes
 * paired with a built-in default the plugin may delegate to, and an initialize method that returns
 * filter values built from manufacturer, version and medium.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.plugin;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.annotation.MarkerTag;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;

import java.util.List;
import java.util.Objects;

@MarkerTag
public interface IMBusDevicePluginSPI extends IDevicePluginSPI<AbstractFrameDescMBus, ISemanticValue> {

	/**
	 * Immutable value of three HexStrings; equals and hashCode both cover all three, so they stay
	 * consistent when instances serve as set elements or map keys.
	 */
	@ApiBeanMarker
	class DeviceFilterMBus {
		private final HexString manufacturer;
		private final HexString version;
		private final HexString medium;

		public DeviceFilterMBus(HexString manufacturer, HexString version, HexString medium) {
			this.manufacturer = manufacturer;
			this.version = version;
			this.medium = medium;
		}

		public HexString getManufacturer() {
			return manufacturer;
		}

		public HexString getVersion() {
			return version;
		}

		public HexString getMedium() {
			return medium;
		}

		@Override
		public int hashCode() {
			return Objects.hash(manufacturer, version, medium);
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}

			// Comparing getClass rather than using instanceof means a subclass instance never
			// equals a DeviceFilterMBus.
			if (obj == null || getClass() != obj.getClass()) {
				return false;
			}

			DeviceFilterMBus other = (DeviceFilterMBus) obj;

			// Any of the three fields may be null, since Objects.equals and Objects.hash both
			// accept null and treat two nulls as equal.
			return Objects.equals(this.manufacturer, other.manufacturer)
					&& Objects.equals(this.version, other.version)
					&& Objects.equals(this.medium, other.medium);
		}
	}

	/**
	 * Built-in extended link layer handling passed to interpretExtendedLinkLayer; it takes the
	 * reading, the data with offset pos, the value ci and a decryptor, and returns an int.
	 */
	@ApiBeanMarker
	interface IDefaultExtendedLinkLayerInterpreter<S extends ISemanticValue> {

		<T extends AbstractFrameDescMBus> int interpretExtendedLinkLayer(AbstractReadingData<T, S> reading, byte[] data, int pos, int ci, IReadoutDecryptSPI decryptSPI);
	}

	<F extends AbstractFrameDescMBus, S extends ISemanticValue> int interpretExtendedLinkLayer(AbstractReadingData<F, S> reading, byte[] data, int pos, int ci, IReadoutDecryptSPI decryptSPI, IDefaultExtendedLinkLayerInterpreter<S> defaultInterpreter);

	List<DeviceFilterMBus> initialize();
}
