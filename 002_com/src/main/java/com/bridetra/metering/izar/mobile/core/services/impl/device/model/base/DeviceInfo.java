/*
 * Describes one device type as an immutable value. It holds version numbers, names, the device
 * module, default communication properties, and UI and RAM names, all fixed when it is built. The
 * constructor checks seven required arguments and throws a NullPointerException named after the
 * first one that is null, before assigning any field; the other values may be null.
 * ConstructorProperties names the parameters in order so that java.beans tools can rebuild an
 * instance from its properties.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.model.base;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumProtocolLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.communication.parameter.IParameterSet;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceModule;
import com.bridetra.metering.izar.module.internal.iface.device.descriptor.DeviceMetadata;

import java.beans.ConstructorProperties;

import lombok.NonNull;

/**
 * Immutable
 */
public final class DeviceInfo implements DeviceMetadata {

	/**
	 * A boxed Integer.MAX_VALUE, so no Integer version number can compare greater than it.
	 */
	public static final Integer MAX_VERSION = Integer.MAX_VALUE;
	/**
	 * A single two-byte HexString created when the class loads and shared by all users.
	 */
	public static final HexString BROADCAST_ADDRESS = new HexString(new int[] {0xff, 0xff});

	/**
	 * The Lombok NonNull markers document the requirement, and the explicit checks in the
	 * constructor enforce it.
	 */
	@NonNull public final HexString manufacturer;
	@NonNull public final Integer mainVersion;
	/**
	 * Unlike mainVersion, subVersion and patchVersion are optional and may be null.
	 */
	public final Integer subVersion;
	public final Integer patchVersion;
	@NonNull public final String name;
	@NonNull public final String packageName;
	@NonNull public final String deviceManufacturer;
	@NonNull private final DeviceModule enumDeviceModule;
	public final Integer generation;
	public final Integer radioModuleType;
	/**
	 * Optional and private, read only through getDefaultCommunicationProperties.
	 */
	private final IParameterSet defaultCommunicationProperties;
	public final EnumProtocolLayer optoProtocol;
	private final String uiScreenPrefix;
	public final boolean mBusSupported;
	private final String testLabFeature;
	private final String ramDataName;

	/**
	 * These names must stay in the same order as the constructor parameters, so adding a parameter
	 * means adding its name at the same position.
	 */
	@ConstructorProperties({"generation", "radioModuleType", "manufacturer", "mainVersion", "subVersion",
			"patchVersion", "name", "packageName", "deviceKey", "deviceManufacturer", "enumDeviceModule",
			"defaultCommunicationProperties", "optoProtocol", "uiScreenPrefix", "mBusSupported", "testLabFeature",
			"ramDataName"})
	public DeviceInfo(Integer generation, Integer radioModuleType, @NonNull HexString manufacturer,
			@NonNull Integer mainVersion, Integer subVersion, Integer patchVersion, @NonNull String name,
			@NonNull String packageName, @NonNull String deviceKey, @NonNull String deviceManufacturer,
			@NonNull DeviceModule enumDeviceModule, IParameterSet defaultCommunicationProperties,
			EnumProtocolLayer optoProtocol, String uiScreenPrefix, boolean mBusSupported, String testLabFeature,
			String ramDataName) {
		// The checks run in parameter order, so when several required arguments are null the
		// exception names the first one, for example manufacturer before name.
		if (manufacturer == null) {
			throw new NullPointerException("manufacturer");
		}
		if (mainVersion == null) {
			throw new NullPointerException("mainVersion");
		}
		if (name == null) {
			throw new NullPointerException("name");
		}
		if (packageName == null) {
			throw new NullPointerException("packageName");
		}
		if (deviceKey == null) {
			throw new NullPointerException("deviceKey");
		}
		if (deviceManufacturer == null) {
			throw new NullPointerException("deviceManufacturer");
		}
		if (enumDeviceModule == null) {
			throw new NullPointerException("enumDeviceModule");
		}
		// Fields are assigned only after every check has passed, so a rejected call leaves no
		// partly filled object.
		this.generation = generation;
		this.radioModuleType = radioModuleType;
		this.manufacturer = manufacturer;
		this.mainVersion = mainVersion;
		this.subVersion = subVersion;
		this.patchVersion = patchVersion;
		this.name = name;
		this.packageName = packageName;
		this.deviceManufacturer = deviceManufacturer;
		this.enumDeviceModule = enumDeviceModule;
		this.defaultCommunicationProperties = defaultCommunicationProperties;
		this.optoProtocol = optoProtocol;
		this.uiScreenPrefix = uiScreenPrefix;
		this.mBusSupported = mBusSupported;
		this.testLabFeature = testLabFeature;
		this.ramDataName = ramDataName;
	}

	@Override
	@NonNull
	public final HexString getManufacturer() {
		return manufacturer;
	}

	@Override
	@NonNull
	public final String getName() {
		return name;
	}

	@Override
	@NonNull
	public final DeviceModule getEnumDeviceModule() {
		return enumDeviceModule;
	}

	@Override
	public final IParameterSet getDefaultCommunicationProperties() {
		return defaultCommunicationProperties;
	}

	@Override
	public final String getUiScreenPrefix() {
		return uiScreenPrefix;
	}

	@Override
	public final String getTestLabFeature() {
		return testLabFeature;
	}

	@Override
	public final String getRamDataName() {
		return ramDataName;
	}

}
