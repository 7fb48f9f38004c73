package com.bridetra.metering.izar.module.osintegration.java.wiredtransceiver;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IPhysicalWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusWired;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretMBusWired;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation to function as EN13757-2 application layer. With this, it is
 * possible to transmit and receive telegrams to a wired MBus.
 */
public class ApplicationLayerWiredMBusImpl {
	/**
	 * local logger to send out log messages
	 */
	private static final Logger LOG = LoggerFactory.getLogger(ApplicationLayerWiredMBusImpl.class);
	
	/**
	 * class to write/read data to the physical layer
	 */
	protected IPhysicalWriterReader writerReader;
		
	/**
	 * waiting time until the read command should be terminated, even when data
	 * should be received
	 */
	private int readMaxWaitingTime = 10000;
	/**
	 * maximum waiting time until read command should be terminated if no data
	 * is received
	 */
	private int readNoAnswer = 1000;
	/**
	 * maximum waiting time if no data is received anymore. This time is
	 * measured in order the collect all data until no data is received anymore.
	 */
	private int readNoDataFollow = 100;
	/**
	 * waiting time between two reads on the physical layer.
	 */
	private int readSleep = 10;
	/**
	 * maximum retries in order to overcome an timeout or some interference
	 */
	private int maxTries = 4;
	/**
	 * current selected id
	 */
	private AbstractIdentifiable currentSelected = null;
	/**
	 * current status of the selection of the
	 * {@link ApplicationLayerWiredMBusImpl#currentSelected} id (active or not)
	 */
	protected boolean currentSelectedActive = false;
	/**
	 * FCB class which is responsible for setting the toggle bit
	 */
	private final Fcb currentFcb = new Fcb();
	/**
	 * if the raw data should be shown in logs or not
	 */
	private boolean showDebugData = false;
	/**
	 * Implementation to interpret a raw telegram into a more meaningful
	 * representation.
	 */
	private IInterpretMBusWired interpretMBusWired = null;

	/**
	 * The interpreter may be null; then no following frame is ever requested and only one telegram
	 * per REQ_UD2 sequence is read. setWriterReader must be called before any send, or write
	 * throws NO_PHYSICAL_WRITER_READER.
	 */
	public ApplicationLayerWiredMBusImpl(final IInterpretMBusWired pinterpretMBusWired) {
		interpretMBusWired = pinterpretMBusWired;
	}
	
	public IInterpretMBusWired getInterpretMBusWired()
	{
		return interpretMBusWired;
	}
	
	public int getMaxTries() {
		return maxTries;
	}
	
	/**
	 * Same as the three-argument form, but the device stays selected afterwards.
	 */
	public List<Response> getStandardTelegram(AbstractIdentifiable did, HexString appResetData) throws 
			TelegramGeneratorException,
			MBusCommunicationException {
		return getStandardTelegram(did, appResetData, false);
	}
	
