/*
 * Holds the manufacturers and device definitions that Simple XML reads from inline manufacturer
 * and device elements, handing both out as read-only views.
 */
package com.bridetra.metering.izar.system.data.device.entity;

import com.bridetra.metering.izar.module.internal.utils.settings.LegacySettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The known manufacturers and device types, read from the device definitions file.
 */
@Root(name = "deviceDefinitions")
public final class DeviceDefinitions implements LegacySettings {

	/**
	 * Optional, so a file without manufacturer elements keeps this empty list instead of null; the
	 * same holds for devices.
	 */
	@ElementList(entry = "manufacturer", inline = true, required = false)
	private List<Manufacturer> manufacturers = new ArrayList<>();

	@ElementList(entry = "device", inline = true, required = false)
	private List<DeviceDefinition> devices = new ArrayList<>();

	/**
	 * A read-only view over the list itself, not a copy.
	 */
	public final List<Manufacturer> getManufacturers() {
		return Collections.unmodifiableList(manufacturers);
	}

	public final List<DeviceDefinition> getDevices() {
		return Collections.unmodifiableList(devices);
	}
}
