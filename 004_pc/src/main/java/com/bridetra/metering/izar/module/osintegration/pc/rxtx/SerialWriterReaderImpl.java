package com.bridetra.metering.izar.module.osintegration.pc.rxtx;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumConnectionServiceStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumProtocolLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.osintegration.pc.AbstractPhysicalWriterReader;

import gnu.io.NRSerialPort;
import gnu.io.RXTXPort;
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
 * This class enables the low-level communication access to the physical serial
 * port.
 *
 */
public class SerialWriterReaderImpl extends AbstractPhysicalWriterReader {

	/** Log factory */
	private static final Logger LOG = LoggerFactory.getLogger(SerialWriterReaderImpl.class);

	/** Object reference on the native serial POrt */
	private NRSerialPort serial;

	/** The inputStream of the nativeSerial port */
	private InputStream inputStream;

	/** The outputStream of the nativeSerial port */
	private OutputStream outputStream;

	@Override
	public void close() {
		// Streams are closed before the port is disconnected. Nulling serial makes getStatus()
		// report NOT_RESERVED.
		closeCloseAble(outputStream);
		closeCloseAble(inputStream);
		if (serial != null) {
			if (serial.isConnected()) {
				serial.disconnect();

			}
			serial = null;
		}
	}

	@Override
	public EnumConnectionServiceStatus getStatus() {
		return null != inputStream && serial != null && serial.isConnected() ? EnumConnectionServiceStatus.RESERVED
				: EnumConnectionServiceStatus.NOT_RESERVED;
	}

	@Override
	public boolean open() {
		// A new port object is created on every call, and communicationSettings must be set.
		serial = new NRSerialPort(communicationSettings.getSerialComPort(), communicationSettings.getSerialBaudRate());

		// Connect to serial port
		if (serial.connect()) {
			try {
				final RXTXPort serialPortInstance = serial.getSerialPortInstance();
				// Parameters are applied only after a successful connect. If they are rejected,
				// open reports false and the streams are not assigned.
				serialPortInstance.setSerialPortParams(communicationSettings.getSerialBaudRate(),
						communicationSettings.getDataBits(), getStopBits(), getParity());
				// Set dtr
				switch (communicationSettings.getDtr()) {

				// Any value other than RESET or SET leaves DTR unchanged; the same holds for RTS
				// below.
				case RESET:
					serialPortInstance.setDTR(false);
					break;
				case SET:
					serialPortInstance.setDTR(true);
					break;
				default:
					break;

				}
				// Set RTS
				switch (communicationSettings.getRts()) {

				case RESET:
					serialPortInstance.setRTS(false);
					break;
				case SET:
					serialPortInstance.setRTS(true);
					break;
				default:
					break;

				}
			} catch (final UnsupportedCommOperationException e) {
				LOG.error(e.getMessage(), e);
				serial.disconnect();
				return false;
			}
			inputStream = serial.getInputStream();
			outputStream = serial.getOutputStream();
			return true;
		}
		return false;
	}

