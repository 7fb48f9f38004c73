/*
 * Builds lookup tables from a data dictionary once, in the constructor, and answers queries
 * against them afterwards. Semantic entries become SemanticDefinition objects, and the id, unit
 * and CSI maps derived from them replace the empty field maps. A SemanticIndex built from the same
 * definitions resolves a CSI name, extensions, function field and tariff to a semantic id. Alarm
 * entries feed two maps that translate between long and short ids. Any entry carrying both a
 * semantic id and a reverse mapping is recorded for getReverseMapping2, and each lookup returns
 * null for an unknown key.
 */
package com.bridetra.metering.izar.system.data.semantic.lookup;

import com.bridetra.metering.izar.system.data.dictionary.entity.Dictionary;
import com.bridetra.metering.izar.system.data.dictionary.entity.Entry;
import com.bridetra.metering.izar.system.data.dictionary.entity.EntryType;
import com.bridetra.metering.izar.system.data.semantic.SemanticTypes;
import com.bridetra.metering.izar.system.data.semantic.entity.ExtensionMapping;
import com.bridetra.metering.izar.system.data.semantic.entity.ReverseMapping;
import com.bridetra.metering.izar.system.data.semantic.entity.SemanticDefinition;
import com.bridetra.metering.izar.system.data.semantic.entity.SemanticDefinitions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The data dictionary semantics.
 *
 */
public final class DictionarySemantics {

    private Map<String, Map<Integer, Map<Integer, ExtensionMapping>>> semanticCsiMappings = new HashMap<>();
    private Map<String, SemanticDefinition> uidToDefinition = new HashMap<>();
    private Map<String, String> longToShortIds = new HashMap<>();
    private Map<String, String> shortToLongIds = new HashMap<>();
    private Map<String, String> normUnits = new HashMap<>();
    private final Map<String, String> alarmShortIds = new HashMap<>();
    private final Map<String, String> alarmSemanticIds = new HashMap<>();
    /**
     * Filled as a side effect of buildDefinitions and keyed by entry name; if two semantic entries
     * share a name, the later one wins.
     */
    private final Map<String, String> nameToSemanticId = new HashMap<>();

    private final Map<String, ReverseMapping> reverseMappings = new HashMap<>();

    final private SemanticIndex semanticIndex;
    private final SemanticDefinitions definitions;

    public DictionarySemantics(Dictionary currentDictionary) {

        // buildDefinitions must run first, because it both returns the definitions the following
        // lines read and fills nameToSemanticId. The field maps initialised above are replaced by
        // the maps these definitions return.
        definitions = buildDefinitions(currentDictionary);
        semanticCsiMappings = definitions.semanticsToCsiMapping();
        uidToDefinition = definitions.getUidToSemanticIdMapping();
        longToShortIds = definitions.getLongToShortMapping();
        shortToLongIds = definitions.getShortToLongMapping();
        normUnits = definitions.getSemanticToNormUnitMapping();

        semanticIndex = new SemanticIndex(definitions);

        // Covers entries of every type, not only semantic ones. An entry lacking either value is
        // skipped, and a repeated semantic id keeps the last entry's mapping.
        for (Entry entry : currentDictionary.getEntries()) {
            final ReverseMapping reverse = entry.getReverseMapping();
            final String measureId = entry.getSemanticId();

            if (measureId != null && reverse != null) {
                reverseMappings.put(measureId, reverse);
            }
        }

        indexAlarms(currentDictionary);
    }

    public String getNormUnit(String semanticId) {
        return normUnits.get(semanticId);
    }

    private String longToShort(String longId) {
        return longToShortIds.get(longId);
    }

    private String shortToLong(String shortId) {
        return shortToLongIds.get(shortId);
    }

    /**
     * Delegates to SemanticIndex, which returns null for a null name, a negative function field, a
     * tariff outside 0 to 3, or no stored match. A null or empty extension list selects the
     * definition stored without extensions. Extension order does not matter, so ["b","a"] finds
     * what a dimension with extensions a and b stored.
     */
    public String findSemanticId(String name, List<String> extensions, int functionField, int tariff) {
        return semanticIndex.findSemanticId(name, extensions, functionField, tariff);
    }

    private SemanticDefinition findDefinition(String name, List<String> extensions, int functionField, int tariff) {
        return semanticIndex.findDefinition(name, extensions, functionField, tariff);
    }

    private String alarmShortIdOf(String semanticId) {
        return alarmShortIds.get(semanticId);
    }

    private String alarmSemanticIdOf(String shortId) {
        return alarmSemanticIds.get(shortId);
    }

    /**
     * Builds the semantic definitions for this instance.
     *
     * @param dictionary The data dictionary used to build the definitions.
     *
     * @return A {@link SemanticDefinitions} instance built from the data dictionary provided.
     */
    private SemanticDefinitions buildDefinitions(Dictionary dictionary) {

        final SemanticDefinitions definitions = new SemanticDefinitions();

        for (Entry dEntry: dictionary.getEntries()) {

            if (dEntry.getEntryType() == EntryType.SEMANTIC) {
                // The type name is resolved through SemanticTypes, so a name missing from its map,
                // or written in another case, gives the definition a null type class.
                final SemanticDefinition definition = new SemanticDefinition(
                    dEntry.getSemanticId(),
                    dEntry.getShortSemanticId(),
                    SemanticTypes.getTypeMap().get(dEntry.getType()),
                    dEntry.getCsiMappings(),
                    dEntry.getSemanticIdentifiers());

                definition.setNormalizedUnit(dEntry.getNormalizedUnit());
                definitions.addSemanticDefinition(definition);

                nameToSemanticId.put(dEntry.getName(), dEntry.getSemanticId());
            }
        }

        return definitions;
    }

    private void indexAlarms(Dictionary dictionary) {

        for (Entry dEntry: dictionary.getEntries()) {

            if (dEntry.getEntryType() == EntryType.ALARM) {
                // Stored in both directions so long and short alarm ids translate either way; a
                // repeated id on either side keeps the last entry seen.
                alarmShortIds.put(dEntry.getSemanticId(), dEntry.getShortSemanticId());
                alarmSemanticIds.put(dEntry.getShortSemanticId(), dEntry.getSemanticId());
            }
        }
    }

    private Map<String, Map<Integer, Map<Integer, ExtensionMapping>>> getSemanticCsiMappings() {
        return semanticCsiMappings;
    }

    private SemanticDefinitions getDefinitions() {
        return definitions;
    }

    private Map<String, String> getLongToShortIds() {
        return longToShortIds;
    }

    private Map<String, String> getShortToLongIds() {
        return shortToLongIds;
    }

    private Map<String, String> getNormUnits() {
        return normUnits;
    }

    private Map<String, String> getAlarmShortIds() {
        return alarmShortIds;
    }

    private Map<String, String> getAlarmSemanticIds() {
        return alarmSemanticIds;
    }

    public ReverseMapping getReverseMapping2(String measureId) {
        return reverseMappings.get(measureId);
    }

    public String getSemanticIdByName(String name) {
        return nameToSemanticId.get(name);
    }

    private SemanticDefinition getDefinitionByUid(String uid) {
        return uidToDefinition.get(uid);
    }

}
