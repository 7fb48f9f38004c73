/*
 * Parses a wireless M-Bus radio telegram, held as a byte array, into a reading-data object,
 * working forward from a CI field. parseFrame and parseFrameAt walk the layer chain: an optional
 * extended link layer (whose size and checksum rules are in parseHeader and decryptAndCheckFrame),
 * an optional authentication and fragmentation layer, then the CI that sets the frame type and
 * leads into parseMBusHeader for the short or long transport header. parseBody decrypts the
 * payload according to the configuration field and sends the records to compact-frame,
 * security-information-transfer, error-report or plain record parsing. No state is kept in this
 * class; every step reads and updates the data object and its frame description, so M field, A
 * field, access number and configuration field must be set before parseBody runs.
 */
package com.bridetra.metering.izar.module.readout.impl.java.radio;

import com.bridetra.metering.izar.license.api.Feature;
import com.bridetra.metering.izar.license.api.LicenseService;
import com.bridetra.metering.izar.module.common.api.v1r0.EnumTelegramType;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.Checksum;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.ISitpData;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.SitpDataContainer;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.mbus.Manufacturer;
import com.bridetra.metering.izar.module.internal.readout.bean.EncryptedConfigField;
import com.bridetra.metering.izar.module.internal.readout.bean.MbusWiredRadioFrameDesc;
import com.bridetra.metering.izar.module.internal.readout.bean.MeasurementReadingData;
import com.bridetra.metering.izar.module.internal.readout.mbus.DibVibBlock;
import com.bridetra.metering.izar.module.internal.readout.mbus.MBusParseException;
import com.bridetra.metering.izar.module.internal.readout.mbus.MbusTelegramParser;
import com.bridetra.metering.izar.module.internal.readout.sitp.EnumSitpDataStructureIdentifier;
import com.bridetra.metering.izar.module.internal.readout.sitp.SitpCodec;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumBidiMode;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumEncryptionMode;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumEncryptionStatus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumFrameContentType;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumMBusHeaderType;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumParsingLevel;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.Measurement;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementNumber;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractConfigField;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusRadio;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.HeadInterpreterHelper;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretCallable;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.callable.IDibVib;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.callable.IFormatFrameCallable;
import com.bridetra.metering.izar.module.readout.impl.java.mbusinterpret.DevicePluginRegistry;
import com.bridetra.metering.izar.module.readout.impl.java.address.ReadoutServices;
import com.bridetra.metering.izar.system.data.catalog.DeviceCatalog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.ArrayUtils;

/**
 * Stateless singleton reached through INSTANCE; all results are written into the reading-data
 * object passed to each method.
 */
public final class FrameParser {

	private static final Logger LOG = LoggerFactory.getLogger(FrameParser.class);

	public static final FrameParser INSTANCE = new FrameParser();

	// Data Link Layer
	/** DLL CI Field Telegram without TPL header indicator. */
	private static int MBUS_NO_TPL_CI = 0x78;
	/** DLL CI Field for OPEN METERING telegrams with short header. */
	private static int OPEN_METERING_SHORT_CI = 0x7A;
	/** DLL CI Field for OPEN METERING telegrams with long header. */
	private static int OPEN_METERING_LONG_CI = 0x72;
	/** Set of CI Fields of telegrams sent to the meter. */
	private static Set<Integer> TO_METER_CIS = Collections.unmodifiableSet(new HashSet<Integer>(Arrays.asList(
			new Integer[] { 0x50, 0x51, 0x53, 0x54, 0x55, 0x5A, 0x5B, 0x60, 0x61, 0x64, 0x65, 0x6C, 0x6D, 0x80, 0x83, 0x84, 0x85, 0xC0, 0xC3 })));

	// Extended Link Layer
	/** Extended Link Layer without CI Format Field. 2 Byte.  */
	private static int CI_ELL_2 = 0x8C;
	/** Extended Link Layer without CI Format Field. 8 Byte. */
	private static int CI_ELL_8 = 0x8D;
	/** Extended Link Layer without CI Format Field. 10 Byte.*/
	private static int CI_ELL_10 = 0x8E;
	/** Extended Link Layer without CI Format Field. 16 Byte.*/
	private static int CI_ELL_16 = 0x8F;
	/** Extended Link Layer with variable size.*/
	private static int CI_ELL_VARIABLE = 0x86;

	/** Set of all CI Field for all Extended Link Layer .*/
	public static final Set<Integer> EXTENDED_HEADER_CIS = Collections
			.unmodifiableSet(new HashSet<Integer>(Arrays.asList(new Integer[] { CI_ELL_2, CI_ELL_8, CI_ELL_10, CI_ELL_16, CI_ELL_VARIABLE })));


	// Application Layer

	private static Set<Integer> unusedCis = Collections.unmodifiableSet(new HashSet<Integer>(Arrays.asList(
			new Integer[] { 0x81, 0x82, 0x89 })));

	/** Set of all CI Field with Authentication and Fragmentation Layer.*/
	public static final Set<Integer> AFL_CIS = Collections.unmodifiableSet(new HashSet<Integer>(Collections.singletonList(0x90)));

	/** Set of all MBUS CI Fields which indicate an error.*/
	private static Set<Integer> ERROR_CIS = Collections.unmodifiableSet(new HashSet<Integer>(Arrays.asList(
			new Integer[] { 0x6E, 0x6F, 0x70 })));

