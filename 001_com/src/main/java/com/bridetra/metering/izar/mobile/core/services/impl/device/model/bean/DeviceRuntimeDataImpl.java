/*
 * Collects data about one device gathered at run time: identification numbers, firmware version
 * parts, manufacturer codes, communication password and settings, write keys, user role, status
 * list and the RAM data of the last readout. Two type parameters let callers keep a
 * protocol-specific application layer (L) and a creation item of any type (I) without casts.
 * Almost every member is a plain getter or setter that stores the given value, null included. The
 * exceptions are the user group, which can be set only once, and the write keys, which are set
 * together with a flag.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.iface.device.common.IReadonlyRamData;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.EnumUserRole;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.UserGroup;
import com.bridetra.metering.izar.module.internal.iface.device.identification.IDeviceRuntimeData;
import com.bridetra.metering.izar.module.internal.iface.device.identification.IDeviceStaticData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.DeviceErrorDesc;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DeviceRuntimeDataImpl<L extends IApplicationLayer, I> implements IDeviceRuntimeData<L, I> {

	/**
	 * Used only to report a second attempt to set the user group.
	 */
	private static final Logger logger = LoggerFactory.getLogger(DeviceRuntimeDataImpl.class);

	/**
	 * Kept apart from specificApplicationLayer, and each has its own setter. The two can therefore
	 * hold different objects, or one can be null while the other is set.
	 */
	private IApplicationLayer applicationLayer;
	private L specificApplicationLayer;
	
	/**
	 * Getters see STANDARD until setAvailableUserGroup runs. availableUserGroupSet tells that
	 * default apart from an explicit choice of STANDARD.
	 */
	private UserGroup availableUserGroup = UserGroup.STANDARD;
	private boolean availableUserGroupSet;
	private HexString communicationPassword;

	/**
	 * Becomes true the first time setWriteKeys runs, and no public method sets it back to false.
	 */
	private boolean writePasswords;
	private HexString writeOpticalPassword;
	private HexString writeRealdataPriosKey;
	private HexString writeOpenMeteringKey;

	private ConfigurationCommunicationSettings communicationSettings;
	/**
	 * Typed by the class parameter I, so getCreationItem returns the stored item without a cast.
	 */
	private I creationItem;

	/**
	 * Boxed types let these values stay null until their setter runs.
	 */
	private String deviceFabricationNumber;
	private Integer deviceGeneration;
	private Integer deviceMedium;
	private Integer deviceRadioModuleType;
	private String deviceSerialNumber;
	private String deviceSpdeNumber;
	private IDeviceStaticData staticData;

	/**
	 * The three firmware version parts are separate fields, and nothing here combines them into
	 * one version value.
	 */
	private Integer deviceFirmwareVersionMain;
	private Integer deviceFirmwareVersionPatch;
	private Integer deviceFirmwareVersionSub;
	private HexString deviceManufacturerBytes;
	private String deviceManufacturerLetterCode;
	private String deviceOwnershipNumber;

	private String runtimeUiPrefix;
	/**
	 * The list passed to setStatus is stored and returned as is, so callers share the same list
	 * object.
	 */
	private List<DeviceErrorDesc> status;
	private EnumUserRole userRole;
	private IReadonlyRamData lastReadoutRamData;

	/**
	 * All three keys are replaced in one call, and the flag is raised even if every key passed is
	 * null. So isWritePasswords tells that this method ran, not that the keys hold values.
	 */
	public void setWriteKeys(HexString writeOpticalPassword, HexString writeRealdataPriosKey,
			HexString writeOpenMeteringKey) {
		this.writeOpticalPassword = writeOpticalPassword;
		this.writeRealdataPriosKey = writeRealdataPriosKey;
		this.writeOpenMeteringKey = writeOpenMeteringKey;
		writePasswords = true;
	}

	@Override
	public void setAvailableUserGroup(UserGroup group) {
		// The first call wins. A later call only logs an error and returns, leaving the earlier
		// group in place: set(A) then set(B) keeps A.
		if (availableUserGroupSet) {
			logger.error("Cannot set user group! It has already been set.");
			return;
		}
		// The flag is raised for a null group too, so even setAvailableUserGroup(null) blocks
		// every later change.
		availableUserGroupSet = true;
		this.availableUserGroup = group;
	}

	/**
	 * This method returns the application layer of the {@link DeviceRuntimeDataImpl}.
	 * 
	 * @return the {@link IApplicationLayer}
	 */
	@Override
	public IApplicationLayer getApplicationLayer() {
		return applicationLayer;
	}

	@Override
	public L getSpecificApplicationLayer() {
		return specificApplicationLayer;
	}

	@Override
	public UserGroup getAvailableUserGroup() {
		return availableUserGroup;
	}

	@Override
	public boolean isAvailableUserGroupSet() {
		return availableUserGroupSet;
	}

	@Override
	public HexString getCommunicationPassword() {
		return communicationPassword;
	}

	@Override
	public boolean isWritePasswords() {
		return writePasswords;
	}

	@Override
	public HexString getWriteOpticalPassword() {
		return writeOpticalPassword;
	}

	@Override
	public HexString getWriteRealdataPriosKey() {
		return writeRealdataPriosKey;
	}

	@Override
	public HexString getWriteOpenMeteringKey() {
		return writeOpenMeteringKey;
	}

	@Override
	public ConfigurationCommunicationSettings getCommunicationSettings() {
		return communicationSettings;
	}

	/**
	 * This method returns the creation item of the {@link DeviceRuntimeDataImpl}.
	 * 
	 * @return the creation item
	 */
	@Override
	public I getCreationItem() {
		return creationItem;
	}

	@Override
	public String getDeviceFabricationNumber() {
		return deviceFabricationNumber;
	}

	@Override
	public Integer getDeviceGeneration() {
		return deviceGeneration;
	}

	@Override
	public Integer getDeviceMedium() {
		return deviceMedium;
	}

	@Override
	public Integer getDeviceRadioModuleType() {
		return deviceRadioModuleType;
	}

	@Override
	public String getDeviceSerialNumber() {
		return deviceSerialNumber;
	}

	@Override
	public String getDeviceSpdeNumber() {
		return deviceSpdeNumber;
	}

	@Override
	public IDeviceStaticData getStaticData() {
		return staticData;
	}

	@Override
	public Integer getDeviceFirmwareVersionMain() {
		return deviceFirmwareVersionMain;
	}

	@Override
	public Integer getDeviceFirmwareVersionPatch() {
		return deviceFirmwareVersionPatch;
	}

	@Override
	public Integer getDeviceFirmwareVersionSub() {
		return deviceFirmwareVersionSub;
	}

	@Override
	public HexString getDeviceManufacturerBytes() {
		return deviceManufacturerBytes;
	}

	@Override
	public String getDeviceManufacturerLetterCode() {
		return deviceManufacturerLetterCode;
	}

	@Override
	public String getDeviceOwnershipNumber() {
		return deviceOwnershipNumber;
	}

	@Override
	public String getRuntimeUiPrefix() {
		return runtimeUiPrefix;
	}

	@Override
	public List<DeviceErrorDesc> getStatus() {
		return status;
	}

	@Override
	public EnumUserRole getUserRole() {
		return userRole;
	}

	@Override
	public IReadonlyRamData getLastReadoutRamData() {
		return lastReadoutRamData;
	}

	/**
	 * This method sets the application layer of the {@link DeviceRuntimeDataImpl}.
	 * 
	 * @param applicationLayer
	 *            An {@link IApplicationLayer}
	 */
	public void setApplicationLayer(final IApplicationLayer applicationLayer) {
		this.applicationLayer = applicationLayer;
	}

	public void setSpecificApplicationLayer(final L specificApplicationLayer) {
		this.specificApplicationLayer = specificApplicationLayer;
	}

	private void setAvailableUserGroupSet(final boolean availableUserGroupSet) {
		this.availableUserGroupSet = availableUserGroupSet;
	}

	@Override
	public void setCommunicationPassword(final HexString communicationPassword) {
		// Stored as given; unlike the write keys, setting the communication password raises no
		// flag.
		this.communicationPassword = communicationPassword;
	}

	public void setCommunicationSettings(final ConfigurationCommunicationSettings communicationSettings) {
		this.communicationSettings = communicationSettings;
	}

	/**
	 * Set the creation item.
	 * 
	 * @param item
	 *            the creation item
	 */
	public void setCreationItem(final I item) {
		this.creationItem = item;
	}

	public void setDeviceFabricationNumber(final String deviceFabricationNumber) {
		this.deviceFabricationNumber = deviceFabricationNumber;
	}

	public void setDeviceGeneration(final Integer deviceGeneration) {
		this.deviceGeneration = deviceGeneration;
	}

	public void setDeviceMedium(final Integer deviceMedium) {
		this.deviceMedium = deviceMedium;
	}

	public void setDeviceRadioModuleType(final Integer deviceRadioType) {
		this.deviceRadioModuleType = deviceRadioType;
	}

	public void setDeviceSerialNumber(final String deviceSerialNumber) {
		this.deviceSerialNumber = deviceSerialNumber;
	}

	public void setDeviceSpdeNumber(final String deviceSPDENumber) {
		this.deviceSpdeNumber = deviceSPDENumber;
	}

	public void setStaticData(IDeviceStaticData staticData) {
		this.staticData = staticData;
	}

	// Additional device information
	public void setDeviceFirmwareVersionMain(final Integer deviceFirmwareVersionMain) {
		this.deviceFirmwareVersionMain = deviceFirmwareVersionMain;
	}

	public void setDeviceFirmwareVersionPatch(final Integer deviceFirmwareVersionPatch) {
		this.deviceFirmwareVersionPatch = deviceFirmwareVersionPatch;
	}

	public void setDeviceFirmwareVersionSub(final Integer deviceFirmwareVersionSub) {
		this.deviceFirmwareVersionSub = deviceFirmwareVersionSub;
	}

	public void setDeviceManufacturerBytes(final HexString deviceManufacterBytes) {
		this.deviceManufacturerBytes = deviceManufacterBytes;
	}

	public void setDeviceManufacturerLetterCode(final String deviceManufacterLetterCode) {
		this.deviceManufacturerLetterCode = deviceManufacterLetterCode;
	}

	@Override
	public void setDeviceOwnershipNumber(final String deviceOwnershipNumber) {
		this.deviceOwnershipNumber = deviceOwnershipNumber;
	}

	@Override
	public void setRuntimeUiPrefix(final String runtimeUiPrefix) {
		this.runtimeUiPrefix = runtimeUiPrefix;
	}

	public void setStatus(final List<DeviceErrorDesc> status) {
		this.status = status;
	}

	public void setUserRole(final EnumUserRole userRole) {
		this.userRole = userRole;
	}

	/**
	 * This method sets the ramData of the last optical readout.
	 * 
	 * @param lastReadoutRamData
	 *            Last readout ram data
	 */
	public void setLastReadoutRamData(final IReadonlyRamData lastReadoutRamData) {
		this.lastReadoutRamData = lastReadoutRamData;
	}

	private void setWritePasswords(boolean writePasswords) {
		this.writePasswords = writePasswords;
	}

	private void setWriteOpticalPassword(HexString writeOpticalPassword) {
		this.writeOpticalPassword = writeOpticalPassword;
	}

	private void setWriteRealdataPriosKey(HexString writeRealdataPriosKey) {
		this.writeRealdataPriosKey = writeRealdataPriosKey;
	}

	private void setWriteOpenMeteringKey(HexString writeOpenMeteringKey) {
		this.writeOpenMeteringKey = writeOpenMeteringKey;
	}
}
