package com.bridetra.metering.izar.module.osintegration.pc;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumPhysicalLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumProtocolLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IPhysicalWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.service.IPhysicalConnectionFactoryService;
import com.bridetra.metering.izar.module.osintegration.pc.bluetooth.BtWriterReaderImpl;
import com.bridetra.metering.izar.module.osintegration.pc.rxtx.SerialWriterReaderImpl;
import com.bridetra.metering.izar.module.osintegration.pc.socket.SocketWriterReaderImpl;
import com.bridetra.metering.izar.module.osintegration.pc.usbhid.UsbHidWriterReaderImpl;
import com.bridetra.metering.izar.module.osintegration.pc.utils.DllLoader;
import com.bridetra.metering.izar.module.osintegration.pc.utils.DllLoadingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("checkstyle:WriteTag")
public class ConnectionFactoryServiceImpl implements IPhysicalConnectionFactoryService {

	/** The Constant LOG. */
	private static final Logger LOG = LoggerFactory.getLogger(ConnectionFactoryServiceImpl.class);

	// Name of the loaded native library, exposed through getLibname().
	private static String libName;
	// Static class initialization
	static {
		// The native library is loaded once, when the class is loaded. A failed load is only
		// logged, so the class still works and libName stays null.
		try {
			libName = DllLoader.loadMobile(DllLoader.JWCL);
		} catch(UnsatisfiedLinkError | DllLoadingException ex) {
			LOG.error("Unable to load the native lib", ex);
		}
	}

	/**
	 * Gets the libname.
	 * 
	 * @return the libname
	 */
	public static String getLibname() {
		// Null when the native library could not be loaded in the static initializer.
		return libName;
	}
	
	
	public ConnectionFactoryServiceImpl() {
		// Public standard constructor
	}
	

	@Override
	public IPhysicalWriterReader createPhysicalAmberStickService() {
		return new SerialWriterReaderImpl();
	}
	
	@Override
	public IPhysicalWriterReader createPhysicalBtrService() {
		return new BtWriterReaderImpl();
	}
	
	/**
	 * Hygroup IrDA modules use the Bluetooth reader, the same as BTR.
	 */
	@Override
	public IPhysicalWriterReader createPhysicalHygroupIrdaService() {
		return new BtWriterReaderImpl();
	}
	
	/**
	 * Prios modules also use the Bluetooth reader.
	 */
	@Override
	public IPhysicalWriterReader createPhysicalPriosService() {
		return new BtWriterReaderImpl();
	}
	
	@Override
	public IPhysicalWriterReader createPhysicalUsbHidService() {
		return new UsbHidWriterReaderImpl();
	}
	
	@Override
	public void setContext(Object context) {
		// do nothing
	}

	@Override
	public IPhysicalWriterReader createPhysicalService(ConfigurationCommunicationSettings communicatioSettings) {
		IPhysicalWriterReader physicalWriterReader = null;
		// Bluetooth yields a reader only for the BTR, PRIOS and HY_GROUP_IRDA protocol layers. Any
		// other protocol, or a physical layer other than Bluetooth, serial, USB or Ethernet, returns null,
		// so callers must check the result. The settings are not stored on the returned reader.
		if (communicatioSettings.getPhysicalLayer() == EnumPhysicalLayer.BLUETOOTH) {
			EnumProtocolLayer protocolLayer = communicatioSettings.getProtocolLayer();
			if (protocolLayer == EnumProtocolLayer.BTR || protocolLayer == EnumProtocolLayer.PRIOS || protocolLayer == EnumProtocolLayer.HY_GROUP_IRDA) {
				physicalWriterReader = new BtWriterReaderImpl();
			}
		} else if (communicatioSettings.getPhysicalLayer() == EnumPhysicalLayer.SERIAL) {
			physicalWriterReader = new SerialWriterReaderImpl();
		} else if (communicatioSettings.getPhysicalLayer() == EnumPhysicalLayer.USB) {
			physicalWriterReader = new UsbHidWriterReaderImpl();
		} else if (communicatioSettings.getPhysicalLayer() == EnumPhysicalLayer.ETHERNET) {
			physicalWriterReader = new SocketWriterReaderImpl();
		}
		return physicalWriterReader;
	}
}
