package com.evnevan.device.module.common.hydrus;

import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceRuntimeException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.EnumDeviceModule;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.identification.IDeviceRuntimeData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class UsaUtil.
 */
public class UsaUtil {

	private static final Logger LOG = LoggerFactory.getLogger(UsaUtil.class);

	/**
	 * Convert celsius to fahrenheit.
	 *
	 * @param t
	 *            the t
	 * @return the double
	 */
	public double convertCelsiusToFahrenheit(double t) {
		// 9 / 5.0 is floating-point (1.8). Written as 9 / 5 it would be integer division and give
		// 1. With the 32.0 offset, an input of 100 gives 212.
		return 32.0 + t * (9 / 5.0);

	}

	/**
	 * Convert fahrenheit to celsius.
	 *
	 * @param t
	 *            the t
	 * @return the double
	 */
	public double convertFahrenheitToCelsius(double t) {
		// This inverts convertCelsiusToFahrenheit: 212 gives back 100.
		return (t - 32.0) / (9 / 5.0);
	}

	/**
	 * Checks if is usa variant.
	 *
	 * @param model
	 *            the model
	 * @return true, if is USA variant
	 */
	public boolean isUsaVariant(IDeviceModel model) {
		boolean ret;
		IDeviceRuntimeData runtimeData = model.getDeviceRuntimeData();
		EnumDeviceModule deviceModule = model.getDeviceModule();
		if (deviceModule == EnumDeviceModule.HYDRUS_R4) {
			if (runtimeData.getDeviceFirmwareVersionMain() == 0x06 && runtimeData.getDeviceFirmwareVersionSub() == 0x01) {
				ret = true;
			} else {
				ret = false;
			}
		} else if (deviceModule == EnumDeviceModule.HYDRUS_V2) {
			if (runtimeData.getDeviceFirmwareVersionMain() == 0x01 && runtimeData.getDeviceFirmwareVersionSub() == 0x01
					&& runtimeData.getDeviceFirmwareVersionPatch() == 0x03) {
				ret = true;
			} else {
				ret = false;
			}
		} else {
			LOG.error("Meter model {} does not have support for USA variants", deviceModule);
			throw new DeviceRuntimeException(EnumDeviceErrorMessage.DEVICE_HANDLE_NULL, deviceModule);
		}
		return ret;
	}

}
