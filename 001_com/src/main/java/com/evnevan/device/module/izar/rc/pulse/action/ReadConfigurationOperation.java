/*
 * Reads the device configuration into the RAM data model over the application layer. It first
 * hides the medium parameter from the profile for the "SAP" manufacturer code. It then reads
 * twelve 15-byte blocks and the production number, and finally derives the device status from two
 * RAM values. Progress climbs by 0.075 per block to 0.9 and then to 0.99, and cancellation is
 * checked after each step with an early return. The finally block marks the task done on every
 * exit, and I/O failures surface as DeviceException.
 */
package com.evnevan.device.module.izar.rc.pulse.action;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.ReceiveData;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationPrios;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.prios.ProductionNumberTelegram;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceOperation;
import com.bridetra.metering.izar.module.internal.iface.device.iface.IDeviceServiceUtil;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.ISingleSelectionParameterValue;
import com.evnevan.device.module.izar.rc.pulse.Annotations;
import com.evnevan.device.module.izar.rc.pulse.EnumParameters;
import com.evnevan.device.module.izar.rc.pulse.IRamData;
import com.evnevan.device.module.util.internal.TelegramChecker;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ReadConfigurationOperation implements IDeviceOperation {

  private static final Logger LOG = LoggerFactory
      .getLogger(ReadConfigurationOperation.class);

  @Annotations.DeviceInject
  private IRamData ramdata;

  @Annotations.DeviceInject
  private IDeviceModel deviceModel;

  @Annotations.DeviceInject
  private IDeviceServiceUtil deviceUtil;

  /**
   * The parameter which defines the medium.
   */
  @Annotations.ParamInject(EnumParameters.METER_MEDIUM)
  private ISingleSelectionParameterValue<String> mediumParameter;
  
  private static final String MANUF_SAP = "SAP";

  @Override
  public final void execute(final ITaskController taskController)
      throws DeviceException {
    try {

      initializeOperation();

      // The runtime data's application layer is cast to the prios interface, and every request
      // below goes through it.
      IApplicationPrios applicationlayer = (IApplicationPrios) this.deviceModel
          .getDeviceRuntimeData().getApplicationLayer();

      /* Read RAM Data */
      for (int counter = 0; (counter < 12) && !taskController.isCancelled(); counter++) {
        /* Read Reading data */
        int addr = 512 + counter * 15;
        // Block addresses run 512, 527, … 677, so the twelve reads cover the 180 bytes from 512 to
        // 691. For example, counter 3 reads 557 to 571.
        applicationlayer.sendReadingData(addr, 15);

        ReceiveData telegramM = TelegramChecker.checkTelegram(applicationlayer.read());

        byte[] bytes = telegramM.getData();
        LOG.info("Read from address {} the bytes {}", addr,
            HexString.getHumanReadableString(bytes));
        // Bytes are stored at the same address they were read from, so the RAM model mirrors the
        // device address layout.
        this.ramdata.writeRam(addr, bytes);
        // After the n-th block progress is 0.075 * n, for example 0.3 after the fourth block and
        // 0.9 after the twelfth.
        taskController.setProgress(0.075 * (counter + 1));
        if (taskController.isCancelled()) {
          return;
        }
      }
      taskController.setProgress(0.9);

      applicationlayer.sendReadProductionNumber();
      ReceiveData receiveData = TelegramChecker.checkTelegram(applicationlayer.read());
      if (taskController.isCancelled()) {
        return;
      }
      byte[] data = receiveData.getData();
      ProductionNumberTelegram productionNumberTelegram = new ProductionNumberTelegram(
          data);
      HexString fabrNo = new HexString(productionNumberTelegram
          .getProductionNumber());

      // The production number is stored as the fabrication number before the status bytes are
      // built.
      this.ramdata.setFabricationNumber(fabrNo);
      if (taskController.isCancelled()) {
        return;
      }
      taskController.setProgress(0.99);

      // The status uses two bytes: the first byte of the reverted life-time value, then the first
      // byte of the reverted alarm value. Both come from the RAM that was just read.
      byte[] bytes = new byte[2];
      bytes[0] = HexString.getReverted(this.ramdata.getAlResLifeTime())
          .getByteArray()[0];
      bytes[1] = HexString.getReverted(this.ramdata.getAlarm())
          .getByteArray()[0];
      this.deviceUtil.setStatusByPriosBytes(this.deviceModel, bytes);
    } catch (IOException e) {
      throw new DeviceException(e);
    } finally {
      // This runs on cancel returns and on errors too, so the task always ends marked done.
      taskController.setDone();
    }
  }

  /**
   * Initializes some settings for the operation: the medium parameter is
   * removed from the profile for SAP radio modules.
   */
  private void initializeOperation() {
    String manufCode = this.deviceModel.getDeviceRuntimeData()
        .getDeviceManufacturerLetterCode();
    // The match against the letter code is exact and case-sensitive.
    boolean disableForSap = manufCode.equals(MANUF_SAP);

    // The medium parameter is only changed when it was injected; otherwise the profile is left as
    // it is.
    if (disableForSap && (this.mediumParameter != null)) {
      LOG.info("Detected SAP radio module. Disable medium parameter for profile function.");
      this.mediumParameter.setInProfile(false);
    }
  }
}
