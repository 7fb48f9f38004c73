/*
 * Reads the device's log table over a second application layer and turns it into an M-Bus data
 * records result. execute first takes the meter unit and decimal exponent from the last readout's
 * VIF. It then builds an IApplicationPrios on the same physical writer/reader as the HyGroup IrDA
 * layer, logs in, and reads a header giving the entry count and entry size. Next it requests one
 * data block per entry plus one final block, handing each to the shared ReadLogUtil singleton,
 * which collects DatedLog items. These are scaled into result, which getResult returns; the
 * singleton's logs are cleared at the start and its index counters reset in the finally block, so
 * two runs at once would mix their logs.
 */
package com.evnevan.device.module.izar.rc.pulse.g4.action;

import com.bridetra.metering.izar.mobile.core.services.impl.device.model.DeviceServiceUtilImpl;
import com.bridetra.metering.izar.module.common.api.v1r0.PrimaryModuleService;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.Pair;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IPhysicalWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ReceiveAcknowledge;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ReceiveData;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationHygroupIrda;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationPrios;
import com.bridetra.metering.izar.module.common.api.v1r0.exception.LoginException;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.common.api.v1r0.service.IConnectionFactoryService;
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
import com.evnevan.device.module.izar.rc.pulse.g4.Annotations;
import com.evnevan.device.module.izar.rc.pulse.g4.EnumRamVariables;
import com.evnevan.device.module.izar.rc.pulse.g4.SimpleRawValues;
import com.evnevan.device.module.izar.rc.pulse.g4.util.DatedLog;
import com.evnevan.device.module.izar.rc.pulse.g4.util.ReadLogUtil;
import com.evnevan.device.module.util.internal.TelegramChecker;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.measure.Unit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This device operation will read the monthly log table. It repeatedly requests
 * hygroup APL datablocks via APL READING_DATA and stores the received log into
 * the operation result.
 */
public final class ReadLog1Operation implements IDeviceOperationWithResult<IDeviceOperationResult> {

    private static final Logger LOG = LoggerFactory.getLogger(ReadLog1Operation.class);

    /**
     * Supplies the application layer, runtime data and communication password; setDeviceModel can
     * also set it directly.
     */
    @Annotations.DeviceInject
    private IDeviceModel deviceModel;
    /**
     * Maps the VIF bytes from the last readout to a unit and a power-of-ten exponent.
     */
    @Annotations.DeviceInject
    private SimpleRawValues simpleRawValues;
    /**
     * Created once per instance, filled by execute and returned by getResult, so a second execute
     * on the same instance adds to the entries already there.
     */
    private final OperationResultMBusDataRecords result = new OperationResultMBusDataRecords();

