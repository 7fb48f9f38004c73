package com.bridetra.metering.izar.module.internal.iface.device.iface;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumScanTimingSelection;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IScanResult;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.exception.ScanException;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.exception.ScanFatalException;

/**
 * This is the reverse engineering interpriter that is used to scan for unknown devices.
 * 
 */
public interface IDeviceInterpreterService {

	/**
	 * Executes the interpretation of the given SCRBytes to create a new instance of a <code>ScanResult</code>. This is
	 * done completely offline (in the IZAR app for example).
	 * 
	 * @param controller
	 *            the controller
	 * @param applicationLayer
	 *            layer which contains the relevant information to determine the <code>ScanResult</code>
	 * @return a result of the OfflineScan
	 * @throws ScanFatalException
	 *             if the scanning is canceled
	 */
	IScanResult scanLayer(ITaskController controller, IApplicationLayer applicationLayer) throws ScanFatalException;

	/**
	 * Executes the interpretation of the given SCRBytes to create a new instance of a <code>ScanResult</code>. This is
	 * done completely online (Device needs to be reachable here).
	 * 
	 * @param controller
	 *            the controller
	 * @param communicationSettings
	 *            is used to open a communication to a connected device to read the required SCRBytes
	 * @param timingSelection
	 *            the selected timing
	 * @return a <code>ScanResult</code>
	 * @throws ScanException
	 *             if a recoverable error occurs
	 * @throws ScanFatalException
	 *             if the scanning is canceled
	 */
	IScanResult scan(ITaskController controller, ConfigurationCommunicationSettings communicationSettings,
			EnumScanTimingSelection timingSelection) throws ScanException, ScanFatalException;
}
