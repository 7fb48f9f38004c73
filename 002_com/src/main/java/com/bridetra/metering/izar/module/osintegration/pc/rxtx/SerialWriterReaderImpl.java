/*
 * Reads and writes a serial port through RXTX. open loads the native library, opens the named port
 * with a 2000 ms timeout, and applies baud rate, data bits, stop bits, parity, DTR and RTS from
 * the settings, which must be set first. The port, serialPort and inputStream fields together mark
 * the link as open: getStatus reports RESERVED only when all three are set, and close clears them.
 * read polls the input stream for a fixed time and joins what arrived, while write sends straight
 * to the output stream.
 */
package com.bridetra.metering.izar.module.osintegration.pc.rxtx;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumConnectionServiceStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumProtocolLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IPhysicalWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implementation of {@link IPhysicalWriterReader} for accessing a serial port with RXTX Framework lib underneath.
 *
 */
public class SerialWriterReaderImpl implements IPhysicalWriterReader {

	/** The Constant LOG. */
	private static final Logger LOG = LoggerFactory.getLogger(SerialWriterReaderImpl.class);

	/** The communication settings. */
	private ConfigurationCommunicationSettings communicationSettings;

	/** The port. */
	private CommPortIdentifier port;

	/** The serial port. */
	private SerialPort serialPort;

	/** The input stream. */
	private InputStream inputStream;

	/** The output stream. */
	private OutputStream outputStream;

	@Override
	public void close() {
		// 1- close port
		try {
			// The stream is closed before the port; an IOException from the stream is logged and
			// the port is still closed.
			if (this.inputStream != null) {
				// 1.1- close input stream
				inputStream.close();
			}
		} catch (IOException e) {
			LOG.error(e.getMessage(), e);
		}
		if (this.serialPort != null) {
			this.serialPort.close();
		}
		// 2- release variables to start from clean state
		this.inputStream = null;
		// Clearing these makes getStatus report NOT_RESERVED and lets a later open start over.
		this.serialPort = null;
		this.port = null;
	}

	@Override
	public ConfigurationCommunicationSettings getCommunicationSettings() {
		return this.communicationSettings;
	}

	@Override
	public EnumConnectionServiceStatus getStatus() {
		if(this.port != null && this.serialPort != null && this.inputStream != null) {
			return EnumConnectionServiceStatus.RESERVED;
		} else {
			return EnumConnectionServiceStatus.NOT_RESERVED;
		}
	}

	@Override
	public boolean open() {
		try {
			SerialLibLoader.INSTANCE.initRxtxSerialLib();
			this.port = CommPortIdentifier.getPortIdentifier(this.communicationSettings.getSerialComPort());
			// The owner name goes to RXTX, and the call waits up to 2000 ms if the port is held by
			// another owner.
			this.serialPort = (SerialPort) this.port.open("IZAR_LIBRARY", 2000);
			this.inputStream = this.serialPort.getInputStream();
			this.outputStream = this.serialPort.getOutputStream();
			this.serialPort.notifyOnDataAvailable(true);
			
			// Each switch starts from a default, one stop bit or no parity, and any value not
			// listed keeps that default.
			int stopBits = SerialPort.STOPBITS_1;
			
			switch (this.communicationSettings.getStopBits()) {
				case ONE:
					stopBits = SerialPort.STOPBITS_1;
					break;
				case TWO:
					stopBits = SerialPort.STOPBITS_2;
					break;
				case ONE_FIVE:
					stopBits = SerialPort.STOPBITS_1_5;
					break;
				default:
					break;
			}
			
			int parity = SerialPort.PARITY_NONE;
			switch (this.communicationSettings.getParity()) {
				case NONE:
					parity = SerialPort.PARITY_NONE;
					break;
				case EVEN:
					parity = SerialPort.PARITY_EVEN;
					break;
				case ODD:
					parity = SerialPort.PARITY_ODD;
					break;
				default:
					break;
				}
			

			this.serialPort.setSerialPortParams(this.communicationSettings.getSerialBaudRate(), this.communicationSettings.getDataBits(), stopBits, parity);
			
			// DTR and RTS are changed only for RESET or SET; other values leave the lines as they
			// were.
			switch (this.communicationSettings.getDtr()) {
				case RESET:
					this.serialPort.setDTR(false);
					break;
				case SET:
					this.serialPort.setDTR(true);
					break;
				default:
					break;
			}
			
			switch (this.communicationSettings.getRts()) {
				case RESET:
					this.serialPort.setRTS(false);
					break;
				case SET:
					this.serialPort.setRTS(true);
					break;
				default:
					break;
			}
			return true;
		} catch(NoSuchPortException | PortInUseException | IOException | UnsupportedCommOperationException | NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
			// Any failure is logged, whatever was opened is closed so status reads NOT_RESERVED,
			// and false is returned instead of an exception.
			LOG.error(e.getMessage(), e);
			close();
			return false;
		}
	}

