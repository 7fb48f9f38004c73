package com.bridetra.metering.izar.module.internal.iface.device.identification;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.iface.device.common.IReadonlyRamData;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.EnumUserRole;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.UserGroup;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.DeviceErrorDesc;

import java.util.List;

/**
 * Contains all relevant infos about the runtime instance of a device, which is a class that is derived from
 * <code>...internal.iface.device.common.MeterDevice</code>.
 * 
 * @param <L>
 *            the application layer type
 * @param <I>
 *            the item what has been undergone scanning
 */
public interface IDeviceRuntimeData<L extends IApplicationLayer, I> {
	/**
	 * Gets the device status.
	 * 
	 * @return the status
	 */
	List<DeviceErrorDesc> getStatus();

	/**
	 * Gets the application layer.
	 * 
	 * @return the applicationLayer
	 */
	IApplicationLayer getApplicationLayer();

	/**
	 * Gets the current user group of this device. If the current setting is <code>null</code>, automatic determination
	 * based on password or PIN is used.
	 * 
	 * @return the available userGroup
	 */
	UserGroup getAvailableUserGroup();

	/**
	 * Gets the communication password.
	 * 
	 * @return the password
	 */
	HexString getCommunicationPassword();

	/**
	 * Gets the communication settings.
	 * 
	 * @return the requested settings
	 */
	ConfigurationCommunicationSettings getCommunicationSettings();

	/**
	 * Gets the result of the scanning. Can be {@link ScanResult} or {@link RAMData} depending on discriminator from
	 * {@link IDeviceRuntimeData}.<code>I</code>.
	 * 
	 * @return the item what has been undergone scanning
	 */
	I getCreationItem();

	/**
	 * Gets the device fabrication number (Geräteindentnummer).
	 * 
	 * @return the fabricationNumber
	 */
	String getDeviceFabricationNumber();

	/**
	 * Gets the device firmware version main.
	 * 
	 * @return the deviceFirmwareVersionMain
	 */
	Integer getDeviceFirmwareVersionMain();

	/**
	 * Gets the device firmware patch version.
	 * 
	 * @return the deviceFirmwareVersionPatch
	 */
	Integer getDeviceFirmwareVersionPatch();

	/**
	 * Gets the device firmware sub version.
	 * 
	 * @return the deviceFirmwareVersionSub
	 */
	Integer getDeviceFirmwareVersionSub();

	/**
	 * Gets the device generation.
	 * 
	 * @return the deviceGeneration
	 */
	Integer getDeviceGeneration();

	/**
	 * Gets the device manufacturer bytes.
	 * 
	 * @return the deviceManufacturerBytes
	 */
	HexString getDeviceManufacturerBytes();

	/**
	 * Gets the device manufacturer letter code.
	 * 
	 * @return the deviceManufacturerLetterCode
	 */
	String getDeviceManufacturerLetterCode();

	/**
	 * Gets the device medium.
	 * 
	 * @return the deviceMedium
	 */
	Integer getDeviceMedium();

	/**
	 * Gets the device radio module type.
	 * 
	 * @return the deviceRadioModuleType
	 */
	Integer getDeviceRadioModuleType();

	/**
	 * Gets the device serial number (Seriennummer).
	 * 
	 * @return the serialNumber
	 */
	String getDeviceSerialNumber();

	/**
	 * Gets the device spde number.
	 * 
	 * @return the deviceSpdeNumber
	 */
	String getDeviceSpdeNumber();

	/**
	 * Gets the device ownership number.
	 * 
	 * @return the deviceOwnershipNumber
	 */
	String getDeviceOwnershipNumber();

	/**
	 * Gets the specific application layer.
	 * 
	 * @return the specificApplicationLayer
	 */
	L getSpecificApplicationLayer();

	/**
	 * Gets the static data of this device.
	 * 
	 * @return the staticData
	 */
	IDeviceStaticData getStaticData();

	/**
	 * Returns whether the login group is set.
	 * 
	 * @return true if it is set
	 */
	boolean isAvailableUserGroupSet();

	/**
	 * Sets the user group of this device. If the current setting is <code>null</code>, automatic determination based on
	 * password or PIN is used.
	 * 
	 * @param userGroup
	 *            the userGroup to set
	 */
	void setAvailableUserGroup(UserGroup userGroup);

	/**
	 * Sets the communication password.
	 * 
	 * @param defaultPassword
	 *            the password to set
	 */
	void setCommunicationPassword(HexString defaultPassword);

	/**
	 * Sets the device ownership number.
	 * 
	 * @param ownershipNumber
	 *            the device ownership number
	 */
	void setDeviceOwnershipNumber(String ownershipNumber);

	/**
	 * Returns whether passwords are to set.
	 * 
	 * @return true if they are to set
	 */
	boolean isWritePasswords();

	/**
	 * Returns the optical password.
	 * 
	 * @return The Optical Password if defined in device config.xml, else null.
	 */
	HexString getWriteOpticalPassword();

	/**
	 * Returns the prios radio network key.
	 * 
	 * @return The prios radio network key if defined in device config.xml, else null.
	 */
	HexString getWriteRealdataPriosKey();

	/**
	 * Returns the open metering network key.
	 * 
	 * @return The open metering network key if defined in device config.xml, else null.
	 */
	HexString getWriteOpenMeteringKey();

	/**
	 * Gets the device UI prefix.
	 * 
	 * @return the deviceUIprefix
	 */
	String getRuntimeUiPrefix();

	/**
	 * Sets the ui prefix. NOTE this can be set for certain devices. (e.g. hy-group with emu)
	 * 
	 * @param uiPrefix
	 *            the uiPrefix to set
	 */
	void setRuntimeUiPrefix(String uiPrefix);

	/**
	 * Gets the user role, which is needed to get the permissions for parameter groups, parameters and operations.
	 * 
	 * @return the user role; {@code null} if unknown
	 */
	EnumUserRole getUserRole();

	/**
	 * Gets the ramdata which was readout at the last iteration.
	 * 
	 * @return the last readout ramdata.
	 */
	IReadonlyRamData getLastReadoutRamData();
}