	/** Set of all MBUS CI Fields which indicate an alarm.*/
	private static Set<Integer> ALARM_CIS = Collections.unmodifiableSet(new HashSet<Integer>(Collections.singletonList(0x74)));

	/** Set of all CI Fields of a Security Information Transfer.*/
	private static Set<Integer> SECURITY_CIS = Collections.unmodifiableSet(new HashSet<Integer>(Arrays.asList(
			new Integer[] { 0xC3, 0xC4, 0xC5 })));

	/** Set of all CI Fields which indicates a compact frame.*/
	private static Set<Integer> COMPACT_CIS = Collections.unmodifiableSet(new HashSet<Integer>(Arrays.asList(
			new Integer[] { 0x79, 0x7B, 0x73, 0x66, 0xAE })));


	/**
	 * Private so that INSTANCE stays the only instance.
	 */
	private FrameParser() {
		super();
	}

	/**
	 * Checks the extended link layer checksum and, in one case, decrypts it first. The byte at
	 * offsetBeforeEll + offset + 3 is read and its top three bits are kept; processing continues
	 * only when they are zero, or equal 0x20 and a decrypt SPI is given. The bytes from
	 * offsetBeforeEll + ellSize - 2 to the end of the array are the checksum followed by the data
	 * it covers. On success after decryption the plaintext is written back into rawRaw, so later
	 * parsing of the same array reads cleartext.
	 */
	private static <T extends AbstractFrameDescMBus> void decryptAndCheckFrame(
			final AbstractReadingData<T, ISemanticValue> data, final AbstractFrameDescMBus frameDescription, final byte[] rawRaw,
			final int offsetBeforeEll, final int ellSize, final IReadoutDecryptSPI decrypt, final int offset) {

		// Example for an 8-byte ELL at offsetBeforeEll 10 with offset 2: the indicator byte is
		// read at 15 and the checksum starts at 10 + 8 - 2 = 16; either index past the array end
		// is a format error.
		final int ciIndex = offsetBeforeEll + offset + 3;
		if (ciIndex >= rawRaw.length || offsetBeforeEll + ellSize - 2 > rawRaw.length) {
			data.setFrameFormatError(true);
			data.setFrameParsingLevel(EnumParsingLevel.UNKNOWN_ENCRYPTION_MODE);
			return;
		}
		final int ci = rawRaw[ciIndex];

		// Any indicator other than plain (0) or the one supported decryptable value (0x20 with an
		// SPI) stops here with UNKNOWN_ENCRYPTION_MODE and leaves the CRC unchecked.
		final int degreeOfEncryption = ci & 0xe0;
		if (degreeOfEncryption != 0 && (decrypt == null || degreeOfEncryption != 0x20)) {
			data.setFrameParsingLevel(EnumParsingLevel.UNKNOWN_ENCRYPTION_MODE);
			return;
		}

		// extract checksum
		final byte[] checksum = Arrays.copyOfRange(rawRaw, offsetBeforeEll + ellSize - 2, rawRaw.length);

		// try to decrypt; if necessary
		byte[] decryptedChecksum = checksum;
		// Decryption covers the checksum and all following bytes with AES-128 in CTR mode, keyed
		// by the meter id.
		if (decrypt != null && degreeOfEncryption == 0x20) {
			// Extended Link Layer Security Mode
			final byte[] iv = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
			// Counter block: 2 bytes M field, 6 bytes A field, the byte at offsetBeforeEll masked
			// with 0xed, 4 bytes taken from offsetBeforeEll + offset, and 3 zero bytes; M and A
			// fields must already be in the frame description.
			System.arraycopy(frameDescription.getMField(), 0, iv, 0, 2);
			System.arraycopy(frameDescription.getAFieldSecondaryAddress(), 0, iv, 2, 6);
			iv[8] = (byte) (rawRaw[offsetBeforeEll] & 0xed);
			System.arraycopy(rawRaw, offsetBeforeEll + offset, iv, 9, 4);
			iv[13] = 0;
			iv[14] = 0;
			iv[15] = 0;

			decryptedChecksum = decrypt.decryptAes128CTR(checksum, frameDescription.getMeterId(), iv);
		}

		// check crc
		boolean validCrc = false;
		if (decryptedChecksum != null && decryptedChecksum.length >= 2) {
			// The CRC is computed over everything after the first two bytes and compared in
			// reversed byte order: crc[1] must equal the first stored byte and crc[0] the second.
			// A null or shorter-than-two decryption result counts as a failed check.
			byte[] crc = Checksum.getCrc3D65(decryptedChecksum, 2, decryptedChecksum.length);
			if (crc != null && crc[1] == decryptedChecksum[0] && crc[0] == decryptedChecksum[1]) {
				validCrc = true;
			}
		}

		// set result
		if (validCrc) {
			// Overwrites the ciphertext in the caller's array; without this, the rest of the
			// telegram would still be parsed as ciphertext.
			if (decrypt != null && degreeOfEncryption == 0x20) {
				// replace checksum
				System.arraycopy(decryptedChecksum, 0, rawRaw, offsetBeforeEll + ellSize - 2,
						rawRaw.length - (offsetBeforeEll + ellSize - 2));
			}
		} else {
			// A failed CRC after decryption is treated as a missing or wrong key (HEAD_NOKEY);
			// without decryption it is a plain CRC failure.
			if (decrypt != null && degreeOfEncryption == 0x20) {
				data.setFrameParsingLevel(EnumParsingLevel.HEAD_NOKEY);
			} else {
				data.setFrameParsingLevel(EnumParsingLevel.CRC_CHECK_FAILED);
			}
			return;
		}
	}

