package com.bridetra.metering.izar.module.internal.readout.bean;

/**
 * How the binary data field of a record is read, where the VIF overrides the meaning of the DIF.
 */
public enum SpecDataFieldMeaning {

	/** Read as the data field code says (signed integer, type B). */
	USE_DATA_FIELD,

	/** Unsigned integer (type C). */
	TYPE_C_UNSIGNED_INT,

	/** Bit array (type D). */
	TYPE_D_BOOL_ARRAY
}
