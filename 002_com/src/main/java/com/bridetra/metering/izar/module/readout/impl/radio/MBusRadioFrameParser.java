/*
 * Reads a wireless M-Bus telegram whose header byte sits at index 10. It first steps past an
 * optional extended link layer block and an optional additional field block, then classifies the
 * frame by that header byte and fills the frame description held in the passed result. For long
 * and short headers it reads the address, status and configuration field. When interpretation is
 * requested and licensed, decryptAndInterpret picks a decryption path from the configuration
 * field's encryption mode, calls the decrypt service and hands the bytes to BlockParser. The
 * result's parsingLevel records how far the parse got, and no state is kept between calls.
 */
package com.bridetra.metering.izar.module.readout.impl.radio;

import com.bridetra.metering.izar.license.api.Feature;
import com.bridetra.metering.izar.license.lic.License;
import com.bridetra.metering.izar.module.common.api.v1r0.EnumTelegramType;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.readout.frame.FrameResult;
import com.bridetra.metering.izar.module.internal.readout.frame.MBusConfigField;
import com.bridetra.metering.izar.module.internal.readout.parser.BlockParser;
import com.bridetra.metering.izar.module.internal.readout.parser.DecodeException;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.base.DeviceState;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumEncryptionStatus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumFrameContentType;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumMBusHeaderType;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumParsingLevel;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractConfigField;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusRadio;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.HeadInterpreterHelper;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Singleton parser; per-call values live only in locals and in the FrameResult passed by the
 * caller.
 */
public final class MBusRadioFrameParser
{
    private static final Logger logger = LoggerFactory.getLogger(MBusRadioFrameParser.class);

    /**
     * Shared instance; the private constructor makes this the only way to reach parse.
     */
    public static final MBusRadioFrameParser INSTANCE = new MBusRadioFrameParser();
    /**
     * Header values classed as OPEN_METERING_TO_METER; 0x7A and 0x72 are tested before this set,
     * and neither is in it.
     */
    private static Set<Integer> toMeterTypeCodes = Collections.unmodifiableSet(new HashSet<> //
            (Arrays.asList(new Integer[] //
            { 0x50, 0x51, 0x53, 0x54, 0x55, 0x5A, 0x5B, 0x60, 0x61, 0x64, 0x65, 0x6C, 0x6D, 0x80, 0x83, 0x84, 0x85,
                    0xC0, 0xC3 })));

