/*
 * Drives a dial-up modem through an IModemPhysicalWriterReader, which must be set with
 * setPhysicalWriterReader before open; settings must also be set before open dials. open
 * initializes the modem, records manufacturer, model and firmware strings, sends the PIN if one is
 * configured and then dials the configured number up to four times until CONNECT or a raised DCD
 * line is seen. AT commands go through sendCommand, which frames them with buildCommand and
 * collects the reply for up to three seconds. Once connected, read, write and the buffer reads
 * pass data straight to the physical layer, and shutDown hangs up and pulses DTR.
 */
package com.bridetra.metering.izar.module.internal.protocol.modem;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumConnectionServiceStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumStopOnSignalMode;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ICommunicationWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IModemPhysicalWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IPhysicalWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

/**
 * Implementation of ICommunicationWriterReader for modem communication
 */
public class ModemCommunicator implements ICommunicationWriterReader {

	/** The logger */
	private static final Logger LOGGER = LoggerFactory.getLogger(ModemCommunicator.class);
	/**
	 * Used by queryModemInfo to append the short-form GMx reply in parentheses after the CGMx
	 * reply.
	 */
	private static final String PAREN_OPEN = " (";
	private static final String PAREN_CLOSE = ")";
	private static final String EMPTY = "";

	/**
	 * Together with QUOTE this wraps the PIN in sendPin.
	 */
	private static final String QUOTED_VALUE_PREFIX = "=\"";

	private static final String QUOTE = "\"";

	private static final String MSG_HANG_UP_FAILED = "Fail to send the hang up command";
	private static final String MSG_DTR_SLEEP_INTERRUPTED = "Sleep between reset and set of dtr interrupted";
	private static final String MSG_EXTENDED_ERROR_FAILED = "Fail to request extended error report";
	private static final String MSG_EMPTY_BUFFER_FAILED = "Fail to empty buffer";
	private static final String MSG_MANU_INIT_FAILED = "Fail to send manu-spec initialize modem cmd";
	private static final String MSG_MODEM_INFO_FAILED = "Fail to request modem information";
	private static final String MSG_MODEM_PIN_FAILED = "Fail to send modem pin";
	private static final String MSG_CALL_FAILED = "Fail to call";
	private static final String MSG_PHONE_NUMBER_MISSING = "phone number missing";
	private static final String MSG_DCD_SET = "Dcd line set";
	private static final String MSG_START_RINGING = "start ringing";
	private static final String MSG_DCD_NOT_SET = "error: DCD line not set - disconnected";


	/** at commands */
	private static final String CMD_CGMI = "AT+CGMI";

	private static final String CMD_CGMM = "AT+CGMM";
	private static final String CMD_CGMR = "AT+CGMR";
	private static final String CMD_GMI = "AT+GMI";

	private static final String CMD_GMM = "AT+GMM";
	private static final String CMD_GMR = "AT+GMR";
	private static final String CMD_CSQ = "AT+CSQ";
	private static final String CMD_CPIN = "AT+CPIN";
	private static final String CMD_HANG_UP = "ATH0";
	private static final String CMD_CEER = "AT+CEER";
	/**
	 * modem responses
	 */
	private static final String RESPONSE_CONNECT = "connect";

	/**
	 * Replies are matched by prefix against lowercased lines in dialNumber, so these constants
	 * must stay lowercase.
	 */
	private static final String RESPONSE_NO_DIALTONE = "no dialtone";
	private static final String RESPONSE_BUSY = "busy";
	private static final String RESPONSE_NO_CARRIER = "no carrier";
	private static final String RESPONSE_ERROR = "error";
	private static final String RESPONSE_NO_ANSWER = "no answer";
	private static final String RESPONSE_OK = "ok";
	/**
	 * Default command terminator, replaced by the configured modem command end when that is
	 * non-empty.
	 */
	private static final String LINE_END = "\r\n";
	private static final String CMD_DIAL = "ATX3DT";
	private static final int CONNECT_TIMEOUT_MS = 120_000;

	/** The physical modem reader writer. */
	private IModemPhysicalWriterReader physicalReaderWriter;

	/** The communication settings */
	private ConfigurationCommunicationSettings settings;

	private boolean connectedFlag;

	private int pendingCount;


