package com.bridetra.metering.izar.module.osintegration.pc;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumPhysicalLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.hw.EnumPrimaryModuleType;
import com.bridetra.metering.izar.module.common.api.v1r0.hw.EnumPrimaryPhysicalLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.hw.IPrimaryModuleSearchService;
import com.bridetra.metering.izar.module.common.api.v1r0.hw.PrimaryModule;
import com.bridetra.metering.izar.module.osintegration.pc.bluetooth.BtWriterReaderImpl;
import com.bridetra.metering.izar.module.osintegration.pc.socket.UDPBroadcast;
import com.bridetra.metering.izar.module.osintegration.pc.usbhid.UsbHidWriterReaderImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The PC search for primary modules: Bluetooth receivers and optical heads through the JWCL
 * search of the Bluetooth writer/reader, IZAR centers by UDP broadcast on the LAN or on the USB
 * HID bus. The reference device argument is not used on the PC.
 */
public final class PrimaryModuleSearchServiceImpl implements IPrimaryModuleSearchService {

	/** The running LAN search, ended by cancelCurrentSearch */
	private volatile UDPBroadcast broadcast;

	@Override
	public List<PrimaryModule> searchReceiverOverBt(final Object context, final ISearchLister listener) {
		return toModules(BtWriterReaderImpl.searchBTR(), EnumPrimaryPhysicalLayer.BT, EnumPrimaryModuleType.RECEIVER_DM_BTR, listener);
	}

	@Override
	public List<PrimaryModule> searchConfigOverBt(final Object context, final ISearchLister listener) {
		return toModules(BtWriterReaderImpl.searchBTOH(), EnumPrimaryPhysicalLayer.BT, EnumPrimaryModuleType.CONFIG_DM_BTOH, listener);
	}

	/**
	 * Ends a running LAN search; the Bluetooth and USB searches cannot be cancelled.
	 */
	@Override
	public void cancelCurrentSearch() {
		final UDPBroadcast running = broadcast;
		if (running != null) {
			running.cancelSearch();
		}
	}

	/**
	 * Searches on the LAN for ETHERNET and on the USB HID bus for USB; other layers find nothing.
	 */
	@Override
	public List<PrimaryModule> searchWiredMBusCenter(final EnumPhysicalLayer physicalLayer, final ISearchLister listener) {
		if (physicalLayer == EnumPhysicalLayer.ETHERNET) {
			final UDPBroadcast search = new UDPBroadcast(listener);
			broadcast = search;
			search.search();
			broadcast = null;
			return new ArrayList<>(search.getIpAddresses());
		} else if (physicalLayer == EnumPhysicalLayer.USB) {
			final UsbHidWriterReaderImpl usb = new UsbHidWriterReaderImpl();
			if (usb.isHidSupported()) {
				return toModules(usb.searchCenterViaUsb(), EnumPrimaryPhysicalLayer.USB, EnumPrimaryModuleType.IZAR_CENTER, listener);
			}
		}
		return new ArrayList<>();
	}

	/**
	 * Null lists and null entries are skipped. The listener hears about each module before it is
	 * added to the returned list.
	 */
	private static List<PrimaryModule> toModules(final List<String> addresses, final EnumPrimaryPhysicalLayer physicalLayer,
			final EnumPrimaryModuleType type, final ISearchLister listener) {
		final List<PrimaryModule> foundDevices = new ArrayList<>();
		if (addresses != null) {
			for (final String hwAdress : addresses) {
				if (hwAdress != null) {
					final String address = hwAdress.replace("btspp://", "");
					final PrimaryModule primaryModule = new PrimaryModule();
					primaryModule.setAddress(address);
					primaryModule.setName(address);
					primaryModule.setPhysicalLayer(physicalLayer);
					primaryModule.setType(type);
					if (listener != null) {
						listener.onModuleDiscovered(primaryModule);
					}
					foundDevices.add(primaryModule);
				}
			}
		}
		return foundDevices;
	}
}
