/*
 * Describes one device type with values fixed at construction: generation, radio module type,
 * manufacturer, version parts, names and keys, device module, default retry and timeout settings,
 * optical protocol, feature flags and the names of RAM data. All fields are final except the UI
 * screen prefix, which setUiScreenPrefix can replace after construction. The constructor stores
 * each argument as passed, except that a null list of RAM data names becomes an empty one.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumProtocolLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.iface.device.EnumDeviceModule;
import com.bridetra.metering.izar.module.internal.iface.device.identification.IDeviceStaticData;
import com.bridetra.metering.izar.module.internal.utils.settings.RetryTimeoutSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.NonNull;

public final class DeviceStaticDataImpl implements IDeviceStaticData {

	public static final Integer UNDEFINED_VALUE = Integer.MAX_VALUE;
	public static final HexString BROADCAST_ADDRESS = new HexString(new int[]{255, 255});

	private final Integer generation;
	private final Integer radioModuleType;
	private final @NonNull HexString manufacturer;
	private final @NonNull Integer mainVersion;
	private final Integer subVersion;
	private final Integer patchVersion;
	private final @NonNull String name;
	private final @NonNull String packageName;
	private final @NonNull String deviceKey;
	private final @NonNull String deviceManufacturer;

	private final @NonNull EnumDeviceModule enumDeviceModule;

	private final RetryTimeoutSettings defaultCommunicationProperties;

	private final EnumProtocolLayer optoProtocol;
	/**
	 * The one field that is not final, because setUiScreenPrefix overwrites it.
	 */
	private String uiScreenPrefix;
	private final boolean enabled;

	private final String testLabFeature;
	/**
	 * Never null after construction, and read-only through this reference.
	 */
	private final List<String> ramDataNames;
	private final boolean roleConceptSupported;

	public DeviceStaticDataImpl(Integer generation, Integer radioModuleType, HexString manufacturer,
			Integer mainVersion, Integer subVersion, Integer patchVersion, String name, String packageName,
			String deviceKey, String deviceManufacturer, EnumDeviceModule enumDeviceModule,
			RetryTimeoutSettings defaultCommunicationProperties, EnumProtocolLayer optoProtocol, String uiScreenPrefix,
			boolean enabled, String testLabFeature, List<String> ramDataNames, boolean roleConceptSupported) {
		this.generation = generation;
		this.radioModuleType = radioModuleType;
		this.manufacturer = manufacturer;
		this.mainVersion = mainVersion;
		this.subVersion = subVersion;
		this.patchVersion = patchVersion;
		this.name = name;
		this.packageName = packageName;
		this.deviceKey = deviceKey;
		this.deviceManufacturer = deviceManufacturer;
		this.enumDeviceModule = enumDeviceModule;
		this.defaultCommunicationProperties = defaultCommunicationProperties;
		this.optoProtocol = optoProtocol;
		this.uiScreenPrefix = uiScreenPrefix;
		this.enabled = enabled;
		this.testLabFeature = testLabFeature;
		// Collections.unmodifiableList wraps the list rather than copying it. If a caller keeps
		// the list it passed and later changes it, the change shows here. Passing null gives an
		// empty, read-only list.
		this.ramDataNames = Collections.unmodifiableList(ramDataNames == null ? new ArrayList<>(0) : ramDataNames);
		this.roleConceptSupported = roleConceptSupported;
	}

	@Override
	public List<String> getRamDataNames() {
		// Wraps the view that is already read-only a second time. Callers still get a list that
		// rejects add and remove.
		return Collections.unmodifiableList(ramDataNames);
	}

	@Override
	public Integer getGeneration() {
		return generation;
	}

	@Override
	public Integer getRadioModuleType() {
		return radioModuleType;
	}

	@Override
	public @NonNull HexString getManufacturer() {
		return manufacturer;
	}

	@Override
	public @NonNull Integer getMainVersion() {
		return mainVersion;
	}

	@Override
	public Integer getSubVersion() {
		return subVersion;
	}

	@Override
	public Integer getPatchVersion() {
		return patchVersion;
	}

	@Override
	public @NonNull String getName() {
		return name;
	}

	@Override
	public @NonNull String getPackageName() {
		return packageName;
	}

	@Override
	public @NonNull String getDeviceKey() {
		return deviceKey;
	}

	@Override
	public @NonNull String getDeviceManufacturer() {
		return deviceManufacturer;
	}

	@Override
	public @NonNull EnumDeviceModule getEnumDeviceModule() {
		return enumDeviceModule;
	}

	@Override
	public RetryTimeoutSettings getDefaultCommunicationProperties() {
		return defaultCommunicationProperties;
	}

	@Override
	public EnumProtocolLayer getOptoProtocol() {
		return optoProtocol;
	}

	@Override
	public String getUiScreenPrefix() {
		return uiScreenPrefix;
	}

	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public String getTestLabFeature() {
		return testLabFeature;
	}

	@Override
	public boolean isRoleConceptSupported() {
		return roleConceptSupported;
	}

	@Override
	public void setUiScreenPrefix(String uiScreen) {
		// Accepts any value, null included, and replaces the prefix given to the constructor.
		this.uiScreenPrefix = uiScreen;
	}
}
