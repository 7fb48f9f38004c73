/*
 * Parses a Real-Data radio telegram. The A-field secondary address is split into medium, version
 * and a four-byte serial, which feed one RealDataAddress shared by a UID calculator and a DIN
 * converter that fill the identity fields. A CI field of 0x71 marks an alarm frame, whose error
 * flags come from a fixed data record. Any other CI value is a standard frame, whose payload from
 * offset 15 is LFSR-decrypted through the SPI into candidate blocks. tryParse runs the
 * DataRecordParser over a block, and the loop keeps the first block it accepts, clearing partial
 * results between attempts.
 */
package com.bridetra.metering.izar.module.readout.impl.radio;

import com.bridetra.metering.izar.license.api.Feature;
import com.bridetra.metering.izar.license.lic.License;
import com.bridetra.metering.izar.module.common.api.v1r0.EnumTelegramType;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.mbus.frame.ConfigurationField;
import com.bridetra.metering.izar.module.internal.mbus.frame.MBusTelegram;
import com.bridetra.metering.izar.module.internal.mbus.frame.MeterId;
import com.bridetra.metering.izar.module.internal.mbus.parser.DataRecordParser;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumEncryptionMode;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumEncryptionStatus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumFrameContentType;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumParsingLevel;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusRadio;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;
import com.bridetra.metering.izar.module.readout.impl.mbus.address.realdata.DinAddressConverter;
import com.bridetra.metering.izar.module.readout.impl.mbus.address.realdata.RealDataAddress;
import com.bridetra.metering.izar.module.readout.impl.mbus.address.realdata.RealDataUidCalculator;
import com.bridetra.metering.izar.system.data.meter.MeterNameCatalog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Parser for Real-Data radio telegrams.
 */
public final class RealDataParser
{
    /** our internal logger */
    private static final Logger LOG = LoggerFactory.getLogger(RealDataParser.class);

    /** returns our instance */
    public static final RealDataParser INSTANCE = new RealDataParser();

    /**
     * hidden constructor (to follow singleton-pattern)
     */
    private RealDataParser()
    {
        // empty, currently
    }

