/*
 * Expands an M-Bus compact profile into individual data records appended to a shared flat record
 * list. The profile is a control byte, a spacing byte, then a run of fixed-width values.
 * expandProfile splits the control byte into increment mode, unit bits and data-field tag, and
 * builds a ProfileSpacing from the spacing byte and unit bits. It then looks in the same list for
 * a value record and a date record that share the profile's storage number, subunit and tariff,
 * and uses them to seed the running value and the timestamps. Each value is decoded and either
 * replaces or accumulates into the running value, and for time spacing a matching record is added
 * whose date is shifted by multiples of the spacing.
 */
package com.bridetra.metering.izar.module.internal.readout.mbus;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexStringException;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DatePoint;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;
import com.bridetra.metering.izar.module.internal.readout.bean.EnumDataFieldMeaning;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus.EnumDescriptionExt;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tec.uom.se.unit.Units;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.ArrayUtils;

/**
 * Has no instance fields; all shared state is the static logger and the unmodifiable
 * compactProfileTypes set.
 */
public final class CompactProfileHelper {

	private static final Logger logger = LoggerFactory.getLogger(CompactProfileHelper.class);

	/**
	 * Singleton implementation.
	 */
	public static final CompactProfileHelper INSTANCE = new CompactProfileHelper();

	private CompactProfileHelper() {}

	/////////////////////////////////////////////////////////////////////////////////////
	// enums
	/////////////////////////////////////////////////////////////////////////////////////

	public enum SpaceDimension {
		UNKNOWN,
		/**
		 * With ELEMENTS spacing, expandProfile adds value records only and no time records.
		 */
		ELEMENTS,
		TIMEUNIT,
	}

	public enum SpaceUnit {
		/**
		 * UNKNOWN carries no usable Calendar field; shiftCalendar leaves the date unchanged for
		 * it, and HALFMONTH's field is never used because it has its own branch.
		 */
		UNKNOWN(-1),
		SECOND(Calendar.SECOND),
		MINUTE(Calendar.MINUTE),
		HOUR(Calendar.HOUR),
		DAY(Calendar.DAY_OF_YEAR),
		HALFMONTH(Calendar.DAY_OF_MONTH),
		MONTH(Calendar.MONTH);

		private int code;

		private SpaceUnit(int code) {
			this.code = code;
		}

		private int getCode() {
			return code;
		}
	}

	/**
	 * The factor is the sign applied to each decoded increment: INCREMENT adds, DECREMENT
	 * subtracts, and ABSOLUTE values are not accumulated, so its factor only keeps the sign
	 * positive.
	 */
	public enum IncrementMode {
		ABSOLUTE(1),
		INCREMENT(1),
		DECREMENT(-1),
		DIFFERENCE(-1),
		;

		static IncrementMode fromControlBits(int controlByte) {
			// The mask also removes the sign extension of a byte passed as int, e.g. (byte)0x85
			// becomes 0xFFFFFF85, & 0xC0 gives 0x80, and >> 6 gives 2, which is DECREMENT; the
			// result is always 0..3.
			int bits = (controlByte & 0b11000000) >> 6;
			switch (bits) {
				case 0:
					return ABSOLUTE;
				case 1:
					return INCREMENT;
				case 2:
					return DECREMENT;
				case 3:
					return DIFFERENCE;
				default:
					return ABSOLUTE; // never reached
			}
		}

		private int factor = 1;

		private IncrementMode(int factor) {
			this.factor = factor;
		}

