package com.bridetra.metering.izar.module.osintegration.java.wiredtransceiver;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IPhysicalWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusWired;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretMBusWired;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class implements all commands for the communication over the wired M-Bus interface.<br>
 * This is a sample implementation, which may or may not work in this specific use case!
 */
public class ApplicationLayerWiredMBusImpl {

	/**
	 * The logger to log in.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(ApplicationLayerWiredMBusImpl.class);

	/**
	 * The current Fcb
	 */
	private final Fcb currentFcb = new Fcb();

	/**
	 * The currently selected Device
	 */
	private AbstractIdentifiable currentSelected = null;

	/**
	 * Whether the currently selected Device is active
	 */
	protected boolean currentSelectedActive = false;

	/**
	 * Maximum Waiting time for an response
	 */
	private int readMaxWaitingTime = 10000;
	/**
	 * If nothing is received within this time, the read routine will end without
	 * any received data.
	 */
	private int readNoAnswer = 1000;
	/**
	 * defines the time for the readout. After receiving data, it waits this time for additional
	 * data. If there is no more data, the readroutine will end.
	 */
	private int readNoDataFollow = 100;

	/**
	 * time to sleep between 2 read calls.
	 */
	private int readSleep = 10;

	/**
	 * max number of send attempts if an ack or answer is not given.
	 */
	private int maxTries = 4;


	/**
	 * Holds if the reading methods ({@link #read()}) should print the received data
	 * to the communication console.
	 */
	private boolean showDebugData = false;

	/**
	 * The {@link IPhysicalWriterReader} implementation shall be set and used as a
	 * low level writer and reader interface.
	 */
	protected IPhysicalWriterReader writerReader;

	/**
	 * An {@link IInterpretMBusWired} implementation shall be used to interpret
	 * the received data.
	 */
	private IInterpretMBusWired interpretMBusWired = null;

	/**
	 * Constructor
	 *
	 * @param interpretMBusWired see {@link #getInterpretMBusWired()}
	 */
	public ApplicationLayerWiredMBusImpl(IInterpretMBusWired interpretMBusWired) {
		// The interpreter may be null. Then follow-up frames are never requested and centers are
		// never identified.
		this.interpretMBusWired = interpretMBusWired;
	}

	/**
	 * Gets the interpreter, which shall be used to interpret the data.
	 *
	 * @return the interpreter previously set in constructor, may be <code>null</code>.
	 */
	public IInterpretMBusWired getInterpretMBusWired() {
		return interpretMBusWired;
	}

	/**
	 * Getter for the number of transmission attempts.
	 *
	 * @return the number of tries
	 */
	public int getMaxTries() {
		return maxTries;
	}

	/**
	 * Search a device and read some basic information of it. It sends the REQ_UD2 to the device
	 * and interprets the response.
	 *
	 * @param did the identifier of the device.
	 * @param appResetData the application reset data or null if not required
	 * @return the List of the received responses.
	 * @throws TelegramGeneratorException if the given address was not correct.
	 * @throws MBusCommunicationException if the communication fails.
	 */
	public List<Response> getStandardTelegram(AbstractIdentifiable did, HexString appResetData) throws TelegramGeneratorException, MBusCommunicationException {
		// The device is not deselected afterwards.
		return getStandardTelegram(did, appResetData, false);
	}

