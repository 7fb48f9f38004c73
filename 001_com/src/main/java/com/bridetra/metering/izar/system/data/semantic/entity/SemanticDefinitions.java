package com.bridetra.metering.izar.system.data.semantic.entity;

import com.bridetra.metering.izar.module.internal.utils.settings.LegacySettings;
import com.bridetra.metering.izar.system.data.dictionary.entity.SemanticIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

/**
 * Container for a list of SemanticDefinitions.
 */
@Root(name = SemanticDefinitions.ROOT_ELEMENT_NAME)
public final class SemanticDefinitions implements LegacySettings {
    
    /** Name of the root element. */
    public static final String ROOT_ELEMENT_NAME = "semanticDefinitions";
	
	/**
	 * inline places each definition directly under the root element, with no wrapping list
	 * element.
	 */
	@ElementList(entry = "semanticDefinition", inline = true)
    private List<SemanticDefinition> semanticDefinitions = new ArrayList<>();
    
    /**
     * The key is the name of the dimension. The dimension is associated with all combinations
     * of functionFields and tariffs, each mapped to the semantic ids per extension.
     * If there is no extension on the csi-dimension the value is stored as default value.
     */
    @Transient
    private final Map<String, Map<Integer, Map<Integer, ExtensionMapping>>> csiDimensionsToSemanticIdMapping = new ConcurrentHashMap<>();
    
    /**
     * Default constructor required for framework.
     */
    public SemanticDefinitions() {
        super();
    }
    
    /**
     * Complete constructor to set all attributes on creation. 
     * @param paramSemanticDefinitions The list of defined SemanticDefinitions.
     */
    public SemanticDefinitions ( final List<SemanticDefinition> paramSemanticDefinitions){
        // Unlike setSemanticDefinitions, there is no null check here, so the argument must not be
        // null.
        semanticDefinitions.addAll(paramSemanticDefinitions);
    }
    
    /**
     * Adds the mappings from the dimensions that belong to paramSemanticDefinition to the mapping.
     * @param paramSemanticDefinition The definition to add to the mapping.
     */
    private void addCsiMapping(final SemanticDefinition paramSemanticDefinition) {
        // The semantic id is the value stored in the csi mapping for every dimension of this
        // definition.
        final String longName =  paramSemanticDefinition.getSemanticId();
        final List<Dimension> dimensions = paramSemanticDefinition.getCsiDimensions();
        for (final Dimension dimension : dimensions){
            final String dimensionName = dimension.getName();
            final int tariff = dimension.getTariff();
            final int functionField = dimension.getFunctionField();
            // A dimension without extensions registers the id as the default value; otherwise one
            // entry is added per extension, all under the same name, functionField and tariff.
            if (dimension.getDimensionExtentions().isEmpty()){
                addMapEntry(dimensionName, functionField, tariff, longName, null);
            } else {
                for (final String dimensionExtension: dimension.getDimensionExtentions()){
                    addMapEntry(dimensionName,functionField,tariff,longName, dimensionExtension);
                }
            }
        }
    }
    
    /**
     * Adds a mapping for a semanticId to a csi-dimension.
     * @param paramEntryName The name of the dimension.
     * @param paramFunctionField The functionField within the dimension.
     * @param paramTariff The tariff in this dimension.
     * @param paramSemanticId The id of the semantic value.
     * @param paramExtensions The extension of the dimension, or {@code null} for the default value.
     */
    private void addMapEntry(final String paramEntryName, final int paramFunctionField, final int paramTariff, final String paramSemanticId, String paramExtensions){
        // The nesting is name, then functionField, then tariff, then ExtensionMapping; missing
        // levels are created on the way. Only the outer map is concurrent; the inner ones are
        // HashMaps.
        if (csiDimensionsToSemanticIdMapping.containsKey(paramEntryName)){
            Map<Integer,Map<Integer, ExtensionMapping>> tempMap = csiDimensionsToSemanticIdMapping.get(paramEntryName);
            if (!tempMap.containsKey(paramFunctionField)){
                final Map<Integer, ExtensionMapping> tempTariffMap = new HashMap<>();
                tempTariffMap.put(paramTariff, new ExtensionMapping(paramSemanticId, paramExtensions));
                tempMap.put(paramFunctionField, tempTariffMap);
            }  else {
                final Map<Integer, ExtensionMapping> tempTariffMap = tempMap.get(paramFunctionField);
                if (!tempTariffMap.containsKey(paramTariff)){
                    tempTariffMap.put(paramTariff, new ExtensionMapping(paramSemanticId, paramExtensions));
                } else {
                    // An existing slot gains or overwrites an entry, so when two definitions use
                    // the same extension, or both use the default, the later one in list order
                    // wins.
                    tempTariffMap.get(paramTariff).addValue(paramSemanticId, paramExtensions);
                }
            }
        } else {
            final Map<Integer, ExtensionMapping> tempTariffMap = new HashMap<>();
            tempTariffMap.put(paramTariff, new ExtensionMapping(paramSemanticId, paramExtensions));
            Map<Integer,Map<Integer, ExtensionMapping>> tempMap = new HashMap<>();
            tempMap.put(paramFunctionField, tempTariffMap);
            csiDimensionsToSemanticIdMapping.put(paramEntryName, tempMap);
        }
    }

