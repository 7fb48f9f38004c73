/*
 * Turns a scan result into a device handle. Runtime data is built from the scan and given a UI
 * prefix and a user role, and a device model is created from it. When the model uses the role
 * concept, a SITP application layer with key information and a secondary address is stacked on the
 * scanned layer. Model and identification data are then wrapped in a DeviceHandle, and the
 * advanced settings are stored for it. An unmatched scan yields null after a reserved layer is
 * released, and the two boolean checks ask DeviceMatcher for a matching static model.
 */
package com.bridetra.metering.izar.module.config.basic.impl.service;

import com.bridetra.metering.izar.mobile.core.services.impl.device.identification.DeviceDataFactory;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.DeviceMetaDataFactory;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.DeviceModelFactory;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.DeviceModelImpl;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.DeviceRuntimeDataImpl;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.DeviceStaticDataImpl;
import com.bridetra.metering.izar.mobile.core.services.impl.device.exception.DeviceMatcher;
import com.bridetra.metering.izar.module.common.api.v1r0.PrimaryModuleService;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumCommunicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumConnectionServiceStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IScanResult;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.IApplicationLayerSitp;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.SitpKeyInformation;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.mbus.MbusSecondaryAddress;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.IzarDeviceConfigService;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.common.ConfigurationSettingsAdv;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.IDeviceHandle;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.service.IDeviceFactorySPI;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.devicedata.IDeviceIdentification;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceRuntimeException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;
import com.bridetra.metering.izar.module.config.basic.impl.ConfigBasicBootstrap;
import com.bridetra.metering.izar.module.config.basic.impl.device.DeviceHandle;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.EnumUserRole;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.UserGroup;
import com.bridetra.metering.izar.module.internal.iface.device.exception.DeviceServiceInitialisationException;
import com.bridetra.metering.izar.module.internal.iface.device.identification.IDeviceStaticData;
import com.bridetra.metering.izar.module.internal.utils.scan.ScanResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

public class DeviceFactoryImplV1R0 implements IDeviceFactorySPI {

    private static final Logger logger = LoggerFactory.getLogger(DeviceFactoryImplV1R0.class);

