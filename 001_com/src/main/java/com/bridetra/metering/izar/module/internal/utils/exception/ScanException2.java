/*
 * Checked IOException subtype that carries no message or cause of its own.
 */
package com.bridetra.metering.izar.module.internal.utils.exception;

import java.io.IOException;

public final class ScanException2 extends IOException {
	private static final long serialVersionUID = 5466331268567983176L;
}
