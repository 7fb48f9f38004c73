package com.bridetra.metering.izar.module.common.api.v1r0.communication;

import java.io.IOException;

/**
 * Communication Manager.
 *
 */
public interface IApplicationLayer {


	/**
	 * 
	 * @param listener is status listener
	 */
	void addListener(IApplicationLayerStatusListener listener);
	/**
	 * 
	 * @param listener is status listener
	 * @return true if this list contained the specified element
	 * 
	 */
	boolean removeListener(IApplicationLayerStatusListener listener);	
		
	
	/**
	 * 
	 * @return ConfigurationcomParamsBean
	 */
	ConfigurationCommunicationSettings getParams();


	/**
	 * Sets the new parameters for the configuration.
	 *
	 * @param newConfigurationcomParamsBean
	 *            are the params to set
	 */
	void setParams(ConfigurationCommunicationSettings newConfigurationcomParamsBean);

	
	/**
	 * reserves this IApplicationLayer for this user.
	 * 
	 * @param configurationParamBeanParam is params
	 * @throws IOException 
	 */
	void reserve(ConfigurationCommunicationSettings configurationParamBeanParam) throws IOException;

	
	/**
	 * writes given data.
	 * 
	 * @param data is data to write
	 * @throws IOException 
	 */
	void write(byte[] data) throws IOException;
	
	/**
	 * reads the data collected so far.
	 * @return the data.
	 * @throws IOException  if errors occurred
	 */
	Object read() throws IOException;
	

	/**
	 * @return the status
	 */
	EnumConnectionServiceStatus getStatus();
	
	/**
	 * releases this IApplicationLayer 
	 * , so that others can use it.
	 */
	void release();
	
	/**
	 * Shutdown for physical layer
	 */
	void shutDown();
	
	
	/**
	 * 
	 * @param physicalWriterReader is a physical writer reader
	 */
	void setPhysicalWriterReader(IPhysicalWriterReader physicalWriterReader);


}
