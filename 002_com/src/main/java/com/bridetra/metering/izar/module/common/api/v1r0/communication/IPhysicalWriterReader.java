package com.bridetra.metering.izar.module.common.api.v1r0.communication;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

import java.io.IOException;
import java.io.InputStream;

/**
 * Physical-level contract: write takes a HexString while read returns raw bytes, or null when no
 * data is present.
 */
public interface IPhysicalWriterReader {
    

    /**
     * Opens interface, port or device.
     *
     * @return the open result
     */
    boolean open();
    
    /**
     * Reports the connection state as an EnumConnectionServiceStatus, the same type
     * IApplicationLayer.getStatus returns.
     */
    EnumConnectionServiceStatus getStatus();

    /**
     * @return ConfigurationcomParamsBean
     */
    ConfigurationCommunicationSettings getCommunicationSettings();



    /**
     * Sets the new communication settings for the configuration.
     *
     * @param newConfigurationcomParamsBean
     *            are the settings to set
     */
    void setCommunicationSettings(ConfigurationCommunicationSettings newConfigurationcomParamsBean);


    /**
     * Writes given data.
     *
     * @param data
     *            is data to write
     */
    void write(HexString data);

    /**
     *
     *
     * @return data received or null if no data
     * @throws IOException
     *             if no data socket is closing
     */
    byte[] read() throws IOException;
    
    
    /**
     * @return the inputStream
     * @throws IOException
     *             if no data socket is closing
     */
    InputStream readAsStream() throws IOException;

	void stopOpen();	
	
	/**
	 * close and shutDown are separate operations on this contract.
	 */
	void close();
	
	void emptyBuffer();

	void shutDown();
}
