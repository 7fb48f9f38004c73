/*
 * Drives one Bluetooth link through a native handle: the constructor gets a pointer from init, and
 * every later call passes that pointer back to the handle. A caller sets the communication
 * settings, calls open, alternates write and read, and ends with close, while shutDown calls clear
 * on the pointer. The same class also scans for configuration and receiver modules and reads their
 * firmware, each firmware query on a new instance. The handle reports failures as a lastError
 * string, which read and write pass to BluetoothErrorHandler so that listed codes become
 * IOException.
 */
package com.bridetra.metering.izar.module.osintegration.pc.bluetooth;

import com.bridetra.library.wcl.Bluetooth;
import com.bridetra.metering.izar.module.common.api.v1r0.PrimaryModuleService;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumConnectionServiceStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IPhysicalWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.hw.EnumPrimaryModuleType;
import com.bridetra.metering.izar.module.common.api.v1r0.hw.EnumPrimaryPhysicalLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.hw.IPrimaryModuleMngService;
import com.bridetra.metering.izar.module.common.api.v1r0.hw.IPrimaryModuleSearchService;
import com.bridetra.metering.izar.module.common.api.v1r0.hw.PrimaryModule;
import com.bridetra.metering.izar.module.osintegration.java.utils.ScanFunctions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * This class implements both the {@link IPhysicalWriterReader} and also the {@link IPrimaryModuleSearchService} interfaces.
 */
public final class BtWriterReaderImpl implements IPhysicalWriterReader, IPrimaryModuleMngService, IPrimaryModuleSearchService {

	/** The Constant LOG. */
	private static final Logger LOG = LoggerFactory.getLogger(BtWriterReaderImpl.class);

	/** The blue tooth handle. */
	private final Bluetooth blueToothHandle = new Bluetooth();

	/** The bt pointer. */
	private final int btPointer;

	/** The is bt active. */
	private boolean isBtActive = false;

	/** The communication settings. */
	private ConfigurationCommunicationSettings communicationSettings;

	/**
	 * Instantiates a new bt writer reader impl.
	 */
	public BtWriterReaderImpl() {
		// The pointer is fixed for the life of the instance; open and close reuse it rather than
		// asking for a new one.
		btPointer = this.blueToothHandle.init();
	}

	@Override
	public void cancelCurrentSearch() {
		// not implemented
	}

	@Override
	public void close() {
		// The flag is cleared before the native close, so a later open skips its own close step.
		this.isBtActive = false;
		this.blueToothHandle.close(this.btPointer);
	}

	@Override
	public ConfigurationCommunicationSettings getCommunicationSettings() {
		return this.communicationSettings;
	}

	@Override
	public String getFirmwareVersion(final PrimaryModule primaryModule) throws IOException {
		// a fresh reader is used to query the firmware of the given module
		String btAdress = primaryModule.getAddress();
		// Each query builds a new reader, so this instance's link is not touched; module types
		// other than these two yield null.
		if (primaryModule.getType() == EnumPrimaryModuleType.CONFIG_DM_BTOH) {
			return ScanFunctions.INSTANCE.getFirmwareVersionOpto(btAdress, new BtWriterReaderImpl());
		} 
		if (primaryModule.getType() == EnumPrimaryModuleType.RECEIVER_DM_BTR) {
			return ScanFunctions.INSTANCE.getFirmwareVersionBtr(btAdress, new BtWriterReaderImpl());
		}
		return null;
	}

	@Override
	public EnumConnectionServiceStatus getStatus() {
		// Native codes map as 0 to ERROR, 1 to NOT_RESERVED and 2 to RESERVED; any other value,
		// for example 3, gives UNKNOWN.
		int status = this.blueToothHandle.getStatus(this.btPointer);
		switch (status) {
			case 0:
				return EnumConnectionServiceStatus.ERROR;
			case 1:
				return EnumConnectionServiceStatus.NOT_RESERVED;
			case 2:
				return EnumConnectionServiceStatus.RESERVED;
			default:
				return EnumConnectionServiceStatus.UNKNOWN;
		}
	}

	@Override
	public boolean open() {
		// Reopening an active link closes it first, so two open calls in a row do not stack
		// connections.
		if(this.isBtActive) {
			close();
		}
		
		// The settings must be set before open, because the physical address is read from them
		// here.
		this.blueToothHandle.config(this.btPointer, "root", communicationSettings.getPhysicalAddress());
		
		final int openInt = this.blueToothHandle.open(this.btPointer);
		
		// Only a native result of 1 counts as success; any other value leaves the link marked
		// inactive and open returns false.
		this.isBtActive = openInt == 1;
		return this.isBtActive;
	}

