/*
 * Loads device model descriptions from properties resources supplied by IDeviceModelSPI service
 * providers, skipping providers whose license feature is absent, and matches incoming device data
 * against them. initialize must run first to fill modelsByDevice; before that, or without the
 * CONFIG_BASIC feature, every search returns null. The three searchDeviceProperties overloads take
 * a scan result, a device identification or a meter device, and each walks the registered models
 * through its own adapter method into the shared matches routine. That routine compares protocol
 * layer, manufacturer, generation or radio module type and hex versions, where "*" entries in the
 * files act as wildcards. Scan searches also cache the last model they found in lastMatch and try
 * it first next time.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.exception;

import com.bridetra.metering.izar.license.api.Feature;
import com.bridetra.metering.izar.license.api.LicenseService;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumProtocolLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexStringException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.devicedata.EnumDeviceDataKey;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.devicedata.IDeviceIdentification;
import com.bridetra.metering.izar.module.internal.iface.device.EnumDeviceModule;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceModelSPI;
import com.bridetra.metering.izar.module.internal.iface.device.common.MeterDevice;
import com.bridetra.metering.izar.module.internal.iface.device.identification.EnumStaticDataPropertyKeys;
import com.bridetra.metering.izar.module.internal.iface.device.identification.IDeviceStaticData;
import com.bridetra.metering.izar.module.internal.iface.device.iface.IDeviceMatcherService;
import com.bridetra.metering.izar.module.internal.utils.scan.ScanResult;
import com.bridetra.metering.izar.module.internal.utils.telegram.MeterIdParser;
import com.bridetra.metering.izar.module.internal.utils.settings.RetryTimeoutSettings;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.DeviceStaticDataImpl;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

/**
 * Implementation of interface {@link IDeviceMatcherService}, recognises and matches devices by properties.
 *
 */
public final class DeviceMatcher implements IDeviceMatcherService {

	private final static Logger LOGGER = LoggerFactory.getLogger(DeviceMatcher.class);
	/**
	 * Single shared matcher; the constructor is private, so all callers share modelsByDevice and
	 * lastMatch.
	 */
	public static final DeviceMatcher INSTANCE = new DeviceMatcher();
	private static final int HEX_RADIX = 16;
	private static final String LIST_SEPARATOR = ",";
	/**
	 * One model list per device module. ConcurrentHashMap does not define the order of values(),
	 * so when several models could match, which one findModel or findByMeter returns depends on
	 * that order.
	 */
	private final Map<EnumDeviceModule, List<DeviceStaticDataImpl>> modelsByDevice = new ConcurrentHashMap<>();
	/**
	 * Written only by findModel's full search; findByIdentification and findByMeter neither read
	 * nor update it.
	 */
	private DeviceStaticDataImpl lastMatch;

	private DeviceMatcher() {

	}

	/**
	 * Each call puts a fresh list per registered module, so calling it again replaces earlier
	 * lists rather than adding duplicates.
	 */
	public void initialize(boolean isFullScan) {

		final LicenseService licenseService = LicenseService.getInstance();
		if (licenseService.hasFeature(Feature.CONFIG_BASIC)) {

			ServiceLoader<IDeviceModelSPI> serviceLoader = ServiceLoader.load(IDeviceModelSPI.class);
			for (IDeviceModelSPI instance : serviceLoader) {

				Feature deviceFeature = instance.getRequiredFeature();
				// Providers that require only CONFIG_BASIC pass without a second lookup, because
				// that feature was already confirmed above.
				boolean isValidDevice = (deviceFeature == Feature.CONFIG_BASIC) || licenseService.hasFeature(deviceFeature);
				if (isValidDevice) {
					registerModels(instance);
				} else {
					LOGGER.info("Required license for device {} not available. Skipping device initialisation.",
							instance.getSupportedDevice());
				}
			}
		} else {
			LOGGER.error("License CONFIG_BASIC not available. Skipping device all initialisations.");
		}
	}

