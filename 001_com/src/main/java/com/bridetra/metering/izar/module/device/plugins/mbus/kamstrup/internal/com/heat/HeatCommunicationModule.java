/*
 * Maps a numeric module code to one of two enum constants, each carrying the same ordered list of
 * Kamstrup data-field combinations. A static map built once from values() backs fromCode, and
 * getDibVibCombinations gives callers a read-only view of a constant's list.
 */
package com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.com.heat;

import com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.com.KamstrupDibVibCombination;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum HeatCommunicationModule {
    /**
     * The codes 0x1e and 0x1f are decimal 30 and 31, matching the constant names. Each code must
     * be unique, or the later constant replaces the earlier one in the lookup map.
     */
    _30(0x1e),
    _31(0x1f);

    private final int code;
    /**
     * Filled in the constructor, and the order of the additions is the order callers see.
     */
    private final List<KamstrupDibVibCombination> dibVibCombinations = new ArrayList<KamstrupDibVibCombination>();

    private final static Map<Integer, HeatCommunicationModule> modulesByCode;
    static {
        modulesByCode = new HashMap<Integer, HeatCommunicationModule>();
        for (final HeatCommunicationModule module : values()) {
            modulesByCode.put(module.code, module);
        }
    }

    /**
     * Every constant receives the identical ten entries whatever its code.
     */
    private HeatCommunicationModule(final int code) {
        this.code = code;
        this.dibVibCombinations.add(KamstrupDibVibCombination.HEAT_ENERGY);
        this.dibVibCombinations
        .add(KamstrupDibVibCombination.HEAT_MANUFACTURER_SPECIFIC_DER_DATA_SIZE_NOT_IMPLEMENTED);
        this.dibVibCombinations
        .add(KamstrupDibVibCombination.HEAT_MANUFACTURER_SPECIFIC_DATA_ERROR_CODE_RESERVED);
        this.dibVibCombinations.add(KamstrupDibVibCombination.HEAT_VOLUME_10L);
        this.dibVibCombinations.add(KamstrupDibVibCombination.HEAT_VOLUME_FLOW);
        this.dibVibCombinations.add(KamstrupDibVibCombination.HEAT_FLOW_TEMPERATURE);
        this.dibVibCombinations.add(KamstrupDibVibCombination.HEAT_RETURN_TEMPERATURE);
        this.dibVibCombinations
        .add(KamstrupDibVibCombination.HEAT_MANUFACTURER_SPECIFIC_PER_TIME);
        this.dibVibCombinations.add(KamstrupDibVibCombination.HEAT_TEMPERATURE_DIFFERENCE);
        this.dibVibCombinations.add(KamstrupDibVibCombination.HEAT_POWER);
    }

    public final static HeatCommunicationModule fromCode(final int code) {
        // Returns null for any undeclared code, e.g. fromCode(0x20). fromCode(30) returns _30,
        // with the int autoboxed to the Integer key.
        return modulesByCode.get(code);
    }

    public final List<KamstrupDibVibCombination> getDibVibCombinations() {
        // Wraps rather than copies, so callers cannot modify the list but read the constant's own
        // list.
        return Collections.unmodifiableList(this.dibVibCombinations);
    }

}
