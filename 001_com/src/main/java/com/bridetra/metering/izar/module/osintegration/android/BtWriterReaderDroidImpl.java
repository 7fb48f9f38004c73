/*
 * Connects to a remote Bluetooth device over an RFCOMM serial-port socket and moves bytes through
 * it for the reader/writer base class. open asks for the adapter to be enabled through the current
 * activity if needed, connects to the address from the communication settings and starts a daemon
 * polling thread (run) that copies incoming bytes into a ThreadedBuffer. read, readOne and
 * read(byte[], int, int) take from that buffer, while write goes straight to the socket's output
 * stream. close clears the active flag and the socket, and that is how the polling thread learns
 * to stop.
 */
package com.bridetra.metering.izar.module.osintegration.android;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.util.Log;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumConnectionServiceStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.hw.PrimaryModule;
import com.bridetra.metering.izar.module.osintegration.io.ThreadedBuffer;
import com.bridetra.metering.izar.module.osintegration.pc.AbstractPhysicalWriterReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

@ApiBeanMarker
public final class BtWriterReaderDroidImpl extends AbstractPhysicalWriterReader implements Runnable {
    private static final Logger LOG = LoggerFactory.getLogger(BtWriterReaderDroidImpl.class);
    /**
     * The standard Bluetooth Serial Port Profile service UUID, used to find the RFCOMM channel on
     * the remote device.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Filled by the polling thread and emptied by the read methods, so callers never read the
     * socket stream directly.
     */
    private final ThreadedBuffer buffer = new ThreadedBuffer();

    /**
     * Volatile so the polling thread sees close set it to null; run compares this field against
     * its own copy to decide whether it still owns the connection.
     */
    private volatile BluetoothSocket mySocket;
    private InputStream mInStream;
    private OutputStream outStream;
    /**
     * True only between a connected open and the next close; the polling loop runs while it is
     * set.
     */
    private  boolean isBtActive;
    /**
     * Used only to request enabling the adapter; if it is null, open logs that and carries on.
     */
    private Activity currentActivity;

    public final void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    @Override
    public final void close() {
        Log.d("BT", "Try to close bluetooth adapter.");
        this.buffer.closeInputStream();
        this.isBtActive = false;
        try {
            if (mySocket != null) {
                // The socket is closed before its streams; if this throws, the stream closes are
                // skipped and the outer catch only logs.
                this.mySocket.close();
                Log.e("BT","Try to close connection");
                if (this.mInStream != null) {
                    try {
                        this.mInStream.close();
                        this.mInStream = null;
                    } catch (IOException e) {
                        LOG.error(e.getMessage());
                    }
                }

                if (this.outStream != null) {
                    try {
                        this.outStream.close();
                        this.outStream = null;
                    } catch (IOException e) {
                        LOG.error(e.getMessage());
                    }
                }

            }
        } catch (IOException e) {
            Log.e("BT", "Failed to close connection");
        } finally {
            // Runs even when closing fails, so any polling thread stops owning the socket and the
            // next open starts fresh.
            mySocket = null;
        }

    }

    @Override
    public final boolean open() {
        Log.d("BT", "Try to open bluetooth adapter.");
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The enable request returns at once; open carries on without waiting for the user's
        // answer.
        if (!bluetoothAdapter.isEnabled()) {
            Intent currentIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
            if (this.currentActivity == null) {
                Log.e("BT", "No android context available, cannot ask for permissions");
            } else {
                this.currentActivity.startActivityForResult(currentIntent, 1);
            }
        }

        try {
            // Reads as (socket connected) || isBtActive, since && binds tighter. Calling open on a
            // live connection closes it and returns false, so the caller must call open again to
            // reconnect.
            if (mySocket != null && this.mySocket.isConnected() || isBtActive) {
                LOG.warn("Try to open a already opened connection.");
                this.close();
            } else {

                String addr = PrimaryModule.getPrettyAddress(super.communicationSettings.getPhysicalAddress());
                // getRemoteDevice throws IllegalArgumentException for a malformed address; the
                // catch below turns that into a closed connection and a false result.
                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(addr);

                // Discovery slows down a connection attempt, so it is stopped before connect.
                bluetoothAdapter.cancelDiscovery();

                this.mySocket = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                // Blocks until the link is up or throws IOException.
                this.mySocket.connect();

                this.mInStream = this.mySocket.getInputStream();
                this.outStream = this.mySocket.getOutputStream();
                this.isBtActive = this.mySocket.isConnected();

                Log.i("BT", "Opened bluetooth was successfull: " + this.isBtActive);

                // A daemon thread does not keep the process alive; it starts only after a
                // successful connect, so a failed open leaves no poller behind.
                if (isBtActive == true) {
                    Thread btReaderThread = new Thread(this);
                    btReaderThread.setDaemon(true);
                    btReaderThread.setName("BtrPollingThread");
                    btReaderThread.start();
                }
            }
        } catch (Exception e) {
            // Logs the adapter state with the error, then close resets the flag so open returns
            // false.
            int state = bluetoothAdapter.getState();
            Log.e("BT","Failed to open connection with state= " + state + " and error:  " + e.getMessage());
            this.close();
        }

        return this.isBtActive;
    }

