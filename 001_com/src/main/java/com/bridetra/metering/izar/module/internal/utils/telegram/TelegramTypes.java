/*
 * Builds, once, three lookup tables between EnumTelegramType constants, their numeric codes and
 * their names. The constructor walks every constant, picks its code in a switch and fills all
 * three maps; register repeats the same three puts for one pair. Lookups go through getType,
 * getCode and getTypeByName. Three static predicates group the priority, alarm or error, and SCR
 * types.
 */
package com.bridetra.metering.izar.module.internal.utils.telegram;

import com.bridetra.metering.izar.module.common.api.v1r0.EnumTelegramType;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public final class TelegramTypes {

	public static final TelegramTypes INSTANCE = new TelegramTypes();

	/**
	 * Maps code to type; when two constants share a code, the one written last keeps the entry.
	 */
	private final Map<Integer, EnumTelegramType> typeByCode;

	/**
	 * Maps type to code, as an EnumMap that holds an entry for every constant after construction.
	 */
	private final Map<EnumTelegramType, Integer> codeByType;

	/**
	 * Keyed by Enum.name(), so lookups must use the exact constant name, case included.
	 */
	private final Map<String, EnumTelegramType> typeByName;

	private TelegramTypes() {
		typeByCode = new HashMap<>();
		codeByType = new EnumMap<>(EnumTelegramType.class);
		typeByName = new HashMap<>();

		for (final EnumTelegramType type : EnumTelegramType.values()) {
			int code;
			switch (type) {
			case MANUAL:
				code = 128;
				break;

			case OPEN_METERING_OTHER:
				code = 255;
				break;

			case OPEN_METERING_TO_METER:
				/**
				 * Hex '0xFE'.
				 */
				code = 254;
				break;

			case PRIOS_SHORT:
				/**
				 * Hex '0x10'.
				 */
				code = 16;
				break;
			case PRIOS_STANDARD:
				/**
				 * Hex '0x11'.
				 */
				code = 17;
				break;
			case PRIOS_LONG:
				/**
				 * Hex '0x12'.
				 */
				code = 18;
				break;
			case PRIOS_SCR:
				/**
				 * Hex '0x13'.
				 */
				code = 19;
				break;

			case REAL_DATA:
				/**
				 * Hex '0x20'.
				 */
				code = 32;
				break;

			case REAL_DATA_ALARM:
				/**
				 * Hex '0x21'.
				 */
				code = 33;
				break;

			case OPEN_METERING_SHORT:
				/**
				 * Hex '0x30'.
				 */
				code = 48;
				break;

			case OPEN_METERING_LONG:
				/**
				 * Hex '0x31'.
				 */
				code = 49;
				break;

			case OPEN_METERING_ERROR:
				/**
				 * Hex '0x32'.
				 */
				code = 50;
				break;

			case OPEN_METERING_ALARM:
				/**
				 * Hex '0x33'.
				 */
				code = 51;
				break;

			case MBUS_NO_TPL:
				/**
				 * Hex '0x36'.
				 */
				code = 54;
				break;

			case MBUS_COMPACT_FRAME:
				/**
				 * Hex '0x37'.
				 */
				code = 55;
				break;

			case MAN_SPECIAL:
				/**
				 * Hex '0x3E'.
				 */
				code = 62;
				break;

			case SECURITY_INFORMATION_TRANSFER:
				/**
				 * Hex '0x3F'.
				 */
				code = 63;
				break;

			case HYGROUP_IRDA:
				/**
				 * Hex '0x40'.
				 */
				code = 64;
				break;

			case HYGROUP_IRDA_SETUP:
				/**
				 * Hex '0x41'.
				 */
				code = 65;
				break;

			case PRIOS_IRDA:
				/**
				 * Hex '0x50'.
				 */
				code = 80;
				break;

			case PRIOS_IRDA_DATA:
				/**
				 * Hex '0x51'.
				 */
				code = 81;
				break;

			case PRIOS_IRDA_ACK:
				/**
				 * Hex '0x52'.
				 */
				code = 82;
				break;

			case PRIOS_IRDA_ERROR0:
				/**
				 * Hex '0x53'.
				 */
				code = 83;
				break;

			case PRIOS_IRDA_ERROR1:
				/**
				 * Hex '0x54'.
				 */
				code = 84;
				break;

			case PRIOS_IRDA_ERROR2:
				/**
				 * Hex '0x55'.
				 */
				code = 85;
				break;

			case PRIOS_IRDA_SETUP:
				/**
				 * Hex '0x56'.
				 */
				code = 86;
				break;

			case MBUS:
				/**
				 * Hex '0x60'.
				 */
				code = 96;
				break;

			case MBUS_ACK:
				/**
				 * Hex '0x61'.
				 */
				code = 97;
				break;

			case MBUS_SHORT_FRAME:
				/**
				 * Hex '0x62'.
				 */
				code = 98;
				break;

			case MBUS_LONG_FRAME:
				/**
				 * Hex '0x63'.
				 */
				code = 99;
				break;

			case MBUS_LONG_LONG_FRAME:
				/**
				 * Hex '0x64'.
				 */
				code = 100;
				break;

			case BTREC:
				/**
				 * Hex '0x70'.
				 */
				code = 112;
				break;

			// Any constant not listed gets 0. Several such constants would each map to 0 in
			// codeByType, while typeByCode keeps only the last.
			default:
				code = 0;
				break;
			}
			// Boxed once so the same Integer goes into both maps.
			final Integer codeValue = code;
			typeByCode.put(codeValue, type);
			codeByType.put(type, codeValue);
			typeByName.put(type.name(), type);
		}
	}

	/**
	 * Can change an existing pair: a code already in use moves to the new type, but the old type
	 * still maps to that code in codeByType.
	 */
	private void register(final EnumTelegramType type, final int code) {
		final Integer codeValue = code;
		typeByCode.put(codeValue, type);
		codeByType.put(type, codeValue);
		typeByName.put(type.name(), type);
	}

	/**
	 * Unknown codes give null; e.g. 82 gives PRIOS_IRDA_ACK.
	 */
	@SuppressWarnings("squid:S1452")
	private EnumTelegramType getType(final int code) {
		return typeByCode.get(code);
	}

	@SuppressWarnings("squid:S1452")
	private EnumTelegramType getTypeByName(final String name) {
		return typeByName.get(name);
	}

	/**
	 * The constructor maps every constant, so only a null type misses here, and unboxing that null
	 * throws NullPointerException.
	 */
	private int getCode(final EnumTelegramType type) {
		final Integer code = codeByType.get(type);
		return code.intValue();
	}

	/**
	 * PRIOS_SCR is excluded here and checked on its own by isScr.
	 */
	private static boolean isPriority(final EnumTelegramType type) {
		return type == EnumTelegramType.PRIOS_SHORT || type == EnumTelegramType.PRIOS_STANDARD
				|| type == EnumTelegramType.PRIOS_LONG;
	}

	/**
	 * OPEN_METERING_ALARM and the PRIOS_IRDA error types are not counted here.
	 */
	private static boolean isAlarmOrError(final EnumTelegramType type) {
		return type == EnumTelegramType.OPEN_METERING_ERROR || type == EnumTelegramType.REAL_DATA_ALARM;
	}

	private static boolean isScr(final EnumTelegramType type) {
		return type == EnumTelegramType.PRIOS_SCR;
	}
}
