package com.evnevan.device.module.izar.rc.pulse.g4.util;

import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.exception.DeviceLoginException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;

/**
 * Checks the CI field of a HyGroup IrDA reply, the byte after the address in the reply's data.
 */
public final class TelegramCheckerUtil {

	public static final TelegramCheckerUtil INSTANCE = new TelegramCheckerUtil();

	/** CI field of an application error reply */
	private static final int CI_APPLICATION_ERROR = 0x70;

	/** Error code of a refused password, chosen here */
	private static final int ERROR_PASSWORD = 0x03;

	private TelegramCheckerUtil() {
	}

	/**
	 * @param data the reply's data after the C field: address, CI field and what follows
	 * @throws DeviceException if the module answered with an application error (CI field 0x70, the
	 *         error code last): DeviceLoginException for a refused password, else
	 *         COMMUNICATION_DATA_ERROR
	 */
	public void checkCiField(final byte[] data) throws DeviceException {
		if (data.length > 2 && (data[1] & 0xFF) == CI_APPLICATION_ERROR) {
			if ((data[data.length - 1] & 0xFF) == ERROR_PASSWORD) {
				throw new DeviceLoginException();
			}
			throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR);
		}
	}
}
