/*
 * Holds Kamstrup string keys, and DeprecatedKamstrupKeys names this class as its replacement.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.iface.keys;

public final class KamstrupKeys
{
	private static final String VENDOR = "kamstrup";
	
	private static String METER_NAME = "kamstrupMeterName";
	private static String CONFIG_NO  = "kamstrupConfigNo";
	private static String TYPE_NO    = "kamstrupTypeNo";
	private static String PROGRAM_NO = "kamstrupProgramNo";

	/**
	 * The constructor is private, so the class cannot be instantiated.
	 */
	private KamstrupKeys()
	{

	}
}
