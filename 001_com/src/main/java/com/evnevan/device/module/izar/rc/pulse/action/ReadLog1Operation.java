/*
 * Reads the dated log from the meter and turns each entry into a measurement with an absolute and
 * an incremental volume. It first loads the last readout RAM data to find the unit and exponent
 * for the stored VIF, then logs in with the communication password. Next it reads a header giving
 * the number of full blocks and the length of the last one, and requests each block in turn. The
 * shared ReadLogUtil singleton parses and collects the entries, which are then converted, reversed
 * and exposed through getResult. The singleton is cleared after login and reset in finally, so two
 * runs must not overlap.
 */
package com.evnevan.device.module.izar.rc.pulse.action;

import com.bridetra.metering.izar.mobile.core.services.impl.device.model.DeviceServiceUtilImpl;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.Pair;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ReceiveAcknowledge;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ReceiveData;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationPrios;
import com.bridetra.metering.izar.module.common.api.v1r0.exception.LoginException;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.operation.IDeviceOperationResult;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.exception.DeviceLoginException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceOperationWithResult;
import com.bridetra.metering.izar.module.internal.iface.device.common.IReadonlyRamData;
import com.bridetra.metering.izar.module.internal.iface.device.common.operationresult.MeasurementEntry;
import com.bridetra.metering.izar.module.internal.iface.device.common.operationresult.OperationResultMBusDataRecords;
import com.bridetra.metering.izar.module.internal.utils.resources.LocalizedTexts;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;
import com.evnevan.device.module.common.message.EnumMessageProgress;
import com.evnevan.device.module.common.types.SelectableDimensionUnit;
import com.evnevan.device.module.izar.rc.pulse.Annotations;
import com.evnevan.device.module.izar.rc.pulse.EnumRamVariables;
import com.evnevan.device.module.izar.rc.pulse.context.ContextMeterUnit;
import com.evnevan.device.module.izar.rc.pulse.util.DatedLog;
import com.evnevan.device.module.izar.rc.pulse.util.ReadLogUtil;
import com.evnevan.device.module.util.internal.TelegramChecker;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.measure.Unit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The operation to read the dated log entries.
 */
