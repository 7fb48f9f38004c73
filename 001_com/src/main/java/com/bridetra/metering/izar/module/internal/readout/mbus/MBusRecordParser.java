/*
 * Decodes a manufacturer record area byte by byte. Each pass reads a one-byte tag and then a
 * tag-specific block. Tag 0x01 yields six leakage records, 0x30 to 0x33 expand a profile into one
 * value record and one timestamp record per entry, and 0x40 yields tamper event time points.
 * Profile blocks need a plain instant VOLUME or ENERGY record from the previously decoded list as
 * their base. Bounds are checked through requireBytes, which throws MBusParseException. The result
 * is a new list, and the passed-in records are only searched.
 */
package com.bridetra.metering.izar.module.internal.readout.mbus;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexStringException;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DatePoint;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;
import com.bridetra.metering.izar.module.common.api.v1r0.time.TimePoint;
import com.bridetra.metering.izar.module.internal.readout.bean.EnumDataFieldMeaning;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumDataType;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import tec.uom.se.unit.Units;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MBUS data record parser.
 */
public final class MBusRecordParser {

	private static final Logger LOGGER = LoggerFactory.getLogger(MBusRecordParser.class);

	/**
	 * Shared instance. All parsing methods are static, so it carries no state.
	 */
	public static final MBusRecordParser INSTANCE = new MBusRecordParser();

	private MBusRecordParser() {
		// no further setup required
	}

	/**
	 * iState is the index of the first tag byte. mBusDataRecords supplies the base values for
	 * profile blocks, and the records built here go into a separate returned list.
	 */
	public static List<MBusDataRecord> parseRecords(byte[] byteValue, int iState, List<MBusDataRecord> mBusDataRecords)
			throws MBusParseException {
		int byteValueLength = byteValue.length;
		MBusDataRecord mBusDataRecord;
		List<MBusDataRecord> mBusDataRecordList = new ArrayList<>();
		// Each case moves iState past its whole block, so the next pass starts on the following
		// tag.
		while (iState < byteValueLength) {
			// The post-increment consumes the tag byte before the case reads its payload.
			switch (byteValue[iState++]) {
			case 0x01:
				// LEAKAGE VALUES
				requireBytes(byteValue, iState, 9);
				mBusDataRecord = new MBusDataRecord();
				mBusDataRecord.setDescription(SemanticValueMBus.EnumDescription.LEAKAGE_EVENTCOUNTER);
				mBusDataRecordList.add(mBusDataRecord);
				mBusDataRecord.setValue(new HexString(new byte[] { byteValue[iState++] }).getTypeC().longValue());

				mBusDataRecord = new MBusDataRecord();
				mBusDataRecord.setDescription(SemanticValueMBus.EnumDescription.LEAKAGE_TIMEPOINT_START);
				mBusDataRecordList.add(mBusDataRecord);
				mBusDataRecord.setValue(HexString.getTypeG(byteValue[iState++], byteValue[iState++]));

				mBusDataRecord = new MBusDataRecord();
				mBusDataRecord.setDescription(SemanticValueMBus.EnumDescription.LEAKAGE_LAST_COUNTER_TIME);
				mBusDataRecordList.add(mBusDataRecord);
				mBusDataRecord.setUnit(Units.DAY);
				mBusDataRecord.setDataType(EnumDataType.QUANTITY);
				mBusDataRecord.setValue(new HexString(new byte[] { byteValue[iState++] }).getTypeC().longValue());

				mBusDataRecord = new MBusDataRecord();
				mBusDataRecord.setDescription(SemanticValueMBus.EnumDescription.LEAKAGE_CUMULATION_COUNTER_TIME);
				mBusDataRecordList.add(mBusDataRecord);
				mBusDataRecord.setUnit(Units.DAY);
				mBusDataRecord.setValue(
						new HexString(new byte[] { byteValue[iState++], byteValue[iState++] }).getTypeC().longValue());

				mBusDataRecord = new MBusDataRecord();
				mBusDataRecord.setDescription(SemanticValueMBus.EnumDescription.LEAKAGE_VOLUME);
				mBusDataRecordList.add(mBusDataRecord);
				mBusDataRecord.setUnit(Units.CUBIC_METRE);
				mBusDataRecord.setValue(new HexString(new byte[] { byteValue[iState++] }).getTypeC().longValue());

				mBusDataRecord = new MBusDataRecord();
				mBusDataRecord.setDescription(SemanticValueMBus.EnumDescription.LEAKAGE_CUMULATION_VOLUME);
				mBusDataRecordList.add(mBusDataRecord);
				mBusDataRecord.setUnit(Units.CUBIC_METRE);
				mBusDataRecord.setValue(
						new HexString(new byte[] { byteValue[iState++], byteValue[iState++] }).getTypeC().longValue());

				break;
			case 0x30:
				// VOLUME PROFILE, ABSOLUTE VALUES
				iState = parseDataRecords(mBusDataRecords, byteValue, iState, 0x30, mBusDataRecordList);
				break;
			case 0x31:
				// VOLUME PROFILE, DIFFERENCES
				iState = parseDataRecords(mBusDataRecords, byteValue, iState, 0x31, mBusDataRecordList);
				break;
			case 0x32:
				// ENERGY PROFILE, ABSOLUTE VALUES
				iState = parseDataRecords(mBusDataRecords, byteValue, iState, 0x32, mBusDataRecordList);
				break;
			case 0x33:
				// ENERGY PROFILE, DIFFERENCES
				iState = parseDataRecords(mBusDataRecords, byteValue, iState, 0x33, mBusDataRecordList);
				break;
			case 0x40:
				// DMFB MECHANICAL TAMPERING EVENTS
				requireBytes(byteValue, iState, 1);
				// The first byte is the event count, and each event takes 4 bytes. A count of 3
				// needs 12 bytes after it, and a negative count needs none.
				requireBytes(byteValue, iState + 1, Math.max(byteValue[iState], 0) * 4);
				iState = parseTamperEvents(mBusDataRecordList, byteValue, iState);
				break;
			// An unknown byte is skipped alone, and scanning resumes at the next byte.
			default:
				// do nothing
				break;
			}
		}
		return mBusDataRecordList;
	}

