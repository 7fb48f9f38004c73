/*
 * Frames SITP containers as an 8-byte header followed by content written or read by a per-DSI
 * codec. The header holds a two-byte little-endian length, a reserved byte, the block control
 * field, control flags, the DSI, the key id and the key version. encode picks the codec from the
 * command's DSI, serializes the data and prepends a header from buildHeader. decodeAs runs
 * decodeHeader, checks the length field, resolves block control field and DSI, turns an unexpected
 * status structure into an exception, checks the key, and lets the DSI's codec read the content.
 * The codec map is filled once in the private constructor and is read-only afterwards.
 */
package com.bridetra.metering.izar.module.internal.readout.sitp;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.EnumSitpStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.ISitpData;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.SitpKeyInformation;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.readout.sitp.codec.SitpActiveKeysCodec;
import com.bridetra.metering.izar.module.internal.readout.sitp.codec.SitpActiveKeysWithCounterCodec;
import com.bridetra.metering.izar.module.internal.readout.sitp.codec.SitpActivateDeactivateKeysCodec;
import com.bridetra.metering.izar.module.internal.readout.sitp.codec.SitpDataCodec;
import com.bridetra.metering.izar.module.internal.readout.sitp.codec.SitpDataContainerCodec;
import com.bridetra.metering.izar.module.internal.readout.sitp.codec.SitpEmptyCodec;
import com.bridetra.metering.izar.module.internal.readout.sitp.codec.SitpKeyInformationCodec;
import com.bridetra.metering.izar.module.internal.readout.sitp.codec.SitpStatusCodec;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SitpCodec {
    private static final Logger log = LoggerFactory.getLogger(SitpCodec.class);

    public static final SitpCodec INSTANCE = new SitpCodec();

    /**
     * Header size in bytes. The length field counts header plus content minus its own two bytes.
     */
    private static int headerLength = 8;

    private final Map<EnumSitpDataStructureIdentifier, SitpDataCodec<?>> codecs;

    /**
     * Only the DSIs put here have codecs. Any other, such as DSI_02_ACTIVATE_KEY, makes encode and
     * decodeAs fail with DSI_ERROR_UNKNOWN_DSI.
     */
    private SitpCodec() {
        final EnumMap<EnumSitpDataStructureIdentifier, SitpDataCodec<?>> codecMap = new EnumMap<EnumSitpDataStructureIdentifier, SitpDataCodec<?>>(
                EnumSitpDataStructureIdentifier.class);

        codecMap.put(EnumSitpDataStructureIdentifier.DSI_00_EMPTY, new SitpEmptyCodec());
        codecMap.put(EnumSitpDataStructureIdentifier.DSI_01_WRAPPING_AES_128, new SitpKeyInformationCodec());
        codecMap.put(EnumSitpDataStructureIdentifier.DSI_03_ACTIVATE_DEACTIVATE_KEYS_COMBINED, new SitpActivateDeactivateKeysCodec());
        codecMap.put(EnumSitpDataStructureIdentifier.DSI_21_ACTIVE_KEYS, new SitpActiveKeysCodec());
        codecMap.put(EnumSitpDataStructureIdentifier.DSI_22_STATUS, new SitpStatusCodec());
        codecMap.put(EnumSitpDataStructureIdentifier.DSI_23_ACTIVE_KEYS_WITH_COUNTER, new SitpActiveKeysWithCounterCodec());
        codecMap.put(EnumSitpDataStructureIdentifier.DSI_30_WRAPPING_AES_128, new SitpDataContainerCodec());

        codecs = Collections.unmodifiableMap(codecMap);
    }

    @SuppressWarnings("unused")
    private HexString encodeEmpty(final EnumSitpBlockControlField bcf) throws SitpException {
        if (bcf.getDataStructureIdentifier() != EnumSitpDataStructureIdentifier.DSI_00_EMPTY) {
            throw new SitpException(EnumSitpStatus.DSI_ERROR_MISMATCH_BCF);
        }

        return this.encode(bcf, null, null);
    }

    @SuppressWarnings("unused")
    private <T extends ISitpData> HexString encodeData(final EnumSitpBlockControlField bcf, final T data) throws SitpException {
        return this.encode(bcf, data, null);
    }

    public final <T extends ISitpData> HexString encode(final EnumSitpBlockControlField bcf, final T data, final SitpKeyInformation keyInfo)
            throws SitpException {
        // The command's request-side DSI selects the codec, and the header gets the plain BCF
        // value, not the high-bit byte. The unchecked cast depends on the map pairing each DSI
        // with a codec for the matching data type.
        final EnumSitpDataStructureIdentifier dsi = bcf.getDataStructureIdentifier();

        @SuppressWarnings("unchecked")
        final SitpDataCodec<T> codec = (SitpDataCodec<T>) this.codecs.get(dsi);

        if (codec == null) {
            throw new SitpException(EnumSitpStatus.DSI_ERROR_UNKNOWN_DSI);
        }

        // Content is serialized first so its byte count can go into the length field; keyInfo is
        // also handed to the codec.
        final HexString content = codec.serialize(data, keyInfo);
        return HexString.concatenate(buildHeader(content.getByteCount(), bcf.getDataStructureIdentifier().isEncrypted(), bcf.getValue(),
                bcf.getDataStructureIdentifier().getValue(), keyInfo), content);
    }

    /**
     * Acts only for DSIs flagged encrypted; a null or unencrypted DSI passes. Otherwise the key
     * information and its key must be non-null, and its id and version must equal the header's.
     * Any failure throws DSI_ERROR_UNKNOWN_INVALID_KEY_ID_VERSION.
     */
    private static void checkKeyMatch(final EnumSitpDataStructureIdentifier dsi, final SitpKeyInformation keyInformation,
                                      final SitpHeader header) throws SitpException {
        if (dsi != null && dsi.isEncrypted()) {
            if (keyInformation == null) {
                log.error("Data structure is encrypted but no key information is given");
                throw new SitpException(EnumSitpStatus.DSI_ERROR_UNKNOWN_INVALID_KEY_ID_VERSION);
            }

            if (keyInformation.getKey() == null) {
                log.error("Data structure is encrypted but no encryption key is given");
                throw new SitpException(EnumSitpStatus.DSI_ERROR_UNKNOWN_INVALID_KEY_ID_VERSION);
            }

            if (keyInformation.getKeyId() != header.getKeyId() || keyInformation.getKeyVersion() != header.getKeyVersion()) {
                log.error("Given key (id {}, version {}) not matching data structure's required key (id {}, version {})",
                          keyInformation.getKeyId(), keyInformation.getKeyVersion(), header.getKeyId(), header.getKeyVersion());
                throw new SitpException(EnumSitpStatus.DSI_ERROR_UNKNOWN_INVALID_KEY_ID_VERSION);
            }
        }
    }

    public static SitpHeader decodeHeader(final HexString hexString) throws SitpException {
        if (hexString == null) {
            log.error("Given data is null");
            throw new SitpException(EnumSitpStatus.UNSPECIFIED);
        }

        // The full header is required. A container of exactly 8 header bytes has empty content.
        if (hexString.getByteCount() < headerLength) {
            log.error("Given hex data {} is too short for being an SITP container", hexString.getHumanReadableString());
            throw new SitpException(EnumSitpStatus.UNSPECIFIED);
        }

        final byte[] bytes = hexString.getByteArray();

        // Little-endian: bytes 0x16 0x00 give 22.
        final int dataLength = (bytes[0] & 0xFF) + ((bytes[1] & 0xFF) << 8);
        final int reserved = bytes[2] & 0xFF;

        final int bcf = bytes[3] & 0xFF;
        final int cf = bytes[4] & 0xFF;
        final int dsi = bytes[5] & 0xFF;

        final int keyId = bytes[6] & 0xFF;
        final int keyVersion = bytes[7] & 0xFF;

        // Content is every byte after the header, whatever the length field says; decodeAs
        // compares the two.
        final HexString content = new HexString(bytes, headerLength, bytes.length - headerLength);
        return new SitpHeader(dataLength, reserved, bcf, cf, dsi, keyId, keyVersion, content);
    }

    private static HexString buildHeader(final int length, final boolean encrypted, final int bcf, final int dsi,
                                         final SitpKeyInformation keyInformation) {
        // For 16 content bytes the length field is 16 + 8 - 2 = 22, written low byte 0x16 then
        // high byte 0x00; reserved and control flags are 0. Unencrypted DSIs get 0xFF for key id
        // and version, while an encrypted DSI needs a non-null keyInformation here.
        return new HexString((length + headerLength - 2) & 0xFF, ((length + headerLength - 2) >> 8) & 0xFF, 0, bcf, 0, dsi,
                (encrypted ? keyInformation.getKeyId() : 0xFF), (encrypted ? keyInformation.getKeyVersion() : 0xFF));
    }

    /**
     * Accepts any supported BCF and any data class with no key information, so only unencrypted
     * structures pass checkKeyMatch.
     */
    public final ISitpData decode(final HexString data) throws SitpException {
        return this.decodeWithKey(data, null);
    }

    public final ISitpData decodeWithKey(final HexString data, final SitpKeyInformation keyInformation) throws SitpException {
        return this.decodeAs(data, null, ISitpData.class, keyInformation);
    }

    @SuppressWarnings("unused")
    private <T extends ISitpData> T decodeAs(final HexString data, final EnumSitpBlockControlField bcf, final Class<T> clazz)
            throws SitpException {
        return this.decodeAs(data, bcf, clazz, null);
    }

    public final <T extends ISitpData> T decodeAs(final HexString data, final EnumSitpBlockControlField bcf, final Class<T> clazz,
                                            final SitpKeyInformation keyInformation) throws SitpException {
        final SitpHeader header = SitpCodec.decodeHeader(data);

        // the length field excludes its own two bytes
        final int dataLength = header.getContent().getByteCount() + headerLength - 2;
        // Example: 16 content bytes need a length field of 22; any other value gives
        // DATA_ERROR_UNSPECIFIED.
        if (dataLength != header.getLength()) {
            log.error("SITP header defined length {} but content has length {}", dataLength, header.getLength());
            throw new SitpException(EnumSitpStatus.DATA_ERROR_UNSPECIFIED);
        }

        boolean encrypted = true;
        // The high-bit lookup runs first, and encrypted stays true only when it matches. Header
        // byte 0x88 gives KEY_GET_ACTIVE with encrypted true; 0x08 gives the same constant with
        // encrypted false.
        EnumSitpBlockControlField encryptedBcf = EnumSitpBlockControlField.fromEncryptedValue(header.getBlockControlField());

        if (encryptedBcf == null) {
            encryptedBcf = EnumSitpBlockControlField.fromValue(header.getBlockControlField());
            encrypted = false;
        }

        if (encryptedBcf == null) {
            log.error("No supported BCF found for byte {}", header.getBlockControlField());
            throw new SitpException(EnumSitpStatus.DSI_ERROR_MISMATCH_BCF);
        }

        // A null bcf skips this check, so any supported field is accepted.
        if (bcf != null && encryptedBcf != bcf) {
            log.error("Found block control field {} does not match expected one {}.", encryptedBcf, bcf);
            throw new SitpException(EnumSitpStatus.DSI_ERROR_MISMATCH_BCF);
        }

        final EnumSitpDataStructureIdentifier dsi = EnumSitpDataStructureIdentifier.fromValue(header.getDataStructureId());

        // For the high-bit byte the header must carry the status identifier: 0x88 expects
        // DSI_21_ACTIVE_KEYS and 0x81 expects DSI_22_STATUS. For the plain byte it must carry the
        // request DSI.
        final EnumSitpDataStructureIdentifier expectedDsi = (encrypted ? encryptedBcf.getStatusIdentifier() : encryptedBcf
                .getDataStructureIdentifier());

        if (expectedDsi != dsi) {
            // A status structure found where other data was expected is decoded and thrown as a
            // SitpException carrying that status.
            if (dsi == EnumSitpDataStructureIdentifier.DSI_22_STATUS) {
                @SuppressWarnings("unchecked")
                final SitpDataCodec<EnumSitpStatus> codec = (SitpDataCodec<EnumSitpStatus>) this.codecs
                        .get(EnumSitpDataStructureIdentifier.DSI_22_STATUS);
                final EnumSitpStatus status = codec.deserialize(header.getContent(), null);

                log.error("Instead of data, got status message: {}", status);
                throw new SitpException(status);
            } else {
                // Any other mismatch is only logged, and decoding goes on with the DSI actually
                // found in the header.
                if (log.isErrorEnabled()) {
                    log.error("Unexpected dsi 0x{} found", Integer.toHexString(header.getDataStructureId()));
                }
            }
        }

        // The key is checked against the DSI from the header, not the expected one.
        checkKeyMatch(dsi, keyInformation, header);

        @SuppressWarnings("unchecked")
        final SitpDataCodec<T> codec = (SitpDataCodec<T>) this.codecs.get(dsi);

        // Fails when the header DSI is unknown (null) or has no codec, or when the codec's data
        // class is neither clazz nor a subtype of it.
        if (codec == null || !clazz.isAssignableFrom(codec.getDataClass())) {
            log.error("No handler found for DSI {} with data object class {}.", dsi, clazz);
            throw new SitpException(EnumSitpStatus.DSI_ERROR_UNKNOWN_DSI);
        }

        // keyInformation is passed on so codecs of encrypted structures receive the key that
        // checkKeyMatch accepted.
        return codec.deserialize(header.getContent(), keyInformation);
    }

    /**
     * Holds the decoded header fields and the content after them. The no-argument constructor
     * leaves every number 0 and content null.
     */
    public static class SitpHeader {
        private int length;
        private int reserved;
        private int blockControlField;
        private int controlFlags;
        private int dataStructureId;
        private int keyId;
        private int keyVersion;
        private HexString content;
        private static String frameCounterName = "frameCounter";
        private static String framePortName = "framePort";

        public SitpHeader(final int length, final int reserved, final int bcf, final int cf, final int dsi, final int keyId,
                final int keyVersion, final HexString content) {
            this.length = length;
            this.reserved = reserved;
            this.blockControlField = bcf;
            this.controlFlags = cf;
            this.dataStructureId = dsi;
            this.keyId = keyId;
            this.keyVersion = keyVersion;

            this.content = content;
        }

        public final int getLength() {
            return length;
        }

        private int getReserved() {
            return reserved;
        }

        public final int getBlockControlField() {
            return blockControlField;
        }

        private int getControlFlags() {
            return controlFlags;
        }

        public final int getDataStructureId() {
            return dataStructureId;
        }

        public final int getKeyId() {
            return keyId;
        }

        public final int getKeyVersion() {
            return keyVersion;
        }

        public final HexString getContent() {
            return content;
        }

        public SitpHeader() {

        }
    }
}
