/*
 * Loads device recognition property files from every device driver found by ServiceLoader, keeping
 * only drivers whose license feature is present, and caches the parsed DeviceInfo entries per
 * DeviceModule. It then matches data read from a connected device against those entries. Each of
 * the three searchDeviceProperties overloads feeds its input to a matchDevice overload. That
 * overload turns the input into plain strings and hands them to the nine-argument matchDevice,
 * which checks protocol, manufacturer, generation or radio module, and versions through matchHex.
 * init must run before any search; until then the cache is empty and every search returns null.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.matcher;

import com.bridetra.metering.izar.license.api.Feature;
import com.bridetra.metering.izar.license.lic.License;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumProtocolLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexStringException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.devicedata.EnumDeviceDataKey;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.devicedata.IDeviceIdentification;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.base.DeviceInfo;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceModule;
import com.bridetra.metering.izar.module.internal.iface.device.metadata.DeviceMetadataKey;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceModelSPI;
import com.bridetra.metering.izar.module.internal.iface.device.common.DeviceIdentity;
import com.bridetra.metering.izar.module.internal.iface.device.operation.DeviceMatcher;
import com.bridetra.metering.izar.module.internal.units.code.DeviceCodeConverter;
import com.bridetra.metering.izar.module.internal.units.comm.CommunicationSettings;
import com.bridetra.metering.izar.module.internal.units.format.DeviceDataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Singleton service which is used to match connected devices to list of supported devices.
 */
public final class DeviceMatcherService implements DeviceMatcher
{
	private static final Logger LOG = LoggerFactory.getLogger(DeviceMatcherService.class);
	/**
	 * Created eagerly when the class loads; with the private constructor this is the only
	 * instance, so the cache below is shared by all callers.
	 */
	public static final DeviceMatcherService INSTANCE = new DeviceMatcherService();
	/**
	 * Radix used to parse generation, radio module type and version text, so the text "1A" parses
	 * to 26.
	 */
	private static final int BASE_HEX = 16;

	/**
	 * Each driver's list is stored with put under the module it supports, so a later driver for
	 * the same module replaces the earlier list. Iteration order over a ConcurrentHashMap is
	 * unspecified, so when entries of several modules would match, which one the full scans return
	 * first is not fixed.
	 */
	private final Map<DeviceModule, List<DeviceInfo>> deviceConfigurationCache = new ConcurrentHashMap<>();
	/**
	 * Set only by the DeviceDataSource search and tried first on its next call; init does not
	 * reset it.
	 */
	private DeviceInfo lastRecentUsedConfiguration;

	private DeviceMatcherService()
	{
	}

	/**
	 * 
	 * initialise instance with device data.<br>
	 * Reads device modules and compares with available licenses.
	 * 
	 */
	public final void init(boolean useTestDevices)
	{
        // Without the base feature nothing is loaded, the cache stays empty and every search
        // returns null.
        if (License.getInstance().hasFeature(Feature.CONFIG_BASIC)) {
            final ServiceLoader<IDeviceModelSPI> deviceDriverLoader = ServiceLoader.load(IDeviceModelSPI.class);
            for (final IDeviceModelSPI deviceDriver : deviceDriverLoader) {

                final Feature requiredFeature = deviceDriver.getRequiredFeature();
                // CONFIG_BASIC was already checked above, so drivers needing only that feature
                // pass without a second license lookup.
                final boolean requiredLicensesFound = requiredFeature == Feature.CONFIG_BASIC || License.getInstance().hasFeature(requiredFeature);
                // True for every driver when useTestDevices is set; otherwise false only for
                // TEST_DEVICE and DUMMY_DEVICE drivers.
                final boolean nonTestDevice = useTestDevices ||
                        (deviceDriver.getSupportedDevice() != DeviceModule.TEST_DEVICE && deviceDriver.getSupportedDevice() != DeviceModule.DUMMY_DEVICE);

                // Both flags true loads the driver, a licensed test driver is logged at debug, an
                // unlicensed non-test driver is logged at info, and an unlicensed test driver is
                // skipped without a log entry.
                if (requiredLicensesFound && nonTestDevice) {
                    initDeviceModule(deviceDriver);
                } else if (requiredLicensesFound) {
                    LOG.debug("Test module found. Skipping device initialisation.");
                } else if (nonTestDevice) {
                    LOG.info("Required license for device {} not available. Skipping device initialisation.", deviceDriver.getSupportedDevice());
                }
            }
        } else {
            LOG.error("License CONFIG_BASIC not available. Skipping device all initialisations.");
        }
	}