	/**
	 * Parses one profile block whose tag is 0x30 to 0x33 and returns the index just past the
	 * bytes it read. The tag decides between absolute values and differences, and between volume
	 * and energy.
	 */
	private static int parseDataRecords(List<MBusDataRecord> mBusDataRecords, byte[] byteValue, int iState, int tag,
			List<MBusDataRecord> mBusDataRecordList) throws MBusParseException {
		MBusDataRecord mBusDataRecord;
		// PROFILE HEADER
		requireBytes(byteValue, iState, 2);
		// Header byte one holds the spacing in its low 5 bits (0..31) and the time unit in its top
		// 3 bits. For example, 0x61 gives step 1 and time unit 3.
		int idFile = byteValue[iState++];
		byte step = (byte) (idFile & 0x1F); // SPACING VALUE

		byte tu = (byte) ((idFile >> 5) & 0x07); // TIME UNIT

		// Header byte two holds the entry count in its low 4 bits (0..15), value length minus one
		// in bits 4-5 (so f is 1..4), and the decimal exponent in bits 6-7. For example, 0x52
		// gives count 2, f 2 and e 1.
		int idChannel = byteValue[iState++];
		byte count = (byte) (idChannel & 0x0F); // COUNT
		byte f = (byte) (((idChannel >> 4) & 0x03) + 1); // VALUE LENGTH IN BYTES
		byte e = (byte) ((idChannel >> 6) & 0x03); // DECIMAL EXPONENT

		boolean isAbsolute = tag == 0x30 || tag == 0x32;
		boolean isVolume = tag == 0x30 || tag == 0x31;
		boolean isEnergy = tag == 0x32 || tag == 0x33;
		// Time units 0 to 2 (seconds, minutes, hours) carry a three-byte date-and-time stamp, and
		// the others a two-byte date.
		boolean hasTime = tu <= 2;
		requireBytes(byteValue, iState, hasTime ? 3 : 2);
		byte timek = byteValue[iState++];
		byte datek = byteValue[iState++];
		HexString bcdtime = null;
		if (hasTime) {
			// DATE WITH TIME
			byte fk = byteValue[iState++];
			bcdtime = new HexString(new byte[] { timek, datek, fk });
		} else {
			// DATE ONLY
			bcdtime = new HexString(new byte[] { timek, datek });
		}

		DateTimePoint dateTimePoint;
		try {
			dateTimePoint = bcdtime.getDate();
		} catch (HexStringException e1) {
			throw new MBusParseException(e1);
		}
		// A stamp made only of 0xFF bytes marks the whole date-time as invalid.
		dateTimePoint.setAllInvalid(bcdtime.containsOnly0xFF());

		// CALCULATE RELATIVE RECORD TIME
		DateTimePoint datetime = new DateTimePoint(dateTimePoint.getDate().getYear(),
				dateTimePoint.getDate().getMonth(), dateTimePoint.getDate().getDay(),
				dateTimePoint.getTime().getHour(), dateTimePoint.getTime().getMinute(),
				dateTimePoint.getTime().getSecond());

		// Absolute and difference values are expressed relative to this base record.
		MBusDataRecord instantValue = findInstantValue(mBusDataRecords, isVolume, isEnergy);

		// Without a base record no entries are read, so the returned index points just past the
		// header and parseRecords scans the following bytes as tags.
		if (instantValue != null) {
			EnumDataFieldMeaning valueMeaning = instantValue.getMeaning();
			int exponent = instantValue.getExponent();
			// With e from 0 to 3 the multiplier is 1, 10, 100 or 1000.
			long multiplier = (long) Math.pow(10, e);
			// The base value must be a Number. It seeds the running total used by difference
			// profiles.
			long accumulated = ((Number) instantValue.getValue()).longValue();
			long consumption = accumulated;
			for (int cnt = 0; cnt < count; cnt++) {
				requireBytes(byteValue, iState, f);
				HexString value = new HexString(new byte[0]);
				value.append(new HexString(Arrays.copyOfRange(byteValue, iState, iState + f)));
				iState += f;
				// All-0xFF entries are only logged and are still decoded below.
				if (value.containsOnly0xFF()) {
					LOGGER.warn("The current value contains errors.");
				}
				// Entry 0 sits at the stamp and each later entry lies step units earlier. With
				// step 15 in minutes, entry 2 lies -30 minutes, which is -1800 seconds, before the
				// stamp.
				int offset = -1 * cnt * step;
				// SET DATETIME
				switch (tu) {
				case 0: // 000 ... seconds
					// Time units 0 to 2 shift only the time of day, and the date stays as decoded
					// from the stamp.
					TimePoint newTimePoint = new TimePoint(dateTimePoint.getTime());
					newTimePoint.addSeconds(offset);
					datetime.setTime(newTimePoint);
					break;
				case 1: // 001 ... minutes
					newTimePoint = new TimePoint(dateTimePoint.getTime());
					newTimePoint.addSeconds(offset * 60);
					datetime.setTime(newTimePoint);
					break;
				case 2: // 010 ... hours
					newTimePoint = new TimePoint(dateTimePoint.getTime());
					newTimePoint.addSeconds(offset * 3600);
					datetime.setTime(newTimePoint);
					break;
				case 3: // 011 ... days
					// Day to year units use Calendar arithmetic, which rolls the date over month
					// and year bounds while keeping the stamp's time.
					Calendar cal = dateTimePoint.toCalendar();
					cal.add(Calendar.DAY_OF_MONTH, offset);
					datetime.setDate(new DatePoint(cal));
					break;
				case 4: // 100 ... weeks
					cal = dateTimePoint.toCalendar();
					cal.add(Calendar.WEEK_OF_YEAR, offset);
					datetime.setDate(new DatePoint(cal));
					break;
				case 5: // 101 ... months
					cal = dateTimePoint.toCalendar();
					cal.add(Calendar.MONTH, offset);
					datetime.setDate(new DatePoint(cal));
					break;
				case 6: // 110 ... years
					cal = dateTimePoint.toCalendar();
					cal.add(Calendar.YEAR, offset);
					datetime.setDate(new DatePoint(cal));
					break;
				// Unit 7 leaves the timestamp at its previous value.
				case 7:
					break;
				}
				// VALUE RECORD
				mBusDataRecord = new MBusDataRecord();
				{
					long volume = 0;
					// BCD entries decode through getTypeA and INTEGER entries through getTypeB,
					// which also sets the enabled flag. Any other meaning leaves the value 0.
					if (EnumDataFieldMeaning.BCD == valueMeaning) {
						try {
							volume = value.getTypeA();
						} catch (HexStringException e1) {
							LOGGER.error(e1.getMessage());
							throw new MBusParseException(e1);
						}
					} else if (EnumDataFieldMeaning.INTEGER == valueMeaning) {
						volume = value.getTypeB();
						mBusDataRecord.setEnabled(value.isTypeBValid());
					}
					volume *= multiplier;
					// Absolute profiles take each scaled entry as it is. Difference profiles
					// subtract it from the running total, so with base 1000, e 0 and entries 10
					// and 20 the records hold 990 and then 970.
					if (isAbsolute) {
						consumption = volume;
					} else {
						consumption -= volume;
					}
				}
				if (isVolume) {
					mBusDataRecord.setDescription(SemanticValueMBus.EnumDescription.VOLUME);
					mBusDataRecord.setUnit(instantValue.getUnit());
					// The stored value is divided by the multiplier below, so its scale grows by
					// e. With base 1000, e 1 and difference 5, the total becomes 950 and the value
					// 95 at exponent + 1.
					mBusDataRecord.setExponent(exponent + e);
				} else if (isEnergy) {
					mBusDataRecord.setDescription(SemanticValueMBus.EnumDescription.ENERGY);
					mBusDataRecord.setUnit(instantValue.getUnit());
					mBusDataRecord.setExponent(exponent + e);
				}
				// Numbers 1..count pair each value record with the timestamp record that follows
				// it.
				mBusDataRecord.setStorageNumber(cnt + 1);
				mBusDataRecord.setValue(Long.valueOf(consumption / multiplier));
				mBusDataRecordList.add(mBusDataRecord);
				// TIME STAMP RECORD
				mBusDataRecord = new MBusDataRecord();
				mBusDataRecord.setStorageNumber(cnt + 1);
				if (hasTime) {
					// A fresh copy is stored because datetime is mutated again for the next entry.
					mBusDataRecord.setValue(new DateTimePoint(datetime.getDate(), datetime.getTime()));
					mBusDataRecord.setDescription(SemanticValueMBus.EnumDescription.DATE_TIME);
				} else {
					mBusDataRecord.setValue(datetime.getDate());
					mBusDataRecord.setDescription(SemanticValueMBus.EnumDescription.DATE);
				}
				mBusDataRecordList.add(mBusDataRecord);
			}
		}
		return iState;
	}