    /**
     * main telegram parsing method
     * @param rawData the complete raw frame
     * @param telegram our MBus-representation...
     * @param fullParse set to <code>true</code> for parsing measurement-data
     * @param readoutDecryptSPI used for decrypting the LFSR-ciphered payload
     */
    public void parse(byte[] rawData, MBusTelegram<AbstractFrameDescMBusRadio, SemanticValueMBus> telegram, boolean fullParse, IReadoutDecryptSPI readoutDecryptSPI)
    {
        AbstractFrameDescMBusRadio fd = telegram.getFrameDescription();
        fd.setTelegramContentType(EnumFrameContentType.STANDARD);

        byte[] aFieldSecaddr = fd.getAFieldSecondaryAddress();
        // Byte 0 is the medium and byte 1 the version; bytes 2..5 form the serial, passed on in
        // frame order.
        byte medium = (byte) (aFieldSecaddr[0] & 0xff);
        
        byte[] secaddr = new byte[] { aFieldSecaddr[2] , aFieldSecaddr[3] , aFieldSecaddr[4] , aFieldSecaddr[5] };
        byte version = aFieldSecaddr[1];
        
        byte[] mField = fd.getMField();
        
        RealDataAddress realDataAddress = new RealDataAddress(mField, secaddr, version, medium);
        DinAddressConverter dinConverter = new DinAddressConverter(realDataAddress);
        RealDataUidCalculator uidCalculator = new RealDataUidCalculator(realDataAddress);
        
        // Medium and version are read back from the calculator's address rather than from the raw
        // bytes; the version is stored unsigned, so 0x90 gives 144.
        fd.setMediumByte (HexString.getString(new byte[] { uidCalculator.getAddress().medium }));
        fd.setVersion(uidCalculator.getAddress().version & 0xff);
        
        fd.setMeterDeviceNumber(HexString.getString(uidCalculator.getAddress().getDeviceNumber()));
        // The meter ID has to be set here, before the decryption step below, which reads its UID
        // back from the frame description and passes it to decryptLsfrAll.
        fd.setMeterId(new MeterId(uidCalculator.getUid()));
        fd.setMeterName(MeterNameCatalog.INSTANCE.getMeterName(uidCalculator.getAddress().manufacturer.name, uidCalculator.getAddress().version));

        fd.setMeterDinAddr(dinConverter.dinAddress);

        // CI 0x71 marks an alarm telegram: error and alarm are both set without looking at any
        // flag byte.
        if ((fd.getCiField() & 0xff) == 0x71)
        {
            fd.setFrameType(EnumTelegramType.REAL_DATA_ALARM);
            fd.setWithError(true);
            fd.setWithAlarm(true);
            
            // Only frames with an L-field above 0x16 are read at raw offsets 19..23 for a data
            // record; shorter alarm frames fall back to byte 12 below.
            if (fd.getLField() > 0x16)
            {
                // special-data-frame
                int dif = rawData[19] & 0xff;
                int vif = rawData[20] & 0xff;
                int vife= rawData[21] & 0xff;
                // The record is accepted only as DIF 0x02, VIF 0xFD, VIFE 0x17; DIF 0x02 announces
                // a two-byte value, so the flags are bytes 22 and 23.
                if (dif == 0x02 && vif == 0xfd && vife == 0x17)
                {
                    fd.setErrorFlagBytes(HexString.getString(new byte[] { rawData[22] , rawData[23] }));
                }
                else
                {
                    // unknown error-format
                    fd.setErrorFlagBytes(HexString.getString(new byte[] { rawData[12] }));
                    // For any other record, byte 12 is used as the flag byte and the frame is
                    // marked malformed.
                    telegram.frameFormatError = true;
                }
                
                
                if (fullParse)
                {
                    // The alarm payload is parsed as cleartext with no license check. tryParse
                    // clears frameFormatError first, so an unknown header sets it again after.
                    // The level is FULL_CLEARTEXT whatever tryParse returns.
                    tryParse(telegram, ArrayUtils.subarray(rawData, 15, rawData.length));
                    if (dif != 0x02 || vif != 0xfd || vife != 0x17)
                    {
                        telegram.frameFormatError = true;
                    }
                    telegram.parsingLevel = EnumParsingLevel.FULL_CLEARTEXT;
                }
                else
                {
                    // Without a full parse the alarm frame stops at the header, keeping any format
                    // error set above.
                    telegram.parsingLevel = EnumParsingLevel.HEAD_ONLY;
                }
                
            }
            else
            {
                // Short alarm frames go no further: byte 12 gives the flags, the frame is marked
                // malformed, and only the header is reported.
                fd.setErrorFlagBytes(HexString.getString(new byte[] { rawData[12] }));
                telegram.frameFormatError = true;
                telegram.parsingLevel = EnumParsingLevel.HEAD_ONLY;
            }
        }
        else
        {
            fd.setFrameType(EnumTelegramType.REAL_DATA);
            
            byte errorFlags = rawData[12];
            // manufacturer bit-flags
            fd.setErrorFlagBytes(HexString.getString(new byte[] { errorFlags }));
            // Any nonzero flag byte means an error, but an alarm needs both bits 0 and 1: 0x03 or
            // 0x07 raises it, while 0x01 or 0x02 does not.
            fd.setWithError(errorFlags != 0);
            // alarm, if both lower bits are set
            fd.setWithAlarm ((errorFlags & 0x03) == 0x03);
            
            // FALLBACK to parse raw (hex) payload, in case the user has no valid license
            // ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
            if (!fullParse || !License.getInstance().hasFeature(Feature.INTERPRET_REALDATA))
            {
                // Returning here skips everything below, so a header-only parse sets no
                // configuration field or encryption status.
                telegram.parsingLevel = EnumParsingLevel.HEAD_ONLY;
                return;
            }

            // check and handle cipher-modes...
            // --------------------------------
            
            byte[] payloadData = ArrayUtils.subarray(rawData, 15, rawData.length);
            List<byte[]> cleartextPayloadBlocks = new ArrayList<>();

            // A frame with nothing after byte 14 counts as unencrypted; its empty block is still
            // handed to tryParse by the loop below.
            if (ArrayUtils.isEmpty(payloadData))
            {
                fd.setConfigurationField(new ConfigurationField(EnumEncryptionMode.NONE));
                cleartextPayloadBlocks.add(payloadData);
                telegram.parsingLevel = EnumParsingLevel.FULL_CLEARTEXT;
                fd.setEncryptionStatus(EnumEncryptionStatus.NOT_ENCRYPTED);
            }
            else
            {
                // Any non-empty payload is treated as LFSR-ciphered; no field of the frame is
                // checked to decide this.
                ConfigurationField configurationField = new ConfigurationField(EnumEncryptionMode.LFSR);
                fd.setConfigurationField(configurationField);
                fd.setEncryptionStatus(EnumEncryptionStatus.ENCRYPTED);
                
                if (readoutDecryptSPI == null)
                {
                    // Without a decryption SPI no block is queued, so the loop below does nothing
                    // and only the header remains.
                    telegram.parsingLevel = EnumParsingLevel.HEAD_NOKEY;
                    cleartextPayloadBlocks.clear();
                }
                else
                {
                    // Three longs read at raw offsets 2, 6 and 10 are handed to the SPI together
                    // with the UID as inputs to the LFSR decryption.
                    long m1 = HexString.readLongFromByteArray(rawData, 2);
                    long m2 = HexString.readLongFromByteArray(rawData, 6);
                    long m3 = HexString.readLongFromByteArray(rawData, 10);
                    
                    int flagsByte = rawData[14];
                    // Masking with 0xef clears bit 4 and also removes the sign extension of the
                    // byte: 0x15 becomes 0x05, and 0x95 (read as -107) becomes 0x85.
                    flagsByte = flagsByte & 0xef;
                    
                    cleartextPayloadBlocks.addAll(readoutDecryptSPI.decryptLsfrAll(payloadData, fd.getMeterId().getUid(), m1, m2, m3, IReadoutDecryptSPI.EnumLsfrCheckMethod.CHECKSUM_AND_0XEF, flagsByte));
                    // The SPI may return several candidate blocks; an empty list means decryption
                    // yielded nothing and is reported as HEAD_NOKEY.
                    telegram.parsingLevel = cleartextPayloadBlocks.isEmpty() ? EnumParsingLevel.HEAD_NOKEY : EnumParsingLevel.FULL_CIPHERED;
                }
            }
            
            // now parse all payload...
            for (byte[] cleartextPayload : cleartextPayloadBlocks)
            {
                // now try to parse...
                if (tryParse(telegram, cleartextPayload))
                {
                    // successful parsed...
                    break;
                }
                // A failed attempt may have added values and measurements partway through;
                // clearing both lists lets the next candidate start from empty, and when every
                // candidate fails the telegram ends with no values.
                telegram.valueList.clear();
                telegram.measurementList.clear();
            }
        }
    }
    