    /**
     * Header codes that open an extended link layer block: 0x8C is followed by an access number
     * and 2 more bytes, 0x8E by an access number and 10 more bytes.
     */
    public static final Set<Integer> ellHeaderCodes = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList(new Integer[] { 0x8C, 0x8E })));

    private static final Set<Integer> longHeaderRadioOnly = Collections
            .unmodifiableSet(new HashSet<>(Arrays.asList(new Integer[] { 0x81, 0x82, 0x89 })));

    // Additional field length (AHL or AFL)
    public static final Set<Integer> aflHeaderCodes = Collections
            .unmodifiableSet(new HashSet<>(Arrays.asList(new Integer[] { 0x90 })));

    /**
     * Header values classed as OPEN_METERING_ERROR.
     */
    private static Set<Integer> errorTypeCodes = Collections
            .unmodifiableSet(new HashSet<>(Arrays.asList(new Integer[] { 0x6e })));

    /**
     * Header values classed as OPEN_METERING_ALARM.
     */
    private static Set<Integer> alarmTypeCodes = Collections
            .unmodifiableSet(new HashSet<>(Arrays.asList(new Integer[] { 0x74 })));


    /**
     * CTOR
     */
    private MBusRadioFrameParser()
    {
        // Access as singleton via INSTANCE constant
    }

    /**
     * Parses an mbus frame into the frame result, which receives the parsed frame header, the frame type
     * and the parsing level for the content.
     * @param telegram
     *            Complete RF MBUS Frame
     * @param result
     *            Result object which receives the parsed frame
     * @param interpret
     *            switch to indicate if the telegram content should be parsed
     * @param readoutDecryptSPI
     *            service that can be used to decrypt the content
     * @throws DecodeException
     *             If any important issue happens.
     */
    public final void parse(final byte[] telegram, final FrameResult<AbstractFrameDescMBusRadio, SemanticValueMBus> result,
            final boolean interpret, final IReadoutDecryptSPI readoutDecryptSPI) throws DecodeException
    {
        // Every setter below writes into this description object inside result, so the caller
        // reads the parsed header from result.
        final AbstractFrameDescMBusRadio frame = result.getFrameDescription();
        // Filled before parsing starts, and again in the long-header branch once manufacturer and
        // address are known.
        DeviceState.fillMBusFrame(frame);

        // Bytes 0 to 9 are not read here; the first byte inspected is at index 10.
        int bufPtr = 10;

        // At least 11 bytes are needed to read the header byte at index 10.
        if (telegram.length <= bufPtr)
        {
            throw new DecodeException("Telegram too short...");
        }

        int header = telegram[bufPtr] & 0xff;
        // Stays -1 when no extended link layer block is present, and is then passed as -1 to
        // MBusConfigField.
        int accessNumber = -1;

        int bytesToCopy;

        // CHECK FOR 'EXTENDED LINK LAYER'
        if (ellHeaderCodes.contains(header))
        {
            // Size depends on header type
            bytesToCopy = (header == 0x8C) ? 2 : 10;
            // The code byte, the access number and the block must all fit; with bufPtr 10, 0x8C
            // needs at least 14 bytes and 0x8E at least 22.
            if (telegram.length < bufPtr + 2 + bytesToCopy)
            {
                throw new DecodeException("Telegram too short...");
            }

            // The access number is the byte right after the code byte.
            accessNumber = telegram[bufPtr + 1] & 0xff;
            // The stored block starts after the code byte and the access number.
            frame.setEll(telegram, bufPtr + 2, bytesToCopy);

            // Header bytes + data length
            bufPtr = bufPtr + 2 + bytesToCopy;
            // A telegram that ends right after this block returns with the ELL stored but no frame
            // type or parsing level set.
            if (bufPtr >= telegram.length)
            {
                return;
            }

            // The byte after the block is read as the next header, so an additional field block or
            // a frame header may follow.
            header = telegram[bufPtr] & 0xff;
        }

        // CHECK FOR 'ADDITIONAL FIELD LAYER'
        if (aflHeaderCodes.contains(header))
        {
            // The length byte after the code byte must be present.
            if (telegram.length <= bufPtr + 1)
            {
                throw new DecodeException("Telegram too short...");
            }

            // Read unsigned, so size ranges from 0 to 255; with bufPtr 14 and size 4, the block
            // covers bytes 16 to 19 and the next header is byte 20.
            int size = telegram[bufPtr + 1] & 0xff;

            int nextPtr = bufPtr + 2;
            frame.setAflStart(bufPtr);
            // ArrayUtils.subarray clamps the end to the array length, so a size past the end gives
            // a shorter array, and the check below then returns.
            frame.setAfl(ArrayUtils.subarray(telegram, nextPtr, nextPtr + size));

            bufPtr = nextPtr + size;
            // Nothing follows the block, so the method returns with only the link-layer parts
            // filled in.
            if (bufPtr >= telegram.length)
            {
                return;
            }

            header = telegram[bufPtr] & 0xff;
        }

        // check for unusual type 0x70
        if (header == 0x70)
        {
            final byte[] mf;
            // A 0x70 header is handled apart from the chain below and always flags both error and
            // alarm.
            frame.setFrameType(EnumTelegramType.OPEN_METERING_ERROR);
            frame.setTelegramContentType(EnumFrameContentType.STANDARD);
            frame.setWithError(true);
            frame.setWithAlarm(true);
            // The two error flag bytes sit at offsets 5 and 6 from the header, so more than six
            // bytes from the header are needed.
            if (telegram.length - bufPtr > 6)
            {
                // Error flag bytes
                mf = new byte[] { telegram[bufPtr + 5], telegram[bufPtr + 6] };
                frame.setErrorFlagBytes(HexString.getString(mf));
                // frameOk is not set in this branch, only the parsing level.
                result.parsingLevel = EnumParsingLevel.FULL_CLEARTEXT;
            }
            else
            {
                // Short frame without error flag bytes
                result.frameOk = true;
                // Without flag bytes the frame is marked ok and only the head is reported.
                result.parsingLevel = EnumParsingLevel.HEAD_ONLY;
            }

            return;
        }

        // The first matching test wins, and any header matched by none of them becomes
        // OPEN_METERING_OTHER.
        if (header == 0x7A)
        {
            frame.setFrameType(EnumTelegramType.OPEN_METERING_SHORT);
        }
        else if (header == 0x72)
        {
            frame.setFrameType(EnumTelegramType.OPEN_METERING_LONG);
        }
        else if (toMeterTypeCodes.contains(header))
        {
            frame.setFrameType(EnumTelegramType.OPEN_METERING_TO_METER);
        }
        else if (errorTypeCodes.contains(header))
        {
            frame.setFrameType(EnumTelegramType.OPEN_METERING_ERROR);
        }
        else if (alarmTypeCodes.contains(header))
        {
            frame.setFrameType(EnumTelegramType.OPEN_METERING_ALARM);
        }
        else
        {
            frame.setFrameType(EnumTelegramType.OPEN_METERING_OTHER);
        }

        // The helper's header type, not the frame type set above, picks which byte layout is read
        // next.
        EnumMBusHeaderType headeType = HeadInterpreterHelper.getMBusHeaderType(header);

        switch (headeType)
        {
            case LONG:
                // Layout from the header: address bytes at +1..+4, manufacturer at +5..+6, two
                // more address bytes at +7..+8, access number at +9, status at +10, configuration
                // field from +11; with bufPtr 10 the telegram needs at least 23 bytes.
                if (telegram.length - bufPtr > 12)
                {
                    // Six address bytes: the four before the manufacturer field and the two after
                    // it.
                    final byte[] deviceID = new byte[6];

                    deviceID[0] = telegram[bufPtr + 1]; // Device ID 4 bytes
                    deviceID[1] = telegram[bufPtr + 2];
                    deviceID[2] = telegram[bufPtr + 3];
                    deviceID[3] = telegram[bufPtr + 4];
                    deviceID[4] = telegram[bufPtr + 7]; // Skip manufacturer (index 5 & 6)
                    deviceID[5] = telegram[bufPtr + 8];
                    frame.setMField(telegram, bufPtr + 5, 2); // Manufacturer index 2 bytes
                    frame.setAFieldSecondaryAddress(deviceID); // Device ID 6 bytes

                    // Filled again now that manufacturer and address are set on the frame.
                    DeviceState.fillMBusFrame(frame);
                    // Error flag bytes
                    byte[] mf = new byte[] { telegram[bufPtr + 10] };

                    frame.setErrorFlagBytes(HexString.getString(mf));
                    // Any non-zero status byte counts as an error.
                    frame.setWithError(telegram[bufPtr + 10] != 0);
                    // Alarm needs both low bits set: 0x03 or 0x07 flag an alarm, 0x01 flags only
                    // an error.
                    frame.setWithAlarm((telegram[bufPtr + 10] & 0x3) == 0x3);
                    // Get configuration field
                    final MBusConfigField cf = new MBusConfigField(telegram, bufPtr + 11, accessNumber);

                    // Built from bytes starting at +11, using the access number from the ELL
                    // block, or -1 without one.
                    frame.setConfigurationField(cf);
                    frame.setTelegramContentType(cf.contentType);
                    frame.setSynchronizeFrame(cf.synchronizeFrame);

                    // Content is only decrypted and parsed when the caller asks and the license
                    // has INTERPRET_OMS; otherwise only the head is reported.
                    if (interpret && License.getInstance().hasFeature(Feature.INTERPRET_OMS))
                    {
                        // Content starts right after the configuration field; the access number
                        // passed here is the header's own byte at +9, not the ELL one.
                        decryptAndInterpret(telegram, bufPtr + 11 + cf.getSize(), telegram[bufPtr + 9], result, frame,
                                readoutDecryptSPI);
                    }
                    else
                    {
                        result.parsingLevel = EnumParsingLevel.HEAD_ONLY;
                    }
                }
                else
                {
                    throw new DecodeException("Telegram too short...");
                }
                break;
            case SHRT:
                // Short layout: access number at +1, status at +2, configuration field from +3; a
                // shorter telegram leaves no configuration field and no parsing level, and throws
                // nothing.
                if (telegram.length - bufPtr > 4)
                {

                    // Get configuration field
                    final MBusConfigField cf = new MBusConfigField(telegram, bufPtr + 3, accessNumber);

                    frame.setConfigurationField(cf);
                    frame.setSynchronizeFrame(cf.synchronizeFrame);
                    frame.setTelegramContentType(cf.contentType);

                    // Error flag bytes
                    final byte errorBits = telegram[bufPtr + 2];
                    byte[] mf = new byte[]
                    { errorBits };

                    frame.setErrorFlagBytes(HexString.getString(mf));
                    frame.setWithError(errorBits != 0);
                    frame.setWithAlarm((errorBits & 0x3) == 0x3);

                    if (interpret && License.getInstance().hasFeature(Feature.INTERPRET_OMS))
                    {
                        // The access number for decryption is the byte at +1.
                        decryptAndInterpret(telegram, bufPtr + 3 + cf.getSize(), telegram[bufPtr + 1], result, frame,
                                readoutDecryptSPI);
                    }
                    else
                    {
                        result.parsingLevel = EnumParsingLevel.HEAD_ONLY;
                    }
                }
                break;
            default:
                // Header types other than long and short are reported head-only, with no address
                // or content parsed.
                result.parsingLevel = EnumParsingLevel.HEAD_ONLY;
        }
    }

    /**
     * Copies the content after the configuration field, decrypts it per the configuration field's
     * encryption mode, sets parsingLevel and the encryption status, then feeds the bytes to
     * BlockParser.
     */
    private void decryptAndInterpret(final byte[] telegram, final int offset, final byte accessNumber,
            final FrameResult<AbstractFrameDescMBusRadio, SemanticValueMBus> result,
            final AbstractFrameDescMBusRadio mbusDevice, final IReadoutDecryptSPI readoutDecryptSPI)
    {
        // Stays null whenever no key path succeeded, in which case nothing is parsed.
        byte[] decrypt = null;
        // Number of encrypted bytes at the start of the content
        int byteOffset = 0;
        // A content offset at or past the end gives an empty content array.
        int len = telegram.length - offset;
        final byte[] content;
        if (len <= 0)
        {
            content = new byte[0];
        }
        else
        {
            content = new byte[len];
            System.arraycopy(telegram, offset, content, 0, len);
        }

        // Get encryption mode and block count
        final AbstractConfigField cf = mbusDevice.getConfigurationField();
        // A null count leads the encrypted modes to HEAD_NOKEY without trying to decrypt.
        final Integer blocks = cf.getEncryptionBlockCount();


        switch (cf.getEncryptionMode())
        {
            case AES_CBC_IV:
                // Without a block count or a decrypt service, only the head can be reported.
                if (blocks == null || readoutDecryptSPI == null)
                {
                    result.parsingLevel = EnumParsingLevel.HEAD_NOKEY;
                }
                else if (blocks == 0)
                {
                    // No encrypted blocks: content is cleartext
                    decrypt = content;
                    result.parsingLevel = EnumParsingLevel.FULL_CLEARTEXT;
                    mbusDevice.setEncryptionStatus(EnumEncryptionStatus.NOT_ENCRYPTED);
                }
                else
                {

                    // Mark whether the whole content is encrypted
                    mbusDevice.setEncryptionStatus(content.length == blocks << 4
                            ? EnumEncryptionStatus.ENCRYPTED
                            : EnumEncryptionStatus.PARTIAL_ENCRYPTED);

                    // 16-byte IV: 2 manufacturer bytes, 6 address bytes, then the access number
                    // repeated in the last 8 bytes.
                    final byte[] initialVector = new byte[16];
                    System.arraycopy(mbusDevice.getMField(), 0, initialVector, 0, 2);
                    System.arraycopy(mbusDevice.getAFieldSecondaryAddress(), 0, initialVector, 2, 6);
                    Arrays.fill(initialVector, 8, 16, accessNumber);

                    // The service decrypts the given block count for this meter's uid; a null
                    // return means no usable key.
                    decrypt = readoutDecryptSPI.decryptAes128CBC(content, blocks, mbusDevice.getMeterId().getUid(),
                            initialVector);

                    if (decrypt == null)
                    {
                        result.parsingLevel = EnumParsingLevel.HEAD_NOKEY;
                    }
                    else
                    {
                        result.parsingLevel = EnumParsingLevel.FULL_CIPHERED;
                    }

                    // Marks where the decrypted part ends, which decides whether the content is
                    // parsed in two pieces below.
                    byteOffset = blocks * 16;
                }
                break;
            case AES_CBC_KDF:
                if (blocks == null || readoutDecryptSPI == null)
                {
                    result.parsingLevel = EnumParsingLevel.HEAD_NOKEY;
                }
                else if (blocks == 0)
                {
                    // No encrypted blocks: content is cleartext
                    decrypt = content;
                    result.parsingLevel = EnumParsingLevel.FULL_CLEARTEXT;
                    mbusDevice.setEncryptionStatus(EnumEncryptionStatus.NOT_ENCRYPTED);
                }
                else
                {

                    // Mark whether the whole content is encrypted
                    mbusDevice.setEncryptionStatus(content.length == blocks << 4
                            ? EnumEncryptionStatus.ENCRYPTED
                            : EnumEncryptionStatus.PARTIAL_ENCRYPTED);

                    // This mode uses an all-zero IV, and the service gets the whole telegram,
                    // configuration field and AFL to derive the key.
                    final byte[] initialVector =
                    { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

                    // First 4 bytes of the secondary address
                    final byte[] fParam = new byte[4];
                    // Only the first four address bytes are passed as the extra key-derivation
                    // parameter.
                    System.arraycopy(mbusDevice.getAFieldSecondaryAddress(), 0, fParam, 0, 4);

                    decrypt = readoutDecryptSPI.decryptAes128CBC_KDF(content, blocks, mbusDevice.getMeterId().getUid(),
                            initialVector, telegram, mbusDevice.getConfigurationField(), mbusDevice.getAflAsClass(),
                            fParam);

                    if (decrypt == null)
                    {
                        result.parsingLevel = EnumParsingLevel.HEAD_NOKEY;
                    }
                    else
                    {
                        result.parsingLevel = EnumParsingLevel.FULL_CIPHERED;
                    }

                    byteOffset = blocks * 16;
                }
                break;
            case NONE:
                // Unencrypted content is parsed as is.
                decrypt = content;
                result.parsingLevel = EnumParsingLevel.FULL_CLEARTEXT;
                mbusDevice.setEncryptionStatus(EnumEncryptionStatus.NOT_ENCRYPTED);
                break;
            default:
                // Any other encryption mode is reported head-only with no key.
                result.parsingLevel = EnumParsingLevel.HEAD_NOKEY;
        }

        if (decrypt != null)
        {
            try
            {
                // Split parse when decrypted bytes are followed by cleartext: with 2 blocks and 40
                // bytes, the first call gets the array with length 32 and the second a copy of
                // bytes 32 to 39 with length 8.
                if (byteOffset > 0 && byteOffset != decrypt.length)
                {
                    // There is a mixture of encrypted and not encrypted payload
                    // (e.g. partial encryption)
                    // first block is decrypted!

                    // First, parse decrypted block
                    BlockParser.INSTANCE.parse(decrypt, result,
                            byteOffset);

                    // Now parse not encrypted rest of payload
                    BlockParser.INSTANCE.parse(
                            Arrays.copyOfRange(decrypt, byteOffset, decrypt.length),
                            result, decrypt.length - byteOffset);
                }
                else
                {
                    // Used when nothing was encrypted or when the encrypted blocks cover the whole
                    // content.
                    BlockParser.INSTANCE.parse(decrypt, result,
                            decrypt.length);
                }
            }
            catch (Exception e)
            {
                // A parse failure is not rethrown. The frame is marked not ok, and only the head is
                // reported. Raw and decrypted bytes are logged only at debug level.
                if (logger.isDebugEnabled())
                {
                    logger.debug("Error while parsing telegram");
                    logger.debug(" - {}", HexString.getString(result.getRawMessage().getRawFrame()));
                    logger.debug(" - {}", HexString.getString(decrypt));
                    logger.debug(e.getMessage(), e);
                }
                result.frameOk = false;
                result.parsingLevel = EnumParsingLevel.HEAD_ONLY;
            }
        }
    }

}
