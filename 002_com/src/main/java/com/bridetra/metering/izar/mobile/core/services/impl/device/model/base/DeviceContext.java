/*
 * Describes one device connection as a mutable bean. Callers fill the public fields directly, and
 * the DeviceDescriptor getters return them as they are, each getter reading one field. The three
 * keys are kept private and can only be changed through setPasswords. setPasswords keeps the keys
 * all-or-none, and its flag is what isWritable reports.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.model.base;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.iface.device.descriptor.DeviceDescriptor;
import com.bridetra.metering.izar.module.internal.iface.device.descriptor.DeviceMetadata;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.UserGroup;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.DeviceErrorDesc;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

/**
 * Final, and every getter is final too, so the mapping from interface methods to fields cannot be
 * overridden.
 */
public final class DeviceContext<L extends IApplicationLayer, I> implements DeviceDescriptor<L, I> {

	public static final Logger LOG = LoggerFactory.getLogger(DeviceContext.class);

	public I value;
	public Integer generation;
	public Integer radioModuleType;
	public Integer manufacturer;
	public String deviceKey;
	public String packageName;
	public DeviceMetadata deviceInfo;
	public Integer subVersion;
	public Integer patchVersion;
	public Integer mainVersion;
	public List<DeviceErrorDesc> errors;
	public String name;
	public HexString address;
	/**
	 * Defaults to STANDARD, so getUserGroup returns a value even if no caller assigns one.
	 */
	public UserGroup userGroup = UserGroup.STANDARD;
	public boolean authenticated;
	public HexString meterKey;
	public String meterName;
	public boolean encrypted;
	public boolean compressed;
	public IApplicationLayer applicationLayer;
	/**
	 * True only while all three keys below are stored; set and cleared only by setPasswords.
	 */
	private boolean passwordsSet;
	private HexString password1;
	private HexString password2;
	private HexString password3;

	/**
	 * For example, (a, b, c) stores all three and enables writing; (null, null, null) clears them
	 * and disables writing; (a, b, null) logs an error and keeps whatever keys and flag were there
	 * before.
	 */
	public final void setPasswords(final HexString k1, final HexString k2, final HexString k3) {
		if (k1 == null && k2 == null && k3 == null) {
			password1 = null;
			password2 = null;
			password3 = null;
			passwordsSet = false;
		} else {
			if (k1 != null && k2 != null && k3 != null) {
				password1 = k1;
				password2 = k2;
				password3 = k3;
				passwordsSet = true;
			} else {
				// A partial set is rejected without touching the stored keys, so an earlier full
				// set remains in force.
				LOG.error("Either all passwords or none of them can be set."); //NON-NLS-1$
			}
		}
	}

	@Override
	public final IApplicationLayer getApplicationLayer() {
		return applicationLayer;
	}

	@Override
	public final UserGroup getUserGroup() {
		return userGroup;
	}

	@Override
	public final HexString getHexId() {
		return address;
	}

	/**
	 * Follows the flag, so it is true between a full setPasswords call and the next all-null call.
	 */
	@Override
	public final boolean isWritable() {
		return passwordsSet;
	}

	@Override
	public final HexString getKeyA() {
		return password1;
	}

	@Override
	public final HexString getKeyB() {
		return password2;
	}

	@Override
	public final HexString getKeyC() {
		return password3;
	}

	@Override
	public final I getAttribute() {
		return value;
	}

	@Override
	public final String getDescription() {
		return name;
	}

	@Override
	public final Integer getPriority() {
		return generation;
	}

	@Override
	public final Integer getChannel() {
		return radioModuleType;
	}

	@Override
	public final Integer getPort() {
		return manufacturer;
	}

	@Override
	public final String getLabel() {
		return deviceKey;
	}

	@Override
	public final String getNote() {
		return packageName;
	}

	@Override
	public final DeviceMetadata getIdentity() {
		return deviceInfo;
	}

	@Override
	public final Integer getTimeout() {
		return subVersion;
	}

	@Override
	public final Integer getRetryCount() {
		return patchVersion;
	}

	@Override
	public final Integer getBaudRate() {
		return mainVersion;
	}

	@Override
	public final HexString getSerialNumber() {
		return meterKey;
	}

	@Override
	public final String getModelName() {
		return meterName;
	}

	@Override
	public final boolean isEnabled() {
		return encrypted;
	}

	@Override
	public final boolean isReadable() {
		return compressed;
	}

	@Override
	public final List<DeviceErrorDesc> getErrorDescriptions() {
		return errors;
	}

}
