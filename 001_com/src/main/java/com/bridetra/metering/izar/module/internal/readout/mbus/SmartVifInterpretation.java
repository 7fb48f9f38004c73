/*
 * Interpretation that picks SMART string and VIF handling; isCompatibilityMode always returns
 * false.
 */
package com.bridetra.metering.izar.module.internal.readout.mbus;

public final class SmartVifInterpretation extends MBusMeterSpecificInterpretation {

	public static boolean isCompatibilityMode() {
		return false;
	}

	@Override
	public final StringVIFInterpretationMode getStringVifMode() {
		return StringVIFInterpretationMode.SMART;
	}

}
