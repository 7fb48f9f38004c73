package com.bridetra.metering.izar.module.internal.iface.device.identification;

/**
 * Defines all keys for the properties that describe a device. These properties are added to the identifier.
 * <p>
 * Static means that the data accessible in this class is based on identification values.
 * </p>
 * 
 */
public enum EnumStaticDataPropertyKeys {

	/** key for the device identification. */
	DEVICE_IDENTIFIER("device.identifier"),

	/** key for the device name. */
	DEVICE_NAME_KEY("device.name"),

	/** key for the package that contains the device data. */
	DEVICE_PACKAGE_NAME_KEY("device.package.name"),

	/** key for static device data. */
	DEVICE_TYPE_KEY("device.type"),

	/** key for major version . */
	DEVICE_VERSION_KEY("device.version"),

	/** key for manufacturer id. */
	DEVICE_MANUFACTURER("device.manufacturer"),

	/** key for device generation. */
	HYGROUP_IRDA_GENERATION("hygroup.irda.generation"),

	/** key for manufacturer id. */
	HYGROUP_IRDA_MANUFACTURER("hygroup.irda.manufacturer"),

	/** key for main version. */
	HYGROUP_IRDA_VERSION_MAIN("hygroup.irda.version.main"),

	/** key for patch version. */
	HYGROUP_IRDA_VERSION_PATCH("hygroup.irda.version.patch"),

	/** key for sub version. */
	HYGROUP_IRDA_VERSION_SUB("hygroup.irda.version.sub"),

	/** key for manufacturer id. */
	PRIOS_IRDA_MANUFACTURER("prios.opto.manufacturer"),

	/** key for radiomoduletype. */
	PRIOS_IRDA_RADIOMODULETYPE("prios.opto.radiomoduletype"),

	/** key for main version. */
	PRIOS_IRDA_VERSION_MAIN("prios.opto.version.main"),

	/** key for patch version. */
	PRIOS_IRDA_VERSION_PATCH("prios.opto.version.patch"),

	/** key for sub version. */
	PRIOS_IRDA_VERSION_SUB("prios.opto.version.sub"),

	/** key for device if electrical daa for mbus connection chould be edited. */
	MBUS_SUPPORTED("mbus.configurable"),

	/** key for device ui prefix. */
	UI_SCREEN_PREFIX("ui.screen.prefix"),

	/** key for test lab feature. */
	TEST_LAB_FEATURE("test.lab.feature"),

	/** key for ram data names. */
	RAM_DATA_NAME("ram.data.name"),

	/** key for the role concept. */
	ROLE_CONCEPT_SUPPORTED("role.concept.supported");

	/** the name of the value. */
	private final String key;

	/**
	 * Instantiate the enum with the name of the property.
	 * 
	 * @param key
	 *            the name of the property
	 */
	private EnumStaticDataPropertyKeys(final String key) {
		// This string is the property name added to the identifier, so changing it changes what is
		// stored. It need not follow the constant name: PRIOS_IRDA_* map to prios.opto.* and
		// MBUS_SUPPORTED maps to mbus.configurable.
		this.key = key;
	}

	/**
	 * Returns name of the value.
	 * 
	 * @return the name of the value
	 */
	public final String getKey() {
		// Use this string rather than name() when reading or writing a property. The two differ
		// for every constant, for example DEVICE_NAME_KEY versus device.name.
		return this.key;
	}
}
