/*
 * Catalogues module types by numeric id, packet size, radio mode, frequency band label and radio
 * group. A static map is built once at class load and serves findById. getDefault returns a type
 * that has no id. getCombinations asks the type's radio group for a frame builder at a given
 * sub-device level and returns that builder's combinations.
 */
package com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.com;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Communication module types.    */
public enum CommunicationModule {

	CM_40(40, 16, CommunicationMode.C1, "868/434", RadioGroup.ONE),
	CM_43(43, 16, CommunicationMode.C1, "868/434", RadioGroup.ONE),

	CM_41(41, 12, CommunicationMode.T1, "868/434", RadioGroup.TWO),
	CM_44(44, Model.OMS, 12, CommunicationMode.T1, "868/434", RadioGroup.TWO),
	CM_42(42, Model.BSI, 10, CommunicationMode.T1, "868", RadioGroup.TWO),

	CM_46(46, 16, CommunicationMode.C1, "868/434", RadioGroup.ONE),
	/**
	 * Built through the constructor that takes no id, so it gets id -1. It stays out of the id map
	 * and can be reached only by name or through getDefault.
	 */
	CM_46_DN100(16, CommunicationMode.C1, "868", RadioGroup.ONE_DN100),
	
	CM_50(50, 16, CommunicationMode.T1, "868/434", RadioGroup.TWO),
	CM_51(51, Model.OMS, 16, CommunicationMode.T1, "868/434", RadioGroup.TWO),
	CM_48(48, 16, CommunicationMode.C1, "868/434", RadioGroup.SIX),
	CM_49(49, 16, CommunicationMode.C1, "868/434", RadioGroup.SIX),

	CM_60(60, 16, CommunicationMode.C1, "868", RadioGroup.THREE),
	
	CM_61(61, Model.OMS, 12, CommunicationMode.T1, "868", RadioGroup.THREE),
	CM_62(62, Model.BSI, 10, CommunicationMode.T1, "868", RadioGroup.THREE),
	
	CM_63(63, 16, CommunicationMode.C1, "868", RadioGroup.FOUR),
	CM_64(64, Model.OMS, 12, CommunicationMode.T1, "868", RadioGroup.FOUR),
	CM_65(65, Model.BSI, 10, CommunicationMode.T1, "868", RadioGroup.FOUR),
	
	/**
	 * Modules built from an id alone get a null model, mode and band, and radio group NINE.
	 */
	CM_98(98),
	CM_99(99)
	;

	enum Model {
		OMS,
		BSI;
	}

	/**
	 * Filled once by the static block below. All enum constants are constructed before that block
	 * runs, so values() already holds every one of them.
	 */
	private static final Map<Integer, CommunicationModule> byId = new HashMap<Integer, CommunicationModule>();

	private final Model model;
	private final int id;
	private final int packetSize;

	private final CommunicationMode mode;
	private final String frequencyBand;

	private final RadioGroup radioGroup;

	static {
		for (CommunicationModule communicationModule : CommunicationModule.values()) {
			// Skips the -1 sentinel of the id-less constructor, so findById never returns
			// CM_46_DN100.
			if (communicationModule.id >= 0) {
				byId.put(communicationModule.id, communicationModule);
			}
		}
	}

	/**
	 * Returns null for any id that is not listed, for example findById(47), and also for -1.
	 */
	public static CommunicationModule findById(int id) {
		return byId.get(id);
	}

	/** Default configuration.    */
	public static CommunicationModule getDefault() {
		return CM_46_DN100;
	}

	private CommunicationModule(int id) {
		this(id, null, id, null, null, RadioGroup.NINE);
	}

	private CommunicationModule(int id, Model model, int packetSize, CommunicationMode mode, String frequencyBand, RadioGroup group) {
		this.model = model;
		this.id = id;
		this.radioGroup = group;
		this.packetSize = packetSize;
		this.mode = mode;
		this.frequencyBand = frequencyBand;
	}

	private CommunicationModule(int id, int packetSize, CommunicationMode mode, String frequencyBand, RadioGroup group) {
		this(id, null, packetSize, mode, frequencyBand, group);
	}

	private CommunicationModule(int packetsize, CommunicationMode mode, String frequencyBand, RadioGroup group) {
		this(-1, 16, mode, frequencyBand, group);
	}

	private Model getModel() {
		return model;
	}

	private int getPacketSize() {
		return packetSize;
	}

	private CommunicationMode getMode() {
		return mode;
	}

	private String getFrequencyBand() {
		return frequencyBand;
	}

	public final RadioGroup getRadioGroup() {
		return radioGroup;
	}

	/**
	 * Returns an immutable empty list when the radio group yields no builder for the level. The
	 * assignment inside the condition keeps the builder for the call that follows.
	 */
	private List<KamstrupDibVibCombination> getCombinations(int subDeviceLevel) {
		MbusFrameBuilder mbusFrameBuilder = null;
		if ((mbusFrameBuilder = radioGroup.getFrameBuilder(subDeviceLevel)) != null) {
			return mbusFrameBuilder.getCombinations();
		} else {
			return Collections.emptyList();
		}
	}
}
