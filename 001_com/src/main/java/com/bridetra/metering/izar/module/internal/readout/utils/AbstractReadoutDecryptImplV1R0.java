package com.bridetra.metering.izar.module.internal.readout.utils;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.ISitpData;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.SitpKeyInformation;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.protocol.mbus.creator.AesEncryptor;
import com.bridetra.metering.izar.module.internal.readout.sitp.SitpCodec;
import com.bridetra.metering.izar.module.internal.readout.sitp.SitpException;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractConfigField;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.Afl;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decryption of M-Bus payloads with lists of keys to try. AES-CBC (security mode 5) and AES-CBC
 * with a key derived per message (mode 7) find the right key by the two 0x2F fill bytes that start
 * every decrypted payload; the counter mode of the extended link layer has no check of its own, so
 * the caller checks the CRC of its result.
 */
public abstract class AbstractReadoutDecryptImplV1R0 implements IReadoutDecryptSPI {

	private static final Logger logger = LoggerFactory.getLogger(AbstractReadoutDecryptImplV1R0.class);

	private static final int BLOCK_SIZE = 16;

	private static final byte FILL_BYTE = 0x2F;

	/**
	 * Keys used when an instance is made without keys. None are shipped.
	 */
	protected final List<byte[]> defaultLsfrKeys = Collections.emptyList();

	protected final List<byte[]> defaultAesKeys = Collections.emptyList();

	private static byte[] aes(int mode, String transformation, byte[] key, byte[] iv, byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}

	/**
	 * Decrypts the first blockCount blocks with each key in turn.
	 *
	 * @return the decrypted blocks of the first key whose result starts with 0x2F 0x2F, or null
	 */
	private static byte[] decryptBlocks(byte[] cipherData, int blockCount, List<byte[]> keysToTry, byte[] iv) {
		if (cipherData == null || keysToTry == null || blockCount <= 0 || cipherData.length < blockCount * BLOCK_SIZE) {
			return null;
		}
		byte[] blocks = Arrays.copyOf(cipherData, blockCount * BLOCK_SIZE);
		for (byte[] key : keysToTry) {
			try {
				byte[] plain = aes(Cipher.DECRYPT_MODE, "AES/CBC/NoPadding", key, iv, blocks);
				if (plain[0] == FILL_BYTE && plain[1] == FILL_BYTE) {
					return plain;
				}
			} catch (GeneralSecurityException | IllegalArgumentException e) {
				logger.debug("Key does not fit: {}", e.getMessage());
			}
		}
		return null;
	}

	/**
	 * @param cipherData the encrypted payload
	 * @param offset the number of encrypted 16 byte blocks
	 * @param keysToTry the AES-128 keys
	 * @param IV the initial vector (M-field, A-field, access number)
	 * @return the decrypted blocks, or null when no key fits
	 */
	@Override
	public byte[] decryptAes128CBC(byte[] cipherData, int offset, List<byte[]> keysToTry, byte[] IV) {
		return decryptBlocks(cipherData, offset, keysToTry, IV);
	}

	/**
	 * Security mode 7: each key is first turned into the message key as AesEncryptor derives it,
	 * an AES-CMAC over the derivation constant (0x00, or 0x10 plus the given 16 for frames to the
	 * meter), the message counter of the AFL and the meter id, both least significant byte first,
	 * padded with 0x07.
	 *
	 * @param accessId the meter id, four bytes least significant first
	 * @param manufacturerId added to the derivation constant
	 * @return the decrypted blocks, or null when no key fits or the frame has no message counter
	 */
	@Override
	public byte[] decryptAes128CBC_KDF(byte[] cipherData, int offset, List<byte[]> keysToTry, byte[] IV, byte[] identifierVec, AbstractConfigField hdr, Afl afl, byte[] accessId, int manufacturerId) {
		if (keysToTry == null || afl == null || afl.getMessageCounter() == null || accessId == null || accessId.length < 4) {
			return null;
		}
		long counter = afl.getMessageCounter().longValue();
		for (byte[] key : keysToTry) {
			try {
				byte[] messageKey = AesEncryptor.computeCmac(manufacturerId, counter, accessId, key, AesEncryptor.generateSubkey(key));
				byte[] plain = decryptBlocks(cipherData, offset, Collections.singletonList(messageKey), IV);
				if (plain != null) {
					return plain;
				}
			} catch (IllegalStateException e) {
				logger.debug("Key does not fit: {}", e.getMessage());
			}
		}
		return null;
	}

	/**
	 * Counter mode of the extended link layer. It has no check of its own, so the first key is
	 * used.
	 *
	 * @return the decrypted data, or null without a key
	 */
	@Override
	public byte[] decryptAes128CTR(byte[] cipherData, List<byte[]> keysToTry, byte[] startCounter) {
		if (cipherData == null || keysToTry == null || keysToTry.isEmpty()) {
			return null;
		}
		try {
			return aes(Cipher.DECRYPT_MODE, "AES/CTR/NoPadding", keysToTry.get(0), startCounter, cipherData);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			logger.debug("Key does not fit: {}", e.getMessage());
			return null;
		}
	}

	/**
	 * The keystream of the LFSR ciphers is the meter maker's own and is not known to this library,
	 * so no key decrypts such a payload.
	 *
	 * @return null: no key fits
	 */
	@Override
	public byte[] decryptLsfr(byte[] cipherData, List<byte[]> keysToTry, long initialState, long clockCycles, long midStatus, EnumLsfrCheckMethod method, int offset) {
		return null;
	}

	/**
	 * See {@link #decryptLsfr(byte[], List, long, long, long, EnumLsfrCheckMethod, int)}.
	 *
	 * @return an empty list: no key fits
	 */
	@Override
	public List<byte[]> decryptLsfrAll(byte[] cipherData, List<byte[]> keysToTry, long initialState, long clockCycles, long midStatus, EnumLsfrCheckMethod method, int offset) {
		return Collections.emptyList();
	}

	/**
	 * Decodes an SITP container with the given key.
	 *
	 * @param vec the key
	 * @param counter the key version
	 * @param keyId the key id
	 * @return the container, or null when it cannot be decoded
	 */
	@Override
	public ISitpData decryptSitp(byte[] data, byte[] vec, int counter, int keyId) {
		try {
			return SitpCodec.INSTANCE.decodeWithKey(new HexString(data), new SitpKeyInformation(keyId, counter, new HexString(vec)));
		} catch (SitpException e) {
			logger.error("SITP interpretation failed", e);
			return null;
		}
	}
}
