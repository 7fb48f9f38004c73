package com.bridetra.metering.izar.module.readout.api.v1r0.iface.keys;

/**
 * Util class for Strings with format information for izar stella meter models.
 * 
 * 
 */

public final class IzarStellaKeys
{
    /**
     * These values equal the IZAR_STELLA_* and MDC_TOKEN strings in
     * ILoraMetaDataProvider.UnitInfo.
     */
    private static String EXPONENT    = "IzarStellaExponent";
    private static String UNIT_FLOW   = "IzarStellaUnitFlow";
    private static String UNIT_VOLUME = "IzarStellaUnitVolume";
    private static String UNIT_TEMP   = "IzarStellaUnitTemp";

    private static String MDC_TOKEN = "mdcToken";

}