	/**
	 * Returns a new array holding the bytes from offsetAfterFormat to the end, e.g. length 20 and
	 * offset 15 gives 5 bytes; an offset at or past the end gives an empty array.
	 */
	private static byte[] copyTail(final byte[] rawRaw, final int offsetAfterFormat) {
		final int sizeRemaining = rawRaw.length - offsetAfterFormat;

		final byte[] remainingFrameBytes;
		if (sizeRemaining <= 0) {
			remainingFrameBytes = new byte[0];
		} else {
			remainingFrameBytes = new byte[sizeRemaining];
			System.arraycopy(rawRaw, offsetAfterFormat, remainingFrameBytes, 0, remainingFrameBytes.length);
		}
		return remainingFrameBytes;
	}

	/**
	 * Refreshes the address from the frame description, then parses from the fixed start index 10
	 * of rawRaw.
	 */
	public final void parseFrame(final byte[] rawRaw,
			final MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> data, final boolean decodeFormat,
			final IReadoutDecryptSPI decrypt,
			final IInterpretCallable ... optionalCallables) throws MBusParseException {
		// update address
		AbstractFrameDescMBusRadio frameDescription = data.getFrameDescription();
		ReadoutServices.applyMbusAddress(frameDescription);

		// interpret
		parseFrameAt(rawRaw, data, decodeFormat, decrypt, 10, optionalCallables);
	}

	/**
	 * Reads the CI at start and, if it names an extended link layer, skips that layer; if the next
	 * CI names an AFL, skips that too; the remaining CI sets the frame type before parseMBusHeader
	 * runs. Each step first checks that the next index is inside the array and otherwise flags a
	 * format error and returns.
	 */
	public final void parseFrameAt(final byte[] rawRaw,
			final MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> data, final boolean decodeFormat,
			final IReadoutDecryptSPI decrypt, final int start,
			final IInterpretCallable ... optionalCallables) throws MBusParseException {
		int pos = start;
		AbstractFrameDescMBusRadio frameDescription = data.getFrameDescription();
		if (pos < 0 || pos >= rawRaw.length) {
			data.setFrameFormatError(true);
			return;
		}
		// Masked to 0..255 because Java bytes are signed: 0x8C read directly would be -116 and
		// miss the set lookups.
		int ci = (0xFF & rawRaw[pos]);

		int layer2Head = -1;
		if (EXTENDED_HEADER_CIS.contains(ci)) {

			// Layer 2
			++pos;
			if (pos >= rawRaw.length) {
				data.setFrameFormatError(true);
				return;
			}
			// The byte after the ELL CI is kept because its bits select the bidirectional mode
			// below and it is passed to the configuration field parser.
			layer2Head = 0xFF & rawRaw[pos];
			// The plugin registry interprets the layer and returns its size, which moves pos to
			// the next CI.
			int layer2Size = DevicePluginRegistry.INSTANCE.interpretExtendedLinkLayer2(data, rawRaw, pos, ci, decrypt);
			pos += layer2Size;
			// A missing key or any error level set while interpreting the ELL ends parsing;
			// continuing would read ciphertext or a broken header.
			if (EnumParsingLevel.HEAD_NOKEY == data.getFrameParsingLevel() ||
					(data.getFrameParsingLevel() != null && data.getFrameParsingLevel().isError())) {
				return;
			}
			// Bit 6 and bit 0 of the layer-2 head pick the mode: 0x00 gives SLOW, 0x40 FAST, 0x01
			// EXTENDED_FAST; with both bits set (0x41) no mode is set.
			final byte bidirectionalApplication = (byte) ((layer2Head & 0x40) >> 6);
			final byte bidirectionalLink = (byte) (layer2Head & 0x01);
			if (bidirectionalApplication == 0 && bidirectionalLink == 0) {
				frameDescription.setBidiMode(EnumBidiMode.SLOW);
			} else if (bidirectionalApplication == 1 && bidirectionalLink == 0) {
				frameDescription.setBidiMode(EnumBidiMode.FAST);
			}
			if (bidirectionalApplication == 0 && bidirectionalLink == 1) {
				frameDescription.setBidiMode(EnumBidiMode.EXTENDED_FAST);
			}
			if (pos >= rawRaw.length) {
				data.setFrameFormatError(true);
				return;
			}
			ci = (0xFF & rawRaw[pos]);
		}

		// The AFL length byte follows its CI, so the layer spans CI, length byte and afl_len
		// bytes; e.g. pos 20 with length 0x0E copies indices 20..35 and moves pos to 36.
		// ArrayUtils.subarray clips the end to the array length.
		if (AFL_CIS.contains(ci)) {
			// Layer 3: Authentication and Fragmentation Layer
			if (pos + 1 >= rawRaw.length) {
				data.setFrameFormatError(true);
				return;
			}
			final int afl_len = 0xFF & rawRaw[pos + 1];
			frameDescription.setAflStart(pos);
			final byte[] afl = ArrayUtils.subarray(rawRaw, pos, pos + afl_len + 2);
			frameDescription.setAfl(afl);
			pos += afl_len + 2;
			// When the AFL ends the array, parsing stops without setting a frame type or CI field.
			if (pos >= rawRaw.length) {
				// nothing follows the AFL
				return;
			}
			ci = (0xFF & rawRaw[pos]);
		}

		// determine frame type from CI Field

		if (ERROR_CIS.contains(ci)) {

			// Error CIs are handled first and marked with both error and alarm; header parsing
			// always runs with decodeFormat true here, whatever the caller passed.
			frameDescription.setFrameType(EnumTelegramType.OPEN_METERING_ERROR);
			frameDescription.setTelegramContentType(EnumFrameContentType.STANDARD);
			frameDescription.setWithError(true);
			frameDescription.setWithAlarm(true);
			frameDescription.setCiField((byte) ci);
			parseMBusHeader(rawRaw, layer2Head, data, frameDescription, pos, true, decrypt, optionalCallables);
			return;

		}
		// The order of these tests decides overlapping values: 0xC3 is in both SECURITY_CIS and
		// TO_METER_CIS and becomes SECURITY_INFORMATION_TRANSFER because that test comes first.
		// Unlisted CIs become OPEN_METERING_OTHER.
		if (ci == OPEN_METERING_SHORT_CI) {
			frameDescription.setFrameType(EnumTelegramType.OPEN_METERING_SHORT);
		} else if (ci == OPEN_METERING_LONG_CI) {
			frameDescription.setFrameType(EnumTelegramType.OPEN_METERING_LONG);
		} else if (ci == MBUS_NO_TPL_CI) {
			frameDescription.setFrameType(EnumTelegramType.MBUS_NO_TPL);
		} else if (SECURITY_CIS.contains(ci)) {
			frameDescription.setFrameType(EnumTelegramType.SECURITY_INFORMATION_TRANSFER);
		} else if (TO_METER_CIS.contains(ci)) {
			frameDescription.setFrameType(EnumTelegramType.OPEN_METERING_TO_METER);
		} else if (ERROR_CIS.contains(ci)) {
			frameDescription.setFrameType(EnumTelegramType.OPEN_METERING_ERROR);
		} else if (ALARM_CIS.contains(ci)) {
			frameDescription.setFrameType(EnumTelegramType.OPEN_METERING_ALARM);
		} else if (COMPACT_CIS.contains(ci)) {
			frameDescription.setFrameType(EnumTelegramType.MBUS_COMPACT_FRAME);
		} else {
			frameDescription.setFrameType(EnumTelegramType.OPEN_METERING_OTHER);
		}
		// The CI field must be stored before parseMBusHeader, which derives the header type from
		// it.
		frameDescription.setCiField((byte) ci);
		parseMBusHeader(rawRaw, layer2Head, data, frameDescription, pos, decodeFormat, decrypt, optionalCallables);
	}

