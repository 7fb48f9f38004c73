package com.bridetra.metering.izar.module.internal.readout.sitp.codec;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.EnumSitpStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.SitpKeyInformation;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.readout.sitp.EnumSitpDataStructureIdentifier;
import com.bridetra.metering.izar.module.internal.readout.sitp.SitpException;

/** SITP status encoder/decoder. */
public final class SitpStatusCodec extends SitpDataCodec<EnumSitpStatus> {

	/** Creates a new SITP status data encoder/decoder. */
	public SitpStatusCodec() {
		// The status is sent as a single plain byte, with no wrapping.
		super(EnumSitpDataStructureIdentifier.DSI_22_STATUS);
	}

	@Override
	public Class<EnumSitpStatus> getDataClass() {
		return EnumSitpStatus.class;
	}

	@Override
	public HexString serialize(final EnumSitpStatus sitpData, final SitpKeyInformation keyInformation) {
		return SitpStatusCodec.encodeStatus(sitpData);
	}

	@Override
	public EnumSitpStatus deserialize(final HexString hexData, final SitpKeyInformation keyInformation) throws SitpException {
		return SitpStatusCodec.decodeStatus(hexData);
	}

	/**
	 * Decodes an EnumSitpStatus from a HexString.
	 *
	 * @return {@link EnumSitpStatus}
	 */
	private static EnumSitpStatus decodeStatus(HexString data) {

		// Only the first byte is read, and trailing bytes are ignored. The mask turns the signed
		// byte into 0..255, so 0xF0 is looked up as 240, not -16.
		return EnumSitpStatus.findByStatus(data.getByteArray()[0] & 0x00ff);

	}

	/**
	 * Encodes an EnumSitpStatus in SITP frame format.
	 *
	 * @return HexString representation of the status
	 */
	private static HexString encodeStatus(EnumSitpStatus sitpStatus) {

		// Serialize data structure
		return new HexString(new int[] { sitpStatus.getStatusCode() });

	}
}
