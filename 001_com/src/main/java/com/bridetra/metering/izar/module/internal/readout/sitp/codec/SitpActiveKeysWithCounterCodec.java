package com.bridetra.metering.izar.module.internal.readout.sitp.codec;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.SitpKeyInformation;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.SitpKeyInformationList;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.readout.sitp.EnumSitpDataStructureIdentifier;
import com.bridetra.metering.izar.module.internal.readout.sitp.SitpException;

/**
 * Each entry is 6 unwrapped bytes: key ID, key version, and a 4-byte key counter. Two keys take 12
 * bytes. The keyInformation argument is ignored.
 */
public final class SitpActiveKeysWithCounterCodec extends SitpDataCodec<SitpKeyInformationList> {

	/** Creates a new SITP send active keys with counter data encoder/decoder. */
	public SitpActiveKeysWithCounterCodec() {
		super(EnumSitpDataStructureIdentifier.DSI_23_ACTIVE_KEYS_WITH_COUNTER);
	}

	@Override
	public Class<SitpKeyInformationList> getDataClass() {
		return SitpKeyInformationList.class;
	}

	@Override
	public HexString serialize(final SitpKeyInformationList sitpData, final SitpKeyInformation keyInformation) {
		return SitpActiveKeysWithCounterCodec.encodeKeyList(sitpData);
	}

	@Override
	public SitpKeyInformationList deserialize(final HexString hexData, final SitpKeyInformation keyInformation) throws SitpException {
		return SitpActiveKeysWithCounterCodec.decodeKeyList(hexData);
	}

	/**
	 * Decodes a SITP key list with key counter data from a HexString.
	 *
	 * @return {@link SitpKeyInformationList}
	 */
	private static SitpKeyInformationList decodeKeyList(final HexString hexData) throws SitpException {

		// Parse key information items
		SitpKeyInformationList sitpKeyList = new SitpKeyInformationList();

		HexString remainingData = new HexString(hexData);
		// The loop is entered while a full 6-byte entry remains.
		while (remainingData.getByteCount() >= 6) {

			int keyId = remainingData.getSlice(0, 1).getTypeC().intValue();
			int keyVersion = remainingData.getSlice(1, 2).getTypeC().intValue();
			// The counter is read as a long, so values above Integer.MAX_VALUE keep their sign.
			long keyCounter = remainingData.getSlice(2, 6).getTypeC().longValue();
			sitpKeyList.addKey(new SitpKeyInformation(keyId, keyVersion, keyCounter));
			remainingData = remainingData.getSlice(6);

		}

		// Done
		return sitpKeyList;

	}

	/**
	 * Encodes a SITP key list with key counter data in SITP frame format.
	 *
	 * @return HexString representation of the Key List
	 */
	private static HexString encodeKeyList(SitpKeyInformationList sitpKeyList) {

		// Serialize data structure
		HexString hexData = new HexString(new byte[0]);
		for (SitpKeyInformation sitpKey : sitpKeyList.getContent()) {

			hexData.append(new byte[] {
				(byte) (0x00ff & sitpKey.getKeyId()),
				(byte) (0x00ff & sitpKey.getKeyVersion()) });

			// The counter field is fixed at 4 bytes, matching the 2..6 slice the decoder reads.
			HexString counter = new HexString(new byte[4]);
			counter.setTypeC(Long.valueOf(sitpKey.getKeyCounter()), true);
			hexData.append(counter);

		}

		return hexData;

	}
}