	/**
	 * Returns the extended link layer length in bytes for the given CI, or 0 for a CI that is not
	 * an ELL. For the 8-byte, 16-byte and variable forms it also runs decryptAndCheckFrame, with
	 * indicator offset 2 for the 8-byte form and 11 for the others, which may change rawRaw and
	 * the parsing level.
	 */
	public final <T extends AbstractFrameDescMBus> int parseHeader(AbstractReadingData<T, ISemanticValue> data,
			final byte[] rawRaw,
			final int offsetBeforeEll, final int ci, final IReadoutDecryptSPI decrypt) {
		int ellSize;

		AbstractFrameDescMBus frameDescription = data.getFrameDescription();
		if (CI_ELL_2 == ci) {
			ellSize = 2;
		} else if (CI_ELL_8 == ci) {
			ellSize = 8;
			decryptAndCheckFrame(data, frameDescription, rawRaw, offsetBeforeEll, ellSize, decrypt, 2);
		} else if (CI_ELL_10 == ci) {
			ellSize = 10;
		} else if (CI_ELL_16 == ci) {
			ellSize = 16;
			decryptAndCheckFrame(data, frameDescription, rawRaw, offsetBeforeEll, ellSize, decrypt, 11);
		} else if (CI_ELL_VARIABLE == ci) {
			// The variable form needs its element byte at offsetBeforeEll + 2; without it the size
			// is reported as 0.
			if (offsetBeforeEll + 2 >= rawRaw.length) {
				data.setFrameFormatError(true);
				data.setFrameParsingLevel(EnumParsingLevel.UNKNOWN_ENCRYPTION_MODE);
				return 0;
			}
			// Size starts at 3 and grows with the element bits: bit 0 adds 8, bit 7 adds 2, bit 4
			// adds 1, bits 2 or 3 together add 2 once, bit 1 adds 4. Example: 0x81 gives 3 + 8 + 2
			// = 13.
			int ciElement = 0xFF & rawRaw[offsetBeforeEll + 2];
			ellSize = 3;
			if ((ciElement & 0x01) > 0) {
				ellSize += 8;
			}
			if ((ciElement & 0x80) > 0) {
				ellSize += 2;
			}
			if ((ciElement & 0x10) > 0) {
				ellSize += 1;
			}
			if ((ciElement & 0x0C) > 0) {
				ellSize += 2;
			}
			if ((ciElement & 0x02) > 0) {
				ellSize += 4;
			}
			decryptAndCheckFrame(data, frameDescription, rawRaw, offsetBeforeEll, ellSize, decrypt, 11);
		} else {
			ellSize = 0;
		}

		// The ELL is stored only when its end lies strictly before the array end; otherwise the
		// size is still returned.
		if (offsetBeforeEll + ellSize < rawRaw.length) {
			// store ELL
			frameDescription.setEll(rawRaw, offsetBeforeEll, ellSize);
		}
		if (offsetBeforeEll >= rawRaw.length) {
			// we could not extract ell but we should also not throw any warning or exception here;
			// this will be done if we continue;
		}
		return ellSize;
	}

