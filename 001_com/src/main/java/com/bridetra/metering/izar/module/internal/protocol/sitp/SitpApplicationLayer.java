/*
 * Wraps another application layer (IrDA optical head or M-Bus) and tunnels SITP blocks through it.
 * Outgoing data is SITP-encoded with the configured key and counter, framed by an M-Bus telegram
 * pipeline and written with control value 0xc3. Replies are cut out of the lower-layer frame and
 * decoded again. Listener, status, connection and setup calls are mostly passed straight to the
 * lower layer. Before encrypted traffic, the key list read from the meter by keyReadActive or
 * keyReadActiveWithCounters is matched against the key in the communication settings, and the
 * merged key information, including the frame counter, is written back into those settings. So the
 * key list must be read before the first encrypted write, read or exchange, or checkKeys fails.
 */
package com.bridetra.metering.izar.module.internal.protocol.sitp;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumConnectionServiceStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayerStatusListener;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ICommunicationWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IPhysicalWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ReceiveData;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus.IApplicationLayerMBus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationHygroupIrda;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.hygroup.SetupAnswer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.EnumSitpStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.IApplicationLayerSitp;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.ISitpData;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.SitpDataContainer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.SitpEmpty;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.SitpKeyInformation;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.SitpKeyInformationActivateDeactivate;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.SitpKeyInformationList;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.mbus.MbusSecondaryAddress;
import com.bridetra.metering.izar.module.internal.protocol.mbus.TelegramPipeline;
import com.bridetra.metering.izar.module.internal.protocol.mbus.creator.MbusTelegramHeaderBuilder;
import com.bridetra.metering.izar.module.internal.protocol.mbus.creator.PrefixWriter;
import com.bridetra.metering.izar.module.internal.protocol.mbus.creator.TelegramWrapper;
import com.bridetra.metering.izar.module.internal.readout.sitp.EnumSitpBlockControlField;
import com.bridetra.metering.izar.module.internal.readout.sitp.SitpCodec;
import com.bridetra.metering.izar.module.internal.readout.sitp.SitpException;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.bouncycastle.util.Arrays;

/**
 * Implementation of {@link IApplicationLayerSitp}.
 */
public final class SitpApplicationLayer implements IApplicationLayerSitp {
	/**
	 * Logger instance.
	 */
	private final static Logger logger = LoggerFactory.getLogger(SitpApplicationLayer.class);
	
	/**
	 * The next lower layer - i.e. irda or mbus.
	 */
	private final IApplicationLayer lowerLayer;
	
	/**
	 * Settings last passed to setParams; write changes their retry count for a while. Null until
	 * setParams or reserve runs.
	 */
	private ConfigurationCommunicationSettings settings;
	
	/**
	 * When set, read hands back the lower layer's result without SITP decoding and clears the
	 * flag; write clears it as well.
	 */
	private final AtomicBoolean keyChecked = new AtomicBoolean(false);

	/**
	 * Counter for outgoing encrypted frames; negative until initialised from the meter's key counter.
	 */
	private Long sitpCounter = Long.MIN_VALUE;
	
	private final SitpCodec sitpCodec = SitpCodec.INSTANCE;
	/**
	 * Frames SITP blocks for the lower layer. It is configured once in the constructor, and
	 * setParams later updates the secondary address held by its header creator.
	 */
	private final TelegramPipeline frameProcessor;

	/**
	 * List of keys available in the attached device.
	 */
	private SitpKeyInformationList keyList;
	/**
	 * Set when the key information has to be checked again before the next encrypted exchange.
	 */
	private boolean keyInfoValid;
	
	/**
	 * Creates a new instance and initializes the M-Bus telegram pipeline.
	 * @param lowerLayer next lower application layer (e.g. irda, mbus)
	 */
	public SitpApplicationLayer(IApplicationLayer lowerLayer) {
		this.lowerLayer = lowerLayer;
		this.frameProcessor = new TelegramPipeline();
		
		// The wrapper has its telegram type cleared, so the pipeline's trailer step adds no
		// telegram type to the frame.
		final TelegramWrapper telegramWrapper = new TelegramWrapper();
		// do not add telegram type
		telegramWrapper.clearTelegramType(null);
		frameProcessor.setTrailerCreator(telegramWrapper);
		
		// The header carries access number 0 and, once setParams runs, the SITP device's secondary
		// address.
		final MbusTelegramHeaderBuilder headerBuilder = new MbusTelegramHeaderBuilder();
		headerBuilder.setEncryptionMode(0); // no M-Bus encryption, the SITP payload is encrypted
		headerBuilder.setAccessNumber((byte)0x00);
		headerBuilder.disableHeader(false);
		frameProcessor.setHeaderCreator(headerBuilder);
		
		final PrefixWriter prefixWriter = new PrefixWriter();
		prefixWriter.reset(false);
		
		// The prefix writer is reset and then supplies the length part of each encoded frame.
		frameProcessor.setLengthCreator(prefixWriter);
	}
	
