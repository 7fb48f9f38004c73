package com.bridetra.metering.izar.system.data.devicetype.entity;

import com.bridetra.metering.izar.module.internal.utils.settings.LegacySettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * This class represents list of device type definitions that can be used for a device.
 *
 */
@Root(name = "deviceTypeDefinitions")
public final class DeviceTypeDefinitions implements LegacySettings {

	public static final String ROOT_ELEMENT_NAME = "deviceTypeDefinitions";

	/**
	 * A list of <code>DeviceTypeDefinition</code>s.
	 */
	@ElementList(entry = DeviceTypeDefinition.ROOT_ELEMENT_NAME, inline = true)
	private List<DeviceTypeDefinition> deviceTypeDefinitions = new ArrayList<>();

	/**
	 * Add a single device type definition.
	 * 
	 * @param deviceTypeDefinition
	 *            the definition to add
	 */
	public final void addDeviceTypeDefinition(DeviceTypeDefinition deviceTypeDefinition) {
		// Appends without checks, so duplicates are kept in order.
		this.deviceTypeDefinitions.add(deviceTypeDefinition);
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		DeviceTypeDefinitions other = (DeviceTypeDefinitions) obj;
		// List equality depends on order, so the same definitions in a different order are not
		// equal.
		return (deviceTypeDefinitions.equals(other.deviceTypeDefinitions));
	}

	/**
	 * @return the deviceTypeDefinitions
	 */
	public final List<DeviceTypeDefinition> getDeviceTypeDefinitions() {
		// A read-only view of the current list. setMediumDefinitions refills that list in place
		// and shows through the view; setDeviceTypeDefinitions swaps in a new list, which an
		// earlier view does not show.
		return Collections.unmodifiableList(deviceTypeDefinitions);
	}

	@Override
	public final int hashCode() {
		return deviceTypeDefinitions.hashCode();
	}

	/**
	 * @param deviceTypeDefinitions
	 *            the deviceTypeDefinitions to set
	 * @deprecated use setMediumDefinitions() instead
	 */
	@Deprecated
	public final void setDeviceTypeDefinitions(List<DeviceTypeDefinition> deviceTypeDefinitions) {

		// Copies into a new list so later changes to the caller's list do not reach this object;
		// null gives an empty list.
		List<DeviceTypeDefinition> definitions = new ArrayList<>();
		if (deviceTypeDefinitions != null) {
			definitions.addAll(deviceTypeDefinitions);
		}
		this.deviceTypeDefinitions = definitions;
	}

	/**
	 * Set the medium definitions (clears current definitions).
	 * 
	 * @param deviceTypeDefinitions
	 *            A collection of medium definitions to import.
	 */
	public final void setMediumDefinitions(List<DeviceTypeDefinition> deviceTypeDefinitions) {
		// Clears and refills the existing list instead of replacing it, so views returned earlier
		// see the new contents.
		this.deviceTypeDefinitions.clear();
		if (deviceTypeDefinitions != null) {
			this.deviceTypeDefinitions.addAll(deviceTypeDefinitions);
		}
	}
}
