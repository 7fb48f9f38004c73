/*
 * Declares the decryption operations an implementation provides for readout payloads: LFSR-based
 * decryption checked by one of two methods, AES-128 CBC decryption with a key or a PIN, and a
 * variant that also takes key-derivation inputs. createInstanceForKey yields another instance tied
 * to one given key.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0;

import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractConfigField;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.Afl;

import java.util.List;

public interface IReadoutDecryptSPI
{
	/**
	 * Passed to the LFSR methods to choose how a decryption result is checked.
	 */
	public enum EnumLsfrCheckMethod
	{
		CHECKSUM_AND_0XEF,
		HEADER_1_BYTE
	}

	public byte[] decryptLsfr(final byte[] cipherPayload, final byte[] userKey, final long userKey_2,
			long lfsrSeed, final long lfsrXorPoly, EnumLsfrCheckMethod checkMethod, final int nLsfrFeedbackShift);

	/**
	 * Unlike the other LFSR overloads, this returns a list, so one call can hand back several
	 * results.
	 */
	public List<byte[]> decryptLsfrAll(final byte[] cipherPayload, final String userPin, final long userPinHex,
			final long lfsrSeed, final long lfsrXorPoly, EnumLsfrCheckMethod checkMethod, final int nLsfrFeedbackShift);

	public byte[] decryptLsfr(final byte[] cipherPayload, final String userPin, final long userPinHex,
			final long lfsrSeed, final long lfsrXorPoly, EnumLsfrCheckMethod checkMethod, final int nLsfrFeedbackShift);

	public byte[] decryptAes128CBC(final byte[] cipherPayload, final int userKeySize, final byte[] userKey,
			final byte[] initVector);

	public byte[] decryptAes128CBC(final byte[] cipherPayload, final int userKeySize, final String userPin,
			final byte[] initVector);
	
	public byte[] decryptAes128CBC_KDF(final byte[] cipherPayload, final int userKeySize, final String userPin,
			final byte[] initVector, final byte[] kdfAdditional, final AbstractConfigField kdfIv, final Afl nodeFm,final byte[] magic);

	public IReadoutDecryptSPI createInstanceForKey(final byte[] encryptionKey);
}
