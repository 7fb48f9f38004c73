/*
 * Offers scan entry points. Three methods build ScanResult objects by hand from values typed in
 * for a device, each fixed to one protocol layer. The fourth runs a scan over the optical head by
 * delegating to the device interpreter service with the caller's settings, timing selection and
 * task controller.
 */
package com.bridetra.metering.izar.module.config.basic.impl.service;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumProtocolLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumScanTimingSelection;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IScanResult;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.EnumOpticalHead;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.exception.ScanException;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.exception.ScanFatalException;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.service.IDeviceScanSPI;
import com.bridetra.metering.izar.module.config.basic.impl.ConfigBasicBootstrap;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceServicesImpl;
import com.bridetra.metering.izar.module.internal.utils.scan.ScanResult;

public class DeviceScanImplV1R0 implements IDeviceScanSPI {

    /**
     * Default constructor.
     */
    public DeviceScanImplV1R0() {
        // Runs the module bootstrap on every construction, before any scan method can be called on
        // the instance.
        ConfigBasicBootstrap.INSTANCE.initialize();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IScanResult createPriosAManualScanResult(final EnumOpticalHead opticalHead, final String deviceId,
            final String manId, final String revision, final String medium, final String radioModul,
            final String generation) {
        // The ScanResult constructor takes fourteen positional arguments, several of them String,
        // so swapping two of them still compiles; fields this manual input does not provide are
        // passed as null.
        return new ScanResult<>(opticalHead,
                EnumProtocolLayer.PRIOS, null, deviceId, manId, revision, null, null, medium, radioModul, generation,
                null, null, new HexString(new byte[0]));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IScanResult createPriosBManualScanResult(final EnumOpticalHead opticalHead,
            final String networkIdentification, final String serialNumber, final String manId, final String revision,
            final String medium, final String radioModul, final String generation, final String protocolTelegram) {
        // Also tagged with the PRIOS layer, so the protocol layer alone does not tell A and B
        // results apart; only the argument positions differ.
        return new ScanResult<>(opticalHead,
                EnumProtocolLayer.PRIOS, null, networkIdentification, serialNumber, manId, null, null, radioModul,
                generation, protocolTelegram, null, null, new HexString(new byte[0]));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IScanResult createHyGroupManualScanResult(final EnumOpticalHead opticalHead,
            final String networkIdentification, final String serialNumber, final String manId, final String revision,
            final String medium, final String radioModul, final String generation, final String protocolTelegram) {
        // The only manual variant using HY_GROUP_IRDA, and the only one that fills the twelfth
        // argument with the fixed value "00".
        return new ScanResult<>(opticalHead,
                EnumProtocolLayer.HY_GROUP_IRDA, networkIdentification, null, serialNumber, manId, revision, medium,
                radioModul, generation, protocolTelegram, "00", null, new HexString(new byte[0]));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IScanResult scanDevicesWithOptohead(
            final ConfigurationCommunicationSettings optoHeadCommunicationSettings, final EnumScanTimingSelection scanTiming, final ITaskController controller)
            throws ScanException, ScanFatalException {
        // The controller, settings and timing are passed through unchanged, and ScanException or
        // ScanFatalException from the interpreter service propagate to the caller.
        return DeviceServicesImpl.INSTANCE.getDeviceInterpreterService().scan(controller, optoHeadCommunicationSettings, scanTiming);
    }

}