	/**
	 * Method to get a received telegram from a device id. The returned telegram
	 * is a "normal" answer because it does not use the
	 * {@link ApplicationLayerWiredMBusImpl#currentSelected} field. It just
	 * returns the received telegram.
	 * 
	 * @param did
	 *            Device id to be used to get the data.
	 * @param appResetData
	 *            application reset data or null if no application reset should
	 *            be sent.
	 * @param doDeselect
	 *            if true a deselect command is sent to deselect the device.
	 * @throws MBusCommunicationException
	 *             Some error if communication with the device is not possible.
	 * @return Received data.
	 */
	public List<Response> getStandardTelegram(AbstractIdentifiable did, HexString appResetData,
			boolean doDeselect) throws 
			MBusCommunicationException, 
			TelegramGeneratorException {
		List<Response> ret = new ArrayList<>();
		// A local FCB keeps this sequence apart from currentFcb, so the selection state used by
		// sendSelect/sendReselect is left untouched. init() is used for the select and inc() for
		// each later telegram.
		Fcb fcb = new Fcb();
		if (writeReadAck(fcb.init(), WiredMBusTelegramGenerator.getSelect(did))) {
			// select successful
			boolean doReqUd2 = false;
			// A null appResetData skips the reset. A reset that is never acknowledged skips
			// REQ_UD2 entirely, but the deselect below still runs.
			if (appResetData == null) {
				// no application reset should be sent
				doReqUd2 = true;
			} else if (writeReadAck(fcb.inc(), WiredMBusTelegramGenerator.getApplicationReset(did, appResetData))) {
				// app reset successful
				doReqUd2 = true;
			}
			if (doReqUd2) {
				boolean moreRecordsInNextTelegram = false;
				do {					
					Response rec = null;
					// request data
					for (int i = 0; i < maxTries; i++) {
						// Every attempt, retries included, advances the FCB before sending.
						write(fcb.inc(), WiredMBusTelegramGenerator.getReqUd2(did));
						rec = read();
						if (rec.isDataReceived()) {
							// we got some data
							ret.add(rec);
							break;
						}
					}
					// rec stays null only when maxTries is zero or less. After failed tries it
					// holds the last, empty response.
					if (rec != null && rec.isDataReceived() && interpretMBusWired != null) {
						RawMessage rawMessage = new RawMessage(rec.getByteArray(), rec.getTimestamp());
						AbstractReadingData<AbstractFrameDescMBusWired, SemanticValueMBus> telegram = interpretMBusWired.interpretFull(rawMessage);
						// Requests repeat for as long as each interpreted frame reports a
						// following frame.
						moreRecordsInNextTelegram = telegram.getFrameDescription().isHasFollowingFrame();
					} else {
						moreRecordsInNextTelegram = false;						
					}										
				}while(moreRecordsInNextTelegram);
			}
			// A deselect is only sent when the select was acknowledged. Its outcome is not
			// reported to the caller.
			if (doDeselect){
				// deselect, retried until acknowledged
				for (int i = 0; i < maxTries; i++) {
					write(fcb.inc(), WiredMBusTelegramGenerator.getDeselect(did));
					Response ack = read();
					if (ack != null && WiredMBusTelegramGenerator.isAck(ack.getByteArray())) {
						break;
					}
				}
			}
		}
		// Empty when the select was not acknowledged or no try returned data.
		return ret;
	}

	/**
	 * Reads telegrams from the physical layer and collects them until no data
	 * is received any more.
	 * 
	 * @return The data which should be collected from the MBus device.
	 */
	public Response read() {
		// Starts empty so that a timeout still yields a Response. Its timestamp stays -1 when
		// nothing arrives.
		HexString ret = new HexString(new byte[] {});
		// create some timestamp for the received message
		long timestamp = -1;
		// Two deadlines apply. max is a hard cap; end starts at readNoAnswer and is pushed to now
		// + readNoDataFollow after each chunk. With defaults, silence ends after about 1000 ms.
		// Chunks arriving from 300 ms end about 100 ms after the last one, never past 10000 ms.
		long max = System.currentTimeMillis() + readMaxWaitingTime;
		long end = System.currentTimeMillis() + readNoAnswer;
		StringBuilder debugOut = new StringBuilder();
		do {
			// read physical layer
			try {
				byte[] received = writerReader.read();
				if (received != null && received.length != 0) {
					// The timestamp marks the first chunk, not the end of the telegram.
					if (timestamp == -1) {
						timestamp = System.currentTimeMillis();
					}
					HexString chunk = new HexString(received);
					if (showDebugData) {
						debugOut.append(chunk.getHumanReadableString()).append(' ');
					}
					ret.append(chunk);
					end = System.currentTimeMillis() + readNoDataFollow;
				}
			} catch (IOException e) {
				// A failed physical read is only logged; polling continues until a deadline
				// passes.
				LOG.error(e.getMessage(), e);
			}
			try {
				Thread.sleep(readSleep);
			} catch (InterruptedException e) {
				LOG.info(e.getMessage(), e);
				// Once the flag is restored, every later sleep throws at once, so the loop polls
				// without pausing until a deadline.
				Thread.currentThread().interrupt();
			}
		} while (end >= System.currentTimeMillis() && max >= System.currentTimeMillis());
		if (showDebugData && debugOut.length() > 0){
			LOG.info(debugOut.toString());
		}
		return new Response(ret, timestamp);
	}

