package com.bridetra.metering.izar.module.osintegration.android;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.util.Log;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumConnectionServiceStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IPhysicalWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.hw.PrimaryModule;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The Bluetooth Connection to the Hardware Service.
 *
 */
public final class BtWriterReaderDroidImpl implements IPhysicalWriterReader {

  private ConfigurationCommunicationSettings communicationSettings;

  private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
  private BluetoothSocket mySocket;
  private boolean isBtActive = false;
  private final byte[] btReadBuffer = new byte[1024];
  private int btBytesRead = 0;

  private volatile InputStream mInStream;
  private OutputStream outStream;
  private Activity currentActivity;

  /**
   * {@inheritDoc}.
   *
   * @see IPhysicalWriterReader#setCommunicationSettings(ConfigurationCommunicationSettings)
   */
  @Override
  public void setCommunicationSettings(ConfigurationCommunicationSettings communicationSettings) {
    this.communicationSettings = communicationSettings;
  }

  /**
   * {@inheritDoc}.
   *
   * @see IPhysicalWriterReader#getCommunicationSettings()
   */
  @Override
  public ConfigurationCommunicationSettings getCommunicationSettings() {
    return communicationSettings;
  }

  /**
   * {@inheritDoc}.
   *
   * @see IPhysicalWriterReader#getStatus()
   */
  @Override
  public EnumConnectionServiceStatus getStatus() {
    return mySocket != null && mySocket.isConnected()
        ? EnumConnectionServiceStatus.RESERVED
        : EnumConnectionServiceStatus.NOT_RESERVED;
  }

  /**
   * {@inheritDoc}.
   *
   * @see IPhysicalWriterReader#open()
   */
  @Override
  public boolean open() {
    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    if (!mBluetoothAdapter.isEnabled()) {
      Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
      if (currentActivity == null) {
        Log.e("BT", "No android context available, cannot ask for permissions");
      } else {
        currentActivity.startActivityForResult(enableBtIntent, 1);
      }
    }

    if (isBtActive) {
      close();
    }

    String macaddress = PrimaryModule.getPrettyAddress(communicationSettings.getPhysicalAddress());
    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(macaddress);

    try {
      // We have to turn on Bluetooth connection without any Pin verification
      mySocket = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
      mySocket.connect();
      mInStream = mySocket.getInputStream();
      outStream = mySocket.getOutputStream();

      if (!mySocket.isConnected()) {
        isBtActive = false;
      } else {
        isBtActive = true;
      }
    } catch (Exception ex) {
      close();
    }

    // Background reader, collects the incoming bytes into btReadBuffer
    Thread btThread =
        new Thread(
            new Runnable() {
              @Override
              public void run() {

                int bytesRead = 0;
                long sleepingTime = 30L;
                int sizeBuffer = 1024;
                byte[] tmpBuffer = new byte[sizeBuffer];
                BluetoothSocket socket = mySocket;
                while (isBtActive && socket != null && socket.isConnected()) {
                  try {
                    Thread.sleep(sleepingTime);
                    bytesRead = mInStream.read(tmpBuffer);
                    if (bytesRead > 0) {
                      synchronized (btReadBuffer) {
                        // bytes beyond the capacity of btReadBuffer are dropped
                        int toCopy = Math.min(bytesRead, btReadBuffer.length - btBytesRead);
                        System.arraycopy(tmpBuffer, 0, btReadBuffer, btBytesRead, toCopy);
                        btBytesRead += toCopy;
                      }
                    }
                  } catch (IOException | InterruptedException e) {
                    Log.e("BT", e.getMessage());
                    break;
                  }
                }
                // A socket opened again in the meantime belongs to a newer reader and stays open.
                if (mySocket == socket) {
                  close();
                }
              }
            });

    btThread.start();

    return isBtActive;
  }

  /**
   * Returns the read input as byte array. In case if odd more than 1024 bytes are waiting on
   * stream, than additional bytes will be droped. This behaviour is done to minimize the memory
   * consumption.
   *
   * @return byte[] with the current read stream.
   */
  @Override
  public byte[] read() {
    try {
      Thread.sleep(400L);
    } catch (InterruptedException e) {
      Log.e("BT", e.getMessage());
      Thread.currentThread().interrupt();
    }

    byte[] buffer;
    synchronized (btReadBuffer) {
      if (btBytesRead > 0) {
        buffer = new byte[btBytesRead];
        System.arraycopy(btReadBuffer, 0, buffer, 0, btBytesRead);
        btBytesRead = 0;
      } else {
        buffer = new byte[0];
      }
    }

    return buffer;
  }

  /**
   * {@inheritDoc}.
   *
   * @see IPhysicalWriterReader#readAsStream()
   */
  @Override
  public InputStream readAsStream() {
    return mInStream;
  }

  /** The implementation doesn't matter here. */
  @Override
  public void stopOpen() {
    // nothing to really do
  }

  /**
   * {@inheritDoc}.
   *
   * @see IPhysicalWriterReader#close()
   */
  @Override
  public void close() {
    isBtActive = false;
    synchronized (btReadBuffer) {
      btBytesRead = 0;
    }
    try {
      if (mySocket != null) {
        mySocket.close();
        mySocket = null;
        Log.e("BT", "Try to close connection");
      }
    } catch (IOException e) {
      Log.e("BT", "Failed to close connection");
    }
  }

  /**
   * {@inheritDoc}.
   *
   * @see IPhysicalWriterReader#write(HexString)
   */
  @Override
  public void write(HexString bytesToWrite) {
    try {
      if (outStream != null) {
        outStream.write(bytesToWrite.getByteArray());
        outStream.flush();
      }
    } catch (Exception e) {
      Log.e(e.getMessage(), "Write operation did not work!");
      close();
    }
  }

  /** Does nothing, because the implementation doesn't need this function. */
  @Override
  public void shutDown() {
    // nothing to really do
  }

  /**
   * {@inheritDoc}.
   *
   * @see IPhysicalWriterReader#emptyBuffer()
   */
  @Override
  public void emptyBuffer() {
    synchronized (btReadBuffer) {
      btBytesRead = 0;
    }
    try {
      if (mInStream != null && mInStream.available() > 0) {
        int bufferSize = communicationSettings.getBufferSize();
        byte[] discard = new byte[bufferSize];
        while (mInStream.available() > 0 && mInStream.read(discard, 0, bufferSize) > 0) {
          // discard stale bytes
        }
      }
    } catch (IOException e) {
      Log.e(e.getMessage(), "Error during cleaning the buffer");
    }
  }

  /**
   * Set current activity, needed for installing the service and for the modul scan process.
   *
   * @param activity
   *          The Android Activity, which should be set
   */
  public void setCurrentActivity(Activity activity) {
    currentActivity = activity;
  }
  
}
