package com.bridetra.metering.izar.system.data.devicetype.loader;

import com.bridetra.metering.izar.module.common.api.v1r0.common.EnumDeviceCategory;
import com.bridetra.metering.izar.system.data.devicetype.entity.DeviceTypeDefinition;
import com.bridetra.metering.izar.system.data.devicetype.entity.DeviceTypeDefinitions;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * An index to search device type definitions by different attributes
 *
 */
public final class DeviceTypeIndex {

	/**
	 * provide search by key
	 */
	private final Map<Integer, DeviceTypeDefinition> byKey = new HashMap<>();
	/**
	 * provide search by normstring
	 */
	private final Map<String, DeviceTypeDefinition> byNormString = new HashMap<>();
	/**
	 * Holds the norm string of every indexed definition; getNormStrings exposes it read-only.
	 */
	private final Set<String> normStrings;

	/**
	 * A category gets an entry only when its first definition is added, so categories without
	 * definitions have no key here.
	 */
	private final Map<EnumDeviceCategory, Set<DeviceTypeDefinition>> byMedium = new EnumMap<>(
			EnumDeviceCategory.class);

	/**
	 * Create an index from device definitions
	 * 
	 * @param definitions
	 *            the definitions
	 */
	public DeviceTypeIndex(DeviceTypeDefinitions definitions) {
		normStrings = new HashSet<>();
		// A later definition with the same key or norm string replaces the earlier one in byKey
		// and byNormString. Both still stay in the medium set, because HashSet compares with the
		// full equals.
		for (DeviceTypeDefinition def : definitions.getDeviceTypeDefinitions()) {
			if (def.getKey() != null) {
				// definitions without a key are skipped
				byKey.put(def.getKey(), def);
				// A null norm string is stored under the null key, which HashMap allows.
				byNormString.put(def.getNormString(), def);
				normStrings.add(def.getNormString());
				EnumDeviceCategory medium = def.getMedium();
				if (byMedium.containsKey(medium)) {
					byMedium.get(medium).add(def);
				} else {
					Set<DeviceTypeDefinition> byMediumDefinitions = new HashSet<>();
					byMediumDefinitions.add(def);
					byMedium.put(medium, byMediumDefinitions);
				}
			}
		}
	}

	/**
	 * find a device type definition by its key
	 * 
	 * @param key
	 *            the key
	 * @return the definition or null if not found
	 */
	public final DeviceTypeDefinition findByKey(Integer key) {
		return byKey.get(key);
	}

	/**
	 * find a device type definition by its key from a hex string
	 * 
	 * @param hexKey
	 *            the key as a hex string
	 * @return the definition or null if not found
	 */
	public final DeviceTypeDefinition findByHexString(String hexKey) {

		DeviceTypeDefinition definitionForHex = null;
		// Null becomes an empty string, which fails the pattern, so null returns null instead of
		// throwing. Surrounding blanks are dropped, so " 1A " looks up key 26.
		String cleanedHexKey = StringUtils.trimToEmpty(hexKey);
		// At least one hex digit is required; a sign or "0x" prefix is not accepted. Values above
		// 7FFFFFFF, such as "FFFFFFFF", still make parseInt throw NumberFormatException.
		if (cleanedHexKey.matches("[0-9a-fA-F]+")) {
			definitionForHex = findByKey(Integer.parseInt(cleanedHexKey, 16));
		}
		return definitionForHex;
	}

	/**
	 * get the medium for a device type hexadecimal key
	 * 
	 * @param hexString
	 *            the hexadecimal key (String)
	 * @return the medium
	 */
	public final EnumDeviceCategory getMediumByHexString(String hexString) {
		// Unlike findByHexString, the input is neither trimmed nor checked, and the found
		// definition is dereferenced. Callers must pass a plain hex string whose key is indexed.
		final int key = Integer.parseInt(hexString, 16);
		final DeviceTypeDefinition definitionForHex = findByKey(key);
		return definitionForHex.getMedium();
	}

	/**
	 * get the medium for a device type definition normstring
	 * 
	 * @param normstring
	 *            the normstring of the devicetypedefinition
	 * 
	 * @return the medium or null if not found
	 */
	public final EnumDeviceCategory getMediumByNormString(String normstring) {
		final DeviceTypeDefinition definitionForNormString = findByNormString(normstring);
		if (definitionForNormString == null) {
			return null;
		}
		return definitionForNormString.getMedium();
	}

	/**
	 * find a device type definition by its normstring
	 * 
	 * @param normString
	 *            normstring
	 * @return the definition or null if not found
	 */
	public final DeviceTypeDefinition findByNormString(String normString) {
		return byNormString.get(normString);
	}

	/**
	 * get the set of normstrings
	 * 
	 * @return an immutable set of normstrings
	 */

	public final Set<String> getNormStrings() {

		// The view reads the index's own set, and it cannot be changed through this view.
		return Collections.unmodifiableSet(this.normStrings);

	}

	/**
	 * Find definitions by medium
	 * 
	 * @param medium
	 *            the medium to search
	 * @return the set of definitions or an empty set (never null)
	 */
	public final Set<DeviceTypeDefinition> getByMedium(EnumDeviceCategory medium) {
		// Categories without definitions have no map entry, so they get an immutable empty set.
		final Set<DeviceTypeDefinition> mediumDefinitions = byMedium.get(medium);
		if (mediumDefinitions == null) {
			return Collections.emptySet();
		}
		return mediumDefinitions;
	}

}
