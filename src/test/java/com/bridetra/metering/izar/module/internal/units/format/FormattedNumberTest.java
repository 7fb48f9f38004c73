/*
 * Checks number text under the locale held in LocaleConfig.INSTANCE, which both formatters read,
 * e.g. 1234.5678 to two decimals gives "1.234,57" in Germany.
 */
package com.bridetra.metering.izar.module.internal.units.format;

import static org.junit.Assert.assertEquals;

import com.bridetra.metering.izar.module.internal.units.locale.LocaleConfig;
import com.evnevan.device.module.lang.LanguageNumberFormatter;

import java.util.Locale;

import org.junit.Test;

/**
 * Numbers as text in the configured locale: LanguageNumberFormatter and FormattedNumber.
 */
public class FormattedNumberTest {

	@Test
	public void formatsInTheConfiguredLocale() {
		// The locale is shared static state, so it is saved here and restored in the finally block
		// for the other tests.
		final Locale before = LocaleConfig.INSTANCE.locale;
		try {
			LocaleConfig.INSTANCE.locale = Locale.GERMANY;
			assertEquals("1.234,57", LanguageNumberFormatter.INSTANCE.formatDouble(1234.5678, 2));
			assertEquals("3,142", new FormattedNumber(3.14159, 3).toString());
			LocaleConfig.INSTANCE.locale = Locale.US;
			assertEquals("3.142", new FormattedNumber(3.14159, 3).toString());
			assertEquals("42", new FormattedNumber(42).toString());
		} finally {
			LocaleConfig.INSTANCE.locale = before;
		}
	}
}