    @Override
    public final void stopOpen() {
    }

    @Override
    public final EnumConnectionServiceStatus getStatus() {
        // RESERVED only while a socket exists and reports itself connected, NOT_RESERVED
        // otherwise.
        return this.mySocket == null || !this.mySocket.isConnected() ? EnumConnectionServiceStatus.NOT_RESERVED : EnumConnectionServiceStatus.RESERVED;
    }

    @Override
    public final void emptyBuffer() {
        try {
            // Discards pending bytes until the stream has none left. The ThreadedBuffer is cleared
            // in any case.
            if (this.mInStream != null && this.mySocket != null && this.mySocket.isConnected() && this.mInStream.available() > 0) {
                // A bufferSize of 0 makes read return 0 at once, so the discard loop ends after
                // one call.
                int bufferSize = super.communicationSettings.getBufferSize();
                byte[] buffer = new byte[bufferSize];
                while (this.mInStream.available() > 0 && this.mInStream.read(buffer, 0, buffer.length) > 0) {
                    // discard stale bytes
                }
            }
        } catch (IOException e) {
            LOG.error("Error during cleaning the buffer.", e);
        }

        // Also drops bytes the polling thread has already moved into the buffer.
        this.buffer.clear();
    }

    @Override
    public final byte[] read() {
        // Returns whatever the buffer holds at this moment; nothing is read from the socket here.
        return this.buffer.drain();
    }

    @Override
    public final int readOne() {
        // Passes a wait of 50 to the buffer rather than blocking on the socket.
        return this.buffer.readNext(50L);
    }

    @Override
    public final int read(byte[] bs, int offset, int length) {
        return this.buffer.readNext(bs, offset, length, 50L);
    }

    @Override
    public final void run() {
        // Reused for each read; one pass moves at most 1024 bytes into the buffer.
        byte[] buffer = new byte[1024];
        // Captured once, so if a later open installs a new socket this thread stops instead of
        // reading a connection it did not start.
        BluetoothSocket ownSocket = this.mySocket;

        // Runs while isBtActive and the socket it started with is current. close or the catch
        // below clears it, and that ends the loop.
        for (; this.isBtActive && this.ownsSocket(ownSocket); ) {
            if (mySocket != null && this.mySocket.isConnected()) {
                try {
                // Sleeps 25 ms, then reads only what available() reports, so the loop never blocks
                // in read and rechecks its flags on every pass.
                Thread.sleep(25L);
                    if (this.mInStream != null && this.mInStream.available() > 0) {
                        int readed = this.mInStream.read(buffer);
                        if (readed > 0) {
                            this.buffer.manageReceivedData(buffer, 0, readed);
                            Log.d("BT","Readed data directly from BT: " + (new HexString(buffer)).getSlice(0,readed));
                        }
                    }


                } catch (Exception e) {
                    Log.e("BT", e.getMessage());
                    // If another open has replaced the socket, the thread leaves without closing
                    // the newer connection.
                    if (!this.ownsSocket(ownSocket)) {
                        return;
                    }
                    this.close();
                    Log.d("BT", "isBtActive = " + this.isBtActive);
                    this.isBtActive = false;
                    // With isBtActive now false, the loop condition fails and control reaches the
                    // closing log line.
                    continue;
                }
            } else {
                // If the socket is gone, the thread closes it only if it is still its own, and
                // exits without logging the final message.
                if (this.ownsSocket(ownSocket)) {
                    this.close();
                }
                return;
            }
        }

        LOG.info("BT reader thread closed !");

        // After a close, mySocket is null, so this usually skips a second close; it fires only
        // when the loop ended with the socket still in place.
        if (this.ownsSocket(ownSocket)) {
            this.close();
        }
    }

    private boolean ownsSocket(BluetoothSocket socket) {
        // Compares references, so a new socket for the same device still counts as a different
        // connection.
        return socket != null && this.mySocket == socket;
    }

    @Override
    public final void write(HexString string) {
        LOG.trace("BTR - Bluetooth write: {}.", string);

        try {
            // When not open the write is silently dropped.
            if (this.outStream != null) {
                this.outStream.write(string.getByteArray());
                this.outStream.flush();
                LOG.trace("BTR - Bluetooth wrote.");
            }
        } catch (Exception e) {
            // Any write failure closes the whole connection, so the poller stops and later writes
            // do nothing until open is called again.
            this.close();
        }

    }

    @Override
    public final void shutDown() {
    }
}