	/**
	 * Maps the configured parity to the serial port value
	 *
	 * @return the parity
	 */
	protected int getParity() {
		// Unmatched parity falls back to none, just as unmatched stop bits fall back to one.
		int parity = SerialPort.PARITY_NONE;
		switch (communicationSettings.getParity()) {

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
		return parity;
	}

	/**
	 * Maps the configured stopbits to the serial port value
	 *
	 * @return the stopbits number
	 */
	protected int getStopBits() {
		int sbits = SerialPort.STOPBITS_1;
		switch (communicationSettings.getStopBits()) {
		case ONE:
			sbits = SerialPort.STOPBITS_1;
			break;
		case ONE_FIVE:
			sbits = SerialPort.STOPBITS_1_5;
			break;
		case TWO:
			sbits = SerialPort.STOPBITS_2;
			break;
		default:
			break;
		}
		return sbits;
	}

	@Override
	public byte[] read() throws IOException {
		// Without settings an empty array is returned instead of an exception.
		if (null == communicationSettings) {
			return new byte[0];
		}
		final EnumProtocolLayer protocolLayer = communicationSettings.getProtocolLayer();
		// MBUS and IZAR_CENTER use two passes of a 1024-byte buffer with a 150 ms sleep, so each
		// read lasts at least 300 ms. Other layers use one pass with the configured buffer size
		// and a 50 ms sleep.
		int timingBuffer = 1024, timingReader = 2, timingSleepFactor = 150;

		if (EnumProtocolLayer.MBUS != protocolLayer && EnumProtocolLayer.IZAR_CENTER != protocolLayer) {
			timingBuffer = communicationSettings.getBufferSize();
			timingReader = 1;
			timingSleepFactor = 50;
		}
		int totalLength = 0;
		final byte[] buffer = new byte[timingBuffer];
		final List<byte[]> inputBuffer = new ArrayList<>(timingReader + 1);

		try {
			for (int i = 0; i < timingReader; i++) {
				// Checking available() first avoids a blocking read. The sleep below runs even
				// when data arrived.
				if (inputStream.available() > 0) {
					final int length = inputStream.read(buffer);
					totalLength += length;

					// A copy is needed because the buffer is reused on the next pass.
					final byte[] data = Arrays.copyOfRange(buffer, 0, length);
					inputBuffer.add(data);
					if (LOG.isDebugEnabled()) {
						LOG.debug(new HexString(Arrays.copyOfRange(buffer, 0, length)).toString());
					}
				}
				Thread.sleep(timingSleepFactor);
			}
		} catch (final InterruptedException e) {
			LOG.error(e.getMessage());
			Thread.currentThread().interrupt();
		}
		// Chunks are joined in arrival order; for example, chunks of 10 and 6 bytes give a 16-byte
		// array.
		if (totalLength > 0) {
			final byte[] readBytes = new byte[totalLength];

			int index = 0;

			for (final byte[] element : inputBuffer) {
				System.arraycopy(element, 0, readBytes, index, element.length);
				index += element.length;
			}
			return readBytes;
		}
		return new byte[0];
	}

	@Override
	public void write(final HexString hexString) {
		// Avoid Nullpointer if the port is not open.
		if (outputStream != null) {
			LOG.debug(hexString.getString());
			try {
				// Each command is flushed immediately. An IOException is logged and not rethrown.
				outputStream.write(hexString.getByteArray());
				outputStream.flush();
			} catch (final IOException e) {
				log(e);
			}
		}

	}

	@Override
	public void stopOpen() {
		// Not used for comport because no threaded usage of InputStreams
	}

	@Override
	public void emptyBuffer() {
		try {
			// The 50 ms sleep lets pending bytes arrive. At most one buffer-size read is then
			// discarded, so any further bytes remain.
			Thread.sleep(50);
			if (inputStream == null) {
				return;
			}
			if (inputStream.available() > 0) {
				final int timingLength = communicationSettings.getBufferSize();
				final byte[] discarded = new byte[timingLength];
				final int bytesRead = inputStream.read(discarded);
				LOG.debug("Read bytes from buffer to empty it: {}", bytesRead);
			}
		} catch (final InterruptedException e) {
			LOG.error("Thread sleep interrupted the thread.", e);
			Thread.currentThread().interrupt();
		} catch (final IOException e) {
			log(e);
		}
	}

	@Override
	public void shutDown() {
		// Do nothing
	}

	/**
	 * Prepare error message with debug data
	 *
	 * @param e
	 *            the exception to analyze
	 */
	protected void log(final Exception e) {
		if (communicationSettings == null) {
			LOG.error("Exception logged without communication settings.", e);
			return;
		}
		// Five placeholders take the five settings, and slf4j logs the trailing exception as the
		// throwable.
		LOG.error("reading from {}:{}:{}:{}:{}", communicationSettings.getSerialComPort(),
				communicationSettings.getSerialBaudRate(), communicationSettings.getDataBits(),
				communicationSettings.getParity(), communicationSettings.getStopBits(), e);

	}

	@Override
	public int readOne() throws IOException {
		// Unlike read(), this delegates directly, so it requires a successful open().
		return inputStream.read();
	}

	@Override
	public int read(final byte[] buffer, final int offset, final int lenght) throws IOException {
		return inputStream.read(buffer, offset, lenght);
	}

}