	/**
	 * Checks if the data received by {@link ApplicationLayerWiredMBusImpl#read()} is
	 * an acknowledge or not.
	 * 
	 * @return True if the received data is an acknowledge telegram. Otherwise
	 *         false.
	 */
	public boolean readAck() {
		Response response = read();
		if (response != null) {
			return WiredMBusTelegramGenerator.isAck(response.getByteArray());
		} else {
			return false;
		}
	}

	/**
	 * Sends an application reset to the device which is determined with the
	 * previous select method call.
	 * 
	 * @param data
	 *            Data to de applied to application reset.
	 * @return True if an acknowledge was received otherwise false is returned.
	 * @throws MBusCommunicationException
	 *             Some error if communication with the device is not possible.
	 */
	public boolean sendApplicationReset(final HexString data) throws MBusCommunicationException {
		// Needs a device both set and acknowledged by sendSelect or sendReselect.
		if (currentSelected == null || !currentSelectedActive) {
			throw new MBusCommunicationException(
					MBusCommunicationException.EnumMBusCommunicationExceptionMessage.NO_DEVICE_DEFINED);
		}
		return writeReadAck(currentFcb.inc(), WiredMBusTelegramGenerator.getApplicationReset(currentSelected, data));
	}

	/**
	 * Sends a REQ_UD2 request and reads the data received on the MBus. This
	 * method should only used if the {@link AbstractFrameDescMBusWired} of the first
	 * received telegram has
	 * {@link AbstractFrameDescMBusWired#isHasFollowingFrame()} returns false.
	 *
	 * This method returns only the first telegram. In order to get all
	 * telegrams if more than one telegram is available execute the
	 * {@link ApplicationLayerWiredMBusImpl#sendReqUd2Ext()} method.
	 * 
	 * @return The data which should be collected from the MBus device.
	 * @throws MBusCommunicationException
	 *             Some error if communication with the device is not possible.
	 */
	public Response sendReqUd2() throws MBusCommunicationException {
		// true ends the sequence after the first telegram, so only one request is sent.
		List<Response> ret = sendReqUd2Ext(true);
		// The list is empty when no try returned data or maxTries is zero or less.
		if (ret.size() > 0){
			return ret.get(0);
		}
		return null;
	}

	/**
	 * Method to send a REQ_UD2 request and to read the received responses. It
	 * does not check on the
	 * {@link AbstractFrameDescMBusWired#isHasFollowingFrame()} field of
	 * {@link AbstractFrameDescMBusWired}. This is the reason why it is possible to have
	 * more than one element in the {@link List}<{@link Response}>. If more
	 * telegrams are received it contains more telegrams.
	 * 
	 * @throws MBusCommunicationException
	 *             Some error if communication with the device is not possible.
	 * @return List of all responses received after a REQ_UD2.
	 */
	public List<Response> sendReqUd2Ext() throws MBusCommunicationException {
		// false lets the loop fetch every following frame.
		return sendReqUd2Ext(false);
	}