	@Override
	public final void addListener(IApplicationLayerStatusListener listener) {
		lowerLayer.addListener(listener);
	}

	@Override
	public final ConfigurationCommunicationSettings getParams() {
		return lowerLayer.getParams();
	}

	@Override
	public final EnumConnectionServiceStatus getStatus() {
		return lowerLayer.getStatus();
	}

	@Override
	public final Object read() throws IOException {
		// Key validation runs before reading, so the key information in the settings matches the
		// meter before the reply is decoded with it.
		if (!keyChecked.get()) {
			checkKeys();
		}
		
		final Object result = lowerLayer.read();
		
		if (keyChecked.getAndSet(false)) {
			return result;
		}
		
		// The cast assumes the lower layer returns ReceiveData; any other result type raises
		// ClassCastException.
		ReceiveData receivedData = (ReceiveData) result;
		final byte[] data = receivedData.getData();
		final HexString rawFrame = extractPayload(data);
		// The reply is decoded with the key information that checkKeys stored in the settings. Its
		// receive time is carried over into the returned object.
		final SitpDataContainer dataContainer = sitpCodec.decodeAs(rawFrame, EnumSitpBlockControlField.DATA_SEND_ENCRYPTED, SitpDataContainer.class, getParams().getSitpKeyInformation());

		// return a ReceiveData object containing only the contained payload data
		return new ReceiveData(dataContainer.getHexData().getByteArray(), receivedData.getTime());
	}

	/**
	 * Receives frame and returns payload data (e.g. without leading control field of MBUS or irda).
	 * @param data raw frame from meter
	 * @return {@link HexString} slice containing the next layer's raw data
	 * @throws IOException in case of errors.
	 */
	private HexString extractPayload(byte[] data) throws IOException {
		final HexString rawFrame = new HexString(data);
		// The slice depends on the lower layer's type. An IrDA frame loses only its first 7 bytes,
		// while an M-Bus frame is cut from offset 11, with its byte count minus two as the upper
		// bound.
		if (IApplicationHygroupIrda.class.isInstance(lowerLayer)) {
			// irda needs first 7 bytes skipped
			return rawFrame.getSlice(7);
		} else if (IApplicationLayerMBus.class.isInstance(lowerLayer)) {
			return rawFrame.getSlice(11, rawFrame.getByteCount() - 2);
		}
		// Any other lower layer cannot be unwrapped, so read and every key exchange fail with this
		// IOException.
		throw new IOException("Unknown layer used");
	}

	@Override
	public final void release() {
		lowerLayer.release();
	}

	@Override
	public final boolean removeListener(IApplicationLayerStatusListener listener) {
		return lowerLayer.removeListener(listener);
	}

	@Override
	public final void reserve(ConfigurationCommunicationSettings settings) throws IOException {
		// Settings are applied here first, so the header address is set and keys are flagged for
		// rechecking before the lower layer reserves the connection.
		setParams(settings);
		lowerLayer.reserve(settings);
	}

	@Override
	public final void setCommunicationWriterReader(ICommunicationWriterReader communicationWriterReader) {
		lowerLayer.setCommunicationWriterReader(communicationWriterReader);
	}

	@Override
	public final void setParams(ConfigurationCommunicationSettings params) {
		// copy any existing device address information
		final MbusSecondaryAddress secondaryAddress = params.getSitpDeviceAddress();
		// Without an SITP address, the header keeps whatever address it had before and only a
		// warning is logged.
		if (secondaryAddress == null) {
			logger.warn("Setting params without SITP address given.");
		} else {
			final MbusSecondaryAddress address = new MbusSecondaryAddress(secondaryAddress);
			frameProcessor.getHeaderCreator().setSecondaryAddress(address);
		}
		
		lowerLayer.setParams(params);
		this.settings = params;
		// New settings may carry a different key, so the flag is raised and the next encrypted
		// exchange runs checkKeys in full again.
		this.keyInfoValid = true;
	}

	@Override
	public final void setPhysicalWriterReader(IPhysicalWriterReader physicalWriterReader) {
		lowerLayer.setPhysicalWriterReader(physicalWriterReader);
	}

	@Override
	public final void shutDown() {
		lowerLayer.shutDown();
	}

