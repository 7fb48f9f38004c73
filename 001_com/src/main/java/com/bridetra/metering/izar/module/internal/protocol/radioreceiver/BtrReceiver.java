/*
 * Connects to a radio receiver through an ICommunicationWriterReader and hands received telegrams
 * out as RawMessage objects. reserve must run first: it opens the connection, reads a header of up
 * to 16 bytes for about one second, and picks the receiver type from it. For DM_RDCMOTION, a
 * background thread running run() reads length-prefixed XML frames and parses each into a PcpcUp.
 * Each frame goes to the registered IFrameReceived listener, or into a 64-slot queue that
 * getTelegrams and setStreamEventHandler drain. For other types, getTelegrams writes PROBE and
 * reads telegrams synchronously; release and shutDown clear the running flag shared with the
 * thread.
 */
package com.bridetra.metering.izar.module.internal.protocol.radioreceiver;

import com.bridetra.metering.izar.com.lib.twowaycm.v1r0.DmRxFrame;
import com.bridetra.metering.izar.com.lib.twowaycm.v1r0.PcpcUp;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.EnumModuleType;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumConnectionServiceStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayerStatusListener;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ICommunicationWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IPhysicalWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.btr.IApplicationLayerBtr;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.protocol.utils.ProtocolCommands;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.ArrayUtils;

public class BtrReceiver extends BtrTelegramReader implements IApplicationLayerBtr, Runnable {
	/**
	 * The logger.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(BtrReceiver.class);

	/**
	 * xml persister.
	 */
	private static Persister persister = new Persister(new AnnotationStrategy(), new Format(0));

	/**
	 * the communication layer through which this application layer is reading and writing
	 */
	private ICommunicationWriterReader communicationWriterReader;

	/**
	 * the comm settings
	 */
	private ConfigurationCommunicationSettings settings;
	
	/**
	 * is stream supported
	 */
	private boolean streamSupported;
	/**
	 * device / receiver type
	 */
	private EnumReceiverType receiverType = EnumReceiverType.UNKNOWN;
	
	/**
	 * Receives streamed frames; while it is null, deliverFrame queues messages in messageQueue
	 * instead.
	 */
	private IFrameReceived frameListener;
	
	/**
	 * Volatile because caller threads set or clear it while the receiver thread reads it in every
	 * loop condition.
	 */
	private volatile boolean running;
	
	/**
	 * Bounded to 64 entries; deliverFrame uses offer, so a frame is dropped rather than blocking
	 * the receiver thread when the queue is full.
	 */
	private final BlockingQueue<RawMessage> messageQueue = new ArrayBlockingQueue<>(64);
	
	/**
	 * Number of bytes detectReceiverType tries to collect before comparing them with known
	 * headers.
	 */
	private static final int HEADER_LENGTH = 16;
	
	/**
	 * Largest read requested per call in readFrame; a 40-byte frame needs at least three reads of
	 * 16, 16 and 8 bytes.
	 */
	private static final int FRAME_BLOCK_LENGTH = 16;
	
	/**
	 * reads a single telegram from the receiver.
	 * 
	 * @return a list holding the telegram, empty if none was delivered
	 */
	private List<RawMessage> getTimeOffset() {
		List<RawMessage> rawMessages = new ArrayList<>();
		try {
			// Any exception is logged and swallowed, so the caller sees an empty list rather than
			// an error.
			RawMessage rawMessage = readTelegram(communicationWriterReader);
			if (rawMessage != null) {
				rawMessages.add(rawMessage);
			}
		} catch (Exception e) {
			LOGGER.error("IOException error");
			LOGGER.trace("I/O error detail", e);
		}
		return rawMessages;
	}

	/**
	 * reads telegrams via {@link #readTelegram(ICommunicationWriterReader)} until no more telegram is delivered.
	 * 
	 * @return a list of RawMessage (telegrams)
	 */
	private List<RawMessage> readAllTelegrams() {
		ICommunicationWriterReader rfCommWrapper = communicationWriterReader;
		boolean keepReading = true;
		List<RawMessage> rawMessages = new ArrayList<>();

		// Ends at the first null from readTelegram; every non-null telegram before it is collected
		// in arrival order.
		while (keepReading) {
			RawMessage rawMessage = readTelegram(rfCommWrapper);
			if (rawMessage == null) {
				keepReading = false;
			} else {
				rawMessages.add(rawMessage);
			}
		}
		return rawMessages;
	}

	@Override
	public void addListener(IApplicationLayerStatusListener listener) {
	}

	@Override
	public ConfigurationCommunicationSettings getParams() {
		return this.settings;
	}