	/**
	 * load device configuration data for device driver.
	 * 
	 * @param deviceDriver
	 */
	private void initDeviceModule(IDeviceModelSPI deviceDriver)
	{
		// The single communication settings result is shared by every DeviceInfo built for this
		// module.
		final List<Properties> deviceConfigurations = searchDeviceConfigurations(deviceDriver);
		final CommunicationSettings commParams = searchDeviceCommunicationProperties(deviceDriver);

		List<DeviceInfo> deviceStaticDataList = new ArrayList<>();
		final DeviceModule deviceModule = deviceDriver.getSupportedDevice();
		for (final Properties deviceProperties : deviceConfigurations)
		{
			// A file that fails to parse is logged and dropped, so the module's other files still
			// load.
			try
			{
				final DeviceInfo deviceStaticData = createDeviceStaticData(deviceProperties, deviceModule, commParams);

				// The guard avoids building the message when debug is off; it shows the radio
				// module type if set, else the generation.
				if (LOG.isDebugEnabled())
				{
					LOG.debug("Found device recognition file for " + deviceStaticData.getName() //
					+ ", " + deviceStaticData.getDeviceManufacturer() //
					+ ", " + (deviceStaticData.getRadioModuleType() != null ? deviceStaticData.getRadioModuleType() : deviceStaticData.getGeneration()) //
					+ ", " + deviceStaticData.getPackageName());
				}

				deviceStaticDataList.add(deviceStaticData);
			}
			catch (Exception e)
			{
				LOG.error(e.getMessage(), e);
			}

		}

		// An empty list is also stored, so a search by identification finds the module key but no
		// entries and returns null.
		deviceConfigurationCache.put(deviceModule, deviceStaticDataList);
	}

	/**
	 * Search all configuration files provided by device driver module.
	 * 
	 * @param deviceDriver
	 * @return list of properties
	 */
	final List<Properties> searchDeviceConfigurations(IDeviceModelSPI deviceDriver)
	{
		List<Properties> deviceConfigurations = new LinkedList<Properties>();

		// Each entry is a resource name resolved through Class.getResourceAsStream, so a name
		// without a leading slash is taken relative to this class's package.
		final Set<String> configs = deviceDriver.getSupportedMatchers();
		final DeviceModule dm = deviceDriver.getSupportedDevice();
		// An empty set yields an empty list.
		if (configs.isEmpty())
		{
			LOG.info("No device configuration files found for {}", dm);
		}
		else
		{
			LOG.info("{} configs for {}", configs.size(), dm);
			for (final String config : configs)
			{
				// Try-with-resources closes each stream; any exception for one file is logged and
				// the loop moves on to the next file.
				try (InputStream is = getClass().getResourceAsStream(config))
				{
					if (is == null)
					{
						LOG.error("cannot load {}", config);
					}
					Properties deviceStaticData = new Properties();
					deviceStaticData.load(is);
					deviceConfigurations.add(deviceStaticData);
				}
				catch (Exception e)
				{
					LOG.error(e.getMessage(), e);
				}
			}
		}
		return deviceConfigurations;
	}

