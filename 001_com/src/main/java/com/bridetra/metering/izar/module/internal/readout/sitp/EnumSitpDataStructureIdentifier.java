/*
 * Lists the SITP data structure identifiers, each with its byte value, whether the structure is
 * tied to a key, and a codec class. In SitpCodec the encrypted flag decides two things. encode
 * writes the key id and version into the header instead of 0xFF, and decodeAs demands key
 * information whose id and version match the header. The codec instances themselves come from
 * SitpCodec's own map, keyed by these constants.
 */
package com.bridetra.metering.izar.module.internal.readout.sitp;

import com.bridetra.metering.izar.module.internal.readout.sitp.codec.SitpActiveKeysCodec;
import com.bridetra.metering.izar.module.internal.readout.sitp.codec.SitpActiveKeysWithCounterCodec;
import com.bridetra.metering.izar.module.internal.readout.sitp.codec.SitpActivateDeactivateKeysCodec;
import com.bridetra.metering.izar.module.internal.readout.sitp.codec.SitpActivateKeyCodec;
import com.bridetra.metering.izar.module.internal.readout.sitp.codec.SitpDataCodec;
import com.bridetra.metering.izar.module.internal.readout.sitp.codec.SitpDataContainerCodec;
import com.bridetra.metering.izar.module.internal.readout.sitp.codec.SitpEmptyCodec;
import com.bridetra.metering.izar.module.internal.readout.sitp.codec.SitpKeyInformationCodec;
import com.bridetra.metering.izar.module.internal.readout.sitp.codec.SitpStatusCodec;

public enum EnumSitpDataStructureIdentifier {
    /** Empty data structure */
    DSI_00_EMPTY(0x00, false, SitpEmptyCodec.class),
    /** Key wrapped with AES 128 */
    DSI_01_WRAPPING_AES_128(0x01, true, SitpKeyInformationCodec.class),
    /** Activate key */
    DSI_02_ACTIVATE_KEY(0x02, true, SitpActivateKeyCodec.class),
    /** Activate and deactivate encryption keys in one combined message */
    DSI_03_ACTIVATE_DEACTIVATE_KEYS_COMBINED(0x03, true, SitpActivateDeactivateKeysCodec.class),
    /** List of active encryption keys */
    DSI_21_ACTIVE_KEYS(0x21, false, SitpActiveKeysCodec.class),
    /** Status message */
    DSI_22_STATUS(0x22, false, SitpStatusCodec.class),
    /** List of active encryption keys with counters */
    DSI_23_ACTIVE_KEYS_WITH_COUNTER(0x23, false, SitpActiveKeysWithCounterCodec.class),
    /** Data structure encrypted with AES 128 */
    DSI_30_WRAPPING_AES_128(0x30, true, SitpDataContainerCodec.class),
    ;

    private final int value;
    /**
     * True for 0x01, 0x02, 0x03 and 0x30; these are the structures for which
     * SitpCodec.checkKeyMatch runs its checks.
     */
    private final boolean encrypted;
    private final Class<? extends SitpDataCodec<?>> handlerClass;

    private EnumSitpDataStructureIdentifier(final int value, final boolean encrypted, final Class<? extends SitpDataCodec<?>> handlerClass) {
        this.value = value;
        this.encrypted = encrypted;
        this.handlerClass = handlerClass;
    }

    /**
     * Compares v without masking, so callers pass a value already in 0..255, as decodeHeader does.
     * An unknown value gives null; decodeAs then finds no codec for it and throws
     * DSI_ERROR_UNKNOWN_DSI.
     */
    public static final EnumSitpDataStructureIdentifier fromValue(final int v) {
        for (@SuppressWarnings("hiding") final EnumSitpDataStructureIdentifier dsi : EnumSitpDataStructureIdentifier.values()) {
            if (dsi.value == v) {
                return dsi;
            }
        }

        return null;
    }

    public final int getValue() {
        return this.value;
    }

    public final boolean isEncrypted() {
        return encrypted;
    }

    private Class<? extends SitpDataCodec<?>> getHandlerClass() {
        return handlerClass;
    }
}