    /**
     * Default constructor.
     */
    public DeviceFactoryImplV1R0() {
        // Runs the module bootstrap on every construction, before any factory method can be called
        // on the instance.
        ConfigBasicBootstrap.INSTANCE.initialize();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IDeviceHandle createDeviceHandle(final IScanResult scanResult) {
        // Delegates with a freshly constructed ConfigurationSettingsAdv, so role, password and
        // remote-control handling follow that object's defaults.
        return createDeviceHandle(scanResult, new ConfigurationSettingsAdv());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IDeviceHandle createDeviceHandle(final IScanResult iScanResult, final ConfigurationSettingsAdv settingsAdv) {
        // The cast requires the caller to pass the ScanResult implementation; any other
        // IScanResult fails with ClassCastException.
        final ScanResult scanResult = (ScanResult) iScanResult;
        // Fresh settings object handed to buildRuntimeData; it is not read again in this method.
        final ConfigurationCommunicationSettings newCommunicationSettings = new ConfigurationCommunicationSettings();

        // build up the ui object model
        DeviceModelImpl deviceModel = null;
        IDeviceIdentification deviceData = null;

        // The runtime data supplies the static data, application layer, manufacturer code and user
        // group used by every later step.
        final DeviceRuntimeDataImpl deviceRuntimeData = DeviceMetaDataFactory.INSTANCE.buildRuntimeData(scanResult, newCommunicationSettings);

        // Null static data means the scan matched no known device model, so no handle can be
        // built.
        if (deviceRuntimeData.getStaticData() == null) {
            // Unknown device
            final IApplicationLayer applicationLayer = scanResult.getApplicationLayer();
            // Only a layer still in RESERVED status is released, so the connection held by the
            // scan is not left reserved when null is returned.
            if (applicationLayer.getStatus() == EnumConnectionServiceStatus.RESERVED) {
                // release the application layer reserved by the scan
                applicationLayer.release();
            }
            return null;
        }

        // All three conditions must hold: an exact manufacturer letter code match
        // (StringUtils.equals gives false for a null code), the matching communication layer, and
        // the STANDARD user group.
        if (StringUtils.equals("TCH",
                deviceRuntimeData.getDeviceManufacturerLetterCode())
                && deviceRuntimeData.getApplicationLayer().getParams().getCommunicationLayer() == EnumCommunicationLayer.TECHEM
                && deviceRuntimeData.getAvailableUserGroup() == UserGroup.STANDARD) {
            deviceRuntimeData.setRuntimeUiPrefix("Techem");
        }

        // Checked after the manufacturer rule, so remote-control mode wins: a device matching both
        // ends up with the "RemoteControl" prefix.
        if (settingsAdv.isRemoteControlMode()) {
            deviceRuntimeData.setRuntimeUiPrefix("RemoteControl");
        }

        final EnumUserRole enumUserRole;
        final HexString userRolePassword;

        // A blank role string, whether null, empty or whitespace, leaves the role null, so the
        // runtime data keeps the role it already has.
        if (StringUtils.isBlank(settingsAdv.getUserRole())) {
            enumUserRole = null;
        } else {
            enumUserRole = EnumUserRole.getByName(settingsAdv.getUserRole());
        }

        // A blank password also leaves no password, which later blocks setting SITP key
        // information even when a role is given.
        if (StringUtils.isBlank(settingsAdv.getUserRolePassword())) {
            userRolePassword = null;
            logger.info("No role information available.");
        } else {
            userRolePassword = new HexString(settingsAdv.getUserRolePassword());
        }

        // Only an explicitly given role overwrites the role held by the runtime data.
        if (enumUserRole != null) {
            deviceRuntimeData.setUserRole(enumUserRole);
        }

        // create the ui object model
        try {
            // The checked initialisation exception is rethrown as an unchecked
            // DeviceRuntimeException that keeps its error code; the cast expects the factory to
            // return a DeviceModelImpl.
            deviceModel = (DeviceModelImpl) DeviceModelFactory.INSTANCE.createDeviceModel(deviceRuntimeData);
        } catch (final DeviceServiceInitialisationException e) {
            throw new DeviceRuntimeException(e.getErrorCode(), e);
        }

        final DeviceModelImpl deviceModelImpl = deviceModel;
        // Models without the role concept skip this block and keep the application layer from the
        // scan.
        if (deviceModelImpl.getStaticDeviceModel().isRoleConceptEnabled()) {
            final IApplicationLayer applayer = deviceRuntimeData.getApplicationLayer();
            // The settings object of the existing layer is modified in place and then handed to
            // createAppLayerOnTop.
            final ConfigurationCommunicationSettings newAppLayerSettings = applayer.getParams();

            // Key information needs both a role and a password; for example SERVICE with a
            // password gives key level 0x32 paired with that password.
            if (enumUserRole != null && userRolePassword != null) {
                int keyLevel;
                switch (enumUserRole) {
                    case REPAIR:
                        keyLevel = 0x30;
                        break;
                    case LABORATORY:
                        keyLevel = 0x31;
                        break;
                    case SERVICE:
                        keyLevel = 0x32;
                        break;
                    case UTILITY:
                        keyLevel = 0x33;
                        break;
                    // A role outside the four mapped ones fails with LOGIN_PASSWORD_INVALID
                    // instead of producing a key id.
                    default:
                        // none of the available levels has been selected
                        logger.error("Given role {} cannot be mapped to SITP key id", enumUserRole);
                        throw new DeviceRuntimeException(EnumDeviceErrorMessage.LOGIN_PASSWORD_INVALID);
                }
                newAppLayerSettings.setSitpKeyInformation(new SitpKeyInformation(keyLevel, userRolePassword));
            } else {
                // Only logs; the SITP layer is still created below, without key information set
                // here.
                logger.error(
                        "Cannot initialize handle. Meter uses role concept but mandatory user role information is not available.");
            }

            // The secondary address combines the runtime manufacturer bytes, the serial number
            // passed through HexString.getReverted, and single bytes taken from the scan's medium
            // and generation strings.
            final byte manufacturerCode[] = deviceRuntimeData.getDeviceManufacturerBytes().getByteArray();
            final byte devideIdentNumber[] = HexString.getReverted(new HexString(iScanResult.getSerialNumber())).getByteArray();
            // Only the first byte of the medium and generation hex strings is used; any further
            // bytes are ignored.
            final byte medium = HexString.getByteArray(iScanResult.getMedium())[0];
            final byte generation = HexString.getByteArray(iScanResult.getGenerationOrRadioModuleType())[0];

            newAppLayerSettings.setSitpDeviceAddress(new MbusSecondaryAddress(manufacturerCode, devideIdentNumber, medium, generation));
            
            // The new SITP layer is stacked on the scanned layer and stored as the runtime data's
            // specific application layer, before the device data is created from that runtime
            // data.
            final IApplicationLayerSitp sitpAppLayer = PrimaryModuleService.INSTANCE.getConnectionFactoryService()
                    .createAppLayerOnTop(IApplicationLayerSitp.class, deviceRuntimeData.getApplicationLayer(), newAppLayerSettings);
            deviceRuntimeData.setSpecificApplicationLayer(sitpAppLayer);
        }

        // create static device and runtime data to the model
        deviceData = DeviceDataFactory.INSTANCE.createDeviceData(deviceRuntimeData);

        // store settings adv to handle
        final IDeviceHandle final_deviceHandle = new DeviceHandle(deviceModel, deviceData);
        // Stores the advanced settings against the new handle through the default device util
        // service before the handle is returned.
        IzarDeviceConfigService.INSTANCE.getDefaultDeviceUtilService().setConfiguration(final_deviceHandle, settingsAdv);

        return final_deviceHandle;
    }

    /**
     * Determines if the device is configurable.
     * 
     * If no matching device model was found, then return is FALSE. That means, that the given
     * device is not configurable.
     */
    @Override
    public boolean isDeviceConfigurable(final IScanResult scanResult) {
        // Same cast requirement as in createDeviceHandle: only the ScanResult implementation is
        // accepted.
        final ScanResult result = (ScanResult) scanResult;

        // A scan counts as configurable exactly when DeviceMatcher finds a static model for it.
        final DeviceStaticDataImpl iModel = DeviceMatcher.INSTANCE.findModel(result);
        if (iModel == null) {
            return false;
        }

        return true;
    }

    /**
     * Determines if the role concept for this scan result is supported or not.
     *
     * @param iScanResult
     * @return true if role concept is supported otherwise false
     */
    @Override
    public boolean isRoleConceptSupported(IScanResult iScanResult) {
        final ScanResult scanResult = (ScanResult) iScanResult;
        // A scan with no matching model gives false rather than failing on the null result.
        final IDeviceStaticData staticData = DeviceMatcher.INSTANCE.findModel(scanResult);
        return staticData != null && staticData.isRoleConceptSupported();
    }
}