	private CommunicationSettings searchDeviceCommunicationProperties(IDeviceModelSPI deviceDriver)
	{
		final String config = deviceDriver.getSupportedComParams();
		final DeviceModule dm = deviceDriver.getSupportedDevice();
		// StringUtils.isEmpty treats both null and "" as no settings file.
		if (StringUtils.isEmpty(config))
		{
			LOG.info("No device communication settings files found for {}", dm);
		}
		else
		{
			LOG.info("A communication settings for {}", dm);
			try (InputStream is = getClass().getResourceAsStream(config))
			{
				Properties commProperties = new Properties();
				commProperties.load(is);
				
				CommunicationSettings params = new CommunicationSettings();
				// the values are only parsed, they are not applied and no settings are returned
				Long.valueOf(commProperties.getProperty("retries", Long.toString(CommunicationSettings.RETRIES)));
				Long.valueOf(commProperties.getProperty("retriesWakeUp", Long.toString(CommunicationSettings.RETRIES_WAKE_UP)));
				Long.valueOf(commProperties.getProperty("retriesReOpen", Long.toString(CommunicationSettings.RETRIES_RE_OPEN)));
				Long.valueOf(commProperties.getProperty("timeoutNoAnswer", Long.toString(CommunicationSettings.TIMEOUT_NO_ANSWER)));
				Long.valueOf(commProperties.getProperty("timeoutNoDataFollows", Long.toString(CommunicationSettings.TIMEOUT_NO_DATA_FOLLOWS)));
				Long.valueOf(commProperties.getProperty("timeoutAfterTelegram", Long.toString(CommunicationSettings.TIMEOUT_AFTER_TELEGRAM)));
				Long.valueOf(commProperties.getProperty("timeoutWakeUp", Long.toString(CommunicationSettings.TIMEOUT_WAKE_UP)));
				Long.valueOf(commProperties.getProperty("timeoutConnect", Long.toString(CommunicationSettings.TIMEOUT_CONNECT)));
			}
			catch (Exception e)
			{
				LOG.error(e.getMessage(), e);
			}
		}
		return null;
	}

