/*
 * Checked exception raised by license verification, with or without an underlying cause.
 */
package com.bridetra.metering.izar.license.lic;

public class LicenseException extends Exception {
	private static final long serialVersionUID = 1L;

	public LicenseException(final String msg) {
		super(msg);
	}

	public LicenseException(final String string, final Throwable cause) {
		super(string, cause);
	}
}
