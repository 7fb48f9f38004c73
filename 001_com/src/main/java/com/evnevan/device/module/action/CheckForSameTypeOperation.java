package com.evnevan.device.module.action;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumProtocolLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IScanResult;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.IApplicationLayerSitp;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.exception.DeviceTypeChangedException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceServicesImpl;
import com.bridetra.metering.izar.module.internal.iface.device.common.AbstractDeviceDefaultOperation;
import com.bridetra.metering.izar.module.internal.iface.device.identification.IDeviceRuntimeData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

/**
 * Checks if the execute device is of the same type as the one in the S4Device.<br/>
 * <ul>
 * <li>For MBus and IZAR center devices nothing is checked.</li>
 * <li>For HY group IrDA devices the manufacturer and generation are checked.</li>
 * <li>For PRIOS devices the radio module type is checked.</li>
 * <li>Other protocol layers are rejected.</li>
 * </ul>
 * 
 *
 */
public class CheckForSameTypeOperation extends AbstractDeviceDefaultOperation {

    /** Logger. */
    private static final Logger LOG = LoggerFactory.getLogger(CheckForSameTypeOperation.class);

    @Override
    public final void execute(final ITaskController taskController) throws DeviceException {
        try {
            IDeviceRuntimeData dr = getDeviceModel().getDeviceRuntimeData();
            // check communication layer
            IApplicationLayer appLayer = dr.getApplicationLayer();
            // handle sitp
            if (appLayer instanceof IApplicationLayerSitp) {
                // The protocol layer and the scan use the layer inside a SITP wrapper.
                appLayer = ((IApplicationLayerSitp) appLayer).getApplicationlayer();
            }
            taskController.setProgress(0.05);

            EnumProtocolLayer layer = appLayer.getParams().getProtocolLayer();
            // MBus and IZAR center pass without a scan.
            if (layer == EnumProtocolLayer.MBUS || layer == EnumProtocolLayer.IZAR_CENTER) {
                // nothing to check for these layers
            } else if (layer == EnumProtocolLayer.PRIOS || layer == EnumProtocolLayer.HY_GROUP_IRDA) {
                // scan the device, retry once if nothing was found
                IScanResult result = DeviceServicesImpl.INSTANCE.getDeviceInterpreterService()
                        .scanLayer(taskController.createSubTask(0.8), appLayer);
                // The single retry is not logged here, unlike the same-device check. A second null
                // fails with COMMUNICATION_LAYER_UNAVAILABLE.
                if (result == null) {
                    result = DeviceServicesImpl.INSTANCE.getDeviceInterpreterService()
                            .scanLayer(taskController.createSubTask(0.99), appLayer);
                    if (result == null) {
                        throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_LAYER_UNAVAILABLE);
                    }
                }
                taskController.setProgress(0.99);
                // HY group IrDA compares the manufacturer and the generation. The generation is
                // turned into a one-byte hex string so it matches the string form the scan
                // reports.
                if (layer == EnumProtocolLayer.HY_GROUP_IRDA) {
                    checkManufacturerAndType(dr.getDeviceManufacturerBytes().toString(), result.getManufacturer(),
                            HexString.getString(new byte[] { dr.getDeviceGeneration().byteValue() }),
                            result.getGenerationOrRadioModuleType());
                } else if (layer == EnumProtocolLayer.PRIOS) {
                    // PRIOS compares only the radio module type, encoded the same one-byte way as
                    // the generation.
                    checkRadioModuleType(HexString.getString(new byte[] { dr.getDeviceRadioModuleType().byteValue() }),
                    result.getGenerationOrRadioModuleType());
                }
            } else {
                // All other protocol layers are rejected.
                throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_LAYER_UNAVAILABLE);
            }
        } finally {
            // The task is marked done on every path.
            taskController.setDone();
        }
    }

    /**
     * Compares manufacturer and generation, ignoring case.
     *
     * @param deviceManufacturer
     *            manufacturer of the device model
     * @param scannedManufacturer
     *            manufacturer found by the scan
     * @param deviceGeneration
     *            generation of the device model
     * @param scannedGeneration
     *            generation found by the scan
     * @throws DeviceTypeChangedException
     *             if manufacturer or generation differ
     */
    private void checkManufacturerAndType(final String deviceManufacturer, final String scannedManufacturer,
            final String deviceGeneration, final String scannedGeneration) throws DeviceTypeChangedException {
        // The manufacturer is checked first; a mismatch ends the check before the generation is
        // compared.
        if (!StringUtils.equalsIgnoreCase(scannedManufacturer, deviceManufacturer)) {
            LOG.info("Check for same manufacturer failed: {} != {}", deviceManufacturer, scannedManufacturer);
            throw new DeviceTypeChangedException();
        }
        // generation may be null, but then both should be null
        if (StringUtils.isBlank(deviceGeneration) && StringUtils.isNotBlank(scannedGeneration)
                || StringUtils.isNotBlank(deviceGeneration) && StringUtils.isBlank(scannedGeneration)
                || !StringUtils.equalsIgnoreCase(deviceGeneration, scannedGeneration)) {
            // Any difference fails here, including an empty string against null, because
            // equalsIgnoreCase treats those two as different.
            LOG.info("Check for same generation failed {} != {}", deviceGeneration, scannedGeneration);
            throw new DeviceTypeChangedException();
        }
    }

    /**
     * Compares the radio module types, ignoring case.
     *
     * @param deviceRadioModuleType
     *            radio module type of the device model
     * @param scannedRadioModuleType
     *            radio module type found by the scan
     * @throws DeviceTypeChangedException
     *             if the radio module types differ
     */
    private void checkRadioModuleType(final String deviceRadioModuleType, final String scannedRadioModuleType)
            throws DeviceTypeChangedException {
        if (!StringUtils.equalsIgnoreCase(deviceRadioModuleType, scannedRadioModuleType)) {
            // The log prints the scanned value first, then the model value.
            LOG.info("Check for same radio module type failed: {} != {}", scannedRadioModuleType, deviceRadioModuleType);
            throw new DeviceTypeChangedException();
        }
    }

}