	/**
	 * parse configuration for static device data.
	 * 
	 * @param deviceProperties
	 * @param deviceModule
	 * @param commParams 
	 * @return device static data
	 * @throws DeviceConfigException
	 */
	private static DeviceInfo createDeviceStaticData(Properties deviceProperties, DeviceModule deviceModule, CommunicationSettings commParams)
			throws DeviceConfigException
	{
		// The mere presence of the radio module type key selects PRIOS, even when its value is
		// "*".
		final EnumProtocolLayer layer;
		if (deviceProperties.containsKey(DeviceMetadataKey.PRIOS_IRDA_RADIOMODULETYPE.getKey()))
		{
			layer = EnumProtocolLayer.PRIOS;
		}
		else
		{
			// it is okay to fall back to HY_GROUP, because checks for generation and radiomodule are done later
			layer = EnumProtocolLayer.HY_GROUP_IRDA;
		}

		Integer generation = null;
		Integer radioModuleType = null;

		final String generationHex = deviceProperties.getProperty(DeviceMetadataKey.HYGROUP_IRDA_GENERATION.getKey());
		final String radioModuleTypeHex = deviceProperties.getProperty(DeviceMetadataKey.PRIOS_IRDA_RADIOMODULETYPE.getKey());

		// At least one of the two keys must exist; when both exist both are parsed and kept.
		if (generationHex == null && radioModuleTypeHex == null)
		{
			LOG.error("Either generation or radio module type must be available.");
			throw new DeviceConfigException();
		}

		if (radioModuleTypeHex != null)
		{

			// "*" becomes MAX_VERSION, which matchHex accepts against any tested value.
			if (StringUtils.equals(radioModuleTypeHex, "*"))
			{
				radioModuleType = DeviceInfo.MAX_VERSION;
			}
			else
			{
				// Non-hex text throws NumberFormatException rather than DeviceConfigException;
				// initDeviceModule catches both, so the file is skipped either way.
				radioModuleType = Integer.parseInt(radioModuleTypeHex, BASE_HEX);
			}
		}

		if (generationHex != null)
		{

			if (StringUtils.equals(generationHex, "*"))
			{
				generation = DeviceInfo.MAX_VERSION;
			}
			else
			{
				generation = Integer.parseInt(generationHex, BASE_HEX);
			}
		}
		HexString manufacturer;
		// The HY_GROUP key is preferred and the PRIOS key is used only when it is absent; one of
		// them is required.
		String manufacturerHex = deviceProperties.getProperty(DeviceMetadataKey.HYGROUP_IRDA_MANUFACTURER.getKey());
		if (manufacturerHex == null)
		{
			manufacturerHex = deviceProperties.getProperty(DeviceMetadataKey.PRIOS_IRDA_MANUFACTURER.getKey());
		}
		if (manufacturerHex == null)
		{
			throw new DeviceConfigException();
		}
		// "*" maps to BROADCAST_ADDRESS, which the matcher compares by reference to accept any
		// tested manufacturer.
		if (manufacturerHex.equals("*"))
		{
			manufacturer = DeviceInfo.BROADCAST_ADDRESS;
		}
		else
		{
			try
			{
				manufacturer = new HexString(manufacturerHex);
			}
			catch (HexStringException e)
			{
				throw new DeviceConfigException(e);
			}
		}
		// The main version is required and follows the same key fallback; here a HY_GROUP value of
		// "*" is kept and not replaced by the PRIOS key.
		String mainVersionTemp = deviceProperties.getProperty(DeviceMetadataKey.HYGROUP_IRDA_VERSION_MAIN.getKey());
		if (mainVersionTemp == null)
		{
			mainVersionTemp = deviceProperties.getProperty(DeviceMetadataKey.PRIOS_IRDA_VERSION_MAIN.getKey());
		}
		if (mainVersionTemp == null)
		{
			throw new DeviceConfigException();
		}
		Integer mainVersion;
		if (mainVersionTemp.equals("*"))
		{
			mainVersion = DeviceInfo.MAX_VERSION;
		}
		else
		{
			mainVersion = Integer.valueOf(mainVersionTemp, BASE_HEX);
		}
		String subVersionTemp = deviceProperties.getProperty(DeviceMetadataKey.HYGROUP_IRDA_VERSION_SUB.getKey());
		// Unlike the main version, a HY_GROUP "*" also falls through to the PRIOS key. If that key
		// is absent the result is null, not MAX_VERSION; a null sub version skips the sub check in
		// matchDevice, so the effect is still a wildcard.
		if (subVersionTemp == null || StringUtils.equals("*", subVersionTemp))
		{
			subVersionTemp = deviceProperties.getProperty(DeviceMetadataKey.PRIOS_IRDA_VERSION_SUB.getKey());
		}
		Integer subVersion;
		if (subVersionTemp == null)
		{
			subVersion = null;
		}
		else if (StringUtils.equals("*", subVersionTemp))
		{
			subVersion = DeviceInfo.MAX_VERSION;
		}
		else
		{
			subVersion = Integer.valueOf(subVersionTemp, BASE_HEX);
		}
		String patchVersionTemp = deviceProperties.getProperty(DeviceMetadataKey.HYGROUP_IRDA_VERSION_PATCH.getKey());
		// Same fallback as the sub version: a missing or "*" HY_GROUP value defers to the PRIOS
		// key, and null disables the patch check.
		if (patchVersionTemp == null || StringUtils.equals("*", patchVersionTemp))
		{
			patchVersionTemp = deviceProperties.getProperty(DeviceMetadataKey.PRIOS_IRDA_VERSION_PATCH.getKey());
		}
		Integer patchVersion;
		if (patchVersionTemp == null)
		{
			patchVersion = null;
		}
		else if (StringUtils.equals("*", patchVersionTemp))
		{
			patchVersion = DeviceInfo.MAX_VERSION;
		}
		else
		{
			patchVersion = Integer.valueOf(patchVersionTemp, BASE_HEX);
		}
		// Name, package name, device type and device manufacturer are all required; any missing
		// one rejects the whole file.
		String name = deviceProperties.getProperty(DeviceMetadataKey.DEVICE_NAME_KEY.getKey());
		if (name == null)
		{
			throw new DeviceConfigException();
		}
		String packageName = deviceProperties.getProperty(DeviceMetadataKey.DEVICE_PACKAGE_NAME_KEY.getKey());
		if (packageName == null)
		{
			throw new DeviceConfigException();
		}
		String anId = deviceProperties.getProperty(DeviceMetadataKey.DEVICE_TYPE_KEY.getKey());
		if (anId == null)
		{
			throw new DeviceConfigException();
		}

		String deviceManufacturer = deviceProperties.getProperty(DeviceMetadataKey.DEVICE_MANUFACTURER.getKey());
		if (deviceManufacturer == null)
		{
			throw new DeviceConfigException();
		}

		// Optional; null when the key is absent.
		String uiScreenPrefix = deviceProperties.getProperty(DeviceMetadataKey.UI_SCREEN_PREFIX.getKey());

		// Absent means false, and Boolean.parseBoolean gives true only for "true" in any letter
		// case.
		boolean mBusSupport = Boolean.parseBoolean(deviceProperties.getProperty(DeviceMetadataKey.MBUS_SUPPORTED.getKey(), Boolean.FALSE.toString()));

		// Both of these fields default to an empty string, never null.
		String testLabel = deviceProperties.getProperty(DeviceMetadataKey.TEST_LAB_FEATURE.getKey(), "");

		String devClass = deviceProperties.getProperty(DeviceMetadataKey.RAM_DATA_NAME.getKey(), "");

		return new DeviceInfo(generation, radioModuleType, manufacturer, mainVersion, subVersion, patchVersion, name, packageName, anId, deviceManufacturer, deviceModule,
				commParams, layer, uiScreenPrefix, mBusSupport, testLabel, devClass);
	}

