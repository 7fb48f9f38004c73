package com.bridetra.metering.izar.module.internal.iface.device.iface;

import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.devicedata.IDeviceIdentification;
import com.bridetra.metering.izar.module.internal.iface.device.identification.IDeviceRuntimeData;

/**
 * The component creates the device data.
 * 
 */
public interface IDeviceIdentificationFactoryService {

	/**
	 * Creates a {@link IDeviceIdentification} item from the given instance data and property data.
	 * 
	 * @param runtimeData
	 *            the instance data
	 * @return a newly created data part
	 */
	IDeviceIdentification createDeviceData(IDeviceRuntimeData<?, ?> runtimeData);

}
