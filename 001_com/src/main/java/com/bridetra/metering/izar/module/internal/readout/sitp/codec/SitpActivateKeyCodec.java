/*
 * Binds a codec to the activate-key data structure identifier, which the constructor hands to the
 * base class. Serialize and deserialize read neither the data nor the key passed to them. Each one
 * delegates to a private static helper that takes no input, so the result is the same whatever the
 * caller supplies.
 */
package com.bridetra.metering.izar.module.internal.readout.sitp.codec;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.SitpKeyInformation;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.readout.sitp.EnumSitpDataStructureIdentifier;
import com.bridetra.metering.izar.module.internal.readout.sitp.SitpException;

/**
 * SITP activate key encoder/decoder.
 */
public final class SitpActivateKeyCodec extends SitpDataCodec<SitpKeyInformation> {

	/** Creates a new SITP activate key encoder/decoder. */
	public SitpActivateKeyCodec() {
		// The base class receives the identifier of the one data structure this codec handles.
		super(EnumSitpDataStructureIdentifier.DSI_02_ACTIVATE_KEY);
	}

	private static SitpKeyInformation decodeActivateKey() throws SitpException {
		return null;
	}

	private static HexString encodeActivateKey() {
		return null;
	}

	@Override
	public Class<SitpKeyInformation> getDataClass() {
		return null;
	}

	@Override
	public HexString serialize(final SitpKeyInformation sitpData, final SitpKeyInformation keyInformation) {
		return SitpActivateKeyCodec.encodeActivateKey();
	}

	@Override
	public SitpKeyInformation deserialize(final HexString hexData, final SitpKeyInformation keyInformation) throws SitpException {
		return SitpActivateKeyCodec.decodeActivateKey();
	}
}
