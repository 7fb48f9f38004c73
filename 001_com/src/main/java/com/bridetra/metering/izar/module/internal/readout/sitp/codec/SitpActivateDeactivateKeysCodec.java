package com.bridetra.metering.izar.module.internal.readout.sitp.codec;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.EnumSitpStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.SitpKeyInformation;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.SitpKeyInformationActivateDeactivate;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.readout.sitp.EnumSitpDataStructureIdentifier;
import com.bridetra.metering.izar.module.internal.readout.sitp.SitpException;

import org.bouncycastle.crypto.CryptoException;

/**
 * SITP activate and deactivate keys encoder/decoder.
 */
public final class SitpActivateDeactivateKeysCodec extends SitpDataCodec<SitpKeyInformationActivateDeactivate> {

	/** Creates a new SITP activate and deactivate key data encoder/decoder. */
	public SitpActivateDeactivateKeysCodec() {
		super(EnumSitpDataStructureIdentifier.DSI_03_ACTIVATE_DEACTIVATE_KEYS_COMBINED);
	}

	@Override
	public Class<SitpKeyInformationActivateDeactivate> getDataClass() {
		return SitpKeyInformationActivateDeactivate.class;
	}

	@Override
	public HexString serialize(final SitpKeyInformationActivateDeactivate sitpData, final SitpKeyInformation keyInformation) {
		return this.encodeActivateDeactivate(sitpData, keyInformation);
	}

	@Override
	public SitpKeyInformationActivateDeactivate deserialize(final HexString hexData, final SitpKeyInformation keyInformation) throws SitpException {
		return this.decodeActivateDeactivate(hexData, keyInformation);
	}

	/**
	 * Decodes a SITP activate and deactivate key from a HexString.
	 *
	 * @return {@link SitpKeyInformationActivateDeactivate}
	 * @throws SitpException In case the data cannot be unwrapped.
	 */
	private SitpKeyInformationActivateDeactivate decodeActivateDeactivate(final HexString data, final SitpKeyInformation keyInformation) throws SitpException {

		// Unwrap data
		HexString hexDataResult;
		// Unwrapping must succeed before any field is read. A failure is reported as
		// DATA_ERROR_UNWRAPPING with the crypto cause attached.
		try {
			hexDataResult = SitpDataCodec.unwrap(data, keyInformation);
		} catch (CryptoException e) {
			throw new SitpException(EnumSitpStatus.DATA_ERROR_UNWRAPPING, e);
		}

		// Parse activate and deactivate keys
		int nextId = hexDataResult.getSlice(5, 6).getTypeC().intValue();
		int nextVersion = hexDataResult.getSlice(6, 7).getTypeC().intValue();
		int actualId = hexDataResult.getSlice(8, 9).getTypeC().intValue();
		boolean error_procedure = hexDataResult.getSlice(9, 10).getTypeD();

		// Done
		return new SitpKeyInformationActivateDeactivate(nextId, nextVersion, actualId, error_procedure);

	}

	/**
	 * Encodes a SITP Key in SITP frame format.
	 *
	 * @return Encoded SITP Key.
	 */
	private HexString encodeActivateDeactivate(final SitpKeyInformationActivateDeactivate sitpKey, final SitpKeyInformation keyInformation) {

		// Serialize data structure
		HexString hexData = new HexString(new byte[0]);
		// Plain layout is five zero bytes, then ID and version to activate (bytes 5-6), then ID
		// and version to deactivate (bytes 7-8), 9 bytes in all.
		hexData.append(new byte[5]);
		hexData.append(new byte[] {
			(byte) (0x00ff & sitpKey.getKeyId()),
			(byte) (0x00ff & sitpKey.getKeyVersionToActivate()) });
		// The same key ID is written again for the deactivate pair, so one structure names one key
		// with two versions. Only the low 8 bits of each value are kept.
		hexData.append(new byte[] {
			(byte) (0x00ff & sitpKey.getKeyId()),
			(byte) (0x00ff & sitpKey.getKeyVersionToDeactivate()) });

		// Wrap data structure
		return SitpDataCodec.wrap(hexData, keyInformation);

	}

}