	@Override
	public byte[] read() throws IOException {
		// A nonzero lastError is checked before reading. On Unix the Linux codes are tried first,
		// then the Bridetra codes, and either may throw IOException. Any other error is only logged,
		// and the read goes ahead.
		final String currentError = this.blueToothHandle.getConfigStr(this.btPointer, "lastError");
		
		if (!"0".equals(currentError)) {
			if (PrimaryModuleService.INSTANCE.getDefaultOSHelperSPI().isUnix()) 
				{
				BluetoothErrorHandler.INSTANCE.checkLinuxErrors(currentError);
				}

		BluetoothErrorHandler.INSTANCE.checkBridetraMeteringErrors(currentError);

			LOG.debug("Detected error during read with message: {}", currentError);
		}
		
		final byte[] buffer = this.blueToothHandle.read(this.btPointer);
		
		// A null or empty native buffer becomes an empty array, so callers never receive null from
		// read.
		if (buffer == null || buffer.length <= 0) {
			return new byte[0];
		}
	
		return buffer;
	}

	@Override
	public InputStream readAsStream() {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<PrimaryModule> searchConfigOverBt(final Object context, final ISearchLister listener) {
		final List<PrimaryModule> foundDevices = new ArrayList<>();
		final List<String> macAdresses = this.blueToothHandle.searchBTOH(this.btPointer);
		if (macAdresses != null) {
			for (final String hwAdress : macAdresses) {
				if (hwAdress != null) {
					final String macAddress = hwAdress.replace("btspp://", "");
					final PrimaryModule primaryModule = new PrimaryModule();
					primaryModule.setAddress(macAddress);
					primaryModule.setName(macAddress);
					primaryModule.setPhysicalLayer(EnumPrimaryPhysicalLayer.BT);
					primaryModule.setType(EnumPrimaryModuleType.CONFIG_DM_BTOH);
					if (listener != null) {
						listener.onModuleDiscovered(primaryModule);
					}
					foundDevices.add(primaryModule);
				}
			}
		}
		return foundDevices;
	}

	@Override
	public List<PrimaryModule> searchReceiverOverBt(final Object context, final ISearchLister listener) {
		final List<PrimaryModule> foundDevices = new ArrayList<>();
		// Same flow as the configuration search, except that modules are typed as BTR receivers.
		final List<String> macAdresses = this.blueToothHandle.searchBTR(this.btPointer);
		
		if (macAdresses != null) {
			for (final String hwAdress :  macAdresses) {
				if (hwAdress != null) {
					final String macAddress = hwAdress.replace("btspp://", "");
					final PrimaryModule primaryModule = new PrimaryModule();
					primaryModule.setAddress(macAddress);
					primaryModule.setName(macAddress);
					primaryModule.setPhysicalLayer(EnumPrimaryPhysicalLayer.BT);
					primaryModule.setType(EnumPrimaryModuleType.RECEIVER_DM_BTR);
					if (listener != null) {
						listener.onModuleDiscovered(primaryModule);
					}
					foundDevices.add(primaryModule);
				}
			}
		}
		return foundDevices;
	}

	@Override
	public void setCommunicationSettings(final ConfigurationCommunicationSettings communicationSettings) {
		this.communicationSettings = communicationSettings;
	}

	@Override
	public void write(final HexString bytesToWrite) {
		try {
			// A native result of 0 marks a failed write, and lastError is then checked as in read.
			// Any exception, including the IOException for a listed code, is logged and closes the
			// link instead of reaching the caller.
			final int writeError = this.blueToothHandle.write(this.btPointer, bytesToWrite.getByteArray());
			if (writeError == 0) {
				final String configStr = this.blueToothHandle.getConfigStr(this.btPointer, "lastError");
				if (PrimaryModuleService.INSTANCE.getDefaultOSHelperSPI().isUnix()) {
					BluetoothErrorHandler.INSTANCE.checkLinuxErrors(configStr);
				}
				BluetoothErrorHandler.INSTANCE.checkBridetraMeteringErrors(configStr);
				LOG.debug("Detected error during write with message: {}", configStr);
			}
		
		} catch (Exception e) {
			LOG.error("Write operation did not work!", e);
			close();

		}
		
	}

	@Override
	public void stopOpen() {
		this.blueToothHandle.stopOpen(this.btPointer);
	}

	/**
	 * {@inheritDoc}
	 * <br>
	 * In this implementation, just read the content. It will automatically flush it, so the next "get" will not return the old data.
	 */
	@Override
	public void emptyBuffer() {
		// While the link is RESERVED, one read pulls pending data and the bytes are dropped; in
		// other states nothing is read.
		if(this.blueToothHandle != null && getStatus() == EnumConnectionServiceStatus.RESERVED) {
			this.blueToothHandle.read(this.btPointer);
		}
	}

	@Override
	public void shutDown() {
		this.blueToothHandle.clear(this.btPointer);
	}

}
