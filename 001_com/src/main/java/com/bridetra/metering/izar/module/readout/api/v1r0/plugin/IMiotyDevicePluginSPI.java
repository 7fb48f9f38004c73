/*
 * Narrows the device plugin contract to Mioty frame descriptions with plain ISemanticValue
 * semantics. Besides the inherited operations, a plugin implements postHeadParsing, which receives
 * several built-in parsers by key and may delegate to any of them. It also implements initialize,
 * which returns filter values pairing a manufacturer string with a HexString type.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.plugin;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.annotation.MarkerTag;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMioty;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretCallable;

import java.util.List;
import java.util.Map;
import java.util.Objects;

@MarkerTag
public interface IMiotyDevicePluginSPI extends IDevicePluginSPI<AbstractFrameDescMioty, ISemanticValue> {

	/**
	 * Immutable pair of manufacturer text and type; equals and hashCode both use the two fields,
	 * so instances behave consistently in hashed collections.
	 */
	@ApiBeanMarker
	class DeviceFilterMioty {
		private final String manufacturer;
		private final HexString type;

		public DeviceFilterMioty(String manufacturer, HexString type) {
			this.manufacturer = manufacturer;
			this.type = type;
		}

		public String getManufacturer() {
			return manufacturer;
		}

		public HexString getType() {
			return type;
		}

		@Override
		public int hashCode() {
			return Objects.hash(manufacturer, type);
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}

			// Classes must match exactly, so a subclass instance never compares equal to this
			// class.
			if (obj == null || getClass() != obj.getClass()) {
				return false;
			}

			DeviceFilterMioty other = (DeviceFilterMioty) obj;

			// Null fields are allowed: Objects.equals treats two nulls as equal, and Objects.hash
			// accepts null.
			return Objects.equals(this.manufacturer, other.manufacturer)
					&& Objects.equals(this.type, other.type);
		}
	}

	/**
	 * Default post-head parser, handed to postHeadParsing in a map keyed by string.
	 */
	interface IDefaultPostHeadParser {

		<H extends AbstractFrameDesc> AbstractReadingData<H, ISemanticValue> parsePostHead(AbstractReadingData<H, ISemanticValue> reading, byte[] data, int pos, IReadoutDecryptSPI decrypt);
	}

	<T extends AbstractFrameDescMioty> AbstractReadingData<T, ISemanticValue> postHeadParsing(AbstractReadingData<T, ISemanticValue> reading, byte[] data, int pos, Map<String, IDefaultPostHeadParser> defaultPostHeadParsers, IReadoutDecryptSPI decrypt, IInterpretCallable... callables);

	List<DeviceFilterMioty> initialize();
}
