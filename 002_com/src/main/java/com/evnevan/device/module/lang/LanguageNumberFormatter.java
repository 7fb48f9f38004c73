/*
 * Formats a double with the number format of the currently configured locale.
 */
package com.evnevan.device.module.lang;

import com.bridetra.metering.izar.module.internal.units.locale.LocaleConfig;

import java.text.NumberFormat;

/**
 * Number formatting operation class for language specific output.
 */
public final class LanguageNumberFormatter {

	public final static LanguageNumberFormatter INSTANCE = new LanguageNumberFormatter();

	private LanguageNumberFormatter() {
	}

	public final String formatDouble(final double value,
			final int decimals) {
		LocaleConfig lc = LocaleConfig.current;
		NumberFormat nf = NumberFormat.getInstance(lc.locale);

		// Only the maximum is set and its sign is dropped, so decimals of -2 or 2 both cap the
		// output at two fraction digits.
		nf.setMaximumFractionDigits(Math.abs(decimals));

		return nf.format(value);
	}
}
