package com.bridetra.metering.izar.module.internal.readout.mbus;

/**
 * What a data block holds beyond the value its DIF describes.
 */
public enum MBusDataBlockExtType {

	/** The DIF tells the content. */
	SEE_DIF,

	/** A compact profile of values. */
	COMPACT_PROFILE,

	/** A date or date and time. */
	DATE_TYPE,

	/** A data manufacturer-specific field block. */
	DMFB
}
