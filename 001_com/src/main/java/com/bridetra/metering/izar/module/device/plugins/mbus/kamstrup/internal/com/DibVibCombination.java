/*
 * Fixed table that pairs DIB and VIB byte sequences with the semantic value they are read as, plus
 * a status that tells whether the pairing is confirmed or guessed. Each constant copies its byte
 * arrays at construction and hands out fresh copies from its getters, so callers cannot alter the
 * stored bytes. The semantic objects are shared and returned as they are.
 * KamstrupDibVibCombination wraps these constants through the package-private getters.
 */
package com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.com;

import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus.EnumDescription;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus.EnumDescriptionExt;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus.EnumFunctionField;

enum DibVibCombination {
		/**
		 * Entries built with three arguments default to CONFIRMED, as INFO_CODES and VOLUME do
		 * here.
		 */
		INFO_CODES(
				new byte[] {0x02},
				new byte[] {(byte) 0xFF, 0x20},
				new SemanticValueMBus(
						EnumDescription.MANUFACTURER_SPECIFIC,
						EnumFunctionField.INSTANT,
						0,
						0,
						SemanticValueMBus.EnumDescriptionExt.PER_TIME
				)),
		/**
		 * VOLUME, VOLUME_10L, ENERGY and several other entries share DIB {0x04} and differ only in
		 * the VIB. A lookup keyed on the DIB alone would confuse them.
		 */
		VOLUME(
				new byte[] {0x04},
				new byte[] {0x13},
				new SemanticValueMBus(
						EnumDescription.VOLUME,
						EnumFunctionField.INSTANT,
						0,
						0
				)),
		/**
		 * Has the same VIB and description as VOLUME, but a two-byte DIB and 1 rather than 0 as
		 * the fourth SemanticValueMBus argument.
		 */
		REVERSE_VOLUME(
				new byte[] {(byte) 0x84, 0x10},
				new byte[] {0x13},
				new SemanticValueMBus(
						EnumDescription.VOLUME,
						EnumFunctionField.INSTANT,
						0,
						1
				),
				Status.GUESSED
		),
		/**
		 * Two KamstrupDibVibCombination constants wrap this entry, one monthly and one yearly.
		 * They share these bytes and this semantic value and differ only in their due-date
		 * interval.
		 */
		DUE_DATE_VOLUME(
				new byte[] {0x44},
				new byte[] {0x13},
				new SemanticValueMBus(
						EnumDescription.VOLUME,
						EnumFunctionField.INSTANT,
						0,
						0
				)
		),
		DUE_DATE_DATE(
				new byte[] {0x42},
				new byte[] {0x6C},
				new SemanticValueMBus(
						EnumDescription.DATE,
						EnumFunctionField.INSTANT,
						0,
						0
				),
				Status.GUESSED
		),
		DUE_DATE_MAXIMUM_FLOW(
				new byte[] {0x54},
				new byte[] {0x3B},
				new SemanticValueMBus(
						EnumDescription.VOLUME_FLOW,
						EnumFunctionField.MAX,
						0,
						0
				),
				Status.GUESSED
		),
		DUE_DATE_MINIMUM_FLOW(
				new byte[] {0x64},
				new byte[] {0x3B},
				new SemanticValueMBus(
						EnumDescription.VOLUME_FLOW,
						EnumFunctionField.MIN,
						0,
						0
				),
				Status.GUESSED
		),
		/**
		 * Shares DIB {0x04} with VOLUME and ENERGY; only the VIB marks this entry as a date-time.
		 */
		DUE_DATE_DATE_AND_TIME(
				new byte[] {0x04},
				new byte[] {0x6D},
				new SemanticValueMBus(
						EnumDescription.DATE_TIME,
						EnumFunctionField.INSTANT,
						0,
						0
				),
				Status.GUESSED
		),
		BATTERY_DAYS_LEFT(
				new byte[] {0x02},
				new byte[] {(byte) 0xFD, 0x74},
				new SemanticValueMBus(
						EnumDescription.REMAINING_BATTERY_LIFE_TIME,
						EnumFunctionField.INSTANT,
						0,
						0
				),
				Status.GUESSED
		),
		/**
		 * The minimum and maximum temperature entries come in pairs that share a DIB, for example
		 * {0x61} for the water minimum and the ambient minimum. The VIB separates water from
		 * ambient.
		 */
		DUE_DATE_MINIMUM_WATER_TEMPERATURE(
				new byte[] {0x61},
				new byte[] {0x5B},
				new SemanticValueMBus(
						EnumDescription.FLOW_TEMPERATURE,
						EnumFunctionField.MIN,
						0,
						0
				),
				Status.GUESSED
		),
		DUE_DATE_MAXIMUM_WATER_TEMPERATURE(
				new byte[] {0x51},
				new byte[] {0x5B},
				new SemanticValueMBus(
						EnumDescription.FLOW_TEMPERATURE,
						EnumFunctionField.MAX,
						0,
						0
				),
				Status.GUESSED
		),
		DUE_DATE_MAXIMUM_AMBIENT_TEMPERATURE(
				new byte[] {0x51},
				new byte[] {0x67},
				new SemanticValueMBus(
						EnumDescription.EXTERNAL_TEMPERATURE,
						EnumFunctionField.MAX,
						0,
						0
				),
				Status.GUESSED
		),
		DUE_DATE_MINIMUM_AMBIENT_TEMPERATURE(
				new byte[] {0x61},
				new byte[] {0x67},
				new SemanticValueMBus(
						EnumDescription.EXTERNAL_TEMPERATURE,
						EnumFunctionField.MIN,
						0,
						0
				),
				Status.GUESSED
		),
		/**
		 * The two average-temperature entries share DIB {0x41} and differ in the first VIB byte.
		 */
		DUE_DATE_AVERAGE_WATER_TEMPERATURE(
				new byte[] {0x41},
				new byte[] {(byte) 0xDB, 0x23},
				new SemanticValueMBus(
						EnumDescription.FLOW_TEMPERATURE,
						EnumFunctionField.INSTANT,
						0,
						0,
						SemanticValueMBus.EnumDescriptionExt.PER_TIME
				),
				Status.GUESSED
		),
		DUE_DATE_AVERAGE_AMBIENT_TEMPERATURE(
				new byte[] {0x41},
				new byte[] {(byte) 0xE7, 0x23},
				new SemanticValueMBus(
						EnumDescription.EXTERNAL_TEMPERATURE,
						EnumFunctionField.INSTANT,
						0,
						0,
						SemanticValueMBus.EnumDescriptionExt.PER_TIME
				),
				Status.GUESSED
		),
		ENERGY(
				new byte[] {0x04},
				new byte[] {0x06},
				new SemanticValueMBus(
						EnumDescription.ENERGY,
						EnumFunctionField.INSTANT,
						0,
						0
				),
				Status.CONFIRMED
		),
		/**
		 * The two manufacturer-specific error entries share the DIB and the first VIB byte. The
		 * second VIB byte selects which set of description extensions applies.
		 */
		MANUFACTURER_SPECIFIC_DER_DATA_SIZE_NOT_IMPLEMENTED(
				new byte[]{0x04},
				new byte[]{(byte)0xFF, 0x07},
				new SemanticValueMBus(
						EnumDescription.MANUFACTURER_SPECIFIC,
						EnumFunctionField.INSTANT,
						0,
						0,
						EnumDescriptionExt.DER_DATA_SIZE_NOT_IMPLEMENTED,
						EnumDescriptionExt.DATA_ERROR_CODE,
						EnumDescriptionExt.DATA_ERROR_GROUP_DIF_ERROR
				),
				Status.CONFIRMED
		),
		MANUFACTURER_SPECIFIC_DATA_ERROR_CODE_RESERVED(
				new byte[]{0x04},
				new byte[]{(byte)0xFF, 0x08},
				new SemanticValueMBus(
						EnumDescription.MANUFACTURER_SPECIFIC,
						EnumFunctionField.INSTANT,
						0,
						0,
						EnumDescriptionExt.DATA_ERROR_CODE,
						EnumDescriptionExt.RESERVED
				),
				Status.CONFIRMED
		),
		VOLUME_10L(
				new byte[] {0x04},
				new byte[] {0x14},
				new SemanticValueMBus(
						EnumDescription.VOLUME,
						EnumFunctionField.INSTANT,
						0,
						0
				),
				Status.CONFIRMED
		),
		VOLUME_FLOW(
				new byte[] {0x04},
				new byte[] {0x3B},
				new SemanticValueMBus(
						EnumDescription.VOLUME_FLOW,
						EnumFunctionField.INSTANT,
						0,
						0								
				),
				Status.CONFIRMED
		),
		FLOW_TEMPERATURE(
				new byte[] {0x02},
				new byte[] {0x59},
				new SemanticValueMBus(
						EnumDescription.FLOW_TEMPERATURE,
						EnumFunctionField.INSTANT,
						0,
						0
				),
				Status.CONFIRMED
		),
		RETURN_TEMPERATURE(
				new byte[] {0x02},
				new byte[] {0x5D},
				new SemanticValueMBus(
						EnumDescription.RETURN_TEMPERATURE,
						EnumFunctionField.INSTANT,
						0,
						0
				),
				Status.CONFIRMED
		),
		/**
		 * Shares the DIB and the first VIB byte with the two error entries above; only the last
		 * VIB byte differs.
		 */
		MANUFACTURER_SPECIFIC_PER_TIME(
				new byte[] {0x04},
				new byte[] {(byte) 0xFF, 0x22},
				new SemanticValueMBus(
						EnumDescription.MANUFACTURER_SPECIFIC,
						EnumFunctionField.INSTANT,
						0,
						0,
						SemanticValueMBus.EnumDescriptionExt.PER_TIME
				),
				Status.CONFIRMED
		),
		TEMPERATURE_DIFFERENCE(
				new byte[] {0x02},
				new byte[] {0x61},
				new SemanticValueMBus(
						EnumDescription.TEMPERATURE_DIFFERENCE,
						EnumFunctionField.INSTANT,
						0,
						0
				),
				Status.CONFIRMED
		),
		POWER(
				new byte[] {0x04},
				new byte[] {(byte) 0x2D},
				new SemanticValueMBus(
						EnumDescription.POWER,
						EnumFunctionField.INSTANT,
						0,
						0
				),
				Status.CONFIRMED
		);
		