	/**
	 * Search for supported device based on device data source
	 * 
	 * @see DeviceMatcher#searchDeviceProperties(DeviceDataSource)
	 */
	@Override
	public final DeviceInfo searchDeviceProperties(final DeviceDataSource<?> deviceDataSource)
	{
		// A null source is answered with null before the last-used shortcut is consulted.
		if (deviceDataSource == null)
		{
			return null;
		}

		DeviceInfo retval;
		// The last matched entry is retried first; on a hit no scan happens and the field stays as
		// it is.
		if (lastRecentUsedConfiguration != null)
		{
			retval = matchDevice(deviceDataSource, lastRecentUsedConfiguration);
			if (retval != null)
			{
				return retval;
			}
		}

		// Scans every entry of every module and remembers the first match for the next call.
		for (List<DeviceInfo> deviceConfigurations : deviceConfigurationCache.values())
		{
			for (DeviceInfo deviceProperties : deviceConfigurations)
			{
				retval = matchDevice(deviceDataSource, deviceProperties);
				if (retval != null)
				{
					lastRecentUsedConfiguration = retval;
					return retval;
				}
			}
		}
		return null;
	}

	/**
	 * Search for supported device based on device data.
	 * 
	 * @see DeviceMatcher#searchDeviceProperties(IDeviceIdentification)
	 */
	@Override
	public final DeviceInfo searchDeviceProperties(final IDeviceIdentification deviceIdentification)
	{
		if (deviceIdentification == null)
		{
			return null;
		}

		// An unknown key is logged and treated as no match, and the same holds if fromKey returns
		// null.
		final String deviceTypeKey = deviceIdentification.get(EnumDeviceDataKey.DEVICE_TYPE_KEY);
		DeviceModule dm = null;
		try
		{
			dm = DeviceModule.fromKey(deviceTypeKey);
		}
		catch (IllegalArgumentException iae)
		{
			LOG.info("Unknown device key: {}", deviceTypeKey, iae);
		}

		if (dm == null)
		{
			return null;
		}

		DeviceInfo retval = null;

		if (deviceConfigurationCache.isEmpty())
		{
			return null;
		}

		// Only entries of the module named in the identification are tried, unlike the other two
		// overloads; a match here does not update lastRecentUsedConfiguration.
		final List<DeviceInfo> deviceConfigurations = deviceConfigurationCache.get(dm);
		if (deviceConfigurations == null)
		{
			return null;
		}

		for (DeviceInfo deviceProperties : deviceConfigurations)
		{
			retval = matchDevice(deviceIdentification, deviceProperties);
			if (retval != null)
			{
				return retval;
			}
		}

		return null;
	}

