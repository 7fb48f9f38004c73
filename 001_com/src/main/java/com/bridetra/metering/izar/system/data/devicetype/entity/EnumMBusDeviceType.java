package com.bridetra.metering.izar.system.data.devicetype.entity;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.common.EnumDeviceCategory;

import javax.measure.quantity.Dimensionless;
import javax.measure.quantity.Energy;
import javax.measure.quantity.Pressure;
import javax.measure.quantity.Temperature;
import javax.measure.quantity.Volume;

/**
 * This enum contains all known devicetypes which are defined by the mbus-specification.
 * 
 * Every Devicetype has a mediumtype and one or more tagTypes which identify the physical dimension of the medium which
 * the device is able to deliver (e.g. energy, volume)
 * 
 */
@ApiBeanMarker
public enum EnumMBusDeviceType {

	/**
	 * the devicetypes defined by mbus
	 */

	OTHER(0x00, EnumDeviceCategory.OTHER, Dimensionless.class), OIL(0x01, EnumDeviceCategory.OTHER,
			Volume.class), ELECTRICITY(0x02, EnumDeviceCategory.POWER, Energy.class), GAS(0x03,
					EnumDeviceCategory.GAS, Volume.class), HEAT(0x04, EnumDeviceCategory.HEAT, Energy.class,
							Volume.class), STEAM(0x05, EnumDeviceCategory.OTHER,
									Volume.class), WARM_WATER(0x06, EnumDeviceCategory.WATER,
											Volume.class), WATER(0x07, EnumDeviceCategory.WATER,
													Volume.class), HEAT_COST_ALLOCATOR(0x08,
															EnumDeviceCategory.HEAT,
															Energy.class), COMPRESSED_AIR(0x09,
																	EnumDeviceCategory.OTHER,
																	Volume.class), COOLING_LOAD_METER_OUTLET(0x0A,
																			EnumDeviceCategory.COLD, Energy.class,
																			Volume.class), COOLING_LOAD_METER_INLET(
																					0x0B, EnumDeviceCategory.COLD,
																					Energy.class,
																					Volume.class), HEAT_INLET(
																							0x0C,
																							EnumDeviceCategory.HEAT,
																							Energy.class,
																							Volume.class), HEAT_COOLING_LOAD_METER(
																									0x0D,
																									EnumDeviceCategory.HEAT,
																									Energy.class,
																									Volume.class), SYSTEM_COMPONENT(
																											0x0E,
																											EnumDeviceCategory.OTHER,
																											Dimensionless.class), UNKNOWN_MEDIUM(
																													0x0F,
																													EnumDeviceCategory.OTHER,
																													Dimensionless.class), RESERVED(
																															0x10,
																															EnumDeviceCategory.OTHER), CALORIFIC_VALUE(
																																	0x14,
																																	EnumDeviceCategory.OTHER,
																																	Energy.class), HOT_WATER(
																																			0x15,
																																			EnumDeviceCategory.WATER,
																																			Volume.class), COLD_WATER(
																																					0x16,
																																					EnumDeviceCategory.WATER,
																																					Volume.class), DUAL_REGISTER_WATER_METER(
																																							0x17,
																																							EnumDeviceCategory.WATER,
																																							Volume.class), PRESSURE(
																																									0x18,
																																									EnumDeviceCategory.OTHER,
																																									Pressure.class), AD_CONVERTER(
																																											0x19,
																																											EnumDeviceCategory.OTHER), SMOKE_DETECTOR(
																																													0x1A,
																																													EnumDeviceCategory.OTHER), ROOM_SENSOR(
																																															0x1B,
																																															EnumDeviceCategory.OTHER,
																																															Temperature.class), GAS_DETECTOR(
																																																	0x1C,
																																																	EnumDeviceCategory.OTHER), BREAKER(
																																																			0x20,
																																																			EnumDeviceCategory.OTHER), RESERVED_FOR_VALVE(
																																																					0x21,
																																																					EnumDeviceCategory.OTHER), CUSTOMER_UNIT(
																																																							0x25,
																																																							EnumDeviceCategory.OTHER), WASTE_WATER(
																																																									0x28,
																																																									EnumDeviceCategory.WATER,
																																																									Volume.class), GARBAGE(
																																																											0x29,
																																																											EnumDeviceCategory.OTHER,
																																																											Volume.class), CARBON_DIOXIDE(
																																																													0x2A,
																																																													EnumDeviceCategory.OTHER,
																																																													Volume.class), COMMUNICATION_CONTROLLER(
																																																															0x31,
																																																															EnumDeviceCategory.OTHER), UNIDIRECTIONAL_REPEATER(
																																																																	0x32,
																																																																	EnumDeviceCategory.OTHER), BIDIRECTIONAL_REPEATER(
																																																																			0x33,
																																																																			EnumDeviceCategory.OTHER), RADIO_CONVERTER_SYSTEM_SIDE(
																																																																					0x36,
																																																																					EnumDeviceCategory.OTHER), RADIO_CONVERTER_METER_SIDE(
																																																																							0x37,
																																																																							EnumDeviceCategory.OTHER);
	/**
	 * the id of the devicetype
	 */
	private final int hexValue;

