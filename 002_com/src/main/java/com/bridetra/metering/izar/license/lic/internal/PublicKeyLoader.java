package com.bridetra.metering.izar.license.lic.internal;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * The RSA public key that license signatures are verified with, from its X.509 DER encoding.
 */
public final class PublicKeyLoader {
	public final PublicKey publicKey;

	public PublicKeyLoader(final byte[] encoded) throws GeneralSecurityException {
		publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
	}

	/**
	 * @return all bytes of the stream, which is closed; null when there is no stream
	 */
	public static byte[] readStream(final InputStream inputStream) throws IOException {
		if (inputStream == null) {
			return null;
		}
		try (InputStream in = inputStream) {
			return in.readAllBytes();
		}
	}
}