	/**
	 * Method to send a REQ_UD2 request and to read the received responses. It
	 * does not check on the
	 * {@link AbstractFrameDescMBusWired#isHasFollowingFrame()} field of
	 * {@link AbstractFrameDescMBusWired}. The parameter reqFollowingTel is used to claim
	 * if only one telegram should be returned even if hasFollowingFrame is set or 
	 * if all telegrams should be returned. 
	 * 
	 * @param reqFollowingTel, If it is true then only one telegram is returned. 
	 * @throws MBusCommunicationException
	 *             Some error if communication with the device is not possible.
	 * @return List of all responses received after a REQ_UD2.
	 */
	public List<Response> sendReqUd2Ext(boolean reqFollowingTel) throws MBusCommunicationException {
		// Both a selected id and an acknowledged selection are required.
		if (currentSelected == null || !currentSelectedActive) {
			throw new MBusCommunicationException(
					MBusCommunicationException.EnumMBusCommunicationExceptionMessage.NO_DEVICE_DEFINED);
		}
		List<Response> ret = new ArrayList<>();
		boolean moreRecordsInNextTelegram = false;
		do{
			Response rec = null;
			for (int i = 0; i < maxTries; i++) {
				// Shares currentFcb with the selection, so the FCB carries on across calls until
				// the next select or reselect re-inits it.
				write(currentFcb.inc(), WiredMBusTelegramGenerator.getReqUd2(currentSelected));
				rec = read();
				if (rec.isDataReceived()) {
					ret.add(rec);
					break;
				}
			}
			if (rec != null && rec.isDataReceived() && interpretMBusWired != null) {
				RawMessage rawMessage = new RawMessage(rec.getByteArray(), rec.getTimestamp());
				AbstractReadingData<AbstractFrameDescMBusWired, SemanticValueMBus> telegram = interpretMBusWired.interpretFull(rawMessage);
				moreRecordsInNextTelegram = telegram.getFrameDescription().isHasFollowingFrame();
			} else {
				moreRecordsInNextTelegram = false;						
			}						
			// true ends after one telegram whatever the following-frame flag says.
			if (reqFollowingTel == true) {
				moreRecordsInNextTelegram = false;
			}
		}while(moreRecordsInNextTelegram);
		return ret;
	}

	/**
	 * Reselects a previously selected device with the method
	 * {@link ApplicationLayerWiredMBusImpl#sendSelect(AbstractIdentifiable)}.
	 * 
	 * @return True if the selection was successful.
	 * @throws MBusCommunicationException
	 *             Some error if communication with the device is not possible.
	 * @throws TelegramGeneratorException  if wildcard is used in a wrong manner.
	 */
	public boolean sendReselect() throws MBusCommunicationException, TelegramGeneratorException {
		// Only a remembered id is required, not an active one, so an inactive selection can be
		// revived. A failed reselect clears the id, so the next call throws.
		if (currentSelected == null) {
			throw new MBusCommunicationException(
					MBusCommunicationException.EnumMBusCommunicationExceptionMessage.NO_DEVICE_DEFINED);
		}
		// A select always restarts the FCB sequence with init().
		if (writeReadAck(currentFcb.init(), WiredMBusTelegramGenerator.getSelect(currentSelected))) {
			currentSelectedActive = true;
			return true;
		}
		currentSelected = null;
		currentSelectedActive = false;
		return false;
	}

	/**
	 * Selects a device on the MBus with the corresponding secondary address.
	 * 
	 * @param did
	 *            the field identifier to be used upon sending the select command
	 * 
	 * @return True if this device is selected otherwise false.
	 * @throws TelegramGeneratorException  if wildcard is used in a wrong manner.
	 * @throws MBusCommunicationException
	 *             Some error if communication with the device is not possible.
	 */
	public boolean sendSelect(final AbstractIdentifiable did) throws MBusCommunicationException, TelegramGeneratorException {
		if(did == null) {
			throw new MBusCommunicationException(
					MBusCommunicationException.EnumMBusCommunicationExceptionMessage.NO_DEVICE_DEFINED);
		}
		// Stored before sending because the select telegram is built from currentSelected. It is
		// cleared again if no acknowledge arrives.
		currentSelected = did;
		if (writeReadAck(currentFcb.init(), WiredMBusTelegramGenerator.getSelect(currentSelected))) {
			currentSelectedActive = true;
			return true;
		}
		currentSelected = null;
		currentSelectedActive = false;
		return false;
	}

	/**
	 * Modifies the maximum number of retries to send a message in order to
	 * overcome errors during the communication.
	 * 
	 * @param maxTries
	 *            Number of send/read tries to get an acknowledge or data from
	 *            the device.
	 */
	public void setMaxTries(final int maxTries) {
		// Zero or less makes writeReadAck return false without sending and request loops send
		// nothing.
		this.maxTries = maxTries;
	}

	/**
	 * Sets the maximum time to wait until a read request is terminated.
	 * 
	 * @param inMs
	 *            time in ms to wait for terminating the reading, but only if
	 *            any data have been sent.
	 */
	public void setReadMaxWaitingTime(final int inMs) {
		this.readMaxWaitingTime = inMs;
	}

