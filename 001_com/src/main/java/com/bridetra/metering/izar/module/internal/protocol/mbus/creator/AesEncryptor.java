package com.bridetra.metering.izar.module.internal.protocol.mbus.creator;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This extends TelegramEncryptor for the AES (Mode 7) case.
 */
public class AesEncryptor extends TelegramEncryptor {

	private static final Logger logger = LoggerFactory.getLogger(AesEncryptor.class);

	/**
	 * AES works on 16-byte blocks, and both CMAC and CBC here need whole blocks.
	 */
	private static final int  BLOCK_SIZE = 16;
	/**
	 * This marker is written twice at the start of every padded payload.
	 */
	private static final byte MARKER     = '/';

	private int blockSizeOne;

	private int blockSizeEight;

	private byte[] key;

	/**
	 * The getter always returns 1, whatever value the field holds.
	 */
	public final int getBlockSizeOne() {
		return 1;
	}

	/**
	 * The getter always returns 8. SecurityFrameBuilder uses this as the MAC length and the
	 * trailer size.
	 */
	public final int getBlockSizeEight() {
		return 8;
	}

	/**
	 * Calling this before setKey throws NullPointerException. The clone keeps callers from
	 * changing the stored key.
	 */
	public final byte[] getKey() {

		return key.clone();
	}

	/**
	 * A null key throws here, and the clone means later changes to the caller's array do not
	 * affect the stored key.
	 */
	public final void setKey(final byte[] key) {

		this.key = key.clone();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.bridetra.metering.izar.module.internal.protocol.mbus.creator.TelegramEncryptor#encrypt(byte[], com.bridetra.metering.izar.module.internal.protocol.mbus.creator.MbusTelegramHeaderBuilder, com.bridetra.metering.izar.module.internal.protocol.mbus.creator.SecurityFrameBuilder)
	 */
	@Override
	public final byte[] encrypt(final byte[] padded, final MbusTelegramHeaderBuilder headerBuilder, final SecurityFrameBuilder frameBuilder) {

		byte[] result;

		int              aesCipherMode = Cipher.ENCRYPT_MODE;
		IvParameterSpec  iv;
		SecretKeySpec    aesKey;

		try {

			// Derive the encryption key from the stored key, the frame counter and the meter id

			final Cipher  aes = Cipher.getInstance("AES/CBC/NoPadding");
			      // Each frame gets its own key, derived with code 0x10 from the frame counter and
			      // the serial LSB first. The builder's counter therefore has to be current before
			      // encryption.
			      byte[]  key = this.key,
			      serial = headerBuilder.getSecondaryAddress().getSerialNumberLsbFirst();
			final long    context = frameBuilder.getFrameCounter();

			key = computeCmac(0x10, context, serial, key, generateSubkey(key));
			aesKey = new SecretKeySpec(key, "AES");

			// A zero IV is used, so each key and counter pair fixes the whole ciphertext.
			iv = new IvParameterSpec(new byte[] { 0, 0, 0, 0,   0, 0, 0, 0,
				                                  0, 0, 0, 0,   0, 0, 0, 0 });

			aes.init(aesCipherMode, aesKey, iv);

			// With NoPadding the input length has to be a multiple of 16. Otherwise
			// IllegalBlockSizeException is wrapped below.
			result = new byte[padded.length];
			aes.doFinal(padded, 0, padded.length, result, 0);

		}
		catch (final NoSuchAlgorithmException      |
			         NoSuchPaddingException        |
			         InvalidKeyException           |
			         InvalidAlgorithmParameterException |
			         ShortBufferException          |
			         IllegalBlockSizeException     |
			         BadPaddingException   exception) {

			logger.error("Exception during Mode 7 cryption", exception);

			// Failures are rethrown rather than swallowed, so callers never receive a partly
			// encrypted frame.
			throw new IllegalStateException("Mode 7 encryption failed", exception);
		}

		return result;
	}

	/**
	 * This encrypts one fixed 16-byte block under skey after XORing in subKey. The block holds the
	 * mode, the low 32 bits of the context LSB first, 4 serial bytes, and seven 0x07 fill bytes.
	 */
	public static byte[] computeCmac(final int    mode,
			                            final long   context, // The context, written LSB first
			                            final byte[] serial,  // The ID in LSB first order
			                            final byte[] skey,    // The key
			                            final byte[] subKey) {

		final byte[] result  = new byte[BLOCK_SIZE];
		final byte[] iv      = new byte[BLOCK_SIZE];
		final byte   padding = 0x07;
		final byte[] cmacIn = new byte[BLOCK_SIZE];

		cmacIn[0] = (byte) mode;
		// Example: context 0x01020304 gives bytes 04 03 02 01. Bits above 32 are dropped.
		cmacIn[1] = (byte) (context&0xff); // LSB first
		cmacIn[2] = (byte) ((context&0xff00)>>8);
		cmacIn[3] = (byte) ((context&0xff0000)>>16);
		cmacIn[4] = (byte) ((context&0xff00_0000L)>>24);
		// serial needs at least 4 bytes, or an ArrayIndexOutOfBoundsException is thrown.
		cmacIn[5] = serial[0];
		cmacIn[6] = serial[1];
		cmacIn[7] = serial[2];
		cmacIn[8] = serial[3];

		cmacIn[9] = cmacIn[10] = cmacIn[11] = cmacIn[12] = cmacIn[13] = cmacIn[14] = cmacIn[15] = padding;

		// subKey needs at least 16 bytes.
		for (int i = 0; i < cmacIn.length; ++i) {

			cmacIn[i] ^= subKey[i];
		}

		try {

			final Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
			final Key    key = new SecretKeySpec(skey, "AES");

			// For a single block, CBC with a zero IV gives the same result as plain AES on that
			// block.
			aes.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));

			aes.doFinal(cmacIn, 0, cmacIn.length, result, 0);
		}
		catch (final GeneralSecurityException exception) {

			logger.error("ERROR cryptAesCmacDk ", exception);

			throw new IllegalStateException("Mode 7 key derivation failed", exception);
		}

