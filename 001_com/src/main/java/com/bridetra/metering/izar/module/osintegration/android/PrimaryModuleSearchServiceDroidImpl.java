/*
 * Finds nearby Bluetooth modules by running Android discovery and keeping devices whose names
 * match the requested module type. searchConfigOverBt and searchReceiverOverBt store the caller's
 * listener, then call scanBtDevices. That method registers a Receiver for ACTION_FOUND broadcasts,
 * starts discovery and blocks the calling thread, checking every 2.5 seconds until discovery ends
 * or cancelCurrentSearch clears continueSearch. The Receiver passes each match to the stored
 * listener as it arrives and also collects it; the scan copies the collection after the receiver
 * is unregistered.
 */
package com.bridetra.metering.izar.module.osintegration.android;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumPhysicalLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.hw.EnumPrimaryModuleType;
import com.bridetra.metering.izar.module.common.api.v1r0.hw.EnumPrimaryPhysicalLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.hw.IPrimaryModuleSearchService;
import com.bridetra.metering.izar.module.common.api.v1r0.hw.PrimaryModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@ApiBeanMarker
public final class PrimaryModuleSearchServiceDroidImpl implements IPrimaryModuleSearchService {

	/**
	 * Set by searchConfigOverBt and told only of CONFIG_DM_BTOH matches; TECHEM_OPTO_HEAD matches
	 * are collected but reach no listener.
	 */
	private IPrimaryModuleSearchService.ISearchLister optoListener;
	/**
	 * Set by searchReceiverOverBt and told of RECEIVER_DM_BTR matches.
	 */
	private IPrimaryModuleSearchService.ISearchLister receiverListener;
	/**
	 * Set back to true by each scan; cancelCurrentSearch clears it to end the running scan.
	 */
	private volatile boolean continueSearch = true;

    @ApiBeanMarker
	class Receiver extends BroadcastReceiver {
		private final List<PrimaryModule> result;
		private final EnumPrimaryModuleType type;
		
		public Receiver(EnumPrimaryModuleType type) {
			this.type = type;
			this.result = new  ArrayList<PrimaryModule>();
		}
		
		public List<PrimaryModule> getResult() {
			// A read-only view of the live list, so devices added later would still show through
			// it.
			return Collections.unmodifiableList(this.result);
		}

		/**
		 * Case-sensitive substring test, e.g. "MBWBLUE 12" matches RECEIVER_DM_BTR. A null name or
		 * any type without a case gives false.
		 */
		protected boolean isMatching(EnumPrimaryModuleType type, String name) {
            boolean result = false;

			if (name != null) {
				System.out.println(name);
				switch (type) {
				case RECEIVER_DM_BTR:
					result = name.contains("Bluetooth Rec") || name.contains("MBWBLUE");
					break;
				case CONFIG_DM_BTOH:
					result = name.contains("IZAR OH BT");
					break;
				case TECHEM_OPTO_HEAD:
					result = name.contains("Techem");
					break;
				default:
				}
			}
			return result;
		}
		
		public void onReceive(Context context, Intent intent) {

			BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			Log.i("BT-Discovery", "new device :" + device.getAddress());
			
			// A device can be reported before its name is known; getName then returns null and
			// isMatching rejects it.
			if (this.isMatching(type, device.getName())) {
				PrimaryModule primaryModule = new PrimaryModule();
				
				primaryModule.setAddress(device.getAddress());
				primaryModule.setName(device.getName());
				primaryModule.setPhysicalLayer(EnumPrimaryPhysicalLayer.BT);
				primaryModule.setType(type);
				
				// The listener hears of the module before it is added to the result list.
				if ((type == EnumPrimaryModuleType.CONFIG_DM_BTOH) && (optoListener != null)) {
					optoListener.onModuleDiscovered(primaryModule);
				} else if ((type == EnumPrimaryModuleType.RECEIVER_DM_BTR) && (receiverListener != null)) {
					receiverListener.onModuleDiscovered(primaryModule);
				}
				
				this.result.add(primaryModule);
			}
		}
	}
	
    /**
     * Request code for the enable-Bluetooth activity result.
     */
    private final static int REQUEST_ENABLE_BT = 1;

