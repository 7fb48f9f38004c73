package com.bridetra.metering.izar.system.data.device.lookup;

import com.bridetra.metering.izar.system.data.device.entity.DeviceDefinitions;
import com.bridetra.metering.izar.system.data.utils.DefaultDefinitionPath;
import com.bridetra.metering.izar.system.data.utils.XmlSerializerUtil;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to load the device definitions from the default location in class path
 *
 */
public final class DeviceDefinitionLoader {

	private static final Logger logger = LoggerFactory.getLogger(DeviceDefinitionLoader.class);

	private DeviceDefinitionLoader() {
		// utility class
	}

	/**
	 * Load definitions from default location in the class path
	 *
	 * @return the loaded device definitions
	 * @throws IOException
	 *             if the definitions cannot be found or can not be deserialized
	 */
	public static DeviceDefinitions load() throws IOException {
		try (InputStream in = DeviceDefinitionLoader.class
				.getResourceAsStream(DefaultDefinitionPath.DEVICE_DEFINITIONS_DEFAULT_PATH.toString())) {
			return XmlSerializerUtil.read(DeviceDefinitions.class, in);
		}
	}

	/**
	 * Load device definitions. In case of any problem an empty definition object is returned that
	 * means no device is known.
	 *
	 * @return the loaded definitions or an empty definition object
	 */
	public static DeviceDefinitions loadOrEmpty() {
		try {
			return load();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return new DeviceDefinitions();
		}
	}
}
