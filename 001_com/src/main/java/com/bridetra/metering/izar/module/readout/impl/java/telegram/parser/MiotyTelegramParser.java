/*
 * Reads the part of a mioty telegram that follows its head and turns its payload into parsed
 * reading data. parsePostHead checks the CI byte and, for value 122, hands a short header to
 * parseTelegram; other values are only logged. parseTelegram reads the access number, status byte
 * and config field for the given header type and sets error, alarm, manufacturer and meter id on
 * the frame description. decryptPayload then uses the config field's encryption mode to decrypt or
 * pass the payload through, records parsing level and encryption status, and gives the clear bytes
 * to the M-Bus parser. All results go into the passed reading data, and the OMS license feature
 * decides whether payload work happens at all.
 */
package com.bridetra.metering.izar.module.readout.impl.java.telegram.parser;

import com.bridetra.metering.izar.license.api.Feature;
import com.bridetra.metering.izar.license.api.LicenseService;
import com.bridetra.metering.izar.module.common.api.v1r0.EnumTelegramType;
import com.bridetra.metering.izar.module.common.api.v1r0.common.Identifiable;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.mbus.Manufacturer;
import com.bridetra.metering.izar.module.common.api.v1r0.mbus.MbusSecondaryAddress;
import com.bridetra.metering.izar.module.internal.readout.address.sensor.MbusAddress;
import com.bridetra.metering.izar.module.internal.readout.address.sensor.MbusManufacturerSpecificAddress;
import com.bridetra.metering.izar.module.internal.readout.address.SensorAddress;
import com.bridetra.metering.izar.module.internal.readout.bean.EncryptedConfigField;
import com.bridetra.metering.izar.module.internal.readout.mbus.MbusTelegramParser;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EUI64;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumEncryptionMode;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumEncryptionStatus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumMBusHeaderType;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumParsingLevel;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractConfigField;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMioty;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.Afl;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.plugin.IMiotyDevicePluginSPI;
import com.bridetra.metering.izar.system.data.catalog.DeviceCatalog;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no fields of its own, so the single shared INSTANCE can serve all telegrams; the private
 * constructor keeps it the only one.
 */
