/*
 * Adapts a native USB HID device to the IPhysicalWriterReader interface by passing an integer
 * handle to the Usb library. The constructor loads the JUSB native library so that the Usb methods
 * are linked before any call. open obtains the handle from init and then opens it. read, write,
 * getStatus, emptyBuffer, close and shutDown all pass that shared handle, which is -1 until init
 * returns a handle.
 */
package com.bridetra.metering.izar.module.osintegration.pc.usbhid;

import com.bridetra.library.usb.Usb;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumConnectionServiceStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IPhysicalWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.osintegration.pc.utils.DllLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;

public class UsbHidWriterReaderImpl implements IPhysicalWriterReader
{

    private static final Logger LOG = LoggerFactory.getLogger(UsbHidWriterReaderImpl.class);

    private final Usb usbHandle = new Usb();

    /**
     * -1 means no handle yet; open only calls init while the value is still -1.
     */
    private int handle = -1;
    private ConfigurationCommunicationSettings communicationSettings;

    public UsbHidWriterReaderImpl()
    {
        // JUSB names only Windows files, so on Unix or Mac this throws CsiUnsupportedOsException.
        DllLoader.load(DllLoader.JUSB);
    }

    @Override
    public void close()
    {
        usbHandle.close(handle);
    }

    @Override
    public ConfigurationCommunicationSettings getCommunicationSettings()
    {
        return communicationSettings;
    }

    @Override
    public EnumConnectionServiceStatus getStatus()
    {
        int status = usbHandle.getStatus(handle);
        // The native codes -1 to 2 map to states, and any other code falls through to UNKNOWN.
        switch (status)
        {
            case -1:
                return EnumConnectionServiceStatus.UNKNOWN;
            case 0:
                return EnumConnectionServiceStatus.ERROR;
            case 1:
                return EnumConnectionServiceStatus.NOT_RESERVED;
            case 2:
                return EnumConnectionServiceStatus.RESERVED;
        }
        return EnumConnectionServiceStatus.UNKNOWN;
    }

    @Override
    public boolean open()
    {
        if (handle == -1)
            handle = usbHandle.init();

        // If init gave a handle but the native open fails, the handle is kept, and the next open
        // retries without calling init again.
        if (handle == -1 || usbHandle.open(handle) == -1)
            return false;

        return true;
    }

    @Override
    public byte[] read() throws IOException
    {
        String currentError = usbHandle.getConfigStr(handle, "lastError");
        if (!"0".equals(currentError))
        {
            // errors reported by the device are not handled here
        }

        byte[] buffer = usbHandle.read(handle);
        // A null from the native read becomes an empty array, so callers never get null.
        return buffer == null ? new byte[0] : buffer;
    }

    @Override
    public InputStream readAsStream() throws IOException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCommunicationSettings(ConfigurationCommunicationSettings communicationSettings)
    {
        this.communicationSettings = communicationSettings;
    }

    @Override
    public void write(HexString bytesToWrite)
    {
        try
        {
            usbHandle.write(handle, bytesToWrite.getByteArray());
        }
        catch (Exception e)
        {
            LOG.error(e.getMessage(), "Write operation did not work!");
            // The handle value is not reset here, so a later open reopens the same handle.
            close();
        }
    }

    @Override
    public void stopOpen()
    {
    }

    @Override
    public void emptyBuffer()
    {
        // Reads and discards one pending report, only when the native status is 2 (RESERVED).
        if (usbHandle != null && getStatus() == EnumConnectionServiceStatus.RESERVED)
        {
            usbHandle.read(handle);
        }
    }

    @Override
    public void shutDown()
    {
        usbHandle.clear(handle);
    }

}