	private String manufacturerName;

	private String modelName;

	private String firmwareVersion;

	private String lastResponse;

	private String phoneNumber;

	private int retryCount;

	/** Stop waiting for an answer for the phone call **/
	private volatile boolean stopRequested;
	private int spareCounterX;

	private int spareCounterY;

	private int spareCounterZ;

	@Override
	public void close() {
		if (null != this.physicalReaderWriter) {
			this.physicalReaderWriter.close();
		}
	}

	/**
	 * Encodes the command as US-ASCII and appends the configured terminator, or CR LF when
	 * settings or the terminator are null or empty; for example AT+CSQ becomes its ASCII bytes
	 * followed by 0x0D 0x0A.
	 */
	private HexString buildCommand(String command) {
		HexString hex = new HexString(command.getBytes(StandardCharsets.US_ASCII));
		String endString = LINE_END; // line end
		if ((null != this.settings) && (null != settings.getModemCmdEnd()) && (0 < settings.getModemCmdEnd().length()))
		{
			endString = settings.getModemCmdEnd();
		}
		hex.append(endString.getBytes(StandardCharsets.US_ASCII));
		return hex;
	}

	/**
	 * send the init command to the modem
	 */
	private void initModem() throws IOException {
		// ATH0 (hang up) is sent when no non-empty modem init string is configured.
		String command = CMD_HANG_UP;// HangUp

		if ((null != this.settings) && (null != settings.getModemInit()) && (0 < settings.getModemInit().length()))
		{
			command = settings.getModemInit();
		}
		sendCommand(command);
	}

	/**
	 * send command and return the response
	 */
	private String sendCommand(String command) throws IOException {
		HexString response = new HexString(new byte[] {});
		// Null or empty commands return an empty string without touching the port.
		if (null == command) {
			return EMPTY;
		}
		if (!(0 < command.length())) {
			return EMPTY;
		}
		if (null != physicalReaderWriter) {
			// Stale input is dropped first so the reply collected below belongs to this command.
			this.physicalReaderWriter.emptyBuffer();
			HexString commandString = buildCommand(command);

			this.physicalReaderWriter.write(commandString);

			// The three-second deadline is only checked after a non-empty chunk; collection also
			// ends as soon as a read returns null or no bytes.
			long t = System.currentTimeMillis() + (1000 * 3);// timeout to get response = 3 seconds
			byte[] readValue;
			while (((readValue = this.physicalReaderWriter.read()) != null) && (0 < readValue.length)) {
				response.append(new HexString(readValue));
				if (t < System.currentTimeMillis()) {
					break;
				}
			}
		}

		String responseStr = response.getASCIIString(false);
		if (0 < response.getByteCount()) {
			LOGGER.debug(responseStr);
		}
		return responseStr;
	}

	/**
	 * read and discard the pending input
	 */
	@Override
	public void emptyBuffer() {
		// Performs a single read through this class, so one chunk is discarded and a low DCD is
		// logged; an IOException is logged, not thrown.
		try {
			this.read();
		} catch (IOException e) {
			LOGGER.error(MSG_EMPTY_BUFFER_FAILED, e);
		}
	}

	/**
	 * return the text between the first two quotes of the input string
	 */
	private static String extractQuoted(final String string) {
		String retVal = EMPTY;
		int index = -1;
		// Example: for the input x "ab" y the result is ab; a blank string or one with a single
		// quote gives an empty string.
		if (StringUtils.isNotBlank(string) && (index = string.indexOf('\"')) >= 0) {
			int index2 = -1;
			if ((index2 = string.indexOf('\"', index + 1)) >= 0) {
				retVal = string.substring(index + 1, index2);
			}
		}

		return retVal;
	}

	@Override
	public ConfigurationCommunicationSettings getCommunicationSettings() {
		return this.settings;
	}

