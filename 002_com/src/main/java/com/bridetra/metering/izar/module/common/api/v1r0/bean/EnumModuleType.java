package com.bridetra.metering.izar.module.common.api.v1r0.bean;

/**
 * Allows to distinguish the module types.
 * 
 */
public enum EnumModuleType {
	
	/**
	 * Unknown module type.
	 */
    UNKNOWN("unkwnown"),
    
    /**
     * Wired M-Bus module type.
     */
    MBUS("Wired M-Bus"),  
    
    /**
     * Bidirectional radio G5 module type.
     */
    G5("BiDi Radio G5"),
    /**
     * Radio R3 module type. 
     */
    R3("Radio R3"),
    /**
     * Radio R4 module type.
     */
    R4("Radio R4"),

    ;

    private final String description;

    private EnumModuleType(final String desc) {
        description = desc;
    }

    /**
     * @return the description
     */
    public final String getDescription() {
        return description;
    }

	/**
	 * Get an enumeration value by its code.
	 * @param code the code to look for
	 * @return {@link #UNKNOWN} if not found, otherwise the found item
	 */
	public static EnumModuleType getFromCode(final String code) {
		// Starts at UNKNOWN, so a null or unmatched code returns UNKNOWN instead of null or an
		// exception.
		EnumModuleType retour = UNKNOWN;
		
		for (final EnumModuleType item : values()) {
			// Matches the constant name, not the description, ignoring case: "mbus" and "MBUS"
			// both give MBUS, but "Wired M-Bus" gives UNKNOWN.
			if (item.name().equalsIgnoreCase(code)) {
				retour = item;
				break;
			}	
		}
		
		return retour;
	}
	
}