	@Override
	public RawMessage getSingleTelegram() throws IOException {
		// SET_MODE is written before reading; only the first telegram is returned, or null when
		// none arrives.
		communicationWriterReader.write(ProtocolCommands.SET_MODE);
		List<RawMessage> timeOffsets = getTimeOffset();
		if (timeOffsets.isEmpty()) {
			return null;
		}
		return timeOffsets.get(0);
	}

	@Override
	public EnumConnectionServiceStatus getStatus() {
		return communicationWriterReader.getStatus();
	}

	@Override
	public List<RawMessage> getTelegrams() throws IOException {
		List<RawMessage> rawMessages;
		switch (this.receiverType) {
			// Stream receivers are not queried; this returns only what the receiver thread has
			// queued, which stays empty while a listener consumes frames directly.
			case DM_RDCMOTION:
				rawMessages = new LinkedList<>();
				(messageQueue).drainTo(rawMessages);
				break;
			
			default:
				LOGGER.trace("{} - Write get data five.", "BTR");
				// PROBE asks the receiver for data; readAllTelegrams then reads until no further
				// telegram is delivered.
				communicationWriterReader.write(ProtocolCommands.PROBE);
				rawMessages = readAllTelegrams();
				LOGGER.trace("{} -  Read {} message(s) received.", "BTR", rawMessages.size());
				break;
		}
		return rawMessages;
	}

	@Override
	public Object read() throws IOException {
		return communicationWriterReader.read();
	}

	@Override
	public void release() {
		// Cleared before closing so the run, readLengthByte and readFrame loops stop.
		this.running = false;
		communicationWriterReader.emptyBuffer();
		communicationWriterReader.close();
	}

	@Override
	public boolean removeListener(IApplicationLayerStatusListener listener) {
		return false;
	}

	@Override
	public void reserve(ConfigurationCommunicationSettings params) throws IOException {
		settings = params;
		// Settings are applied before open so the connection opens with them.
		communicationWriterReader.setCommunicationSettings(params);
		
		boolean opened = communicationWriterReader.open();
		if (opened) {
			setTimeOffset(System.currentTimeMillis());
			LOGGER.info("Sucessfully opened bluetooth connection");
			this.detectReceiverType();
		} else {
			throw new IOException("Could not open connection to receiver");
		}
	}

	private void detectReceiverType() throws IOException {
		byte[] buffer = new byte[HEADER_LENGTH];
		int read = 0;
		// One-second deadline; the loop also ends as soon as 16 bytes have arrived, so a short
		// header yields fewer bytes.
		long maxTime = System.currentTimeMillis() + 1000;
		while (read < HEADER_LENGTH && System.currentTimeMillis() < maxTime) {
			read += communicationWriterReader.read(buffer, read, HEADER_LENGTH - read);
		}

		LOGGER.info("buffer : {}", HexString.getHumanReadableString(ArrayUtils.subarray(buffer, 0, read)));
		// Decodes the bytes read as ASCII; since read never exceeds 16, the offset is 0 and the
		// length is read.
		String header = new String(buffer, Math.max(0, read - HEADER_LENGTH), Math.min(read, HEADER_LENGTH), StandardCharsets.US_ASCII);
		LOGGER.info("header : {}", header);
		
		// Only the exact text DM-RDCMOTION-POC enables streaming; every other header falls back to
		// DM_BTR without streaming.
		switch (header) {
			case "":
				this.receiverType = EnumReceiverType.DM_BTR;
				this.streamSupported = false;
				break;
			case "DM-RDCMOTION-POC":
				this.receiverType = EnumReceiverType.DM_RDCMOTION;
				this.streamSupported = true;
			
				// Thread to handle incoming data
				synchronized (this) {
					if (! this.running) {
						this.running = true;
						Thread receiver = new Thread(this);
						receiver.start();
					}
				}
				
				break;
			
			default:
				this.receiverType = EnumReceiverType.DM_BTR;
				this.streamSupported = false;
				break;
		}
	
	}

	@Override
	public void setParams(ConfigurationCommunicationSettings params) {
		this.settings = params;
		communicationWriterReader.setCommunicationSettings(params);
	}

	@Override
	public void setPhysicalWriterReader(IPhysicalWriterReader physicalWriterReader) {
		// Ignored until setCommunicationWriterReader has supplied a layer.
		if (communicationWriterReader != null) {
			communicationWriterReader.setPhysicalWriterReader(physicalWriterReader);
		}
	}

	@Override
	public void shutDown() {
		this.running = false;
		communicationWriterReader.close();
		communicationWriterReader.shutDown();
		
	}

