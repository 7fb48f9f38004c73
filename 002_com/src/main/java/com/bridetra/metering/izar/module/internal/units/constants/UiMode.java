package com.bridetra.metering.izar.module.internal.units.constants;

/**
 * Enumeration of available UI-Modes
 */
public enum UiMode {
	// @formatter:off
	LIGHT_UI("Light"), //$NON-NLS-1$
	FULL_UI("Office"), //$NON-NLS-1$
	@Deprecated MODULES_API("Modules API"); //$NON-NLS-1$
	// @formatter:on

	public final String label;

	private UiMode(String label) {
		// label is display text, not the constant name. For example, FULL_UI shows "Office".
		this.label = label;
	}
}