	/**
	 * Decrypts the bytes after offsetAfterFormat according to the configuration field, then parses
	 * them as records for the frame type. Without a configuration field the bytes are taken as
	 * cleartext. Decryption needs M field, A field, access number and meter id already set on the
	 * frame description. Parse failures never leave the method; they set the frame format error.
	 */
	public final <F extends AbstractFrameDescMBus> void parseBody(final byte[] rawRawInitial,
			final int offsetAfterFormat, final AbstractReadingData<F, ISemanticValue> data,
			final F frameDescription, final IReadoutDecryptSPI decrypt,
			final IInterpretCallable... optionalCallables) {

		byte[] rawRaw = rawRawInitial;
		// Works on a copy of the tail, so decryption results never overwrite the raw frame.
		byte[] remainingFrameBytes = copyTail(rawRaw, offsetAfterFormat);

		AbstractConfigField config = frameDescription.getConfigurationField();
		Integer nofTotalEncryptedBlocks = null;
		int numberTplHeaderEncryptedBytes = 0;
		EnumEncryptionMode encryptionMode = null;
		if (config != null) {
			nofTotalEncryptedBlocks = config.getEncryptionBlockCount();
			numberTplHeaderEncryptedBytes = config.getSize();
			encryptionMode = config.getEncryptionMode();
		}

		int encryptedByteCount = 0;

		byte[] decrypted = null;
		if (encryptionMode != null) {
			switch (encryptionMode) {
			case NONE:
				decrypted = remainingFrameBytes;
				data.setFrameParsingLevel(EnumParsingLevel.FULL_CLEARTEXT);
				frameDescription.setEncryptionStatus(EnumEncryptionStatus.NOT_ENCRYPTED);
				break;
			// No block count or no SPI gives HEAD_NOKEY with nothing decrypted, so no records are
			// parsed. Zero blocks means cleartext. Otherwise the status is ENCRYPTED when the tail
			// is exactly blocks × 16 bytes, e.g. 3 blocks and 48 bytes, and PARTIAL_ENCRYPTED for
			// any other length, e.g. 52 bytes.
			case AES_CBC_IV:
				if (nofTotalEncryptedBlocks == null || decrypt == null) {
					data.setFrameParsingLevel(EnumParsingLevel.HEAD_NOKEY);
				} else if (nofTotalEncryptedBlocks == 0) {
					decrypted = remainingFrameBytes;
					data.setFrameParsingLevel(EnumParsingLevel.FULL_CLEARTEXT);
					frameDescription.setEncryptionStatus(EnumEncryptionStatus.NOT_ENCRYPTED);
				} else {
					if (remainingFrameBytes.length == (nofTotalEncryptedBlocks << 4)) {
						frameDescription.setEncryptionStatus(EnumEncryptionStatus.ENCRYPTED);
					} else {
						frameDescription.setEncryptionStatus(EnumEncryptionStatus.PARTIAL_ENCRYPTED);
					}
					// initialisation vector: M field, A field, access number
					byte[] iv = new byte[16];
					System.arraycopy(frameDescription.getMField(), 0, iv, 0, 2);
					System.arraycopy(frameDescription.getAFieldSecondaryAddress(), 0, iv, 2, 6);
					// Bytes 8 to 15 of the IV all hold the access number.
					Arrays.fill(iv, 8, 16, frameDescription.getAccessNo());

					decrypted = decrypt.decryptAes128CBC(
							remainingFrameBytes, nofTotalEncryptedBlocks,
							frameDescription.getMeterId(), iv);

					// A null result means no usable key; for a partly encrypted tail the level is
					// PARTIAL_NOKEY because the cleartext rest can still be parsed.
					if (decrypted == null
							&& frameDescription
							.getEncryptionStatus() == EnumEncryptionStatus.PARTIAL_ENCRYPTED) {
						data.setFrameParsingLevel(EnumParsingLevel.PARTIAL_NOKEY);
					} else if (decrypted == null) {
						data.setFrameParsingLevel(EnumParsingLevel.HEAD_NOKEY);
					} else {
						data.setFrameParsingLevel(EnumParsingLevel.FULL_CIPHERED);
					}
					// Number of leading bytes that were encrypted; the recomposition below splits
					// the tail at this point.
					encryptedByteCount = nofTotalEncryptedBlocks << 4;
				}
				break;
			// Same status and level rules as AES_CBC_IV, but with a zero IV and key derivation
			// inputs: the first four A-field bytes, the whole raw frame, the configuration field
			// and the AFL. The last argument is 16 for security information transfer frames and 0
			// otherwise.
			case AES_CBC_KDF:
				if (nofTotalEncryptedBlocks == null || decrypt == null) {
					data.setFrameParsingLevel(EnumParsingLevel.HEAD_NOKEY);
				} else if (nofTotalEncryptedBlocks == 0) {
					decrypted = remainingFrameBytes;
					data.setFrameParsingLevel(EnumParsingLevel.FULL_CLEARTEXT);
					frameDescription.setEncryptionStatus(EnumEncryptionStatus.NOT_ENCRYPTED);
				} else {
					if (remainingFrameBytes.length == (nofTotalEncryptedBlocks << 4)) {
						frameDescription.setEncryptionStatus(EnumEncryptionStatus.ENCRYPTED);
					} else {
						frameDescription.setEncryptionStatus(EnumEncryptionStatus.PARTIAL_ENCRYPTED);
					}
					// zero initialisation vector
					byte[] iv = new byte[16];
					byte[] iv2 = new byte[4];
					System.arraycopy(frameDescription.getAFieldSecondaryAddress(), 0, iv2, 0, 4);

					decrypted = decrypt.decryptAes128CBC_KDF(
							remainingFrameBytes, nofTotalEncryptedBlocks,
							frameDescription.getMeterId(), iv,
							rawRaw,
							frameDescription.getConfigurationField(),
							frameDescription.getAflAsClass(),
							iv2, (frameDescription.getFrameType() == EnumTelegramType.SECURITY_INFORMATION_TRANSFER)
							? 16 : 0);


					if (decrypted == null
							&& frameDescription
							.getEncryptionStatus() == EnumEncryptionStatus.PARTIAL_ENCRYPTED) {
						data.setFrameParsingLevel(EnumParsingLevel.PARTIAL_NOKEY);
					} else if (decrypted == null) {
						data.setFrameParsingLevel(EnumParsingLevel.HEAD_NOKEY);
					} else {
						data.setFrameParsingLevel(EnumParsingLevel.FULL_CIPHERED);
					}
					encryptedByteCount = nofTotalEncryptedBlocks << 4;
				}
				break;

			// Any other mode is treated as undecryptable, and no records are parsed.
			default:
				data.setFrameParsingLevel(EnumParsingLevel.HEAD_NOKEY);
				break;
			}
		} else {
			decrypted = remainingFrameBytes;
			data.setFrameParsingLevel(EnumParsingLevel.FULL_CLEARTEXT);
			frameDescription.setEncryptionStatus(EnumEncryptionStatus.NOT_ENCRYPTED);
		}

		// Recompose partial encryption with Decrypted + Cyphered
		if (frameDescription.getEncryptionStatus() == EnumEncryptionStatus.PARTIAL_ENCRYPTED) {
			// Rebuilds the tail as the decrypted leading bytes followed by the trailing bytes left
			// in clear; e.g. 48 encrypted bytes of 52 give 48 plaintext bytes plus the last 4.
			// With no key only the trailing bytes remain. A tail not longer than the encrypted
			// count is logged and flagged as a format error.
			HexString partialFrame = new HexString(new byte[] {});
			if (decrypted != null) {
				HexString decryptedHex = new HexString(Arrays.copyOfRange(decrypted, 0, encryptedByteCount));
				partialFrame.append(decryptedHex);
			}
			if (encryptedByteCount < remainingFrameBytes.length) {
				HexString cypheredHex = new HexString(Arrays.copyOfRange(remainingFrameBytes, encryptedByteCount, remainingFrameBytes.length));
				partialFrame.append(cypheredHex);
			} else {
				LOG.warn("Expected {} encrypted bytes but there are only {} available.", encryptedByteCount, remainingFrameBytes.length);
				data.setFrameFormatError(true);
			}
			remainingFrameBytes = partialFrame.getByteArray();
		} else {
			// A null here means decryption did not happen, and record parsing is skipped.
			remainingFrameBytes = decrypted;
		}

		if (remainingFrameBytes != null) {
			try {
				// Compact frames carry a 2-byte format signature right after the
				// configuration-field bytes; their records can only be decoded with a DIF/VIF list
				// obtained from a callable.
				if (frameDescription.getFrameType() == EnumTelegramType.MBUS_COMPACT_FRAME) {
					// Get Format Signature
					byte[] format = Arrays.copyOfRange(remainingFrameBytes, numberTplHeaderEncryptedBytes, numberTplHeaderEncryptedBytes + 2);
					frameDescription.setFormatSignature(format);

					List<IDibVib> compactData = parseCompactFrame(data, frameDescription, decrypt, optionalCallables);

					if (compactData != null) {
						MbusTelegramParser.INSTANCE.parseCompactFrame(frameDescription.getCiField() & 0xFF, remainingFrameBytes, data, compactData, config);
					}
				} else if (frameDescription.getFrameType() == EnumTelegramType.SECURITY_INFORMATION_TRANSFER) {
					// For security information transfer, encrypted modes drop two leading bytes,
					// and with key derivation enabled the trailing padding is cut, its length
					// taken from the last byte: 20 bytes ending in 4 keep 16.
					HexString baseHex = new HexString(remainingFrameBytes);

					if (encryptionMode == EnumEncryptionMode.AES_CBC_KDF || encryptionMode == EnumEncryptionMode.AES_CBC_IV) {
						// skip dummy bytes
						baseHex = baseHex.getSlice(2);
						if (config instanceof EncryptedConfigField) {
							EncryptedConfigField cfg = (EncryptedConfigField) config;
							if (cfg.isKdfEnabled()) {
								final int size = baseHex.getByteCount();
								// remove padding; the last byte holds its length
								baseHex = baseHex.getSlice(0, size - (0xff & baseHex.getSlice(size - 1).getByteArray()[0]));
							}
						}
					}
					// decode header
					SitpCodec.SitpHeader header = SitpCodec.decodeHeader(baseHex);
					// An unencrypted data structure is decoded directly without a key; an
					// encrypted one is decrypted only when an SPI is present, using key id and
					// version from the header. Only a container with protocol identifier 0x01 has
					// its data parsed as records.
					EnumSitpDataStructureIdentifier safety = EnumSitpDataStructureIdentifier.fromValue(header.getDataStructureId());
					if (!safety.isEncrypted()) {
						ISitpData result = SitpCodec.INSTANCE.decodeWithKey(baseHex, null);
						frameDescription.setSitpContainer(result);
					} else {
						if (decrypt != null) {
							final ISitpData result = decrypt.decryptSitp(baseHex.getByteArray(), header.getKeyId(), header.getKeyVersion());
							frameDescription.setSitpContainer(result);
							// process SitpContainer
							if (result instanceof SitpDataContainer) {
								SitpDataContainer container = (SitpDataContainer) result;
								int protocol = 0xff & container.getProtocolIdentifierField();
								if (protocol == 0x01) {
									byte[] dlmsBytes = container.getHexData().getByteArray();
									MbusTelegramParser.INSTANCE.parseRecords(dlmsBytes, data, dlmsBytes.length);
								}
							}
						}
					}
				} else if (frameDescription.getFrameType() == EnumTelegramType.OPEN_METERING_ERROR) {

					// An error frame starting with 0xF0 carries records after that byte; otherwise
					// its first byte is stored as an application error report at time point (0,
					// 0). An empty payload adds nothing.
					MbusTelegramParser mbusParser = MbusTelegramParser.INSTANCE;

					byte[] bytes = remainingFrameBytes;
					if(bytes != null
							&&
							bytes.length > 0){

						if((byte) 0xF0 == bytes[0]){
							// records follow the 0xF0 marker
							bytes = Arrays.copyOfRange(bytes, 1, bytes.length);
							mbusParser.parseRecords(bytes, data, bytes.length);
						} else {
							MeasurementNumber number = new MeasurementNumber(Integer.valueOf(0));
							number.setValue(0xFF & bytes[0]);
							SemanticValueMBus semantic = new SemanticValueMBus(SemanticValueMBus.EnumDescription.APPLICATION_ERROR_REPORT);
							number.setSemantic(semantic);
							Measurement measurement = data.getOrCreateTimePoint(0, 0);
							measurement.addMeasurement(number);
						}

					}
				} else {
					// All other frame types hold plain records covering the whole remaining
					// payload.
					MbusTelegramParser mbusParser = MbusTelegramParser.INSTANCE;
					mbusParser.parseRecords(remainingFrameBytes, data, remainingFrameBytes.length);
				}
			} catch (Exception e) {
				// Any exception from the sub-parsers becomes a frame format error; the frames are
				// logged only at debug level.
				if (LOG.isDebugEnabled()) {
					LOG.debug("Error while parsing telegram");
					LOG.debug(" - {}", HexString.getString(data.getRawMessage().getRawFrame()));
					LOG.debug(" - {}", HexString.getString(remainingFrameBytes));
					LOG.debug(e.getMessage(), e);
				}
				data.setFrameFormatError(true);
			}
		}
	}

