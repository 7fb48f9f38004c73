package com.bridetra.metering.izar.system.data.semantic.entity;

import com.bridetra.metering.izar.system.data.dictionary.entity.SemanticIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Defines the semantic of a value in IZAR. 
 */
@Root()
public final class SemanticDefinition {
    /**
     * Attribute name of the element root
     */
    public static final String ROOT_NAME = "semanticDefinition";
    
	/** 
     * The attribute "semanticId" is the identifier of the semantic. 
     */
    @Attribute(name = "semanticId")
    private String semanticId;

    /**
     * A list of semantic identifiers used to map the data.
     */
    @ElementList(name = "izarModuleMappings", entry = "semantic")
    private List<SemanticIdentifier> semanticIdentifiers = new ArrayList<>();
    
    /**
     * Defines a mapping from csi dimension to the semantic id.
     */
    @ElementList(name="csiDimensions", entry="dimension" )
    private List<Dimension> csiDimensions;
    
    /**
     * The String defines the short name for a value.
     */
    @Attribute(name="shortName")
    private String shortName;

    /**
     * The type of the value.
     */
    @Element(name = "type")
    private Class<?> type;
    
    /**
     * If set, this value defines the unit in which the value should be stored.
     */
    @Element(name="normalizedUnit", required=false)
    private String normalizedUnit;
    
    /**
     * Default constructor required for framework
     */
    public SemanticDefinition() {
        // Only semanticIdentifiers gets a list here; csiDimensions stays null until the framework
        // or setCsiDimensions assigns it.
        super();
    }
    
    /**
     * Complete constructor to set all attributes on creation.
     * @param paramSemanticId the Id of the semantic.
     * @param paramShortName the short name of the value.
     * @param paramType the type of the value.
     * @param paramCsiDimensions the mapping information to the csi dimensions. 
     * @param paramSemanticIdentifiers the list of semantic identifiers of the definition
     */
    public SemanticDefinition(final String paramSemanticId, final String paramShortName, final Class<?> paramType,
            List<Dimension> paramCsiDimensions, List<SemanticIdentifier> paramSemanticIdentifiers) {
        super();
        this.semanticId = paramSemanticId;
        this.shortName = paramShortName;
        this.type = paramType;
        // Goes through the setter so the dimensions are copied and a null argument becomes an
        // empty list.
        this.setCsiDimensions(paramCsiDimensions);
        
        // Identifiers are appended to the list created at field initialization, so the caller's
        // list is not shared. A null argument leaves the list empty.
        if (paramSemanticIdentifiers != null){
            semanticIdentifiers.addAll(paramSemanticIdentifiers);
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public final boolean equals(final Object paramObj) {
        if (this == paramObj) {
            return true;
        }
        if (paramObj == null) {
            return false;
        }
        if (getClass() != paramObj.getClass()) {
            return false;
        }
        final SemanticDefinition other = (SemanticDefinition) paramObj;
        // Objects.equals lets two null fields compare equal; the six fields compared here are the
        // same six hashed in hashCode.
        if (!Objects.equals(semanticId, other.semanticId)) {
            return false;
        }
        if (!Objects.equals(shortName, other.shortName)) {
            return false;
        }
        if (!Objects.equals(normalizedUnit, other.normalizedUnit)) {
            return false;
        }
        // Both list comparisons depend on order, so the same identifiers or dimensions in another
        // order make the definitions unequal.
        if (!Objects.equals(semanticIdentifiers, other.semanticIdentifiers)) {
            return false;
        }
        if (!Objects.equals(csiDimensions, other.csiDimensions)) {
            return false;
        }
        // Class objects compare by identity, so the same class name loaded by different class
        // loaders counts as a different type.
        if (!Objects.equals(type, other.type)) {
            return false;
        }

        return true;
    }
    
	/**
	 * @return the csiDimensions
	 */
	public final List<Dimension> getCsiDimensions() {
		// A read-only view of the current list. setCsiDimensions replaces the list, so a view
		// taken earlier keeps showing the old entries.
		return Collections.unmodifiableList(csiDimensions);
	}
	
    /**
     * @return the semanticIdentifiers
     */
    public final List<SemanticIdentifier> getSemanticIdentifiers() {
        return  Collections.unmodifiableList(semanticIdentifiers);
    }
	/**
	 * @return the normalizedUnit, or {@code null} if not set
	 */
	public final String getNormalizedUnit() {
		return normalizedUnit;
	}

    /**
     * @return the semanticId
     */
    public final String getSemanticId() {
        return semanticId;
    }

    /**
     * @return the shortName
     */
    public final String getShortName() {
        return shortName;
    }

    /**
     * @return the type
     */
    public final Class<?> getType() {
        return type;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public final int hashCode() {
        // The prime and seed only spread the hash; what matters is that exactly the fields of
        // equals are hashed.
        final int prime = 47;
        int result = 3;
        result = prime * result + Objects.hashCode(this.semanticId);
        result = prime * result + Objects.hashCode(this.semanticIdentifiers);
        result = prime * result + Objects.hashCode(this.csiDimensions);
        result = prime * result + Objects.hashCode(this.shortName);
        result = prime * result + Objects.hashCode(this.type);
        result = prime * result + Objects.hashCode(this.normalizedUnit);
        return result;
    }

    /**
     * @param paramSemanticIdentifiers the semanticIdentifiers to set
     */
    protected final void setSemanticIdentifiers(List<SemanticIdentifier> paramSemanticIdentifiers) {
        
        // The list is copied into a fresh one, and null becomes an empty list, so the field stays
        // non-null.
        List<SemanticIdentifier> tempSemanticIdentifiers = new ArrayList<>();
        if (paramSemanticIdentifiers != null){
            tempSemanticIdentifiers.addAll(paramSemanticIdentifiers);
        }
        
        this.semanticIdentifiers = tempSemanticIdentifiers;
    }

	/**
	 * @param paramCsiDimensions the csiDimensions to set
	 */
	public final void setCsiDimensions(final List<Dimension> paramCsiDimensions) {
		// The list is copied into a fresh one, and null becomes an empty list, so the field is
		// never null after this call.
		List<Dimension> tempCsiDimensions = new ArrayList<Dimension>();
		if (paramCsiDimensions != null){
			tempCsiDimensions.addAll(paramCsiDimensions);
		}
		this.csiDimensions = tempCsiDimensions;
	}

	/**
	 * @param paramNormalizedUnit the normalizedUnit to set
	 */
	public final void setNormalizedUnit(String paramNormalizedUnit) {
		this.normalizedUnit = paramNormalizedUnit;
	}

	/**
     * @param paramSemanticId the semanticId to set
     */
    public final void setSemanticId(final String paramSemanticId) {
        this.semanticId = paramSemanticId;
    }

    /**
     * @param paramShortName the shortName to set
     */
    public final void setShortName(final String paramShortName) {
        this.shortName = paramShortName;
    }

    /**
     * @param paramType the type to set
     */
    public final void setType(final Class<?> paramType) {
        this.type = paramType;
    }
}
