/*
 * Contract for a telegram cipher: padPayload sizes the payload for the cipher, and encrypt turns
 * it into ciphertext using the header builder and frame counter.
 */
package com.bridetra.metering.izar.module.internal.protocol.mbus.creator;

/**
 * The abstraction for a telegram cipher.
 */
public abstract class TelegramEncryptor {

	public abstract byte[] encrypt(final byte[]                    payload,
	                               final MbusTelegramHeaderBuilder headerBuilder,
	                               final SecurityFrameBuilder      frameBuilder);

	public abstract byte[] padPayload(final byte[] payload, final int prefillMode);
}
