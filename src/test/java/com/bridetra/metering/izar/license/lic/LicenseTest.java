/*
 * Drives the licence check through License, LicenseService and LicenseVerifier with a made-up
 * keyfile and checks that nothing is granted. assertRefused is the shared check. Every validate
 * call must answer false, and every feature must be off on both the License and the service
 * singleton. Each getter must return its not-set value. The verifier test feeds byte arrays that
 * fail at successive stages. It checks the message of each refusal and that the verifier's valid
 * flag stays false.
 */
package com.bridetra.metering.izar.license.lic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bridetra.metering.izar.license.api.Feature;
import com.bridetra.metering.izar.license.api.LicenseService;
import com.bridetra.metering.izar.license.lic.internal.HexCodec;
import com.bridetra.metering.izar.license.lic.internal.LicenseVerifier;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import org.junit.Test;

/**
 * The licence check from its entry: no license and no public key ship, so every license made here is refused.
 */
public class LicenseTest {

	/** A type-2 keyfile of 301 bytes as hex text: type byte, 60 data bytes, 240 signature bytes. */
	private static String madeLicenseHex() {
		// The type byte 02 comes first. The loop then appends i & 0xFF for i from 1 to 300, so the
		// byte values wrap from FF back to 00 after 255.
		final StringBuilder hex = new StringBuilder("02");
		for (int i = 1; i < 301; i++) {
			hex.append(String.format("%02X", i & 0xFF));
		}
		return hex.toString();
	}

	private static void assertRefused(final License license, final String what) {
		assertFalse(what, license.validate("node-1"));
		assertFalse(what, license.validate());
		for (final Feature feature : Feature.values()) {
			assertFalse(what + " " + feature, license.hasFeature(feature));
			assertFalse(what + " " + feature, LicenseService.getInstance().hasFeature(feature));
		}
		assertFalse(what, LicenseService.getInstance().validate());
		// After a refusal, the number getters return -1 and the licensee getter returns null.
		assertEquals(what, -1L, license.getExpirationDate());
		assertNull(what, license.getLicensee());
		assertEquals(what, -1, license.getLicenseNumber());
		assertEquals(what, -1L, license.getNumberLimit());
		assertEquals(what, -1, license.getNumberLimit2());
		assertFalse(what, license.isTestLicense());
	}

	@Test
	public void madeLicensesAreRefusedAndGrantNothing() throws Exception {
		final License license = License.getInstance();

		// The licence is loaded through the service but checked on the License instance taken
		// before the load, so the refusal must show on both.
		LicenseService.getInstance().readHexStream(
				new ByteArrayInputStream(madeLicenseHex().getBytes(StandardCharsets.US_ASCII)));
		assertRefused(license, "hex stream through LicenseService");
		assertRefused(license.read("this is no license"), "non-hex text");
	}

	@Test
	public void verifierRefusesWhatFailsBeforeTheSignature() throws Exception {
		final byte[] keyfile = HexCodec.decode(madeLicenseHex());
		final byte[] notAKey = "not a key".getBytes(StandardCharsets.US_ASCII);
		// The refusals follow the order of the checks. First comes an empty array, then a keyfile
		// cut to 256 of its 301 bytes. Last is a full-length keyfile that fails only when the key
		// bytes are parsed, and its cause must be the key-spec exception.
		assertVerifyThrows(new byte[0], notAKey, "No license");
		assertVerifyThrows(Arrays.copyOf(keyfile, 256), notAKey, "Invalid license");
		final LicenseException e = assertVerifyThrows(keyfile, notAKey, "Invalid license data");
		assertTrue(e.getCause() instanceof InvalidKeySpecException);

		// a type byte other than 1 or 2 is refused without an exception
		final byte[] type3 = keyfile.clone();
		type3[0] = 3;
		// For this input verify answers false instead of throwing, and it must still leave valid
		// false and grant no feature.
		assertFalse(LicenseVerifier.INSTANCE.verify(type3, notAKey, null));
		assertFalse(LicenseVerifier.INSTANCE.valid);
		assertFalse(LicenseVerifier.INSTANCE.hasFeature(Feature.INTERPRET_HEAD.getMask()));
	}

	private static LicenseException assertVerifyThrows(final byte[] license, final byte[] key, final String message) {
		try {
			LicenseVerifier.INSTANCE.verify(license, key, null);
		} catch (LicenseException e) {
			assertEquals(message, e.getMessage());
			assertFalse(LicenseVerifier.INSTANCE.valid);
			return e;
		}
		// This line is reached only when verify returned without a LicenseException. The return
		// after it never runs, but it is needed because fail is an ordinary method call.
		fail("accepted: " + message);
		return null;
	}
}
