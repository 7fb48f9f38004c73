package com.bridetra.metering.izar.module.internal.iface.device.identification;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumProtocolLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.iface.device.EnumDeviceModule;
import com.bridetra.metering.izar.module.internal.utils.settings.RetryTimeoutSettings;

import java.util.List;

/**
 * Represents the static dava of a device. The returned information is derived from device properties, which are
 * available on every device of that type (so no instance data). Information by these properties are enough to identify
 * the type of the device.
 * 
 */
public interface IDeviceStaticData {

	/**
	 * Gets the device generation.
	 * 
	 * @return the generation
	 */
	Integer getGeneration();

	/**
	 * Gets the device radio module type.
	 * 
	 * @return the radio module type
	 */
	Integer getRadioModuleType();

	/**
	 * Gets the device manufacturer.
	 * 
	 * @return the manufacturer
	 */
	HexString getManufacturer();

	/**
	 * Gets the main version of the device.
	 * 
	 * @return the main version
	 */
	Integer getMainVersion();

	/**
	 * Gets the sub version of the device.
	 * 
	 * @return the sub version
	 */
	Integer getSubVersion();

	/**
	 * Gets the patch version of the device.
	 * 
	 * @return the patch version
	 */
	Integer getPatchVersion();

	/**
	 * Gets the name of the device.
	 * 
	 * @return the name
	 */
	String getName();

	/**
	 * Gets the package name of the device.
	 * 
	 * @return the package name
	 */
	String getPackageName();

	/**
	 * Gets the unique key of the static device.
	 * 
	 * @return the device key
	 * @see Configurator#createDeviceKey(String, String, int, int)
	 */
	String getDeviceKey();

	/**
	 * Gets the manufacturer name of the device.
	 * 
	 * @return the manufacturer name
	 * @see Configurator#getManufacturerName(IDeviceProperties)
	 */
	String getDeviceManufacturer();

	/**
	 * Gets the matching device module for the device.
	 * 
	 * @return the device module
	 */
	EnumDeviceModule getEnumDeviceModule();

	/**
	 * Gets the default retry intervals.
	 * 
	 * @return the default intervals
	 */
	RetryTimeoutSettings getDefaultCommunicationProperties();

	/**
	 * Determines the required optical protocol for the device.
	 * 
	 * @return the optical protocol which is required by the device
	 */
	EnumProtocolLayer getOptoProtocol();

	/**
	 * Gets the device UI prefix.
	 * 
	 * @return the deviceUIprefix
	 */
	String getUiScreenPrefix();

	/**
	 * Returns the test lab feture.
	 * 
	 * @return the test lab feature
	 */
	String getTestLabFeature();

	/**
	 * Gets all ram names.
	 * 
	 * @return the names or empty list
	 */
	List<String> getRamDataNames();

	/**
	 * Sets the device UI prefix. (e.g. a hygroup device can use different uiPrefix for application <code>EMU</code>)
	 * 
	 * @param uiPrefix
	 *            the deviceUIprefix to set
	 */
	void setUiScreenPrefix(String uiPrefix);

	/**
	 * Returns whether the role concept is supported.
	 * 
	 * @return true if the role concept is supported
	 */
	boolean isRoleConceptSupported();
}
