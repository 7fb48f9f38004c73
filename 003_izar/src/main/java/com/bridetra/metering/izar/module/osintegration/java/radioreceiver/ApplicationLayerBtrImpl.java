package com.bridetra.metering.izar.module.osintegration.java.radioreceiver;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumConnectionServiceStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayerStatusListener;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IPhysicalWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.btr.IApplicationLayerBtr;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.osintegration.java.optical.TelegramConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Requests telegrams by writing a command, then parses the reply in the frame format of
 * AbstractBtrManager.
 */
public class ApplicationLayerBtrImpl extends AbstractBtrManager implements IApplicationLayerBtr {

    private static final Logger LOG = LoggerFactory.getLogger(ApplicationLayerBtrImpl.class);
    
    /** The writer reader. */
    private IPhysicalWriterReader bluetoothWriterReader;

    /** List of listeners. */
    private final List<IApplicationLayerStatusListener> listeners = new ArrayList<IApplicationLayerStatusListener>();

    /** The btoh communication settings. */
    private ConfigurationCommunicationSettings btohCommunicationSettings;

    /**
     * Add an listener.
     * 
     * @param listener IApplicationLayerListener
     */
    @Override
    public void addListener(final IApplicationLayerStatusListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes the listener.
     * 
     * @param listener the listener
     * @return true, if successful
     */
    @Override
    public boolean removeListener(final IApplicationLayerStatusListener listener) {
        return listeners.remove(listener);
    }

    /**
     * Gets the params of the communication.
     * 
     * @return the params
     */
    @Override
    public ConfigurationCommunicationSettings getParams() {
        return btohCommunicationSettings;
    }

    /**
     * Gets the communication status.
     * 
     * @return EnumConnectionStatus
     */
    @Override
    public EnumConnectionServiceStatus getStatus() {
        // setPhysicalWriterReader must be called first, because every method here uses
        // bluetoothWriterReader.
        return bluetoothWriterReader.getStatus();
    }

    /**
     * Read an object.
     * 
     * @return the object
     */
    @Override
    public Object read() throws IOException {
        try {
            // Each read waits 150 ms first. An interrupt ends the wait early, the flag is restored
            // for the caller, and the read still happens.
            Thread.sleep(150);
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt(); // set interrupt flag
        }
        return bluetoothWriterReader.read();
    }

    /**
     * Release a connection.
     */
    @Override
    public void release() {
        bluetoothWriterReader.close();
    }

    /** Reserves the communication module. */
    @Override
    public void reserve(final ConfigurationCommunicationSettings communicationSettings)
            throws IOException {
        // The settings are stored even if opening fails.
        btohCommunicationSettings = communicationSettings;
        bluetoothWriterReader.setCommunicationSettings(communicationSettings);
        final boolean isOpen = bluetoothWriterReader.open();

        // The reserve time changes only on a successful open. Message timestamps are offsets from
        // it.
        if (isOpen) {
            setReserveTimeStamp(System.currentTimeMillis());
        } else {
            throw new IOException();
        }
    }

    /**
     * Sets the params for the communication.
     * 
     * @param communicationSettings the communication settings
     */
    @Override
    public void setParams(final ConfigurationCommunicationSettings communicationSettings) {
        btohCommunicationSettings = communicationSettings;
        bluetoothWriterReader.setCommunicationSettings(communicationSettings);
    }

    /**
     * Write message to interface.
     * 
     * @param data the data
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public void write(final byte[] data) throws IOException {
        bluetoothWriterReader.write(new HexString(data));
    }

    /**
     * Shuts down the connection.
     */
    @Override
    public void shutDown() {
        bluetoothWriterReader.close();
        bluetoothWriterReader.shutDown();
    }

    /**
     * Returns the telegrams.
     * 
     * @return List of RawMessage
     */
    @Override
    public List<RawMessage> getTelegrams() throws IOException {
        // Requests up to five telegrams. A reply split across reads is completed from the buffer
        // in AbstractBtrManager on the next call.
        bluetoothWriterReader.write(TelegramConstants.BTR_WRITE_GET_FIVE_EXTENDED);
        return getDataFive();
    }

    /**
     * Gets a single telegram.
     * 
     * @return a single telegram
     */
    @Override
    public RawMessage getSingleTelegram() throws IOException {
        bluetoothWriterReader.write(TelegramConstants.BTR_WRITE_GET_ONE_EXTENDED);
        final List<RawMessage> data = getData();
        // Null both when the reply was rejected and when reading or parsing threw.
        return (data.isEmpty()) ? null : data.get(0);
    }

    /**
     * Gets the data.
     * 
     * @return the data
     */
    private List<RawMessage> getData() {

        final List<RawMessage> rawMessages = new ArrayList<RawMessage>();

        try {
            // The whole reply is parsed as a single frame, without the buffer. A rejected frame
            // adds null, and any exception leaves the list empty.
            rawMessages.add(fillRawMessage(bluetoothWriterReader.read()));
        } catch (Exception e) {
            LOG.error("IOException error");
        }
        return rawMessages;
    }

    /**
     * Gets the up to Five data.
     * 
     * @return the Five data
     * @throws IOException Signals that an I/O exception has occurred.
     */
    private List<RawMessage> getDataFive() throws IOException {
        return getDataFive(bluetoothWriterReader.read());
    }

    @Override
    public void setPhysicalWriterReader(IPhysicalWriterReader bluetoothWriterReader) {
        this.bluetoothWriterReader = bluetoothWriterReader;
    }

    @Override
    public void stopOpenBtr() {
        bluetoothWriterReader.stopOpen();
        
    }
}