	/**
	 * Gets the DIF/VIF list needed to decode a compact frame from the callables. The first
	 * IFormatFrameCallable that returns a DIF/VIF list wins at once; otherwise a format frame it
	 * returns is interpreted with the same SPI, and its records are collected on success. A failed
	 * format frame sets COMPACT_FRAME_WITH_FORMAT_FRAME_ERROR and the search goes on. When no
	 * callable supplied a format frame, the level becomes COMPACT_FRAME_WITHOUT_FORMAT_FRAME.
	 * Returns null whenever no list was obtained.
	 */
	public static <F extends AbstractFrameDescMBus> List<IDibVib> parseCompactFrame(final AbstractReadingData<F, ISemanticValue> data,
			final F frameDescription,
			final IReadoutDecryptSPI decrypt, final IInterpretCallable ... optionalCallables) {

		boolean formatFrame = false;
		if (null != optionalCallables) {
			for (final IInterpretCallable optionalCallable : optionalCallables) {
				if (optionalCallable instanceof IFormatFrameCallable) {
					final IFormatFrameCallable formatFrameCallable = (IFormatFrameCallable) optionalCallable;

					// Dib/Vib Info
					List<IDibVib> dibVibs = formatFrameCallable.getDibVib(frameDescription);
					if (null != dibVibs) {
						// short circuit: we already know the telegram format identifier!
						return dibVibs;
					}

					// Format Frame
					RawMessage rawMessage = formatFrameCallable.getFormatFrame(frameDescription);
					if (null != rawMessage) {
						formatFrame = true;

						List<IDibVib> list = new ArrayList<>();
						MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> formatFrameData = RadioFrameInterpreter.INSTANCE
								.interpretWithKey(rawMessage, decrypt);
						if (!formatFrameData.isFrameFormatError()) {
							// The cast requires the interpreter to return an
							// MbusWiredRadioFrameDesc as the frame description.
							DibVibBlock.addRecords(list, ((MbusWiredRadioFrameDesc) formatFrameData.getFrameDescription()).getRecords());
							// success
							return list;
						} else {
							data.setFrameParsingLevel(EnumParsingLevel.COMPACT_FRAME_WITH_FORMAT_FRAME_ERROR);
						}
					}

				}
			}
		}
		if (!formatFrame) {
			data.setFrameParsingLevel(EnumParsingLevel.COMPACT_FRAME_WITHOUT_FORMAT_FRAME);
		}
		return null;
	}

