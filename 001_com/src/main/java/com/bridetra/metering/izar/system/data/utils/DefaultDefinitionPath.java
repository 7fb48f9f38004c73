package com.bridetra.metering.izar.system.data.utils;

/**
 * Paths to the default definition xml files and alarm properties.
 *
 */
public enum DefaultDefinitionPath {

    /**
     * Standard path to the device definitions.
     */
    DEVICE_DEFINITIONS_DEFAULT_PATH("/config/default/device_definitions.xml"), //$NON-NLS-1$

    /**
     * Standard path to the device type definitions.
     */
    DEVICETYPE_DEFINITIONS_DEFAULT_PATH("/config/default/devicetype_definitions.xml"), //$NON-NLS-1$

    /**
     * Standard path to the unit definitions.
     */
    UNIT_DEFINITIONS_DEFAULT_PATH("/config/default/unit_definitions.xml"), //$NON-NLS-1$

    /**
     * Standard path to the unit table.
     */
    UNITTABLE_DEFAULT_PATH("/config/default/unittable.xml"), //$NON-NLS-1$

    /**
     * Standard path to the dictionary.
     */
    DICTIONARY_DEFAULT_PATH("/config/default/dictionary.xml"), //$NON-NLS-1$

    /**
     * Standard path to the semantics.
     */
    SEMANTICS_DEFAULT_PATH("/config/default/semantics.xml"), //$NON-NLS-1$

    /**
     * Standard path to the mbus manufacturer definitions.
     */
    MANUFACTURER_MBUS_DEFAULT_PATH("/config/default/mbus-manufacturer.properties"),

    /**
     * Standard path to the ieee manufacturer definitions.
     */
    MANUFACTURER_IEEE_DEFAULT_PATH("/config/default/ieee-oui.properties"),

    /**
     * Path to the I18n alarm properties.
     */
    I18N_ALARM_DEF_PATH("/i18n/alarmDefinitions/alarmDefinitions");

    /**
     * Resource path of the definition.
     */
    private final String path;

    /**
     * Constructor.<br/>
     * Sets the path.
     *
     * @param str
     *            {@link #path}
     */
    private DefaultDefinitionPath(final String str) {
        // The path is stored as given, with no check for null or for a leading slash.
        this.path = str;
    }

    /**
     * Returns the resource path rather than the constant name, so converting a constant to a
     * string yields a path such as "/config/default/unittable.xml".
     */
    @Override
    public final String toString() {
        return path;
    }

}
