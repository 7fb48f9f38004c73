/*
 * Builds device runtime data for a device, either from a scan result or from a device
 * identification. Both paths create a fresh DeviceRuntimeDataImpl, store the source object as its
 * creation item, look up static data through the device matcher, copy and hex-parse the identity
 * fields, and finally choose a user group from the licensed features. This order matters: copying
 * the scan fields can fall back to the matched static data, and the user group depends on that
 * static data's test lab feature. The scan path also records application layer and communication
 * settings, and for IrDA scans applies a status byte.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.model;

import com.bridetra.metering.izar.license.api.Feature;
import com.bridetra.metering.izar.license.api.LicenseService;
import com.bridetra.metering.izar.mobile.core.services.impl.device.exception.DeviceMatcher;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.DeviceRuntimeDataImpl;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumProtocolLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexStringException;
import com.bridetra.metering.izar.module.common.api.v1r0.mbus.Manufacturer;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.devicedata.EnumDeviceDataKey;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.devicedata.IDeviceIdentification;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.UserGroup;
import com.bridetra.metering.izar.module.internal.iface.device.identification.IDeviceRuntimeData;
import com.bridetra.metering.izar.module.internal.iface.device.identification.IDeviceStaticData;
import com.bridetra.metering.izar.module.internal.iface.device.iface.IDeviceMatcherService;
import com.bridetra.metering.izar.module.internal.iface.device.iface.IDeviceMetaDataFactory;
import com.bridetra.metering.izar.module.internal.readout.address.prios.SappelPriosAddress;
import com.bridetra.metering.izar.module.internal.utils.scan.ScanResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

/**
 * A factory implementation for {@link IDeviceRuntimeData}.
 *
 */
public final class DeviceMetaDataFactory implements IDeviceMetaDataFactory {

	private static final Logger LOG = LoggerFactory.getLogger(DeviceMetaDataFactory.class);

	/**
	 * Shared instance; the constructor is private, so all callers of the interface methods use
	 * this object.
	 */
	public static final DeviceMetaDataFactory INSTANCE = new DeviceMetaDataFactory();

	/**
	 * When this is null, both matching helpers only log, leaving static data unset for the later
	 * steps.
	 */
	private static IDeviceMatcherService deviceMatcher = DeviceMatcher.INSTANCE;

	/** Radix for hexadecimal strings. */
	private static final int HEX_RADIX = 0x10;

	/**
	 * Checked in this order when choosing a user group: a licensed entry whose name equals the
	 * device's test lab feature gives ADJUSTMENT, and any licensed entry at all gives EXTENDED.
	 */
	private static final Feature[] TEST_LAB_FEATURES = { Feature.MOBILE_TESTLAB_HYDRUS, Feature.MOBILE_TESTLAB_SHARKY,
			Feature.MOBILE_TESTLAB_RAY6 };

	private DeviceMetaDataFactory() {
		// singleton, use INSTANCE
	}

