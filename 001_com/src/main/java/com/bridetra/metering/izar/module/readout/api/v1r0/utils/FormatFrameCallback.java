/*
 * Supplies format information in one of two shapes fixed at construction: either a raw format
 * frame or a list of IDibVib entries.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.utils;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.callable.IDibVib;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.callable.IFormatFrameCallable;

import java.util.List;

@ApiBeanMarker
public class FormatFrameCallback implements IFormatFrameCallable {
	private final RawMessage formatFrame;
	private final List<IDibVib> dibVib;

	/**
	 * Each constructor fills one field and leaves the other null, so the getter for the shape not
	 * supplied returns null.
	 */
	public FormatFrameCallback(RawMessage formatFrame) {
		this.formatFrame = formatFrame;
		this.dibVib = null;
	}

	public FormatFrameCallback(List<IDibVib> dibVib) {
		this.formatFrame = null;
		this.dibVib = dibVib;
	}

	/**
	 * The desc argument is not consulted here or in getDibVib; the same stored value is returned
	 * for every frame.
	 */
	@Override
	public <T extends AbstractFrameDescMBus> RawMessage getFormatFrame(T desc) {
		return formatFrame;
	}

	@Override
	public <T extends AbstractFrameDescMBus> List<IDibVib> getDibVib(T desc) {
		return dibVib;
	}
}
