package com.evnevan.device.module.izar.rc.pulse.g4.util;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.iface.device.identification.IDeviceRuntimeData;
import com.evnevan.device.module.common.g4.EnumCommandConstant;
import com.evnevan.device.module.common.g4.EnumCommandVersionConstant;
import com.evnevan.device.module.izar.rc.pulse.g4.IRamData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Implements methods which used to prepare data to write into chip
 *
 */
public final class WriteOperationTelegramCreator {

	private static final Logger LOG = LoggerFactory.getLogger(WriteOperationTelegramCreator.class);

	/**
	 * Used only to read the device generation in writeDueDate.
	 */
	private final IDeviceRuntimeData<?, ?> runtimeData;

	/**
	 * @param runtimeData
	 */
	public WriteOperationTelegramCreator(IDeviceRuntimeData<?, ?> runtimeData) {
		this.runtimeData = runtimeData;
	}

	/**
	 * Writes function profile
	 *
	 * @param ramData
	 * @param identifier
	 * @return HexString
	 */
	public final HexString writeFunctionProfile(IRamData ramData, HexString identifier) {
		// Every write telegram is COMMAND_HEADER, the command code, the write version and the
		// identifier, followed by the payload. Here the payload is whatever readRam(1200, 15)
		// returns.
		HexString telegram = new HexString(HeaderConstants.COMMAND_HEADER);
		telegram.append(EnumCommandConstant.FUNCTION_PROFILE.getHexValue());
		telegram.append(EnumCommandVersionConstant.COMMAND_VERSION_WRITE.getHexValue());
		telegram.append(identifier);
		telegram.append(new HexString(ramData.readRam(1200, 15)));
		return telegram;
	}

	/**
	 * Writes transmission scheme
	 *
	 * @param ramData
	 * @param identifier
	 * @return HexString
	 */
	public final HexString writeTransmissionScheme(IRamData ramData, HexString identifier) {
		HexString telegram = new HexString(HeaderConstants.COMMAND_HEADER);
		telegram.append(EnumCommandConstant.TRANSMISSION_SCHEME.getHexValue());
		telegram.append(EnumCommandVersionConstant.COMMAND_VERSION_WRITE.getHexValue());
		telegram.append(identifier);
		telegram.append(new HexString(ramData.readRam(200, 10)));
		return telegram;
	}

	/**
	 * Writes Date and Time
	 *
	 * @param ramData
	 * @param identifier
	 * @return HexString
	 */
	public final HexString writeDateTime(IRamData ramData, HexString identifier) {
		HexString telegram = new HexString(HeaderConstants.COMMAND_HEADER);
		telegram.append(EnumCommandConstant.DATE_TIME.getHexValue());
		telegram.append(EnumCommandVersionConstant.COMMAND_VERSION_WRITE.getHexValue());
		telegram.append(identifier);
		telegram.append(new HexString(ramData.readRam(700, 5)));
		return telegram;
	}

	/**
	 * Writes Due date
	 *
	 * @param ramData
	 * @param identifier
	 * @return HexString
	 */
	public final HexString writeDueDate(IRamData ramData, HexString identifier) {
		HexString telegram = new HexString(HeaderConstants.COMMAND_HEADER);
		telegram.append(EnumCommandConstant.DUE_DATE.getHexValue());
		telegram.append(EnumCommandVersionConstant.COMMAND_VERSION_WRITE.getHexValue());
		telegram.append(identifier);
		// Only the low byte of the generation is compared.
		int gen = runtimeData.getDeviceGeneration().intValue() & 0xFF;
		// The first EC byte is sign-extended, so values from 0x80 upward become negative ints.
		// Those never equal 0x13 or 0x1B, so they are replaced as well.
		int ec = ramData.getDueDateEC().getByteArray()[0];
		// device generation 0x7C only accepts EC 0x13 or 0x1B
		if (gen == 0x7C && ec != 0x13 && ec != 0x1B) {
			// The replacement happens before readRam(1000, 6) below builds the payload. It also
			// changes the caller's ramData.
			ramData.setDueDateEC(new HexString(new int[] { 0x13 }));
			LOG.warn("Device has invalid EC setting. Setting it to 0x13 manually. Otherwise writing would fail.");
		}
		telegram.append(new HexString(ramData.readRam(1000, 6)));
		return telegram;
	}

