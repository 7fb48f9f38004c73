package com.bridetra.metering.izar.module.osintegration.android;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.bridetra.metering.izar.module.common.api.v1r0.hw.EnumPrimaryModuleType;
import com.bridetra.metering.izar.module.common.api.v1r0.hw.EnumPrimaryPhysicalLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.hw.IPrimaryModuleMngService;
import com.bridetra.metering.izar.module.common.api.v1r0.hw.IPrimaryModuleSearchService;
import com.bridetra.metering.izar.module.common.api.v1r0.hw.PrimaryModule;
import com.bridetra.metering.izar.module.osintegration.java.utils.ScanFunctions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of the Bluetooth Scan Service. The methode isn't able to scan continuous. The
 * caller should initiate the scanning and restart it in case if the scanning process has stopped
 * be himself. The Scan interval is 2.5 seconds.
 */
public final class BtUtilsServiceDroidImpl
    implements IPrimaryModuleSearchService, IPrimaryModuleMngService {

  private static final int REQUEST_ENABLE_BT = 1;
  
  /** A flag that allows the possibility to stop the search process */
  private volatile boolean continueSearch = true;
  
  /**
   * {@inheritDoc}.
   *
   * @see IPrimaryModuleMngService#getFirmwareVersion(PrimaryModule)
   */
  @Override
  public String getFirmwareVersion(PrimaryModule module) throws IOException {
    String result;
    String macAdress = PrimaryModule.getPrettyAddress(module.getAddress());
    switch (module.getType()) {
      case CONFIG_DM_BTOH:
        result =
            ScanFunctions.INSTANCE.getFirmwareVersionOpto(
                macAdress, new BtWriterReaderDroidImpl());
        break;
      default:
        result =
            ScanFunctions.INSTANCE.getFirmwareVersionBtr(
                macAdress, new BtWriterReaderDroidBTRImpl());
        break;
    }
    return result;
  }

  /**
   * {@inheritDoc}.
   *
   * @see IPrimaryModuleSearchService#searchReceiverOverBt(Object,
   *      IPrimaryModuleSearchService.ISearchLister)
   */
  @Override
  public List<PrimaryModule> searchReceiverOverBt(
      Object context, IPrimaryModuleSearchService.ISearchLister listener) {
    List<PrimaryModule> result =
        context instanceof Activity
            ? scanBtDevices((Activity) context, EnumPrimaryModuleType.RECEIVER_DM_BTR)
            : Collections.emptyList();
    return result;
  }
  
  /**
   * {@inheritDoc}.
   *
   * @see IPrimaryModuleSearchService#searchConfigOverBt(Object,
   *      IPrimaryModuleSearchService.ISearchLister)
   */
  @Override
  public List<PrimaryModule> searchConfigOverBt(
      Object context, IPrimaryModuleSearchService.ISearchLister listener) {
    List<PrimaryModule> result =
        context instanceof Activity
            ? scanBtDevices((Activity) context, EnumPrimaryModuleType.CONFIG_DM_BTOH)
            : Collections.emptyList();
    return result;  }

  
  /**
   * {@inheritDoc}.
   *
   * @see IPrimaryModuleSearchService#cancelCurrentSearch()
   */
  @Override
  public void cancelCurrentSearch() {
    continueSearch = false;
  }
  
  /**
   * Starts the Bluetooth Scaning and returns the list of scanned devices.
   *
   * @param btCurrentActivity
   *          The Activity which starts the Bluetooth Scan process
   * @param type
   *          The requested Tytpe of the Hardware
   * @return The list of scanned devices, empty list if now devices found, null if the
   *         hardware has no Bluetooth
   */
  public List<PrimaryModule> scanBtDevices(Activity btCurrentActivity,
      EnumPrimaryModuleType type) {
    final List<PrimaryModule> result;
    continueSearch = true;
    // first test if device has bluetooth hardware
    if (this.isBluetoothAvailable()) {
      checkAndEnableBluetoothStatus(btCurrentActivity);

      IntentFilter filter = new IntentFilter();
      filter.addAction(BluetoothDevice.ACTION_FOUND);
      Receiver receiver = new Receiver(type);
      btCurrentActivity.registerReceiver(receiver, filter);

      BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
      try {
        if (adapter.isDiscovering()) {
          adapter.cancelDiscovery();
        }
        adapter.startDiscovery();

        try {
          Thread.sleep(2500L);
          while (adapter.isDiscovering() && continueSearch) {
            Thread.sleep(2500L);
          }
        } catch (Exception exc) {
          if (exc instanceof InterruptedException) {
            Thread.currentThread().interrupt();
          }
          Log.e("BT-Discovery", exc.getMessage(), exc);
        }

        if (adapter.isDiscovering()) {
          adapter.cancelDiscovery();
        }
      } finally {
        btCurrentActivity.unregisterReceiver(receiver);
      }

      result = receiver.getResult();
    } else {
      result = null;
    }

    return result;
  }
  
  /**
   * Helper method, checks if the BT Hardware Support is available.
   *
   * @return true if the hardware support the bluetooth
   */
  public boolean isBluetoothAvailable() {
    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    return mBluetoothAdapter != null;
  }

  /**
   * The helper method checks the Bluetooth status and activates the Bluetooth
   * support on the Hardware if necessary.
   *
   * @param btCurrentActivity
   *          The current Android Activity which should send the activation request
   */
  public void checkAndEnableBluetoothStatus(Activity btCurrentActivity) {
    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    if (!mBluetoothAdapter.isEnabled()) {
      Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
      btCurrentActivity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }
  }

  private static class Receiver extends BroadcastReceiver {

    private final EnumPrimaryModuleType type;
    private final List<PrimaryModule> result;

    /**
     * Simple constructor takes the type as an argument.
     * 
     * @param t
     *          Type of the HardwareModule
     */
    public Receiver(EnumPrimaryModuleType t) {
      type = t;
      result = new ArrayList<>();
    }

    /**
     * {@inheritDoc}.
     *
     * @see android.content.BroadcastReceiver#onReceive(Context, Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
      Log.i("BT-Discovery", "new device :" + device.getAddress());
      
      if (isMatching(this.type, device.getName())) {
        PrimaryModule dev = new PrimaryModule();
        dev.setAddress(device.getAddress());
        dev.setName(device.getName());
        dev.setPhysicalLayer(EnumPrimaryPhysicalLayer.BT);
        dev.setType(type);
        result.add(dev);
      }
    }

    protected boolean isMatching(EnumPrimaryModuleType moduleType, String friendlyName) {
      boolean res;
      if (friendlyName == null) {
        res = false;
      } else {
        switch (moduleType) {
          case CONFIG_DM_BTOH:
            res = friendlyName.contains("IZAR OH BT");
            break;
          case RECEIVER_DM_BTR:
            res = friendlyName.contains("Bluetooth Rec");
            break;
          default:
            res = false;
            break;
        }
      }
      return res;
    }
    
    /**
     * Returns the scanned devices.
     *
     * @return The unmodifiable list which contains already scanned devices
     */
    public List<PrimaryModule> getResult() {
      return Collections.unmodifiableList(result);
    }
  }
}