	/**
	 * query and remember the manufacturer, model name, revision as well a signal quality
	 */
	private void queryModemInfo() throws IOException {
		// request modem information:
		// cgmi: manufacturer, cgmm: model, cgmr: revision, csq: signal quality
		this.manufacturerName = extractQuoted(this.sendCommand(CMD_CGMI));
		this.modelName = extractQuoted(this.sendCommand(CMD_CGMM));
		this.firmwareVersion = extractQuoted(this.sendCommand(CMD_CGMR));

		// Each field becomes the CGMx value followed by the GMx value in parentheses, for example
		// A (B); when neither reply holds a quoted value the result is just a space and empty
		// parentheses.
		this.manufacturerName = this.manufacturerName + PAREN_OPEN + extractQuoted(this.sendCommand(CMD_GMI)) + PAREN_CLOSE;
		this.modelName = this.modelName + PAREN_OPEN + extractQuoted(this.sendCommand(CMD_GMM));
		this.modelName += PAREN_CLOSE;
		this.firmwareVersion = this.firmwareVersion + PAREN_OPEN + extractQuoted(this.sendCommand(CMD_GMR)) + PAREN_CLOSE;
		extractQuoted(this.sendCommand(CMD_CSQ));
	}

	@Override
	public EnumConnectionServiceStatus getStatus() {
		// Without a physical layer the connection reports NOT_RESERVED.
		if (null != this.physicalReaderWriter) {
			return this.physicalReaderWriter.getStatus();
		}
		return EnumConnectionServiceStatus.NOT_RESERVED;
	}

	@Override
	public boolean open() {
		// rc stays false unless a dial attempt connects.
		boolean rc = false;
		this.stopRequested = false;
		// physicalReaderWriter is used without a null check here, so setPhysicalWriterReader must
		// be called before open.
		if (this.physicalReaderWriter.getStatus() != EnumConnectionServiceStatus.RESERVED) {
			this.physicalReaderWriter.open();
		}
		if (this.physicalReaderWriter.getStatus() == EnumConnectionServiceStatus.RESERVED) {
			// Init, info query and PIN each log their IOException and carry on, so a failing step
			// does not stop the dialing.
			try {
				this.initModem();
			} catch (IOException e) {
				LOGGER.error(MSG_MANU_INIT_FAILED, e);
			}
			try {
				queryModemInfo();
			} catch (IOException e) {
				LOGGER.error(MSG_MODEM_INFO_FAILED, e);
			}
			// send PIN - if necessary
			try {
				this.sendPin();
			} catch (IOException e) {
				LOGGER.error(MSG_MODEM_PIN_FAILED, e);
			}
			// settings is dereferenced directly, so setCommunicationSettings must be called before
			// open.
			this.phoneNumber = this.settings.getModemPhoneNumber();
			if ((null != this.phoneNumber) && (0 < this.phoneNumber.length())) {
				// i runs from 0 to 3, giving at most four dial attempts; stopOpen ends the loop
				// before the next attempt.
				for (int i = 0; i <= 3 && !stopRequested; i++) // try to call several times
				{
					try {
						rc = this.dialNumber(this.phoneNumber);
					} catch (IOException e) {
						LOGGER.error(MSG_CALL_FAILED, e);
					}
					if (rc) {
						break;
					}
				}
			} else {
				LOGGER.error(MSG_PHONE_NUMBER_MISSING);
			}
		}
		return rc;
	}


	private void sendPin() throws IOException {
		if (null != this.settings) {
			String pin = this.settings.getModemPin();
			if ((null != pin) && (0 < pin.length())) {
				// Example: PIN 1234 sends AT+CPIN="1234"; with no settings or an empty PIN nothing
				// is sent.
				pin = CMD_CPIN + QUOTED_VALUE_PREFIX + pin + QUOTE;
				this.sendCommand(pin);
			}
		}

	}

	@Override
	public byte[] read() throws IOException {
		byte[] bytes = new byte[0];
		if (this.physicalReaderWriter != null) {
			// A low DCD is only logged; the read still goes ahead.
			if (!this.physicalReaderWriter.isDcd()) {
				LOGGER.info(MSG_DCD_NOT_SET);
			}
			bytes = this.physicalReaderWriter.read();
		}
		return bytes;
	}



	@Override
	public void setCommunicationSettings(ConfigurationCommunicationSettings settings) {
		this.settings = settings;
		// Settings are forwarded so the physical layer uses the same configuration.
		if (null != this.physicalReaderWriter) {
			this.physicalReaderWriter.setCommunicationSettings(settings);
		}
	}


