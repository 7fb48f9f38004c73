/*
 * Reads three blocks of the device's RAM over the application layer into the injected RAM data,
 * then passes the first byte of the sensor alarm variable to the operation handler. execute calls
 * readBlock once per block in a fixed order and moves the progress timer after each block. I/O
 * failures are logged and wrapped in DeviceException, and the finally block marks the task done
 * whether or not it succeeded.
 */
package com.evnevan.device.module.izar.re.st.rd.action;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.ReceiveData;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationPrios;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceOperation;
import com.bridetra.metering.izar.module.internal.iface.device.operation.DeviceOperationHandler;
import com.evnevan.device.module.izar.re.st.rd.Annotations;
import com.evnevan.device.module.izar.re.st.rd.IRamData;
import com.evnevan.device.module.util.internal.TelegramChecker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;

public final class ReadConfigurationOperation
    implements IDeviceOperation {
  private static final Logger LOG = LoggerFactory.getLogger(ReadConfigurationOperation.class);

  @Annotations.DeviceInject
  private IRamData ramdata;

  @Annotations.DeviceInject
  private DeviceModel deviceModel;

  @Annotations.DeviceInject
  private DeviceOperationHandler deviceUtil;

  /**
   * Sends one read request for length bytes at offset, passes the reply through the telegram
   * check, and stores its data in ram at that same offset. If the task is already cancelled, it
   * returns before sending anything, so each later block is skipped the same way.
   */
  private void readBlock(int offset, int length, ITaskController controller, IApplicationPrios prios, IRamData ram) throws IOException, DeviceException {
    if (controller.isCancelled()) {
      return;
    }

    prios.sendReadingData(offset, length);

    Object o = prios.read();
    ReceiveData rd = TelegramChecker.checkTelegram(o);
    ram.writeRam(offset, rd.getData());
  }

  @Override
  public final void execute(ITaskController controller)
          throws DeviceException {
    try {
      final IApplicationPrios prios = (IApplicationPrios)this.deviceModel.getDeviceDescriptor().getApplicationLayer();

      // The three blocks cover 0x200..0x227, 0x228..0x231 and 0x26E..0x27B, and the first two sit
      // end to end.
      this.readBlock(0x200, 0x28, controller, prios, this.ramdata);

      controller.setProgressTimer(0.33d, 1.0d);

      this.readBlock(0x228, 0xA, controller, prios, this.ramdata);

      controller.setProgressTimer(0.66d, 1.0d);

      this.readBlock(0x26E, 0xE, controller, prios, this.ramdata);

      controller.setProgressTimer(0.99d, 1.0d);

      // This runs after all three reads, so the value comes from the freshly filled RAM.
      final byte sensorAlarm = this.ramdata.getSensorAlarm()
              .getByteArray()[0];
      this.deviceUtil.writeByte(this.deviceModel, sensorAlarm);
    } catch (final IOException e) {
      LOG.error(e.getMessage(), e);
      throw new DeviceException(e);
    } finally {
      controller.setDone();
    }
  }
}
