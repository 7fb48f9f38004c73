package com.bridetra.metering.izar.system.data.devicetype.loader;

import com.bridetra.metering.izar.system.data.devicetype.entity.DeviceTypeDefinitions;
import com.bridetra.metering.izar.system.data.utils.DefaultDefinitionPath;
import com.bridetra.metering.izar.system.data.utils.XmlSerializerUtil;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to load the definition of device types from the default location in class path
 *
 */
public final class DeviceTypeDefinitionLoader {

	private static final Logger logger = LoggerFactory.getLogger(DeviceTypeDefinitionLoader.class);

	private DeviceTypeDefinitionLoader() {
		// utility class
	}

	/**
	 * Load definitions from default location in the class path
	 * 
	 * @return the loaded device type definitions
	 * @throws IOException
	 *             if the definitions cannot be found or can not be deserialized
	 */
	private static DeviceTypeDefinitions loadDefinitions() throws IOException {
		// The stream is closed by try-with-resources once read returns, whether deserialization
		// succeeds or throws.
		try (InputStream in = DeviceTypeDefinitionLoader.class
				.getResourceAsStream(DefaultDefinitionPath.DEVICETYPE_DEFINITIONS_DEFAULT_PATH.toString());) {
			return XmlSerializerUtil.read(DeviceTypeDefinitions.class, in);
		}
	}

	/**
	 * Load device type definitions. In case of any problem (if the definition file can not be found or
	 * deserialized) an empty definition object is returned that means no device type is known.
	 * 
	 * @return the loaded definitions or an empty definition object
	 */
	public static DeviceTypeDefinitions load() {
		// Every exception is caught here, not only IOException, so callers always get a non-null
		// object. An empty DeviceTypeDefinitions gives an index that knows no device type.
		try {
			return loadDefinitions();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return new DeviceTypeDefinitions();
		}
	}
}