	/**
	 * Interprets the transport layer header selected by the CI Field and the records following it.
	 *
	 * @throws MBusParseException if a telegram with long header is too short
	 */
	private static void parseMBusHeader(final byte[] rawRaw, final int layer2Head,
			final MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> data,
			final AbstractFrameDescMBusRadio frameDescription, final int pos, final boolean decodeFormat,
			final IReadoutDecryptSPI decrypt,
			final IInterpretCallable... optionalCallables) throws MBusParseException {

		final LicenseService licenseService = LicenseService.getInstance();

		// The header type comes from the CI field stored by parseFrameAt.
		final EnumMBusHeaderType headType = HeadInterpreterHelper.getMBusHeaderType(frameDescription.getCiField() & 0xFF);
		switch (headType) {
		// Short header: more than 4 bytes from the CI are needed, with the access number at pos +
		// 1, the status at pos + 2 and the configuration field from pos + 3. The status is an
		// error when nonzero and an alarm when both low bits are set: 0x03 gives both, 0x01 only
		// an error.
		case SHRT:
			// access no. | status | configuration field
			if (rawRaw.length - pos > 4) {
				EncryptedConfigField config = new EncryptedConfigField(rawRaw, pos + 3, layer2Head);
				frameDescription.setConfigurationField(config);
				frameDescription.setSynchronizeFrame(config.isEllPresent());
				frameDescription.setTelegramContentType(config.getContentType());

				final byte status = rawRaw[pos + 2];
				frameDescription.setErrorFlagBytes(HexString.getString(new byte[] { status }));
				frameDescription.setWithError(status != 0);
				frameDescription.setWithAlarm((status & 0x03) == 0x03);
				frameDescription.setAccessNo(rawRaw[pos + 1]);
				// interpret m-bus record
				if (!decodeFormat || !(licenseService.hasFeature(Feature.INTERPRET_OMS))) {
					DevicePluginRegistry.INSTANCE.interpretStatusAndDesc(data, optionalCallables);
					data.setFrameParsingLevel(EnumParsingLevel.HEAD_ONLY);
				} else {
					DevicePluginRegistry.INSTANCE.interpretData2(data, rawRaw, pos + 3 + config.getSize(),
							decrypt,
							optionalCallables);
				}
				break;
			}
			// A short-header frame of 4 bytes or fewer leaves the description unchanged apart from
			// the type set earlier, and no parsing level is set.
			break;
		case LONG:
			// Long header: at least 12 bytes from the CI. The six-byte secondary address is taken
			// from pos + 1..4 and pos + 7..8, skipping the M field at pos + 5..6. The access
			// number is at pos + 9, the status at pos + 10 and the configuration field from pos +
			// 11. The address is applied again so it reflects this header.
			if (rawRaw.length - pos >= 12) {
				byte[] secondaryAddress = { rawRaw[pos + 1], rawRaw[pos + 2], rawRaw[pos + 3], rawRaw[pos + 4], rawRaw[pos + 7],
						rawRaw[pos + 8] };
				frameDescription.setMField(rawRaw, pos + 5, 2);
				frameDescription.setAFieldSecondaryAddress(secondaryAddress);
				String manufacturer = Manufacturer.extractManufacturer(rawRaw, pos + 5);
				frameDescription.setManufacturer(manufacturer);
				frameDescription.setManufacturerName(DeviceCatalog.INSTANCE.getDeviceAttribute(manufacturer));
				ReadoutServices.applyMbusAddress(frameDescription);
				final byte status = rawRaw[pos + 10];
				frameDescription.setErrorFlagBytes(HexString.getString(new byte[] { status }));
				frameDescription.setWithError(status != 0);
				frameDescription.setWithAlarm((status & 0x03) == 0x03);
				EncryptedConfigField config = new EncryptedConfigField(rawRaw, pos + 11, layer2Head);
				frameDescription.setConfigurationField(config);
				frameDescription.setTelegramContentType(config.getContentType());
				frameDescription.setSynchronizeFrame(config.isEllPresent());
				frameDescription.setAccessNo(rawRaw[pos + 9]);
				// interpret m-bus record
				if (!decodeFormat || !(licenseService.hasFeature(Feature.INTERPRET_OMS))) {
					DevicePluginRegistry.INSTANCE.interpretStatusAndDesc(data, optionalCallables);
					data.setFrameParsingLevel(EnumParsingLevel.HEAD_ONLY);
				} else {
					DevicePluginRegistry.INSTANCE.interpretData2(data, rawRaw, pos + 11 + config.getSize(),
							decrypt,
							optionalCallables);
				}
				break;
			}
			// Status and description are interpreted before the exception, so the caller still
			// gets what is known.
			DevicePluginRegistry.INSTANCE.interpretStatusAndDesc(data, optionalCallables);
			throw new MBusParseException("Telegram too short...");
		// No transport header: the records start right after the CI.
		case NONE:
			if (!decodeFormat || !(licenseService.hasFeature(Feature.INTERPRET_OMS))) {
				DevicePluginRegistry.INSTANCE.interpretStatusAndDesc(data, optionalCallables);
				data.setFrameParsingLevel(EnumParsingLevel.HEAD_ONLY);
			} else {
				DevicePluginRegistry.INSTANCE.interpretData2(data, rawRaw, pos + 1, decrypt, optionalCallables);
			}
			break;
		// Any other header type only gets status and description, at level HEAD_ONLY.
		default:
			DevicePluginRegistry.INSTANCE.interpretStatusAndDesc(data, optionalCallables);
			data.setFrameParsingLevel(EnumParsingLevel.HEAD_ONLY);
			break;
		}
	}
}