	/**
	 * Search for supported device based on device identity.
	 * 
	 * @see DeviceMatcher#searchDeviceProperties(DeviceIdentity)
	 */
	@Override
	public final DeviceInfo searchDeviceProperties(final DeviceIdentity deviceIdentity)
	{
		if (deviceIdentity == null)
		{
			return null;
		}

		DeviceInfo retval;
		// Full scan over all modules with no last-used shortcut and no memo of the result.
		for (List<DeviceInfo> deviceConfigurations : deviceConfigurationCache.values())
		{
			for (DeviceInfo deviceProperties : deviceConfigurations)
			{
				retval = matchDevice(deviceIdentity, deviceProperties);
				if (retval != null)
				{
					return retval;
				}
			}
		}
		return null;
	}

	/**
	 * Matches the device identification with a supported device.
	 * 
	 * @param deviceIdentification
	 *            identification data of the connected device
	 * @param deviceProperties
	 *            configuration of the supported device
	 * @return the supported device if both match, otherwise null
	 */
	final DeviceInfo matchDevice(IDeviceIdentification deviceIdentification, DeviceInfo deviceProperties)
	{
		if (LOG.isDebugEnabled())
		{
			LOG.debug(new StringBuilder("Matching\n").append(deviceIdentification).append("\nwith\n").append(deviceProperties).toString());
		}

		// Both manufacturer forms are passed on; the letter code is compared only when the hex
		// comparison does not apply.
		String manufacturerHex = deviceIdentification.get(EnumDeviceDataKey.MANUFACTURER_HEX);
		String manufacturerLetterCode = deviceIdentification.get(EnumDeviceDataKey.MANUFACTURER_LETTERCODE);

		String generationHex = null;
		String radioModuleHex = null;

		// For the listed modules the GENERATION_HEX value is compared as a radio module type, for
		// all others as a generation. The device type key must be one fromKey accepts;
		// searchDeviceProperties(IDeviceIdentification) checks that before it calls this method.
		switch (DeviceModule.fromKey(deviceIdentification.get(EnumDeviceDataKey.DEVICE_TYPE_KEY)))
		{
		case IZAR_RADIO_RC_PULSE:
		case IR_T_EHZ:
		case IR_T_EXT_LBUS:
		case IR_T_EXT_MBUS:
		case IR_T_EXT_MBUS_OMS:
		case IR_T_EXT_SCR:
		case IR_T_EXT_SCR_OMS:
		case IR_T_EXT_ST:
			radioModuleHex = deviceIdentification.get(EnumDeviceDataKey.GENERATION_HEX);
			break;
		default:
			generationHex = deviceIdentification.get(EnumDeviceDataKey.GENERATION_HEX);
			break;
		}

		// Firmware values are decimal text; they are converted to hex text so matchHex can parse
		// them back with radix 16, giving the same number. FIRMWARE_MAIN must be present, since
		// Integer.parseInt on null throws NumberFormatException; sub and patch stay null when
		// absent.
		String mainFirmwareVersionHex = HexString.getString(Integer.parseInt(deviceIdentification.get(EnumDeviceDataKey.FIRMWARE_MAIN)));
		String subFirmwareVersionHex = (deviceIdentification.get(EnumDeviceDataKey.FIRMWARE_SUB) == null) ? null : HexString.getString(Integer
				.parseInt(deviceIdentification.get(EnumDeviceDataKey.FIRMWARE_SUB)));
		String patchFirmwareVersionHex = (deviceIdentification.get(EnumDeviceDataKey.FIRMWARE_PATCH) == null) ? null : HexString.getString(Integer
				.parseInt(deviceIdentification.get(EnumDeviceDataKey.FIRMWARE_PATCH)));

		// The protocol is passed as null, so the protocol check is skipped for identifications.
		return matchDevice(deviceProperties, null, manufacturerHex, manufacturerLetterCode, generationHex, radioModuleHex, mainFirmwareVersionHex, subFirmwareVersionHex,
				patchFirmwareVersionHex);
	}

