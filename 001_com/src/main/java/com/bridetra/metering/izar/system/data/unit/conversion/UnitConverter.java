/*
 * Converts and scales meter values between units using the table held in UnitDefinitions. The
 * constructor walks every definition once and fills lookup maps keyed by target-unit name, by
 * normalized unit, and by a hash of a CSI unit name plus its sorted extension names. All later
 * calls only read these maps. convert and scale turn a target unit's from or to value into a
 * multiplier through getFactor and apply its optional offset. They return the input unchanged when
 * no unit or factor is found. The find and get methods hand out the unit records themselves.
 */
package com.bridetra.metering.izar.system.data.unit.conversion;

import com.bridetra.metering.izar.system.data.unit.entity.CsiUnit;
import com.bridetra.metering.izar.system.data.unit.entity.CsiUnitExtension;
import com.bridetra.metering.izar.system.data.unit.entity.CsiUnitWithTargetUnit;
import com.bridetra.metering.izar.system.data.unit.entity.TargetUnit;
import com.bridetra.metering.izar.system.data.unit.entity.UnitDefinition;
import com.bridetra.metering.izar.system.data.unit.entity.UnitDefinitions;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

public final class UnitConverter {

    /**
     * Loggerinstanz für diese Klasse.
     */
    private static final Logger log = LoggerFactory.getLogger(UnitConverter.class.getName());


    /**
     * Target units by their name; a later definition with the same name replaces an earlier entry.
     */
    private final Map<String, TargetUnit> targetUnitsByName = new HashMap<String, TargetUnit>();

    /**
     * Holds the read-only target-unit list of each definition, keyed by its normalized unit; a
     * repeated normalized unit keeps only the last list.
     */
    private final Map<String, List<TargetUnit>> targetUnitsByNormalizedUnit = new HashMap<String, List<TargetUnit>>();

    /**
     * Keyed by CsiUnitWithTargetUnit.hashCode of a CSI unit name and its extension names rather
     * than by an equals-checked key, so findTargetUnit and findDefinition must build exactly the
     * same hash value.
     */
    private final Map<Integer, TargetUnit> targetUnitsByHash = new HashMap<Integer, TargetUnit>();

    private final Map<Integer, UnitDefinition> definitionsByHash = new HashMap<Integer, UnitDefinition>();

    /**
     * A TreeSet, so getUnitNames yields names in natural string order without duplicates.
     */
    private final Set<String> unitNames = new TreeSet<String>();

    /**
     * Maps each target-unit name to the normalized unit of the definition that lists it.
     */
    private final Map<String, String> normalizedUnitByName = new HashMap<String, String>();

    public UnitConverter(UnitDefinitions unitDefinitions) {

        // Single pass over the table; the maps are filled here only and never changed afterwards.
        for (UnitDefinition unitDefinition : unitDefinitions.getUnitDefinitions()) {
            targetUnitsByNormalizedUnit.put(unitDefinition.getNormalizedUnit(), unitDefinition.getTargetUnits());
            for (TargetUnit targetUnit : unitDefinition.getTargetUnits()) {

                normalizedUnitByName.put(targetUnit.getName(), unitDefinition.getNormalizedUnit());

                unitNames.add(targetUnit.getName());

                targetUnitsByName.put(targetUnit.getName(), targetUnit);

                List<CsiUnit> csiUnits = targetUnit.getCsiUnit();
                if (isNotEmpty(csiUnits)) {
                    for (final CsiUnit csiUnit : csiUnits) {

                        Set<CsiUnitExtension> csiUnitExtensionList = csiUnit.getCsiUnitExtensions();

                        NavigableSet<String> csiUnitExtensions;
                        // A CsiUnit built through its setter or three-argument constructor has a
                        // non-null, possibly empty set. An empty set hashes to 0 just like null,
                        // so both forms meet the key that findTargetUnit builds for no extensions.
                        if (csiUnitExtensionList != null) {
                            csiUnitExtensions = new TreeSet<String>();
                            for (CsiUnitExtension csiUnitExtension : csiUnitExtensionList) {
                                csiUnitExtensions.add(csiUnitExtension.getName());
                            }
                        }
                        else {
                            csiUnitExtensions = null;
                        }

                        // Worked hash: name "a" with no extensions gives 31*1+0=31, then
                        // 31*31+97=1058. With extension {"b"}, the set hash is 98, so 31+98=129
                        // and 129*31+97=4096.
                        final int hash = CsiUnitWithTargetUnit.hashCode(csiUnit.getName(), csiUnitExtensions);
                        // Both maps share this key, so one CSI unit leads to the target unit and
                        // to the definition that contains it.
                        targetUnitsByHash.put(hash, targetUnit);
                        definitionsByHash.put(hash, unitDefinition);

                    }
                }

            }
        }

    }

