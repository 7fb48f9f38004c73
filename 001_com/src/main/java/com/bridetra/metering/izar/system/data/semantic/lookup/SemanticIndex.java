package com.bridetra.metering.izar.system.data.semantic.lookup;

import com.bridetra.metering.izar.system.data.semantic.entity.Dimension;
import com.bridetra.metering.izar.system.data.semantic.entity.SemanticDefinition;
import com.bridetra.metering.izar.system.data.semantic.entity.SemanticDefinitions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Index of semantic definitions keyed by CSI dimension name, function field, tariff and the hash of
 * the dimension extension. Definitions without extensions are stored under the hash 0.
 *
 */
public final class SemanticIndex {

    /**
     * Levels are name, function field, tariff, then extension hash, ending in the definition.
     */
    private Map<String, Map<Integer, Map<Integer, Map<Integer, SemanticDefinition>>>> index;

    /**
     * The index is built once here; definitions added to the source afterwards are not indexed.
     */
    public SemanticIndex(SemanticDefinitions definitions) {

        index = new HashMap<>();

        String name;
        int function;
        int tariff;

        for (final SemanticDefinition definition : definitions.getSemanticDefinitions()) {
            for (final Dimension dim : definition.getCsiDimensions()) {
                name = dim.getName();
                tariff = dim.getTariff();
                function = dim.getFunctionField();
                if (dim.getDimensionExtentions().isEmpty()) {
                    addDefinition(name, function, tariff, definition, 0);
                } else {
                    // Each extension gets its own slot holding the same definition, and several
                    // extensions also get the slot of their set, which a lookup with all of them
                    // reaches. A dimension with three extensions therefore yields four entries.
                    for (final String extension : dim.getDimensionExtentions()) {
                        addDefinition(name, function, tariff, definition, stringHash(extension));
                    }
                    if (dim.getDimensionExtentions().size() > 1) {
                        addDefinition(name, function, tariff, definition, listHash(dim.getDimensionExtentions()));
                    }
                }
            }
        }
    }

    /**
     * Stores the definition under the given keys, creating the missing map levels.
     */
    private void addDefinition(String name, int function, int tariff, SemanticDefinition definition, int extension) {

        // Creates each missing level on the way down, so the same name, function and tariff can
        // collect several extension slots.
        if (index.containsKey(name)) {
            final Map<Integer, Map<Integer, Map<Integer, SemanticDefinition>>> functionTariffExtension = index.get(name);
            if (functionTariffExtension.containsKey(function)) {
                final Map<Integer, Map<Integer, SemanticDefinition>> tariffExtension = functionTariffExtension.get(function);
                if (!tariffExtension.containsKey(tariff)) {
                    final Map<Integer, SemanticDefinition> extensionDef = new HashMap<>();
                    extensionDef.put(extension, definition);
                    tariffExtension.put(tariff, extensionDef);
                } else {
                    final Map<Integer, SemanticDefinition> extensionDefs = tariffExtension.get(tariff);
                    // A later definition with the same four keys replaces the earlier one, so the
                    // last one iterated wins. Distinct extensions with equal hashCodes also share
                    // a slot.
                    extensionDefs.put(extension, definition);
                }
            } else {
                final Map<Integer, SemanticDefinition> extensionDef = new HashMap<>();
                extensionDef.put(extension, definition);
                final Map<Integer, Map<Integer, SemanticDefinition>> tariffExtensionDef = new HashMap<>();
                tariffExtensionDef.put(tariff, extensionDef);
                functionTariffExtension.put(function, tariffExtensionDef);
            }

        } else {
            final Map<Integer, SemanticDefinition> extensionDef = new HashMap<>();
            extensionDef.put(extension, definition);
            final Map<Integer, Map<Integer, SemanticDefinition>> tariffExtensionDef = new HashMap<>();
            tariffExtensionDef.put(tariff, extensionDef);
            final Map<Integer, Map<Integer, Map<Integer, SemanticDefinition>>> functionTariffExtensionDef = new HashMap<>();
            functionTariffExtensionDef.put(function, tariffExtensionDef);
            index.put(name, functionTariffExtensionDef);
        }

    }

    private static int stringHash(String string) {
        return string.hashCode();
    }

    private static int listHash(List<String> list) {
        // A single extension hashes exactly as stringHash does, matching what the constructor
        // stored. Several extensions give the TreeSet hash, which is the sum of the element
        // hashes, as the constructor stores a dimension's set. Order and duplicates therefore do
        // not matter: ["a","b"] and ["b","a","a"] hash alike.
        return (list.size() == 1) ? list.get(0).hashCode() : new TreeSet<>(list).hashCode();
    }

    /**
     * Finds the semantic id of the definition found by {@link #findDefinition(String, List, int, int)}.
     *
     * @return A semantic id or null if there isn't a mapping found.
     */
    public String findSemanticId(String name, List<String> extensions, int functionField, int tariff) {

        final SemanticDefinition definition = findDefinition(name, extensions, functionField, tariff);
        // Null covers both out-of-range keys and missing mappings; callers cannot tell these
        // apart.
        return ((definition == null) ? null : definition.getSemanticId());
    }

    /**
     * Finds the definition stored for the given keys. A null or empty extension list selects the definition
     * stored without extensions.
     *
     * @return A definition or null if a key is out of range or no mapping is found.
     */
    public SemanticDefinition findDefinition(String name, List<String> extensions, int functionField, int tariff) {

        /* No map lookup for keys out of range */
        if (name == null || functionField < 0 || tariff < 0 || tariff > 3) {
            return null;
        }

        /* Missing levels yield null instead of a NullPointerException */
        if (index.get(name) == null) {
            return null;
        } else if (index.get(name).get(functionField) == null) {
            return null;
        } else if (index.get(name).get(functionField).get(tariff) == null) {
            return null;
        } else {

            if (extensions == null || extensions.isEmpty()) {
                return index.get(name).get(functionField).get(tariff).get(0);
            } else {
                // For a one-element list this reaches the slot stored under that extension's
                // stringHash.
                return index.get(name).get(functionField).get(tariff).get(listHash(extensions));
            }
        }
    }
}
