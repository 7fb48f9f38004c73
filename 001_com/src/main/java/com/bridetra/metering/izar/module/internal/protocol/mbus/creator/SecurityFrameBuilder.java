/*
 * Adds mode 7 security data to an already encrypted telegram. For encryption mode 0x07, an AFL
 * built from the stored frame counter is put in front of the ciphertext, and an 8-byte MAC
 * computed over the joined frame is written back into it. Other modes pass the telegram through
 * unchanged. AesEncryptor.encrypt reads the same frame counter, so it must be set before both
 * calls.
 */
package com.bridetra.metering.izar.module.internal.protocol.mbus.creator;

import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.Afl;

import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the helper class that creates a security frame if needed.
 */
@SuppressWarnings({"FieldMayBeStatic", "ConstantUsedForNormalField",
		"NonConstantFieldWithUpperCaseName" })
public class SecurityFrameBuilder {

	/** The logger. */
	private static final Logger logger = LoggerFactory.getLogger(SecurityFrameBuilder.class);
	// slf4j

	/** The frame counter. */
	private long frameCounter = 0;

	public final long getFrameCounter() {

		return this.frameCounter;
	}

	public final void setFrameCounter(final long frameCounter) {

		this.frameCounter = frameCounter;
	}

	public final byte[] buildSecuredFrame(final byte[] encryptedTelegram,
	                                      final MbusTelegramHeaderBuilder headerBuilder,
	                                      final TelegramEncryptor[]       encryptors   ) {

		final byte[] result;

		if (headerBuilder.getEncryptionMode() == 0x07) {

			// The AFL carries 0x25, the current frame counter and eight zero bytes, and its raw
			// bytes become the head of the frame.
			final Afl afl = new Afl(Integer.valueOf(0x25),
					                null,
					                null,
					                null,
					                Long.valueOf(frameCounter),
					                           new byte[] {
						               0,0,0,0,0,0,0,0
					                           },
					                null,
					                0,
					                false,
					                0);

			final byte[] rawAfl = afl.getData();
			final byte[] mac;

			result = new byte[encryptedTelegram.length + rawAfl.length];

			System.arraycopy(rawAfl, 0, result, 0, rawAfl.length);
			System.arraycopy(encryptedTelegram, 0, result, rawAfl.length, encryptedTelegram.length);

			// Compute the MAC over the frame and write it back into the frame
			mac = computeMac(result, 17, headerBuilder, encryptors);

			// The MAC can only be computed once the frame is joined, because it covers bytes from
			// it; it then overwrites eight bytes starting at offset 9.
			System.arraycopy(mac, 0, result, 9, mac.length);
		}
		else {

			result = encryptedTelegram;
		}

		return result;
	}

	// Returns the first eight bytes of the last AES-CBC block over frame bytes 4 to 8 plus
	// everything from offset 17. The key is derived with mode 0x11 from the key of
	// encryptors[0x07], which must be an AesEncryptor or the cast fails.
	private byte[] computeMac(final byte[]                      telegramFrame,
			                  final int                         dataOffset,
			                  final MbusTelegramHeaderBuilder   macinfo,
			                  final TelegramEncryptor[]         encryptors) {

		// Derive the MAC key from the stored key, the frame counter and the meter id
		final AesEncryptor aesEncryptor = (AesEncryptor) encryptors[0x07];

		final long   context    = frameCounter;
		final byte[] subkey     = AesEncryptor.generateSubkey(aesEncryptor.getKey());
		final byte[] serialNo   = macinfo.getSecondaryAddress().getSerialNumberMsbFirst();
		final byte[] key2       = AesEncryptor.computeCmac(0x11, context, serialNo, aesEncryptor.getKey(), subkey);
		final byte[] subkeyKek  = AesEncryptor.generateSubkey(key2),
			         subkeyD2 = AesEncryptor.doubleBlock(subkeyKek);

		// dataLength equals the frame length minus 12. A 40-byte frame gives 28 and residual 4, so
		// cbcIn is 32 bytes; a 44-byte frame gives 32 and residual 0.
		final int    dataLength  = telegramFrame.length - 4 - aesEncryptor.getBlockSizeEight(),
		             residual    = ((dataLength % 16) > 0)
		            				? 16 - dataLength % 16
		            			    : 0;
		final byte[] cbcIn      = new byte[dataLength + residual];

		System.arraycopy(telegramFrame, 4, cbcIn, 0, 5);
		System.arraycopy(telegramFrame, 17, cbcIn, 5, telegramFrame.length - 17);

		// A short last block gets 0x80 after the data and zero fill, then is XORed with the
		// doubled subkey; a full last block uses the undoubled subkey.
		if (residual > 0) {

			cbcIn[dataLength] = -0x80;

			for (int i = 1; i < 17; ++i) {

				cbcIn[cbcIn.length - i] = (byte) (
						cbcIn[cbcIn.length - i] ^ subkeyD2[16 - i]);
			}
		}
		else {

			for (int i = 1; i < 17; ++i) {

				cbcIn[cbcIn.length - i] = (byte) (
						cbcIn[cbcIn.length - i] ^ subkeyKek[16 - i]);
			}
		}

		final byte[] mac = new byte[8], buffer;

		try {

			final byte[]   IV = new byte[16];
			final Cipher  aes = Cipher.getInstance("AES/CBC/NoPadding");
			final Key     key = new SecretKeySpec(key2, "AES");

			aes.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(IV));

			buffer = new byte[cbcIn.length];

			aes.doFinal(cbcIn, 0, cbcIn.length, buffer, 0);
			System.arraycopy(buffer, buffer.length - 16, mac, 0, aesEncryptor.getBlockSizeEight());
		}
		catch (final GeneralSecurityException exception) {

			// On a crypto failure the MAC stays eight zero bytes.
			logger.error("ERROR cryptAuthentification", exception);

			// continue
		}

		return mac;
	}
}