	/**
	 * Sets the maximum time to wait until a read request is terminated, even if
	 * no data have been sent.
	 * 
	 * @param inMs Milliseconds
	 */
	public void setReadNoAnswer(final int inMs) {
		this.readNoAnswer = inMs;
	}

	/**
	 * Sets the maximum time in ms to wait after which no other data are sent.
	 * 
	 * @param inMs Milliseconds
	 */
	public void setReadNoDataFollow(final int inMs) {
		this.readNoDataFollow = inMs;
	}
	
	/**
	 * Sets the used time in ms between two read operations on the physical
	 * layer.
	 * 
	 * @param inMs Milliseconds
	 */
	public void setReadSleep(final int inMs) {
		this.readSleep = inMs;
	}

	/**
	 * Sets the member {@link ApplicationLayerWiredMBusImpl#showDebugData} which
	 * then logs the written and read data in hex.
	 * 
	 * @param showDebugData
	 *            True if some debug output should be enabled. Otherwise false.
	 */
	public void setShowDebugData(final boolean showDebugData) {
		this.showDebugData = showDebugData;
	}

	/**
	 * Sets the writer reader interface which uses the physical layer.
	 * 
	 * @param readerWriter
	 *            {@link IPhysicalWriterReader} interface which is called to
	 *            send/receive data to/from the devices. The implementation has
	 *            to take care about the interpretation of the data.
	 */
	public void setWriterReader(final IPhysicalWriterReader readerWriter) {
		writerReader = readerWriter;
	}

	/**
	 * Sends the data to a device.
	 * 
	 * @param telegram
	 *            Data to be send to a device.
	 * @param fcb
	 *            The FCB to be used when sending data
	 * @throws MBusCommunicationException
	 *             Some error if communication with the device is not possible.
	 */
	public void write(final int fcb, final byte[] telegram) throws MBusCommunicationException {
		if (writerReader == null) {
			throw new MBusCommunicationException(
					MBusCommunicationException.EnumMBusCommunicationExceptionMessage.NO_PHYSICAL_WRITER_READER);
		}
		byte[] data = WiredMBusTelegramGenerator.modifyFCB(fcb, telegram);
		if (showDebugData) {
			LOG.info(HexString.getHumanReadableString(data));
		}
		// wait the mbus specified time to send a character over the line in
		// order to send the next message.
		ConfigurationCommunicationSettings settings = writerReader.getCommunicationSettings();
		// duration in milliseconds
		double sendDuration = 1000.0 * data.length * 11.0 / settings.getMbusBaudrate();
		// Start is taken right before the write, so the wait covers the transmission itself. It
		// counts 11 bits per byte, e.g. 10 bytes at 2400 baud = 1000*10*11/2400 ≈ 46 ms.
		long start = System.currentTimeMillis();
		writerReader.write(new HexString(data));
		// Rechecked in a loop because a sleep can end early. The cast to long can leave a fraction
		// of a millisecond, during which wait is 0 and the loop spins.
		while (start + sendDuration > System.currentTimeMillis()) {
			long wait = start + (long) sendDuration - System.currentTimeMillis();
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
					LOG.info(e.getMessage(), e);
					// set the interrupted flag again
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/**
	 * Sends the data to the corresponding device and expects an acknowledge
	 * telegram.
	 * 
	 * @param data
	 *            Data to be sent before expecting the acknowledge telegram.
	 * @param fcb
	 *            The FCB to be used when sending data
	 * @return True if an acknowledge telegram has been received. Otherwise
	 *         false.
	 * @throws MBusCommunicationException
	 *             Some error if communication with the device is not possible.
	 */
	public boolean writeReadAck(final int fcb, final byte[] data) throws MBusCommunicationException {
		// Unlike the REQ_UD2 loops, every retry here resends the same FCB value.
		for (int i = 0; i < maxTries; ++i) {
			write(fcb, data);
			if (readAck()) {
				return true;
			}
		}
		return false;
	}
}
