/*
 * Runs a device identification scan over either a PRIOS or a HY_GROUP_IRDA application layer and
 * returns what the device reported. `scan` checks the communication settings, has the matching
 * scanner open a layer, scans it and leaves the layer reserved inside a successful result.
 * `scanLayer` scans a layer the caller already holds and closes it afterwards unless it was
 * reserved on entry. Both go through `scanWithLayer`, which sorts failures into logged-and-null
 * versus fatal, and both signal the task controller as done on every exit from their `try` block.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.identification;

import com.bridetra.metering.izar.mobile.core.services.impl.device.prios.HygroupIrdaScanner;
import com.bridetra.metering.izar.mobile.core.services.impl.device.prios.LayerScanner;
import com.bridetra.metering.izar.mobile.core.services.impl.device.prios.PriosScanner;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumConnectionServiceStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumPhysicalLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumProtocolLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumScanTimingSelection;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IScanResult;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationHygroupIrda;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationPrios;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.common.api.v1r0.service.IConnectionFactoryService;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.exception.ScanException;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.exception.ScanFatalException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.iface.IDeviceInterpreterService;
import com.bridetra.metering.izar.module.internal.utils.scan.ScanResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

/**
 * Implementation of the DeviceInterpreterService.
 */
public final class DeviceInterpreter implements IDeviceInterpreterService {

    /** Logger. */
    private static final Logger LOG = LoggerFactory.getLogger(DeviceInterpreter.class);

    /** ScannerService to use, to Open and close the port. */
    private final LayerScanner<IApplicationPrios> prioScanner;

    /**
     * Scanner for HY_GROUP_IRDA layers. Both scanners are built once in the constructor from the
     * same connection service, then picked by layer type in `scanLayer` or by configured protocol
     * in `scan`.
     */
    private final LayerScanner<IApplicationHygroupIrda> hygroupScanner;

    /**
     * Scans with the given layer and decides whether the layer stays reserved. It returns null
     * when the scan ends with a `ScanException`. Fatal and unexpected errors close the layer and
     * surface as `ScanFatalException`.
     */
    private static <L extends IApplicationLayer> ScanResult<L> scanWithLayer(final LayerScanner<L> scanner, final L
            layer, final boolean keepOpen)
            throws ScanFatalException {
        if (layer == null) {
            throw new ScanFatalException(EnumDeviceErrorMessage.COMMUNICATION_LAYER_UNAVAILABLE);
        }
        ScanResult<L> scanResult = null;
        // This is read before scanning, because `prepareAndScan` reserves the layer. Reading it
        // afterwards would always see RESERVED, and `finally` would then never close the layer.
        boolean wasOpenWhenEnter = layer.getStatus() == EnumConnectionServiceStatus.RESERVED;
        try {
            try {
                scanResult = scanner.prepareAndScan(layer);
            } catch (ScanException e) {
                // A `ScanException` is logged and swallowed, so the method returns null instead of
                // failing.
                LayerScanner.closeLayer(layer);
                LOG.error(e.getMessage(), e);
            } catch (ScanFatalException fatalException) {
                LayerScanner.closeLayer(layer);
                throw fatalException;
            } catch (Exception e) {
                // Any other exception is logged and wrapped as a fatal COMMUNICATION_FAILED error,
                // with the cause kept.
                LayerScanner.closeLayer(layer);
                LOG.error(e.getMessage(), e);
                throw new ScanFatalException(EnumDeviceErrorMessage.COMMUNICATION_FAILED, e);
            }
            if (scanResult == null) {
                LOG.info("Scan completed without result");
            }
        } finally {
            // For example, a layer that was NOT_RESERVED on entry with `keepOpen` false is closed
            // here. A layer that was already RESERVED on entry, or any call with `keepOpen` true,
            // keeps its reservation.
            if (!wasOpenWhenEnter && !keepOpen) {
                LayerScanner.closeLayer(layer);
            }
        }
        return scanResult;
    }

    /**
     * @param connectionService the connection service to use
     */
    public DeviceInterpreter(final IConnectionFactoryService connectionService) {
        prioScanner = new PriosScanner(connectionService);
        hygroupScanner = new HygroupIrdaScanner(connectionService);
    }

