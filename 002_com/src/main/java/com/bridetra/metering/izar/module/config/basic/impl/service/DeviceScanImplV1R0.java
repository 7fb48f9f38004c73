/*
 * Produces scan results in two ways: from identifying fields entered by hand, or by scanning over
 * an optical head. Each of the three manual factories packs its arguments into a DeviceDataSource
 * with a protocol layer and a key built over a zero-length byte array. The optohead scan delegates
 * to the shared DeviceScanner. The constructor runs the shared initializer first.
 */
package com.bridetra.metering.izar.module.config.basic.impl.service;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumProtocolLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumScanTimingSelection;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IScanResult;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.EnumOpticalHead;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.exception.ScanException;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.exception.ScanFatalException;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.service.IDeviceScanSPI;
import com.bridetra.metering.izar.module.config.basic.impl.BasicConfigInitializer;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceScanner;
import com.bridetra.metering.izar.module.internal.units.format.DeviceDataSource;

public class DeviceScanImplV1R0 implements IDeviceScanSPI {

	/**
	 * Constructor
	 */
	public DeviceScanImplV1R0() {
		// Every instance runs the shared basic-config initialization before any scan result is
		// produced.
		BasicConfigInitializer.INSTANCE.initialize();
	}

	@Override
	public IScanResult createPriosAManualScanResult(final EnumOpticalHead opticalHead, final String manufacturerId, final String deviceType, final String priosDeviceAddress, final String combinedMidDbib, final String sat, final String productionDate) {
		final HexString key = new HexString(new byte[] {});
		// Arguments go positionally into the fourteen-slot DeviceDataSource constructor, so their
		// order matters; slot three (company short name) and the slots this protocol does not
		// supply are null.
		return new DeviceDataSource(opticalHead, EnumProtocolLayer.PRIOS, null, manufacturerId, deviceType, priosDeviceAddress, null, null, combinedMidDbib, sat, productionDate, null, null, key);
	}

	@Override
	public IScanResult createPriosBManualScanResult(final EnumOpticalHead opticalHead, final String manufacturerId, final String deviceType, final String priosDeviceAddress, final String mid, final String dbif, final String bdaSerialNumber, final String sat, final String productionDate) {
		final HexString key = new HexString(new byte[] {});
		// Uses the same layer and slot layout as the PRIOS-A variant, with bdaSerialNumber in slot
		// nine, where that variant puts combinedMidDbib.
		return new DeviceDataSource(opticalHead, EnumProtocolLayer.PRIOS, null, manufacturerId, deviceType, priosDeviceAddress, null, null, bdaSerialNumber, sat, productionDate, null, null, key);
	}

	@Override
	public IScanResult createHyGroupManualScanResult(final EnumOpticalHead opticalHead, final String companyShortName, final String hyManufacturerId, final String deviceType, final String productionDate, final String saf, final String serialNumber, final String softwareVersion, final String softwareVersionExtension) {
		// A fixed version string "00" fills slot twelve, which both PRIOS variants leave null.
		final String version = "00";
		final HexString key = new HexString(new byte[] {});
		// The HY_GROUP_IRDA layout differs from PRIOS: companyShortName is in slot three, slot
		// four is null, hyManufacturerId is in slot five, and deviceType is in slot six.
		return new DeviceDataSource(opticalHead, EnumProtocolLayer.HY_GROUP_IRDA, companyShortName, null, hyManufacturerId, deviceType, productionDate, saf, serialNumber, softwareVersion, softwareVersionExtension, version, null, key);
	}

	@Override
	public IScanResult scanDevicesWithOptohead(final ConfigurationCommunicationSettings communicationSettings, final EnumScanTimingSelection scanTimingSelection, final ITaskController taskController) throws ScanException, ScanFatalException {
		// The task controller, settings and timing selection are passed through unchanged;
		// ScanException and ScanFatalException from the scanner propagate to the caller.
		return DeviceScanner.INSTANCE.scanner.scan(taskController, communicationSettings, scanTimingSelection);
	}

}
