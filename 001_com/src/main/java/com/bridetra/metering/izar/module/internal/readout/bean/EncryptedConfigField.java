/*
 * Parses a configuration field from a frame payload at a given offset and exposes the parsed
 * encryption settings through the AbstractConfigField getters. The constructor reads the low four
 * bits of the second byte and sends the payload to one private parse method per handled mode, and
 * each method fills only the fields that mode defines. All state is set once during construction;
 * nothing changes it afterwards. When the payload is too short or the mode is not handled, the
 * mode stays UNKNOWN, the size stays 0 and the nullable fields stay null.
 */
package com.bridetra.metering.izar.module.internal.readout.bean;

import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumEncryptionMode;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumFrameContentType;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractConfigField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EncryptedConfigField extends AbstractConfigField {

    private static final Logger log = LoggerFactory.getLogger(EncryptedConfigField.class);
    /**
     * Three-byte field size, used only by the AES_CBC_KDF branch, which also reads a third byte.
     */
    private static final int fixedSize = 3;
    /**
     * Two-byte field size, used by every other handled branch.
     */
    private static int defaultSize = 2;

    private int cipherParam;
    /**
     * Null when the DES branches or no branch ran, 0 for NONE, and the upper nibble of the first
     * byte for the AES branches.
     */
    private Integer encryptionBlockCount;
    /**
     * Set only by the AES_CBC_KDF branch, and only when the payload holds a third byte; otherwise
     * null.
     */
    private Integer kdf;
    private boolean kdfEnabled;
    private boolean ellPresent;
    /**
     * Stays 0 if no parse method runs, for example when the payload ends before the second byte.
     */
    private int size;
    private EnumEncryptionMode encryptionMode = EnumEncryptionMode.UNKNOWN;
    private EnumFrameContentType contentType;

    public EncryptedConfigField(final byte[] payload, final int offset, final int ell) {
        // Two bytes are needed from offset, so a payload of length offset + 1 or shorter leaves
        // every field at its default.
        if (payload.length > offset + 1) {
            // The mask keeps the low nibble of the second byte, so 0x25 selects 0x05 (AES_CBC_IV)
            // and the upper bits do not affect the choice.
            int encryptionModulo = payload[offset + 1] & 0b00001111;

            switch (encryptionModulo) {
                case 0x0:
                    parseNoEncryption(payload, offset);
                    break;
                case 0x02:
                    parseDesCbc(payload, offset);
                    break;
                case 0x03:
                    parseDesCbcIv(payload, offset);
                    break;
                case 0x05:
                    parseAesCbcIv(payload, offset);
                    break;
                case 0x07:
                    parseAesCbcKdf(payload, offset, ell);
                    break;
                // Unhandled values such as 0x01 or 0x04 leave size at 0 and contentType,
                // cipherParam and the counters unset.
                default:
                    encryptionMode = EnumEncryptionMode.UNKNOWN;
                    break;
            }
        }

    }

    private void parseNoEncryption(final byte[] payload, final int offset) {
        size = defaultSize;
        encryptionMode = EnumEncryptionMode.NONE;
        // Bits 2 and 3 of the first byte give the content type: 0x05 (0000 0101) masks to 0100,
        // and shifting by 2 gives 1.
        contentType = EnumFrameContentType.ofValue((payload[offset] & 0b00001100) >> 2);
        setHopCounter(payload[offset] & 0b00000001);
        cipherParam = 0;
        encryptionBlockCount = 0;
    }

    private void parseDesCbc(final byte[] payload, final int offset) {
        size = defaultSize;
        encryptionMode = EnumEncryptionMode.DES_CBC;
        // The DES branches keep the whole first byte as an unsigned value (0 to 255) and set
        // neither content type nor block count.
        cipherParam = payload[offset] & 0xFF;
    }

    private void parseDesCbcIv(final byte[] payload, final int offset) {
        size = defaultSize;
        encryptionMode = EnumEncryptionMode.DES_CBC_IV;
        cipherParam = payload[offset] & 0xFF;
    }

    private void parseAesCbcIv(final byte[] payload, final int offset) {
        size = defaultSize;
        encryptionMode = EnumEncryptionMode.AES_CBC_IV;
        contentType = EnumFrameContentType.ofValue((payload[offset] & 0b00001100) >> 2);
        // Both lines use the upper nibble: for a first byte of 0xA5, cipherParam is 0xA0 (160) and
        // the block count is 0xA0 >> 4 = 10.
        cipherParam = payload[offset] & 0b11110000;
        encryptionBlockCount = (payload[offset] & 0b11110000) >> 4;
        setHopCounter(payload[offset] & 0b00000001);
        // In this mode the ELL flag is bit 5 of the second byte of the field itself, not the
        // separate ell argument.
        ellPresent = (payload[offset + 1] & 0b00100000) == 0b00100000;
    }

    private void parseAesCbcKdf(final byte[] payload, final int offset, final int ell) {
        size = fixedSize;
        encryptionMode = EnumEncryptionMode.AES_CBC_KDF;
        // Here the content type comes from the top two bits of the second byte: 0xC7 gives (0xC0)
        // >> 6 = 3.
        contentType = EnumFrameContentType.ofValue((payload[offset + 1] & 0b11000000) >> 6);
        cipherParam = payload[offset] & 0b11110000;
        encryptionBlockCount = (payload[offset] & 0b11110000) >> 4;
        kdfEnabled = (payload[offset] & 0b00001000) == 0b00001000;
        // The third byte is optional in the payload; kdf stays null when the payload ends after
        // two bytes.
        if (payload.length > offset + 2) {
            kdf = (payload[offset + 2] & 0b00110000) >> 4;
        }
        // A negative ell means none was supplied; ellPresent then keeps its false default and only
        // a warning is logged.
        if (ell < 0) {
            log.warn("A mode-7 frame need an ELL !");
        } else {
            ellPresent = (ell & 0b00100000) == 0b00100000;
        }
    }

    @Override
    public final EnumEncryptionMode getEncryptionMode() {
        return encryptionMode;
    }

    public final EnumFrameContentType getContentType() {
        return contentType;
    }

    private int getCipherParam() {
        return cipherParam;
    }

    @Override
    public final Integer getKdf() {
        return kdf;
    }

    @Override
    public final Integer getEncryptionBlockCount() {
        return encryptionBlockCount;
    }

    @Override
    public final Integer getSize() {
        return size;
    }

    public final boolean isEllPresent() {
        return ellPresent;
    }

    public final boolean isKdfEnabled() {
        return kdfEnabled;
    }

}
