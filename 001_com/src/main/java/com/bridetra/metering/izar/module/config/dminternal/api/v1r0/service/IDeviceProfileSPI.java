package com.bridetra.metering.izar.module.config.dminternal.api.v1r0.service;

import com.bridetra.metering.izar.annotation.MarkerTag;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.Pair;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.IDeviceHandle;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameter;
import com.bridetra.metering.izar.module.config.dminternal.api.v1r0.bean.profile.IDeviceProfileHandle;

import java.util.List;
import java.util.Map;

/**
 * Interface for Profile Provider Services, providing methods to handle device profiles.
 */
@MarkerTag
public interface IDeviceProfileSPI
{
    /**
     * Applies a DeviceProfile to a Device.
     * 
     * @param profile the DeviceProfile which should be set.
     * @param device the device where to apply the profile.
     */
    void applyProfile(IDeviceProfileHandle profile, IDeviceHandle device);

    /**
     * Applies a DeviceProfile to a Device.
     * 
     * @param profile the profile which should be set.
     * @param device the device where to apply the profile.
     * @return the device with changed parameters, the list contains the changed parameters which was not stored in the profile.
     */
    Pair<IDeviceHandle, List<IParameter>> applyProfileCopy(IDeviceProfileHandle profile, IDeviceHandle device);

    /**
     * Creates a device based on a profile.
     * 
     * @param profile the profile values which should be used.
     * @return a pair containing the newly created device, and a list of changed parameters, which were not part of the profile.
     */
    Pair<IDeviceHandle, List<IParameter>> createDeviceFromProfile(IDeviceProfileHandle profile);

    /**
     * Creates a Profile of the parameters of given Device.
     * 
     * @param device the device source of the profile.
     * @param type the type of profile which should be created.
     * @return the created profile.
     */
    IDeviceProfileHandle createProfile(IDeviceHandle device, final IDeviceProfileHandle.EnumProfileType type);

    /**
     * Checks if a parameter is part of a profile.
     * 
     * @param profile the device handle where to search.
     * @param parameter the parameter which should be found in the profile.
     * @return true, if the parameter was equal to a changeable parameter in the profile, false otherwise.
     */
    boolean isInProfile(IDeviceHandle profile, IParameter parameter);

    /**
     * Merges two profiles.
     * 
     * @param profileA the first profile, which will be overwritten by profileB.
     * @param profileB the second profile, which overwrites profileA.
     * @return the merged profile.
     */
    IDeviceProfileHandle mergeProfiles(IDeviceProfileHandle profileA, IDeviceProfileHandle profileB);

    /**
     * Sets the creation time of a profile.
     * 
     * @param profile the profile where to store the time.
     * @param millis the creation time in milliseconds in UTC time.
     */
    void setProfileCreationTime(IDeviceProfileHandle profile, long millis);

    /**
     * Sets a name for a profile.
     * 
     * @param profile the profile where to store the name.
     * @param name the name of the profile.
     */
    void setProfileName(IDeviceProfileHandle profile, final String name);

    /** Dumps the profile.
     * 
     * @param profile the profile to dump
     * @return the profile file contents
     */
    String dumpProfile(IDeviceProfileHandle profile);
    
    /**
     * Creates a profile named profileName from the given map of string keys to string values. This
     * interface fixes neither the key format nor what happens to keys it does not know; both are
     * left to the implementation.
     */
    IDeviceProfileHandle createFullProfileRDC(Map<String, String> portsParamsValuesCfg, String profileName);
}
