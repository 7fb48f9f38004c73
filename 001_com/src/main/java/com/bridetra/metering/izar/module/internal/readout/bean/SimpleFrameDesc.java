/*
 * Holds a single control byte and a list of device error descriptions; setErrorDescs uses the
 * descriptions to set the base descriptor's alarm and error markers. No error flags are kept, so
 * getErrorFlags returns null instead of a set.
 */
package com.bridetra.metering.izar.module.internal.readout.bean;

import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.DeviceErrorDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumErrorFlag;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumSeverity;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.ByteFrameDesc;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Frame descriptor holding a single control byte.
 */
public final class SimpleFrameDesc extends ByteFrameDesc {

	private byte frameByte;

	private final List<DeviceErrorDesc> errorDescs = new LinkedList<>();

	/** Constructor. */
	public SimpleFrameDesc() {
		super();
	}

	@Override
	public Set<EnumErrorFlag> getErrorFlags() {
		return null;
	}

	@Override
	public List<DeviceErrorDesc> getErrorDesc() {
		return Collections.unmodifiableList(this.errorDescs);
	}

	@Override
	public void setErrorDescs(List<DeviceErrorDesc> errorDescs) {
		// Each call replaces the stored list. A null list makes addAll throw NullPointerException
		// after the list has been cleared.
		this.errorDescs.clear();
		this.errorDescs.addAll(errorDescs);
		EnumSeverity maxSeverity = EnumSeverity.INFO;
		for (DeviceErrorDesc deviceError : errorDescs) {
			EnumSeverity currentSeverity = deviceError.getSeverity();
			if (currentSeverity == EnumSeverity.ALARM) {
				maxSeverity = EnumSeverity.ALARM;
				// The break is required because the ERROR branch below does not check for ALARM,
				// so continuing the loop could lower ALARM back to ERROR.
				break;
			} else if (currentSeverity == EnumSeverity.ERROR) {
				maxSeverity = EnumSeverity.ERROR;
			}
		}
		// Example: INFO, ERROR, ALARM stops at ALARM, so both markers are true. INFO alone leaves
		// both false.
		setWithAlarm(maxSeverity == EnumSeverity.ALARM);
		setWithError(maxSeverity != EnumSeverity.INFO);
	}

	@Override
	public void setControlByte(byte controlByte) {
		this.frameByte = controlByte;
	}

	@Override
	public byte getControlByte() {
		return this.frameByte;
	}
}
