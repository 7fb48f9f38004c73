package com.bridetra.metering.izar.module.osintegration.pc;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IPhysicalWriterReader;

import java.io.Closeable;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the physical writer/readers (PC Bluetooth, serial, USB HID and socket, Android Bluetooth
 * and NFC): keeps the communication settings that the subclasses open and read with, and closes
 * their streams and sockets quietly.
 */
public abstract class AbstractPhysicalWriterReader implements IPhysicalWriterReader {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractPhysicalWriterReader.class);

    /**
     * Set by the application layer before open(); null until then.
     */
    protected ConfigurationCommunicationSettings communicationSettings;

    @Override
    public ConfigurationCommunicationSettings getCommunicationSettings() {
        return communicationSettings;
    }

    @Override
    public void setCommunicationSettings(final ConfigurationCommunicationSettings communicationSettings) {
        this.communicationSettings = communicationSettings;
    }

    /**
     * Closes a stream or socket; null is skipped and a failure is only logged.
     *
     * @param closeable the stream or socket to close
     */
    protected static void closeCloseAble(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (final IOException e) {
                LOG.debug("close failed: {}", e.getMessage());
            }
        }
    }
}
