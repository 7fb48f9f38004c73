package com.bridetra.metering.izar.module.internal.iface.device.iface;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.devicedata.IDeviceIdentification;
import com.bridetra.metering.izar.module.internal.iface.device.identification.IDeviceRuntimeData;
import com.bridetra.metering.izar.module.internal.utils.scan.ScanResult;

/**
 * This factory helps to create data instances for devices.
 * 
 */
public interface IDeviceMetaDataFactory {

	/**
	 * Creates a new instance of the <code>IDeviceRuntimeData</code> interface based on the given <code>ScanResult</code>
	 * and the <code>ConfigurationCommunicationSettings</code>.
	 * 
	 * @param scanResult
	 *            the result of the scanning process
	 * @param communicationSettings
	 *            the communication configuration
	 * @param <L>
	 *            the application layer type
	 * @return {@link IDeviceRuntimeData}
	 */
	<L extends IApplicationLayer> IDeviceRuntimeData<L, ScanResult<L>> createDeviceRuntimeData(
			ScanResult<L> scanResult, ConfigurationCommunicationSettings communicationSettings);

	/**
	 * Creates a new instance of {@link IDeviceRuntimeData} based on the scanned item and the static data.
	 * 
	 * @param item
	 *            the item what has been undergone scanning, can be {@link ScanResult} or {@link RAMData}
	 * @param staticData
	 *            static data from scanning or static model. Note the ownership of this instance is transferred.
	 * @param <L>
	 *            the application layer type
	 * @param <I>
	 *            the item what has been undergone scanning
	 * @return {@link IDeviceRuntimeData}
	 */
	<L extends IApplicationLayer, I> IDeviceRuntimeData<L, I> createDeviceRuntimeData(I item,
			IDeviceIdentification staticData);
}
