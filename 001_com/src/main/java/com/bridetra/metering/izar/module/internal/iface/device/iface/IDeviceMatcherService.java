package com.bridetra.metering.izar.module.internal.iface.device.iface;

import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.devicedata.IDeviceIdentification;
import com.bridetra.metering.izar.module.internal.iface.device.common.MeterDevice;
import com.bridetra.metering.izar.module.internal.iface.device.identification.IDeviceStaticData;
import com.bridetra.metering.izar.module.internal.utils.scan.ScanResult;

/**
 * This component should be implemented by the device module to find the device properties for a MeterDevice. The
 * deviceProperties of a MeterDevice can be cached, this is why the developer or user of the MeterDevice should not be
 * bothered with calculating the properties of a device again and again.
 * 
 */
public interface IDeviceMatcherService {
	/**
	 * Gets the device properties by the given device identification.
	 * 
	 * @param element
	 *            the device identification
	 * @return the properties
	 */
	IDeviceStaticData searchDeviceProperties(IDeviceIdentification element);

	/**
	 * Gets the device properties by the result of the interpretation unit.
	 * 
	 * @param scanResult
	 *            instance of a ScanResult, this is the result of a scanning operation
	 * @return the properties
	 */
	IDeviceStaticData searchDeviceProperties(ScanResult<?> scanResult);

	/**
	 * Gets the matching device properties from a concrete MeterDevice instance. Hint: the test of the application layer
	 * is done with a abstract test and not, like in one of the other methods, with the equals-method for more precision.
	 * If you want to compare equality you have to use equals-method on the applicationLayer by yourself.
	 * 
	 * @param meterDevice
	 *            instance of a MeterDevice, this state contains the current state of the device
	 * @return the properties of that MeterDevice, which are used to populate GUI and implement the device behaviour
	 */
	IDeviceStaticData searchDeviceProperties(MeterDevice meterDevice);
}
