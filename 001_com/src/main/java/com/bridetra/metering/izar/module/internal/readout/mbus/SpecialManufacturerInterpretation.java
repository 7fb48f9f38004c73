/*
 * Interpretation whose isAlwaysTrue hook returns TRUE instead of the base null.
 */
package com.bridetra.metering.izar.module.internal.readout.mbus;

public final class SpecialManufacturerInterpretation extends MBusMeterSpecificInterpretation {

	@Override
	public final Boolean isAlwaysTrue() {
		return Boolean.TRUE;
	}

}
