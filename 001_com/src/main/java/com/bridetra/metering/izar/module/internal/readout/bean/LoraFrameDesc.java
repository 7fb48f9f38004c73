package com.bridetra.metering.izar.module.internal.readout.bean;

import com.bridetra.metering.izar.module.common.api.v1r0.common.EnumIdentifiableGroup;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.DeviceErrorDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EUI64;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumErrorFlag;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumSeverity;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescLora;

import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * LoRa frame data.
 */
public final class LoraFrameDesc extends AbstractFrameDescLora {

	private EUI64 devEui;
	private HexString deviceAddr;
	private String manufacturerCode;

	/**
	 * Rebuilt on every setErrorDescs call. The EnumSet keeps each flag once.
	 */
	private final Set<EnumErrorFlag> errorFlags = EnumSet.noneOf(EnumErrorFlag.class);
	private final List<DeviceErrorDesc> errorDescs = new LinkedList<>();

	/** Constructor. */
	public LoraFrameDesc() {
		super();
	}

	/**
	 * Constructor
	 *
	 * @param devEui           the deveui
	 * @param deviceAddr       the deviceAddress
	 * @param manufacturerCode the manufacturer code
	 */
	private LoraFrameDesc(EUI64 devEui, HexString deviceAddr, String manufacturerCode) {
		this.devEui = devEui;
		this.deviceAddr = deviceAddr;
		this.manufacturerCode = manufacturerCode;
	}

	/** @return the devEui */
	@Override
	public EUI64 getDevEui() {
		return this.devEui;
	}

	/** @return the deviceAddr */
	@Override
	public HexString getDeviceAddr() {
		return this.deviceAddr;
	}

	/** @param deviceAddr the deviceAddr to set */
	private void setDeviceAddr(HexString deviceAddr) {
		this.deviceAddr = deviceAddr;
	}

	/** @return the manufacturerCode */
	@Override
	public String getManufacturerCode() {
		return this.manufacturerCode;
	}

	/** @param manufacturerCode the manufacturerCode to set */
	public void setManufacturerCode(String manufacturerCode) {
		this.manufacturerCode = manufacturerCode;
	}

	@Override
	public Set<EnumErrorFlag> getErrorFlags() {
		// A read-only view over the live set, so later setErrorDescs calls show through it.
		return Collections.unmodifiableSet(this.errorFlags);
	}

	@Override
	public List<DeviceErrorDesc> getErrorDesc() {
		return Collections.unmodifiableList(this.errorDescs);
	}

	@Override
	public void setErrorDescs(List<DeviceErrorDesc> errorDescs) {
		// Replaces any earlier descriptors. A null list counts as empty and clears both the alarm
		// and error state.
		this.errorDescs.clear();
		this.errorFlags.clear();
		EnumSeverity maxSeverity = EnumSeverity.INFO;
		if (errorDescs != null) {
			this.errorDescs.addAll(errorDescs);
			for (DeviceErrorDesc deviceError : errorDescs) {
				this.errorFlags.addAll(deviceError.getErrorFlags());
				EnumSeverity currentSeverity = deviceError.getSeverity();
				// An ALARM is kept as the maximum; flags from entries after it are still collected.
				if (currentSeverity == EnumSeverity.ALARM) {
					maxSeverity = EnumSeverity.ALARM;
				} else if (currentSeverity == EnumSeverity.ERROR && maxSeverity != EnumSeverity.ALARM) {
					maxSeverity = EnumSeverity.ERROR;
				}
			}
		}
		// withError is true for ERROR or ALARM; withAlarm is true only for ALARM.
		setWithAlarm(maxSeverity == EnumSeverity.ALARM);
		setWithError(maxSeverity != EnumSeverity.INFO);
	}

	/**
	 * Sets the device EUI and, if present, the meter id derived from it.
	 *
	 * @param devEui the EUI64 of the device (if present)
	 */
	public void setDevEui(EUI64 devEui) {
		this.devEui = devEui;
		// The meter id is "M", the device id, then "000". A null EUI keeps any earlier meter id.
		if (devEui != null) {
			super.setMeterId(new MeterIdentifier(EnumIdentifiableGroup.SENSOR, ("M" + devEui.getDeviceId() + "000")));
		}
	}
}