		/**
		 * Kept on each constant to tell confirmed pairings from guessed ones.
		 */
		enum Status {
			CONFIRMED,
			GUESSED;
		}

		private final byte[] dib;
		private final byte[] vib;
		private final SemanticValueMBus semantic;
		private final Status status;

		private DibVibCombination(byte[] dib, byte[] vib, SemanticValueMBus semantic) {
			this(dib, vib, semantic, Status.CONFIRMED);
		}

		/**
		 * Copies both arrays so the constant's bytes cannot be changed through the arrays passed
		 * in. A null array would throw here and fail class initialisation.
		 */
		private DibVibCombination(byte[] dib, byte[] vib, SemanticValueMBus semantic, Status status) {
			this.dib = new byte[dib.length];
			System.arraycopy(dib, 0, this.dib, 0, dib.length);
			this.vib = new byte[vib.length];
			System.arraycopy(vib, 0, this.vib, 0, vib.length);
			this.semantic = semantic;
			this.status = status;
		}
		
		private Status getStatus() {
			return status;
		}

		/** Returns a copy of the DIB bytes. */
		final byte[] getDib() {
			return dib.clone();
		}
		
		/** Returns a copy of the VIB bytes. */
		final byte[] getVib() {
			return vib.clone();
		}

		/**
		 * Returns the shared SemanticValueMBus instance, not a copy, unlike the byte getters.
		 */
		public final SemanticValueMBus getSemantic() {
			return semantic;
		}
}