    /**
     * tries to parse the given payload (using the {@link DataRecordParser}), and relaxes error-handling, in case of exceptions
     * @param telegram the current frame
     * @param cleartextPayload data to be parsed
     * @return <code>true</code> in case of successful parsing-result, otherwise <code>false</code>
     */
    private static boolean tryParse(MBusTelegram<AbstractFrameDescMBusRadio, SemanticValueMBus> telegram, byte[] cleartextPayload)
    {
        // A null block counts as success, which ends the caller's loop without parsing anything.
        if (cleartextPayload == null)
        {
            return true;
        }
        
        try
        {
            // The flag is reset on each attempt, so an error from an earlier candidate does not
            // stick to one that parses.
            telegram.frameFormatError = false;
            
            // ok, ready to parse now...
            int parsedDecryptedBytes = DataRecordParser.INSTANCE.parse(cleartextPayload, telegram, cleartextPayload.length);
            // Success requires every byte to be consumed; for example, 18 of 20 bytes parsed
            // returns false and the caller moves on to the next block.
            if (parsedDecryptedBytes == cleartextPayload.length)
            {
                // successfully parsed...
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            // This handler has to come before the general Exception one, since Java rejects a
            // subclass catch placed after its superclass; an index overrun counts as a failed
            // candidate.
            telegram.frameFormatError = true;
            return false;
        }
        catch (Exception e)
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug("Error while parsing telegram");
                LOG.debug(" - {}", HexString.getString(telegram.getRawMessage().getRawFrame()));
                LOG.debug(" - {}", HexString.getString(cleartextPayload));
                LOG.debug(e.getMessage(), e);
            }
            // Any other exception is logged only at debug level and still returns true, so the
            // loop stops and keeps whatever the parser added before failing, with the frame marked
            // malformed.
            telegram.frameFormatError = true;
            return true;
        }
    }
}
