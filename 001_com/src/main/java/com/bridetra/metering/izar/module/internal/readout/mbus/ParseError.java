/*
 * Outcome codes of record parsing: no error, or one of four failure kinds.
 */
package com.bridetra.metering.izar.module.internal.readout.mbus;

public enum ParseError {
	NOERROR,
	RESERVEDSPECIALFUNCTION,
	DIBTOOLONG,
	VIBTOOLONG,
	UNKNOWNLVARFIELD,
	;
}
