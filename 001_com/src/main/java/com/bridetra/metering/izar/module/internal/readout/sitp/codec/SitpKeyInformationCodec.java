package com.bridetra.metering.izar.module.internal.readout.sitp.codec;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.EnumSitpStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.SitpKeyInformation;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.readout.sitp.EnumSitpDataStructureIdentifier;
import com.bridetra.metering.izar.module.internal.readout.sitp.SitpException;

import org.bouncycastle.crypto.CryptoException;

/**
 * SITP key information encoder/decoder.
 */
public final class SitpKeyInformationCodec extends SitpDataCodec<SitpKeyInformation> {

	/** Creates a new SITP key information data encoder/decoder. */
	public SitpKeyInformationCodec() {
		// This shares DSI_30_WRAPPING_AES_128 with SitpDataContainerCodec. The identifier alone
		// does not tell the two formats apart.
		super(EnumSitpDataStructureIdentifier.DSI_30_WRAPPING_AES_128);
	}

	@Override
	public Class<SitpKeyInformation> getDataClass() {
		return SitpKeyInformation.class;
	}

	@Override
	public HexString serialize(final SitpKeyInformation sitpData, final SitpKeyInformation keyInformation) {
		return this.encodeKeyInformation(sitpData, keyInformation);
	}

	@Override
	public SitpKeyInformation deserialize(final HexString hexData, final SitpKeyInformation keyInformation) throws SitpException {
		return this.decodeKeyInformation(hexData, keyInformation);
	}

	/**
	 * Decodes a {@link SitpKeyInformation} from a HexString.
	 *
	 * @return {@link SitpKeyInformation}
	 * @throws SitpException In case the data cannot be unwrapped.
	 */
	private SitpKeyInformation decodeKeyInformation(final HexString hexData, final SitpKeyInformation keyInformation) throws SitpException {

		// Unwrap data
		HexString hexDataResult;
		try {
			hexDataResult = SitpDataCodec.unwrap(hexData, keyInformation);
		} catch (CryptoException e) {
			throw new SitpException(EnumSitpStatus.DATA_ERROR_UNWRAPPING, e);
		}

		// Parse key information
		HexString key = hexDataResult.getSlice(0, 16);
		// The key ID sits at byte 21, after the 16 key bytes and 5 zero bytes written by
		// encodeKeyInformation. The key version follows at byte 22.
		int keyId = hexDataResult.getSlice(21, 22).getTypeC().intValue();
		int keyVersion = hexDataResult.getSlice(22, 23).getTypeC().intValue();

		// Done
		return new SitpKeyInformation(keyId, keyVersion, key);

	}

	/**
	 * Encodes a SitpKeyInformation in SITP frame format.
	 *
	 * @return Encoded {@link SitpKeyInformation}
	 */
	private HexString encodeKeyInformation(final SitpKeyInformation sitpKey, final SitpKeyInformation keyInformation) {

		// Serialize data structure
		HexString hexData = new HexString(new byte[0]);
		// Plain layout is key (bytes 0-15), five zero bytes (16-20), key ID (21) and key version
		// (22), 23 bytes in all. This only matches the decode offsets if the key is 16 bytes.
		hexData.append(sitpKey.getKey());
		hexData.append(new byte[5]);
		// Only the low 8 bits of the ID and version are kept. For example, 300 is sent as 44.
		hexData.append(new byte[] {
			(byte) (0x00ff & sitpKey.getKeyId()),
			(byte) (0x00ff & sitpKey.getKeyVersion()) });

		// Wrap data structure
		return SitpDataCodec.wrap(hexData, keyInformation);

	}
}