		final int getFactor() {
			return this.factor;
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////
	// inner class
	/////////////////////////////////////////////////////////////////////////////////////

	public static class ProfileSpacing {

		private static final int ELEMENTS_CODE        = 0;
		/**
		 * Spacing codes of 251 and above, other than 253 and 254, fall through every branch and
		 * leave the spacing UNKNOWN.
		 */
		private static final int VARIABLE_LENGTH_CODE = 251;
		private static int MONTH_CODE        = 254;
		private static int HALF_MONTH_CODE   = 253;
		/**
		 * A HALF_MONTH_CODE spacing byte only takes effect when the unit bits equal this value;
		 * otherwise the spacing stays UNKNOWN.
		 */
		private static int QUARTER_MONTH_CODE = 3;
		/**
		 * Day of month that separates the two halves of a month in the HALFMONTH shift logic.
		 */
		private static int HALF_MONTH_DAY    = 14;

		/**
		 * These defaults remain for unsupported codes, and then shift returns a new object holding
		 * the unchanged date.
		 */
		private SpaceDimension dimension = SpaceDimension.UNKNOWN;
	    private SpaceUnit unit = SpaceUnit.UNKNOWN;
	    private int step = 0;

	    /**
	     * ctor for ProfileSpacing
	     *
	     * @param code spacing code byte
	     * @param vif unit bits of the control byte
	     */
	    public ProfileSpacing(final int code, final int vif) {
	    	// vif comes from two control-byte bits in expandProfile, so it is 0..3 and every array
	    	// index below stays in range.
	    	if (code == MONTH_CODE) {
	    		int[] scale = {0, 6, 3, 1};
	    		// vif 1 gives 6 months, 2 gives 3 months, 3 gives 1 month, and 0 gives step 0,
	    		// which leaves the spacing UNKNOWN.
	    		this.step = scale[vif];
	    		this.dimension = (this.step > 0) ? SpaceDimension.TIMEUNIT : SpaceDimension.UNKNOWN;
	    		this.unit = (this.step > 0) ? SpaceUnit.MONTH : SpaceUnit.UNKNOWN;
	    	} else if (code == HALF_MONTH_CODE) {
	    		if (vif == QUARTER_MONTH_CODE) {
		    		this.step = 1;
		    		this.dimension = SpaceDimension.TIMEUNIT;
		    		this.unit = SpaceUnit.HALFMONTH;  // special handling on shift
	    		}
			} else if (code == ELEMENTS_CODE) {  // step number of elements
				this.step = vif;
	    		this.dimension = SpaceDimension.ELEMENTS;
	    	} else if (code < VARIABLE_LENGTH_CODE) {
	    		// The spacing byte is the step count and vif picks the unit; e.g. code 15 with vif
	    		// 1 means every 15 minutes.
	    		SpaceUnit[] units = {SpaceUnit.SECOND, SpaceUnit.MINUTE, SpaceUnit.HOUR, SpaceUnit.DAY};
	    		this.dimension = SpaceDimension.TIMEUNIT;
	    		this.unit = units[vif];
	    		this.step = code;
	    	}
	    }

		/**
		 * Mutates and returns the given calendar; fold may be negative to step backwards.
		 */
		private Calendar shiftCalendar(Calendar origin, int fold) {
			if (this.unit != SpaceUnit.UNKNOWN) {
				// Shifts by whole months for fold / 2 (Java truncates toward zero), then moves
				// half a month for an odd remainder. E.g. from Jan 14 with fold 3: one month gives
				// Feb 14, then the odd half gives the last day of February.
				if (this.unit == SpaceUnit.HALFMONTH) {
					// handle two potential month time spans per calendar month
					int day = origin.get(Calendar.DAY_OF_MONTH);
					boolean lastDay = day == origin.getActualMaximum(Calendar.DATE);
					origin.add(Calendar.MONTH, this.step * (fold / 2));
					// In Java, -1 % 2 is -1, so the odd test matches both directions and the sign
					// of fold picks the branch; e.g. Mar 31 with fold -1 becomes Mar 14.
					if (fold % 2 != 0 && fold < 0) {
						// it ends with an half, going back
						if (lastDay) {
							// end of month --> 14 of same month
							origin.set(Calendar.DATE, HALF_MONTH_DAY);
						} else if (day == HALF_MONTH_DAY) {
							// 14 --> end of previous month
							origin.add(Calendar.MONTH, -1);
							// getActualMaximum is read after stepping back, so it gives the length
							// of the previous month.
							origin.set(Calendar.DATE, origin.getActualMaximum(Calendar.DATE));
						} else if (day > HALF_MONTH_DAY) {
							// --> -14
							origin.add(Calendar.DATE, -HALF_MONTH_DAY);
						} else {
							// +14 of previous month
							origin.add(Calendar.MONTH, -1);
							origin.add(Calendar.DATE, HALF_MONTH_DAY);
						}
					} else if (fold % 2 != 0) {
						// it ends with an half!
						if (day == HALF_MONTH_DAY) {
							// 14 --> end of month
							origin.set(Calendar.DATE, origin.getActualMaximum(Calendar.DATE));
						} else if (lastDay) {
							// end of month --> +14
							origin.set(Calendar.DATE, origin.getActualMaximum(Calendar.DATE));
							// Because lastDay was measured before the month shift, the date is
							// first reset to the end of the shifted month; e.g. Feb 28 in a
							// non-leap year with fold 1 becomes Mar 14.
							origin.add(Calendar.DATE, HALF_MONTH_DAY);  // roll over to next month
						} else if (day < HALF_MONTH_DAY) {
							// --> +14
							origin.add(Calendar.DATE, HALF_MONTH_DAY);
						} else {
							// -14 of next month
							origin.add(Calendar.MONTH, 1);
							origin.add(Calendar.DATE, -HALF_MONTH_DAY);
						}
					}
				} else if (this.unit == SpaceUnit.MONTH) {
					// if the origin is the last day of its month, the result is moved to the last day of the new month
					int lastDay = origin.get(Calendar.DATE);
					// Keeps end-of-month dates at month end. E.g. Apr 30 plus one month is May 30,
					// and the loop walks it on to May 31.
					if (lastDay == origin.getActualMaximum(Calendar.DATE)) {
						origin.add(this.unit.code, this.step * fold);
						while (origin.get(Calendar.DATE) != origin.getActualMaximum(Calendar.DATE)) {
							origin.add(Calendar.DAY_OF_MONTH, 1);
						}
					} else {
						// Other days rely on Calendar.add, which clamps an overflowing day; e.g.
						// Jan 30 plus one month gives the last day of February.
						origin.add(this.unit.code, this.step * fold);
					}
				} else {
					// Seconds, minutes, hours and days shift by step * fold units; e.g. a
					// 15-minute step with fold -2 gives 30 minutes earlier.
					origin.add(this.unit.code, this.step * fold);
				}
			}
			return origin;
		}

		/**
		 * Shifts a _date_ by a given amount of time units.
		 */
		private DatePoint shiftDate(DatePoint origin, int fold) {
			// shiftCalendar changes the calendar it gets, and the result is wrapped in a new
			// DatePoint.
			Calendar c = shiftCalendar(origin.toCalendar(), fold);
			return new DatePoint(c);
		}

		/**
		 * Shifts a _dateTime_ by a given amount of time units.
		 */
		private DateTimePoint shiftDateTime(DateTimePoint origin, int fold) {
			Calendar c = shiftCalendar(origin.toCalendar(), fold);
			return new DateTimePoint(c);
		}

		/**
		 * Shifts a _date (time) object_ by a given amount of time units.
		 * @param origin supported types are DateTimePoint and DatePoint
		 * @param fold times to shift
		 * @return a new instance of the same type with the shifted date/time for supported types or null for unsupported types
		 */
		public final Object shift(Object origin, int fold) {
			// The DateTimePoint test comes first, so an object that is both types is shifted as a
			// date-time.
			if (origin instanceof DateTimePoint) {
				return this.shiftDateTime((DateTimePoint) origin, fold);
			} else if (origin instanceof DatePoint) {
				return this.shiftDate((DatePoint) origin, fold);
			}
			// expandProfile stores this null as the time value when timeData holds neither type.
			return null;
		}

		private ProfileSpacing() {
			// cannot be used
		}

		/////////////////////////////////////////////////////////////////////////////////////
		// record helpers
		/////////////////////////////////////////////////////////////////////////////////////

		/**
		 * Helper that creates a single data record for given byte array rawspec
		 *
		 * @param rawspec raw record bytes
		 */
		public static MBusDataRecord parseRecord(byte[] rawspec) throws MBusParseException {
			MBusDataRecord record = new MBusDataRecord();
			// A null or empty rawspec yields an unparsed empty record that still goes through unit
			// normalization.
			if (ArrayUtils.isNotEmpty(rawspec)) {
				MbusTelegramParser.INSTANCE.parseRecord(rawspec, record, 0, null);
			}
			normalizeUnits(record);
			return record;
		}

		/**
		 * Helper that creates a list of all parseable records,
		 * a single zero data byte is appended to each header
		 */
		public static List<MBusDataRecord> allTypeRecords() throws MBusParseException {
			List<MBusDataRecord> records = new ArrayList<MBusDataRecord>();
			HexString datainj = new HexString(new int[] { 0 });
			// Tries single header bytes 0..254, skipping 0xEF, 0xFB, 0xFD and any byte whose low
			// seven bits are 124 or 126. That leaves 248 records if no parse throws.
			for (int t = 0; t < 255; t++) {
				MBusDataRecord r = new MBusDataRecord();
				HexString header = new HexString(new int[] { t });
				if (t == 0xef) continue;
				if (t == 0xfb) continue;
				if (t == 0xfd) continue;
				if ((t & 0x7f) == 124) continue;
				if ((t & 0x7f) == 126) continue;
				MbusTelegramParser.INSTANCE.parseRecord(HexString.concatenate(header, datainj).getByteArray(), r, 0, null);
				normalizeUnits(r);
				records.add(r);
			}
			return records;
		}

		/**
		 * Helper that creates a hexstring containing the scaling byte for an issued data record.
		 *
		 * @param data record to find a match for
		 * @return hex string with the scaling byte
		 */
		public static HexString findCode(MBusDataRecord data) throws MBusParseException {
			HexString datainj = new HexString(new int[] { 0 });
			// Tries the same candidate headers as allTypeRecords, in ascending order, and returns
			// the first one whose parsed and normalized record equals data.
			for (int t = 0; t < 255; t++) {
				MBusDataRecord r = new MBusDataRecord();
				HexString header = new HexString(new int[] { t });
				if (t == 0xef) continue;
				if (t == 0xfb) continue;
				if (t == 0xfd) continue;
				if ((t & 0x7f) == 124) continue;
				if ((t & 0x7f) == 126) continue;
				MbusTelegramParser.INSTANCE.parseRecord(HexString.concatenate(header, datainj).getByteArray(), r, 0, null);
				normalizeUnits(r);
				if (data.equals(r)) {
					return header;
				}
			}
			throw new MBusParseException("Could not match data block");
		}

		static void normalizeUnits(MBusDataRecord data) {
			// Keeps value × 10^exponent the same quantity, since 1 m³ is 1000 L; e.g. m³ with
			// exponent -3 becomes L with exponent 0.
			if (Units.CUBIC_METRE.equals(data.getUnit())) {
				data.setUnit(Units.LITRE);
				data.setExponent(data.getExponent() + 3);
			}
		}

	}

	/////////////////////////////////////////////////////////////////////////////////////
	// members
	/////////////////////////////////////////////////////////////////////////////////////

	protected static final Set<EnumDescriptionExt> compactProfileTypes;
	static {
		// Description extensions that mark a profile; they are dropped from records expanded
		// without a source record, so those records do not carry them.
		compactProfileTypes = Collections.unmodifiableSet(new HashSet<EnumDescriptionExt>(Arrays.asList(
				SemanticValueMBus.EnumDescriptionExt.COMPACT_PROFILE_WITH_REGISTERS,
				SemanticValueMBus.EnumDescriptionExt.COMPACT_PROFILE_WITHOUT_REGISTERS,
				SemanticValueMBus.EnumDescriptionExt.INVERSE_COMPACT_PROFILE_WITHOUT_REGISTERS)));
	}

	/////////////////////////////////////////////////////////////////////////////////////
	// methods
	/////////////////////////////////////////////////////////////////////////////////////

	/**
	 * lookup the maximum storage-number among all data-records
	 *
	 * @param dataRecords All records
	 *
	 * @return index
	 */
	private static int maxIndex(List<MBusDataRecord> dataRecords) {
		// Returns 0 for an empty list or when no storage number is positive.
		int maxIndex = 0;
		for (MBusDataRecord r : dataRecords) {
			maxIndex = Math.max(r.getStorageNumber(), maxIndex);
		}
		return maxIndex;
	}

	/**
	 * Instantiate and expand the specific data records as described by the variable datablock data.<br/>
	 *
	 * @param meterInterpretation meter-specific interpretation settings
	 * @param abstractDataRecords A flat list over all records, the expanded records are added to it
	 * @param data The data record that contains the profile
	 * @param valueBytes The raw profile bytes
	 */
	public final void expandProfile(MBusCompositeInterpretation meterInterpretation,
									List<MBusDataRecord> abstractDataRecords,
									MBusDataRecord data,
									byte[] valueBytes) {

		// At least the control byte and the spacing byte are needed; shorter input adds nothing.
		if (valueBytes == null || valueBytes.length < 2) {
			logger.info("Invalid telegramm length");
			return;
		}

		IncrementMode mode = IncrementMode.fromControlBits(valueBytes[0]);
		int unitByte = (valueBytes[0] & 0x30) >> 4;
		int tag      =  valueBytes[0] & 0xf;
		// The & 0xff maps the signed byte to 0..255, so the codes 251..254 compare correctly.
		int code     =  valueBytes[1] & 0xff;

		ProfileSpacing spacing = new ProfileSpacing(code, unitByte);
		EnumDataFieldMeaning contenttype = EnumDataFieldMeaning.fromCode(tag);
		// step is the byte width of each value; a negative width means variable length, and
		// nothing is added.
		int step = EnumDataFieldMeaning.getDataLength(tag, null);
		if (step < 0) {
			// variable length not supported yet
			return;
		}

		EnumDescriptionExt type = data.getFirstDescriptionExt();;
		int fac = mode.getFactor();
		// Register mode requires the with-registers type and a meter interpretation that is not
		// inverted.
		boolean registerMode = type == EnumDescriptionExt.COMPACT_PROFILE_WITH_REGISTERS && !meterInterpretation.isInverted();
		// Outside register mode, new records are numbered after the highest storage number already
		// in the list.
		int basenum = registerMode ? data.getStorageNumber() : maxIndex(abstractDataRecords);

		/* search start-symbol inside data (within varible profile, this should be available!) */
		double previous = 0;
		boolean validprev = true;
		MBusDataRecord sourceData = null;
		// The source record is the first non-date record that matches the profile's storage
		// number, subunit and tariff; only incremental modes use its value as the starting point.
		for (MBusDataRecord r : abstractDataRecords) {
			if (r.getStorageNumber() == data.getStorageNumber() &&
				r.getSubunit() == data.getSubunit() &&
				r.getTariff() == data.getTariff() &&
				!(r.getValue() instanceof DateTimePoint) &&
				!(r.getValue() instanceof DatePoint)) {
				sourceData = r;
				break;
			}
		}

		if (sourceData != null) {
			if (mode == IncrementMode.INCREMENT || mode == IncrementMode.DECREMENT || mode == IncrementMode.DIFFERENCE) {
				if (sourceData.getValue() != null) {
					Object objVal = sourceData.getValue();
					// Value types other than Long, Double and BigInteger leave previous at 0;
					// validprev inherits the source record's enabled flag.
					if (objVal instanceof java.lang.Long)
						previous = (Long) objVal;
					else if (objVal instanceof java.lang.Double)
						previous = (Double) objVal;
					else if (objVal instanceof java.math.BigInteger)
						previous = ((BigInteger) objVal).doubleValue();

					validprev = sourceData.isEnabled();
				}
			}
		}

		MBusDataRecord timeData = null;
		// The time origin is the first date record with the profile's storage number, subunit and
		// tariff, falling back to storage number 0.
		for (MBusDataRecord r : abstractDataRecords) {
			if (r.getStorageNumber() == data.getStorageNumber() &&
					r.getSubunit() == data.getSubunit() &&
					r.getTariff() == data.getTariff() &&
					(r.getValue() instanceof DateTimePoint || r.getValue() instanceof DatePoint)) {
				timeData = r;
				break;
			}
		}
		if (timeData == null) {
			for (MBusDataRecord r : abstractDataRecords) {
				if (r == null || r.getValue() == null)
					continue;
				if (r.getStorageNumber() == 0 &&
						r.getSubunit() == data.getSubunit() &&
						r.getTariff() == data.getTariff() &&
						(r.getValue() instanceof DateTimePoint || r.getValue() instanceof DatePoint)) {
					timeData = r;
					break;
				}
			}
		}
		// When the origin date is invalid, every time record copies it unshifted.
		boolean invalidTime = false;
		if (timeData != null) {
			if (timeData.getValue() instanceof DatePoint) {
				invalidTime = ((DatePoint) timeData.getValue()).isInvalid();
			}else if (timeData.getValue() instanceof DateTimePoint) {
				invalidTime = ((DateTimePoint) timeData.getValue()).isAllInvalid();
			}
		}

		int sourceOffset = 2;
		// i and timesteps both start at 1 and advance together, counting the values read so far.
		int i = 1;
		int timesteps = 1;
		while (sourceOffset < valueBytes.length) {
			// With no source record in an incremental mode, records are numbered basenum + i in
			// register mode and from 0 otherwise.
			if (sourceData == null && mode != IncrementMode.ABSOLUTE) {
				boolean enabled = false;
				// When the bytes left cannot hold a full value, no record is added and validprev
				// turns false, which disables every later record.
				if (valueBytes.length >= sourceOffset + step) {
					MBusDataRecord record = new MBusDataRecord();
					record.setFunctionField(data.getFunctionField());
					record.setSubunit(data.getSubunit());
					record.setTariff(data.getTariff());
					record.setMeaning(data.getMeaning());
					if (registerMode) {
						record.setStorageNumber(basenum + i);
					} else {
						record.setStorageNumber(i - 1);
					}
					HexString bcdBytes = new HexString(valueBytes, sourceOffset, step);
					double value = 0;
					if (contenttype == EnumDataFieldMeaning.BCD) {
						// decode BCD, store result as double
						enabled = bcdBytes.isTypeAValid();
						try {
							value = bcdBytes.getTypeA().longValue();
						} catch (Exception e) {
							enabled = false;
						}
						// BCD and REAL values replace the running value here; a failed BCD decode
						// stores 0.
						previous = value;
					} else if (contenttype == EnumDataFieldMeaning.INTEGER) {
						// decode int, store result as double
						enabled = bcdBytes.isTypeBValid();
						if (mode == IncrementMode.DIFFERENCE) {
							previous = previous + bcdBytes.getTypeB();
						} else {
							// Only INTEGER values accumulate; e.g. with DECREMENT (factor -1),
							// previous 0 and decoded 5, the record gets -5.
							previous = previous + (fac * bcdBytes.getTypeC().doubleValue());
						}
					} else if (contenttype == EnumDataFieldMeaning.REAL) {
						// decode REAL, store result as double
						enabled = bcdBytes.isTypeHValid();
						try {
							value = bcdBytes.getTypeH().floatValue();
						} catch (HexStringException e) {
							enabled = false;
						}
						previous = value;
					}
					// A record is enabled only if its own value and every earlier one decoded.
					record.setEnabled(enabled ? validprev : false);
					record.setValue(previous);
					record.setDescriptionWithExts(data.getDescription(), record.getDescriptionExts());
					record.setUnit(data.getUnit());
					record.setExponent(data.getExponent());
					abstractDataRecords.add(record);
				} else {
					validprev = false;
				}
				validprev = enabled ? validprev : false;
			} else {
				MBusDataRecord record = new MBusDataRecord();
				record.setFunctionField(data.getFunctionField());
				record.setSubunit(data.getSubunit());
				record.setTariff(data.getTariff());
				if (sourceData == null) {
					record.setMeaning(EnumDataFieldMeaning.fromCode(tag));
				} else {
					record.setMeaning(sourceData.getMeaning());
				}
				// E.g. outside register mode with basenum 5, values get 6, 7, … when a source
				// record exists, and 5, 6, … for ABSOLUTE without one.
				if (sourceData == null && i == 1 && registerMode) {
					record.setStorageNumber(data.getStorageNumber() + i - 1);
				} else if (registerMode) {
					record.setStorageNumber(basenum + i);
				} else {
					record.setStorageNumber(i + basenum);
					if (sourceData == null && mode == IncrementMode.ABSOLUTE) {
						// basenum represents already first value, this was discarded and need to be re-injected.
						record.setStorageNumber(record.getStorageNumber() - 1);
					}
				}
				boolean enabled = false;
				if (valueBytes.length >= sourceOffset + step) {
					HexString bcdBytes = new HexString(valueBytes, sourceOffset, step);
					enabled = true;
					// ABSOLUTE values, or values not encoded as increments, stand alone. Otherwise
					// they accumulate onto the seeded source value; e.g. INCREMENT from 100 with
					// integers 5 and 3 gives 105 and then 108.
					if (mode == IncrementMode.ABSOLUTE || !meterInterpretation.isValueEncoded()) {
						previous = 0;
					}
					if (contenttype == EnumDataFieldMeaning.BCD) {
						// decode BCD, store result as double
						enabled = bcdBytes.isTypeAValid();
						try {
							previous = previous + (fac * bcdBytes.getTypeA().longValue());
						} catch (Exception e) {
							enabled = false;
						}
					} else if (contenttype == EnumDataFieldMeaning.INTEGER) {
						// decode int, store result as double
						enabled = bcdBytes.isTypeBValid();
						if (mode == IncrementMode.DIFFERENCE) {
							// In DIFFERENCE mode this branch subtracts the decoded integer, while
							// the no-source branch adds it.
							previous = previous - bcdBytes.getTypeB();
						} else {
							previous = previous + (fac * bcdBytes.getTypeC().doubleValue());
						}
					} else if (contenttype == EnumDataFieldMeaning.REAL) {
						// decode REAL, store result as double
						enabled = bcdBytes.isTypeHValid();
						try {
							previous += fac * bcdBytes.getTypeH().floatValue();
						} catch (HexStringException e) {
							enabled = false;
						}
					}
				} else {
					// The record is still added, carrying the unchanged running value, and it is
					// disabled because enabled stayed false.
					logger.info("Invalid telegramm length");
				}
				validprev = enabled ? validprev : false;
				record.setValue(previous);
				record.setEnabled(validprev);
				// Records without a source take the profile record's description minus the
				// compact-profile markers; records with a source copy the source's description,
				// unit and exponent.
				if (sourceData == null) {
					List<EnumDescriptionExt> descrs = new ArrayList<EnumDescriptionExt>();
					for (EnumDescriptionExt e : data.getDescriptionExts()) {
						if (!compactProfileTypes.contains(e)) {
							descrs.add(e);
						}
					}
					record.setDescriptionWithExts(data.getDescription(), descrs);
					record.setUnit(data.getUnit());
					record.setExponent(data.getExponent());
				} else {
					record.setDescriptionWithExts(sourceData.getDescription(), sourceData.getDescriptionExts());
					record.setUnit(sourceData.getUnit());
					record.setExponent(sourceData.getExponent());
				}
				abstractDataRecords.add(record);
			}
			// Time records are only made for time spacing and when an origin date was found; their
			// storage numbers follow the same rules as the value record.
			if (SpaceDimension.TIMEUNIT.equals(spacing.dimension)) {
				MBusDataRecord timeRecord = new MBusDataRecord();
				if (timeData != null) {
					timeRecord.setFunctionField(timeData.getFunctionField());
					timeRecord.setSubunit(timeData.getSubunit());
					timeRecord.setTariff(timeData.getTariff());
					timeRecord.setMeaning(timeData.getMeaning());
					if (sourceData == null && i == 1 && registerMode) {
						timeRecord.setStorageNumber(data.getStorageNumber() + i - 1);
					} else if (registerMode) {
						timeRecord.setStorageNumber(basenum + i);
					} else {
						timeRecord.setStorageNumber(i + basenum);
						if (sourceData == null && mode == IncrementMode.ABSOLUTE) {
							// basenum represents already first value, this was discarded and need to be re-injected.
							timeRecord.setStorageNumber(timeRecord.getStorageNumber() - 1);
						}
					}
					// The k-th value is shifted k steps from the origin, or k-1 for ABSOLUTE
					// without a source, so the first one keeps the origin. Inverse profiles step
					// backwards; e.g. 15-minute spacing from 12:00 gives 12:15, 12:30 or, inverse,
					// 11:45, 11:30.
					if (timeData.isEnabled() && !invalidTime) {
						Object timeValue;
						if (sourceData == null && mode == IncrementMode.ABSOLUTE ) {
							if (timesteps == 1) {
								timeValue = timeData.getValue();
							} else {
								timeValue = spacing.shift(timeData.getValue(), (type == SemanticValueMBus.EnumDescriptionExt.INVERSE_COMPACT_PROFILE_WITHOUT_REGISTERS ? -1 : 1) * (timesteps - 1));
							}
						} else {
							timeValue = spacing.shift(timeData.getValue(), (type == SemanticValueMBus.EnumDescriptionExt.INVERSE_COMPACT_PROFILE_WITHOUT_REGISTERS ? -1 : 1) * timesteps);
						}
						// Resetting previous here affects only later accumulated values, because
						// the value record for this step is already added.
						if (meterInterpretation.isErrorFlagSet() && timeValue instanceof DatePoint
								&& SpaceUnit.MONTH.equals(spacing.unit) && ((DatePoint) timeValue).getMonth() == 12) {
							previous = 0;
						}
						timeRecord.setValue(timeValue);
						timeRecord.setDescription(timeData.getDescription());
						timeRecord.setUnit(timeData.getUnit());
					} else {
						timeRecord.setValue(timeData.getValue());
						timeRecord.setDescription(timeData.getDescription());
						timeRecord.setUnit(timeData.getUnit());
					}
					abstractDataRecords.add(timeRecord);
				}
			}
			sourceOffset += step;
			i += 1;
			timesteps += 1;
			// A zero width would never advance sourceOffset, so the loop stops after one pass.
			if (step <= 0) {
				// variable length not supported yet
				break;
			}
		}
	}
}