	private static int parseTamperEvents(List<MBusDataRecord> mBusDataRecordList, byte[] byteValue, int iState) {

		MBusDataRecord mBusDataRecord;
		// DMFB MECHANICAL TAMPERING EVENTS
		int countTamperEvents = byteValue[iState++];
		for (int i = 0; i < countTamperEvents; i++) {
			DateTimePoint date = HexString.getTypeF(byteValue[iState++], byteValue[iState++], byteValue[iState++],
					byteValue[iState++], true);
			mBusDataRecord = new MBusDataRecord();
			mBusDataRecord.setDescription(SemanticValueMBus.EnumDescription.TIME_POINT);
			mBusDataRecord.addDescriptionExt(SemanticValueMBus.EnumDescriptionExt.DMFB_MECHANICAL_TAMPERING_EVENT);
			mBusDataRecord.setValue(date);
			// Events are numbered 1..count in the order they appear in the frame.
			mBusDataRecord.setStorageNumber(i + 1);
			mBusDataRecordList.add(mBusDataRecord);
		}
		return iState;
	}

	private static int parseLeakageValues(List<MBusDataRecord> mBusDataRecordList, byte[] byteValue, int iState) {
		MBusDataRecord mBusDataRecord;
		mBusDataRecord = new MBusDataRecord();
		mBusDataRecord.setDescription(SemanticValueMBus.EnumDescription.LEAKAGE_EVENTCOUNTER);
		mBusDataRecordList.add(mBusDataRecord);
		mBusDataRecord.setValue(new HexString(new byte[] { byteValue[iState++] }).getTypeC().longValue());

		mBusDataRecord = new MBusDataRecord();
		mBusDataRecord.setDescription(SemanticValueMBus.EnumDescription.LEAKAGE_TIMEPOINT_START);
		mBusDataRecordList.add(mBusDataRecord);
		mBusDataRecord.setValue(HexString.getTypeG(byteValue[iState++], byteValue[iState++]));

		mBusDataRecord = new MBusDataRecord();
		mBusDataRecord.setDescription(SemanticValueMBus.EnumDescription.LEAKAGE_LAST_COUNTER_TIME);
		mBusDataRecordList.add(mBusDataRecord);
		mBusDataRecord.setUnit(Units.DAY);
		mBusDataRecord.setDataType(EnumDataType.QUANTITY);
		mBusDataRecord.setValue(new HexString(new byte[] { byteValue[iState++] }).getTypeC().longValue());

		mBusDataRecord = new MBusDataRecord();
		mBusDataRecord.setDescription(SemanticValueMBus.EnumDescription.LEAKAGE_CUMULATION_COUNTER_TIME);
		mBusDataRecordList.add(mBusDataRecord);
		mBusDataRecord.setUnit(Units.DAY);
		mBusDataRecord.setValue(
				new HexString(new byte[] { byteValue[iState++], byteValue[iState++] }).getTypeC().longValue());

		mBusDataRecord = new MBusDataRecord();
		mBusDataRecord.setDescription(SemanticValueMBus.EnumDescription.LEAKAGE_VOLUME);
		mBusDataRecordList.add(mBusDataRecord);
		mBusDataRecord.setUnit(Units.CUBIC_METRE);
		mBusDataRecord.setValue(new HexString(new byte[] { byteValue[iState++] }).getTypeC().longValue());

		mBusDataRecord = new MBusDataRecord();
		mBusDataRecord.setDescription(SemanticValueMBus.EnumDescription.LEAKAGE_CUMULATION_VOLUME);
		mBusDataRecordList.add(mBusDataRecord);
		mBusDataRecord.setUnit(Units.CUBIC_METRE);
		mBusDataRecord.setValue(
				new HexString(new byte[] { byteValue[iState++], byteValue[iState++] }).getTypeC().longValue());
		return iState;
	}