	@Override
	public void stopOpenBtr() {
		communicationWriterReader.stopOpen();

	}

	@Override
	public void setCommunicationWriterReader(ICommunicationWriterReader communicationWriterReader) {
		this.communicationWriterReader = communicationWriterReader;
	}

	@Override
	public void write(byte[] tgm, Integer... timeOut) throws IOException {
		communicationWriterReader.write(new HexString(tgm));
	}

	@Override
	public void switchOff() {
		communicationWriterReader.write(ProtocolCommands.RESET);
	}

	@Override
	public void reset() {
		communicationWriterReader.write(ProtocolCommands.SELECT);
	}

	@Override
	public boolean isStreamSupported() {
		return this.streamSupported;
	}

	@Override
	public void setStreamEventHandler(IFrameReceived listener) {
		this.frameListener = listener;
		if (listener == null) {
			return;
		}
		
		// deliver frames still in queue
		List<RawMessage> list = new LinkedList<>();
		(messageQueue).drainTo(list);
		list.forEach((m) -> listener.onFrame(m));
	}

	@Override
	public EnumReceiverType getDeviceType() {
		return this.receiverType;
	}

	@Override
	public void run() {
		while (this.running) {
			try {
				int len = 0;
				int in = communicationWriterReader.readOne();
				
				// A negative value means no byte was available, so the loop polls again without
				// building a length.
				if (in < 0) {
					// try again
					continue;
				}
				
				// 4 byte big endian frame length
				len = (in << 24);
				
				
				in = readLengthByte();
				len += (in << 16);
				in = readLengthByte();
				len += (in << 8);
				in = readLengthByte();
				len += in;
				
				// An IOException is logged and the loop moves on to the next length prefix.
				readFrame(len);
			} catch (IOException ioe) {
				LOGGER.trace("I/O error", ioe);
			}
		}
		
	}

	
	private int readLengthByte() throws IOException {
		int in = communicationWriterReader.readOne();
		// Polls until a byte arrives or running is cleared, in which case the negative value is
		// returned.
		while (in < 0 && this.running) {
			in = communicationWriterReader.readOne();
		}
		return in;
	}

	private void readFrame(int length) throws IOException {
		// A zero or negative length is skipped without reading any payload.
		if (length <= 0) {
			// do nothing
			return;
		}
		
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		byte[] block = new byte[FRAME_BLOCK_LENGTH];

		int pos = 0;
		int chunk = 0;
		// Requests only the bytes still missing, so the next frame's length prefix is never
		// consumed here.
		while (this.running && pos < length) {
			chunk = communicationWriterReader.read(block, 0, Math.min(block.length, length - pos));
			if (chunk > 0) {
				received.write(block, 0, chunk);
				pos += chunk;
			}
		}

		// Reached when running was cleared mid-frame; the partial data is discarded.
		if (pos != length) {
			// buffer incomplete
			return;
		}

		byte[] buffer = received.toByteArray();

		try (InputStream in = new ByteArrayInputStream(buffer)) {
			// The payload is parsed as XML into PcpcUp; a parse failure is logged and the frame
			// dropped.
			PcpcUp envelope = persister.read(PcpcUp.class, in);
			deliverFrame(buffer, envelope.getMeterData());
		} catch (Exception e) {
			LOGGER.error("cannot parse device message", e);
		}
	}

	
	private void deliverFrame(byte[] buffer, DmRxFrame frame) {
		if (frame == null) {
			// do nothing
			return;
		}
		
		// ts is parsed as hexadecimal; for example "77359400" is 2000000000, which divided by
		// 1_000_000_000 gives 2.
		long timestamp = Long.parseLong(frame.getTs(), 16);
		RawMessage msg = new RawMessage(HexString.getByteArray(frame.getValue()), timestamp / 1_000_000_000);
		msg.setModuleId(frame.getMId());
		msg.setModuleType(EnumModuleType.G5);
		// The full received XML text is attached as metadata.
		msg.setMetaData("DM-RDCMOTION-SRC", new String(buffer, StandardCharsets.UTF_8));
		
		if (this.frameListener == null) {
			// queue message, until handler is registered - if queue is full, we drop the frame!
			if (! messageQueue.offer(msg)) {
				LOGGER.info("dropping incomming frame... :-(");
			}
		} else {
			// Runs on the receiver thread, so a slow listener delays reading of the next frame.
			this.frameListener.onFrame(msg);
		}
	}

	@Override
	public ICommunicationWriterReader getCommunicationWriterReader() {
		return communicationWriterReader;
	}

	@Override
	public void stopOpen() {
		// Same as stopOpenBtr.
		stopOpenBtr();
	}
}
