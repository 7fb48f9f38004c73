/*
 * Parses a hex string of error flags and reports whether bit 0x40 is set. Unparsable or null input
 * leaves the flags at 0, giving FALSE; e.g. "C0" gives TRUE.
 */
package com.bridetra.metering.izar.module.internal.readout.mbus;

public final class ErrorFlagInterpretation extends MBusMeterSpecificInterpretation {

	private static final int ERROR_FLAG_MASK = 0x40;

	private final int errorFlags;

	public ErrorFlagInterpretation(String errarFlagString) {
		int flags = 0;
		try {
			flags = Integer.parseInt(errarFlagString, 16);
		}
		catch (NumberFormatException e) {
			// nothing to do
		}
		errorFlags = flags;
	}

	@Override
	public final Boolean isErrorFlagSet() {
		if ((errorFlags & ERROR_FLAG_MASK) == 0) {
			return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}

}
