/*
 * Extends the basic configuration settings with write credentials for three access paths, a user
 * role with its password and key counter, and a remote control flag. The three write credentials
 * are set and cleared together, with length checks when they are set. isSetWritePasswords reports
 * whether any of them is present.
 */
package com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.common;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.ConfigurationSettings;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;

/**
 * This class bundles additional options for the configuration process, such as write passwords, the user role and
 * the remote control mode.
 *
 */
@ApiBeanMarker
public final class ConfigurationSettingsAdv extends ConfigurationSettings {

	private HexString writeOpticalPassword;
	private HexString writeRealdataPriosKey;
	private HexString writeOpenmeteringKey;

	private String userRole;
	private String userRolePassword;

	private int userRoleKeyCounter;

	private boolean remoteControlMode;

	public ConfigurationSettingsAdv() {
	}

	/**
	 * Copies only what the base copy constructor copies, so the added fields keep their defaults
	 * of null, 0 and false. Java picks the constructor below instead whenever the argument's
	 * static type is ConfigurationSettingsAdv.
	 */
	public ConfigurationSettingsAdv(ConfigurationSettings origin) {
		super(origin);
	}

	public ConfigurationSettingsAdv(ConfigurationSettingsAdv origin) {
		super(origin);

		this.remoteControlMode = origin.remoteControlMode;

		this.userRole = origin.userRole;
		this.userRoleKeyCounter = origin.userRoleKeyCounter;
		this.userRolePassword = origin.userRolePassword;

		// The HexString references are assigned, not copied, so both objects point at the same
		// instances.
		this.writeOpenmeteringKey = origin.writeOpenmeteringKey;
		this.writeRealdataPriosKey = origin.writeRealdataPriosKey;
		this.writeOpticalPassword = origin.writeOpticalPassword;
	}

	public boolean isSetWritePasswords() {
		// True as soon as any one of the three credentials is non-null, even when the other two
		// are null.
		return (writeOpenmeteringKey != null) || (writeOpticalPassword != null) || (writeRealdataPriosKey != null);
	}

	/**
	 * Optical write password.
	 *
	 * @return The optical write password (8 bytes), or null if not set.
	 */
	public HexString getWriteOpticalPassword() {
		return this.writeOpticalPassword;
	}

	public HexString getWriteRealdataPriosKey() {
		return this.writeRealdataPriosKey;
	}

	public HexString getWriteOpenmeteringKey() {
		return this.writeOpenmeteringKey;
	}

	public void unsetWritePasswords() {
		this.writeOpticalPassword = null;
		this.writeRealdataPriosKey = null;
		this.writeOpenmeteringKey = null;
	}

	public void setWritePasswords(HexString writeOpticalPassword, HexString writeRealdataPriosKey,
			HexString writeOpenmeteringKey) throws DeviceException {
		// All three lengths are checked before any field is assigned, so a failing call leaves the
		// previous credentials untouched. A null argument skips its check and clears that
		// credential.
		if ((writeOpticalPassword != null) && (writeOpticalPassword.getByteCount() != 8)) {
			throw new DeviceException(EnumParameterErrorMessage.VALUE_INVALID_LENGTH,
					Integer.valueOf(writeOpticalPassword.getByteCount()));
		}

		if ((writeRealdataPriosKey != null) && (writeRealdataPriosKey.getByteCount() != 8)) {
			throw new DeviceException(EnumParameterErrorMessage.VALUE_INVALID_LENGTH,
					Integer.valueOf(writeRealdataPriosKey.getByteCount()));
		}

		// The open metering key needs 16 bytes and the two others need 8. For example, a 12-byte
		// value here throws, with 12 as the reported length.
		if ((writeOpenmeteringKey != null) && (writeOpenmeteringKey.getByteCount() != 16)) {
			throw new DeviceException(EnumParameterErrorMessage.VALUE_INVALID_LENGTH,
					Integer.valueOf(writeOpenmeteringKey.getByteCount()));
		}

		this.writeOpticalPassword = writeOpticalPassword;
		this.writeRealdataPriosKey = writeRealdataPriosKey;
		this.writeOpenmeteringKey = writeOpenmeteringKey;
	}

	public String getUserRole() {
		return this.userRole;
	}

	public void setUserRole(String userRole) {
		this.userRole = userRole;
	}

	public String getUserRolePassword() {
		return this.userRolePassword;
	}

	public void setUserRolePassword(String userRolePassword) {
		this.userRolePassword = userRolePassword;
	}

	public int getUserRoleKeyCounter() {
		return this.userRoleKeyCounter;
	}

	/**
	 * No range check is made, so any int, including a negative one, is stored.
	 */
	public void setUserRoleKeyCounter(int userRoleKeyCounter) {
		this.userRoleKeyCounter = userRoleKeyCounter;
	}

	/**
	 * returns remote control mode.
	 *
	 * @return true if the remote control mode is enabled
	 */
	public boolean isRemoteControlMode() {
		return remoteControlMode;
	}

	/**
	 * sets remote control mode
	 *
	 * @param remoteControlMode true to enable the remote control mode
	 */
	public void setRemoteControlMode(boolean remoteControlMode) {
		this.remoteControlMode = remoteControlMode;
	}
}
