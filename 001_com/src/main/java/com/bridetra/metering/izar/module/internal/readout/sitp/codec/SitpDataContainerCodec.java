package com.bridetra.metering.izar.module.internal.readout.sitp.codec;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.EnumSitpStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.SitpDataContainer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.SitpKeyInformation;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.readout.sitp.EnumSitpDataStructureIdentifier;
import com.bridetra.metering.izar.module.internal.readout.sitp.SitpException;

import org.bouncycastle.crypto.CryptoException;

/**
 * SITP data container encoder/decoder.
 */
public final class SitpDataContainerCodec extends SitpDataCodec<SitpDataContainer> {

	/** Creates a new SITP data container encoder/decoder. */
	public SitpDataContainerCodec() {
		// This shares DSI_30_WRAPPING_AES_128 with SitpKeyInformationCodec.
		super(EnumSitpDataStructureIdentifier.DSI_30_WRAPPING_AES_128);
	}

	@Override
	public Class<SitpDataContainer> getDataClass() {
		return SitpDataContainer.class;
	}

	@Override
	public HexString serialize(final SitpDataContainer sitpData, final SitpKeyInformation keyInformation) {
		return this.encodeContainer(sitpData, keyInformation);
	}

	@Override
	public SitpDataContainer deserialize(final HexString hexData, final SitpKeyInformation keyInformation) throws SitpException {
		return this.decodeContainer(hexData, keyInformation);
	}

	/**
	 * Decodes a {@link SitpDataContainer} from a HexString.
	 *
	 * @return {@link SitpDataContainer}
	 * @throws SitpException In case the data cannot be unwrapped or the key counters do not match.
	 */
	private SitpDataContainer decodeContainer(final HexString hexData, final SitpKeyInformation keyInformation) throws SitpException {

		// Extract key counter and wrapped data
		HexString wrappedData = hexData.getSlice(4);
		// Frame layout is a 4-byte key counter in the clear, followed by the wrapped block.
		// Everything from byte 4 on is handed to unwrap.
		HexString unwrappedData;

		// Unwrap data
		try {
			// Unwrap runs before the clear counter is parsed. A bad key or damaged data is
			// therefore reported as DATA_ERROR_UNWRAPPING, never as a counter mismatch.
			unwrappedData = SitpDataCodec.unwrap(wrappedData, keyInformation);
		} catch (CryptoException e) {
			throw new SitpException(EnumSitpStatus.DATA_ERROR_UNWRAPPING, e);
		}

		// Parse key counter
		int keyCounter = hexData.getSlice(0, 4).getTypeC().intValue();

		// Compare key counters
		int keyCounterFromWrappedData = unwrappedData.getSlice(0, 4).getTypeC().intValue();

		// The clear counter must equal the copy inside the wrapped block. This binds the
		// unprotected prefix to the integrity-checked content. Both sides go through intValue, so
		// they are compared the same way.
		if (keyCounter != keyCounterFromWrappedData) {
			throw new SitpException(EnumSitpStatus.DATA_ERROR_KEY_COUNTER);
		}

		// The protocol identifier is read at byte 9. This expects the target time to fill bytes
		// 4-8 after the 4-byte counter. The payload is everything from byte 10.
		byte protocolIdentifierField = unwrappedData.getSlice(9, 10).getByteArray()[0];
		HexString payloadData = unwrappedData.getSlice(10);

		// Done
		SitpDataContainer result = new SitpDataContainer(payloadData, keyCounter);
		result.setProtocolIdentifierField(protocolIdentifierField);
		return result;
	}

	/**
	 * Encodes a SITP data container in SITP frame format.
	 *
	 * @return Encoded SITP data container
	 */
	private HexString encodeContainer(final SitpDataContainer sitpDataContainer, final SitpKeyInformation keyInformation) {

		// Serialize data structure reduced information
		HexString keyCounter = new HexString(new byte[4]);
		// The same 4-byte counter object is written twice: inside the wrapped block and as the
		// clear prefix. That keeps both copies equal, which the decoder checks.
		keyCounter.setTypeC(Long.valueOf(sitpDataContainer.getKeyCounter()));

		HexString unwrappedData = new HexString(new byte[0]);
		unwrappedData.append(keyCounter);
		unwrappedData.append(sitpDataContainer.getTargetTime());
		// A single byte goes here. Its position must stay right after the target time for the
		// decoder's offset of 9 to hold.
		unwrappedData.append(new int[] { sitpDataContainer.getProtocolIdentifierField() });
		unwrappedData.append(sitpDataContainer.getHexData());

		// Wrap data
		HexString wrappedData = SitpDataCodec.wrap(unwrappedData, keyInformation);

		// Done
		return HexString.concatenate(keyCounter, wrappedData);

	}
}