	private void registerModels(IDeviceModelSPI instance) {

		// The communication settings are read once per provider and the same object is handed to
		// every model of this module.
		List<Properties> properties = readPropertyFiles(instance);
		RetryTimeoutSettings retryTimeoutSettings = readComSettings(instance);

		List<DeviceStaticDataImpl> modelList = new ArrayList<>();
		EnumDeviceModule deviceModule = instance.getSupportedDevice();

		for (Properties deviceProperties : properties) {

			try {
				// A file with a missing mandatory key or a bad hex value throws here; the catch
				// logs it and skips only that model, so the rest of the module still registers.
				DeviceStaticDataImpl model = parseModel(deviceProperties, deviceModule, retryTimeoutSettings);
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Found device recognition file for {}, {}, {},{} ", model.getName(), model.getDeviceManufacturer(),
						model.getRadioModuleType() != null ? model.getRadioModuleType() : model.getGeneration(), model.getPackageName());
				}
				modelList.add(model);
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
			}
		}

		// Stored even when empty, which makes findByIdentification see the module as known but
		// find nothing in it.
		modelsByDevice.put(deviceModule, modelList);
	}

	private List<Properties> readPropertyFiles(IDeviceModelSPI instance) {

		List<Properties> properties = new LinkedList<>();
		Set<String> matchers = instance.getSupportedMatchers();
		EnumDeviceModule deviceModule = instance.getSupportedDevice();

		if (matchers.isEmpty()) {
			LOGGER.info("No device configuration files found for {}", deviceModule);
		} else {
			LOGGER.info("{} configs for {}", matchers.size(), deviceModule);
			for (String matcher : matchers) {
				// Each matcher string is a resource path resolved through
				// Class.getResourceAsStream, so it is relative to this class's package unless it
				// starts with "/".
				try (InputStream is = getClass().getResourceAsStream(matcher)) {
					// A resource that cannot be found is logged and skipped instead of failing the
					// whole provider.
					if (is == null) {
						LOGGER.error("cannot load {}", matcher);
					} else {
						Properties deviceProperties = new Properties();
						deviceProperties.load(is);
						properties.add(deviceProperties);
					}
				} catch (Exception e) {
					LOGGER.error("Cannot load properties.", e);
				}
			}
		}

		return properties;
	}

	private RetryTimeoutSettings readComSettings(IDeviceModelSPI instance) {

		// Stays null when the provider names no settings file or when loading fails before the
		// object is created; models then carry null settings.
		RetryTimeoutSettings settings = null;
		String matcher = instance.getSupportedComParams();
		EnumDeviceModule deviceModule = instance.getSupportedDevice();

		if (StringUtils.isEmpty(matcher)) {
			LOGGER.info("No device communication settings files found for {}", deviceModule);
		} else {
			LOGGER.info("A communication settings for {}", deviceModule);
			// If the resource is missing, the stream is null and Properties.load throws, which the
			// catch below logs, leaving settings null.
			try (InputStream is = getClass().getResourceAsStream(matcher)) {
				Properties deviceProperties = new Properties();
				deviceProperties.load(is);
				// Each key falls back to its RetryTimeoutSettings default. A value Long.valueOf
				// cannot parse ends the sequence, and the object already created is still returned
				// with only the setters before it applied.
				settings = new RetryTimeoutSettings();
				settings.setRetries(Long.valueOf(deviceProperties.getProperty("retries",
						Long.toString(RetryTimeoutSettings.DEFAULT_RETRIES))));
				settings.setRetriesWakeUp(Long.valueOf(deviceProperties.getProperty("retriesWakeUp",
					Long.toString(RetryTimeoutSettings.DEFAULT_RETRIES_WAKEUP))));
				settings.setRetriesReOpen(Long.valueOf(deviceProperties.getProperty("retriesReOpen",
						Long.toString(RetryTimeoutSettings.DEFAULT_RETRIES_REOPEN))));
				settings.setTimeoutNoAnswer(Long.valueOf(deviceProperties.getProperty("timeoutNoAnswer",
						Long.toString(RetryTimeoutSettings.DEFAULT_TIMEOUT_NO_ANSWER))));
				settings.setTimeoutNoDataFollows(Long.valueOf(deviceProperties.getProperty("timeoutNoDataFollows",
						Long.toString(RetryTimeoutSettings.DEFAULT_TIMEOUT_NO_DATA_FOLLOWS))));
				settings.setTimeoutAfterTelegram(Long.valueOf(deviceProperties.getProperty("timeoutAfterTelegram",
						Long.toString(RetryTimeoutSettings.DEFAULT_TIMEOUT_AFTER_TELEGRAM))));
				settings.setTimeoutWakeUp(Long.valueOf(deviceProperties.getProperty("timeoutWakeUp",
						Long.toString(RetryTimeoutSettings.DEFAULT_TIMEOUT_WAKEUP))));
				settings.setTimeoutConnect(Long.valueOf(deviceProperties.getProperty("timeoutConnect",
						Long.toString(RetryTimeoutSettings.DEFAULT_TIMEOUT_CONNECT))));
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
			}
		}

		return settings;
	}

	/**
	 * Builds one model from one file. It throws DeviceModelException for missing mandatory keys. A
	 * non-hex number throws NumberFormatException instead; registerModels catches both.
	 */
	private static DeviceStaticDataImpl parseModel(Properties deviceProperties, EnumDeviceModule deviceModule,
			RetryTimeoutSettings settings) throws DeviceModelException {

		// Only the presence of the PRIOS radio module type key selects PRIOS; its value does not
		// matter here.
		EnumProtocolLayer optoProtocol = EnumProtocolLayer.HY_GROUP_IRDA;
		if (deviceProperties.containsKey(EnumStaticDataPropertyKeys.PRIOS_IRDA_RADIOMODULETYPE.getKey())) {
			optoProtocol = EnumProtocolLayer.PRIOS;
		}
		final String generation = deviceProperties.getProperty(EnumStaticDataPropertyKeys.HYGROUP_IRDA_GENERATION.getKey());
		final String radioModuleType = deviceProperties.getProperty(EnumStaticDataPropertyKeys.PRIOS_IRDA_RADIOMODULETYPE.getKey());

		// A model must identify itself by generation, by radio module type, or by both.
		if (generation == null && radioModuleType == null) {
			LOGGER.error("Either generation or radio module type must be available.");
			throw new DeviceModelException();
		}
		Integer generationModel = null;
		Integer radioModuleTypeModel = null;

		// "*" is a wildcard that matches any value
		if (radioModuleType != null) {
			if (StringUtils.equals(radioModuleType, "*")) {
				radioModuleTypeModel = DeviceStaticDataImpl.UNDEFINED_VALUE;
			} else {
				// Values are hex: "1A" becomes 26.
				radioModuleTypeModel = Integer.parseInt(radioModuleType, HEX_RADIX);
			}
		}

		if (generation != null) {
			if (StringUtils.equals(generation, "*")) {
				generationModel = DeviceStaticDataImpl.UNDEFINED_VALUE;
			} else {
				generationModel = Integer.parseInt(generation, HEX_RADIX);
			}
		}

		// The HYGROUP manufacturer key wins when both are present.
		String manufacturerStr = deviceProperties.getProperty(EnumStaticDataPropertyKeys.HYGROUP_IRDA_MANUFACTURER.getKey());
		if (manufacturerStr == null) {
			manufacturerStr = deviceProperties.getProperty(EnumStaticDataPropertyKeys.PRIOS_IRDA_MANUFACTURER.getKey());
		}
		if (manufacturerStr == null) {
			throw new DeviceModelException();
		}

		HexString manufacturerHexString = null;
		if (manufacturerStr.equals("*")) {
			// The wildcard is this exact constant instance, because matches compares it with !=
			// rather than equals.
			manufacturerHexString = DeviceStaticDataImpl.BROADCAST_ADDRESS;
		} else {
			try {
				manufacturerHexString = new HexString(manufacturerStr);
			} catch (HexStringException e) {
				throw new DeviceModelException(e);
			}
		}

		// Main version is mandatory and follows the same HYGROUP-first, "*"-means-undefined rule
		// as the manufacturer.
		String mainVersionStr = deviceProperties.getProperty(EnumStaticDataPropertyKeys.HYGROUP_IRDA_VERSION_MAIN.getKey());
		if (mainVersionStr == null) {
			mainVersionStr = deviceProperties.getProperty(EnumStaticDataPropertyKeys.PRIOS_IRDA_VERSION_MAIN.getKey());
		}
		if (mainVersionStr == null) {
			throw new DeviceModelException();
		}
		Integer mainVersion = null;
		if (mainVersionStr.equals("*")) {
			mainVersion = DeviceStaticDataImpl.UNDEFINED_VALUE;
		} else {
			mainVersion = Integer.valueOf(mainVersionStr, HEX_RADIX);
		}

		Integer subVersion = null;
		String subVersionStr = deviceProperties.getProperty(EnumStaticDataPropertyKeys.HYGROUP_IRDA_VERSION_SUB.getKey());
		// A HYGROUP value of "*" still defers to the PRIOS key. For example, HYGROUP "*" with
		// PRIOS "03" gives 3, and HYGROUP "*" with no PRIOS key leaves null.
		if (subVersionStr == null || StringUtils.equals("*", subVersionStr)) {
			subVersionStr = deviceProperties.getProperty(EnumStaticDataPropertyKeys.PRIOS_IRDA_VERSION_SUB.getKey());
		}
		if (subVersionStr == null) {
			// Null, unlike UNDEFINED_VALUE, makes matches skip the sub version check without
			// calling matchesVersion.
			subVersion = null;
		} else if (StringUtils.equals("*", subVersionStr)) {
			subVersion = DeviceStaticDataImpl.UNDEFINED_VALUE;
		} else {
			subVersion = Integer.valueOf(subVersionStr, HEX_RADIX);
		}

		Integer patchVersion = null;
		String patchVersionStr = deviceProperties.getProperty(EnumStaticDataPropertyKeys.HYGROUP_IRDA_VERSION_PATCH.getKey());
		// Same lookup order as the sub version: a HYGROUP "*" falls through to the PRIOS key.
		if (patchVersionStr == null || StringUtils.equals("*", patchVersionStr)) {
			patchVersionStr = deviceProperties.getProperty(EnumStaticDataPropertyKeys.PRIOS_IRDA_VERSION_PATCH.getKey());
		}
		if (patchVersionStr == null) {
			patchVersion = null;
		} else if (StringUtils.equals("*", patchVersionStr)) {
			patchVersion = DeviceStaticDataImpl.UNDEFINED_VALUE;
		} else {
			patchVersion = Integer.valueOf(patchVersionStr, HEX_RADIX);
		}

		// Name, package name, type and device manufacturer are mandatory; UI prefix, MBus flag,
		// test lab command and RAM data names are optional.
		String deviceName = deviceProperties.getProperty(EnumStaticDataPropertyKeys.DEVICE_NAME_KEY.getKey());
		if (deviceName == null) {
			throw new DeviceModelException();
		}
		String packageName = deviceProperties.getProperty(EnumStaticDataPropertyKeys.DEVICE_PACKAGE_NAME_KEY.getKey());
		if (packageName == null) {
			throw new DeviceModelException();
		}
		String type = deviceProperties.getProperty(EnumStaticDataPropertyKeys.DEVICE_TYPE_KEY.getKey());
		if (type == null) {
			throw new DeviceModelException();
		}
		String deviceManufacturer = deviceProperties.getProperty(EnumStaticDataPropertyKeys.DEVICE_MANUFACTURER.getKey());
		if (deviceManufacturer == null) {
			throw new DeviceModelException();
		}
		String uiScreenPrefix = deviceProperties.getProperty(EnumStaticDataPropertyKeys.UI_SCREEN_PREFIX.getKey());
		boolean mbusSupport = Boolean.parseBoolean(deviceProperties.getProperty(EnumStaticDataPropertyKeys.MBUS_SUPPORTED.getKey(),
				Boolean.FALSE.toString()));
		String testLabCommand = deviceProperties.getProperty(EnumStaticDataPropertyKeys.TEST_LAB_FEATURE.getKey(), "");

		List<String> ramDataNames;
		final String ramDataNamesString = deviceProperties.getProperty(EnumStaticDataPropertyKeys.RAM_DATA_NAME.getKey(), "");
		if (ramDataNamesString.isEmpty()) {
			ramDataNames = Collections.emptyList();
		} else {
			// Leading and trailing separators are stripped, and StringUtils.split drops empty
			// tokens but does not trim: ",a,,b," gives [a, b], while "a, b" gives [a, " b"].
			if (ramDataNamesString.contains(LIST_SEPARATOR)) {
				String newDataNames = StringUtils.removeEnd(ramDataNamesString, LIST_SEPARATOR);
				newDataNames = StringUtils.removeStart(newDataNames, LIST_SEPARATOR);
				ramDataNames = Arrays.asList(StringUtils.split(newDataNames, LIST_SEPARATOR));
			} else {
				// A single name without a comma becomes a one-element list.
				ramDataNames = new ArrayList<>(1);
				ramDataNames.add(ramDataNamesString);
			}
		}

		final boolean roleConceptSupported =
			Boolean.parseBoolean(deviceProperties.getProperty(EnumStaticDataPropertyKeys.ROLE_CONCEPT_SUPPORTED.getKey(),
				Boolean.FALSE.toString()));

		// The RAM data name list is wrapped unmodifiable before being stored in the model.
		return new DeviceStaticDataImpl(generationModel, radioModuleTypeModel, manufacturerHexString, mainVersion, subVersion,
				patchVersion, deviceName, packageName, type, deviceManufacturer, deviceModule, settings,
				optoProtocol, uiScreenPrefix, mbusSupport, testLabCommand, Collections.unmodifiableList(ramDataNames), roleConceptSupported);
	}

	/**
	 * Returns the first model that matches the scan, or null for a null scan or no match.
	 */
	public DeviceStaticDataImpl findModel(ScanResult<?> result) {

		if (result == null) {
			return null;
		}

		// Try the previous match first before searching all models.
		if (lastMatch != null) {
			// A cached hit returns before any other model is considered, so a scan that a broader
			// wildcard model matches keeps getting that model.
			final DeviceStaticDataImpl match = matchesProtocolData(result, lastMatch);
			if (match != null) {
				return match;
			}
		}

		// First match in iteration order wins and becomes the new lastMatch.
		for (List<DeviceStaticDataImpl> models : modelsByDevice.values()) {

			for (DeviceStaticDataImpl model : models) {

				final DeviceStaticDataImpl match = matchesProtocolData(result, model);
				if (match != null) {
					lastMatch = match;
					return match;
				}
			}
		}

		return null;
	}

	/**
	 * Searches only the list of the module named by the identification's DEVICE_TYPE_KEY. A
	 * missing key, an unknown enum name or an unregistered module gives null.
	 */
	private DeviceStaticDataImpl findByIdentification(IDeviceIdentification identification) {

		if (identification == null) {
			return null;
		}
		final String deviceTypeKey = identification.get(EnumDeviceDataKey.DEVICE_TYPE_KEY);
		if (deviceTypeKey == null) {
			return null;
		}
		EnumDeviceModule deviceFromKey = null;
		try {
			deviceFromKey = EnumDeviceModule.valueOf(deviceTypeKey);
		} catch (IllegalArgumentException e) {
			// IllegalArgumentException from valueOf is logged at info level and turned into a null
			// result.
			LOGGER.info("Unknown device key: {}", deviceTypeKey, e);
		}
		if (deviceFromKey == null) {
			return null;
		}

		if (!modelsByDevice.isEmpty()) {

			List<DeviceStaticDataImpl> list = modelsByDevice.get(deviceFromKey);
			if (list != null) {
				for (DeviceStaticDataImpl model : list) {

					final DeviceStaticDataImpl match = matchesIdentification(identification, model);
					if (match != null) {
						return match;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Unlike the identification search, this tries every module's models, because a meter device
	 * carries no module key.
	 */
	private DeviceStaticDataImpl findByMeter(MeterDevice meterDevice) {

		if (meterDevice == null) {
			return null;
		}

		for (List<DeviceStaticDataImpl> models : modelsByDevice.values()) {

			for (DeviceStaticDataImpl model : models) {

				final DeviceStaticDataImpl match = matchesMeter(meterDevice, model);
				if (match != null) {
					return match;
				}
			}
		}

		return null;
	}

	private DeviceStaticDataImpl matchesIdentification(IDeviceIdentification identification, DeviceStaticDataImpl model) {

		if (LOGGER.isDebugEnabled()) {
			StringBuilder sb = new StringBuilder();
			sb.append("Matching\n");
			sb.append(identification);
			sb.append("\nwith\n");
			sb.append(model);
			LOGGER.debug(sb.toString());
		}

		final String manufacturerHex = identification.get(EnumDeviceDataKey.MANUFACTURER_HEX);
		final String manufacturerLetterCode = identification.get(EnumDeviceDataKey.MANUFACTURER_LETTERCODE);
		// Safe to repeat valueOf here because findByIdentification already converted the same key
		// successfully before calling.
		EnumDeviceModule deviceType = EnumDeviceModule.valueOf(identification.get(EnumDeviceDataKey.DEVICE_TYPE_KEY));

		String generation = null;
		String radioModuleType = null;
		// For these device types the identification's GENERATION_HEX holds a radio module type, so
		// it goes into the radio module slot. For all others it is compared against the model's
		// generation.
		switch (deviceType) {
		case IZAR_RADIO_RC_PULSE:
		case IR_T_EHZ:
		case IR_T_EXT_LBUS:
		case IR_T_EXT_MBUS:
		case IR_T_EXT_MBUS_OMS:
		case IR_T_EXT_SCR:
		case IR_T_EXT_SCR_OMS:
		case IR_T_EXT_ST:
			radioModuleType = identification.get(EnumDeviceDataKey.GENERATION_HEX);
			break;
		default:
			generation = identification.get(EnumDeviceDataKey.GENERATION_HEX);
			break;
		}

		// Firmware fields are parsed as decimal and converted with HexString.getString, because
		// matchesVersion parses its argument in radix 16. A missing FIRMWARE_MAIN makes
		// Integer.parseInt throw NumberFormatException, which propagates to the caller.
		final String mainVersionHex = HexString.getString(Integer.parseInt(identification.get(EnumDeviceDataKey.FIRMWARE_MAIN)));
		final String subVersionHex = identification.get(EnumDeviceDataKey.FIRMWARE_SUB) == null
			? null
			: HexString.getString(Integer.parseInt(identification.get(EnumDeviceDataKey.FIRMWARE_SUB)));
		final String patchVersionHex = identification.get(EnumDeviceDataKey.FIRMWARE_PATCH) == null
			? null
			: HexString.getString(Integer.parseInt(identification.get(EnumDeviceDataKey.FIRMWARE_PATCH)));

		// A null protocol layer skips the protocol check. The hex manufacturer is compared
		// whenever the model has one, so the letter code is consulted only as a fallback.
		return matches(model, null, manufacturerHex, manufacturerLetterCode, generation, radioModuleType,
			mainVersionHex, subVersionHex, patchVersionHex);
	}

	/**
	 * Scans supply the protocol layer, so opto-protocol and enabled checks apply only on this
	 * path.
	 */
	private DeviceStaticDataImpl matchesProtocolData(ScanResult<?> result, DeviceStaticDataImpl model) {

		if (LOGGER.isDebugEnabled()) {
			StringBuilder sb = new StringBuilder();
			sb.append("Matching\n");
			sb.append(result);
			sb.append("\nwith\n");
			sb.append(model);
			LOGGER.debug(sb.toString());
		}

		// null is ok for manufacturerLetterCode, because we have manufacturer
		return matches(model, result.getProtocolLayer(), result.getManufacturer(), null, result.getGeneration(),
			result.getRadioModuleType(), result.getMainVersion(), result.getSubVersion(), result.getPatchVersion());
	}

	/**
	 * Meters supply only a manufacturer letter code and one version byte, passed in the generation
	 * slot. Main, sub and patch are null, so matchesVersion lets them pass.
	 */
	private DeviceStaticDataImpl matchesMeter(MeterDevice meter, DeviceStaticDataImpl model) {

		if (LOGGER.isDebugEnabled()) {
			StringBuilder sb = new StringBuilder();
			sb.append("Matching\n");
			sb.append(meter);
			sb.append("\nwith\n");
			sb.append(model);
			LOGGER.debug(sb.toString());
		}

		final String id = meter.getMeterDeviceId();
		String versionHex = null;
		// Version 0 means the version is derived from the meter id. Version -1 means unknown,
		// which leaves generation blank and skips that check. Any other value keeps its low byte:
		// 0x1A3 & 0xFF is 0xA3.
		if (meter.getMeterDeviceVersion() == 0) {
			versionHex = MeterIdParser.INSTANCE.getVersionCode(id);
		} else if (meter.getMeterDeviceVersion() == -1) {
			versionHex = null;
		} else {
			versionHex = HexString.getString(new byte[] { (byte) (meter.getMeterDeviceVersion() & 0xFF) });
		}

		// null is ok for manufacturer, because we have manufacturerLetterCode
		return matches(model, null, null, MeterIdParser.INSTANCE.getManufacturerCode(id), versionHex, null, null, null, null);
	}

	/**
	 * The logical implementation of matching two devices.
	 *
	 */
	private static DeviceStaticDataImpl matches(DeviceStaticDataImpl model, EnumProtocolLayer protocolLayer, String manufacturerHex,
			String manufacturerLetterCode, String generation, String radioModuleType, String mainVersionHex,
			String subVersionHex, String patchVersionHex) {

		// Each check below runs only while every earlier check has passed, so the first failing
		// criterion decides.
		boolean isMatching = true;

		// For IZAR_CENTER and MBUS, only a disabled model is ruled out. For other non-null layers,
		// only a differing opto protocol rules it out, and the enabled flag is ignored.
		if (protocolLayer == EnumProtocolLayer.IZAR_CENTER || protocolLayer == EnumProtocolLayer.MBUS) {
			// IZAR Center and mBus can only be ruled out by "disabled"
			if (!model.isEnabled()) {
				isMatching = false;
			}
		} else if (model.getOptoProtocol() != null && protocolLayer != null && model.getOptoProtocol() != protocolLayer) {
			isMatching = false;
		}

		// Hex manufacturer comparison is case-insensitive against the model's HexString text; a
		// BROADCAST_ADDRESS model accepts any manufacturer.
		if (isMatching && model.getManufacturer() != null && manufacturerHex != null) {

			if (model.getManufacturer() != DeviceStaticDataImpl.BROADCAST_ADDRESS) {
				if (!model.getManufacturer().toString().equalsIgnoreCase(manufacturerHex)) {
					isMatching = false;
				}
			}
		} else if (isMatching && model.getDeviceManufacturer() != null && manufacturerLetterCode != null) {

			// Letter code comparison is case-sensitive and applies only when no hex comparison
			// happened.
			if (!StringUtils.equals(model.getDeviceManufacturer(), manufacturerLetterCode)) {
				isMatching = false;
			}
		}

		// A radio module type takes precedence over a generation. A model that lacks the requested
		// field never matches: a generation-only model fails any scan reporting a radio module
		// type.
		if (isMatching && StringUtils.isNotBlank(radioModuleType)) {

			if (model.getRadioModuleType() == null) {
				isMatching = false;
			} else {
				isMatching = matchesVersion(model.getRadioModuleType(), radioModuleType);
			}
		} else if (isMatching && StringUtils.isNotBlank(generation)) {

			if (model.getGeneration() == null) {
				isMatching = false;
			} else {
				isMatching = matchesVersion(model.getGeneration(), generation);
			}
		}

		// Main version is always checked. Sub and patch are checked only when the model defines
		// them, because matchesVersion cannot take a null model value.
		if (isMatching && !matchesVersion(model.getMainVersion(), mainVersionHex)) {
			isMatching = false;
		}

		if (isMatching && model.getSubVersion() != null && !matchesVersion(model.getSubVersion(), subVersionHex)) {
			isMatching = false;
		}

		if (isMatching && model.getPatchVersion() != null && !matchesVersion(model.getPatchVersion(), patchVersionHex)) {
			isMatching = false;
		}

		if (isMatching) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Matching!");
			}
			return model;
		} else {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Not matching!");
			}
		}

		return null;
	}

	/**
	 * Returns true for a wildcard model value or a null candidate; otherwise it compares
	 * numerically after hex parsing. Model 26 against "1a" or "1A" matches, and a non-hex
	 * candidate throws NumberFormatException.
	 */
	private static boolean matchesVersion(Integer version, String matchHex) {

		if (version.equals(DeviceStaticDataImpl.UNDEFINED_VALUE)) {
			return true;
		}

		if (matchHex == null) {
			return true;
		}

		Integer matchInt = Integer.parseInt(matchHex, HEX_RADIX);

		if (version.intValue() == matchInt.intValue()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The three overloads are chosen by the argument's static type: meter devices search all
	 * modules, identifications one module, and scans use the lastMatch cache.
	 */
	@Override
	public IDeviceStaticData searchDeviceProperties(MeterDevice device) {
		return findByMeter(device);
	}

	@Override
	public IDeviceStaticData searchDeviceProperties(IDeviceIdentification device) {
		return findByIdentification(device);
	}

	@Override
	public IDeviceStaticData searchDeviceProperties(ScanResult result) {
		return findModel(result);
	}
}