	@Override
	public byte[] read() {
		
		final int sizeBuffer;
		// BTR takes its buffer size from the settings; other protocols read at most 1024 bytes per
		// chunk.
		if (EnumProtocolLayer.BTR == this.communicationSettings.getProtocolLayer()) {
			sizeBuffer = this.communicationSettings.getBufferSize();
		} else {
			sizeBuffer = 1024;
		}

		final byte[] tmpBuffer = new byte[sizeBuffer];
		int readBytes = 0;
		int bytesRead = 0;
		final int ITERATIONS = 10;
		final List<byte[]> readBuffers = new ArrayList<>(ITERATIONS + 1);

		// When the port is not open, an empty array is returned.
		if(getStatus() != EnumConnectionServiceStatus.RESERVED) {
			return new byte[0];
		}
		
		boolean input = false;
		try {
			// The loop always runs ten rounds with a 50 ms sleep each, so a read takes about 500
			// ms even when data comes at once. Each chunk is copied out because tmpBuffer is
			// reused on the next round.
			for (int i = 0; i < ITERATIONS; i++) {
				if (this.inputStream.available() > 0) {
					bytesRead = this.inputStream.read(tmpBuffer);
					readBytes += bytesRead;
					readBuffers.add(Arrays.copyOfRange(tmpBuffer, 0, bytesRead));
					input = true;
				}
				Thread.sleep(50);
			}
		} catch (IOException e) {
			// Bytes gathered before an IOException or interrupt are still returned below; an
			// interrupt also restores the thread's flag.
			LOG.error(e.getMessage(), "could not read data");
		} catch (InterruptedException e) {
			LOG.error(e.getMessage(), e);
			Thread.currentThread().interrupt();
		}
		if(input) {
			// Chunks are joined in arrival order; reads of 3 and then 5 bytes give one 8-byte
			// array.
			final byte[] result = new byte[readBytes];
			int index = 0;
			for (final byte[] nextBuffer : readBuffers) {
				System.arraycopy(nextBuffer, 0, result, index, nextBuffer.length);
				index += nextBuffer.length;
			}
			return result;
		} else {
			return new byte[0];
		}
	}

	@Override
	public InputStream readAsStream() throws IOException {
		// The live stream is returned, so it is null before open and after close.
		return this.inputStream;
	}

	@Override
	public void setCommunicationSettings(final ConfigurationCommunicationSettings communicationSettings) {
		this.communicationSettings = communicationSettings;
	}

	@Override
	public void write(final HexString bytesToWrite) {
		// Nothing is sent when the port was never opened; an IOException is logged and not passed
		// to the caller.
		if (this.outputStream != null) {
			LOG.debug(bytesToWrite.toString());
			try {
				this.outputStream.write(bytesToWrite.getByteArray());
				this.outputStream.flush();
			} catch (IOException e) {
				LOG.error(e.getMessage(), e);
			}
		}
	}

	@Override
	public void stopOpen() {
		// not implemented
	}

	@Override
	public void emptyBuffer() {
		try {
			// After a 50 ms wait, one read of up to the configured buffer size is discarded, and
			// pending bytes beyond that stay queued. The settings must be set, since the size
			// comes from them.
			Thread.sleep(50);
		if(this.inputStream != null && this.inputStream.available() > 0) {
				int bufferSize = communicationSettings.getBufferSize();
				byte[] flashing = new byte[bufferSize];
				int read = this.inputStream.read(flashing);
				LOG.debug("Read bytes from buffer: {}", read);
			}
		} catch (IOException | InterruptedException e) {
			LOG.error(e.getMessage());
		}
		
	}

	@Override
	public void shutDown() {
		// not implemented
	}
}
