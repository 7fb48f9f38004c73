package com.bridetra.metering.izar.module.readout.api.v1r0.iface.callable;

/**
 * @deprecated these keys are deprecated, use the keys from {@link com.bridetra.metering.izar.module.readout.api.v1r0.iface.keys.KamstrupKeys} instead
 */
@Deprecated
public final class DeprecatedKamstrupKeys
{
	/**
	 * Values equal those in keys.KamstrupKeys; keep them identical while both classes exist.
	 */
	private static final String VENDOR = "kamstrup";
	
	private static String METER_NAME   = "kamstrupMeterName";
	private static String CONFIG_NO    = "kamstrupConfigNo";
	private static String TYPE_NO      = "kamstrupTypeNo";
	private static String PROGRAM_NO   = "kamstrupProgramNo";

	/**
	 * Private constructor prevents instantiation.
	 */
	private DeprecatedKamstrupKeys()
	{

	}
}
