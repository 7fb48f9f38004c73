/*
 * Verifies that a device found by a fresh scan has the same type as recorded in its descriptor,
 * and the comparison depends on the application layer. For the IrDA layer both manufacturer and
 * generation must match, while for PRIOS only the radio module type is compared; any other layer
 * fails. A mismatch throws DeviceTypeChangedException, a missing scan result throws
 * DeviceException, and the controller is marked done on every exit.
 */
package com.evnevan.device.module.action;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IScanResult;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationHygroupIrda;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationPrios;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.exception.DeviceTypeChangedException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceScanner;
import com.bridetra.metering.izar.module.internal.iface.device.descriptor.DeviceDescriptor;
import com.bridetra.metering.izar.module.internal.iface.device.common.DeviceModelHolder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.apache.commons.lang3.StringUtils;

public class CheckForSameTypeOperation extends DeviceModelHolder {

    private static final Logger LOG = LoggerFactory.getLogger(CheckForSameTypeOperation.class);

    @Override
    public final void execute(final ITaskController controller) throws DeviceException {
        try {
            final DeviceDescriptor deviceDescriptor = getDeviceModel().getDeviceDescriptor();
            final IApplicationLayer appl = deviceDescriptor.getApplicationLayer();

            controller.setProgress(0.05);

            // There is no retry here, so a single null scan aborts. The layer type is only checked
            // after this scan, so an unsupported layer is still scanned before it is rejected.
            final IScanResult scanResult = DeviceScanner.INSTANCE.scanner.scan(controller.createSubTask(0.9), appl);

            if (scanResult == null) {
                throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_LAYER_UNAVAILABLE);
            }

            if (appl instanceof IApplicationHygroupIrda) {
                // The expected values come from the descriptor. The serial number's string form is
                // passed as the expected manufacturer. The priority is reduced to one byte with
                // byteValue() and rendered by HexString, giving a string comparable with the
                // scanned generation field.
                checkManufacturerAndType(
                        deviceDescriptor.getSerialNumber().toString(),
                        scanResult.getManufacturer(),
                        HexString.getString(new byte[] {deviceDescriptor.getPriority().byteValue()}),
                        scanResult.getGenerationOrRadioModuleType());
            } else if (appl instanceof IApplicationPrios) {
                // For PRIOS, the descriptor's port is reduced to one byte and rendered by
                // HexString to give the expected value. It is compared against the same scan field
                // that the IrDA branch treats as the generation.
                checkRadioModuleType(
                        HexString.getString(new byte[] {deviceDescriptor.getPort().byteValue()}),
                        scanResult.getGenerationOrRadioModuleType());
            } else {
                throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_LAYER_UNAVAILABLE);
            }
        } finally {
            controller.setDone();
        }
    }

    private void checkManufacturerAndType(
            final String expectedManufacturer,
            final String foundManufacturer,
            final String expectedGeneration,
            final String foundGeneration)
                    throws DeviceTypeChangedException {
        // The manufacturer is checked first, so a mismatch throws before the generation is looked
        // at. Both checks are case-insensitive and null-safe, so two nulls pass.
        if (!StringUtils.equalsIgnoreCase(foundManufacturer, expectedManufacturer)) {
            LOG.info("Check for same manufacturer failed:"
                    + expectedManufacturer
                    + " != "
                    + foundManufacturer);
            throw new DeviceTypeChangedException();
        }
        // a generation reported by the device that differs from the expected one counts as a type change
        if (!StringUtils.equalsIgnoreCase(foundGeneration, expectedGeneration)) {
            LOG.info("Check for same generation failed:"
                    + expectedGeneration
                    + " != "
                    + foundGeneration);
            throw new DeviceTypeChangedException();
        }
    }

    /**
     * fn is the expected value and newFn the scanned one, but the log prints the scanned value
     * first. The case-insensitive comparison lets "0A" match "0a".
     */
    private void checkRadioModuleType(final String fn, final String newFn) throws DeviceTypeChangedException {
        if (!StringUtils.equalsIgnoreCase(fn, newFn)) {
            LOG.info("Check for same radio module type failed: {} != {}", newFn, fn);
            throw new DeviceTypeChangedException();
        }
    }
}
