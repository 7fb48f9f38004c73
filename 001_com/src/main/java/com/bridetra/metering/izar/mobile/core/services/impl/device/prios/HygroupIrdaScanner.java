/*
 * Identifies a device over a HY_GROUP_IRDA application layer. It sends a setup answer, reads the
 * reply and turns the parsed `SetupAnswer` fields into a `ScanResult` of hex strings. `configure`
 * and `createLayer` feed the base class's `openLayer`, and `sendAndRead` is the live-device step
 * run by `prepareAndScan`. `scanTelegram` builds the same kind of result from bytes already
 * received, without any device I/O. Both paths end in `buildResult`, so both produce results of
 * the same shape.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.prios;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumProtocolLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumScanTimingSelection;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ReceiveData;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.EnumOpticalHead;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationHygroupIrda;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.hygroup.SetupAnswer;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.service.IConnectionFactoryService;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.exception.ScanException;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.exception.ScanFatalException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;
import com.bridetra.metering.izar.module.internal.utils.scan.ScanResult;

import java.io.IOException;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HygroupIrdaScanner extends LayerScanner<IApplicationHygroupIrda> {

    /** Logger. */
    private static final Logger LOG = LoggerFactory.getLogger(HygroupIrdaScanner.class);

    /**
     * This service is used to create HY_GROUP_IRDA application layers from communication settings.
     */
    private final IConnectionFactoryService connectionService;

    public HygroupIrdaScanner(final IConnectionFactoryService connectionFactoryService) {
        connectionService = connectionFactoryService;
    }

    @Override
    protected final void configure(final ConfigurationCommunicationSettings commSettings, final EnumScanTimingSelection
            timingSelection) {
        // The protocol is forced to HY_GROUP_IRDA whatever timing is selected. This overwrites the
        // value in the caller's settings object.
        commSettings.setProtocolLayer(EnumProtocolLayer.HY_GROUP_IRDA);

        //@formatter:off
        if (EnumScanTimingSelection.FAST == timingSelection) {
            /* Timings for fast scan */
            commSettings.setRetries(                         0);
            // Fast timing disables plain, wake-up and reopen retries. It keeps the inter-telegram
            // timeouts at 40 and the connect timeout at 1100, against 20000 in the slow set.
            commSettings.setRetriesWakeUp(                   0);
            commSettings.setRetriesReOpen(                   0);
            commSettings.setTimeoutNoAnswer(              1500);
            commSettings.setTimeoutNoDataFollows(           40);
            commSettings.setTimeoutAfterTelegram(           40);
            commSettings.setTimeoutWakeUp(                1500);
            commSettings.setTimeoutConnect(               1100);
        } else  if (EnumScanTimingSelection.SLOW == timingSelection) {
            /* Timings for slow scan */
            commSettings.setRetries(                         0);
            // Slow timing allows one wake-up retry and longer timeouts throughout. Reopen and
            // plain retries stay at 0.
            commSettings.setRetriesWakeUp(                   1);
            commSettings.setRetriesReOpen(                   0);
            commSettings.setTimeoutNoAnswer(              2000);
            commSettings.setTimeoutNoDataFollows(         1000);
            commSettings.setTimeoutAfterTelegram(          500);
            commSettings.setTimeoutWakeUp(                2000);
            commSettings.setTimeoutConnect(              20000);   //20 sec
        } else {
            // Any other selection, null included, leaves the caller's timing values untouched. The
            // constants are compared first, so a null selection causes no exception.
            LOG.warn("Unknown timing setting selected: {}", timingSelection);
        }
        //@formatter:on
    }

    private IApplicationHygroupIrda createLayer2(final ConfigurationCommunicationSettings commSettings) {
        return connectionService.createAppLayer(IApplicationHygroupIrda.class, null, commSettings);
    }

    private ScanResult<IApplicationHygroupIrda> scanMainTelegram(@NonNull byte[] mainTelegram,
            final IApplicationHygroupIrda layer) throws IOException {
        // Parse errors from `SetupAnswer` propagate as `IOException` to the caller of
        // `scanTelegram`.
        final SetupAnswer setupAnswer = new SetupAnswer(mainTelegram);
        return buildResult(setupAnswer, layer);
    }

    /**
     * Converts each identifying field of the setup answer to a hex string and packs them into a
     * result that keeps a reference to the layer.
     */
    private static ScanResult<IApplicationHygroupIrda> buildResult(final SetupAnswer setupAnswer,
            final IApplicationHygroupIrda layer) {
        final String meterMarker = HexString.getString(setupAnswer.getManufacturerID());
        // Single-byte fields are wrapped in a one-element array, so each yields exactly one hex
        // byte.
        final String meterVersionGeneration = HexString.getString(new byte[]{ setupAnswer.getGenerationOfMeter() });
        final String meterVersionHWVersionNr = HexString.getString(new byte[]{ setupAnswer.getSoftwareMainVersion() });
        final String meterVersionHWRevNr = HexString.getString(new byte[]{ setupAnswer.getSoftwareSubVersion() });
        final String meterVersionHWChangeNr = HexString.getString(new byte[]{ setupAnswer.getSoftwarePatchVersion() });
        final String deviceId = HexString.getString(setupAnswer.getIdentificationNumber());
        final String meterArt = HexString.getString(new byte[]{ setupAnswer.getDeviceType() });
        final String serialNumber = HexString.getString(setupAnswer.getFabricationNumber());
        final String status = HexString.getString(new byte[]{ setupAnswer.getStatus() });

        // The C field byte is placed before the payload. For example, a C field of 0x08 with data
        // {0x01, 0x02} gives the three bytes 08 01 02.
        final HexString data = HexString.concatenate(new HexString(new byte[]{ setupAnswer.getCField() }), new HexString(
                setupAnswer.getData()));
        // The optical head and protocol are fixed constants for every result built here. The
        // second version argument is passed as null.
        return new ScanResult<IApplicationHygroupIrda>(EnumOpticalHead.BLUETOOTH, EnumProtocolLayer.HY_GROUP_IRDA,
                meterVersionGeneration, null, meterMarker, meterVersionHWVersionNr, meterVersionHWRevNr, meterVersionHWChangeNr, deviceId, meterArt,
                serialNumber, status, layer, data);
    }

    /**
     * Sends the setup answer and builds the result from the data read back.
     */
    private ScanResult<IApplicationHygroupIrda> sendSetupAnswerAndRead(final IApplicationHygroupIrda layer)
            throws ScanFatalException, ScanException {
        /*
         * Now send the setup_answer.
         */
        final Object answer;
        try {
            // The setup answer must be sent before `read`, because the reply being read is the
            // device's response to it.
            layer.sendSetupAnswer();
            answer = layer.read();
        } catch (IOException e) {
            // I/O failures are recoverable, so `scanWithLayer` logs them and returns null.
            throw new ScanException(EnumDeviceErrorMessage.COMMUNICATION_FAILED, e);
        } catch (RuntimeException e) {
            // Runtime failures are fatal, so `scanWithLayer` closes the layer and rethrows.
            throw new ScanFatalException(EnumDeviceErrorMessage.COMMUNICATION_FAILED, e);
        }
        // A null reply or a reply of another type is treated as bad data, not as a connection
        // failure.
        if (!(answer instanceof ReceiveData)) {
            throw new ScanException(EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR);
        }

        final byte[] data = ((ReceiveData) answer).getData();

        /*
         * Analyze the received way data.
         */
        final SetupAnswer setupAnswer;
        try {
            // A reply that cannot be parsed is also reported as a data error.
            setupAnswer = new SetupAnswer(data);
        } catch (IOException e) {
            throw new ScanException(EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR, e);
        }

        return buildResult(setupAnswer, layer);
    }

    @Override
    protected final ScanResult<IApplicationHygroupIrda> sendAndRead(final IApplicationHygroupIrda layer) throws ScanException,
            ScanFatalException {
        // This is the step `prepareAndScan` runs once the layer is reserved.
        return sendSetupAnswerAndRead(layer);
    }

    @Override
    public final ScanResult<IApplicationHygroupIrda> scanTelegram(@NonNull final byte[] mainTelegram, final byte[] secondTelegram, IApplicationHygroupIrda layer)
            throws IOException, ScanException {
        // Only the main telegram is parsed. Lombok's `@NonNull` throws `NullPointerException` on
        // entry when it is null.
        return scanMainTelegram(mainTelegram, layer);
    }

    @Override
    protected final IApplicationHygroupIrda createLayer(final ConfigurationCommunicationSettings commSettings) throws
            ScanFatalException {
        // A null return from the service makes `openLayer` throw COMMUNICATION_LAYER_UNAVAILABLE.
        return connectionService.createAppLayer(IApplicationHygroupIrda.class, null, commSettings);
    }

}
