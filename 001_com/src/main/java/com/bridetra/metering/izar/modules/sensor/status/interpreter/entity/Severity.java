package com.bridetra.metering.izar.modules.sensor.status.interpreter.entity;

import com.bridetra.metering.izar.module.internal.utils.resources.LocalizedTexts;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumSeverity;

/**
 * Severity steps from the least to the most important (to be read top to down).
 * The concrete texts are not part of this enum (to be read from i18n).
 *
 *
 */
public enum Severity {

    // maps directly to EnumSeverity by value
    LOW(EnumSeverity.INFO),

    // maps directly to EnumSeverity by value
    MEDIUM(EnumSeverity.ERROR),

    // maps directly to EnumSeverity by value
    HIGH(EnumSeverity.ALARM);

    private final EnumSeverity enumSeverity;

    private Severity(EnumSeverity enumSeverity) {
        this.enumSeverity = enumSeverity;
    }

    /**
     * Maps 0, 1 and 2 to LOW, MEDIUM and HIGH, matching declaration order; any other value throws
     * IllegalArgumentException.
     */
    private static Severity fromOrdinal(int ordinal) {
        switch (ordinal) {
            case 0:
                return LOW;
            case 1:
                return MEDIUM;
            case 2:
                return HIGH;
            default:
                throw new IllegalArgumentException(ordinal + " is not a valid ordinal. Please pass a valid one.");
        }
    }

    /**
     * ALARM becomes HIGH and ERROR becomes MEDIUM; every other EnumSeverity value, INFO included,
     * becomes LOW. Null is rejected here with IllegalArgumentException rather than reaching the
     * switch.
     */
    private static Severity fromEnumSeverity(EnumSeverity enumSeverity) {
        if (enumSeverity == null) {
            throw new IllegalArgumentException("NULL is not allowed. Please pass valid EnumSeverity.");
        }
        switch (enumSeverity) {
            case ALARM:
                return HIGH;
            case ERROR:
                return MEDIUM;
            default:
                return LOW;
        }
    }

    private EnumSeverity getEnumSeverity() {
        return enumSeverity;
    }

    /**
     * Returns the localized text identifying this enum constant.
     *
     * {@inheritDoc}
     */
    @Override
    public final String toString() {
        // The lookup key is the constant name, so renaming a constant needs a matching key in the
        // severity bundle.
        return LocalizedTexts.INSTANCE.getPropertyTextForLocale(
                LocalizedTexts.INSTANCE.getLocale(),
                "/i18n/severity",
                this.name());
    }

}
