/*
 * Forwards each reader/writer call to an exchangeable physical writer-reader and adds no framing
 * of its own. If no physical layer has been set, each call returns a neutral result instead of
 * failing: void calls do nothing, write logs a warning, status is UNKNOWN, open is false, read
 * returns null and the byte-count reads return -1. ConnectionFactoryService installs this class
 * when the requested communication layer has no dedicated wrapper.
 */
package com.bridetra.metering.izar.module.internal.protocol.radioreceiver;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumConnectionServiceStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ICommunicationWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IPhysicalWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as communication layer for one application layer and delegates the PhysicalWriterReader.
 * 
 */
public class DelegatingWriterReader implements ICommunicationWriterReader {
	private static final Logger logger = LoggerFactory.getLogger(DelegatingWriterReader.class);

	/**
	 * Null until setPhysicalWriterReader is called, and every method checks it first. It is
	 * protected, so subclasses work on the same instance.
	 */
	protected IPhysicalWriterReader physicalWriterReader;

	public DelegatingWriterReader() {
		super();
	}

	@Override
	public void close() {
		if (physicalWriterReader != null) {
			physicalWriterReader.close();
		}
	}

	@Override
	public void emptyBuffer() {
		if (physicalWriterReader != null) {
			physicalWriterReader.emptyBuffer();
		}
	}

	@Override
	public ConfigurationCommunicationSettings getCommunicationSettings() {
		if (physicalWriterReader != null) {
			return physicalWriterReader.getCommunicationSettings();
		}

		// Without a physical layer no settings are known, so callers must handle null here.
		return null;
	}

	@Override
	public EnumConnectionServiceStatus getStatus() {
		if (physicalWriterReader != null) {
			return physicalWriterReader.getStatus();
		}

		return EnumConnectionServiceStatus.UNKNOWN;
	}

	@Override
	public boolean open() {
		if (physicalWriterReader != null) {
			return physicalWriterReader.open();
		}

		return false;
	}

	@Override
	public byte[] read() throws IOException {
		if (physicalWriterReader != null) {
			return physicalWriterReader.read();
		}

		// Null, not an empty array, means that no physical layer exists to read from.
		return null;
	}

	@Override
	public void setCommunicationSettings(ConfigurationCommunicationSettings parameters) {
		if (physicalWriterReader != null) {
			physicalWriterReader.setCommunicationSettings(parameters);
		}
	}

	@Override
	public void shutDown() {
		if (physicalWriterReader != null) {
			physicalWriterReader.shutDown();
		}
	}

	@Override
	public void stopOpen() {
		if (physicalWriterReader != null) {
			physicalWriterReader.stopOpen();
		}
	}

	@Override
	public void write(HexString string) {
		if (physicalWriterReader == null) {
			// The data is dropped, and the caller learns of it only through this log entry.
			logger.warn("WriterReader is NULL.");
		} else {
			physicalWriterReader.write(string);
		}
	}

	@Override
	public void setPhysicalWriterReader(IPhysicalWriterReader physicalWriterReaderIn) {
		logger.trace("Called setPhysicalWriterReader: {}", physicalWriterReaderIn);
		// Only the reference is swapped: the previous physical layer is neither closed nor shut
		// down, so whoever supplied it still owns it.
		this.physicalWriterReader = physicalWriterReaderIn;
	}

	@Override
	public IPhysicalWriterReader getPhysicalWriterReader() {
		return this.physicalWriterReader;
	}

	@Override
	public int readOne() throws IOException {
		if (physicalWriterReader != null) {
			return physicalWriterReader.readOne();
		}

		// This method and read(buffer, off, len) both return -1 without a physical layer, the
		// end-of-stream value of InputStream reads, so a read loop ends at once.
		return -1;
	}

	@Override
	public int read(byte[] buffer, int off, int len) throws IOException {
		if (physicalWriterReader != null) {
			return physicalWriterReader.read(buffer, off, len);
		}

		return -1;
	}

}