    /**
     * Add a new SemanticDefinition to the list of known ones.
     * @param paramNewDefinition The new entry to add to the list.
     */
    public final void addSemanticDefinition(final SemanticDefinition paramNewDefinition){
        // The csi mapping is not updated; semanticsToCsiMapping must run again before this
        // definition appears there.
        semanticDefinitions.add(paramNewDefinition);
    }
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(Object paramObj) {
		if (this == paramObj) {
			return true;
		}
		if (paramObj == null) {
			return false;
		}
		if (getClass() != paramObj.getClass()) {
			return false;
		}
		SemanticDefinitions other = (SemanticDefinitions) paramObj;
		// Equality depends only on the definition list, order included; the derived csi mapping
		// plays no part.
		if (semanticDefinitions == null) {
			if (other.semanticDefinitions != null) {
				return false;
			}
		} else if (!semanticDefinitions.equals(other.semanticDefinitions)) {
			return false;
		}
		return true;
	}

	/**
        *		Returns a mapping from Long to Short
        */
       @Transient
       public final Map<String,String> getLongToShortMapping()
       {
           final Map<String, String> mapping = new  ConcurrentHashMap<>();
           
           for(final SemanticDefinition temp : semanticDefinitions)
           {
               // ConcurrentHashMap rejects null keys and values, so a definition with a null
               // semantic id or short name throws NullPointerException. If a semantic id appears
               // twice, the later definition wins.
               mapping.put(temp.getSemanticId(), temp.getShortName());
           }
           return mapping;
       }

       /**
        * @return the semanticDefinitions
        */
       public final List<SemanticDefinition> getSemanticDefinitions() {
           return Collections.unmodifiableList(semanticDefinitions);
           
       }
       
       /**
        *		Returns a mapping from semantic id to normalized unit
        */
       @Transient
       public final Map<String,String> getSemanticToNormUnitMapping()
       {
           final Map<String, String> mapping = new  ConcurrentHashMap<>();
           
           for(final SemanticDefinition temp : semanticDefinitions)
           {
               // Definitions without a unit are skipped, because ConcurrentHashMap cannot hold a
               // null value.
               if ( temp.getNormalizedUnit() != null){
                   mapping.put(temp.getSemanticId(), temp.getNormalizedUnit());
               }
           }
           return mapping;
       }
       
       /**
        *		Returns a mapping from Short to Long
        */
       @Transient
       public final Map<String,String> getShortToLongMapping()
       {
           final Map<String, String> mapping = new  ConcurrentHashMap<>();
           
           for(final SemanticDefinition temp : semanticDefinitions)
           {
               // If a short name appears twice, the later definition in list order wins.
               mapping.put(temp.getShortName(), temp.getSemanticId());
           }
           return mapping;
       }

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ (semanticDefinitions == null ? 0 : semanticDefinitions.hashCode());
		return result;
	}

	/**
	 * Rebuilds the mapping between the defined dimensions and the semanticIds.
	 * Key is the name of the dimension, then the functionField, then the tariff.
	 * 
	 * @return The mapping.
	 */
	 public final Map<String, Map<Integer,Map<Integer, ExtensionMapping>>> semanticsToCsiMapping(){
	        // Clearing first drops entries from definitions that were removed since the last
	        // rebuild. The live internal map is returned, not a copy, so the next call also
	        // empties what earlier callers hold.
	        csiDimensionsToSemanticIdMapping.clear();
	        for (final SemanticDefinition definition : semanticDefinitions) {
	            if (definition.getCsiDimensions() != null) {
	                addCsiMapping(definition);
	            }
	        }
	        return csiDimensionsToSemanticIdMapping;
	    }

    /**
     * @return The Map with the Uid to SemanticDefinition mapping
     */
    public final Map<String, SemanticDefinition> getUidToSemanticIdMapping() {
        final Map<String, SemanticDefinition> uidMap = new HashMap<>();
        
        for (SemanticDefinition element : semanticDefinitions){
            for (SemanticIdentifier identifier : element.getSemanticIdentifiers()){
                // A uid shared by several definitions maps to the last one in list order.
                uidMap.put(identifier.getUid(), element);
            }
        }
        return uidMap;
    }

    /**
    *
    * @param paramSemanticDefinitions the semanticDefinitions to set
    */
     public final void setSemanticDefinitions(final List<SemanticDefinition> paramSemanticDefinitions) {
	
         // The list is copied and null becomes an empty list. The csi mapping is not rebuilt here.
         List<SemanticDefinition> tempSemanticDefinitions = new ArrayList<>();
         if (paramSemanticDefinitions != null){
             tempSemanticDefinitions.addAll(paramSemanticDefinitions);
         }
         
         this.semanticDefinitions = tempSemanticDefinitions;
     }

}
