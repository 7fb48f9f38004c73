package com.evnevan.device.module.izar.rc.pulse.g4.util;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.hygroup.HyGroupIrdaTelegram;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;
import com.evnevan.device.module.common.g4.EnumCommandConstant;
import com.evnevan.device.module.izar.rc.pulse.g4.IRamData;
import com.evnevan.device.module.util.internal.TelegramChecker;

import java.util.Arrays;

/**
 * Puts the replies to the read commands of ReadOperationTelegramCreator into the RAM, each setting
 * at the RAM range from which WriteOperationTelegramCreator writes it back. A reply is the C field
 * and the address (both 0x02), then the CI field: 0x70 and an error code for an error, else the
 * manufacturer command byte, the command code, the command version and the setting's data. The
 * acknowledge of the switch to command replies ends after the command code.
 */
public final class ReadOperationTelegramParser {

	/** CI field of the measurement telegram (long header), the reply to an application reset */
	private static final int CI_MEASUREMENT = 0x72;

	/** Bytes before a setting's data: address, CI field, command code and version */
	private static final int DATA_INDEX = 4;

	/** The ownership number ends before this address, its four header bytes start at 2500 */
	private static final int OWNERSHIP_NUMBER_END = 2518;

	private static final int OWNERSHIP_NUMBER_HEADER = 4;

	public void readApplicationReset(final IRamData ramData, final Object telegram) throws DeviceException {
		if ((checkReply(telegram)[1] & 0xFF) != CI_MEASUREMENT) {
			throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR);
		}
	}

	public void readCommandReply(final Object telegram) throws DeviceException {
		commandData(telegram, EnumCommandConstant.COMMAND_REPLY, 0);
	}

	public void readRfTransmissionScheme(final IRamData ramData, final Object telegram) throws DeviceException {
		ramData.writeRam(200, commandData(telegram, EnumCommandConstant.TRANSMISSION_SCHEME, 10));
	}

	public void readDateTime(final IRamData ramData, final Object telegram) throws DeviceException {
		ramData.writeRam(700, commandData(telegram, EnumCommandConstant.DATE_TIME, 5));
	}

	public void readLifetime(final IRamData ramData, final Object telegram) throws DeviceException {
		ramData.writeRam(800, commandData(telegram, EnumCommandConstant.LIFETIME, 2));
	}

	public void readDueDate(final IRamData ramData, final Object telegram) throws DeviceException {
		ramData.writeRam(1000, commandData(telegram, EnumCommandConstant.DUE_DATE, 6));
	}

	/**
	 * The data are DIF, VIF, VIFE, the number's length and the number, which is put at the end of
	 * its 14 bytes.
	 */
	public void readOwnershipNumber(final IRamData ramData, final Object telegram) throws DeviceException {
		final byte[] header = commandData(telegram, EnumCommandConstant.OWNERSHIP_NUMBER, OWNERSHIP_NUMBER_HEADER);
		final int length = header[OWNERSHIP_NUMBER_HEADER - 1] & 0xFF;
		final byte[] data = commandData(telegram, EnumCommandConstant.OWNERSHIP_NUMBER, OWNERSHIP_NUMBER_HEADER + length);
		ramData.writeRam(2500, header);
		if (length > 0) {
			ramData.writeRam(OWNERSHIP_NUMBER_END - length, Arrays.copyOfRange(data, OWNERSHIP_NUMBER_HEADER, data.length));
		}
	}

	public void readPulseWeight(final IRamData ramData, final Object telegram) throws DeviceException {
		ramData.writeRam(9700, commandData(telegram, EnumCommandConstant.PULSE_WEIGHT, 7));
	}

	public void readAlarms(final IRamData ramData, final Object telegram) throws DeviceException {
		ramData.writeRam(1500, commandData(telegram, EnumCommandConstant.FULL_ERROR_STATE, 2));
	}

	public void readFunctionProfile(final IRamData ramData, final Object telegram) throws DeviceException {
		ramData.writeRam(1200, commandData(telegram, EnumCommandConstant.FUNCTION_PROFILE, 15));
	}

	/**
	 * @return the reply's data after the C field, checked
	 */
	private static byte[] checkReply(final Object telegram) throws DeviceException {
		final HyGroupIrdaTelegram reply = new HyGroupIrdaTelegram(TelegramChecker.checkTelegram(telegram).getData());
		final byte[] data = reply.getData();
		if (reply.getCField() != HeaderConstants.APPLAYER || data.length < 2 || data[0] != HeaderConstants.APPLAYER) {
			throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR);
		}
		TelegramCheckerUtil.INSTANCE.checkCiField(data);
		return data;
	}

	/**
	 * @return the first length bytes of the setting's data in the reply to the command
	 */
	private static byte[] commandData(final Object telegram, final EnumCommandConstant command, final int length)
			throws DeviceException {
		final byte[] data = checkReply(telegram);
		if (data.length < DATA_INDEX - 1 || data[1] != HeaderConstants.MANUFCMD || data[2] != command.getHexValue().getByteArray()[0]
				|| (length > 0 && data.length < DATA_INDEX + length)) {
			throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR);
		}
		return length > 0 ? Arrays.copyOfRange(data, DATA_INDEX, DATA_INDEX + length) : new byte[0];
	}
}
