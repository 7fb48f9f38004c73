package com.evnevan.device.module.util.internal;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.ReceiveData;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.identification.IDeviceRuntimeData;

/**
 * Checks what the device operations receive and send before they use it.
 */
public final class TelegramChecker {

    private TelegramChecker() {
    }

    /**
     * @param telegram what an application layer's read() returned
     * @return the telegram as received data
     * @throws DeviceException COMMUNICATION_DATA_ERROR if it is no received data (an acknowledge,
     *         a damaged frame read as null) or holds no bytes
     */
    public static ReceiveData checkTelegram(final Object telegram) throws DeviceException {
        if (!(telegram instanceof ReceiveData) || ((ReceiveData) telegram).getData() == null
                || ((ReceiveData) telegram).getData().length == 0) {
            throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR);
        }
        return (ReceiveData) telegram;
    }

    /**
     * @param runtimeData the device's runtime data
     * @return the communication password the device is logged in with
     * @throws DeviceException LOGIN_PASSWORD_MISSING if there is none
     */
    public static HexString checkCommunicationPassword(final IDeviceRuntimeData<?, ?> runtimeData) throws DeviceException {
        final HexString password = runtimeData.getCommunicationPassword();
        if (password == null || password.getByteCount() == 0) {
            throw new DeviceException(EnumDeviceErrorMessage.LOGIN_PASSWORD_MISSING);
        }
        return password;
    }
}