	/**
	 * Sends the dial command and watches replies and the DCD and RI lines until a result, a
	 * deadline or stopOpen; returns true on a CONNECT line or a raised DCD line, false otherwise.
	 */
	private boolean dialNumber(String number) throws IOException {
		if (null == this.physicalReaderWriter) {
			return false;
		}
		boolean rc = false;
		boolean finished = false;
		// The configured call command, when non-empty, replaces the ATX3DT prefix; for example
		// ATX3DT with number 12345 gives ATX3DT12345.
		String command = CMD_DIAL;// dial
		if ((null != this.settings) && (null != settings.getCallCmd()) && (0 < settings.getCallCmd().length())) {
			command = settings.getCallCmd();
		}
		command += number;

		// The current DCD and RI stop modes are saved here and restored after the loop whatever
		// the outcome.
		EnumStopOnSignalMode stopOnDcdSetting = this.physicalReaderWriter.getStopReadingOnDcd();
		EnumStopOnSignalMode stopOnRiSetting = this.physicalReaderWriter.getStopReadingOnRi();

		HexString commandString = this.buildCommand(command);
		this.emptyBuffer();

		this.physicalReaderWriter.write(commandString);

		// read answer from modem, until OK and END
		long connectTimeout = System.currentTimeMillis() + 60000L;// timeout to dial and connect
		// STOP_ON_SET lets a pending read return when DCD or RI rises, so line changes are seen
		// promptly.
		this.physicalReaderWriter.setStopReadingOnDcd(EnumStopOnSignalMode.STOP_ON_SET);
		this.physicalReaderWriter.setStopReadingOnRi(EnumStopOnSignalMode.STOP_ON_SET);
		// Two deadlines apply: connectTimeout, first 60 seconds and cut to 100 ms once a result is
		// known so the modem can finish answering, and responseTimeout from the configured call
		// timeout; the loop ends when either passes.
		long responseTimeout = System.currentTimeMillis() + this.settings.getTimeoutCall();
		byte[] readValue;


		while (!stopRequested) {
			if (((readValue = this.physicalReaderWriter.read()) != null) && (0 < readValue.length)) {
				// response is local to each chunk, so text after a chunk's last CR or LF is
				// dropped rather than joined with the next read.
				String response = "";
				for (int i = 0; i < readValue.length; i++) {
					// Example: BUSY CR LF yields the line busy at CR, which finishes the call with
					// rc false; the LF then ends an empty line, which matches nothing.
					if ((readValue[i] == 13) || (readValue[i] == 10)) // CR end of line
					{
						if (response.startsWith(RESPONSE_CONNECT)) // called is answering
						{
							// Only the first result counts; later lines cannot change rc.
							if (!finished) {
								// if Connect then stop timer - wait some time to stabilize the connection
								connectTimeout = System.currentTimeMillis() + 100;
								rc = true;
								finished = true;
								// wait until DCD:
								if (this.physicalReaderWriter.isDcd()) {
									// Once connected with DCD high, further reads no longer stop
									// on DCD.
									this.physicalReaderWriter.setStopReadingOnDcd(EnumStopOnSignalMode.IGNORE);
								} else {
									LOGGER.error(MSG_DCD_SET);
								}
							}
						} else if (!response.startsWith(RESPONSE_OK)) { // another answer
							if (!finished) {
								finished = isFailureResponse(response);
								if (finished) {
									if (this.physicalReaderWriter.isDcd()) {
										LOGGER.error(MSG_DCD_SET);
									}
									// if error then finish - wait some time until the modem has finished answering
									connectTimeout = System.currentTimeMillis() + 100;
								}
							}
						}
						response = "";
					} else {
						// Bytes are lowercased so the lowercase reply constants match whatever
						// case the modem uses.
						response += Character.toLowerCase((char) readValue[i]);
					}
				}
			} else {
				// An empty read with DCD high also counts as connected, even without a CONNECT
				// line.
				if (this.physicalReaderWriter.isDcd()) {
					if (!finished) {
						LOGGER.debug(MSG_DCD_SET);
						connectTimeout = System.currentTimeMillis() + 100;
						rc = true;
						finished = true;
						// wait until DCD:
						this.physicalReaderWriter.setStopReadingOnDcd(EnumStopOnSignalMode.IGNORE);
					}
				}
				if (this.physicalReaderWriter.isRi()) {
					LOGGER.debug(MSG_START_RINGING);
					// Ringing is only logged; RI then stops interrupting reads.
					this.physicalReaderWriter.setStopReadingOnRi(EnumStopOnSignalMode.IGNORE);
				}

			}
			if ((connectTimeout < System.currentTimeMillis()) || (responseTimeout < System.currentTimeMillis())) {
				break;
			}
		}
		this.physicalReaderWriter.setStopReadingOnDcd(stopOnDcdSetting);
		this.physicalReaderWriter.setStopReadingOnRi(stopOnRiSetting);
		return rc;
	}

