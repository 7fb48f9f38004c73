package com.evnevan.device.module.action;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumProtocolLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IScanResult;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.IApplicationLayerSitp;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.exception.DeviceChangedException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceServicesImpl;
import com.bridetra.metering.izar.module.internal.iface.device.common.AbstractDeviceDefaultOperation;
import com.bridetra.metering.izar.module.internal.iface.device.identification.IDeviceRuntimeData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

/**
 * Checks if the execute device is one and the same as the device in the S4Device.<br/>
 * <ul>
 * <li>For MBus and IZAR center devices nothing is checked.</li>
 * <li>For IR devices the production number is checked.</li>
 * <li>Other protocol layers are rejected.</li>
 * </ul>
 * 
 *
 */
public class CheckForSameDeviceOperation extends AbstractDeviceDefaultOperation {

    /** Logger. */
    private static final Logger LOG = LoggerFactory.getLogger(CheckForSameDeviceOperation.class);

    @Override
    public final void execute(final ITaskController taskController) throws DeviceException {
        try {
            IDeviceRuntimeData dr = getDeviceModel().getDeviceRuntimeData();
            // check communication layer
            IApplicationLayer appLayer = dr.getApplicationLayer();
            // handle sitp
            if (appLayer instanceof IApplicationLayerSitp) {
                // A SITP layer wraps the real layer; the protocol layer and scan use the inner
                // one.
                appLayer = ((IApplicationLayerSitp) appLayer).getApplicationlayer();
            }
            taskController.setProgress(0.05);

            EnumProtocolLayer layer = appLayer.getParams().getProtocolLayer();
            // MBus and IZAR center pass without any scan or comparison.
            if (layer == EnumProtocolLayer.MBUS || layer == EnumProtocolLayer.IZAR_CENTER) {
                // nothing to check for these layers
            } else if (layer == EnumProtocolLayer.PRIOS || layer == EnumProtocolLayer.HY_GROUP_IRDA) {
                // start scan communication, retry once if nothing was found
                IScanResult result = DeviceServicesImpl.INSTANCE.getDeviceInterpreterService()
                        .scanLayer(taskController.createSubTask(0.8), appLayer);
                // A null result means nothing was found. One retry runs as a sub-task weighted
                // 0.99, and a second null fails with COMMUNICATION_LAYER_UNAVAILABLE.
                if (result == null) {
                    LOG.info("Nothing found on scan. Try again.");
                    result = DeviceServicesImpl.INSTANCE.getDeviceInterpreterService()
                            .scanLayer(taskController.createSubTask(0.99), appLayer);
                    if (result == null) {
                        throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_LAYER_UNAVAILABLE);
                    }
                }
                // Progress is set to 0.99 only after a scan succeeded. The fabrication number from
                // the scan is then compared with the model.
                taskController.setProgress(0.99);
                // compare fabrication numbers
                checkProductionNumber(dr.getDeviceFabricationNumber(), result.getFabricationNumber());
            } else {
                // Every protocol layer other than the four named above is rejected.
                throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_LAYER_UNAVAILABLE);
            }
        } finally {
            // The task is marked done on every path, including thrown exceptions.
            taskController.setDone();
        }
    }

    /**
     * Compares the production numbers, ignoring case.
     *
     * @param expectedProductionNumber
     *            production number of the device model
     * @param scannedProductionNumber
     *            production number found by the scan
     * @throws DeviceChangedException
     *             if the production numbers differ
     */
    private void checkProductionNumber(final String expectedProductionNumber, final String scannedProductionNumber)
            throws DeviceChangedException {
        // Case is ignored, and two nulls count as equal. A null on one side only counts as a
        // mismatch and throws DeviceChangedException.
        if (!StringUtils.equalsIgnoreCase(expectedProductionNumber, scannedProductionNumber)) {
            LOG.error("Device with different production number detected. Expected {} but was {}",
                    expectedProductionNumber, scannedProductionNumber);
            throw new DeviceChangedException();
        }
    }

}
