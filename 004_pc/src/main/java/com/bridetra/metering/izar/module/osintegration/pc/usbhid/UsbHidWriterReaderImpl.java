/*
 * Talks to a USB HID device through a native library loaded once per class, turning its polling
 * interface into a byte stream. open() configures and opens the native handle and starts a
 * background thread running run(), which polls the device about every 25 ms and hands non-empty
 * reads to a ThreadedBuffer. read(), readOne() and the ranged read() take their bytes from that
 * buffer. write() first discards pending device data, then writes and pauses 60 ms, closing the
 * connection on any failure. The volatile isUsbActive flag links both sides: close() clears it,
 * which ends the polling loop, and open() waits for the old thread before starting a new one.
 */
package com.bridetra.metering.izar.module.osintegration.pc.usbhid;

import com.bridetra.library.usb.Usb;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumConnectionServiceStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.osintegration.io.ThreadedBuffer;
import com.bridetra.metering.izar.module.osintegration.pc.AbstractPhysicalWriterReader;
import com.bridetra.metering.izar.module.osintegration.pc.utils.DllLoader;
import com.bridetra.metering.izar.module.osintegration.pc.utils.DllLoadingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.util.List;

public class UsbHidWriterReaderImpl extends AbstractPhysicalWriterReader implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(UsbHidWriterReaderImpl.class);

    /**
     * Set once by the static block; when false, every instance has a null usbHandle.
     */
    private static final boolean NATIVE_LIB_INIT;

    private final Usb usbHandle;
    /**
     * -1 means no native handle yet; close() does not reset it, so a later open() reuses the same
     * handle without calling init() again.
     */
    private int handle = -1;

    private final ThreadedBuffer buffer = new ThreadedBuffer();
    /**
     * Volatile because the polling thread reads it while open(), close() and the polling thread
     * itself write it.
     */
    private volatile boolean isUsbActive;
    private Thread bufferThread;

    @Override
    public void shutDown() {
        // Only clears the native handle; isUsbActive is left as it is, so a running polling thread
        // keeps going.
        usbHandle.clear(handle);
    }

    @Override
    public void stopOpen() {
    }

    @Override
    public void close() {
        // Clearing the flag lets the polling thread finish its current pass and exit; the handle
        // value is kept for reuse.
        buffer.closeInputStream();
        isUsbActive = false;
        //close handle
        usbHandle.close(handle);
    }

    @Override
    public void emptyBuffer() {

        // Only a RESERVED handle (native status 2) is drained, by one native read whose data is
        // dropped.
        if (usbHandle != null && this.getStatus() == EnumConnectionServiceStatus.RESERVED) {
            usbHandle.read(this.handle);

            //Still need to wait ....
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                LOG.info(e.getMessage(), e);
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public EnumConnectionServiceStatus getStatus() {
        EnumConnectionServiceStatus returnValue;
        int status = usbHandle.getStatus(handle);
        switch (status) {
            case 0:
                returnValue = EnumConnectionServiceStatus.ERROR;
                break;
            case 1:
                returnValue = EnumConnectionServiceStatus.NOT_RESERVED;
                break;
            case 2:
                returnValue = EnumConnectionServiceStatus.RESERVED;
                break;
            default:
                returnValue = EnumConnectionServiceStatus.UNKNOWN;
                break;
        }
        return returnValue;
    }

    @Override
    public boolean open() {
        // open the file/USB device only in case the handle is not init
        if (handle == -1) {
            handle = usbHandle.init();
        }

        // if the handle could be gotten, proceed
        if (handle != -1) {
            // An active connection is closed first, so its polling thread sees isUsbActive false
            // and can end before the join below.
            if (isUsbActive) {
                    LOG.info("Closed fromerly open connection, to open a fresh one.");
                close();
            }
            // A reader of an earlier open, also one closed by an error, ends before the next starts.
            if (bufferThread != null && bufferThread != Thread.currentThread()) {
                try {
                    // Waits for the old polling thread to exit; the check against the current
                    // thread keeps a thread from joining itself, which would block forever.
                    bufferThread.join();
                } catch (InterruptedException e) {
                    LOG.info(e.getMessage(), e);
                    Thread.currentThread().interrupt();
                }
            }

            // config the handle
            usbHandle.config(handle, "root", communicationSettings.getUsbAddress());

            // open the handle
            int openReturn = usbHandle.open(handle);
            // On failure isUsbActive stays false, so open() returns false and no polling thread is
            // started.
            if (openReturn == -1) {
                LOG.error("could not open USB connection to {}", communicationSettings.getUsbAddress());
            }
            else {
                // Set before the thread starts, because run() loops only while this is true.
                isUsbActive = true;
                // on open, let thread handle buffering
                bufferThread = new Thread(this);
                bufferThread.start();
            }

        }

        // return if open/opened successful
        return isUsbActive;
    }

    /**
     * Reads the data inside the stream
     *
     * @return the bytes read
     */
    @Override
    public byte[] read() throws IOException {
        // Hands back whatever the polling thread has placed in the buffer so far.
        return buffer.drain();
    }

    @Override
    public void write(HexString data) {
        try {
            // Drops pending device data, so data read afterwards does not include leftovers from
            // before this write.
            emptyBuffer();
            int writeStatus = usbHandle.write(handle, data.getByteArray());
            // Any non-zero native status counts as failure; the IOException thrown below only
            // routes control into the catch.
            if (writeStatus != 0) {
                // if write status was failure, print info about it
                String lastErrorStr = usbHandle.getConfigStr(handle, "lastErrorStr");
                String myError = usbHandle.getConfigStr(handle, "myError");
                LOG.error("Writing from {} failed with: {} - {}", communicationSettings.getUsbAddress(), lastErrorStr, myError);
                throw new IOException();
            }
            // pause after writing
            Thread.sleep(60);

        } catch (Exception e) {
            // on failure close the connection
            LOG.error("Write operation to {} failed!", this.communicationSettings.getPhysicalAddress(), e);
            // Every failure, an interrupted 60 ms pause included, ends here and closes the
            // connection, which also stops the polling thread; the caller gets no exception.
            this.close();
        }
    }

    static {
        // Runs once when the class loads; a library that cannot be loaded is logged and leaves
        // NATIVE_LIB_INIT false instead of failing class loading.
        boolean lTempNativeLibInit = false;
        try {
            DllLoader.loadMobile(DllLoader.JUSB);
            lTempNativeLibInit = true;
        } catch (UnsatisfiedLinkError | DllLoadingException ex) {
            LOG.error("Unable to load the native lib", ex);
        }
        NATIVE_LIB_INIT = lTempNativeLibInit;
    }

    /**
     * Creates the instance to handle USB connection
     */
    public UsbHidWriterReaderImpl() {
        if (NATIVE_LIB_INIT) {
            usbHandle = new Usb();
            // The handle is initialised here already, so open() calls init() again only if this
            // returned -1.
            handle = usbHandle.init();
        } else {
            usbHandle = null;
        }
    }

    /**
     * @return <code>true</code> if hid is supported <code>false</code> otherwise
     */
    public boolean isHidSupported() {
        return NATIVE_LIB_INIT && usbHandle != null;
    }

    public List<String> searchCenterViaUsb() {
        // Raw cast of the native search result to a list of strings; its elements are not checked
        // here.
        return (List) usbHandle.searchCenter();
    }

    @Override
    public int readOne() {
        // Keeps only the low 8 bits, so a byte value of -112 (0x90) becomes 144.
        return buffer.readNext() & 0xFF;
    }

    @Override
    public int read(byte[] data, int start, int length) {
        return buffer.readNext(data, start, length);
    }

    @Override
    public void run() {
        // run this thread as long as the usb is active
        while (isUsbActive) {
            // Each pass reads the device, waits 25 ms, then checks the native lastError setting.
            byte[] readAllData = usbHandle.read(this.handle);
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                LOG.info(e.getMessage(), e);
                Thread.currentThread().interrupt();
            }

            // Any lastError other than "0" closes the connection; data from this same pass is
            // still buffered below before the loop ends.
            if (!"0".equals(usbHandle.getConfigStr(handle, "lastError"))) {
                String lastErrorStr = usbHandle.getConfigStr(handle, "lastErrorStr");
                String myError = usbHandle.getConfigStr(handle, "myError");
                LOG.error("Reading from {} failed with: {} - {}", communicationSettings.getUsbAddress(), lastErrorStr, myError);
                // on IO error abort connection
                this.close();
            }
            if (readAllData != null && readAllData.length > 0) {
                // Null and empty reads are skipped, so the buffer only receives actual data.
                buffer.manageReceivedData(readAllData, 0, readAllData.length);
            }
        }
    }

}