    @Override
    public IScanResult scanLayer(final ITaskController taskController, final IApplicationLayer layer)
            throws ScanFatalException {
        // This check happens before the `try`, so `setDone` is not called when it throws.
        if (taskController == null) {
            throw new ScanFatalException(EnumDeviceErrorMessage.COMMUNICATION_SETTINGS_UNAVAILABLE);
        }
        try {
            taskController.setProgressTimer(0.99, 2.0);
            // The HY_GROUP_IRDA test comes first, so a layer implementing both interfaces is
            // scanned as HY_GROUP_IRDA. A null layer matches neither branch and ends in the fatal
            // error below.
            if (layer instanceof IApplicationHygroupIrda) {
                return scanWithLayer(hygroupScanner, (IApplicationHygroupIrda) layer, false);
            } else if (layer instanceof IApplicationPrios) {
                return scanWithLayer(prioScanner, (IApplicationPrios) layer, false);
            } else {
                throw new ScanFatalException(EnumDeviceErrorMessage.COMMUNICATION_LAYER_UNAVAILABLE);
            }
        } finally {
            // Runs on success and on every exception thrown inside the `try`.
            taskController.setDone();
        }
    }

    @Override
    public IScanResult scan(final ITaskController taskController, final ConfigurationCommunicationSettings
            commSettings, final EnumScanTimingSelection timingSelection) throws ScanException, ScanFatalException {
        // Any protocol other than PRIOS or HY_GROUP_IRDA is rejected here. That leaves the
        // branches below covering every protocol that reaches them.
        if (taskController == null || commSettings == null || (commSettings.getProtocolLayer() != EnumProtocolLayer.PRIOS && commSettings
                .getProtocolLayer() != EnumProtocolLayer.HY_GROUP_IRDA)) {
            throw new ScanFatalException(EnumDeviceErrorMessage.COMMUNICATION_SETTINGS_UNAVAILABLE);
        }
        try {
            // Progress moves to 0.05 after validation and to 0.1 once a layer is open. After that
            // the timer runs it toward 0.99: 7.0 is passed for PRIOS and 6.0 for HY_GROUP_IRDA.
            taskController.setProgress(0.05);
            ScanResult<?> scanResult = null;
            if (commSettings.getProtocolLayer() == EnumProtocolLayer.PRIOS) {
                // Settings are checked before `openLayer`, because `openLayer` runs the scanner's
                // `configure` on this same settings object and writes into it.
                checkSettings(prioScanner, commSettings);
                IApplicationPrios layer = prioScanner.openLayer(commSettings, timingSelection);
                taskController.setProgress(0.1);
                taskController.setProgressTimer(0.99, 7.0);
                // With `keepOpen` true the layer stays reserved, and the returned result carries
                // it so the caller can keep talking to the device.
                scanResult = scanWithLayer(prioScanner, layer, true);
                // A null result means the scan found nothing. The layer opened here is released
                // instead of being left reserved.
                if (scanResult == null) {
                    layer.release();
                }
            } else if (commSettings.getProtocolLayer() == EnumProtocolLayer.HY_GROUP_IRDA) {
                checkSettings(hygroupScanner, commSettings);
                IApplicationHygroupIrda layer = hygroupScanner.openLayer(commSettings, timingSelection);
                taskController.setProgress(0.1);
                taskController.setProgressTimer(0.99, 6.0);
                scanResult = scanWithLayer(hygroupScanner, layer, true);
                if (scanResult == null) {
                    layer.release();
                }
            }
            return scanResult;
        } finally {
            taskController.setDone();
        }
    }

    private static void checkSettings(final LayerScanner<? extends IApplicationLayer> scanner, final
    ConfigurationCommunicationSettings commSettings) throws ScanFatalException {
        // The physical layer must be BLUETOOTH or SERIAL and the physical address must not be
        // blank. `isBlank` rejects null, empty and whitespace-only addresses. Any failure gives
        // COMMUNICATION_SETTINGS_UNAVAILABLE.
        if (scanner == null || commSettings == null || commSettings.getPhysicalLayer() == null || StringUtils
                .isBlank(commSettings.getPhysicalAddress()) || (commSettings.getPhysicalLayer() != EnumPhysicalLayer
                .BLUETOOTH && commSettings.getPhysicalLayer() != EnumPhysicalLayer.SERIAL)) {
            throw new ScanFatalException(EnumDeviceErrorMessage.COMMUNICATION_SETTINGS_UNAVAILABLE);
        }
    }
}
