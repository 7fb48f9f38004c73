package com.bridetra.metering.izar.module.internal.units.locale;

import java.util.Locale;

/**
 * The locale that numbers are formatted with. There is one configuration, reached as
 * {@link #INSTANCE} or {@link #current}; it starts with the JVM's default locale, and setting
 * {@link #locale} changes it for every later formatting.
 */
public final class LocaleConfig {

    public static final LocaleConfig INSTANCE = new LocaleConfig();

    public static final LocaleConfig current = INSTANCE;

    public Locale locale = Locale.getDefault();

    private LocaleConfig() {
    }
}