	/**
	 * Set several properties related to the device
	 *
	 * @param runtimeData
	 *            The {@link DeviceRuntimeDataImpl} object to be filled
	 * @param device
	 *            The source for the device related information
	 *
	 * @param <T>
	 *            Type of the application layer.
	 */
	private static <T extends IApplicationLayer> void applyDeviceRecord(
			final DeviceRuntimeDataImpl<T, ScanResult<T>> runtimeData, final ScanResult<T> device) {

		// Read before any field is copied, so that it can serve as the manufacturer fallback
		// below; matchDeviceRecord must already have run.
		IDeviceStaticData staticData = runtimeData.getStaticData();
		runtimeData.setDeviceFabricationNumber(device.getFabricationNumber());
		// Version strings are hexadecimal, so "1A" becomes 26. A blank main version leaves the
		// existing value untouched, while blank sub, patch, radio module type and generation are
		// reset to null.
		if (StringUtils.isNotBlank(device.getMainVersion())) {
			runtimeData.setDeviceFirmwareVersionMain(Integer.valueOf(device.getMainVersion(), HEX_RADIX));
		}
		if (StringUtils.isNotBlank(device.getSubVersion())) {
			runtimeData.setDeviceFirmwareVersionSub(Integer.valueOf(device.getSubVersion(), HEX_RADIX));
		} else {
			runtimeData.setDeviceFirmwareVersionSub(null);
		}
		if (StringUtils.isNotBlank(device.getPatchVersion())) {
			runtimeData.setDeviceFirmwareVersionPatch(Integer.valueOf(device.getPatchVersion(), HEX_RADIX));
		} else {
			runtimeData.setDeviceFirmwareVersionPatch(null);
		}
		if (StringUtils.isNotBlank(device.getRadioModuleType())) {
			runtimeData.setDeviceRadioModuleType(Integer.valueOf(device.getRadioModuleType(), HEX_RADIX));
		} else {
			runtimeData.setDeviceRadioModuleType((Integer) null);
		}

		if (StringUtils.isNotBlank(device.getGeneration())) {
			runtimeData.setDeviceGeneration(Integer.valueOf(device.getGeneration(), HEX_RADIX));
		} else {
			runtimeData.setDeviceGeneration((Integer) null);
		}
		// If the scanned manufacturer is not valid hex, the manufacturer bytes from the matched
		// static data are used instead.
		try {
			runtimeData.setDeviceManufacturerBytes(new HexString(device.getManufacturer()));
		} catch (HexStringException ex) {
			LOG.error("Could not parse manufacturer " + device.getManufacturer() + ". Using manufacturer from static data.j", ex);
			runtimeData.setDeviceManufacturerBytes(staticData.getManufacturer());
		}

		// Unlike the fields above, medium has no blank check, so a blank or non-hex medium raises
		// NumberFormatException out of buildRuntimeData.
		runtimeData.setDeviceMedium(Integer.valueOf(device.getMedium(), HEX_RADIX));
		// The letter code derived from the manufacturer bytes decides which identity field is
		// filled: SPDE number or serial number, never both.
		String letterCode = Manufacturer.extractManufacturer(runtimeData.getDeviceManufacturerBytes().getByteArray());
		runtimeData.setDeviceManufacturerLetterCode(letterCode);
		if (StringUtils.equals(letterCode, "SAP")) {
			String spdeNumber = "";
			try {
				// Concatenates the generation hex, the medium hex and the serial number as
				// returned by HexString.getReverted, and formats the result as a
				// SappelPriosAddress.
				String tempSerial = device.getGeneration() + device.getMedium()
						+ HexString.getReverted(new HexString(device.getSerialNumber()));
				if (StringUtils.isNotBlank(tempSerial)) {
					spdeNumber = new SappelPriosAddress(HexString.getByteArray("304c"), HexString.getByteArray(tempSerial))
							.getFormattedAddress();
				}
			} catch (HexStringException ex) {
				// On a parse failure the SPDE number stays the empty string rather than null.
				LOG.error("Could not parse serial number " + device.getSerialNumber(), ex);
			}
			runtimeData.setDeviceSpdeNumber(spdeNumber);
			runtimeData.setDeviceSerialNumber((String) null);
		} else {
			runtimeData.setDeviceSerialNumber(device.getSerialNumber());
			runtimeData.setDeviceSpdeNumber((String) null);
		}
	}