	@Override
	public final void write(byte[] data, Integer... flagsUp) throws IOException {
		// check keys before writing
		checkKeys();
		keyChecked.set(false);
		
		// Only an M-Bus lower layer gets repeated attempts here; any other layer gets a single
		// write attempt.
		if (lowerLayer instanceof IApplicationLayerMBus) {
			// retries are handled here, the lower layer is set to no retries meanwhile
			final int max = settings.getRetries();
			settings.setRetries(0);
			int remaining = max;
			while (remaining >= 0) {
				// Each attempt calls encryptFrame again, so a retry goes out with the next counter
				// value rather than resending the failed frame.
				try {
					// last failed writes still results in failure here
					lowerLayer.write(encryptFrame(data), 0xc3);
					break;
				} catch (IOException e) {
					logger.warn("Timeout occured. Remaining retries: {}", remaining);
					if(remaining <= 0) {
						// stop trying
						settings.setRetries(max);
						throw e;
					}
					remaining--;
				}
			}
			// Restores the original retry count after a success, so the lower layer's later calls
			// use it again.
			settings.setRetries(max);
		} else {
			lowerLayer.write(encryptFrame(data), 0xc3);
		}
	}
	
	private void writeWithRetries(byte[] data) throws IOException {
		final int max = settings.getRetries();
		settings.setRetries(0);
		int remaining = max;
		while (remaining >= 0) {
			try {
				// last failed writes still results in failure here
				lowerLayer.write(encryptFrame(data), 0xc3);
				break;
			} catch (IOException e) {
				logger.warn("Timeout occured. Remaining retries: {}", remaining);
				if(remaining <= 0) {
					// stop trying
					settings.setRetries(max);
					throw e;
				}
				remaining--;
			}
		}
		settings.setRetries(max);
	}
	
	/**
	 * Builds one encrypted frame. The payload is wrapped with the current counter, SITP-encoded
	 * with the key information from the settings, then framed by the pipeline.
	 */
	private byte[] encryptFrame(byte[] data) throws SitpException {
		final HexString payload = new HexString(data);
		final SitpDataContainer dataContainer = new SitpDataContainer(payload, sitpCounter);
		final HexString rawData = sitpCodec.encode(EnumSitpBlockControlField.DATA_SEND_ENCRYPTED, dataContainer, getParams().getSitpKeyInformation());
		// The counter is increased only after both encodings return, so a codec exception leaves
		// it unchanged.
		final byte[] rawFrame = frameProcessor.encode(rawData.getByteArray());
		
		// advance counter for the next frame
		sitpCounter++;
		
		return rawFrame;
	}

	@Override
	public final void writeRaw(byte[] data, Integer... flagsUp) throws IOException {
		// Raw access bypasses SITP encoding, key checks and the frame counter entirely.
		lowerLayer.write(data, flagsUp);
	}

	@Override
	public final Object readRaw() throws IOException {
		return lowerLayer.read();
	}

	@Override
	public final SitpKeyInformationList keyReadActive() throws IOException {
		// Reading the key list sets keyInfoValid, forcing checkKeys to compare the configured key
		// with this fresh list before the next encrypted exchange.
		final SitpKeyInformationList response = exchange(EnumSitpBlockControlField.KEY_GET_ACTIVE, SitpEmpty.INSTANCE, SitpKeyInformationList.class);
		keyInfoValid = true;
		this.keyList = response;
		return response;
	}

	@Override
	public final SitpKeyInformationList keyReadActiveWithCounters() throws IOException {
		// checkKeys rejects a key whose counter is invalid or negative, so the list used for
		// encrypted traffic must carry counters.
		final SitpKeyInformationList response = exchange(EnumSitpBlockControlField.KEY_GET_ACTIVE_WITH_COUNTER, SitpEmpty.INSTANCE, SitpKeyInformationList.class);
		keyInfoValid = true;
		this.keyList = response;
		return response;
	}

	@Override
	public final EnumSitpStatus keySetNew(int keyId, int keyVersion, HexString key) throws IOException {
		final SitpKeyInformation keyInfo = new SitpKeyInformation(keyId, keyVersion, key);
		// Whether checkKeys runs here depends on whether this block type's data structure
		// identifier is marked encrypted.
		return exchange(EnumSitpBlockControlField.KEY_SET_NEW, keyInfo, EnumSitpStatus.class);
	}