	/**
	 * True when the line starts with no dialtone, busy, no carrier, error or no answer; for
	 * example no carrier 3 gives true, while ok or an empty line gives false.
	 */
	private static boolean isFailureResponse(String response) {
		boolean finished = false;
		if (response.startsWith(RESPONSE_NO_DIALTONE)) {
			finished = true;
		} else if (response.startsWith(RESPONSE_BUSY)) {
			finished = true;
		} else if (response.startsWith(RESPONSE_NO_CARRIER)) {
			finished = true;
		} else if (response.startsWith(RESPONSE_ERROR)) {
			finished = true;
		} else if (response.startsWith(RESPONSE_NO_ANSWER)) {
			finished = true;
		}
		return finished;
	}



	/**
	 * Sets the volatile flag read by open's retry loop and dialNumber's read loop, so another
	 * thread can end a pending dial.
	 */
	@Override
	public void stopOpen() {
		this.stopRequested = true;
	}


	@Override
	public void write(HexString message) {
		if (this.physicalReaderWriter != null) {
			// A low DCD is only logged; the message is written anyway.
			if (!this.physicalReaderWriter.isDcd()) {
				LOGGER.info(MSG_DCD_NOT_SET);
			}
			this.physicalReaderWriter.write(message);
		}
	}

	@Override
	public void setPhysicalWriterReader(IPhysicalWriterReader physicalReaderWriter) {
		// The cast needs an IModemPhysicalWriterReader; any other implementation throws
		// ClassCastException.
		this.physicalReaderWriter = (IModemPhysicalWriterReader) physicalReaderWriter;
	}

	/**
	 * Hangs up with the configured command or ATH0, holds DTR low for 200 ms, asks for the
	 * extended error report with AT+CEER and then shuts down the physical layer; each failing step
	 * is logged and the sequence continues.
	 */
	@Override
	public void shutDown() {
		// hangup + dtr + extended error report
		if (this.physicalReaderWriter != null) {
			try {
				String cmd = CMD_HANG_UP;
				if ((null != this.settings) && (null != settings.getHangUpCmd()) && (0 < settings.getHangUpCmd().length())) {
					cmd = settings.getHangUpCmd();
				}
				this.sendCommand(cmd);
			} catch (IOException e) {
				LOGGER.error(MSG_HANG_UP_FAILED, e);
			}
			this.physicalReaderWriter.setDtr(false);
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				LOGGER.error(MSG_DTR_SLEEP_INTERRUPTED, e);
				// Restores the interrupt flag so callers still see the interruption.
				Thread.currentThread().interrupt();
			}
			this.physicalReaderWriter.setDtr(true);
			try {
				this.sendCommand(CMD_CEER);
			} catch (IOException e) {
				LOGGER.error(MSG_EXTENDED_ERROR_FAILED, e);
			}
			this.physicalReaderWriter.shutDown();
		}
	}

	@Override
	public int readOne() throws IOException {
		// Returns -1 when no physical layer is set, otherwise whatever the physical layer returns.
		int readOne = -1;
		if (this.physicalReaderWriter != null) {
			readOne = this.physicalReaderWriter.readOne();
		}
		return readOne;
	}

	@Override
	public int read(byte[] response, int offset, int len) throws IOException {
		// Same -1 result as readOne when no physical layer is set.
		int read = -1;
		if (this.physicalReaderWriter != null) {
			read = this.physicalReaderWriter.read(response, offset, len);
		}

		return read;
	}

	@Override
	public IPhysicalWriterReader getPhysicalWriterReader() {
		return this.physicalReaderWriter;
	}


}
