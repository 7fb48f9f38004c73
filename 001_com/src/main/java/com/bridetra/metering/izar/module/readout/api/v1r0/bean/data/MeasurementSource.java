/*
 * Names the source of a readout by an Identifiable and carries free-form string information about
 * it.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.bean.data;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.common.Identifiable;

import java.util.HashMap;
import java.util.Map;

@ApiBeanMarker
public class MeasurementSource {
	private Identifiable identifier;

	private final Map<String, String> info = new HashMap<String, String>();


	public final Identifiable getUid() {
		return identifier;
	}

	public final void setUid(final Identifiable identifier) {
		this.identifier = identifier;
	}
	

	/**
	 * Returns the live map, so callers add information to it in place; the field itself is never
	 * replaced.
	 */
	public final Map<String, String> getInfo() {
	    return info;
	}
}