	@Override
	public final EnumSitpStatus keyActivateDeactivate(int keyId, int keyVersion, int counter) throws IOException {
		// Keys are checked unconditionally here. This method also does its own write and read
		// rather than going through exchange.
		checkKeys();
		final SitpKeyInformationActivateDeactivate request = new SitpKeyInformationActivateDeactivate(keyId, keyVersion, counter, false);
		
		final HexString rawData = sitpCodec.encode(EnumSitpBlockControlField.KEY_COMBINED_ACTIVATE_DEACTIVATE, request, getParams().getSitpKeyInformation());
		final byte[] payload = frameProcessor.encode(rawData.getByteArray());
		lowerLayer.write(payload, 0xc3);
		
		// A lower-layer result that is not ReceiveData makes this cast fail.
		final ReceiveData receiveData = (ReceiveData) lowerLayer.read();
		// response is decoded without key information
		final HexString dataHexString = extractPayload(receiveData.getData());
		return sitpCodec.decodeAs(dataHexString, EnumSitpBlockControlField.KEY_COMBINED_ACTIVATE_DEACTIVATE, EnumSitpStatus.class, null);
	}

	@Override
	public final EnumSitpStatus keyResetVersion(int keyId) throws IOException {
		// checkKeys runs even though the request only names a key id.
		checkKeys();
		// zero-filled placeholder key
		final SitpKeyInformation keyInfo = new SitpKeyInformation(keyId, 0, new HexString(new byte[16]));
		return exchange(EnumSitpBlockControlField.MANUF_KEY_VERSION_RESET, keyInfo, EnumSitpStatus.class);
	}

	@Override
	public final EnumSitpStatus keyDelete(int keyId, int keyVersion) throws IOException {
		// zero-filled placeholder key
		final SitpKeyInformation keyInfo = new SitpKeyInformation(keyId, keyVersion, new HexString(new byte[16]));
		// There is no explicit key check here; exchange performs it only if this block type is
		// marked encrypted.
		return exchange(EnumSitpBlockControlField.MANUF_KEY_DELETE, keyInfo, EnumSitpStatus.class);
	}
	
	/**
	 * Merges the meter's key list with the configured key and stores the result in the settings,
	 * where encode and decode pick it up. Every failure throws SitpException with a status naming
	 * what is missing.
	 */
	private void checkKeys() throws SitpException {
		if (!keyInfoValid) {
			// keys were checked before and did not change
			return;
		}
		
		// keyList is filled only by keyReadActive or keyReadActiveWithCounters.
		if (this.keyList == null) {
			logger.error("No key information read yet. Please call keyReadActiveWithCounter() first");
			throw new SitpException(EnumSitpStatus.DATA_ERROR_UNKNOWN_INVALID_KEY_ID_VERSION);
		}
		
		final SitpKeyInformation configuredKeyInfo = getParams().getSitpKeyInformation();
		if (configuredKeyInfo == null) {
			logger.error("No encryption key information available. Please set it via setParams()");
			throw new SitpException(EnumSitpStatus.DATA_ERROR_UNKNOWN_INVALID_KEY_ID_VERSION);
		}
		
		// The configured key must appear in the meter's list; how a match is decided is left to
		// isAvailable.
		if (!keyList.isAvailable(configuredKeyInfo)) {
			logger.error("Meter's keys do not match given encryption key.");
			throw new SitpException(EnumSitpStatus.DATA_ERROR_UNKNOWN_INVALID_KEY_ID_VERSION);
		}
		
		// key is valid, determine data for initialization vector
		final SitpKeyInformation attachedKeyInfo = keyList.getKey(configuredKeyInfo);
		// The meter's counter seeds the frame counter, so a missing or negative value stops the
		// check here.
		if (attachedKeyInfo.getKeyCounter() == SitpKeyInformation.INVALID_KEY_COUNTER
		|| attachedKeyInfo.getKeyCounter() < 0) {
			logger.error("No key counter available");
			throw new SitpException(EnumSitpStatus.DATA_ERROR_KEY_COUNTER);
		}
		
		// select version
		if (attachedKeyInfo.getKeyVersion() == SitpKeyInformation.INVALID_KEY_VERSION) {
			// A version must come from one side. If both the meter's entry and the settings lack
			// one, no version can be chosen.
			final int configuredKeyVersion = configuredKeyInfo.getKeyVersion();
			if (configuredKeyVersion == SitpKeyInformation.INVALID_KEY_VERSION) {
				logger.error("No key version information given");
				throw new SitpException(EnumSitpStatus.DATA_ERROR_UNKNOWN_INVALID_KEY_ID_VERSION);
			}
		}
		
		// configured key information takes precedence over the attached information
		final int keyVersion = configuredKeyInfo.getKeyVersion() != SitpKeyInformation.INVALID_KEY_VERSION ?
			configuredKeyInfo.getKeyVersion() : attachedKeyInfo.getKeyVersion();

		// select key content
		if (attachedKeyInfo.getKey() == null) {
			final HexString configuredKey = configuredKeyInfo.getKey();
			if (configuredKey == null) {
				logger.error("No key information given");
				throw new SitpException(EnumSitpStatus.DATA_ERROR_UNKNOWN_INVALID_KEY_ID_VERSION);
			}
		}
		// As with the version, the configured key wins over the one in the meter's list; the case
		// where both are null was rejected just above.
		final HexString key = configuredKeyInfo.getKey() != null ? configuredKeyInfo.getKey() : attachedKeyInfo.getKey();
		
		// The counter is seeded only once, while it still holds its negative start value; later
		// calls keep counting from where encryptFrame left off. Example: a meter counter of 41
		// makes the first encrypted frame use 42.
		if (sitpCounter < 0) {
			sitpCounter = attachedKeyInfo.getKeyCounter() + 1;
		}
		
		// The key id always comes from the meter's entry, and the current counter is included so
		// encoding can use it.
		final SitpKeyInformation keyInformation = new SitpKeyInformation(attachedKeyInfo.getKeyId(), keyVersion, key, sitpCounter);
		getParams().setSitpKeyInformation(keyInformation);
		
		// Clearing the flag makes later calls return at once, until setParams or a key list read
		// sets it again.
		keyInfoValid = false;
	}

