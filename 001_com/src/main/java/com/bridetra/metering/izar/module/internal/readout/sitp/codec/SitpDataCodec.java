package com.bridetra.metering.izar.module.internal.readout.sitp.codec;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.ISitpData;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.SitpKeyInformation;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.readout.sitp.EnumSitpDataStructureIdentifier;
import com.bridetra.metering.izar.module.internal.readout.sitp.SitpException;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.engines.AESWrapPadEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Abstract SITP data encoder/decoder. An instance of this class is able to convert SITP payload (as a {@link HexString}) into a SITP data type class, and vice versa.
 *
 * @param <T> Subclass of {@link ISitpData}
 */
public abstract class SitpDataCodec<T extends ISitpData> {

	/**
	 * SITP data structure identifier of the SITP data type supported by this encoder/decoder.
	 */
	private EnumSitpDataStructureIdentifier dataStructureIdentifier;

	/**
	 * Creates a new SITP data encoder/decoder.
	 *
	 * @param dataStructureIdentifier SITP data structure identifier of the supported SITP data type
	 */
	protected SitpDataCodec(EnumSitpDataStructureIdentifier dataStructureIdentifier) {
	}

	/**
	 * Converts SITP payload (as a {@link HexString}) into a SITP data type class.
	 *
	 * @param hexData        SITP payload to deserialize
	 * @param keyInformation {@link SitpKeyInformation} used to unwrap SITP payload.
	 * @return Unwrapped and deserialized {@link ISitpData}
	 * @throws SitpException If deserialization error occurs
	 */
	public abstract T deserialize(HexString hexData, SitpKeyInformation keyInformation) throws SitpException;

	/**
	 * Converts a SITP data type class into SITP payload (as a {@link HexString}).
	 *
	 * @param sitpData       SITP data structure to serialize
	 * @param keyInformation {@link SitpKeyInformation} used to wrap the serialized SITP data structure.
	 * @return Wrapped, serialized SITP data structure.
	 */
	public abstract HexString serialize(T sitpData, SitpKeyInformation keyInformation);

	/**
	 * Returns the class object of the SITP data type that this SITP encoder/decoder can process.
	 *
	 * @return Class
	 */
	public abstract Class<T> getDataClass();

	/**
	 * Unwrap the given HexString.
	 *
	 * @param hexData        Data to unwrap.
	 * @param keyInformation {@link SitpKeyInformation} used to unwrap SITP payload.
	 * @return Unwrapped data.
	 */
	protected static HexString unwrap(HexString hexData, SitpKeyInformation keyInformation) throws CryptoException {

		// A new engine is built on every call, so no cipher state is shared between calls. The key
		// bytes go straight to AES, so the key must be 16, 24 or 32 bytes long.
		AESWrapPadEngine aesWrapPadEngine = new AESWrapPadEngine();

		// AES unwrap encryption
		KeyParameter aesKeyParameter = new KeyParameter(keyInformation.getKey().getByteArray());
		// false puts the engine in unwrap mode. The same key must have been used with init(true,
		// ...) in wrap.
		aesWrapPadEngine.init(false, aesKeyParameter);

		// The integrity check runs inside unwrap. A wrong key or altered data makes it throw a
		// CryptoException instead of returning garbage. Each codec maps that exception to
		// DATA_ERROR_UNWRAPPING.
		return new HexString(aesWrapPadEngine.unwrap(hexData.getByteArray(), 0, hexData.getByteCount()));
	}

	/**
	 * Wrap the given HexString.
	 *
	 * @param hexData        Data to wrap.
	 * @param keyInformation {@link SitpKeyInformation} used to wrap SITP payload.
	 * @return Wrapped data.
	 */
	protected static HexString wrap(final HexString hexData, final SitpKeyInformation keyInformation) {

		// Uses the same key rules as unwrap. This method declares no CryptoException because
		// wrapping has no integrity check to fail.
		AESWrapPadEngine aesWrapPadEngine = new AESWrapPadEngine();

		// AES wrap encryption
		KeyParameter aesKeyParameter = new KeyParameter(keyInformation.getKey().getByteArray());
		aesWrapPadEngine.init(true, aesKeyParameter);

		// The output is the input padded to a multiple of 8 bytes, plus 8 bytes. For example, 23
		// bytes of key information wrap to 24 + 8 = 32 bytes.
		return new HexString(aesWrapPadEngine.wrap(hexData.getByteArray(), 0, hexData.getByteCount()));

	}

}
