package com.bridetra.metering.izar.module.internal.iface.device.iface;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.internal.iface.device.EnumDeviceModule;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.exception.DeviceServiceInitialisationException;
import com.bridetra.metering.izar.module.internal.iface.device.identification.IDeviceRuntimeData;

/**
 * The device model creation component interface, which is used to instantiate a device model based on the dmrent and
 * scan result, which are referenced by the 'runtimeData' of the device.
 * 
 */
public interface IDeviceModelCreationService {

	/**
	 * Initialize the service with the device modules, which is required for the model creation.
	 * 
	 * @param deviceModules
	 *            the deviceModules
	 */
	void init(EnumDeviceModule... deviceModules);

	/**
	 * Creates the device model, which is designed to take up the device runtime data using the given dmrent.
	 * 
	 * @param runtimeData
	 *            the runtime data of a device that is used to handle the device interaction
	 * @return the created device model
	 * @throws DeviceServiceInitialisationException
	 *             if no device model was found
	 */

	IDeviceModel createDeviceModel(IDeviceRuntimeData<? extends IApplicationLayer, ?> runtimeData)
			throws DeviceServiceInitialisationException;

}
