package com.bridetra.metering.izar.module.internal.iface.device;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Identifies a parameter by tab, group and parameter name; equality ignores the translated names.
 */
@Data
@AllArgsConstructor
@EqualsAndHashCode(of = {"tabName", "groupName", "parameterName"})
public class ParameterIdentifier {
    private final String tabName;
    private final String groupName;
    private final String parameterName;
    // The translated names still have getters and appear in toString. Identifiers that differ only
    // in translation are equal.
    private final String tabTranslatedName;
    private final String groupTranslatedName;
    private final String parameterTranslatedName;
}
