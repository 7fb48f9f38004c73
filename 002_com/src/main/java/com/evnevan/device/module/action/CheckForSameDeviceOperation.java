/*
 * Checks that the device reached through the descriptor's application layer is still the same
 * unit, by scanning it and comparing the scanned fabrication number with the descriptor's
 * description. Only the IrDA and PRIOS optical-head layers are accepted. A scan that returns null
 * is retried once before the check fails. The controller is marked done on every exit, including
 * thrown exceptions.
 */
package com.evnevan.device.module.action;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IScanResult;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationHygroupIrda;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationPrios;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.exception.DeviceChangedException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceScanner;
import com.bridetra.metering.izar.module.internal.iface.device.descriptor.DeviceDescriptor;
import com.bridetra.metering.izar.module.internal.iface.device.common.DeviceModelHolder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.apache.commons.lang3.StringUtils;

public class CheckForSameDeviceOperation extends DeviceModelHolder {

    private static final Logger LOG = LoggerFactory.getLogger(CheckForSameDeviceOperation.class);

    @Override
    public final void execute(final ITaskController controller) throws DeviceException {
        try {
            final DeviceDescriptor deviceDescriptor = getDeviceModel().getDeviceDescriptor();
            final IApplicationLayer appl = deviceDescriptor.getApplicationLayer();

            controller.setProgress(0.05);

            // Any other layer type is rejected before a scan is attempted, and so is a null layer,
            // since instanceof is false for null.
            if (!(appl instanceof IApplicationHygroupIrda) && !(appl instanceof IApplicationPrios)) {
                throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_FAILED);
            }

            // A null result is treated as "nothing found" rather than as an error, so one more
            // scan is made. Only a second null aborts with COMMUNICATION_LAYER_UNAVAILABLE.
            IScanResult scanResult = DeviceScanner.INSTANCE.scanner.scan(controller.createSubTask(0.8), appl);
            if (scanResult == null) {
                LOG.info("Nothing found on scan. Try again.");
                scanResult = DeviceScanner.INSTANCE.scanner.scan(controller.createSubTask(0.99), appl);
                if (scanResult == null) {
                    throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_LAYER_UNAVAILABLE);
                }
            }

            controller.setProgress(0.99);

            checkProductionNumber(deviceDescriptor.getDescription(), scanResult.getFabricationNumber());
        } finally {
            // Runs whether the check passed or threw, so the task is never left open.
            controller.setDone();
        }
    }

    /**
     * The comparison is case-insensitive and null-safe through StringUtils. For example, "ab12"
     * against "AB12" passes, two nulls count as equal, and null against "AB12" throws
     * DeviceChangedException.
     */
    private void checkProductionNumber(final String fn, final String newFn) throws DeviceChangedException {
        if (!StringUtils.equalsIgnoreCase(fn, newFn)) {
            LOG.error("Device with different production number detected. Expected "
                    + fn
                    + " but was "
                    + newFn);
            throw new DeviceChangedException();
        }
    }
}