	@Override
	public void cancelCurrentSearch() {
		// Only ends the wait loop, at its next 2.5 s check, and makes searchConfigOverBt skip its
		// second scan. Each scan sets the flag back to true, so a cancel made before a scan starts
		// is lost.
		this.continueSearch = false;
	}

	public void checkAndEnableBluetoothStatus(Activity activity) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The enable request returns at once; the scan goes on without waiting for the user.
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }
    public boolean isBluetoothAvailable() {
       boolean result = false;
       BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
       // getDefaultAdapter returns null on a device without Bluetooth.
       if (bluetoothAdapter != null) {
    	    result = true;
    	}
       return result;
    }

	public List<PrimaryModule> scanBtDevices(Activity activity, EnumPrimaryModuleType type) {
		List<PrimaryModule> result = new ArrayList<>();
		this.continueSearch = true;
		if (isBluetoothAvailable()) {
			checkAndEnableBluetoothStatus(activity);
			IntentFilter filter = new IntentFilter();  
			filter.addAction(BluetoothDevice.ACTION_FOUND);
			Receiver mReceiver = new Receiver(type);
			// Registered before discovery starts so no ACTION_FOUND broadcast is missed; the
			// finally block unregisters it even if discovery throws.
			activity.registerReceiver(mReceiver, filter);
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			try {

	        // Stops any discovery already running so a fresh one starts.
	        if (bluetoothAdapter.isDiscovering()) {
	        	bluetoothAdapter.cancelDiscovery();
	        }

            bluetoothAdapter.startDiscovery();

	        try {
	            // poll until discovery ends or the search is cancelled
	            Thread.sleep(2500);

	            while ((bluetoothAdapter.isDiscovering()) && this.continueSearch) {
	            	Thread.sleep(2500);
	            }
	        } catch (Exception e) {
	            if (e instanceof InterruptedException) {
	                // Restores the interrupt flag that sleep cleared, so callers can still see the
	                // interruption.
	                Thread.currentThread().interrupt();
	            }
	            Log.e("BT-Discovery", e.getMessage(), e);
	        }
	        // Reached after a cancel while discovery is still running; stops it so the radio is
	        // free.
	        if (bluetoothAdapter.isDiscovering()) {
	        	bluetoothAdapter.cancelDiscovery();
	        }

			} finally {
            activity.unregisterReceiver(mReceiver);
			}

			// Copied into a mutable list, which callers may change.
			for (PrimaryModule d: mReceiver.getResult())
			{
				result.add(d);
			}
		}
		return result;
	}

	@Override
	public List<PrimaryModule> searchWiredMBusCenter(EnumPhysicalLayer physicalLayer, IPrimaryModuleSearchService.ISearchLister lister) {
		// Returns a new empty list whatever the arguments are.
		return new ArrayList<PrimaryModule>();
	}

	@Override
	public List<PrimaryModule> searchConfigOverBt(Object context, IPrimaryModuleSearchService.ISearchLister lister) {
		List<PrimaryModule> result = new ArrayList<PrimaryModule>();
		// Stored before scanning, so matches arrive at the listener while this call is still
		// blocking.
		this.optoListener = lister;
		if (context instanceof Activity) {
			result.addAll(this.scanBtDevices((Activity) context, EnumPrimaryModuleType.CONFIG_DM_BTOH));
			// The second scan resets continueSearch to true and runs a full discovery again, so
			// this call blocks for two discoveries unless the first one was cancelled.
			if (this.continueSearch) {
				result.addAll(this.scanBtDevices((Activity) context, EnumPrimaryModuleType.TECHEM_OPTO_HEAD));
			}
		}
		return result;
	}
	
	@Override
	public List<PrimaryModule> searchReceiverOverBt(Object context, IPrimaryModuleSearchService.ISearchLister lister) {
		List<PrimaryModule> result;
		this.receiverListener = lister;
		if (context instanceof Activity) {
			result = this.scanBtDevices((Activity) context, EnumPrimaryModuleType.RECEIVER_DM_BTR);
		} else {
			// A context that is not an Activity gives an immutable empty list and no scan, though
			// the listener was still stored.
			result = Collections.emptyList();
		}
		
		return result;
	}

}
