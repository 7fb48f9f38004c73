package com.bridetra.metering.izar.module.internal.readout.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.protocol.mbus.creator.AesEncryptor;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.Afl;
import com.bridetra.metering.izar.module.readout.impl.ReadoutDecryptImplV1R0;

import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * The decrypt base: a key is taken only when the payload decrypts to the 0x2F fill bytes, and
 * mode 7 derives the message key the way the library's own encoder does.
 */
public class AbstractReadoutDecryptImplV1R0Test {

	private static final byte[] KEY = HexString.getByteArray("000102030405060708090A0B0C0D0E0F");
	private static final byte[] PLAIN = HexString.getByteArray("2F2F0C13452301002F2F2F2F2F2F2F2F");

	private static byte[] encrypt(final byte[] key, final byte[] iv) throws Exception {
		final Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return aes.doFinal(PLAIN);
	}

	@Test
	public void mode7DecryptsWithTheDerivedKey() throws Exception {
		final byte[] id = HexString.getByteArray("78563412");
		final long counter = 0x01020304L;
		// the library's mode 7 encoder derives Kenc with constant 0x00 for frames from the meter
		final byte[] messageKey = AesEncryptor.computeCmac(0x00, counter, id, KEY, AesEncryptor.generateSubkey(KEY));
		final byte[] cipher = encrypt(messageKey, new byte[16]);
		final Afl afl = new Afl(Integer.valueOf(0x25), null, null, null, Long.valueOf(counter), null, null, 0, false, 0);
		final List<byte[]> keys = List.of(new byte[16], KEY);

		final ReadoutDecryptImplV1R0 decrypt = new ReadoutDecryptImplV1R0();
		assertArrayEquals(PLAIN, decrypt.decryptAes128CBC_KDF(cipher, 1, keys, new byte[16], null, null, afl, id, 0));
		// frames to the meter use the other constant, so the same key does not fit
		assertNull(decrypt.decryptAes128CBC_KDF(cipher, 1, keys, new byte[16], null, null, afl, id, 16));
		// without a message counter no key can be derived
		assertNull(decrypt.decryptAes128CBC_KDF(cipher, 1, keys, new byte[16], null, null, null, id, 0));
	}

}