	private static void requireBytes(byte[] byteValue, int iState, int needed) throws MBusParseException {
		// Throws when the start or the needed count is negative, or when fewer than needed bytes
		// remain. Using subtraction avoids an overflow of iState plus needed. For example, length
		// 10, start 8 and needed 3 throws because only 2 bytes remain.
		if (iState < 0 || needed < 0 || byteValue.length - iState < needed) {
			throw new MBusParseException("Data record exceeds the available frame data.");
		}
	}

	/**
	 * Returns the first record in list order that is a QUANTITY description with tariff, storage
	 * number and subunit all 0, is INSTANT, has no extensions, and is VOLUME for volume profiles
	 * or ENERGY for energy profiles. Returns null when none matches.
	 */
	private static MBusDataRecord findInstantValue(List<MBusDataRecord> mBusDataRecords, boolean isVolume,
			boolean isEnergy) {
		MBusDataRecord instantValue = null;
		for (MBusDataRecord mbrec : mBusDataRecords) {
			MBusDataRecord rec = mbrec;
			if (rec.getDescription().getDataType() == EnumDataType.QUANTITY) {
				if (rec.getTariff() == 0) {
					if (rec.getStorageNumber() == 0) {
						if (rec.getSubunit() == 0) {
							if (rec.getFunctionField() == SemanticValueMBus.EnumFunctionField.INSTANT) {
								if (rec.getDescriptionExts().size() == 0) {
									if ((isVolume && rec.getDescription() == SemanticValueMBus.EnumDescription.VOLUME)
											|| (isEnergy && rec.getDescription() == SemanticValueMBus.EnumDescription.ENERGY)) {
										instantValue = rec;
										break;
									}
								}
							}
						}
					}
				}
			}
		}
		return instantValue;
	}

}