	/**
	 * the medium of the type
	 */
	private final EnumDeviceCategory medium;

	/**
	 * the maintagtype of the enum
	 */
	private Class<?> majorTagType;

	/**
	 * the secondary tag type
	 */
	private Class<?> secondaryTagType;

	/**
	 * @param hexValue
	 *            the hexadecimal id of the device type
	 * @param medium
	 *            the device medium
	 */
	private EnumMBusDeviceType(final int hexValue, final EnumDeviceCategory medium) {
		// Used for types without a tag type, e.g. SMOKE_DETECTOR; majorTagType and
		// secondaryTagType stay null.
		this.hexValue = hexValue;
		this.medium = medium;
	}

	/**
	 * @param hexValue
	 *            the hexadecimal id of the device type
	 * @param medium
	 *            the device medium
	 * @param majorTagType
	 *            the maintag type
	 */
	private EnumMBusDeviceType(final int hexValue, final EnumDeviceCategory medium, final Class<?> majorTagType) {
		// Used for types with one tag type, e.g. WATER with Volume; secondaryTagType stays null.
		this.hexValue = hexValue;
		this.medium = medium;
		this.majorTagType = majorTagType;
	}

	/**
	 * Constructor for mbus devices which have two tag types
	 * 
	 * @param hexValue
	 *            the hexadecimal id of the device type
	 * @param medium
	 *            the device medium
	 * @param majorTagType
	 *            the maintag type
	 * @param secondaryTagType
	 *            the secondary tag type
	 */
	private EnumMBusDeviceType(final int hexValue, final EnumDeviceCategory medium, final Class<?> majorTagType,
			final Class<?> secondaryTagType) {
		// Used by HEAT and the cooling and heat inlet types, which carry both Energy and Volume.
		this.hexValue = hexValue;
		this.medium = medium;
		this.majorTagType = majorTagType;
		this.secondaryTagType = secondaryTagType;
	}

	/**
	 * get the devicetype definition enum from an int value
	 * 
	 * @param hexValue
	 *            the value of the devicetype-hexkey, which is provided by the mbus-specification
	 * @return the found devicetype, reserved if it does not exist
	 */
	public static EnumMBusDeviceType getEnumDeviceTypeByInt(final int hexValue) {

		// RESERVED (0x10) is the fallback for any value without its own constant. That includes
		// gaps such as 0x11 to 0x13 and 0x1D to 0x1F, negative values and anything above 0x37.
		EnumMBusDeviceType definitionForHex = EnumMBusDeviceType.RESERVED;

		// Linear scan; hex values are unique among the constants, so the first match is the only
		// match.
		for (EnumMBusDeviceType type : EnumMBusDeviceType.values()) {
			if (type.getHexValue() == hexValue) {
				definitionForHex = type;
				break;
			}
		}

		return definitionForHex;

	}

	/**
	 * Returns the device type definition enum from string.
	 * 
	 * @param typeName
	 *            the string to convert to device type
	 * @return the device type, reserved if it does not exist
	 */
	public static EnumMBusDeviceType getEnumDeviceTypeFromString(final String typeName) {
		// Exact, case-sensitive match on the constant name: "water" or null yields RESERVED.
		// Medium.getFromCode, by contrast, ignores case.
		for (EnumMBusDeviceType type : EnumMBusDeviceType.values()) {
			if (type.name().equals(typeName)) {
				return type;
			}
		}
		return EnumMBusDeviceType.RESERVED;
	}

	/**
	 * get the medium of the devicetype
	 * 
	 * @return the enum
	 */
	public EnumDeviceCategory getMedium() {
		// Several types share one category; WATER, WARM_WATER, HOT_WATER and COLD_WATER all give
		// WATER, so a category does not lead back to a single type.
		return medium;
	}

	/**
	 * get the hexValue
	 * 
	 * @return the value
	 */
	public int getHexValue() {
		// The numeric type code, e.g. HEAT gives 0x04 = 4 and COOLING_LOAD_METER_OUTLET gives 0x0A
		// = 10.
		return this.hexValue;
	}

	/**
	 * @return the majorTagType
	 */
	public Class<?> getMajorTagType() {
		// Null for types built without a tag type, such as AD_CONVERTER. Otherwise a javax.measure
		// quantity class such as Volume, which UnitCatalog uses as a key for its unit lists.
		return this.majorTagType;
	}

	/**
	 * @return the secondaryTagType
	 */
	public Class<?> getSecondaryTagType() {
		return this.secondaryTagType;
	}

}
