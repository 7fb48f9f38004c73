package com.bridetra.metering.izar.system.data.semantic.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Supports the resolution of the values associated with the basic dimensions.
 */
public final class ExtensionMapping {
    
    private final Map<String,String> extensionValues = new HashMap<>();
    
    /**
     * Stays null until a value is stored without an extension.
     */
    private String defaultValue;

    /**
     * Complete constructor to set all attributes on creation.
     * @param paramValue The SemanticId which belongs to the csiDimension.
     * @param paramDimensionExtension The extension for which the value is stored. 
     * If this parameter is not set, the value is the default value for the dimension.
     */
    public ExtensionMapping(final String paramValue, final String paramDimensionExtension){
        // The first value follows the same rule as addValue: with no extension it becomes the
        // default.
        storeValue(paramValue, paramDimensionExtension);
    }
    
    /**
     * The value is added for the paramExtension. If paramExtension is null or empty,
     * the paramValue is stored as default value.
     * @param paramValue The SemanticId that corresponds to the paramExtension.
     * @param paramExtension The extension or empty/null for default value.
     * 
     */
    public final void addValue(final String paramValue, final String paramExtension){
        storeValue(paramValue, paramExtension);
    }
    
    /**
     * Stores the value under the provided key/extension.
     * @param paramValue The SemanticId that corresponds to the paramExtension.
     * @param paramExtension The extension or empty/null for default value.
     * 
     */
    private void storeValue(final String paramValue, final String paramExtension){
        // Null and empty extensions both mean the default. A later value for the same extension,
        // or a later default, replaces the earlier one.
        if (paramExtension == null || paramExtension.isEmpty()){
            defaultValue = paramValue;
        } else {
            this.extensionValues.put(paramExtension, paramValue);
        }
    }
    
    /**
     * Resolves the SemanticId that belongs to all extensions specified in the paramDepartments.
     * If all given extensions specify the same SemanticId, this value is returned.
     * @param paramDepartments The extensions for which the SemanticId is to be resolved.
     * @return The SemanticId or {@code null} if there is no unambiguous semanticId for the given extensions.
     */
    public String resolve(final List<String> paramDepartments) {
        if (paramDepartments == null || paramDepartments.isEmpty()) {
            return defaultValue;
        }
        if (paramDepartments.size() == 1) {
            return extensionValues.get(paramDepartments.get(0));
        }
        final String result = extensionValues.get(paramDepartments.get(0));
        if (result == null) {
            return null;
        }
        for (final String element : paramDepartments) {
            if (!result.equals(extensionValues.get(element))) {
                return null;
            }
        }
        return result;
    }
}