	/**
	 * Matches connected device with supported device.
	 * 
	 * @param deviceDataSource
	 *            data read from the connected device
	 * @param deviceProperties
	 *            configuration of the supported device
	 * @return the supported device if both match, otherwise null
	 */
	final DeviceInfo matchDevice(DeviceDataSource<?> deviceDataSource, DeviceInfo deviceProperties)
	{
		if (LOG.isDebugEnabled())
		{
			LOG.debug(new StringBuilder("Matching\n").append(deviceDataSource).append("\nwith\n").append(deviceProperties).toString());
		}

		// The data source supplies the protocol but no letter code, so the manufacturer is
		// compared only by hex.
		EnumProtocolLayer testedProtocol = deviceDataSource.getProtocolLayer();
		String testedManufacturer = deviceDataSource.getManufacturer();
		String testedGeneration = deviceDataSource.getGeneration();
		String testedModule = deviceDataSource.getRadioModuleType();
		String testedAttrMain = deviceDataSource.getMainVersion();
		String testedAttrSub = deviceDataSource.getSubVersion();
		String testedAttrPatch = deviceDataSource.getPatchVersion();
	

		return matchDevice(deviceProperties, testedProtocol, testedManufacturer, null, //
				testedGeneration, testedModule, testedAttrMain, testedAttrSub, testedAttrPatch);
	}

	/**
	 * Matches a device identity with a supported device.
	 * 
	 * @param deviceIdentity
	 *            identity of the connected device
	 * @param deviceProperties
	 *            configuration of the supported device
	 * @return the supported device if both match, otherwise null
	 */
	final DeviceInfo matchDevice(DeviceIdentity deviceIdentity, DeviceInfo deviceProperties)
	{

		if (LOG.isDebugEnabled())
		{
			LOG.debug(new StringBuilder("Matching\n").append(deviceIdentity).append("\nwith\n").append(deviceProperties).toString());
		}

		String code = null;
		String hexCode = DeviceCodeConverter.DEFAULT.toHexCode(code);

		// Generation, module and all versions are null, so matchHex returns true for each of them
		// and the result rests on the manufacturer checks.
		return matchDevice(deviceProperties, null, hexCode, (DeviceCodeConverter.DEFAULT.toLetterCode(code)), null, null, null, null,
				null);
	}

	/**
	 * Matches connected device with supported device.
	 * 
	 * @param configuredDevice
	 *            configuration of the supported device
	 * @param testedProtocol
	 *            protocol tested with connected device
	 * @param testedManufacturer
	 *            manufacturer hex code read from connected device
	 * @param testedManufacturerLC
	 *            manufacturer letter code read from connected device
	 * @param testedGeneration
	 *            generation hex code read from connected device
	 * @param testedModule
	 *            module hexcode read from connected device
	 * @param testedAttrMain
	 *            main version read from connected device
	 * @param testedAttrSub
	 *            sub version read from connected device
	 * @param testedAttrPatch
	 *            patch version read from connected device
	 * @return the configured device if it matches, otherwise null
	 */