	/**
	 * Set several properties related to the device
	 *
	 * @param runtimeData
	 *            The {@link DeviceRuntimeDataImpl} object to be filled
	 * @param deviceIdentification
	 *            The source for the device related information
	 *
	 * @param <L>
	 *            Type of the application layer.
	 * @param <T>
	 *            Type of the creation item.
	 */
	private static <L extends IApplicationLayer, T> void applyIdentification(
			final DeviceRuntimeDataImpl<L, T> runtimeData, final IDeviceIdentification deviceIdentification) {

		// Copied even when the key is absent, taking whatever get returns for a missing key.
		runtimeData.setDeviceFabricationNumber(deviceIdentification.get(EnumDeviceDataKey.PRODUCTION_NUMBER));
		// Same hex parsing as the scan path: main is only set when present, sub and patch are
		// cleared to null when absent.
		if (deviceIdentification.contains(EnumDeviceDataKey.FIRMWARE_MAIN)) {
			runtimeData.setDeviceFirmwareVersionMain(Integer.valueOf(deviceIdentification.get(EnumDeviceDataKey.FIRMWARE_MAIN),
					HEX_RADIX));
		}
		if (deviceIdentification.contains(EnumDeviceDataKey.FIRMWARE_SUB)) {
			runtimeData.setDeviceFirmwareVersionSub(Integer.valueOf(deviceIdentification.get(EnumDeviceDataKey.FIRMWARE_SUB),
					HEX_RADIX));
		} else {
			runtimeData.setDeviceFirmwareVersionSub(null);
		}
		if (deviceIdentification.contains(EnumDeviceDataKey.FIRMWARE_PATCH)) {
			runtimeData.setDeviceFirmwareVersionPatch(Integer.valueOf(deviceIdentification
					.get(EnumDeviceDataKey.FIRMWARE_PATCH), HEX_RADIX));
		} else {
			runtimeData.setDeviceFirmwareVersionPatch(null);
		}
		// Without MANUFACTURER_HEX the letter code below is derived from whatever manufacturer
		// bytes the runtime data already reports.
		if (deviceIdentification.contains(EnumDeviceDataKey.MANUFACTURER_HEX)) {
			runtimeData.setDeviceManufacturerBytes(new HexString(deviceIdentification
					.get(EnumDeviceDataKey.MANUFACTURER_HEX)));
		}
		String letterCode = Manufacturer.extractManufacturer(runtimeData.getDeviceManufacturerBytes().getByteArray());
		runtimeData.setDeviceManufacturerLetterCode(letterCode);
		// For SAP devices the GENERATION_HEX value is stored as radio module type, not generation,
		// and serial number and medium are not read.
		if (StringUtils.equals(letterCode, "SAP")) {
			if (deviceIdentification.contains(EnumDeviceDataKey.SPDE_ADDRESS)) {
				runtimeData.setDeviceSpdeNumber(deviceIdentification.get(EnumDeviceDataKey.SPDE_ADDRESS));
			}
			if (deviceIdentification.contains(EnumDeviceDataKey.GENERATION_HEX)) {
				runtimeData.setDeviceRadioModuleType(Integer.valueOf(deviceIdentification.get(EnumDeviceDataKey.GENERATION_HEX),
						HEX_RADIX));
			}
		} else {
			if (deviceIdentification.contains(EnumDeviceDataKey.SERIAL_NUMBER)) {
				runtimeData.setDeviceSerialNumber(deviceIdentification.get(EnumDeviceDataKey.SERIAL_NUMBER));
			}
			if (deviceIdentification.contains(EnumDeviceDataKey.MEDIUM_HEX)) {
				runtimeData.setDeviceMedium(Integer.valueOf(deviceIdentification.get(EnumDeviceDataKey.MEDIUM_HEX), HEX_RADIX));
			}
			// Outside the SAP branch generation is also guarded against a blank value, which the
			// SAP branch does not do before parsing.
			if (deviceIdentification.contains(EnumDeviceDataKey.GENERATION_HEX)) {
				if (StringUtils.isNotBlank(deviceIdentification.get(EnumDeviceDataKey.GENERATION_HEX))) {
					runtimeData.setDeviceGeneration(Integer.valueOf(deviceIdentification
							.get(EnumDeviceDataKey.GENERATION_HEX), HEX_RADIX));
				}
			}
		}
	}

	/**
	 * Looks up the static data of the scanned device via the device matcher.
	 *
	 * @param <T>
	 *            Type of the application layer.
	 * @param runtimeData
	 *            The {@link DeviceRuntimeDataImpl} object to be filled
	 * @param device
	 *            The scanned device
	 */
	private static <T extends IApplicationLayer> void matchDeviceRecord(
			final DeviceRuntimeDataImpl<T, ScanResult<T>> runtimeData, final ScanResult<T> device) {

		// Static data then stays unset, and assignUserGroup falls back to an empty test lab
		// feature.
		if (deviceMatcher == null) {
			LOG.error("No match found for device");
		} else {
			runtimeData.setStaticData(deviceMatcher.searchDeviceProperties(device));
		}
	}

	/**
	 * Looks up the static data of the identified device via the device matcher.
	 *
	 * @param <L>
	 *            Type of the application layer.
	 * @param <T>
	 *            Type of the creation item.
	 * @param runtimeData
	 *            The {@link DeviceRuntimeDataImpl} object to be filled
	 * @param deviceIdentification
	 *            The identification of the device
	 */
	private static <L extends IApplicationLayer, T> void matchIdentification(
			final DeviceRuntimeDataImpl<L, T> runtimeData, final IDeviceIdentification deviceIdentification) {

		if (deviceMatcher == null) {
			LOG.error("No match found for device");
		} else {
			runtimeData.setStaticData(deviceMatcher.searchDeviceProperties(deviceIdentification));
		}
	}

