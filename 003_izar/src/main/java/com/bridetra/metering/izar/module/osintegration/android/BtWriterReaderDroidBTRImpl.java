package com.bridetra.metering.izar.module.osintegration.android;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.util.Log;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumConnectionServiceStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumProtocolLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IPhysicalWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.hw.PrimaryModule;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * The Implementation of the Bluetooth Connection to the Hardware Service for the BTR protocol
 * layer.
 *
 */
public final class BtWriterReaderDroidBTRImpl implements IPhysicalWriterReader {

  private ConfigurationCommunicationSettings communicationSettings;

  private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
  private BluetoothSocket mySocket;
  private boolean isBtActive = false;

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
        Log.e("BTR", "No android context available, cannot ask for permissions");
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

    return isBtActive;
  }

  /**
   * {@inheritDoc}.
   *
   * @see IPhysicalWriterReader#read()
   */
  @Override
  public byte[] read() throws IOException {
    int sizeBuffer;
    if (EnumProtocolLayer.BTR == communicationSettings.getProtocolLayer()) {
      sizeBuffer = communicationSettings.getBufferSize();
    } else {
      // Should never reach this statement
      Log.e("BTR", "Buffersize 1024");
      sizeBuffer = 1024;
    }

    byte[] tmpBuffer = new byte[sizeBuffer];
    int bytesRead = 0;
    if (isBtActive && mySocket != null && mySocket.isConnected()) {
      bytesRead = mInStream.read(tmpBuffer);
      tmpBuffer = Arrays.copyOfRange(tmpBuffer, 0, bytesRead);
    } else {
      throw new IOException();
    }
    return tmpBuffer;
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
    try {
      if (mySocket != null) {
        mySocket.close();
        mySocket = null;
        Log.e("BTR", "Try to close connection");
      }
    } catch (IOException e) {
      Log.e("BTR", "Failed to close connection");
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
   * Reads one byte, waiting at most 50 ms for it.
   *
   * @see IPhysicalWriterReader#readOne()
   */
  @Override
  public int readOne() throws IOException {
    byte[] one = new byte[1];
    return read(one, 0, 1) == 1 ? one[0] & 0xFF : -1;
  }

  /**
   * Reads up to length bytes, waiting at most 50 ms for each of them, like the buffered Bluetooth
   * readers; returns the number read, 0 if none came.
   *
   * @see IPhysicalWriterReader#read(byte[], int, int)
   */
  @Override
  public int read(byte[] buffer, int offset, int length) throws IOException {
    if (!isBtActive || mySocket == null || !mySocket.isConnected()) {
      throw new IOException();
    }
    int count = 0;
    while (count < length && waitForData()) {
      int read = mInStream.read(buffer, offset + count, Math.min(length - count, mInStream.available()));
      if (read < 0) {
        break;
      }
      count += read;
    }
    return count;
  }

  private boolean waitForData() throws IOException {
    long end = System.currentTimeMillis() + 50;
    while (mInStream.available() <= 0) {
      if (System.currentTimeMillis() >= end) {
        return false;
      }
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return false;
      }
    }
    return true;
  }

  /**
   * {@inheritDoc}.
   *
   * @see IPhysicalWriterReader#readAsStream()
   */
  public InputStream readAsStream() throws IOException {
    return mySocket.getInputStream();
  }

  /**
   * {@inheritDoc}.
   *
   * @see IPhysicalWriterReader#emptyBuffer()
   */
  @Override
  public void emptyBuffer() {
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
