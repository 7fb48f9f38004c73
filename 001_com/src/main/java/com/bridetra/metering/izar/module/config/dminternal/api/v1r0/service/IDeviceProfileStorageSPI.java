package com.bridetra.metering.izar.module.config.dminternal.api.v1r0.service;

import com.bridetra.metering.izar.annotation.MarkerTag;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.devicedata.IDeviceIdentification;
import com.bridetra.metering.izar.module.config.dminternal.api.v1r0.bean.profile.IDeviceProfileHandle;
import com.bridetra.metering.izar.module.config.dminternal.api.v1r0.bean.profile.ProfileConfig;
import com.bridetra.metering.izar.module.config.dminternal.api.v1r0.bean.profile.ProfileException;

import java.io.File;
import java.util.List;

/**
 * Represents the function of a device profile repository.
 */
@MarkerTag
public interface IDeviceProfileStorageSPI
{

    /**
     * Delete existing device profiles.
     * 
     * @param profiles the profiles that should get deleted.
     * @throws ProfileException error on deleting.
     */
    void deleteProfiles(IDeviceProfileHandle... profiles) throws ProfileException;

    /**
     * Delete existing device profiles.
     * 
     * @param profiles the profiles that should get deleted.
     * @throws ProfileException error on deleting.
     */
    void deleteProfiles(List<IDeviceProfileHandle> profiles) throws ProfileException;

    /**
     * Exports a DeviceProfile to a file.
     * 
     * @param profile the profile which should be exported.
     * @param file the file where the profile should be stored.
     * @throws ProfileException if a profile cannot be exported to the file.
     */
    void exportProfile(IDeviceProfileHandle profile, File file) throws ProfileException;

    /**
     * Get all device profiles.
     * 
     * @param allowedTypes restrict the returned profiles to this allowed types.
     * @return a list of all profiles which are stored a repository.
     */
    List<IDeviceProfileHandle> getAllProfiles(IDeviceProfileHandle.EnumProfileType... allowedTypes);

    /**
     * Query a device profile from a repository.
     * 
     * @param device the queried device.
     * @param allowedTypes restrict the returned profiles to this allowed types.
     * @return the list of profiles found in the store for this device.
     */
    List<IDeviceProfileHandle> getDeviceProfiles(IDeviceIdentification device, IDeviceProfileHandle.EnumProfileType... allowedTypes);

    /**
     * Get all device profiles for a given device type.
     * 
     * @param deviceIdentification to be searched for stored profiles.
     * @param allowedTypes restrict the returned profiles to this allowed types.
     * @return a list of found device type profiles.
     */
    List<IDeviceProfileHandle> getDeviceTypeProfiles(IDeviceIdentification deviceIdentification, IDeviceProfileHandle.EnumProfileType... allowedTypes);

    /**
     * Import the profile from file.
     * 
     * @param fileName name of the file.
     * @return the device profile bean.
     * @throws ProfileException error on import.
     */
    IDeviceProfileHandle importProfile(File fileName) throws ProfileException;

    /**
     * Store a device profile.
     * 
     * @param profiles the profiles that should get stored.
     * @throws ProfileException error on storing.
     */
    void storeProfiles(IDeviceProfileHandle... profiles) throws ProfileException;

    /**
     * Store a device profile.
     * 
     * @param profiles the profiles that should get stored.
     * @throws ProfileException error on storing.
     */
    void storeProfiles(List<IDeviceProfileHandle> profiles) throws ProfileException;
    
    /**
     * Hands the storage the snapshot settings to use: creation mode, auto-deletion mode and value,
     * and separator. A ProfileConfig left unchanged carries auto-deletion OFF, creation
     * EVERY_READOUT, value 400 and separator ".".
     */
    void setConfig(ProfileConfig conf);
}
