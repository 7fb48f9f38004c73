package com.bridetra.metering.izar.module.internal.readout.sitp.codec;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.SitpEmpty;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.SitpKeyInformation;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.readout.sitp.EnumSitpDataStructureIdentifier;
import com.bridetra.metering.izar.module.internal.readout.sitp.SitpException;

/**
 * SITP empty data encoder/decoder.
 */
public final class SitpEmptyCodec extends SitpDataCodec<SitpEmpty> {


	/** Creates a new SITP empty data encoder/decoder. */
	public SitpEmptyCodec() {
		// The identifier is passed up so this codec is tied to DSI_00_EMPTY.
		super(EnumSitpDataStructureIdentifier.DSI_00_EMPTY);
	}

	/**
	 * Returns the empty SITP data instance.
	 *
	 * @return {@link SitpEmpty}
	 */
	private static SitpEmpty decodeEmpty() {
		// The input is not inspected, so any payload, including a non-empty one, decodes to the
		// shared SitpEmpty instance.
		return SitpEmpty.INSTANCE;
	}

	/**
	 * Encodes empty SITP data.
	 *
	 * @return Empty HexString
	 */
	private static HexString encodeEmpty() {
		// A new zero-length HexString is created on each call, so a caller appending to the result
		// never changes another caller's value.
		return new HexString(new byte[0]);
	}

	@Override
	public Class<SitpEmpty> getDataClass() {
		return SitpEmpty.class;
	}

	@Override
	public HexString serialize(final SitpEmpty sitpData, final SitpKeyInformation keyInformation) {
		return SitpEmptyCodec.encodeEmpty();
	}

	@Override
	public SitpEmpty deserialize(final HexString hexData, final SitpKeyInformation keyInformation) throws SitpException {
		return SitpEmptyCodec.decodeEmpty();
	}
}