public final class MiotyTelegramParser
implements IMiotyDevicePluginSPI.IDefaultPostHeadParser {
    private static final Logger LOG = LoggerFactory.getLogger(MiotyTelegramParser.class);
    public static final MiotyTelegramParser INSTANCE = new MiotyTelegramParser();

    private MiotyTelegramParser() {
    }

    @Override
    public final <T extends AbstractFrameDesc> AbstractReadingData<T, ISemanticValue> parsePostHead(AbstractReadingData<T, ISemanticValue> rd, byte[] frame, int postheadPtr, IReadoutDecryptSPI decryptor) {
        // Masking gives the unsigned value 0..255, so a CI byte of 0x7A compares equal to 122
        // instead of being a negative byte.
        int ci = frame[postheadPtr] & 0xFF;
        AbstractFrameDesc afd = rd.getFrameDescription();
        // Frame descriptions that are not mioty get a freshly built EUI64, whose uid later feeds
        // the short-header IV prefix.
        EUI64 eui = afd instanceof AbstractFrameDescMioty ? ((AbstractFrameDescMioty)afd).getEpEui() : new EUI64();
        switch (ci) {
            case 122: {
                // the short header is read from the byte right after the CI byte
                this.parseTelegram(frame, postheadPtr + 1, rd, eui, null, EnumMBusHeaderType.SHRT, -1, false, decryptor);
                break;
            }
            default: {
                LOG.warn("Unsupported CI-Field {}", (Object)HexString.getString(ci));
            }
        }
        return rd;
    }

    /**
     * ctrlAddrAccessPtr indexes the first header byte; the header type picks the byte layout, and
     * for all three named types the header values are written to afd before the license check.
     */
    private <T extends AbstractFrameDesc> void parseTelegram(byte[] frame, int ctrlAddrAccessPtr, AbstractReadingData<T, ISemanticValue> rd, EUI64 eui, Afl afl, EnumMBusHeaderType headerType, int availableMBusLen, boolean containsMaxFramesField, IReadoutDecryptSPI decryptor) {
        EncryptedConfigField configField = null;
        int contentPtr = ctrlAddrAccessPtr;
        T afd = rd.getFrameDescription();
        LicenseService licenseService = LicenseService.getInstance();
        switch (headerType) {
            case LONG: {
                // Long layout as used here: bytes 0-3 identification, 4-5 manufacturer, 6-7 two
                // further address bytes, 8 access number, 9 status, 10 onward config field.
                if (frame.length >= 12) {
                    byte[] secondaryAddrPart1 = new byte[]{frame[contentPtr], frame[contentPtr + 1], frame[contentPtr + 2], frame[contentPtr + 3], frame[contentPtr + 6], frame[contentPtr + 7]};
                    byte[] secondaryAddrPart2 = new byte[]{frame[contentPtr + 4], frame[contentPtr + 5]};
                    String manufacturerName = Manufacturer.extractManufacturer(frame, contentPtr + 4);
                    String manufacturer = DeviceCatalog.INSTANCE.getDeviceAttribute(manufacturerName);
                    afd.setManufacturerName(manufacturer);
                    SensorAddress newMeterId;
                    // With the manufacturer-specific bit set, the address is kept as raw parts and
                    // no meter name is looked up.
                    if (Manufacturer.isManufacturerSpecificBitSet(secondaryAddrPart2)) {
                        newMeterId = new MbusManufacturerSpecificAddress(secondaryAddrPart2, secondaryAddrPart1);
                    } else {
                        MbusSecondaryAddress mbusSecondaryAddress = new MbusSecondaryAddress(secondaryAddrPart2, new byte[]{secondaryAddrPart1[0], secondaryAddrPart1[1], secondaryAddrPart1[2], secondaryAddrPart1[3]}, secondaryAddrPart1[5], secondaryAddrPart1[4]);
                        newMeterId = new MbusAddress(mbusSecondaryAddress);
                        String mbusMeterName = DeviceCatalog.INSTANCE.getDeviceTypeAttributeByNumber(mbusSecondaryAddress.getManufacturer().getManufacturerId(), mbusSecondaryAddress.getVersion() & 0xFF);
                        afd.setMeterName(mbusMeterName);
                    }
                    Identifiable oldMeterId;
                    // An existing meter id becomes the parent of the new one, so the outer address
                    // stays linked to this inner one.
                    if ((oldMeterId = afd.getMeterId()) != null) {
                        newMeterId.setParent(oldMeterId);
                    }
                    afd.setMeterId(newMeterId);
                    byte stscfgl = frame[contentPtr + 9];
                    // Any non-zero status marks an error, but alarm needs both low bits: 0x01
                    // gives error only, 0x03 gives error and alarm.
                    afd.setWithError(stscfgl != 0);
                    afd.setWithAlarm((stscfgl & 3) == 3);
                    configField = new EncryptedConfigField(frame, contentPtr + 10, -1);
                    // Without the feature only the header is kept; break leaves the switch, so the
                    // payload is neither decrypted nor parsed.
                    if (!licenseService.hasFeature(Feature.INTERPRET_OMS)) {
                        rd.setFrameParsingLevel(EnumParsingLevel.HEAD_ONLY);
                        break;
                    }
                    byte accessNumber = frame[contentPtr + 8];
                    // Builds the 8-byte IV prefix as manufacturer bytes 4-5 first, then bytes 0-3,
                    // 6 and 7 in that order.
                    byte[] address = new byte[8];
                    System.arraycopy(secondaryAddrPart2, 0, address, 0, 2);
                    System.arraycopy(secondaryAddrPart1, 0, address, 2, 6);
                    // The payload starts right after the config field, so its size must be read
                    // before the offset is known.
                    this.decryptPayload(frame, contentPtr + 10 + configField.getSize(), rd, afd, configField, afl, accessNumber, address, decryptor);
                }
                break;
            }
            case SHRT: {
                // Short layout: byte 0 access number, byte 1 status, config field from byte 2,
                // payload after it.
                if (frame.length > 4) {
                    configField = new EncryptedConfigField(frame, contentPtr + 2, -1);
                    byte stscfgs = frame[contentPtr + 1];
                    afd.setWithError(stscfgs != 0);
                    afd.setWithAlarm((stscfgs & 3) == 3);
                    if (!licenseService.hasFeature(Feature.INTERPRET_OMS)) {
                        rd.setFrameParsingLevel(EnumParsingLevel.HEAD_ONLY);
                        break;
                    }
                    // The endpoint EUI, converted from hex, supplies the IV prefix; decryptPayload
                    // copies 8 bytes from it, so it must hold at least 8.
                    byte[] address = HexString.getByteArray(eui.getUid());
                    byte accessNumber = frame[contentPtr];
                    this.decryptPayload(frame, contentPtr + 2 + configField.getSize(), rd, afd, configField, afl, accessNumber, address, decryptor);
                }
                break;
            }
            case NONE: {
                if (!licenseService.hasFeature(Feature.INTERPRET_OMS)) {
                    rd.setFrameParsingLevel(EnumParsingLevel.HEAD_ONLY);
                    break;
                }
                // With no header there is no config field, so decryptPayload treats the whole rest
                // of the frame as clear text; access number 0 is a placeholder never used on that
                // path.
                byte accessNumber = 0;
                byte[] address = HexString.getByteArray(eui.getUid());
                this.decryptPayload(frame, contentPtr, rd, afd, null, afl, accessNumber, address, decryptor);
                break;
            }
            // Any other header type stops at head level without touching the payload.
            default: {
                rd.setFrameParsingLevel(EnumParsingLevel.HEAD_ONLY);
            }
        }
    }

    /**
     * Takes everything from payloadPtr to the end of the frame as payload, picks a branch by
     * encryption mode and sets the parsing level and usually the encryption status before parsing.
     */
    private <T extends AbstractFrameDesc> void decryptPayload(byte[] frame, int payloadPtr, AbstractReadingData<T, ISemanticValue> rd, T afd, AbstractConfigField configField, Afl afl, byte accessNumber, byte[] initializationVectorLastBytes, IReadoutDecryptSPI decryptor) {
        byte[] clearPayload;
        byte[] encryptedPayload;
        // A pointer at or past the frame end yields an empty payload instead of a negative array
        // size.
        encryptedPayload = frame.length - payloadPtr <= 0 ? new byte[]{} : new byte[frame.length - payloadPtr];
        if (encryptedPayload.length > 0) {
            System.arraycopy(frame, payloadPtr, encryptedPayload, 0, encryptedPayload.length);
        }
        int encryptedLen = 0;
        Integer blockCount = null;
        EnumEncryptionMode encryptionMode = null;
        // A missing config field leaves the mode null, which takes the clear-text branch below.
        if (configField != null) {
            blockCount = configField.getEncryptionBlockCount();
            encryptionMode = configField.getEncryptionMode();
        }
        if (encryptionMode != null) {
            switch (encryptionMode) {
                case NONE: {
                    clearPayload = encryptedPayload;
                    rd.setFrameParsingLevel(EnumParsingLevel.FULL_CLEARTEXT);
                    afd.setEncryptionStatus(EnumEncryptionStatus.NOT_ENCRYPTED);
                    break;
                }
                case AES_CBC_IV: {
                    // Without a block count or a decryptor nothing can be decrypted; clearPayload
                    // stays null, so no M-Bus parsing follows.
                    if (blockCount == null || decryptor == null) {
                        clearPayload = null;
                        rd.setFrameParsingLevel(EnumParsingLevel.HEAD_NOKEY);
                        break;
                    }
                    // Zero encrypted blocks means the payload is already readable as it stands.
                    if (blockCount == 0) {
                        clearPayload = encryptedPayload;
                        rd.setFrameParsingLevel(EnumParsingLevel.FULL_CLEARTEXT);
                        afd.setEncryptionStatus(EnumEncryptionStatus.NOT_ENCRYPTED);
                        break;
                    }
                    // blockCount << 4 is blocks times 16 bytes: 2 blocks with a 40-byte payload
                    // gives 32, not 40, so it counts as partly encrypted.
                    afd.setEncryptionStatus(encryptedPayload.length == blockCount << 4 ? EnumEncryptionStatus.ENCRYPTED : EnumEncryptionStatus.PARTIAL_ENCRYPTED);
                    byte[] iv = new byte[16];
                    System.arraycopy(initializationVectorLastBytes, 0, iv, 0, 8);
                    // IV is the 8 address bytes followed by the access number repeated eight
                    // times, e.g. access 0x5A fills bytes 8-15 with 0x5A.
                    Arrays.fill(iv, 8, 16, accessNumber);
                    clearPayload = decryptor.decryptAes128CBC(encryptedPayload, blockCount, afd.getMeterId(), iv);
                    // A null result means no key: with a clear tail present the level is
                    // PARTIAL_NOKEY, otherwise HEAD_NOKEY.
                    if (clearPayload == null && afd.getEncryptionStatus() == EnumEncryptionStatus.PARTIAL_ENCRYPTED) {
                        rd.setFrameParsingLevel(EnumParsingLevel.PARTIAL_NOKEY);
                    } else if (clearPayload == null) {
                        rd.setFrameParsingLevel(EnumParsingLevel.HEAD_NOKEY);
                    } else {
                        rd.setFrameParsingLevel(EnumParsingLevel.FULL_CIPHERED);
                    }
                    // encryptedLen marks where decrypted bytes end and the clear tail begins for
                    // the merge below.
                    encryptedLen = blockCount * 16;
                    break;
                }
                case AES_CBC_KDF: {
                    if (blockCount == null || decryptor == null) {
                        clearPayload = null;
                        rd.setFrameParsingLevel(EnumParsingLevel.HEAD_NOKEY);
                        break;
                    }
                    if (blockCount == 0) {
                        clearPayload = encryptedPayload;
                        rd.setFrameParsingLevel(EnumParsingLevel.FULL_CLEARTEXT);
                        afd.setEncryptionStatus(EnumEncryptionStatus.NOT_ENCRYPTED);
                        break;
                    }
                    afd.setEncryptionStatus(encryptedPayload.length == blockCount << 4 ? EnumEncryptionStatus.ENCRYPTED : EnumEncryptionStatus.PARTIAL_ENCRYPTED);
                    byte[] tmpInit = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                    byte[] kdfBuffer = new byte[4];
                    // The last argument is 16 for security information transfer frames and 0 for
                    // all others; frame, config field and AFL are passed for the decryptor's own
                    // use.
                    clearPayload = decryptor.decryptAes128CBC_KDF(encryptedPayload, blockCount, afd.getMeterId(), tmpInit, frame, configField, afl, kdfBuffer, afd.getFrameType() == EnumTelegramType.SECURITY_INFORMATION_TRANSFER ? 16 : 0);
                    if (clearPayload == null && afd.getEncryptionStatus() == EnumEncryptionStatus.PARTIAL_ENCRYPTED) {
                        rd.setFrameParsingLevel(EnumParsingLevel.PARTIAL_NOKEY);
                    } else if (clearPayload == null) {
                        rd.setFrameParsingLevel(EnumParsingLevel.HEAD_NOKEY);
                    } else {
                        rd.setFrameParsingLevel(EnumParsingLevel.FULL_CIPHERED);
                    }
                    encryptedLen = blockCount * 16;
                    break;
                }
                default: {
                    // An encryption mode not handled above yields head level with no payload.
                    clearPayload = null;
                    rd.setFrameParsingLevel(EnumParsingLevel.HEAD_NOKEY);
                }
            }
        } else {
            clearPayload = encryptedPayload;
            rd.setFrameParsingLevel(EnumParsingLevel.FULL_CLEARTEXT);
            afd.setEncryptionStatus(EnumEncryptionStatus.NOT_ENCRYPTED);
        }
        // A partly encrypted payload is rebuilt: 40 bytes with 2 blocks become the first 32
        // decrypted bytes plus the last 8 original bytes; if decryption failed only the clear tail
        // remains to parse.
        if (afd.getEncryptionStatus() == EnumEncryptionStatus.PARTIAL_ENCRYPTED) {
            HexString decClearText = new HexString(new byte[0]);
            if (clearPayload != null) {
                decClearText.append(new HexString(Arrays.copyOfRange(clearPayload, 0, encryptedLen)));
            }
            // A payload no longer than the encrypted part, e.g. 20 bytes for 2 blocks, has no
            // clear tail and is flagged as a format error.
            if (encryptedLen < encryptedPayload.length) {
                decClearText.append(new HexString(Arrays.copyOfRange(encryptedPayload, encryptedLen, encryptedPayload.length)));
            } else {
                LOG.warn("Expected {} encrypted bytes but there are only {} available.", (Object)encryptedLen, (Object)encryptedPayload.length);
                rd.setFrameFormatError(true);
            }
            clearPayload = decClearText.getByteArray();
        }
        if (clearPayload != null) {
            // Parsing failures are caught so the header data already set on rd survives, with the
            // format error flag raised instead.
            try {
                MbusTelegramParser.INSTANCE.parseFrame(clearPayload, rd);
            }
            catch (Exception ex) {
                // The raw frame and the clear payload go to the log only at debug level.
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Error while parsing telegram");
                    LOG.debug(" - {}", (Object)HexString.getString(rd.getRawMessage().getRawFrame()));
                    LOG.debug(" - {}", (Object)HexString.getString(clearPayload));
                    LOG.debug(ex.getMessage(), (Throwable)ex);
                }
                rd.setFrameFormatError(true);
            }
        }
    }

    /**
     * Returns a copy of the bytes from postheadPtr to the end, or an empty array when the pointer
     * is at or past the end.
     */
    private static byte[] copyTail(byte[] frame, int postheadPtr) {
        int len = frame.length - postheadPtr;
        byte[] tail = len <= 0 ? new byte[]{} : new byte[len];
        if (tail.length > 0) {
            System.arraycopy(frame, postheadPtr, tail, 0, tail.length);
        }
        return tail;
    }
}