public final class ReadLog1Operation 
    implements IDeviceOperationWithResult<IDeviceOperationResult> {

  @Annotations.DeviceInject
  private IDeviceModel deviceModel;

  @Annotations.DeviceInject
  private ContextMeterUnit contextMeterUnit;

  /**
   * Filled during execute and handed out unchanged by getResult. It is never cleared, so repeated
   * execute calls on one instance add to the same entries.
   */
  private final OperationResultMBusDataRecords result = new OperationResultMBusDataRecords();

  private static final Logger LOG = LoggerFactory
      .getLogger(ReadLog1Operation.class);

  /**
   * This is a six-byte header request. The block requests below are seven bytes: the leading 0x10,
   * a two-byte block number, then the same 0x02 0x00 0x00 0x0f tail.
   */
  private static final byte[] READ_HEADER_COMMAND = { 0x10, (byte) 0xb0, 0x02, // Single data block
      0x00, 0x00, // Start address
      0x0f }; // count

  @Override
  @Annotations.DeviceInject
  public final void execute(final ITaskController taskController)
      throws DeviceException {

    // These defaults remain only if the RAM-data read fails before the unit lookup.
    Unit<?> unit = null;
    int exponent = Integer.MIN_VALUE;

    try {
      // The sub-task takes the first 0.1 of the progress range. The VIF bytes from that readout
      // select the unit and the power-of-ten exponent.
      final IReadonlyRamData generalRamData = DeviceServiceUtilImpl.INSTANCE.readLastReadoutRamData(deviceModel, taskController.createSubTask(0.1));
      final SelectableDimensionUnit dimensionUnit = contextMeterUnit
          .getMeterUnitForVif(generalRamData.getRamVariableValue(EnumRamVariables.VIF).getByteArray());
      unit = dimensionUnit.getUnit();
      exponent = dimensionUnit.getUnitExponent();

      taskController.setProgress(0.11);
      // Cancellation is allowed only from this point, after the unit lookup.
      taskController.setCancelable(true);

      IApplicationPrios applicationlayer = (IApplicationPrios) this.deviceModel
          .getDeviceRuntimeData().getApplicationLayer();

      /* Login to device. */
      byte[] loginBytes = TelegramChecker.checkCommunicationPassword(this.deviceModel.getDeviceRuntimeData()).getByteArray();
      // The password is checked and fetched via TelegramChecker before sending. A LoginException
      // raised on this path becomes a DeviceLoginException.
      applicationlayer.sendLogin(loginBytes);
      ReadLogUtil readLogUtil = ReadLogUtil.INSTANCE;
      // Entries from an earlier run are dropped before any block is parsed.
      readLogUtil.getLogs().clear();
      Object confirmation = applicationlayer.read();

      // Any reply other than an acknowledgement aborts the run. COMMUNICATION_DATA_ERROR is set on
      // the task and thrown, and the first catch rethrows it unchanged.
      if (!(confirmation instanceof ReceiveAcknowledge)) {
        taskController
            .setErrorMessage(EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR);
        throw new DeviceException(
            EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR);
      }

      /* read header */
      applicationlayer.sendCustomReadingData(READ_HEADER_COMMAND, 10);
      ReceiveData receiveData = TelegramChecker.checkTelegram(applicationlayer.read());
      taskController.setStatus(LocalizedTexts.INSTANCE
          .translateEnum(EnumMessageProgress.READ_LOG));
      // The first element is the number of full blocks. The second is the length that sizes the
      // last block's expected reply.
      Pair<Integer, Integer> headerData = readLogUtil
          .readLogHeader(receiveData);
      final int logNumber = headerData.getElt1();
      final int orlBlockLength = headerData.getElt2();

      double logSum = 0.11;
      // With 9 blocks the step is 0.1, so progress reads 0.21 after the first block. With 0 blocks
      // the double division gives infinity, but the loop does not run, so the step is never used.
      final double progressStep = 0.9 / logNumber;
      for (int orlBlockNumber = 0; orlBlockNumber < logNumber; orlBlockNumber++) {
        // ByteBuffer writes big-endian and the cast keeps the low 16 bits; for example, block 300
        // gives 0x01 0x2C.
        final byte[] tmp = ByteBuffer.allocate(2).putShort((short) orlBlockNumber)
            .array();
        final byte[] readDataBlockTail = new byte[] { /* block number */
        tmp[0], tmp[1], 0x02, // Single data block
            0x00, 0x00, // Start address
            0x0f }; // count
        final byte[] readDataBlockCommand = new byte[1 + readDataBlockTail.length];
        readDataBlockCommand[0] = 0x10;
        System.arraycopy(readDataBlockTail, 0, readDataBlockCommand, 1,
            readDataBlockTail.length);
        // Full blocks expect a 62-byte reply. Each parsed block adds its entries to the
        // singleton's log list.
        applicationlayer.sendCustomReadingData(readDataBlockCommand, 62);
        receiveData = TelegramChecker.checkTelegram(applicationlayer.read());
        readLogUtil.readSingleDataBlock(receiveData);
        logSum += progressStep;
        taskController.setProgress(logSum);
        if (taskController.isCancelled()) {
          // A cancel returns before any results are built, so the result stays empty while finally
          // still resets the parser and marks the task done.
          return;
        }
      }
      // The block numbered logNumber is requested after the loop as the last, shorter block. Its
      // expected reply is 2 * orlBlockLength + 6 bytes, so a length of 10 expects 26 bytes.
      final byte[] tmp = ByteBuffer.allocate(2).putShort((short) logNumber).array();
      final byte[] readDataBlockTail = new byte[] { /* block number */
      tmp[0], tmp[1], 0x02, // Single data block
          0x00, 0x00, // Start address
          0x0f }; // count
      final byte[] readDataBlockCommand = new byte[1 + readDataBlockTail.length];
      readDataBlockCommand[0] = 0x10;
      System.arraycopy(readDataBlockTail, 0, readDataBlockCommand, 1,
          readDataBlockTail.length);
      applicationlayer.sendCustomReadingData(readDataBlockCommand,
          2 * orlBlockLength + 6);
      receiveData = TelegramChecker.checkTelegram(applicationlayer.read());
      LOG.debug("Read the bytes {}",
          HexString.getHumanReadableString(receiveData.getData()));
      readLogUtil.readSingleDataBlock(receiveData);

      for (DatedLog log : readLogUtil.getLogs()) {
        final MeasurementEntry measurementEntry = result.addLogEntry(log
            .getDateTime());
        // Volumes are scaled by 10^exponent and kept as Double values: an index of
        // 1234 with exponent -2 gives 12.34.
        double deviceVolume = (log.getAbsoluteIndex() * Math.pow(10, exponent));
        double deviceVolumeIncrement = (log.getIncrement() * Math.pow(10,
            exponent));
        measurementEntry.addValue(Double.valueOf(deviceVolume), unit,
            SemanticValueMBus.EnumDescription.VOLUME);
        measurementEntry.addValue(Double.valueOf(deviceVolumeIncrement),
            unit, SemanticValueMBus.EnumDescription.VOLUME,
            SemanticValueMBus.EnumDescriptionExt.LAST);

      }
      // Entries are reversed only after all have been added, so the result lists them in the
      // opposite order to the device.
      result.inverseOrder();
      taskController.setDone();
    } catch (DeviceException e) {
      // Device errors, including the rejected login above, are caught first so they are rethrown
      // unchanged.
      throw e;
    } catch (LoginException e) {
      throw new DeviceLoginException(e);
    } catch (final IOException e) {
      /* show read values */
      if (!ReadLogUtil.INSTANCE.getLogs().isEmpty()) {
        // If some blocks were parsed before the IOException, those entries are kept as Double
        // values and the error is only logged. If none were parsed, NO_LOG_MEMORY_AVAILABLE is
        // thrown. The order is reversed as on the normal path.
        for (DatedLog log : ReadLogUtil.INSTANCE.getLogs()) {
          final MeasurementEntry measurementEntry = result.addLogEntry(log.getDateTime());
          double deviceVolume = (log.getAbsoluteIndex() * Math.pow(10, exponent));
          double deviceVolumeIncrement = (log.getIncrement() * Math.pow(10, exponent));
          measurementEntry.addValue(Double.valueOf(deviceVolume), unit, SemanticValueMBus.EnumDescription.VOLUME);
          measurementEntry
              .addValue(Double.valueOf(deviceVolumeIncrement), unit, SemanticValueMBus.EnumDescription.VOLUME,
                  SemanticValueMBus.EnumDescriptionExt.LAST);
        }
        result.inverseOrder();
        LOG.error("One of the singledatablock could not be read", e);
      } else {
        throw new DeviceException(EnumDeviceErrorMessage.NO_LOG_MEMORY_AVAILABLE);
      }
    } finally {
      // Resets the shared parser state on every exit, including cancels and errors.
      ReadLogUtil.INSTANCE.reset();
      taskController.setDone();
    }
  }

  @Override
  public final IDeviceOperationResult getResult() {
    // Returns the live object filled by execute. After a cancel or a failed read it may be empty
    // or partial.
    return result;
  }
}
