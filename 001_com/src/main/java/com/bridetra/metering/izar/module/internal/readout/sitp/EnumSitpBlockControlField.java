/*
 * Maps each SITP block control field byte to the data structure identifier it carries, and to a
 * second, high-bit byte paired with a status DSI. SitpCodec.encode writes the plain value with the
 * request DSI. SitpCodec.decodeAs looks a header byte up through fromEncryptedValue first and
 * fromValue second, then checks the header DSI against getStatusIdentifier or
 * getDataStructureIdentifier respectively. Every plain value here is below 0x80 and every second
 * byte has bit 7 set, so one byte can match in only one of the two lookups.
 */
package com.bridetra.metering.izar.module.internal.readout.sitp;

/**
 * Defines Valid SITP block control fields and their corresponding DSIs.
 *
 *
 */
public enum EnumSitpBlockControlField {
    /** Sets a new encryption key. */
    KEY_SET_NEW(0x00, EnumSitpDataStructureIdentifier.DSI_01_WRAPPING_AES_128),
    /** Activates an encryption key. */
    KEY_ACTIVATE(0x01, EnumSitpDataStructureIdentifier.DSI_02_ACTIVATE_KEY),
    /** Combined activation/deactivation of encryption keys. */
    KEY_COMBINED_ACTIVATE_DEACTIVATE(0x04, EnumSitpDataStructureIdentifier.DSI_03_ACTIVATE_DEACTIVATE_KEYS_COMBINED),
    /** Returns the currently active encryption keys. */
    KEY_GET_ACTIVE(0x08, EnumSitpDataStructureIdentifier.DSI_00_EMPTY, EnumSitpDataStructureIdentifier.DSI_21_ACTIVE_KEYS),
    /** Returns the currently active encryption keys and their counters. */
    KEY_GET_ACTIVE_WITH_COUNTER(0x09, EnumSitpDataStructureIdentifier.DSI_00_EMPTY,
            EnumSitpDataStructureIdentifier.DSI_23_ACTIVE_KEYS_WITH_COUNTER),
    /**
     * Transmits a payload data container (DSI 0x30) encrypted with AES 128.
     */
    DATA_SEND_ENCRYPTED(0x20, EnumSitpDataStructureIdentifier.DSI_30_WRAPPING_AES_128, 0xA0,
            EnumSitpDataStructureIdentifier.DSI_30_WRAPPING_AES_128),
    /** Resets the manufacturer key version table. */
    MANUF_KEY_VERSION_RESET(0x70, EnumSitpDataStructureIdentifier.DSI_01_WRAPPING_AES_128),
    /** Deletes a key in the manufacturer keys table. */
    MANUF_KEY_DELETE(0x71, EnumSitpDataStructureIdentifier.DSI_01_WRAPPING_AES_128),
    ;

    /**
     * Plain byte that SitpCodec.encode writes into the header and that fromValue matches.
     */
    private final int value;
    /**
     * High-bit byte that fromEncryptedValue matches; decodeAs then expects statusIdentifier rather
     * than dataStructureIdentifier.
     */
    private final int encryptedValue;

    private final EnumSitpDataStructureIdentifier dataStructureIdentifier;

    private final EnumSitpDataStructureIdentifier statusIdentifier;

    /**
     * Short form whose second byte answers with a status structure. The second byte is value |
     * 0x80, so KEY_ACTIVATE 0x01 gets 0x81 and MANUF_KEY_DELETE 0x71 gets 0xF1, both paired with
     * DSI_22_STATUS.
     */
    private EnumSitpBlockControlField(final int value, final EnumSitpDataStructureIdentifier dataStructureIdentifier) {
        this(value, dataStructureIdentifier, value | 0x80, EnumSitpDataStructureIdentifier.DSI_22_STATUS);
    }

    /**
     * Used where the high-bit byte carries a structure other than status: KEY_GET_ACTIVE 0x08
     * gives 0x88, paired with DSI_21_ACTIVE_KEYS.
     */
    private EnumSitpBlockControlField(final int value, final EnumSitpDataStructureIdentifier dataStructureIdentifier,
                                      final EnumSitpDataStructureIdentifier statusIdentifier) {
        this(value, dataStructureIdentifier, value | 0x80, statusIdentifier);
    }

    private EnumSitpBlockControlField(final int value, final EnumSitpDataStructureIdentifier dataStructureIdentifier, final int encryptedValue,
                                      final EnumSitpDataStructureIdentifier statusIdentifier) {
        this.value = value;
        this.encryptedValue = encryptedValue;

        this.dataStructureIdentifier = dataStructureIdentifier;
        this.statusIdentifier = statusIdentifier;
    }

    /**
     * Linear search with the argument masked to its low byte. It returns null when nothing
     * matches; decodeAs reports DSI_ERROR_MISMATCH_BCF if both lookups give null.
     */
    public static EnumSitpBlockControlField fromValue(final int v) {
        for (@SuppressWarnings("hiding") final EnumSitpBlockControlField bcf : EnumSitpBlockControlField.values()) {
            if (bcf.value == (v & 0xFF)) {
                return bcf;
            }
        }

        return null;
    }

    public static EnumSitpBlockControlField fromEncryptedValue(final int v) {
        for (@SuppressWarnings("hiding") final EnumSitpBlockControlField bcf : EnumSitpBlockControlField.values()) {
            // Masking lets a sign-extended byte match: (int) (byte) 0x81 is -127, and -127 & 0xFF
            // is 0x81, which finds KEY_ACTIVATE.
            if (bcf.encryptedValue == (v & 0xFF)) {
                return bcf;
            }
        }

        return null;
    }

    public final int getValue() {
        return this.value;
    }

    private int getEncryptedValue() {
        return this.encryptedValue;
    }

    public final EnumSitpDataStructureIdentifier getDataStructureIdentifier() {
        return this.dataStructureIdentifier;
    }

    public final EnumSitpDataStructureIdentifier getStatusIdentifier() {
        return this.statusIdentifier;
    }
}