	/**
	 * Writes Aes Key
	 *
	 * @param identifier
	 * @param encyKey
	 * @return HexString
	 */
	public final HexString writeAesKey(HexString identifier, HexString encyKey) {
		HexString telegram = new HexString(HeaderConstants.COMMAND_HEADER);
		telegram.append(EnumCommandConstant.AES_KEY.getHexValue());
		telegram.append(EnumCommandVersionConstant.COMMAND_VERSION_WRITE.getHexValue());
		telegram.append(identifier);
		// The key is appended exactly as passed in, with no length check here.
		telegram.append(encyKey);
		return telegram;
	}

	/**
	 * Writes Alarms
	 *
	 * @param identifier
	 * @return HexString
	 */
	public final HexString writeAlarms(HexString identifier) {
		// This telegram ends at the identifier and carries no payload.
		HexString telegram = new HexString(HeaderConstants.COMMAND_HEADER);
		telegram.append(EnumCommandConstant.FULL_ERROR_STATE.getHexValue());
		telegram.append(EnumCommandVersionConstant.COMMAND_VERSION_WRITE.getHexValue());
		telegram.append(identifier);
		return telegram;
	}

	/**
	 * Writes user password
	 *
	 * @param identifier
	 * @param password
	 * @return HexString
	 */
	public final HexString writeUserPassword(HexString identifier, HexString password) {
		HexString telegram = new HexString(HeaderConstants.COMMAND_HEADER);
		telegram.append(EnumCommandConstant.USER_PASSWORD.getHexValue());
		telegram.append(EnumCommandVersionConstant.COMMAND_VERSION_WRITE.getHexValue());
		telegram.append(identifier);
		telegram.append(password);
		return telegram;
	}

	/**
	 * Writes Owner ship number
	 *
	 * @param ramData
	 * @param identifier
	 * @return HexString
	 */
	public final HexString writeOwnershipNumber(IRamData ramData, HexString identifier) {
		HexString telegram = new HexString(HeaderConstants.COMMAND_HEADER);
		telegram.append(EnumCommandConstant.OWNERSHIP_NUMBER.getHexValue());
		telegram.append(EnumCommandVersionConstant.COMMAND_VERSION_WRITE.getHexValue());
		telegram.append(identifier);
		// A length of zero or less sends only the readRam(2500, 4) part.
		int ownershipNumberLength = ramData.getOwnershipNumberLength().getTypeC().intValue();
		telegram.append(new HexString(ramData.readRam(2500, 4)));
		// ownership number must be read cropped from the right
		if (ownershipNumberLength > 0) {
			// The number field ends just before 2518, so a shorter number is read from its right
			// end. For example, a length of 5 reads readRam(2513, 5).
			telegram.append(new HexString(ramData.readRam(2518 - ownershipNumberLength, ownershipNumberLength)));
		}
		return telegram;
	}

	/**
	 * Writes pluse weight
	 *
	 * @param ramData
	 * @param identifier
	 * @return HexString
	 */
	public final HexString writePulseweight(IRamData ramData, HexString identifier) {
		HexString telegram = new HexString(HeaderConstants.COMMAND_HEADER);
		telegram.append(EnumCommandConstant.PULSE_WEIGHT.getHexValue());
		telegram.append(EnumCommandVersionConstant.COMMAND_VERSION_WRITE.getHexValue());
		telegram.append(identifier);
		telegram.append(new HexString(ramData.readRam(9700, 7)));
		return telegram;
	}

	/**
	 * Writes life time
	 *
	 * @param ramData
	 * @param identifier
	 * @return HexString
	 */
	public final HexString writeLifetime(IRamData ramData, HexString identifier) {
		HexString telegram = new HexString(HeaderConstants.COMMAND_HEADER);
		telegram.append(EnumCommandConstant.LIFETIME.getHexValue());
		telegram.append(EnumCommandVersionConstant.COMMAND_VERSION_WRITE.getHexValue());
		telegram.append(identifier);
		telegram.append(new HexString(ramData.readRam(800, 2)));
		return telegram;
	}

}
