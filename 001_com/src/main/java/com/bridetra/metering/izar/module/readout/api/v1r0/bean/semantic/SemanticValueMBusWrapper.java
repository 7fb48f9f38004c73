/*
 * Maps a few M-Bus description and extension values to fixed dimension strings through one shared
 * instance. The private constructor fills two EnumMaps once, and the two lookup methods only read
 * them.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import java.util.EnumMap;
import java.util.Map;

/**
 * Utility class which wraps enum semantic data to pre-existing csi dimension/extension strings
 */
@ApiBeanMarker
public final class SemanticValueMBusWrapper {
	
	/**
	 * Created when the class is initialized; nothing shown changes the maps after the constructor,
	 * so all callers share the same lookups.
	 */
	public static final SemanticValueMBusWrapper INSTANCE = new SemanticValueMBusWrapper();
	
	private final Map<SemanticValueMBus.EnumDescription, String> enumDescToString = new EnumMap<>(SemanticValueMBus.EnumDescription.class);
	private final Map<SemanticValueMBus.EnumDescriptionExt, String> enumDescExtToString = new EnumMap<>(SemanticValueMBus.EnumDescriptionExt.class);
	
	private SemanticValueMBusWrapper() {
		// Seven descriptions and one extension are mapped; every other key has no entry.
		this.enumDescToString.put(SemanticValueMBus.EnumDescription.VOLUME,               "VOLUME");
		this.enumDescToString.put(SemanticValueMBus.EnumDescription.TEMPERATURE_DIFFERENCE,"TEMPERATUREDIFFERENCE");
		this.enumDescToString.put(SemanticValueMBus.EnumDescription.ENERGY,                "ENERGY");
		this.enumDescToString.put(SemanticValueMBus.EnumDescription.MASS,                  "MASS");
		this.enumDescToString.put(SemanticValueMBus.EnumDescription.OPERATING_TIME,        "OPERATINGTIME");
		this.enumDescToString.put(SemanticValueMBus.EnumDescription.POWER,                 "POWER");
		this.enumDescToString.put(SemanticValueMBus.EnumDescription.VOLUME_FLOW,           "VOLUME_FLOW");
		this.enumDescExtToString.put(SemanticValueMBus.EnumDescriptionExt.PER_TIME,        "PERTIME");
	}

	/**
	 * EnumMap.get returns null for a description without a mapping, such as FLOW_TEMPERATURE, and
	 * also for a null argument.
	 */
	public final String getCsiDimensionStringByDescription(SemanticValueMBus.EnumDescription enumDesc) {
		return this.enumDescToString.get(enumDesc);
	}
	
	/**
	 * Only PER_TIME yields a string; every other extension returns null.
	 */
	public final String getCsiDimensionExtStringByDescriptionExtension(SemanticValueMBus.EnumDescriptionExt enumDescExt) {
		return this.enumDescExtToString.get(enumDescExt);
	}
	
}
