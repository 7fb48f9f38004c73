/*
 * Converts between a list of key id and version pairs and a flat byte sequence of two bytes per
 * key, kept in list order, with no AES wrapping in either direction. Decoding walks a copy of the
 * input and consumes two bytes per entry. Encoding appends the low byte of each id and version.
 */
package com.bridetra.metering.izar.module.internal.readout.sitp.codec;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.SitpKeyInformation;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.SitpKeyInformationList;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.readout.sitp.EnumSitpDataStructureIdentifier;
import com.bridetra.metering.izar.module.internal.readout.sitp.SitpException;

public final class SitpActiveKeysCodec extends SitpDataCodec<SitpKeyInformationList> {

	/** Creates a new SITP send active keys data encoder/decoder. */
	public SitpActiveKeysCodec() {
		super(EnumSitpDataStructureIdentifier.DSI_21_ACTIVE_KEYS);
	}

	@Override
	public Class<SitpKeyInformationList> getDataClass() {
		return SitpKeyInformationList.class;
	}

	@Override
	public HexString serialize(final SitpKeyInformationList sitpData, final SitpKeyInformation keyInformation) {
		// The key information is not passed on, so this payload is never wrapped.
		return SitpActiveKeysCodec.encodeKeyList(sitpData);
	}

	@Override
	public SitpKeyInformationList deserialize(final HexString hexData, final SitpKeyInformation keyInformation) throws SitpException {
		return SitpActiveKeysCodec.decodeKeyList(hexData);
	}

	/**
	 * Decodes a SITP key list from a HexString.
	 *
	 * @return {@link SitpKeyInformationList}
	 */
	private static SitpKeyInformationList decodeKeyList(final HexString data) throws SitpException {

		// Parse key information items
		SitpKeyInformationList sitpKeyList = new SitpKeyInformationList();

		HexString remainingData = new HexString(data);
		// The loop runs while at least two bytes remain, so an odd trailing byte is dropped. A
		// 5-byte input yields two keys and ignores its last byte, and an empty input yields an
		// empty list.
		while (remainingData.getByteCount() > 1) {

			int keyId = remainingData.getSlice(0, 1).getTypeC().intValue();
			int keyVersion = remainingData.getSlice(1, 2).getTypeC().intValue();
			sitpKeyList.addKey(new SitpKeyInformation(keyId, keyVersion));
			// Dropping the consumed pair lets the next pass read from offset 0 again.
			remainingData = remainingData.getSlice(2);

		}

		// Done
		return sitpKeyList;

	}

	/**
	 * Encodes a SITP key list in SITP frame format.
	 *
	 * @return HexString representation of the Key List
	 */
	private static HexString encodeKeyList(SitpKeyInformationList sitpKeyList) {

		// Serialize data structure
		HexString hexData = new HexString(new byte[0]);
		for (SitpKeyInformation sitpKey : sitpKeyList.getContent()) {
			// Only the low 8 bits survive the mask and cast, so a key id of 300 is written as 44.
			hexData.append(new byte[] {
				(byte) (0x00ff & sitpKey.getKeyId()),
				(byte) (0x00ff & sitpKey.getKeyVersion()) });
		}

		// The bytes are returned as they are, with no wrap around them.
		return hexData;

	}
}