	/**
	 * Assigns the {@link UserGroup} to the passed {@link IDeviceRuntimeData}.
	 * 
	 * @param deviceRuntimeData
	 *            the data of the device
	 */
	private static void assignUserGroup(final IDeviceRuntimeData<?, ?> deviceRuntimeData) {
		// Groups are tried in precedence order: BRIDETRA_METERING_INTERNAL, ADJUSTMENT, EXTENDED
		// by test lab license, EXTENDED by expert license, and STANDARD otherwise. For example,
		// with only MOBILE_TESTLAB_SHARKY licensed and a device test lab feature of
		// "MOBILE_TESTLAB_HYDRUS", no ADJUSTMENT match is found, but the license still yields
		// EXTENDED.
		IDeviceStaticData staticData = deviceRuntimeData.getStaticData();
		// An empty default makes the ADJUSTMENT check skip devices without static data or without
		// a test lab feature.
		String testLabFeature = "";
		if (staticData == null) {
			LOG.warn("No static data about device available.");
		} else {
			testLabFeature = staticData.getTestLabFeature();
		}

		UserGroup availableGroup = null;

		LicenseService licenseService = LicenseService.getInstance();

		if (licenseService.hasFeature(Feature.MOBILE_DM_INTERNAL)) {
			availableGroup = UserGroup.BRIDETRA_METERING_INTERNAL;
		}

		if ((availableGroup == null) && StringUtils.isNotBlank(testLabFeature)) {
			for (Feature feature : TEST_LAB_FEATURES) {
				// The device's test lab feature string is compared with the enum constant's name.
				if (licenseService.hasFeature(feature) && StringUtils.equals(testLabFeature, feature.name())) {
					availableGroup = UserGroup.ADJUSTMENT;
					break;
				}
			}
		}

		if (availableGroup == null) {
			boolean useExtended = false;
			// ORs over every test lab feature, so a license for any one of them is enough.
			for (Feature feature : TEST_LAB_FEATURES) {
				useExtended |= licenseService.hasFeature(feature);
			}
			if (useExtended) {
				availableGroup = UserGroup.EXTENDED;
			}
		}

		if (availableGroup == null) {
			if (licenseService.hasFeature(Feature.MOBILE_EXPERT) || licenseService.hasFeature(Feature.CONFIG_EXPERT)) {
				availableGroup = UserGroup.EXTENDED;
			}
		}

		// Guarantees a non-null group is always set.
		if (availableGroup == null) {
			availableGroup = UserGroup.STANDARD;
		}

		deviceRuntimeData.setAvailableUserGroup(availableGroup);
	}

	/**
	 * Build {@link DeviceRuntimeDataImpl}.
	 *
	 * @param <T>
	 *            the application layer
	 * @param device
	 *            the reference to the device
	 * @param connectionInformation
	 *            the configuration
	 *
	 * @return the filled runtime data
	 */
	public static <T extends IApplicationLayer> DeviceRuntimeDataImpl<T, ScanResult<T>> buildRuntimeData(
			final ScanResult<T> device, final ConfigurationCommunicationSettings connectionInformation) {

		final DeviceRuntimeDataImpl<T, ScanResult<T>> deviceObject = new DeviceRuntimeDataImpl<T, ScanResult<T>>();
		deviceObject.setCreationItem(device);
		deviceObject.setApplicationLayer(device.getApplicationLayer());
		// The scan's application layer is stored as both the general and the specific layer.
		deviceObject.setSpecificApplicationLayer(device.getApplicationLayer());
		// Matching runs before the fields are copied, because applyDeviceRecord may fall back to
		// the matched static data's manufacturer bytes.
		matchDeviceRecord(deviceObject, device);
		applyDeviceRecord(deviceObject, device);
		deviceObject.setCommunicationSettings(connectionInformation);
		// Runs after matching so that the static data's test lab feature is available.
		assignUserGroup(deviceObject);

		if (device.getProtocolLayer() == EnumProtocolLayer.HY_GROUP_IRDA) {
			// IrDA scan results may carry an M-Bus status byte
			if (StringUtils.isNotBlank(device.getDeviceStatus())) {
				// Only the first byte of the status hex string is used; "04FF" gives 0x04.
				byte statusSelected = HexString.getByteArray(device.getDeviceStatus())[0];
				DeviceServiceUtilImpl.INSTANCE.setStatusByMBusStatusByte(deviceObject, statusSelected);
			}

		}

		return deviceObject;

	}

	@Override
	public final <L extends IApplicationLayer, T> IDeviceRuntimeData<L, T> createDeviceRuntimeData(final T connection,
			final IDeviceIdentification deviceIdentification) {

		// Unlike the scan path, no application layer, communication settings or status byte are
		// set here.
		final DeviceRuntimeDataImpl<L, T> deviceObject = new DeviceRuntimeDataImpl<L, T>();
		deviceObject.setCreationItem(connection);
		matchIdentification(deviceObject, deviceIdentification);
		applyIdentification(deviceObject, deviceIdentification);
		assignUserGroup(deviceObject);
		return deviceObject;

	}

	/*
	 * (non-Javadoc)
	 * @see com.bridetra.metering.izar.module.internal.iface.device.iface.IDeviceMetaDataFactory#createDeviceRuntimeData
	 */
	@Override
	public final <L extends IApplicationLayer> IDeviceRuntimeData<L, ScanResult<L>> createDeviceRuntimeData(final ScanResult<L> scanResult,
			final ConfigurationCommunicationSettings connectionInformation) {
		// Both interface paths for scan results share the static builder.
		return DeviceMetaDataFactory.buildRuntimeData(scanResult, connectionInformation);
	}

}
