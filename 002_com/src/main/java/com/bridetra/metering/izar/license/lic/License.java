/*
 * Holds license bytes loaded from hex text, a hex stream or raw bytes, and checks them against the
 * public key in the /pubkey.der resource. Verification and later queries all go through the shared
 * LicenseVerifier.INSTANCE, so getters report on the most recent verify call made anywhere. Until
 * a verify succeeds they return -1 or null, and feature checks return false. When a delegate
 * method and target are set and the license holds every CONFIG_ADVANCED bit, expert and mobile set
 * features are asked of that delegate instead.
 */
package com.bridetra.metering.izar.license.lic;

import com.bridetra.metering.izar.license.api.Feature;
import com.bridetra.metering.izar.license.lic.internal.HexCodec;
import com.bridetra.metering.izar.license.lic.internal.LicenseVerifier;
import com.bridetra.metering.izar.license.lic.internal.PublicKeyLoader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class License {
	/**
	 * Single shared instance; loaded data and the last encryption node persist between calls.
	 */
	private static final License INSTANCE = new License();
	private String hardwareId;
	private byte[] data;
	private Method wibuDelegatorMth;
	private Object wibuDelegatorObj;

	private License() {
		// NOP
	}

	public static final License getInstance() {
		return INSTANCE;
	}

	public final License read(final String hex) {
		data = HexCodec.decode(hex);
		return this;
	}

	public final License readHexStream(final InputStream inputStream) throws IOException {
		return readHex(PublicKeyLoader.readStream(inputStream));
	}

	public final License readHex(final byte[] hexData) {
		data = HexCodec.decode(hexData);
		return this;
	}

	public final License readBytes(final byte[] raw) {
		// Copied so later changes to the caller's array do not alter the stored license.
		data = (raw == null ? null : raw.clone());
		return this;
	}

	/**
	 * Verifies the license file with the specified encryption node.
	 * @param encryptionNode the encryption node that must match the one bound in the license, if any
	 * @return true if the license is valid
	 */
	public final boolean validate(final String encryptionNode) {
		if (data == null || data.length == 0) {
			return false;
		}

		// Stored before verifying, even if verification then fails, so validate() reuses it.
		hardwareId = encryptionNode;
		boolean valid;
		try {
			// The key resource is read again on each call; an IOException or LicenseException from
			// reading or verifying yields false instead of propagating.
			valid = LicenseVerifier.INSTANCE.verify(
					data, PublicKeyLoader.readStream(getClass().getResourceAsStream("/pubkey.der")), hardwareId);
		} catch (IOException | LicenseException e) {
			valid = false;
		}
		return valid;
	}

	/**
	 * Verifies the license file with the last specified encryption node
	 * @return true if the license is valid
	 */
	public final boolean validate() {
		return validate(hardwareId);
	}

	public final boolean hasFeature(final Feature feature) {
		boolean result;
		// The delegate is consulted only when both delegate fields are set and the verified
		// license holds every CONFIG_ADVANCED bit; otherwise masks are checked locally.
		if (wibuDelegatorMth == null || wibuDelegatorObj == null
				|| !LicenseVerifier.INSTANCE.hasFeature(Feature.CONFIG_ADVANCED.getMask())) {
			result = LicenseVerifier.INSTANCE.hasFeature(feature.getMask());
		} else {
			try {
				switch (feature) {
					// CONFIG_EXPERT is answered by asking the delegate about MOBILE_EXPERT.
					case CONFIG_EXPERT:
						result = (Boolean) wibuDelegatorMth.invoke(wibuDelegatorObj, Feature.MOBILE_EXPERT);
						break;
					case MOBILE_EXPERT:
					case MOBILE_SET_RDC:
					case MOBILE_DM_INTERNAL:
					case MOBILE_TESTLAB_HYDRUS:
					case MOBILE_TESTLAB_RAY6:
					case MOBILE_TESTLAB_SHARKY:
						result = (Boolean) wibuDelegatorMth.invoke(wibuDelegatorObj, feature);
						break;
					default:
						result = LicenseVerifier.INSTANCE.hasFeature(feature.getMask());
						break;
				}
			} catch (Exception e) {
				// Reflection failures, including a null or non-Boolean result, surface as
				// IllegalArgumentException.
				throw new IllegalArgumentException(e);
			}
		}
		return result;
	}

	/**
	 * @return the expiration date in seconds (UNIX time)
	 */
	public final long getExpirationDate() {
		if (!LicenseVerifier.INSTANCE.valid) {
			return -1L;
		}
		return LicenseVerifier.readExpirationDate();
	}

	public final String getLicensee() {
		if (!LicenseVerifier.INSTANCE.valid) {
			return null;
		}
		// The licensee text sits right after the feature bytes: payload bytes 12 to 32 for type 1
		// and 16 to 36 for type 2, trimmed of surrounding whitespace.
		return new String(Arrays.copyOfRange(LicenseVerifier.INSTANCE.data,
				8 + (LicenseVerifier.INSTANCE.licenseType << 2),
				28 + (LicenseVerifier.INSTANCE.licenseType << 2)), StandardCharsets.UTF_8).trim();
	}

	public final int getLicenseNumber() {
		if (!LicenseVerifier.INSTANCE.valid) {
			return -1;
		}
		return LicenseVerifier.readBigEndianInt(0, 4);
	}

	public final long getNumberLimit() {
		if (!LicenseVerifier.INSTANCE.valid) {
			return -1L;
		}
		// Type-1 payloads are only 32 bytes long, shorter than this field's offset, so 0 is
		// returned.
		if (LicenseVerifier.INSTANCE.licenseType == 1) {
			return 0L;
		}
		// Stored as a count of hundreds; a stored 5 yields 500.
		return LicenseVerifier.readBigEndianInt(52, 56) * 100L;
	}

	public final int getNumberLimit2() {
		if (!LicenseVerifier.INSTANCE.valid) {
			return -1;
		}
		if (LicenseVerifier.INSTANCE.licenseType == 1) {
			return 0;
		}
		return LicenseVerifier.readBigEndianInt(56, 60);
	}

	public final boolean isTestLicense() {
		return LicenseVerifier.INSTANCE.hasFeature(Feature.TEST.getMask());
	}

	protected final void resetWibuDelegator(final Method method, final Object object) {
		wibuDelegatorMth = method;
		wibuDelegatorObj = object;
	}
}