    public final double convert(String csiUnitName, final double value, final String targetUnitName) {
        // No conversion when either name is empty, both names match or the target is "no_unit";
        // the value is returned as given.
        if (StringUtils.isEmpty(csiUnitName) || csiUnitName.equals(targetUnitName)
                || StringUtils.isEmpty(targetUnitName) || "no_unit".equals(targetUnitName)) {
            return value;
        }

        // The source is looked up by target-unit name, not by CSI unit hash; an unknown name is
        // logged and the value passes through.
        TargetUnit csiTargetUnit = targetUnitsByName.get(csiUnitName);
        if (csiTargetUnit == null) {
            log.warn("CSI unit '{}' not defined in unittable! (targetUnit={},value={})", new Object[] { csiUnitName, targetUnitName, value });
            return value;
        }

        TargetUnit targetUnit = targetUnitsByName.get(targetUnitName);
        if (targetUnit == null) {
            log.warn("Target unit '{}' is not defined in unittable!", targetUnitName);
            return value;
        }

        // The source offset is removed first, then the value is multiplied by the source factor
        // and divided by the target factor, and the target offset is added last. Example: value 30
        // with source offset 10 and from=1000 gives 20*0.001=0.02; a target with to=2 gives 0.01,
        // plus target offset 5 gives 5.01. If either unit has neither from nor to, getFactor
        // yields NaN and so does the result.
        double tempValue = value;

        if (csiTargetUnit.getOffset() != null) {
            tempValue = tempValue - csiTargetUnit.getOffset();
        }

        tempValue = tempValue * getFactor(csiTargetUnit);
        final double result = tempValue / getFactor(targetUnit);

        if (targetUnit.getOffset() != null) {
            return result + targetUnit.getOffset();
        }
        else {
            return result;
        }

    }

    /**
     * Scales a raw value of the CSI unit matched by name and extensions into its target unit,
     * subtracting the offset before multiplying. Example: value 100, offset 10 and from=1000 give
     * 90*0.001=0.09. An unmatched unit gives a null target unit and a NaN factor, so the value
     * comes back unchanged.
     */
    public final Double scale(final double value, final String unitName, final NavigableSet<String> csiExtensions) {
        final TargetUnit tu = findTargetUnit(unitName, csiExtensions);

        final double factor = getFactor(tu);
        final Double offset;

        if (tu != null) {
            offset = tu.getOffset();
        }
        else {
            offset = null;
        }

        double scaledValue;
        if (Double.isNaN(factor)) {
            // Ohne Skalierungsfaktor wird der originale Wert zurückgegeben
            scaledValue = value;
        }
        else if (offset != null) {
            scaledValue = (value - offset) * factor;
        }
        else {
            scaledValue = value * factor;
        }

        return scaledValue;
    }

    /**
     * Berechnet den Faktor für eine Zieleinheit.
     */
    public static double getFactor(TargetUnit tu) {
        // A from of 0 is skipped, so no division by zero occurs. from=4 gives 0.25 and to=3.6
        // gives 3.6. A unit with neither, or a null unit, gives NaN, which callers test with
        // Double.isNaN.
        if (tu != null) {
            // "from" hat Vorrang vor "to"; der Faktor ist dann 1 / from
            if (tu.getFrom() != null && tu.getFrom() != 0) {
                return 1.0 / tu.getFrom();
            }
            else if (tu.getTo() != null) {
                return tu.getTo();
            }
        }

        // Die Zieleinheit hat keinen Faktor.
        return Double.NaN;
    }

    /**
     * Treats a null or empty extension set as no extensions, matching the keys stored by the
     * constructor; returns null when no CSI unit matches.
     */
    public final TargetUnit findTargetUnit(final String unitName, final NavigableSet<String> csiExtensions) {
        return this.targetUnitsByHash.get(new CsiUnitWithTargetUnit(unitName,
                                                                    (csiExtensions == null || csiExtensions.isEmpty())
                                                                            ? null : csiExtensions).hashCode());
    }

    /**
     * Same key as findTargetUnit but returns the owning definition; csiExtensions must not be null
     * here, as isEmpty is called on it directly.
     */
    public final UnitDefinition findDefinition(final String unitName, final NavigableSet<String> csiExtensions) {
        return this.definitionsByHash.get(new CsiUnitWithTargetUnit(unitName,
                                                                    csiExtensions.isEmpty()
                                                                            ? null : csiExtensions).hashCode());
    }

    /**
     * @return The map of {@link TargetUnit}s by normalized unit.
     */
    private final Map<String, List<TargetUnit>> getTargetUnitsByNormalizedUnit() {
        return this.targetUnitsByNormalizedUnit;
    }

    /**
     * Returns the unmodifiable list of target units of the given normalized unit.
     */
    public final List<TargetUnit> getTargetUnits(String normalizedUnit) {
        // Returns null for a normalized unit that is not in the table.
        return getTargetUnitsByNormalizedUnit().get(normalizedUnit);
    }

    /**
     * Returns an unmodifiable set of all unit names from the configuration.
     */
    public final Set<String> getUnitNames() {
        return Collections.unmodifiableSet(this.unitNames);
    }

    private String getFirstCsiUnitName(String unitName) {

        TargetUnit unit = this.targetUnitsByName.get(unitName);

        if (unit == null) {
            return null;
        }

        List<CsiUnit> csiUnits = unit.getCsiUnit();
        if (isNotEmpty(csiUnits)) {
            return csiUnits.get(0).getName();
        }

        return null;

    }

    /**
     * Returns null for an unknown name.
     */
    public final TargetUnit getTargetUnit(final String targetUnit) {
        return this.targetUnitsByName.get(targetUnit);
    }

    /**
     * The primary target unit is the first <code>TargetUnit</code> that has a CSI unit attached.
     */
    public final TargetUnit getPrimaryTargetUnit(final String normalizedUnit) {
        // Walks the definition's list in table order; returns null when none of its target units
        // has a CSI unit.
        for (TargetUnit targetUnit : getTargetUnits(normalizedUnit)) {
            if (isNotEmpty(targetUnit.getCsiUnit())) {
                return targetUnit;
            }
        }

        return null;

    }

    public final String getNormalizedUnit(final String targetUnit) {

        // Returns null for a name not listed in any definition.
        return this.normalizedUnitByName.get(targetUnit);

    }

    /**
     * Treats null like an empty collection.
     */
    private static boolean isNotEmpty(final Collection<?> col) {
        return col != null && !col.isEmpty();
    }

}
