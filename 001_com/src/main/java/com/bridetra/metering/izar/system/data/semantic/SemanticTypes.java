/*
 * Maps lowercase type names from dictionary entries to the Java classes that hold their values,
 * with lookups in both directions over one static map.
 */
package com.bridetra.metering.izar.system.data.semantic;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Contains supported semantic types mapped to their corresponding java classes.
 *
 */
public final class SemanticTypes {

    private static Map<String, Class<?>> typeMap;

    static {
        typeMap = new HashMap<>();
        typeMap.put("double", Double.class);
        typeMap.put("string", String.class);
        typeMap.put("long", Long.class);
        typeMap.put("integer", Integer.class);
        typeMap.put("boolean", Boolean.class);
        typeMap.put("bigdecimal", BigDecimal.class);
        typeMap.put("numeric_aggregate", BigDecimal.class);
    }

    private SemanticTypes() {
    }

    /**
     * Scans the entries for the first whose class equals the argument and returns null if none
     * does. BigDecimal.class has two names, and which one comes back depends on HashMap iteration
     * order.
     */
    private static String typeNameOf(Class<?> type) {

        String typeName = null;
        for (Map.Entry<String, Class<?>> entry: typeMap.entrySet()) {
            if (entry.getValue().equals(type)) {
                typeName = entry.getKey();
                break;
            }
        }

        return typeName;
    }

    private static Class<?> classForType(String type) {
        return typeMap.get(type);
    }

    /**
     * Returns the shared map itself, so changes made by callers affect every lookup.
     */
    public static Map<String, Class<?>> getTypeMap() {
        return typeMap;
    }
}