    @Override
    public final void execute(final ITaskController taskController) throws DeviceException {

        try {

            // Declared outside the inner try so the IOException handler can scale partially read
            // logs with the same unit and exponent.
            Unit<?> unit;
            int unitExponent;

            // TODO: Read out error state??

            final IReadonlyRamData profile = DeviceServiceUtilImpl.INSTANCE
                    .readLastReadoutRamData(deviceModel, taskController.createSubTask(0.1));
            // The VIF from the last readout RAM data decides both the unit and the exponent used
            // for every value added below.
            SelectableDimensionUnit simpleUnit = simpleRawValues.getMeterUnitForVif(
                    profile.getRamVariableValue(EnumRamVariables.VIF).getByteArray());
            unit = simpleUnit.getUnit();
            unitExponent = simpleUnit.getUnitExponent();

            // The cast needs a HyGroup IrDA layer; any other layer type fails with
            // ClassCastException before any telegram is sent.
            final IApplicationHygroupIrda applicationLayer = (IApplicationHygroupIrda) deviceModel.getDeviceRuntimeData()
                    .getApplicationLayer();

            final IConnectionFactoryService connectionFactoryService = PrimaryModuleService.INSTANCE
                    .getConnectionFactoryService();

            final ConfigurationCommunicationSettings commSettings = applicationLayer.getParams();
            final IPhysicalWriterReader bottom = applicationLayer.getCommunicationWriterReader().getPhysicalWriterReader();

            // The Prios layer shares the physical writer/reader and settings of the HyGroup layer;
            // deletePriosService in the inner finally runs on every exit from the inner try.
            final IApplicationPrios device = connectionFactoryService.createAppLayer(IApplicationPrios.class, bottom,
                    commSettings);

            try {
                double currentProgress = 0.01;
                taskController.setProgress(currentProgress);
                // Cancelling is checked only between block requests inside the loop.
                taskController.setCancelable(true);

                // Clear any existing entries
                ReadLogUtil.INSTANCE.getLogs().clear();

                final HexString passwordHexString = TelegramChecker
                        .checkCommunicationPassword(deviceModel.getDeviceRuntimeData());

                // The login must be answered by a ReceiveAcknowledge; any other reply ends the
                // operation with COMMUNICATION_DATA_ERROR.
                device.sendLogin(passwordHexString.getByteArray());

                Object readObject = device.read();

                // TODO refactor this logic

                if (!(readObject instanceof ReceiveAcknowledge)) {
                    taskController.setErrorMessage(EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR);
                    throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR);
                }

                // 0x10 = CI field
                // 0xB0 = C field
                // 0x02 = DIF
                // 0x00 = VIF
                // 0x00 = log Number = 0
                // 0x0F = Format ignored
                byte[] readingData = new byte[] { 0x10, (byte) 0xB0, 0x02, 0x00, 0x00, 0x0F };
                // The header reply is requested with an expected length of 10 bytes, and
                // readLogHeader takes the entry count and entry size from it.
                int expectedSize = 10;
                device.sendCustomReadingData(readingData, expectedSize);
                readObject = device.read();
                readObject = TelegramChecker.checkTelegram(readObject);

                Pair<Integer, Integer> logHeader = ReadLogUtil.INSTANCE.readLogHeader((ReceiveData) readObject);

                // elt1 drives the number of block requests and elt2 the length of the final
                // request.
                int numberOfEntries = logHeader.getElt1();
                int logEntrySize = logHeader.getElt2();

                // The loop shares 0.9 of the progress range: with 18 entries each block adds 0.05,
                // moving progress from 0.01 to 0.91. With 0 entries the division gives Infinity,
                // but the loop then does not run.
                double percentageIncrease = 0.9 / numberOfEntries;
                taskController.setStatus(LocalizedTexts.INSTANCE.translateEnum(EnumMessageProgress.READ_LOG));

                for (int i = 0; i < numberOfEntries; i++) {

                    // ByteBuffer writes big-endian by default, so the block number becomes two
                    // bytes after 0x10: block 300 gives 0x01, 0x2C.
                    final byte[] requestedBlock = ByteBuffer.allocate(2).putShort((short) i).array();
                    readingData = new byte[] { 0x10, requestedBlock[0], requestedBlock[1], 0x02, 0x00, 0x00, 0x0F };
                    // Each block reply in the loop is requested with a fixed expected length of 62
                    // bytes.
                    expectedSize = 62;
                    device.sendCustomReadingData(readingData, expectedSize);
                    readObject = device.read();
                    readObject = TelegramChecker.checkTelegram(readObject);

                    // Read the single data block and store it to reader util
                    ReadLogUtil.INSTANCE.readSingleDataBlock((ReceiveData) readObject);

                    currentProgress += percentageIncrease;
                    taskController.setProgress(currentProgress);

                    // A cancel returns before any DatedLog is turned into an entry, so result gets
                    // none of the blocks read so far; both finally blocks still run.
                    if (taskController.isCancelled()) {
                        return;
                    }
                }

                // TODO where is the log value request?
                final byte[] requestedBlock = ByteBuffer.allocate(2).putShort((short) numberOfEntries).array();
                // One more block, numbered numberOfEntries, is requested after the loop.
                readingData = new byte[] { 0x10, requestedBlock[0], requestedBlock[1], 0x02, 0x00, 0x00, 0x0F };

                // The length of this last block follows from the header: an entry size of 4 gives
                // 4 * 2 + 6 = 14 bytes.
                expectedSize = (logEntrySize * 2) + 6;
                device.sendCustomReadingData(readingData, expectedSize);
                readObject = device.read();
                readObject = TelegramChecker.checkTelegram(readObject);

                LOG.debug("Read the bytes {}", HexString.getHumanReadableString(((ReceiveData) readObject).getData()));

                // Read the single data block and store it to reader util
                ReadLogUtil.INSTANCE.readSingleDataBlock((ReceiveData) readObject);

                // new data
                for (final DatedLog log : ReadLogUtil.INSTANCE.getLogs()) {

                    // Each DatedLog becomes one dated entry holding two volume values, the
                    // absolute index and the increment tagged LAST.
                    final MeasurementEntry entry = result.addLogEntry(log.getDateTime());

                    // Raw values are scaled by 10^exponent and kept as Double values: 12345 with
                    // exponent -3 gives 12.345.
                    final double valueAbsoluteIndex = log.getAbsoluteIndex() * Math.pow(10, unitExponent);
                    final double incrementThisMonth = log.getIncrement() * Math.pow(10, unitExponent);

                    entry.addValue(Double.valueOf(valueAbsoluteIndex), unit,
                            SemanticValueMBus.EnumDescription.VOLUME);
                    entry.addValue(Double.valueOf(incrementThisMonth), unit,
                            SemanticValueMBus.EnumDescription.VOLUME, SemanticValueMBus.EnumDescriptionExt.LAST);

                }

                // inverseOrder runs once, after all entries are added; the partial-read path below
                // does the same.
                result.inverseOrder();
                taskController.setDone();

            } catch (final DeviceException deviceException) {
                // Device errors from the checks above propagate unchanged, while login failures
                // are wrapped as DeviceLoginException.
                throw deviceException;
            } catch (final LoginException loginException) {
                throw new DeviceLoginException(loginException);
            } catch (final IOException ex) {
                // TODO: radio readout fails, if log is empty

                // Throw an exception only, if no log was read at all
                if (ReadLogUtil.INSTANCE.getLogs().isEmpty()) {
                    throw new DeviceException(EnumDeviceErrorMessage.NO_LOG_MEMORY_AVAILABLE);
                } else {
                    for (final DatedLog log : ReadLogUtil.INSTANCE.getLogs()) {

                        final MeasurementEntry entry = result.addLogEntry(log.getDateTime());

                        final double valueAbsoluteIndex = log.getAbsoluteIndex() * Math.pow(10, unitExponent);
                        final double incrementThisMonth = log.getIncrement() * Math.pow(10, unitExponent);

                        entry.addValue(Double.valueOf(valueAbsoluteIndex), unit,
                                SemanticValueMBus.EnumDescription.VOLUME);
                        entry.addValue(Double.valueOf(incrementThisMonth), unit,
                                SemanticValueMBus.EnumDescription.VOLUME, SemanticValueMBus.EnumDescriptionExt.LAST);
                    }
                    result.inverseOrder();
                }

                LOG.error("One of the singledatablock could not be read", ex);
            } finally {
                // The ReadLogUtil index counters are shared state and are set back to 0 on every
                // exit, so the next read starts from zero.
                ReadLogUtil.INSTANCE.setAbsoluteIndex(0L);
                ReadLogUtil.INSTANCE.setPreviousAbsoluteIndex(0L);
                connectionFactoryService.deletePriosService();
                taskController.setDone();
            }

        } catch (final IndexOutOfBoundsException e) {

            // Out-of-range access while handling any reply is reported as
            // COMMUNICATION_DATA_ERROR, with the cause attached.
            throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR, e);
        } finally {
            taskController.setDone();
        }

    }

    @Override
    public final IDeviceOperationResult getResult() {
        // Always the same instance; its entries are complete once execute has returned.
        return result;
    }

    protected final void setDeviceModel(final IDeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }

}
