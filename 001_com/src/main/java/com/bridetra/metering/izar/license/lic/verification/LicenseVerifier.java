/*
 * Checks a signed license blob against an RSA public key and then answers feature queries from the
 * accepted data. verify splits the blob by its first byte into signed data and a signature, then
 * checks a SHA256withRSA signature, the expiration and an optional product string against the
 * serial number. It leaves the result in the single shared INSTANCE. hasFeature and getExpiration
 * read that stored data, so they only give meaningful results after verify, and a failed verify
 * clears it.
 */
package com.bridetra.metering.izar.license.lic.verification;

import com.bridetra.metering.izar.license.api.LicenseException;

import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.Arrays;

/**
 * Verifies signed license data and answers feature queries for the verified license.
 */
public final class LicenseVerifier {
    public static final LicenseVerifier INSTANCE = new LicenseVerifier();

    /**
     * Set only by verify and reset; while it is false, hasFeature answers false for every mask.
     */
    public boolean valid;

    /** signed license data */
    public byte[] signedData;

    /** bytes for signature */
    private byte[] signature;

    // license-type: new or old
    public int licenseType;

    private LicenseVerifier() {
        super();
    }

    public final boolean verify(final byte[] license, final byte[] derivedKey, final String serialNumber) throws LicenseException {
        // The previous split is cleared first, so a blob whose first byte is neither 1 nor 2
        // leaves signedData null and ends in the false return at the bottom.
        INSTANCE.signedData = null;
        INSTANCE.signature = null;

        if (license == null || license.length == 0) {
            throw new LicenseException("No license");
        }
        if (derivedKey == null || derivedKey.length == 0) {
            throw new LicenseException("No public key");
        }

        try {
            final byte[] licenseBytes = license;
            // Only blobs longer than 256 bytes are split. Type 1 takes bytes 1 to 32 as signed
            // data and type 2 takes bytes 1 to 60, and the rest is the signature; a 300-byte
            // type-2 blob gives 60 signed bytes and 239 signature bytes.
            if (licenseBytes.length > 256) {
                if (licenseBytes[0] == 0x1) {
                    INSTANCE.licenseType = 1;
                    INSTANCE.signedData = Arrays.copyOfRange(licenseBytes, 1, 33);
                    INSTANCE.signature = Arrays.copyOfRange(licenseBytes, 33, licenseBytes.length);
                }
                else if (licenseBytes[0] == 0x2) {
                    INSTANCE.licenseType = 2;
                    INSTANCE.signedData = Arrays.copyOfRange(licenseBytes, 1, 61);
                    INSTANCE.signature = Arrays.copyOfRange(licenseBytes, 61, licenseBytes.length);
                }
            }
            else {
                throw new LicenseException("Invalid license");
            }

            if (INSTANCE.signedData != null && INSTANCE.signature != null) {
                final byte[] derived = derivedKey;
                final byte[] signedData = INSTANCE.signedData;
                final byte[] signature = INSTANCE.signature;

                final PublicKeyData publicKeyData = new PublicKeyData(derived);
                boolean validated = false;

                final Signature rsa = Signature.getInstance("SHA256withRSA");
                rsa.initVerify(publicKeyData.publicKey);
                rsa.update(signedData);
                // The expiration is compared in seconds, so the current time is divided by 1000.
                if (rsa.verify(signature) && getExpiration() >= System.currentTimeMillis() / 1000) {
                    // a product stored in the license must match the serial number
                    final String product = INSTANCE.getProduct();

                    // A blank product accepts any serial number, including null; otherwise the
                    // exact string must match.
                    if (product != null && !product.isEmpty()) {
                        validated = product.equals(serialNumber);
                    }
                    else {
                        validated = true;
                    }
                }

                if (!validated) {
                    reset();
                }

                this.valid = validated;
                return validated;
            }
        }
        catch (final LicenseException e) {
            // The too-short exception passes through unchanged but still clears the state; any
            // other failure, such as a bad key or signature, is wrapped.
            reset();
            throw e;
        }
        catch (final Exception e) {
            reset();
            throw new LicenseException("Invalid license data", e);
        }

        this.valid = false;
        return false;
    }

    private void reset() {
        this.signedData = null;
        this.signature = null;
        this.valid = false;
    }

    private String getProduct() {
        // Type 1 carries no product. For type 2, the 16 bytes at offsets 36 to 51 of the signed
        // data are decoded as UTF-8 and trimmed.
        return INSTANCE.licenseType == 1 ? "" : new String(Arrays.copyOfRange(INSTANCE.signedData, 36, 52), StandardCharsets.UTF_8).trim();
    }

    /**
     * @return expiration date, seconds since 1970, UTC
     */
    public static long getExpiration() {
        return readUnsigned(4, 8) * 100L;
    }

    public final boolean hasFeature(final long feature) {
        boolean hasFeature;

        if (this.valid) {
            final int beg = 8; // data start index
            // Type 1 yields 4 feature bytes (indexes 8 to 11) and type 2 yields 8 (indexes 8 to
            // 15), packed big-endian into one long.
            final int end = beg + (INSTANCE.licenseType << 2); // 4 feature bytes per license type
            long features = 0;
            for (int i = beg; i < end; i++) {
                features = (features << 8) + (INSTANCE.signedData[i] & 0xff);
            }
            switch (this.licenseType) {
                case 1   :
                    // Type 1 accepts a mask if any of its bits is set, while other types need all
                    // of them; 0x130 against features 0x110 is true for type 1 and false for type
                    // 2.
                    hasFeature = (features & feature) != 0;
                    break;

                default :
                    hasFeature = (features & feature) == feature;
                    break;
            }

        }
        else {
            hasFeature = false;
        }
        return hasFeature;
    }

    // ============ byte array helpers ==================

    /**
     * Reads the signed data bytes from index {@code from} up to index {@code length} (exclusive) as a big-endian value.
     */
    public static int readUnsigned(final int from, final int length) {
        int unsigned = 0;
        for (int i = from; i < length; i++) {
            unsigned += (INSTANCE.signedData[i] & 0xff) << ((length - from - 1 - i) << 3);
        }
        return unsigned;
    }
}
