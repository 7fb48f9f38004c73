package com.bridetra.metering.izar.system.data.device.lookup;

import com.bridetra.metering.izar.system.data.device.entity.DeviceDefinition;
import com.bridetra.metering.izar.system.data.device.entity.DeviceDefinitions;
import com.bridetra.metering.izar.system.data.device.entity.Manufacturer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * An index to search manufacturers and device definitions. Every lookup gives null when nothing
 * matches.
 *
 */
public final class DeviceLookup {

	private final Map<String, String> namesByCode = new LinkedHashMap<>();
	private final List<DeviceDefinition> devices;

	/**
	 * Create an index from device definitions
	 *
	 * @param definitions
	 *            the definitions
	 */
	public DeviceLookup(DeviceDefinitions definitions) {
		for (Manufacturer manufacturer : definitions.getManufacturers()) {
			namesByCode.put(manufacturer.getCode(), manufacturer.getName());
		}
		devices = definitions.getDevices();
	}

	/**
	 * Reads a version given as hex digits, with or without "0x".
	 *
	 * @return the version, or -1 if the text is no hex number
	 */
	private static int parseVersion(String version) {
		if (version == null) {
			return -1;
		}
		String digits = version.trim();
		if (digits.startsWith("0x") || digits.startsWith("0X")) {
			digits = digits.substring(2);
		}
		try {
			return Integer.parseInt(digits, 16);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private DeviceDefinition find(String manufacturer, int version) {
		for (DeviceDefinition device : devices) {
			if (Objects.equals(manufacturer, device.getManufacturer()) && version >= 0
					&& version == parseVersion(device.getVersion())) {
				return device;
			}
		}
		return null;
	}

	private DeviceDefinition findByKey(String key) {
		for (DeviceDefinition device : devices) {
			if (device.getKey().equals(key)) {
				return device;
			}
		}
		return null;
	}

	public final String getManufacturerName(String code) {
		return namesByCode.get(code);
	}

	public final String getManufacturerCodeByName(String name) {
		for (Map.Entry<String, String> entry : namesByCode.entrySet()) {
			if (entry.getValue().equals(name)) {
				return entry.getKey();
			}
		}
		return null;
	}

	public final List<String> getManufacturerCodes() {
		return new ArrayList<>(namesByCode.keySet());
	}

	/**
	 * @param manufacturer the manufacturer code
	 * @param version the version number
	 * @return the key of the device, e.g. its meter name
	 */
	public final String getDeviceKeyByNumber(String manufacturer, int version) {
		DeviceDefinition device = find(manufacturer, version);
		return device == null ? null : device.getKey();
	}

	/**
	 * @param manufacturer the manufacturer code
	 * @param version the version as hex digits (i.e. "3C" or "0x3C")
	 * @return the key of the device
	 */
	public final String getDeviceKey(String manufacturer, String version) {
		return getDeviceKeyByNumber(manufacturer, parseVersion(version));
	}

	/**
	 * @param manufacturer the manufacturer code
	 * @param version the version as hex digits (i.e. "3C" or "0x3C")
	 * @return the sensor type of the status mappings for the device
	 */
	public final String getAlarmType(String manufacturer, String version) {
		DeviceDefinition device = find(manufacturer, parseVersion(version));
		return device == null ? null : device.getAlarmType();
	}

	/**
	 * @param supplier the PRIOS supplier code
	 * @param meterType the PRIOS meter type
	 * @return the key of the device
	 */
	public final String getSupplierDeviceKey(String supplier, String meterType) {
		for (DeviceDefinition device : devices) {
			if (supplier != null && supplier.equals(device.getSupplier()) && Objects.equals(meterType, device.getMeterType())) {
				return device.getKey();
			}
		}
		return null;
	}

	public final String getGeneration(String key) {
		DeviceDefinition device = findByKey(key);
		return device == null ? null : device.getGeneration();
	}

	public final String getManufacturerCode(String key) {
		DeviceDefinition device = findByKey(key);
		return device == null ? null : device.getManufacturer();
	}
}
