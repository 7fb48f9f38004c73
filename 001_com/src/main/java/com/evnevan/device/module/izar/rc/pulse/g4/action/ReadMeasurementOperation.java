package com.evnevan.device.module.izar.rc.pulse.g4.action;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ReceiveData;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceOperationWithResult;
import com.bridetra.metering.izar.module.internal.iface.device.common.operationresult.OperationResultMBusTelegram;
import com.evnevan.device.module.izar.rc.pulse.g4.Annotations;
import com.evnevan.device.module.util.internal.TelegramChecker;

import java.io.IOException;

/**
 * This class implements the read measurements operation. See method
 * {@link #execute(ITaskController)} for further information of the operation.
 */
public class ReadMeasurementOperation implements IDeviceOperationWithResult<OperationResultMBusTelegram> {

    /**
     * Holds the single telegram read by execute; getResult returns this same instance.
     */
    private final OperationResultMBusTelegram result = new OperationResultMBusTelegram();

    @Annotations.DeviceInject
    private IDeviceModel deviceModel;

    /**
     * This device operation executes APL reset and reads out the H5-telegram
     */
    @Override
    public void execute(final ITaskController taskController) throws DeviceException {

        try {
            /**
             * HyGroup-connection-setup and APL-reset
             */
            final IApplicationLayer layer = deviceModel.getDeviceRuntimeData().getApplicationLayer();

            // Cancellation is checked only once, before the telegram is requested.
            if (taskController.isCancelled()) {
                return;
            }

            taskController.setProgress(0.5);

            /**
             * Read measurement telegram
             */
            HexString telegram = readTelegrammByApplicationReset(layer, 0);
            // Only a telegram that passed the MSCD check in the helper reaches the result;
            // otherwise the DeviceException leaves it empty.
            result.addHyGroupIrdaTelegram(telegram);

            if (!taskController.isCancelled()) {
                return;
            }

        } finally {
            taskController.setDone();
        }
    }

    /**
     * This method calls {@link IApplicationLayer#write(byte[], int)} (APL
     * reset) and {@link IApplicationLayer#read()} to retrieve the
     * measurement telegram from the device and converts and returns it into an
     * {@link HexString}. If the MSCD byte of the returned telegram is unequal 2
     * an {@link DeviceException} will be thrown.
     * 
     * @param resetValue
     *            The value to which APL reset is called. On 0 the first
     *            measurement telegram and on 1 the 2nd measurement telegram. On
     *            2 the wrong measurement telegram.
     * @return the received measurement telegram
     * @throws DeviceException
     *             if the read functionality of {@link IApplicationLayer}
     *             called {@link IOException}.
     */
    private static HexString readTelegrammByApplicationReset(final IApplicationLayer layer, final int resetValue)
            throws DeviceException {
        Object readObject;
        try {
            // The reset value is sent as a single byte, so only its low 8 bits reach the device.
            layer.write(new HexString(new byte[] { (byte) resetValue }).getByteArray(), 0x50);
            readObject = layer.read();
            readObject = TelegramChecker.checkTelegram(readObject);

            // The check below uses the uncut data, and that whole array is what gets returned.
            final byte[] readBytes = ((ReceiveData) readObject).getUncutData();

            // compare the MSCD byte against the single telegram value; if it
            // differs there is no valid device communication.
            if (readBytes[6] != 2) { // TODO aufpassen bei index out of bounds,
                                     // wenn hstring read.getUncutData() leer
                                     // ist.
                throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR);
            }

            return new HexString(readBytes);

        } catch (final IOException e) {
            // I/O failures during write or read surface as DeviceException; the finally block in
            // execute still marks the task done.
            throw new DeviceException(e);
        }
    }

    @Override
    public OperationResultMBusTelegram getResult() {
        return result;
    }
}
