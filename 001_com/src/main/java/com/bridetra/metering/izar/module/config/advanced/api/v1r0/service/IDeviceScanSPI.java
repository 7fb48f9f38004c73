package com.bridetra.metering.izar.module.config.advanced.api.v1r0.service;

import com.bridetra.metering.izar.annotation.MarkerTag;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumScanTimingSelection;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IScanResult;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.EnumOpticalHead;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.exception.ScanException;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.exception.ScanFatalException;

/**
 * Utility methods to create a scan result
 * from an optical head.
 */
@MarkerTag
public interface IDeviceScanSPI {

    /**
     * Scans all connected devices with a given optical head.
     *
     * @param communicationSettings The configuration communication settings
     * @param timingSelection       The optical head specific MinimumTimeselector setting
     * @param taskController        The task controller
     * @return The optical head scan result
     * @throws ScanFatalException When no device could be scanned
     * @throws ScanException      when some devices could not be scanned
     */
    IScanResult scanDevicesWithOptohead(ConfigurationCommunicationSettings communicationSettings,
                                        EnumScanTimingSelection timingSelection, ITaskController taskController)
            throws ScanException, ScanFatalException;

    /**
     * Creates a manual scan result for a priosA device.
     *
     * @param opticalHead        The optical head
     * @param deviceManufacturer The device manufacturer
     * @param deviceType         The device model
     * @param compensationValue  The compensation value of the model
     * @param encryptionType     The encryption type, which is supported by the model
     * @param deviceId           The device id from the device model
     * @param manufacturerId     The manufacturer id from the device model
     * @return The new scan information
     */
    IScanResult createPriosAManualScanResult(EnumOpticalHead opticalHead, String deviceManufacturer,
                                             String deviceType, String compensationValue, String encryptionType,
                                             String deviceId, String manufacturerId);

    /**
     * Creates a manual scan result for a priosB device.
     *
     * @param opticalHead        The optical head
     * @param deviceManufacturer The device manufacturer
     * @param deviceType         The device model
     * @param compensationValue  The compensation value of the model
     * @param encryptionType     The encryption type, which is supported by the model
     * @param deviceId           The device id from the device model
     * @param configPassword     The config password
     * @param configUserId       The config user id to login into config mode
     * @param clearPassword      The clear password
     * @return The new scan information
     */
    IScanResult createPriosBManualScanResult(EnumOpticalHead opticalHead, String deviceManufacturer,
                                             String deviceType, String compensationValue, String encryptionType,
                                             String deviceId, String configPassword, String configUserId,
                                             String clearPassword);

    /**
     * Creates a manual scan result for a HyGroup device.
     *
     * @param opticalHead        The optical head
     * @param deviceManufacturer The device manufacturer
     * @param deviceType         The device model
     * @param compensationValue  The compensation value of the model
     * @param encryptionType     The encryption type, which is supported by the model
     * @param deviceId           The device id from the device model
     * @param manufacturerId     The manufacturer id from the device model
     * @param deviceAddress      The device address used to connect to the device using infrared.
     * @param accessCode         The access code of the device
     * @return The new scan information
     */
    IScanResult createHyGroupManualScanResult(EnumOpticalHead opticalHead, String deviceManufacturer,
                                              String deviceType, String compensationValue, String encryptionType,
                                              String deviceId, String manufacturerId, String deviceAddress,
                                              String accessCode);
}
