package com.bridetra.metering.izar.module.internal.utils.resources;

/**
 * Resource paths.
 */
public final class ResourcePaths {

    /**
     * Private constructor.
     */
    private ResourcePaths() {
    }

    /** The constant for alarm definitions path. */
    private static String alarmDefinitionsPath = "/i18n/alarmDefinitions/alarmDefinitions";
    /** The constant for device type definitions path. */
    private static String deviceTypeDefinitionsPath = "/i18n/deviceTypeDefinitions/deviceTypeDefinitions";
    /** The constant for general media definitions path. */
    private static String generalMediaDefinitionsPath = "/i18n/generalMediaDefinitions/generalMediaDefinitions";
    /** The constant for device definitions path. */
    private static String deviceDefinitionsPath = "/i18n/deviceDefinitions/deviceDefinitions";
    /** The constant for M-Bus dimension definitions path. */
    private static String mBusDimensionDefinitionsPath = "/i18n/mBusDimensionDefinitions/mBusDimensionDefinitions";
    /** The constant for measurements path. */
    private static String measurementsPath = "/i18n/measurements/measurements";
    /** The constant for unit definitions path. */
    private static String unitDefinitionsPath = "/i18n/unitDefinitions/unitDefinitions";
    /** The constant for dictionary keys path. */
    private static String dictionaryKeysPath = "/i18n/dictionaryDefinitions/dictionaryKeys";
    /** The constant for dictionary context path. */
    private static String dictionaryContextPath = "/i18n/dictionaryContext/dictionaryContext";
}