	@Override
	public final void readDeviceIdentification() throws IOException {
		// Only an IrDA optical head can report the device identification; any other layer gets an
		// IOException.
		if (lowerLayer instanceof IApplicationHygroupIrda) {
			((IApplicationHygroupIrda)lowerLayer).sendSetupAnswer();
			final Object data = lowerLayer.read();
			// A reply that is not ReceiveData is ignored, and the stored address stays unchanged.
			if (data instanceof ReceiveData) {
				final ReceiveData receiveData = (ReceiveData) data;

				final SetupAnswer answer = new SetupAnswer(receiveData.getData());
				
				// The identification number is byte-reversed before the secondary address is
				// built.
				final MbusSecondaryAddress secondaryAddress = new MbusSecondaryAddress(
					answer.getManufacturerID(),
					Arrays.reverse(answer.getIdentificationNumber()),
					answer.getDeviceType(),
					answer.getGenerationOfMeter()
				);

				final ConfigurationCommunicationSettings params = getParams();
				params.setSitpDeviceAddress(secondaryAddress);
				// setParams pushes the new address into the frame header and flags the key
				// information for rechecking.
				setParams(params);
			}
		} else {
			logger.error("Unsupported communication layer type {}", lowerLayer.getClass());
			throw new IOException("Unsupported communication layer");
		}
	}

	/**
	 * Writes given SITP block control field and the optional payload to the next layer and returns response data (if any).
	 * @param blockControl block control field
	 * @param payload MBUS payload (e.g. key information, status bytes, ...)
	 * @param response response type
	 * @return response data
	 * @throws IOException in case of I/O errors.
	 */
	private <I extends ISitpData, O extends ISitpData> O exchange(EnumSitpBlockControlField blockControl, I payload, Class<O> response) throws IOException {
		// Key checks, and with them counter seeding, happen only for encrypted block types. Plain
		// requests still encode with whatever key information the settings hold.
		if (blockControl.getDataStructureIdentifier().isEncrypted()) {
			checkKeys();
		}
		// encode and wrap in mbus container
		
		final HexString rawData = sitpCodec.encode(blockControl, payload, getParams().getSitpKeyInformation());
		final byte[] rawFrame = frameProcessor.encode(rawData.getByteArray());
		// Written with control value 0xc3, the same value used for every SITP write in this class.
		lowerLayer.write(rawFrame, 0xc3);
		final ReceiveData receiveData = (ReceiveData) lowerLayer.read();
		// extract and unwrap and decode mbus container
		final HexString dataHexString = extractPayload(receiveData.getData());
		// The same block control field selects how the reply is decoded into the requested type.
		return sitpCodec.decodeAs(dataHexString, blockControl, response, getParams().getSitpKeyInformation());
	}
	
	@Override
	public final void stopOpen() {
		// nothing to do here
	}

	@Override
	public final ICommunicationWriterReader getCommunicationWriterReader() {
		return lowerLayer.getCommunicationWriterReader();
	}
	
	@Override
	public final IApplicationLayer getApplicationlayer() {
		// Returns the wrapped lower layer itself, not this SITP layer.
		return lowerLayer;
	}
}
