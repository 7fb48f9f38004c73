/*
 * Gives every protocol scanner the same lifecycle. `openLayer` configures the settings, creates a
 * layer and stores the settings on it. `prepareAndScan` then reserves the layer if needed and
 * hands it to the subclass's `sendAndRead`. `closeLayer` is the shared cleanup, and it never
 * throws from `release`.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.prios;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumConnectionServiceStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumScanTimingSelection;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.exception.ScanException;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.exception.ScanFatalException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;
import com.bridetra.metering.izar.module.internal.utils.scan.ScanResult;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class LayerScanner<L extends IApplicationLayer> {

    /** Logger. */
    private static final Logger LOG = LoggerFactory.getLogger(LayerScanner.class);

    /**
     * Releases the layer only when its status is neither NOT_RESERVED nor EXTERNAL_RESERVED. A
     * null layer is ignored.
     */
    public static void closeLayer(final IApplicationLayer layer) {
        if (layer == null) {
            return;
        }

        switch (layer.getStatus()) {
            case NOT_RESERVED:
                LOG.info("ApplicationLayer not open, cannot close it.");
                break;
            case EXTERNAL_RESERVED:
                LOG.info("ApplicationLayer externally reserved, cannot close it.");
                break;
            default:
                try {
                    layer.release();
                    break;
                } catch (Exception e) {
                    // Release failures are logged and swallowed, so cleanup paths in callers
                    // cannot replace the original error.
                    LOG.error("Exception when closing scanner.", e);
                    break;
                }
        }
    }

    protected abstract void configure(final ConfigurationCommunicationSettings commSettings, final
    EnumScanTimingSelection timingSelection);

    protected abstract L createLayer(ConfigurationCommunicationSettings commSettings) throws ScanFatalException;

    public final L openLayer(final ConfigurationCommunicationSettings commSettings, final EnumScanTimingSelection
            timingSelection) throws ScanFatalException {
        // `configure` runs first so the debug log and the new layer both see the subclass's
        // timings.
        configure(commSettings, timingSelection);
        // The long message is built only when debug logging is on.
        if (LOG.isDebugEnabled()) {
            //@formatter:off
            LOG.debug("Use communication settings for scan:\n\t" + "retries" + '=' + commSettings
                    .getRetries() + "\n\t" + "triesWakeup" + '=' + commSettings.getTriesWakeUp() +
                    "\n\t" + "retriesWakeUp" + '=' + commSettings.getRetriesWakeUp() + "\n\t" +
                    "retriesReOpen" + '=' + commSettings.getRetriesReOpen() + "\n\t" +
                    "timeoutNoAnswer" + '=' + commSettings.getTimeoutNoAnswer() + "\n\t" +
                    "timeoutNoDataFollows" + '=' + commSettings.getTimeoutNoDataFollows() + "\n\t" +
                    "timeoutAfterTelegram" + '=' + commSettings.getTimeoutAfterTelegram() + "\n\t" +
                    "timeoutWakeUp" + '=' + commSettings.getTimeoutWakeUp() + "\n\t" +
                    "timeoutConnect" + '=' + commSettings.getTimeoutConnect());
            //@formatter:on
        }

        L layer;
        // Subclasses may return null from `createLayer`, and that becomes a fatal error here.
        if ((layer = createLayer(commSettings)) == null) {
            throw new ScanFatalException(EnumDeviceErrorMessage.COMMUNICATION_LAYER_UNAVAILABLE);
        }
        // The stored parameters are what `prepareAndScan` later passes to `reserve`.
        layer.setParams(commSettings);

        return layer;
    }

    /**
     * Scans the reserved layer and reads the device answer.
     *
     * @return ScanResult built from the read answer
     */
    protected abstract ScanResult<L> sendAndRead(final L layer) throws ScanException, ScanFatalException;

    /**
     * Builds a result from telegram bytes already received, so no layer reservation is involved.
     */
    public abstract ScanResult<L> scanTelegram(final byte[] mainTelegram, final byte[] secondTelegram, L layer)
            throws IOException, ScanException;

    public final ScanResult<L> prepareAndScan(final L layer) throws ScanException, ScanFatalException {
        if (layer == null) {
            throw new ScanException(EnumDeviceErrorMessage.COMMUNICATION_LAYER_UNAVAILABLE);
        }

        // An already reserved layer is used as it is. Otherwise it is reserved with the parameters
        // that `openLayer` stored.
        if (layer.getStatus() != EnumConnectionServiceStatus.RESERVED) {
            try {
                layer.reserve(layer.getParams());
            } catch (IOException e) {
                throw new ScanFatalException(EnumDeviceErrorMessage.COMMUNICATION_LAYER_UNAVAILABLE, e);
            }
        }

        // The status is checked again because `reserve` can return without reaching RESERVED.
        // Scanning in that state is treated as fatal.
        if (layer.getStatus() != EnumConnectionServiceStatus.RESERVED) {
            LOG.error("Communication settings not available");
            throw new ScanFatalException(EnumDeviceErrorMessage.COMMUNICATION_LAYER_UNAVAILABLE);
        }

        // The subclass sends its request and reads the answer, which only works on a reserved
        // layer.
        return sendAndRead(layer);
    }

}
