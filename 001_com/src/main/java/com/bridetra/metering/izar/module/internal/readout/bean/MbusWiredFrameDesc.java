/*
 * Holds the device error descriptions of a wired M-Bus frame, together with the combined set of
 * their error flags, and sets the base descriptor's alarm and error markers from their severities.
 * Each setErrorDescs call rebuilds both collections. The getters return unmodifiable views of that
 * state, so it changes only through another setErrorDescs call.
 */
package com.bridetra.metering.izar.module.internal.readout.bean;

import com.bridetra.metering.izar.module.internal.readout.mbus.MBusDataRecord;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.DeviceErrorDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumErrorFlag;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumSeverity;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusWired;

import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * M-bus wired frame data.
 */
public final class MbusWiredFrameDesc extends AbstractFrameDescMBusWired {

	private final List<MBusDataRecord> records = new LinkedList<MBusDataRecord>();

	/**
	 * Holds the flags of every stored description; the EnumSet keeps each flag only once.
	 */
	private final Set<EnumErrorFlag> errorFlags = EnumSet.noneOf(EnumErrorFlag.class);
	private final List<DeviceErrorDesc> errorDescs = new LinkedList<>();

	/**
	 * Constructor.
	 *
	 */
	public MbusWiredFrameDesc() {
		super();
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
		// Both collections are cleared before refilling, so each call replaces the stored data
		// rather than adding to it. A null list makes addAll throw NullPointerException, and by
		// then both collections are already empty.
		this.errorDescs.clear();
		this.errorFlags.clear();
		this.errorDescs.addAll(errorDescs);
		// Starting at INFO means an empty list leaves both markers false.
		EnumSeverity maxSeverity = EnumSeverity.INFO;
		for (DeviceErrorDesc deviceError : errorDescs) {
			this.errorFlags.addAll(deviceError.getErrorFlags());
			EnumSeverity currentSeverity = deviceError.getSeverity();
			// An ALARM is kept as the maximum; flags of later entries are still collected.
			if (currentSeverity == EnumSeverity.ALARM) {
				maxSeverity = EnumSeverity.ALARM;
			} else if (currentSeverity == EnumSeverity.ERROR && maxSeverity != EnumSeverity.ALARM) {
				maxSeverity = EnumSeverity.ERROR;
			}
		}
		// Example: severities ERROR, ALARM, INFO give ALARM, so withAlarm and withError are both
		// true. ERROR alone sets only withError.
		setWithAlarm(maxSeverity == EnumSeverity.ALARM);
		setWithError(maxSeverity != EnumSeverity.INFO);
	}

	/**
	 * @return the records
	 */
	@SuppressWarnings("unused")
	private List<MBusDataRecord> getRecords() {
		return this.records;
	}
}
