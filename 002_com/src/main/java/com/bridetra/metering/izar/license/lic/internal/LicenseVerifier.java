/*
 * Verifies a signed license against an RSA public key and keeps the split payload, signature, type
 * and validity in one shared instance. verify must succeed before hasFeature or the static readers
 * give meaningful results, since those readers index INSTANCE.data, which a failed verify clears.
 */
package com.bridetra.metering.izar.license.lic.internal;

import com.bridetra.metering.izar.license.lic.LicenseException;

import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.Arrays;

public final class LicenseVerifier {
	public static final LicenseVerifier INSTANCE = new LicenseVerifier();

	private byte[] signature;
	public boolean valid;
	public byte[] data;
	public int licenseType;

	private LicenseVerifier() {
		// NOP
	}

	public final boolean verify(final byte[] license, final byte[] publicKey,
			final String encryptionNode) throws LicenseException {
		// Cleared first so a rejected or malformed license leaves no payload from an earlier call.
		INSTANCE.data = null;
		INSTANCE.signature = null;
		if (license == null || license.length == 0) {
			throw new LicenseException("No license");
		}
		if (publicKey == null || publicKey.length == 0) {
			throw new LicenseException("No public key");
		}

		try {
			// extract data and signature
			// note: the first byte of a keyfile is the license type, 1 or 2
			byte[] keyFile = license;
			// Licenses of 0x100 bytes or fewer are rejected before the type byte is examined.
			if (license.length <= HEADER_SIZE) {
				throw new LicenseException("Invalid license");
			}
			// Type 1 has a 32-byte payload after the type byte, with all remaining bytes as
			// signature.
			if (keyFile[0] == 1) {
				INSTANCE.licenseType = 1;
				INSTANCE.data = Arrays.copyOfRange(keyFile, 1, 33);
				INSTANCE.signature = Arrays.copyOfRange(keyFile, 33, keyFile.length);
			} else if (keyFile[0] == 2) {
				INSTANCE.licenseType = 2;
				// Type 2 has a 60-byte payload, with the signature from byte 61 on.
				INSTANCE.data = Arrays.copyOfRange(keyFile, 1, 61);
				INSTANCE.signature = Arrays.copyOfRange(keyFile, 61, keyFile.length);
			}
			// Any other first byte leaves both arrays null and returns false without throwing.
			if (INSTANCE.data == null || INSTANCE.signature == null) { // no data/signature
				valid = false;
				return false;
			}
			// do validation
			final PublicKeyLoader keyLoader = new PublicKeyLoader(publicKey);
			final Signature verifier = Signature.getInstance("SHA256withRSA");
			verifier.initVerify(keyLoader.publicKey);
			verifier.update(INSTANCE.data);
			boolean result = verifier.verify(INSTANCE.signature);
			// check validity
			if (result) {
				// Compared in whole seconds; a license expiring exactly now fails.
				if (readExpirationDate() <= (System.currentTimeMillis() / 1000L)) { // validity expired
					result = false;
				}
				// check encryption node
				else {
					// Type 2 binds an encryption node in payload bytes 36 to 52; type 1 binds
					// none.
					final String licensee = (INSTANCE.licenseType == 1 ? ""
							: new String(Arrays.copyOfRange(INSTANCE.data, 4 + 32, 4 + 32 + 16), StandardCharsets.UTF_8).trim());
					// An empty node leaves the license unbound, so any caller node is accepted.
					if ((licensee != null) && !licensee.isEmpty()) {
						result = licensee.equals(encryptionNode);
					}
				}
			}
			if (!result) {
				reset();
			}
			valid = result;
			return result;
		} catch (LicenseException e) {
			// reset internal data
			reset();
			throw e;
		} catch (Exception e) {
			// reset internal data
			reset();
			throw new LicenseException("Invalid license data", e);
		}
	}

	private void reset() {
		data = null;
		signature = null;
		valid = false;
	}

	/**
	 * @return the expiration date in seconds (UNIX time)
	 */
	public static long readExpirationDate() {
		// Payload bytes 4 to 8 hold the time in hundreds of seconds, hence the factor of 100.
		return readBigEndianInt(4, 4 + 4) * 100L;
	}

	public final boolean hasFeature(long mask) {
		boolean result;
		if (!valid) {
			result = false;
		} else {
			// feature bits are stored big-endian from offset 8, 4 bytes per license type
			final int end = 8 + (INSTANCE.licenseType << 2);
			long value = 0L;
			for (int i = 8; i < end; i++) {
				value = (value << 8) + (INSTANCE.data[i] & 0xFF);
			}
			// Type 1 accepts any shared bit, while other types require every mask bit; with mask
			// 0x110 and stored bits 0x100, type 1 passes and type 2 fails.
			switch (licenseType) {
				case 1:
					// 1 bit is enough
					result = (value & mask) != 0;
					break;
				default:
					result = (value & mask) == mask;
					break;
			}
		}
		return result;
	}

	private static final int HEADER_SIZE = 0x100;

	/**
	 * @param startIncl starting offset
	 * @param endExcl   ending offset
	 * @return parsed big-endian number
	 */
	public static int readBigEndianInt(final int startIncl, final int endExcl) {
		int result = 0;
		for (int i = startIncl; i < endExcl; i++) {
			// For readBigEndianInt(0, 4), bytes 0 to 3 are shifted left by 24, 16, 8 and 0 bits.
			result += (INSTANCE.data[i] & 0xFF) << ((endExcl - startIncl - 1 - i) << 3);
		}
		return result;
	}
}