		return result;
	}

	/**
	 * Shifts the block left by one bit and applies the CMAC constant if the top bit was set.
	 *
	 * @param block the block to double.
	 * @return the doubled block.
	 */
	public static byte[] doubleBlock(final byte[] block) {

		// This is CMAC doubling: a left shift by one bit across all 16 bytes, then an XOR of 0x87
		// into the last byte when the top bit was set. The block needs at least 16 bytes.
		final byte[] top = new byte[BLOCK_SIZE];
		int carry = 0;

		for (int i = BLOCK_SIZE - 1; i >= 0; --i) {

			top[i] = (byte) (block[i] << 1);
			top[i] |= carry;
			carry = ((block[i] & 0x80) != 0) ? 1 : 0;
		}

		if ((block[0] & 0x80) != 0) {

			top[BLOCK_SIZE - 1] ^= 0x87;
		}

		return top;
	}

	private final byte[] computeCmacForKey(final byte[] skey,
			                            final long   context, // The context, written LSB first
			                            final byte[] serial,  // The ID in LSB first order
			                            final int    mode) {  // Encryption mode

		final byte[] subKey = generateSubkey(skey);
		return computeCmac(0x10, context, serial, skey, subKey);
	}

	/**
	 * This returns CMAC subkey K1, the doubled AES encryption of a zero block under key. On a
	 * crypto failure it logs the error and returns a zero-filled array instead of throwing.
	 */
	public static byte[] generateSubkey(final byte[] key) {
		
		final byte[] top = new byte[BLOCK_SIZE];
		final int rb = 0x87;
		final byte[] bl = new byte[BLOCK_SIZE];

		try
		{
			// AES-CMAC Generate subkey
			final int    cipherMode = Cipher.ENCRYPT_MODE;
			final byte[] IV = new byte[BLOCK_SIZE];
			
			int carry = 0;

			final Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
			final Key    aesKey = new SecretKeySpec(key, "AES");

			aes.init(cipherMode, aesKey, new IvParameterSpec(IV));

			// Step 0: L=AESk(bl);
			final byte[] L = new byte[BLOCK_SIZE];

			aes.doFinal(bl, 0, BLOCK_SIZE, L, 0);

			// Shift to the left by 1 bit
			for (int i = L.length - 1; i >= 0; --i) {

				top[i] = (byte) (L[i] << 1);
				top[i] |= carry;
				carry = ((L[i] & 0x80) != 0) ? 1 : 0;
			}

			if ((L[0] & 0x80) != 0) {

				// Plus Rb
				top[top.length - 1] ^= rb;
			}
		}
		catch (final GeneralSecurityException exception) {

			logger.error("ERROR cryptAesCmacGenSubkeyK1", exception);

			// continue
		}

		return top;
	}

	/**
	 * Prefixes the payload with two markers and pads it to a multiple of the block size.
	 * @param payload the payload.
	 * @param paddingMode the padding byte, or -1 to pad with the number of padding bytes.
	 * @return the padded payload.
	 */
	@Override
	public final byte[] padPayload(final byte[] payload, final int paddingMode) {

		final byte[] result;

		int prefixSize = 1 + 1;
		// Example: a 20-byte payload plus 2 markers leaves 6 bytes in the last block, so 10 pad
		// bytes give 32 bytes in total. A 14-byte payload needs no padding.
		int tailByteCount = (payload.length + prefixSize) % BLOCK_SIZE;
		// This has to run before tailByteCount is rewritten. With -1, the pad byte equals the pad
		// count, for example 10.
		byte padByte = (paddingMode == -1) ? (byte) (BLOCK_SIZE - tailByteCount) : (byte) paddingMode;
		if (tailByteCount > 0)
			tailByteCount = BLOCK_SIZE - tailByteCount;
		else
			tailByteCount = 0;

		result = new byte[payload.length + prefixSize + tailByteCount];

		result[0] = MARKER; // Marker
		result[1] = MARKER; // Marker

		// The payload starts at index 2, after the two markers.
		System.arraycopy(payload, 0, result, 2, payload.length);

		// add padding bytes if needed
		for (int j = 0; j < tailByteCount; ++j) {

			result[payload.length + 2 + j] = padByte;
		}

		return result;
	}
}