	/**
	 * Search a device and read some basic information of it. It sends the REQ_UD2 to the device
	 * and interprets the response.
	 *
	 * @param did the identifier of the device.
	 * @param appResetData the application reset data or null if not required
	 * @param doDeselect whether the device shall be deselected afterwards
	 * @return the List of the received responses.
	 * @throws TelegramGeneratorException if the given address was not correct.
	 * @throws MBusCommunicationException if the communication fails.
	 */
	public List<Response> getStandardTelegram(AbstractIdentifiable did, HexString appResetData, boolean doDeselect) throws MBusCommunicationException, TelegramGeneratorException {
		List<Response> ret = new ArrayList<>();

		// This counter is local, so the shared currentFcb and the selection state are not changed.
		Fcb fcb = new Fcb();

		// If the select is not acknowledged within maxTries, the method returns an empty list.
		if (writeReadAck(fcb.init(), WiredMBusTelegramGenerator.getSelect(did))) {
			boolean doReqUd2 = false;
			if (appResetData == null) {
				doReqUd2 = true;
			} else {
				// If the reset is not acknowledged, no data is requested, but the deselect below
				// is still attempted.
				if (writeReadAck(fcb.inc(), WiredMBusTelegramGenerator.getApplicationReset(did, appResetData))) {
					doReqUd2 = true;
				}
			}
			if (doReqUd2) {
				boolean moreRecordsInNextTelegram = false;
				// One round per telegram. The loop goes on while the interpreter reports a
				// following frame.
				do {
					Response rec = null;
					for (int i = 0; i < maxTries; i++) {
						// The FCB toggles on every write, retries included.
						write(fcb.inc(), WiredMBusTelegramGenerator.getReqUd2(did));
						rec = read();
						if (rec.isDataReceived()) {
							ret.add(rec);
							break;
						}
					}
					// rec stays null only when maxTries is 0 or less. In that case the loop stops
					// after one round.
					if (rec != null && rec.isDataReceived() && interpretMBusWired != null) {
						RawMessage rm = new RawMessage(rec.getByteArray(), rec.getTimestamp());
						@SuppressWarnings("rawtypes")
						AbstractReadingData<AbstractFrameDescMBusWired, ISemanticValue> tel = interpretMBusWired.interpretFull(rm);
						moreRecordsInNextTelegram = tel.getFrameDescription().isHasFollowingFrame();
					} else {
						moreRecordsInNextTelegram = false;
					}
				} while (moreRecordsInNextTelegram);
			}
			if (doDeselect) {
				// The deselect is retried until it is acknowledged. The collected responses are
				// returned either way.
				for (int i = 0; i < maxTries; i++) {
					write(fcb.inc(), WiredMBusTelegramGenerator.getDeselect(did));
					Response ack = read();
					if (ack != null && WiredMBusTelegramGenerator.isAck(ack.getByteArray())) {
						return ret;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Reads any available information. To determine whether data is available, the method attempts to read /
	 * wait for data in a specified time range. Time 1a) (<code>readMaxWaitingTime</code>) is the maximum time for a read process.
	 * Time 1b) , default 1000ms , (<code>readNoAnswer</code>) after this time timeout ends if nothing is received.
	 * IF something received Time 2, default 100ms , (<code>readNoDataFollow</code>) is waited and checked for additional data.
	 * If nothing is received further, the process ends, if data is received, it waits again Time 2.
	 * <br>
	 * <br> readSleep is the time between 2 read calls.
	 * <br>
	 *
	 * @return the response
	 */
	public Response read() {
		// When nothing arrives, the Response holds an empty array and timestamp -1.
		HexString ret = new HexString(new byte[] {});
		// -1 means no data yet. It is set once, so the timestamp is the arrival time of the first
		// bytes.
		long timestamp = -1L;
		// With the defaults and no data, the loop ends after about 1000 ms. If chunks arrive every
		// 50 ms, each one moves end to 100 ms later, and max stops the loop at 10000 ms.
		long max = System.currentTimeMillis() + readMaxWaitingTime;
		long end = System.currentTimeMillis() + readNoAnswer;
		StringBuilder debugOut = new StringBuilder();
		do {
			try {
				byte[] r = writerReader.read();
				if (r != null && r.length != 0) {
					if (timestamp == -1) {
						timestamp = System.currentTimeMillis();
					}
					HexString chunk = new HexString(r);
					if (showDebugData) {
						debugOut.append(chunk.getHumanReadableString()).append(' ');
					}
					ret.append(chunk);
					// Every received chunk restarts the short follow-up window and replaces the
					// longer no-answer wait.
					end = System.currentTimeMillis() + readNoDataFollow;
				}
			} catch (IOException e1) {
				// Read errors are logged, and reading goes on until a deadline passes.
				LOG.error(e1.getMessage(), e1);
			}
			try {
				Thread.sleep(readSleep);
			} catch (InterruptedException e) {
				LOG.info(e.getMessage(), e);
				// The interrupt flag is restored for the caller. The loop still runs until its
				// deadlines pass.
				Thread.currentThread().interrupt();
			}
		} while (end >= System.currentTimeMillis() && max >= System.currentTimeMillis());
		if (showDebugData && debugOut.length() > 0) {
			LOG.info(debugOut.toString());
		}
		// This is never null. Callers check isDataReceived instead.
		return new Response(ret, timestamp);
	}

	/**
	 * Reads the next input data and tries to interpret it as acknowledgment.
	 * To wait for new data, the method calls {@link #read()}.
	 *
	 * @return <code>true</code> if the received bytes are an acknowledgment,
	 *         <code>false</code> otherwise
	 */
	public boolean readAck() {
		Response response = read();
		if (response != null) {
			return WiredMBusTelegramGenerator.isAck(response.getByteArray());
		}
		return false;
	}

	/**
	 * Sends application reset telegram including the given data.
	 *
	 * @param data the data to reset
	 * @return Return the acknowledgement from the device
	 * @throws MBusCommunicationException if the communication fails.
	 */
	public boolean sendApplicationReset(HexString data) throws MBusCommunicationException {

		// This needs a successful sendSelect or sendReselect. A failed center select also clears
		// the active flag.
		if (currentSelected == null || !currentSelectedActive) {
			throw new MBusCommunicationException(MBusCommunicationException.EnumMBusCommunicationExceptionMessage.NO_DEVICE_DEFINED);
		}
		// This continues the shared FCB sequence that the last select started at 0.
		return writeReadAck(currentFcb.inc(), WiredMBusTelegramGenerator.getApplicationReset(currentSelected, data));
	}

	/**
	 * Request the data telegram from the device.
	 *
	 * @return the Response of the currently activated device.
	 * @throws MBusCommunicationException if the communication fails.
	 */
	public Response sendReqUd2() throws MBusCommunicationException {
		// Following frames are not requested, so only the first telegram is returned. The result
		// is null if nothing arrived.
		List<Response> ret = sendReqUd2Ext(false);
		if (ret.size() > 0) {
			return ret.get(0);
		}
		return null;
	}

	/**
	 * Request the data telegram from the device.
	 *
	 * @return the Response of the currently activated device.
	 * @throws MBusCommunicationException if the communication fails.
	 */
	public List<Response> sendReqUd2Ext() throws MBusCommunicationException {
		return sendReqUd2Ext(true);
	}

	/**
	 * Request the data telegram from the device.
	 *
	 * @param reqFollowingTel whether following telegrams shall be requested as well
	 * @return the Response of the currently activated device.
	 * @throws MBusCommunicationException if the communication fails.
	 */
	public List<Response> sendReqUd2Ext(boolean reqFollowingTel) throws MBusCommunicationException {
		if (currentSelected != null && currentSelectedActive) {
			List<Response> ret = new ArrayList<>();
			boolean moreRecordsInNextTelegram = false;
			do {
				Response rec = null;
				for (int i = 0; i < maxTries; i++) {
					// The shared counter toggles on every attempt, so it stays in step with the
					// selected device across calls.
					write(currentFcb.inc(), WiredMBusTelegramGenerator.getReqUd2(currentSelected));
					rec = read();
					if (rec.isDataReceived()) {
						ret.add(rec);
						break;
					}
				}

				if (rec != null && rec.isDataReceived() && interpretMBusWired != null) {
					RawMessage rm = new RawMessage(rec.getByteArray(), rec.getTimestamp());
					@SuppressWarnings("rawtypes")
					AbstractReadingData<AbstractFrameDescMBusWired, ISemanticValue> tel = interpretMBusWired.interpretFull(rm);
					moreRecordsInNextTelegram = tel.getFrameDescription().isHasFollowingFrame();
				} else {
					moreRecordsInNextTelegram = false;
				}
				// With false there is exactly one round, although the telegram is still
				// interpreted.
				if (!reqFollowingTel) {
					moreRecordsInNextTelegram = false;
				}
			} while (moreRecordsInNextTelegram);
			return ret;
		}
		throw new MBusCommunicationException(MBusCommunicationException.EnumMBusCommunicationExceptionMessage.NO_DEVICE_DEFINED);
	}

	/**
	 * selects the former selected device again.
	 *
	 * @return true if the selection was successful, false otherwise.
	 * @throws MBusCommunicationException if the communication fails.
	 * @throws TelegramGeneratorException if the given address was not correct.
	 */
	public boolean sendReselect() throws MBusCommunicationException, TelegramGeneratorException {
		// After a failed select currentSelected is null, so a reselect only works after a
		// successful select.
		if (currentSelected == null) {
			throw new MBusCommunicationException(MBusCommunicationException.EnumMBusCommunicationExceptionMessage.NO_DEVICE_DEFINED);
		}
		// Selecting restarts the shared FCB at 0.
		if (writeReadAck(currentFcb.init(), WiredMBusTelegramGenerator.getSelect(currentSelected))) {
			currentSelectedActive = true;
			return true;
		}
		currentSelected = null;
		currentSelectedActive = false;
		return false;
	}

	/**
	 * selects a device. You need to call first a reset and could then send a
	 * startup serious of commands by this application layer.
	 *
	 * @param did : the identifier of the device
	 * @return true if the selection was successful, false otherwise.
	 * @throws MBusCommunicationException if the communication fails.
	 * @throws TelegramGeneratorException if the given address was not correct.
	 */
	public boolean sendSelect(AbstractIdentifiable did) throws MBusCommunicationException, TelegramGeneratorException {
		if (did == null) {
			throw new MBusCommunicationException(MBusCommunicationException.EnumMBusCommunicationExceptionMessage.NO_DEVICE_DEFINED);
		}
		// The device is stored before writing, because the select telegram is built from
		// currentSelected.
		currentSelected = did;
		if (writeReadAck(currentFcb.init(), WiredMBusTelegramGenerator.getSelect(currentSelected))) {
			currentSelectedActive = true;
			return true;
		}
		// A failed select forgets the device, so sendReselect throws until the next successful
		// select.
		currentSelected = null;
		currentSelectedActive = false;
		return false;
	}

	/**
	 * Setter for maxTries.
	 *
	 * @param tries: the max count of sent commands, which will not be acknowledged.
	 */
	public void setMaxTries(int tries) {
		// Values of 0 or below make writeReadAck return false without sending, and the REQ_UD2
		// loops send nothing.
		maxTries = tries;
	}

	/**
	 * Setter of the global timeout for reading receiving information.
	 *
	 * @param inMs the timeout in ms.
	 */
	public void setReadMaxWaitingTime(int inMs) {
		readMaxWaitingTime = inMs;
	}

	/**
	 * Setter of the timeout to wait for an answer. After that timeout the read operation
	 * finishes without any received data.
	 *
	 * @param inMs the timeout in ms.
	 */
	public void setReadNoAnswer(int inMs) {
		readNoAnswer = inMs;
	}

	/**
	 * Setter of the timeout to receive data. If data is received, it waits for the time defined here.
	 * If nothing more is received during this time, the process is ended.
	 *
	 * @param inMs the timeout in ms.
	 */

	public void setReadNoDataFollow(int inMs) {
		readNoDataFollow = inMs;
	}

	/**
	 * sets the time to sleep between 2 read operations. The default is 10ms. The result is, that the
	 * readroutine checks every <code>inMs</code> new data.
	 *
	 * @param inMs the time to sleep between 2 read operations.
	 */

	public void setReadSleep(int inMs) {
		readSleep = inMs;
	}
	/**
	 * Sets the communication console mode. If activated, the reading methods
	 * ({@link #read()}) will print the received data for communication debugging.
	 *
	 * @param showDebug show the debugging if <code>true</code>, deactivate data
	 *            printing for <code>false</code>
	 */
	public void setShowDebugData(boolean showDebug) {
		showDebugData = showDebug;
	}

	/**
	 * Virtual <code>setter</code> method to set the communication interface to the IZAR device.
	 *
	 * @param readerWriter the interface to the IZAR Device
	 */
	public void setWriterReader(IPhysicalWriterReader readerWriter) {
		writerReader = readerWriter;
	}

	/**
	 * Sends a command and waits until the transmission time calculated from the
	 * baudrate has passed.
	 *
	 * @param fcb FCB bit
	 * @param dataParam the data to send
	 * @throws MBusCommunicationException if the communication fails.
	 */
	public void write(int fcb, byte[] dataParam) throws MBusCommunicationException {

		if (writerReader == null) {
			throw new MBusCommunicationException(MBusCommunicationException.EnumMBusCommunicationExceptionMessage.NO_PHYSICAL_WRITER_READER);
		}

		byte[] data = WiredMBusTelegramGenerator.modifyFCB(fcb, dataParam);
		if (showDebugData) {
			LOG.info(HexString.getHumanReadableString(data));
		}

		ConfigurationCommunicationSettings settings = writerReader.getCommunicationSettings();
		// Send time is bytes times 11 bits (start, 8 data, parity, stop) over the baudrate, in ms.
		// For example, 10 bytes at 2400 baud gives 110000/2400, about 45.8 ms. The baudrate must
		// be positive.
		double sendDuration = 1000 * data.length * 11d / settings.getMbusBaudrate();

		long start = System.currentTimeMillis();

		writerReader.write(new HexString(data));
		// The caller is blocked for the transmission time, so the following read's deadlines start
		// once the frame is out.
		while (start + sendDuration > System.currentTimeMillis()) {
			// Hint: if sendDuration has values like n.5ms, (long) cut these fractions, so that wait will be negative.
			long wait = (start + (long)sendDuration) - System.currentTimeMillis();
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
					LOG.info(e.getMessage(), e);
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/**
	 * Sends a command and waits for the acknowledgment. To simplify the implementation,
	 * there is a retry mechanism if the response is not acknowledged.
	 *
	 * @param fcb FCB bit
	 * @param data the data to send
	 * @return <code>true</code> if the answer is acknowledged, <code>false</code> otherwise.
	 * @throws MBusCommunicationException if the communication fails.
	 */
	public boolean writeReadAck(int fcb, byte[] data) throws MBusCommunicationException {
		// The same FCB value is resent on every try, unlike the REQ_UD2 loops, which toggle it.
		for (int i = 0; i < maxTries; i++) {
			write(fcb, data);
			if (readAck()) {
				return true;
			}
		}
		return false;
	}
}
