/*
 * Describes a radio M-Bus frame: its CRC mode, its frame format, a mutable list of data records,
 * and its device error descriptions with their combined error flags. The constructor sets CRC mode
 * and frame format to UNKNOWN until the setters replace them. setErrorDescs rebuilds the
 * descriptions and flags, then sets the base descriptor's alarm and error markers from the highest
 * severity it finds. The error getters return unmodifiable views of that state.
 */
package com.bridetra.metering.izar.module.internal.readout.bean;

import com.bridetra.metering.izar.module.common.api.v1r0.EnumCrcMode;
import com.bridetra.metering.izar.module.common.api.v1r0.EnumFrameFormat;
import com.bridetra.metering.izar.module.internal.readout.mbus.MBusDataRecord;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.DeviceErrorDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumErrorFlag;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumSeverity;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusRadio;

import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * M-bus radio frame data.
 */
public final class MbusWiredRadioFrameDesc extends AbstractFrameDescMBusRadio {

	private final List<MBusDataRecord> records = new LinkedList<MBusDataRecord>();

	private EnumCrcMode crc;
	private EnumFrameFormat frameFormat;

	private final Set<EnumErrorFlag> errorFlags = EnumSet.noneOf(EnumErrorFlag.class);
	private final List<DeviceErrorDesc> errorDescs = new LinkedList<>();

	/**
	 * Constructor.
	 */
	public MbusWiredRadioFrameDesc() {
		super();
		// UNKNOWN is used instead of null, so getCrc and getFrameFormat return a value before
		// their setters run.
		this.crc = EnumCrcMode.UNKNOWN;
		this.frameFormat = EnumFrameFormat.UNKNOWN;
	}

	@Override
	public Set<EnumErrorFlag> getErrorFlags() {
		return Collections.unmodifiableSet(this.errorFlags);
	}

	@Override
	public List<DeviceErrorDesc> getErrorDesc() {
		return Collections.unmodifiableList(this.errorDescs);
	}

	@Override
	public void setErrorDescs(List<DeviceErrorDesc> errorDescs) {
		this.errorDescs.clear();
		this.errorFlags.clear();
		EnumSeverity maxSeverity = EnumSeverity.INFO;
		// A null list is handled like an empty one: both collections stay empty and both markers
		// end up false.
		if (errorDescs != null) {
			this.errorDescs.addAll(errorDescs);
			for (DeviceErrorDesc deviceError : errorDescs) {
				this.errorFlags.addAll(deviceError.getErrorFlags());
				EnumSeverity currentSeverity = deviceError.getSeverity();
				// Once ALARM is found, later ERROR or INFO entries never lower it, but their flags
				// are still added.
				if (currentSeverity == EnumSeverity.ALARM) {
					maxSeverity = EnumSeverity.ALARM;
				} else if (maxSeverity != EnumSeverity.ALARM && currentSeverity == EnumSeverity.ERROR) {
					maxSeverity = EnumSeverity.ERROR;
				}
			}
		}
		// Example: ERROR then INFO gives ERROR, so withAlarm is false and withError is true. Any
		// ALARM makes both true.
		setWithAlarm(maxSeverity == EnumSeverity.ALARM);
		setWithError(maxSeverity != EnumSeverity.INFO);
	}

	@Override
	public void setCrc(EnumCrcMode crc) {
		this.crc = crc;
	}

	@Override
	public EnumCrcMode getCrc() {
		return this.crc;
	}

	@Override
	public void setFrameFormat(EnumFrameFormat frameFormat) {
		this.frameFormat = frameFormat;
	}

	@Override
	public EnumFrameFormat getFrameFormat() {
		return this.frameFormat;
	}

	/**
	 * @return the records
	 */
	public List<MBusDataRecord> getRecords() {
		// Returns the backing list itself, not a copy, so records the caller adds are kept in this
		// descriptor.
		return this.records;
	}
}
