package com.bridetra.metering.izar.module.internal.protocol;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumConnectionServiceStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayerEmpty;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayerStatusListener;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ICommunicationWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IPhysicalWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

import java.io.IOException;

/**
 * Application layer that passes data directly to the communication writer and reader, without listeners
 */
public class ApplicationLayerEmpty implements IApplicationLayerEmpty {
	
	/** the communication writer and reader implementation (might chain more writers or readers) */
	private ICommunicationWriterReader communicationWriterReader;
	/** the parameters of the reserved connection */
	private ConfigurationCommunicationSettings params;
	
	/** no listener will be informed */
	@Override public void addListener(IApplicationLayerStatusListener applicationLayerStatusListener) {}

	/**	no listener will be deleted */
	@Override public boolean removeListener(IApplicationLayerStatusListener applicationLayerStatusListener) {
		// Always reports success, since no listener list is kept.
		return true;
	}

	/** Gets the parameters of the reserved connection */
	@Override
	public ConfigurationCommunicationSettings getParams() {
		return this.params;
	}

	/** Get the status of the communication writer and reader, ERROR if none is set */
	@Override
	public EnumConnectionServiceStatus getStatus() {
		// Only this method checks for a missing writer/reader; read, write, reserve and release
		// call it directly, so setCommunicationWriterReader must run first.
		if (communicationWriterReader==null) {
			return EnumConnectionServiceStatus.ERROR;
		} else {
			return communicationWriterReader.getStatus();
		}		
	}

	/** read data from the transceiver interface */
	@Override
	public Object read() throws IOException {
		return communicationWriterReader.read();
	}

	/** release the reserved connection input and output with the transceiver hardware 
	 * @see IApplicationLayerEmpty#release() */
	@Override
	public void release() {
		communicationWriterReader.shutDown();
	}

	/** reserve a connection input and output with the transceiver hardware
	 * @throws IOException if the connection couldn't be opened
	 * @see IApplicationLayerEmpty#reserve(ConfigurationCommunicationSettings) */
	@Override
	public void reserve(ConfigurationCommunicationSettings params) throws IOException {
		// The params are stored before opening, so they stay set even when opening fails and the
		// IOException is thrown.
		this.params = params;
		boolean open;
		if (!(open=communicationWriterReader.open())) {
			throw new IOException("couldn't reserve connection");
		}
	}

	/** Setter for the parameters not used at this point
	 * @see IApplicationLayerEmpty#setParams(ConfigurationCommunicationSettings) */
	@Override
	public void setParams(ConfigurationCommunicationSettings params) {
		this.params = params;
	}

	/** write a data packet to the transceiver
	 * @see IApplicationLayerEmpty#write(byte[], Integer...) */
	@Override
	public void write(byte[] content, Integer... resourceId) throws IOException {
		// The resource ids are ignored; only the content bytes are passed on.
		communicationWriterReader.write(new HexString(content));
	}

	/** Shut down the used connection */
	@Override
	public void shutDown() {
		this.release();
		communicationWriterReader.shutDown();
	}

	@Override
	public void setPhysicalWriterReader(IPhysicalWriterReader physicalWriterReader) {
		// Without a communication writer/reader the physical one is not kept anywhere, so set the
		// communication writer/reader first.
		if (communicationWriterReader!=null) {
			communicationWriterReader.setPhysicalWriterReader(physicalWriterReader);
		}
	}

	@Override
	public void setCommunicationWriterReader(ICommunicationWriterReader communicationWriterReader) {
		// The previous writer/reader is replaced without being shut down.
		this.communicationWriterReader = communicationWriterReader;
	}

	@Override
	public void stopOpen() {
		// no special behavior provided in case stop open. 
	}

	@Override
	public ICommunicationWriterReader getCommunicationWriterReader() {
		return communicationWriterReader;
	}

}