	final DeviceInfo matchDevice(DeviceInfo configuredDevice, //
			EnumProtocolLayer testedProtocol, // nullable
			String testedManufacturer, // nullable
			String testedManufacturerLC, // nullable
			String testedGeneration, // Nullable
			String testedModule, // nullable
			String testedAttrMain, // nullable
			String testedAttrSub, // nullable
			String testedAttrPatch // nullable
	)
	{
		// Checks run in order and each is guarded by result, so the first failing check decides
		// and the later ones are skipped.
		boolean result = true;

		// test protocol IO
		if (testedProtocol == EnumProtocolLayer.IZAR_CENTER || testedProtocol == EnumProtocolLayer.MBUS)
		{
			if (!configuredDevice.isMBusSupported())
			{
				result = false;
			}
		}
		else if (configuredDevice.getOptoProtocol() != null && testedProtocol != null)
		{
			if (configuredDevice.getOptoProtocol() != testedProtocol)
			{
				result = false;
			}
		}

		// test manufacturer or letter code
		if (result && configuredDevice.getManufacturer() != null && testedManufacturer != null)
		{
			// The reference comparison with BROADCAST_ADDRESS makes a "*" entry match any
			// manufacturer; otherwise the hex text is compared ignoring case, so "a1" matches
			// "A1".
			if (configuredDevice.getManufacturer() != DeviceInfo.BROADCAST_ADDRESS
					&& !configuredDevice.getManufacturer().toString().equalsIgnoreCase(testedManufacturer))
			{
				result = false;
			}
		}
		else if (result && configuredDevice.getDeviceManufacturer() != null && testedManufacturerLC != null)
		{
			if (!StringUtils.equals(configuredDevice.getDeviceManufacturer(), testedManufacturerLC))
			{
				result = false;
			}
		}

		// test generation or module type
		if (result && StringUtils.isNotBlank(testedModule))
		{
			result = configuredDevice.getRadioModuleType() != null && matchHex(configuredDevice.getRadioModuleType(), testedModule);
		}
		else if (result && StringUtils.isNotBlank(testedGeneration))
		{
			result = configuredDevice.getGeneration() != null && matchHex(configuredDevice.getGeneration(), testedGeneration);
		}

		// test main version
		if (result && !matchHex(configuredDevice.getMainVersion(), testedAttrMain))
		{
			result = false;
		}

		// test sub version
		if (result && configuredDevice.getSubVersion() != null &&  !matchHex(configuredDevice.getSubVersion(), testedAttrSub))
		{
			result = false;
		}

		// test patch version
		if (result && configuredDevice.getPatchVersion() != null && !matchHex(configuredDevice.getPatchVersion(), testedAttrPatch))
		{
			result = false;
		}

		if (result) // found
		{
			if (LOG.isDebugEnabled())
			{
				LOG.debug("Matching!");
			}
			return configuredDevice;
		}

		if (LOG.isDebugEnabled())
		{
			LOG.debug("Not matching!");
		}

		return null;
	}

	/**
	 * Test for match.
	 * 
	 * @param verDevice
	 *            version of supported device
	 * @param verDeviceConfiguration
	 *            version hex code of connected device
	 * @return true if match
	 */
	private static boolean matchHex(Integer verDevice, String verDeviceConfiguration)
	{
        // max version
		if (verDevice.equals(DeviceInfo.MAX_VERSION))
		{
			return true;
		}
        // no version to match
		if (verDeviceConfiguration == null)
		{
			// A null tested value cannot contradict the entry, so it counts as a match.
			return true;
		}

		Integer attrDwsValue = Integer.parseInt(verDeviceConfiguration, BASE_HEX);
		if (verDevice.intValue() == attrDwsValue.intValue())
		{
			return true;
		}
        // no match
		return false;
	}

}
