/*
 * Holds one device connection's settings as private fields and picks a device name from them.
 * getDeviceName uses the BT name when the physical layer is Bluetooth and the address without its
 * prefix otherwise. Every getter and setter is private, so code outside this class cannot read or
 * change these values through them.
 */
package com.bridetra.metering.izar.module.internal.utils.settings;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumPhysicalLayer;

/**
 * Instances start with the defaults of a no-argument constructor and change only through the
 * private setters.
 */
public final class ConnectionSettings implements LegacySettings {

	/**
	 * Used as the device name only when physicalLayer is BLUETOOTH.
	 */
	private String btName;
	/**
	 * Used as the device name for every non-Bluetooth layer, after dropping its first three
	 * characters.
	 */
	private String address;
	/**
	 * Selects which of btName and address becomes the device name; a null value takes the
	 * non-Bluetooth branch.
	 */
	private EnumPhysicalLayer physicalLayer;
	private String serialNumber;
	private String model;
	private EnumPhysicalLayer fallbackPhysicalLayer;
	private boolean encrypted;
	private boolean wakeupEnabled;
	private long timeout;
	private long baudRate;
	private boolean sendAck;
	private boolean keepAlive;
	private boolean autoReconnect;
	private boolean reopenOnError;
	private boolean debugEnabled;
	private boolean wakeupOnStart;

	/**
	 * Leaves every field at its Java default: references null, flags false, timeout and baudRate
	 * 0.
	 */
	public ConnectionSettings() {
	}

	// Bluetooth devices are named by their BT name, others by the address without its 3-character prefix
	private String getDeviceName() {
		String deviceName;
		// Enum identity check; a null layer is simply not BLUETOOTH, so it falls through to the
		// address branch.
		if (this.getPhysicalLayer() == EnumPhysicalLayer.BLUETOOTH) {
			deviceName = this.getBtName();
		} else {
			// A null address yields a null name; any other address needs at least three characters
			// for substring(3), e.g. "abc123" gives "123".
			deviceName = this.getAddress() == null ? null : this.getAddress().substring(3);
		}

		return deviceName;
	}

	private String getBtName() {
		return this.btName;
	}

	private String getAddress() {
		return this.address;
	}

	private EnumPhysicalLayer getPhysicalLayer() {
		return this.physicalLayer;
	}

	private String getSerialNumber() {
		return this.serialNumber;
	}

	private String getModel() {
		return this.model;
	}

	private EnumPhysicalLayer getFallbackPhysicalLayer() {
		return this.fallbackPhysicalLayer;
	}

	private boolean getEncrypted() {
		return this.encrypted;
	}

	private boolean getWakeupEnabled() {
		return this.wakeupEnabled;
	}

	private long getTimeout() {
		return this.timeout;
	}

	private long getBaudRate() {
		return this.baudRate;
	}

	private boolean getSendAck() {
		return this.sendAck;
	}

	private boolean getKeepAlive() {
		return this.keepAlive;
	}

	private boolean getAutoReconnect() {
		return this.autoReconnect;
	}

	private boolean getReopenOnError() {
		return this.reopenOnError;
	}

	private boolean getDebugEnabled() {
		return this.debugEnabled;
	}

	private boolean getWakeupOnStart() {
		return this.wakeupOnStart;
	}

	private void setBtName(String btName) {
		this.btName = btName;
	}

	private void setAddress(String address) {
		this.address = address;
	}

	private void setPhysicalLayer(EnumPhysicalLayer physicalLayer) {
		this.physicalLayer = physicalLayer;
	}

	private void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	private void setModel(String model) {
		this.model = model;
	}

	private void setFallbackPhysicalLayer(EnumPhysicalLayer fallbackPhysicalLayer) {
		this.fallbackPhysicalLayer = fallbackPhysicalLayer;
	}

	private void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	private void setWakeupEnabled(boolean wakeupEnabled) {
		this.wakeupEnabled = wakeupEnabled;
	}

	private void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	private void setBaudRate(long baudRate) {
		this.baudRate = baudRate;
	}

	private void setSendAck(boolean sendAck) {
		this.sendAck = sendAck;
	}

	private void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	private void setAutoReconnect(boolean autoReconnect) {
		this.autoReconnect = autoReconnect;
	}

	private void setReopenOnError(boolean reopenOnError) {
		this.reopenOnError = reopenOnError;
	}

	private void setDebugEnabled(boolean debugEnabled) {
		this.debugEnabled = debugEnabled;
	}

	private void setWakeupOnStart(boolean wakeupOnStart) {
		this.wakeupOnStart = wakeupOnStart;
	}
}
