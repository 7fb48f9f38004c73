/*
 * Decodes the data records of wired and wireless M-Bus telegrams into typed measurements on a
 * reading. parseFrame, parseRecords and parseCompactFrame walk a byte array with parseDataRecord,
 * which reads a DIF and its DIFEs, then uses parseRecord and the VIF, VIFE and extension-table
 * decoders to fill an MBusDataRecord with description, unit, exponent and descriptor extensions,
 * then reads the data field whose width the DIF selects. Records are collected into a list first.
 * parseRecords then signs their DIF/VIB layout with a CRC and expands DMFB and compact-profile
 * records, and both paths turn every record into a measurement through applyRecordValue, keyed by
 * storage number and tariff. applyTimePoints has to run last, because it fills in timestamps from
 * the date records already applied or from the message reception instant. The parser keeps no
 * per-telegram fields, so all state lives in the record list and the reading data passed in.
 */
package com.bridetra.metering.izar.module.internal.readout.mbus;

import static tec.uom.se.unit.MetricPrefix.GIGA;
import static tec.uom.se.unit.MetricPrefix.KILO;
import static tec.uom.se.unit.Units.AMPERE;
import static tec.uom.se.unit.Units.CELSIUS;
import static tec.uom.se.unit.Units.CUBIC_METRE;
import static tec.uom.se.unit.Units.DAY;
import static tec.uom.se.unit.Units.HERTZ;
import static tec.uom.se.unit.Units.HOUR;
import static tec.uom.se.unit.Units.JOULE;
import static tec.uom.se.unit.Units.KELVIN;
import static tec.uom.se.unit.Units.KILOGRAM;
import static tec.uom.se.unit.Units.LITRE;
import static tec.uom.se.unit.Units.MINUTE;
import static tec.uom.se.unit.Units.PERCENT;
import static tec.uom.se.unit.Units.SECOND;
import static tec.uom.se.unit.Units.VOLT;
import static tec.uom.se.unit.Units.WATT;
import static tec.uom.se.unit.Units.WEEK;
import static tec.uom.se.unit.Units.YEAR;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.Checksum;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.BcdString;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.mbus.MbusSecondaryAddress;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DatePoint;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;
import com.bridetra.metering.izar.module.common.api.v1r0.time.TimePoint;
import com.bridetra.metering.izar.module.internal.readout.address.sensor.MbusAddress;
import com.bridetra.metering.izar.module.internal.readout.address.prios.SappelPriosAddress;
import com.bridetra.metering.izar.module.internal.readout.address.prios.SpdeAddress;
import com.bridetra.metering.izar.module.internal.readout.bean.EnumDataFieldMeaning;
import com.bridetra.metering.izar.module.internal.readout.bean.MbusWiredRadioFrameDesc;
import com.bridetra.metering.izar.module.internal.readout.bean.MeasurementReadingData;
import com.bridetra.metering.izar.module.internal.readout.bean.SpecDataFieldMeaning;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumDataType;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumMBusHeaderType;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumParsingLevel;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumTsPrecision;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.AbstractMeasurementData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.Measurement;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementDate;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementNoValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementNumber;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementQuantity;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementSource;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementString;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractConfigField;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.HeadInterpreterHelper;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus.EnumDescription;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus.EnumDescriptionExt;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus.EnumFunctionField;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.callable.IDibVib;
import com.bridetra.metering.izar.module.unit.api.AdvUnits;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.measure.Unit;
import javax.measure.quantity.Time;

import tec.uom.se.unit.Units;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

/**
 * Stateless parser. The private constructor leaves INSTANCE as the only instance, and every call
 * works only on the arrays, lists and reading data it is given.
 */
public final class MbusTelegramParser {

    /** logger */
    private static final Logger LOG = LoggerFactory.getLogger(MbusTelegramParser.class);

    /**
     * Shared instance. parseRecords also calls parseDataRecord through it, which behaves the same
     * as calling it on this because the class has no instance fields.
     */
    public static final MbusTelegramParser INSTANCE = new MbusTelegramParser();
    /** Dot */
    private static final String DOT = ".";

    private static final Set<EnumDescription> HEX_TYPE_DESCRIPTIONS = Collections.unmodifiableSet(EnumSet.of(
        EnumDescription.DATE, EnumDescription.DATE_TIME, EnumDescription.BATTERY_CHANGE, EnumDescription.TARIF_START,
        EnumDescription.LEAKAGE_TIMEPOINT_START));

    /**
     * First byte that parseTelegram treats as the start of a record block. It is compared as a
     * signed byte, so it matches the raw byte read from the array.
     */
    private static byte HEADER_MARKER = (byte) 0xF0;

    private MbusTelegramParser() {
        // to avoid initialization
    }


    /**
     * Maps an error-code VIFE to descriptor extensions: usually a group extension (DIF, VIF or
     * data error) followed by the specific error. Values without a case, such as 0x08 to 0x0A or
     * 0x10 to 0x14, add RESERVED alone. decodeVifeTable passes the VIFE unmasked, which is why
     * this method masks it.
     */
    private static void applyDifError(final int difValue, final MBusDataRecord currentValue) {
        // Clearing bit 7, the extension bit, lets 0x96 and 0x16 select the same entry. Either one
        // adds DATA_ERROR_GROUP_DATA_ERROR followed by DER_OVERFLOW.
        byte difError = (byte) (difValue & 0x7F);
        switch (difError) {
        case (byte) 0x00:
            currentValue.addDescriptionExt(EnumDescriptionExt.DATA_ERROR_GROUP_DIF_ERROR);
            currentValue.addDescriptionExt(EnumDescriptionExt.DER_NONE);
            break;
        case (byte) 0x01:
            currentValue.addDescriptionExt(EnumDescriptionExt.DATA_ERROR_GROUP_DIF_ERROR);
            currentValue.addDescriptionExt(EnumDescriptionExt.DER_TOO_MANY_DIFES);
            break;
        case (byte) 0x02:
            currentValue.addDescriptionExt(EnumDescriptionExt.DATA_ERROR_GROUP_DIF_ERROR);
            currentValue.addDescriptionExt(EnumDescriptionExt.DER_STORAGE_NUMBER_NOT_IMPLEMENTED);
            break;
        case (byte) 0x03:
            currentValue.addDescriptionExt(EnumDescriptionExt.DATA_ERROR_GROUP_DIF_ERROR);
            currentValue.addDescriptionExt(EnumDescriptionExt.DER_UNIT_NUMBER_NOT_IMPLEMENTED);
            break;
        case (byte) 0x04:
            currentValue.addDescriptionExt(EnumDescriptionExt.DATA_ERROR_GROUP_DIF_ERROR);
            currentValue.addDescriptionExt(EnumDescriptionExt.DER_TARIFF_NUMBER_NOT_IMPLEMENTED);
            break;
        case (byte) 0x05:
            currentValue.addDescriptionExt(EnumDescriptionExt.DATA_ERROR_GROUP_DIF_ERROR);
            currentValue.addDescriptionExt(EnumDescriptionExt.DER_FUNCTION_NOT_IMPLEMENTED);
            break;
        case (byte) 0x06:
            currentValue.addDescriptionExt(EnumDescriptionExt.DATA_ERROR_GROUP_DIF_ERROR);
            currentValue.addDescriptionExt(EnumDescriptionExt.DER_DATA_CLASS_NOT_IMPLEMENTED);
            break;
        case (byte) 0x07:
            currentValue.addDescriptionExt(EnumDescriptionExt.DATA_ERROR_GROUP_DIF_ERROR);
            currentValue.addDescriptionExt(EnumDescriptionExt.DER_DATA_SIZE_NOT_IMPLEMENTED);
            break;
        // Codes 0x0B to 0x0F form the VIF error group.
        case (byte) 0x0B:
            currentValue.addDescriptionExt(EnumDescriptionExt.DATA_ERROR_GROUP_VIF_ERROR);
            currentValue.addDescriptionExt(EnumDescriptionExt.DER_TOO_MANY_VIFES);
            break;
        case (byte) 0x0C:
            currentValue.addDescriptionExt(EnumDescriptionExt.DATA_ERROR_GROUP_VIF_ERROR);
            currentValue.addDescriptionExt(EnumDescriptionExt.DER_ILLEGAL_VIF_GROUP);
            break;
        case (byte) 0x0D:
            currentValue.addDescriptionExt(EnumDescriptionExt.DATA_ERROR_GROUP_VIF_ERROR);
            currentValue.addDescriptionExt(EnumDescriptionExt.DER_ILLEGAL_VIF_EXPONENT);
            break;
        case (byte) 0x0E:
            currentValue.addDescriptionExt(EnumDescriptionExt.DATA_ERROR_GROUP_VIF_ERROR);
            currentValue.addDescriptionExt(EnumDescriptionExt.DER_VIF_DIF_MISSMATCH);
            break;
        case (byte) 0x0F:
            currentValue.addDescriptionExt(EnumDescriptionExt.DATA_ERROR_GROUP_VIF_ERROR);
            currentValue.addDescriptionExt(EnumDescriptionExt.DER_UNIMPLEMENTED_ACTION);
            break;
        // Codes 0x15 to 0x18 form the data error group.
        case (byte) 0x15:
            currentValue.addDescriptionExt(EnumDescriptionExt.DATA_ERROR_GROUP_DATA_ERROR);
            currentValue.addDescriptionExt(EnumDescriptionExt.DER_NO_DATA);
            break;
        case (byte) 0x16:
            currentValue.addDescriptionExt(EnumDescriptionExt.DATA_ERROR_GROUP_DATA_ERROR);
            currentValue.addDescriptionExt(EnumDescriptionExt.DER_OVERFLOW);
            break;
        case (byte) 0x17:
            currentValue.addDescriptionExt(EnumDescriptionExt.DATA_ERROR_GROUP_DATA_ERROR);
            currentValue.addDescriptionExt(EnumDescriptionExt.DER_UNDERFLOW);
            break;
        case (byte) 0x18:
            currentValue.addDescriptionExt(EnumDescriptionExt.DATA_ERROR_GROUP_DATA_ERROR);
            currentValue.addDescriptionExt(EnumDescriptionExt.DER_DATA_ERROR);
            break;
        // Unlike the other codes, 0x1C adds no group extension, only the premature-end marker.
        case (byte) 0x1C:
            currentValue.addDescriptionExt(EnumDescriptionExt.DER_PREMATURE_END_OF_RECORD);
            break;
        default:
            currentValue.addDescriptionExt(EnumDescriptionExt.RESERVED);
            break;
    }

    }


    /**
     * Parses a single record
     *
     * @param telegram
     *            Content of the telegram
     * @param currentValue
     *            The current record to change
     * @param subListIndex
     *            The current start position of the record
     * @return Returns the end position of the record
     * @throws MBusParseException
     *             When parsing goes wrong
     */
    protected final int parseRecord(final byte[] telegram, final MBusDataRecord currentValue, int subListIndex,
        final List<MBusDataRecord> dataRecords) throws MBusParseException {

        // The byte at subListIndex is the first VIF byte of the record, since parseDataRecord has
        // already moved past the DIF and its DIFEs. The index returned points at the first data
        // byte.
        int scanIndex = subListIndex;
        // Reads that VIF byte unsigned and moves past it, so each branch below starts at the byte
        // that follows it.
        int firstDif = telegram[scanIndex++] & 0xff;
        // 0xEF causes the next byte to be skipped without decoding, and no VIFE chain is read.
        if (firstDif == 0xEF) {
            // Skip the following byte
            scanIndex++;
        }
        else if (firstDif == 0xFB) {
            // 0xFB selects the alternate VIF table. The following byte is decoded by
            // decodePrimaryVif, and then the extension bit of that byte decides whether VIFEs
            // follow.
            decodePrimaryVif(telegram[scanIndex], currentValue);
            // Consumes the alternate-table byte here, so its bit 7, not the 0xFB escape, drives
            // decodeVifExtensionChain.
            int vif = telegram[scanIndex++] & 0xff;
            scanIndex = decodeVifExtensionChain(telegram, scanIndex, vif, currentValue);
        }
        else if (firstDif == 0xFD) {
            // 0xFD selects the main extension table. decodeVifFdTable reads the byte at scanIndex
            // without moving this method's index. For the manufacturer-specific code it may also
            // append a DMFB record to dataRecords.
            decodeVifFdTable(telegram, scanIndex, currentValue, dataRecords);

            // Consumes the table byte afterwards, so its own extension bit drives the chain. For
            // example, FD 17 gives ERRORFLAGS with no VIFE, because bit 7 of 0x17 is clear.
            int vif = telegram[scanIndex++] & 0xff;
            scanIndex = decodeVifExtensionChain(telegram, scanIndex, vif, currentValue);
        }
        else if ((firstDif & 0x7F) == 0x7C) {
            // 0x7C/0xFC is a plain-text unit. The first attempt reads the VIFE chain and then the
            // length-prefixed text behind it. The saved index lets the catch block retry from the
            // same point with the text first.
            int saveScanIndex = scanIndex;
            try {
                scanIndex = decodeVifExtensionChain(telegram, scanIndex, firstDif, currentValue);
                // decodeAsciiString returns the length byte plus the text length, so adding it
                // jumps past the whole string.
                scanIndex += decodeAsciiString(telegram, scanIndex, currentValue);
            }
            catch (Exception e) {
                LOG.info("String vif handling failed, try it the other way round");
                LOG.info(e.getMessage(), e);
                // Fallback order: the text directly behind the VIF, then the VIFE chain. If this
                // also fails, the exception reaches parseDataRecord's caller, which reports a
                // frame format error.
                scanIndex = saveScanIndex + decodeAsciiString(telegram, saveScanIndex, currentValue);
                scanIndex = decodeVifExtensionChain(telegram, scanIndex, firstDif, currentValue);
            }
        }
        else if ((firstDif & 0x7F) == 0x7E) {
            // 0x7E/0xFE marks any VIF. Only the description is set, and bit 7 of the VIF byte
            // decides whether VIFEs follow.
            currentValue.setDescription(EnumDescription.ANY_VIF);
            scanIndex = decodeVifExtensionChain(telegram, scanIndex, firstDif, currentValue);
        }
        else {
            // Every other byte is a primary VIF from the standard table.
            int vif = firstDif;
            // decodeVif needs the index of the VIF itself, hence scanIndex - 1. It returns the
            // index after the VIF, or one further for 0x7B and 0x7D, whose next byte is an
            // extension-table code.
            scanIndex = decodeVif(telegram, scanIndex - 1, currentValue, true, dataRecords);
            // The chain is driven by bit 7 of the primary VIF. With 0x7B or 0x7D that bit is
            // clear, so no VIFE is read after the table byte.
            scanIndex = decodeVifExtensionChain(telegram, scanIndex, vif, currentValue);
        }

        // First data byte. parseDataRecord stores the bytes from its start index up to here as the
        // record's raw VIB bytes.
        return scanIndex;
    }

    /**
     * Decodes one record starting at minIndex: the DIF and DIFEs, the VIB via parseRecord, then
     * the data field. It appends the MBusDataRecord to dataRecords and returns the index of the
     * next record. Special functions (manufacturer data, more-records-follow) return the array
     * length to end the caller's loop. A record that reads past maxIndex is still added, but
     * disabled.
     */
    @SuppressWarnings("unchecked")
    private <T extends AbstractFrameDesc, U extends ISemanticValue> int parseDataRecord(final byte[] telegramContent, int minIndex,
            List<MBusDataRecord> dataRecords, final AbstractReadingData<T, U> data, int maxIndex) throws MBusParseException {

        int dif = 0;
        int dataFieldCode = 0;
        int functionField = 0;
        int storageNumber = 0;
        int tarif = 0;
        int subunit = 0;
        int scanIndex = minIndex;
        int startIndex = 0;
        int stopIndex = 0;
        int extensionCount = 0;
        // Depending on the data field code and description, value ends up as null, Long,
        // BigInteger, Double, String, byte[], MBusByteSlice or a HexString date type.
        // applyRecordValue dispatches on that Java type.
        Object value = null;
        EnumFunctionField functionEnum = null;

        // The DIF is read without advancing. The DIFE loop below moves past it.
        dif = telegramContent[scanIndex] & 0xff;

        // Special functions are recognised on the low seven bits, so 0x0F and 0x8F behave alike.
        switch (dif & 0x7F) {
            // 0x0F means manufacturer data up to the end of the array. If two more bytes exist and
            // they are A5 11, the rest is parsed by MBusRecordParser as DMFB records. Otherwise
            // the remaining bytes become one MANUFACTURER_SPECIFIC record.
            case 0x0F:
                // Makes sure two bytes follow the DIF before they are compared.
                if (telegramContent.length>scanIndex+2){
                    scanIndex++;
                    if (telegramContent[scanIndex]==(byte)0xA5){
                        scanIndex++;
                        if (telegramContent[scanIndex]== 0x11){
                            // DMFB records
                            MBusRecordParser parser = MBusRecordParser.INSTANCE;
                            // The nested parser starts at the 0x11 byte. Its records are appended
                            // after those already found.
                            dataRecords.addAll(parser.parseRecords(telegramContent, scanIndex, dataRecords));
                            // Nothing after DMFB data is decoded. Returning the length ends the
                            // caller's loop.
                            return telegramContent.length;
                        }
                    }
                    // Data not interpreteted till now
                    MBusDataRecord valueSpec = new MBusDataRecord();
                    // This record bypasses parseRecord, so it has no value bytes or raw bytes and
                    // adds nothing to the format signature built from those bytes.
                    valueSpec.setDescription(EnumDescription.MANUFACTURER_SPECIFIC);
                    // The slice starts at the byte after the DIF, or one byte later when that byte
                    // is A5 but the next is not 0x11. The slice is stored as hex text.
                    valueSpec.setValue(new HexString(HexString.getSlice(telegramContent, scanIndex, telegramContent.length)).toString());
                    dataRecords.add(valueSpec);
                }
                // Also returned when the guard fails, so a 0x0F DIF with fewer than two bytes
                // after it ends parsing without adding a record.
                return telegramContent.length;
            // 0x1F behaves like 0x0F for the remaining bytes, which are not decoded. It also marks
            // M-Bus frame descriptions as having a following frame.
            case 0x1F:
                AbstractFrameDesc fd = data.getFrameDescription();
                if (fd instanceof AbstractFrameDescMBus) {
                    ((AbstractFrameDescMBus) fd).setHasFollowingFrame(true);
                }
                return telegramContent.length;
            // 0x2F is a fill byte and carries no record.
            case 0x2F:
                // Skips the byte, plus one more when bit 7 is set. For example, 0xAF at index 5
                // returns 7, and 0x2F at index 5 returns 6.
                return scanIndex + (dif >> 7) + 1;
            default:
                break;
        }

        // Bits 4 and 5 give the function: 0 instantaneous, 1 maximum, 2 minimum, 3 error.
        // applyRecordValue later marks ERROR records invalid.
        functionField = (dif & 0x30) >> 4;
        switch (functionField) {
            case 0:
                functionEnum = EnumFunctionField.INSTANT;
                break;
            case 1:
                functionEnum = EnumFunctionField.MAX;
                break;
            case 2:
                functionEnum = EnumFunctionField.MIN;
                break;
            default:
                functionEnum = EnumFunctionField.ERROR;
        }
        // The low nibble selects the width and coding of the data field. Bit 6 is the least
        // significant storage-number bit, which is why the DIFE bits below start one position
        // higher.
        dataFieldCode = dif & 0x0F;
        storageNumber = (dif & 0x40) >> 6;

        // DIF extensions carry tariff, subunit and further storage number bits
        while ((telegramContent[scanIndex++] & 0x80) == 0x80) {
            // The loop condition tests bit 7 of the byte at scanIndex and then advances, so the
            // body reads the DIFE right after it, and the loop leaves scanIndex just past the last
            // DIF/DIFE byte. Each DIFE adds one tariff bit, two subunit bits and four storage bits
            // at rising positions. For example, DIF 0xC4 with DIFE 0x12 gives subunit 1, tariff 0
            // and storage 1 + (2 << 1) = 5.
            tarif += ((telegramContent[scanIndex] & 0x40) >> 6) << extensionCount;
            subunit += ((telegramContent[scanIndex] & 0x30) >> 4) << (2 * extensionCount);
            storageNumber += (telegramContent[scanIndex] & 0x0F) << (4 * extensionCount + 1);
            extensionCount++;
        }

        // New record for this DIF. parseRecord fills in its VIB meaning before the data field is
        // read.
        MBusDataRecord currentValue = new MBusDataRecord();
        // Keeps the DIF and DIFEs (extensionCount + 1 bytes) as value bytes. parseRecords
        // concatenates them with the raw VIB bytes when it computes the format signature.
        currentValue.setValueBytes(telegramContent, minIndex, extensionCount + 1);
        startIndex = scanIndex;
        // Sets description, unit, exponent, spec meaning and extensions, and returns the first
        // data index. The data switch below depends on that description.
        stopIndex = parseRecord(telegramContent, currentValue, scanIndex, dataRecords);
        // Raw bytes cover only the VIF and VIFEs, from startIndex up to the data field.
        currentValue.setRawBytes(telegramContent, startIndex, stopIndex - startIndex);
        scanIndex = stopIndex;
        // Spec meaning is set by some VIF/VIFE codes. It tells decodeBinaryValue whether to
        // sign-extend, test for an all-FF invalid marker, or leave a bit field as it is.
        SpecDataFieldMeaning meaning = currentValue.getSpecMeaning();

        switch (dataFieldCode) {
            // No data (0x0) and selection for readout (0x8) consume no bytes and leave value null.
            case 0x0:// 0x00
            case 0x8:// 0x08
                value = null;
                break;
            case 0x1:// 0x01
                // Integer8;
                value = decodeBinaryValue(telegramContent, scanIndex++, 1, meaning);
                break;
            // 0x9 is two BCD digits in one byte.
            case 0x9:// 0x09
                value = decodeBcdValue(telegramContent, scanIndex, 1);
                scanIndex++;
                break;
            case 0x2:// 0x02
                {
                    // Firmware and other software versions become dotted strings of the bytes
                    // printed as signed Java bytes. For example, 01 02 gives "1.2".
                    if (currentValue.getDescription() == EnumDescription.OTHER_SOFTWARE_VERSION ||
                            currentValue.getDescription() == EnumDescription.FIRMWARE_VERSION) {
                        byte first = telegramContent[scanIndex++];
                        byte second = telegramContent[scanIndex++];
                        value = String.valueOf(first) + DOT + String.valueOf(second);
                        break;
                    }
                    else if (HEX_TYPE_DESCRIPTIONS.contains(currentValue.getDescription())) {
                        // Date descriptions with two bytes use the type G decoder, which also
                        // receives the raw message. Java evaluates the arguments left to right, so
                        // the bytes arrive in telegram order.
                        value = HexString.getTypeG(telegramContent[scanIndex++], telegramContent[scanIndex++], data.getRawMessage());
                        break;
                    }
                    // Other 2-byte fields are little-endian binary integers.
                    value = decodeBinaryValue(telegramContent, scanIndex, 2, meaning);
                    scanIndex = scanIndex + 2;
                    break;
                }

            // 0xA is four BCD digits in two bytes.
            case 0xA:// 0x0A
                // int16;
                value = decodeBcdValue(telegramContent, scanIndex, 2);
                scanIndex = scanIndex + 2;
                break;
            case 0x3:// 0x03
                {
                    if (currentValue.getDescription() == EnumDescription.OTHER_SOFTWARE_VERSION ||
                            currentValue.getDescription() == EnumDescription.FIRMWARE_VERSION) {
                        byte first = telegramContent[scanIndex++];
                        byte second = telegramContent[scanIndex++];
                        byte third = telegramContent[scanIndex++];
                        // Three version bytes give "a.b.c". For example, 02 00 05 gives "2.0.5".
                        value = String.valueOf(first) + DOT + String.valueOf(second) + DOT + String.valueOf(third);
                        break;
                    }
                    else if (HEX_TYPE_DESCRIPTIONS.contains(currentValue.getDescription())) {
                        // Three-byte date descriptions use the type J decoder, with the bytes
                        // passed in telegram order.
                        value = HexString.getTypeJ(telegramContent[scanIndex++], telegramContent[scanIndex++], telegramContent[scanIndex++]);
                        break;
                    }
                    value = decodeBinaryValue(telegramContent, scanIndex, 3, meaning);
                    scanIndex = scanIndex + 3;
                    break;
                }

            // 0xB is six BCD digits in three bytes.
            case 0xB:// 0x0B
                // int24 Integer
                value = decodeBcdValue(telegramContent, scanIndex, 3);
                scanIndex = scanIndex + 3;
                break;
            case 0x4:// 0x04
                // Four-byte date descriptions use the type F decoder. The four post-increments
                // advance scanIndex by exactly four.
                if (HEX_TYPE_DESCRIPTIONS.contains(currentValue.getDescription())) {
                    value = HexString.getTypeF(telegramContent[scanIndex++], telegramContent[scanIndex++], telegramContent[scanIndex++],
                        telegramContent[scanIndex++], true);
                    break;
                }
                // int32
                value = decodeBinaryValue(telegramContent, scanIndex, 4, meaning);
                scanIndex = scanIndex + 4;
                break;
            case 0x5:// 0x05
                // Float 32 Bits
                Float tempFloat = ByteBuffer.wrap(telegramContent, scanIndex, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                scanIndex = scanIndex + 4;
                // Going through Float.toString keeps the float's shortest decimal form. For
                // example, 0.1f becomes 0.1 rather than the 0.10000000149011612 that direct
                // widening to double would give.
                value = Double.valueOf(tempFloat.toString());
                break;
            // 0xC is eight BCD digits in four bytes.
            case 0xC:// 0x0C
                // Integer 32
                value = decodeBcdValue(telegramContent, scanIndex, 4);
                scanIndex = scanIndex + 4;
                break;
            case 0x6:// 0x06
                if (HEX_TYPE_DESCRIPTIONS.contains(currentValue.getDescription())) {
                    value = HexString.getTypeI(Arrays.copyOfRange(telegramContent, scanIndex, scanIndex + 6));
                    scanIndex += 6;
                    break;
                }
                // Other 6-byte fields are 48-bit little-endian integers, sign-extended unless the
                // spec meaning says otherwise.
                value = decodeBinaryValue(telegramContent, scanIndex, 6, meaning);
                scanIndex = scanIndex + 6;
                break;
            case 0xE:// 0x0E
                // Integer 48
                value = decodeBcdValue(telegramContent, scanIndex, 6);
                scanIndex = scanIndex + 6;
                break;
            case 0x7:// 0x07
                // 0x7 is an 8-byte field. Extended identification holds a whole address;
                // fabrication numbers are 16 BCD digits; anything else is a 64-bit integer.
                // scanIndex moves by eight after whichever branch runs.
                if (currentValue.getDescription() == EnumDescription.EXTENDED_IDENTIFICATION) {
                    // A separate index reads the address bytes, so scanIndex is advanced only
                    // once, by eight, after the branch.
                    int tempScanIndex = scanIndex;
                    // When a VIFE has added SPDE_METER_ADDRESS, the eight bytes split into a
                    // 2-byte and a 6-byte part for the SPDE address classes, and the value is that
                    // address's uid.
                    if (currentValue.getDescriptionExts().contains(EnumDescriptionExt.SPDE_METER_ADDRESS)) {
                        SappelPriosAddress spdeData = new SappelPriosAddress(
                            new byte[] { telegramContent[tempScanIndex++], telegramContent[tempScanIndex++] },
                            new byte[] { telegramContent[tempScanIndex++], telegramContent[tempScanIndex++],
                                    telegramContent[tempScanIndex++], telegramContent[tempScanIndex++],
                                    telegramContent[tempScanIndex++], telegramContent[tempScanIndex] });

                        value = new SpdeAddress(spdeData).getUid();
                    }
                    else {
                        // Otherwise the layout is 4 serial bytes, 2 manufacturer bytes, medium,
                        // then version. The constructor takes them in the order manufacturer,
                        // serial, version, medium.
                        byte[] serial = { telegramContent[tempScanIndex++], telegramContent[tempScanIndex++],
                                telegramContent[tempScanIndex++], telegramContent[tempScanIndex++] };
                        byte[] manufacturer = new byte[] { telegramContent[tempScanIndex++], telegramContent[tempScanIndex++] };
                        byte medium = telegramContent[tempScanIndex++];
                        byte version = telegramContent[tempScanIndex];
                        MbusAddress mbusAddress = new MbusAddress(new MbusSecondaryAddress(manufacturer, serial, version, medium));
                        value = mbusAddress.getUid();
                    }
                }
                else if (currentValue.getDescription() == EnumDescription.FABRICATION_NO) {
                    // The fabrication number is read as 16 BCD digits.
                    value = decodeBcdValue(telegramContent, scanIndex, 8);
                }
                else {
                    // A plain 64-bit value. A sign bit in the last byte is handled through
                    // BigInteger in decodeBinaryValue.
                    value = decodeBinaryValue(telegramContent, scanIndex, 8, meaning);
                }
                scanIndex = scanIndex + 8;
                break;
            case 0xD:// 0x0D
                {
                    // LVARField
                    int lvarField = telegramContent[scanIndex++] & 0xFF;
                    // The LVAR byte read just above selects both the coding and the length of what
                    // follows. declaredLength is the amount scanIndex moves after the branch.
                    int declaredLength = 0;
                    // Values below 0xC0 are text or raw bytes of exactly that many bytes. For
                    // example, 0x05 means five bytes follow.
                    if (lvarField < 0xC0) {

                        declaredLength = lvarField;
                        EnumDescription description = currentValue.getDescription();

                        boolean hexType = false;
                        // Any compact-profile extension turns the payload into a raw byte array,
                        // which parseRecords later expands. Several matching extensions give the
                        // same result.
                        for (EnumDescriptionExt ext : currentValue.getDescriptionExts()) {
                            if (CompactProfileHelper.compactProfileTypes.contains(ext)) {
                                value = Arrays.copyOfRange(telegramContent, scanIndex, scanIndex + declaredLength);
                                currentValue.setBlockExtType(MBusDataBlockExtType.COMPACT_PROFILE);
                                hexType = true;
                            }
                        }

                        if (!hexType) {
                            // The text path applies to everything except wireless M-Bus data
                            // containers and manufacturer data, which are kept as raw bytes.
                            if (description != EnumDescription.DATA_CONTAINER_WIRELESS_MBUS &&
                                    description != EnumDescription.MANUFACTURER_SPECIFIC) {
                                // Try to interpret string, but remove unknown bytes.
                                byte[] workBuffer = new byte[declaredLength];
                                // i counts from the last payload byte backwards, so the string is
                                // built last byte first, which is the order in which M-Bus stores
                                // text. Dropped bytes shift later characters forward.
                                int charactersToRemove = 0;
                                for (int i = 0; i < declaredLength; i++) {
                                    // z is the telegram index of the i-th byte from the end. A
                                    // payload running past the array skips the missing bytes and
                                    // disables the record.
                                    int z = scanIndex + declaredLength - 1 - i;
                                    if (z < telegramContent.length) {
                                        byte currentCharacter = telegramContent[scanIndex + declaredLength - 1 - i];
                                        // Control bytes 0x00–0x1F and 0x80–0x9F are dropped; the
                                        // comparison uses signed bytes. For example, the payload
                                        // 43 01 42 41 yields "ABC".
                                        if (currentCharacter < (byte) 0x20 && currentCharacter >= 0 ||
                                                currentCharacter >= (byte) 0x80 && currentCharacter <= (byte) 0x9F) {
                                            charactersToRemove++;
                                            if (LOG.isDebugEnabled()) {
                                                LOG.debug("Invalid byte for ISO 8859-1 encoding detected: {}", currentCharacter);
                                            }
                                        }
                                        else {
                                            workBuffer[i - charactersToRemove] = currentCharacter;
                                        }

                                    }
                                    else {
                                        LOG.debug("LVAR field too long for telegram try to read it");
                                        currentValue.setEnabled(false);
                                    }
                                }
                                // Cuts off the unused tail left by dropped bytes. ISO 8859-1 turns
                                // each remaining byte into exactly one character.
                                byte[] copyToWorkBuffer = Arrays.copyOf(workBuffer, workBuffer.length - charactersToRemove);
                                value = new String(copyToWorkBuffer, StandardCharsets.ISO_8859_1);
                            }
                            else {
                                // Containers and manufacturer data keep their payload as a byte
                                // array, which applyRecordValue turns into hex text for string
                                // types.
                                value = Arrays.copyOfRange(telegramContent, scanIndex, scanIndex + declaredLength);
                            }
                        }
                    }
                    else if (lvarField >= 0xC0 && lvarField <= 0xC9) {
                        // BCD
                        declaredLength = lvarField - 0xC0;
                        // 0xC0–0xC9 is a positive BCD number of lvarField - 0xC0 bytes. If
                        // BcdString throws NumberFormatException, the raw bytes are kept as an
                        // MBusByteSlice, which becomes an invalid measurement.
                        try {
                            value = BcdString.bigIntegerValue(telegramContent, scanIndex, declaredLength, 1);
                        } catch (NumberFormatException nfe) {
                            // value contains invalid bytes...
                            value = new MBusByteSlice(telegramContent, scanIndex, declaredLength);
                        }

                    }
                    else if (lvarField >= 0xD0 && lvarField <= 0xD9) {
                        // BCD, negative sign
                        declaredLength = lvarField - 0xD0;
                        // 0xD0–0xD9 is read the same way, with sign -1 so the BCD value comes out
                        // negative.
                        try {
                            value = BcdString.bigIntegerValue(telegramContent, scanIndex, declaredLength, -1);
                        } catch (NumberFormatException nfe) {
                            // value contains invalid bytes...
                            value = new MBusByteSlice(telegramContent, scanIndex, declaredLength);
                        }
                    }
                    else if (lvarField >= 0xE0 && lvarField <= 0xEF) {
                        // binary number
                        declaredLength = lvarField - 0xE0;
                        // 0xE0–0xEF is a binary number of lvarField - 0xE0 bytes, or a type M date
                        // for date descriptions.
                        if (HEX_TYPE_DESCRIPTIONS.contains(currentValue.getDescription())) {
                            value = HexString.getTypeM(Arrays.copyOfRange(telegramContent, scanIndex, scanIndex + declaredLength));
                        }
                        else {
                            value = HexString.getLVarBigValue(telegramContent, declaredLength, scanIndex);
                        }
                    }
                    else if (lvarField >= 0xF0 && lvarField <= 0xF4) {
                        // binary number, 16 to 32 bytes
                        declaredLength = (lvarField - 0xEC) * 4;
                        // 0xF0–0xF4 holds (lvarField - 0xEC) * 4 bytes, that is 16, 20, 24, 28 or
                        // 32.
                        value = HexString.getLVarBigValue(telegramContent, declaredLength, scanIndex);
                    }
                    else if (lvarField == 0xF5) {
                        // binary number, 48 bytes
                        declaredLength = 24 * 2;
                        value = HexString.getLVarBigValue(telegramContent, declaredLength, scanIndex);
                    }
                    else if (lvarField == 0xF6) {
                        // binary number, 64 bytes
                        declaredLength = 32 * 2;
                        value = HexString.getLVarBigValue(telegramContent, declaredLength, scanIndex);
                    }
                    else if (lvarField == 0xF8) {
                        // 0xF8 is a 4-byte little-endian float, converted through Float.toString
                        // like data field code 0x5.
                        declaredLength = 4;
                        Float tempLVARFloat = ByteBuffer.wrap(telegramContent, scanIndex, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                        value = Double.valueOf(tempLVARFloat.toString());
                    }
                    else {
                        // Any other LVAR value, such as 0xF7 or 0xCA, aborts the block. The caller
                        // catches the exception and flags a frame format error, keeping the
                        // records already decoded.
                        throw new MBusParseException("Unsupported LVAR Field: " + lvarField);
                    }
                    // Moves past the payload to the next DIF.
                    scanIndex = scanIndex + declaredLength;
                    break;
                }
            default:
                // Only data field code 0xF reaches this point, from DIFs such as 0x3F or 0x4F that
                // are not among the special functions handled above.
                throw new MBusParseException("Unknown Data Field in DIF: " + HexString.getString(dataFieldCode) + " at position " + minIndex);
        }

        // The meaning reflects the data field code, so later steps can tell how the value was
        // coded.
        currentValue.setMeaning(EnumDataFieldMeaning.fromCode(dataFieldCode));
        currentValue.setStorageNumber(storageNumber);
        currentValue.setValue(value);

        // Manufacturer-specific records with a fixed-width field are converted to raw bytes. LVAR
        // fields keep the value decoded above.
        if (currentValue.getDescription() == EnumDescription.MANUFACTURER_SPECIFIC && dataFieldCode != 0x0F &&
            dataFieldCode != 0xD) {
            // scanIndex - stopIndex is the data field width. For example, it is 4 for code 0x4 and
            // 0 for code 0x0.
            applyByteLength(currentValue, scanIndex - stopIndex);
        }

        currentValue.setFunctionField(functionEnum);
        currentValue.setTariff(tarif);
        currentValue.setSubunit(subunit);
        // A record whose data ends more than one byte beyond maxIndex is still added but disabled,
        // so applyRecordValue reports its measurement as invalid.
        if (scanIndex > maxIndex + 1) {
            currentValue.setEnabled(false);
        }
        dataRecords.add(currentValue);
        // Start of the next record, used by the caller's loop.
        return scanIndex;
    }

    /**
     * Reads a little-endian binary integer of length bytes into a Long. A type C (unsigned) field
     * of all FF bytes, or a signed field holding the most negative value, is returned as an
     * MBusByteSlice so it becomes an invalid measurement. Other signed fields are sign-extended.
     * Type D bit fields come back unsigned.
     */
    private static Object decodeBinaryValue(byte[] telegramContent, int scanIndex, int length, SpecDataFieldMeaning specMeaning) {
		
		long value = 0L;
		for (int byteIndex = 0; byteIndex < length; byteIndex++) {
			// Byte 0 is least significant. For example, 34 12 gives 0x1234.
			value |= ((long) telegramContent[scanIndex + byteIndex] & 0xFFL) << (8 * byteIndex);
		}
		
		if (SpecDataFieldMeaning.TYPE_C_UNSIGNED_INT == specMeaning) {
		    //special signature FF FF FF FF FF for instantaneous values -->
		    // value specific not valid.
		    boolean invalidValue = true;
		    
		    // For unsigned fields, all bytes being 0xFF marks the value as not valid.
		    for (int byteIndex = scanIndex; byteIndex < scanIndex+length; byteIndex++) {
		        int maskedValue = telegramContent[byteIndex] & 0xFF;
		        if(maskedValue != 0xFF){
		            invalidValue = false;
		            break;
		        }
		    }
		    if(invalidValue) {
		    	return new MBusByteSlice(telegramContent, scanIndex, length);
		    }
		}
		else if (SpecDataFieldMeaning.TYPE_D_BOOL_ARRAY != specMeaning ){
			// Signed handling applies unless the spec meaning is a bit array. The sign comes from
			// bit 7 of the last, most significant byte.
			boolean sign = (telegramContent[scanIndex + length - 1] & 0x80) == 0x80;
			if (sign) {
				// A last byte of exactly 0x80 with all lower bytes zero, such as 00 80 for two
				// bytes, is returned raw instead of as -32768.
				if ((telegramContent[scanIndex + length - 1] & 0xFF) == 0x80) {
					boolean mostSignificantBitsSet = true;
					for (int byteIndex = scanIndex + length - 2; byteIndex >= scanIndex; byteIndex--) {
						if (telegramContent[byteIndex] != 0x00) {
							mostSignificantBitsSet = false;
							break;
						}
					}
					if (mostSignificantBitsSet) {
						return new MBusByteSlice(telegramContent, scanIndex, length);
					}
				}

				// 8 byte signed values are converted via BigInteger
				if (length == 8) {
					// With eight bytes there are no higher bytes to fill. BigInteger reads the
					// reversed, big-endian bytes as two's complement, and longValue returns the
					// 64-bit result.
					HexString hexString = new HexString(Arrays.copyOfRange(telegramContent, scanIndex, scanIndex + length));
					byte[] byteReversed = HexString.getReverted(hexString).getByteArray();
					BigInteger bigValue = new BigInteger(byteReversed);
					return bigValue.longValue();
				} else {
					// sign extension to long
					for (int byteIndex = length; byteIndex < 8; byteIndex++) {
						// Fills the missing high bytes with FF. For example, the 3-byte field FE
						// FF FF becomes -2.
						value |= ((long) 0xFF) << (8 * byteIndex);
					}
				}
			}
		}
		// Autoboxed to Long, the type that applyRecordValue and applyByteLength test for.
		return value;
	}
    
    /**
     * Reads a BCD field as a long. When BcdString throws NumberFormatException, the raw bytes are
     * returned as an MBusByteSlice, which applyRecordValue reports as invalid.
     */
    private static Object decodeBcdValue(byte[] telegramContent, int scanIndex, int length) {
        try {
            return BcdString.longValue(telegramContent, scanIndex, length);
        } catch (NumberFormatException nfe) {
            // could not be converted
            // return byte array
            return new MBusByteSlice(telegramContent, scanIndex, length);
        }
    }

    /**
     * Replaces a manufacturer-specific value with bytes. An MBusByteSlice yields its data; a Long
     * is written back little-endian into expectedBytes bytes; Double, String or date values stay
     * unchanged.
     */
    private static void applyByteLength(MBusDataRecord currentValue, int expectedBytes) {
        Object value = currentValue.getValue();
        if (value instanceof MBusByteSlice) {
            MBusByteSlice byteSlice = (MBusByteSlice) value;
            currentValue.setValue(byteSlice.getData());
        }
        else if (value instanceof Long) {
            Long longValue = (Long) currentValue.getValue();
            byte[] arr = new byte[expectedBytes];
            // little endian
            for (int i = 0; i < expectedBytes; i++) {
                // i << 3 is the bit offset of byte i. For example, 0x1234 with two bytes gives
                // {0x34, 0x12}.
                arr[i] = (byte) (longValue >> (i << 3));
            }
            currentValue.setValue(arr);
        }
    }

    /**
     * Decodes a code from the alternate VIF table by testing bits from 0x40 downward, setting
     * description, power-of-ten exponent and unit. Bit 7 is never tested, so it does not change
     * the result. Codes without a meaning end as RESERVED with no unit set. For example, 0x01
     * gives ENERGY in Wh with exponent 6.
     */
    private static void decodePrimaryVif(byte vif, MBusDataRecord currentValue) {
        currentValue.setDescription(EnumDescription.NOT_SUPPORTED);

        if ((vif & 0x40) == 0) {
            // Energy or Volume
            if ((vif & 0x20) == 0) {
                if ((vif & 0x10) == 0) {
                    if ((vif & 0x08) == 0) {
                        if ((vif & 0x04) == 0) {
                            if ((vif & 0x02) == 0) {
                                // Energy
                                currentValue.setDescription(EnumDescription.ENERGY);
                                // 0x00/0x01: Wh with exponent 5 or 6.
                                currentValue.setExponent(5 + (vif & 0x01));
                                currentValue.setUnit(WATT.multiply(HOUR));
                            }
                            else {
                                // Reactive Energy
                                currentValue.setDescription(EnumDescription.REACTIVE_ENERGY);
                                // 0x02/0x03: reactive energy in varh with exponent 3 or 4.
                                currentValue.setExponent(3 + (vif & 0x01));
                                currentValue.setUnit(VOLT.multiply(AMPERE).multiply(AdvUnits.REACTIVE).multiply(HOUR));
                            }
                        }
                        else {
                            if ((vif & 0x02) == 0) {
                                // Apparent Energy
                                currentValue.setDescription(EnumDescription.APPARENT_ENERGY);
                                // 0x04/0x05: apparent energy in VAh with exponent 3 or 4;
                                // 0x06/0x07 are reserved.
                                currentValue.setExponent(3 + (vif & 0x01));
                                currentValue.setUnit(VOLT.multiply(AMPERE).multiply(HOUR));
                            }
                            else {
                                currentValue.setDescription(EnumDescription.RESERVED);
                            }
                        }
                    }
                    else { // (vif and 0x08)
                        if ((vif & 0x04) == 0) {
                            if ((vif & 0x02) == 0) {
                                // Energy
                                currentValue.setDescription(EnumDescription.ENERGY);
                                // 0x08/0x09: joules with exponent 8 or 9; 0x0A/0x0B are reserved.
                                currentValue.setExponent(8 + (vif & 0x01));
                                currentValue.setUnit(JOULE);
                            }
                            else {
                                currentValue.setDescription(EnumDescription.RESERVED);
                            }
                        }
                        else { // (vif and 0x04)
                            // Energy
                            currentValue.setDescription(EnumDescription.ENERGY);
                            // 0x0C–0x0F: calories with exponent 5 to 8.
                            currentValue.setExponent(5 + (vif & 0x03));
                            currentValue.setUnit(AdvUnits.CALORIE);
                        }
                    }
                }
                else { // (vif and 0x10)
                    if ((vif & 0x08) == 0) {
                        if ((vif & 0x04) == 0) {
                            if ((vif & 0x02) == 0) {
                                // Volume
                                currentValue.setDescription(EnumDescription.VOLUME);
                                // 0x10/0x11: m³ with exponent 2 or 3.
                                currentValue.setExponent(2 + (vif & 0x01));
                                currentValue.setUnit(CUBIC_METRE);
                            }
                            else {
                                currentValue.setDescription(EnumDescription.RESERVED);
                            }
                        }
                        else {
                            // 0x14–0x17: reactive power with exponent 0 to 3.
                            currentValue.setDescription(EnumDescription.REACTIVE_POWER);
                            currentValue.setExponent(vif & 0x03);
                            currentValue.setUnit(VOLT.multiply(AMPERE).multiply(AdvUnits.REACTIVE));
                        }
                    }
                    else {
                        if ((vif & 0x04) == 0) {
                            if ((vif & 0x02) == 0) {
                                // Mass
                                currentValue.setDescription(EnumDescription.MASS);
                                // 0x18/0x19: kg with exponent 5 or 6.
                                currentValue.setExponent(5 + (vif & 0x01));
                                currentValue.setUnit(KILOGRAM);
                            }
                            else {
                                // 0x1A/0x1B: relative humidity in percent with exponent -1 or 0;
                                // 0x1C–0x1F are reserved.
                                currentValue.setDescription(EnumDescription.REL_HUMIDITY);
                                currentValue.setExponent(-1 + (vif & 0x01));
                                currentValue.setUnit(PERCENT);
                            }
                        }
                        else {
                            currentValue.setDescription(EnumDescription.RESERVED);
                        }
                    }
                }
            }
            else { // (vif and 0x20)
                if ((vif & 0x10) == 0) {
                    if ((vif & 0x08) == 0) {
                        if ((vif & 0x04) == 0) {
                            if ((vif & 0x02) == 0) {
                                if ((vif & 0x01) == 0) {
                                    // Volume, cubic feet
                                    currentValue.setDescription(EnumDescription.VOLUME);
                                    // 0x20 is cubic feet with exponent 0; 0x21 is cubic feet with
                                    // exponent -1.
                                    currentValue.setExponent(0);
                                    currentValue.setUnit(AdvUnits.CUBIC_FEET);
                                }
                                else {
                                    // Volume, cubic feet
                                    currentValue.setDescription(EnumDescription.VOLUME);
                                    currentValue.setExponent(-1);
                                    currentValue.setUnit(AdvUnits.CUBIC_FEET);
                                }
                            }
                            else {
                                if ((vif & 0x01) == 0) {
                                    // 0x22 and 0x23 are US gallons. -1 + (vif & 0x01) gives -1 for
                                    // 0x22 and 0 for 0x23.
                                    currentValue.setDescription(EnumDescription.VOLUME);
                                    currentValue.setExponent(-1 + (vif & 0x01));
                                    currentValue.setUnit(AdvUnits.US_GALLON);
                                }
                                else {
                                    currentValue.setDescription(EnumDescription.VOLUME);
                                    currentValue.setExponent(-1 + (vif & 0x01));
                                    currentValue.setUnit(AdvUnits.US_GALLON);
                                }
                            }
                        }
                        else {
                            if ((vif & 0x02) == 0) {
                                if ((vif & 0x01) == 0) {
                                    // Volume Flow (GAL/MIN)
                                    currentValue.setDescription(EnumDescription.VOLUME_FLOW);
                                    // 0x24: gallons per minute with exponent -3; 0x25 with
                                    // exponent 0.
                                    currentValue.setExponent(-3);
                                    currentValue.setUnit(AdvUnits.US_GALLON.divide(MINUTE));
                                }
                                else {
                                    // Volume Flow (GAL/MIN)
                                    currentValue.setDescription(EnumDescription.VOLUME_FLOW);
                                    currentValue.setExponent(0);
                                    currentValue.setUnit(AdvUnits.US_GALLON.divide(MINUTE));
                                }
                            }
                            else {
                                if ((vif & 0x01) == 0) {
                                    // Volume Flow (GAL/H)
                                    currentValue.setDescription(EnumDescription.VOLUME_FLOW);
                                    // 0x26: gallons per hour with exponent 0; 0x27 is reserved.
                                    currentValue.setExponent(0);
                                    currentValue.setUnit(AdvUnits.US_GALLON.divide(HOUR));
                                }
                                else {
                                    // Reserved
                                    currentValue.setDescription(EnumDescription.RESERVED);
                                }
                            }
                        }
                    }
                    else { // (vif and 0x08)
                        if ((vif & 0x04) == 0) {
                            if ((vif & 0x02) == 0) {
                                // Power
                                currentValue.setDescription(EnumDescription.POWER);
                                // 0x28/0x29: watts with exponent 5 or 6.
                                currentValue.setExponent(5 + (vif & 0x01));
                                currentValue.setUnit(WATT);
                            }
                            else {
                                // Phase
                                currentValue.setDescription(EnumDescription.PHASE);
                                // 0x2A/0x2B: phase in degrees with exponent -1.
                                currentValue.setExponent(-1);
                                currentValue.setUnit(AdvUnits.DEGREE);
                            }
                        }
                        else { // (vif and 0x04)
                            // Frequency
                            currentValue.setDescription(EnumDescription.FREQUENCY);
                            // 0x2C–0x2F: hertz with exponent -3 to 0.
                            currentValue.setExponent(-3 + (vif & 0x03));
                            currentValue.setUnit(HERTZ);
                        }
                    }
                }
                else { // (vif and 0x10)
                    if ((vif & 0x08) == 0) {
                        if ((vif & 0x04) == 0) {
                            if ((vif & 0x02) == 0) {
                                // Power
                                currentValue.setDescription(EnumDescription.POWER);
                                // 0x30/0x31: J/h with exponent 8 or 9; 0x32/0x33 are reserved.
                                currentValue.setExponent(8 + (vif & 0x01));
                                currentValue.setUnit(JOULE.divide(HOUR));
                            }
                            else {
                                // Reserved
                                currentValue.setDescription(EnumDescription.RESERVED);
                            }
                        }
                        else { // (vif and 0x04)
                            // Apparant Power
                            currentValue.setDescription(EnumDescription.APPARENT_ENERGY);
                            // 0x34–0x37: VA with exponent 0 to 3, recorded under APPARENT_ENERGY.
                            // 0x38–0x3F are reserved.
                            currentValue.setExponent((vif & 0x03));
                            currentValue.setUnit(VOLT.multiply(AMPERE));
                        }
                    }
                    else { // (vif and 0x08)
                        // Reserved
                        currentValue.setDescription(EnumDescription.RESERVED);
                    }
                }
            }
        }
        else { // (vif and 0x40)
            // 0x40–0x57 are reserved. 0x58–0x5B are flow and 0x5C–0x5F return temperatures in °F,
            // with exponent -3 to 0.
            if ((vif & 0x20) == 0) {
                if ((vif & 0x10) == 0) {
                    currentValue.setDescription(EnumDescription.RESERVED);
                }
                else if ((vif & 0x08) == 0) {
                    currentValue.setDescription(EnumDescription.RESERVED);
                }
                else if ((vif & 0x04) == 0) {
                    // Flow temperature
                    currentValue.setDescription(EnumDescription.FLOW_TEMPERATURE);
                    currentValue.setExponent((vif & 0x03) - 3);
                    currentValue.setUnit(AdvUnits.FAHRENHEIT);
                }
                else {
                    // Return temperature
                    currentValue.setDescription(EnumDescription.RETURN_TEMPERATURE);
                    currentValue.setExponent((vif & 0x03) - 3);
                    currentValue.setUnit(AdvUnits.FAHRENHEIT);
                }
            }
            else {
                // 0x60–0x63: temperature difference; 0x64–0x67: external temperature, both in °F.
                // 0x68–0x6F are reserved.
                if ((vif & 0x10) == 0) {
                    if ((vif & 0x08) == 0) {
                        if ((vif & 0x04) == 0) {
                            // Temperature different
                            currentValue.setDescription(EnumDescription.TEMPERATURE_DIFFERENCE);
                            currentValue.setExponent((vif & 0x03) - 3);
                            currentValue.setUnit(AdvUnits.FAHRENHEIT);
                        }
                        else {
                            currentValue.setDescription(EnumDescription.EXTERNAL_TEMPERATURE);
                            currentValue.setExponent((vif & 0x03) - 3);
                            currentValue.setUnit(AdvUnits.FAHRENHEIT);
                        }
                    }
                    else {
                        currentValue.setDescription(EnumDescription.RESERVED);
                    }
                }
                else {
                    if ((vif & 0x08) == 0) {
                        if ((vif & 0x04) == 0) {
                            // Temperature limit
                            currentValue.setDescription(EnumDescription.TEMPERATURE_LIMIT);
                            // 0x70–0x73: temperature limit in °F; 0x74–0x77: temperature limit in
                            // °C.
                            currentValue.setExponent((vif & 0x03) - 3);
                            currentValue.setUnit(AdvUnits.FAHRENHEIT);
                        }
                        else {
                            // Temperature limit
                            currentValue.setDescription(EnumDescription.TEMPERATURE_LIMIT);
                            currentValue.setExponent((vif & 0x03) - 3);
                            currentValue.setUnit(CELSIUS);
                        }
                    }
                    else {
                        // Maximum power
                        currentValue.setDescription(EnumDescription.MAX_POWER);
                        // 0x78–0x7F: maximum power in watts with exponent -3 to 4.
                        currentValue.setExponent((vif & 0x07) - 3);
                        currentValue.setUnit(WATT);
                    }
                }
            }
        }
    }

    /**
     * Decodes the VIF extensions following a VIF and returns the position behind them.
     */
    private int decodeVifExtensionChain(final byte[] telegram, int vifeIndex, int vif, MBusDataRecord currentValue)
            throws MBusParseException {
        int scanIndex = vifeIndex;
        // Only a byte with bit 7 set has VIFEs. Otherwise the index is returned unchanged.
        if ((vif & 0x80) == 0x80) {
            byte vife = telegram[scanIndex++];
            while (true) {
                // 0x3D or 0xBD re-expresses the primary VIF in a non-SI unit. If its extension bit
                // is set, the next VIFE is read and decoded in the same pass.
                if ((vife & 0x7F) == 0x3D) {
                    // decodeVifScaledUnit receives the primary VIF, not the VIFE, because the new
                    // unit and exponent depend on the VIF's group and low bits.
                    decodeVifScaledUnit(vif, currentValue);
                    if ((vife & 0x80) != 0x80) {
                        return scanIndex;
                    }
                    vife = telegram[scanIndex++];
                }
                // Exactly 0xFC introduces a phase or quadrant code in the next byte. That byte's
                // bit 7 then decides whether the chain continues.
                if ((vife & 0xFF) == 0xFC) {
                    vife = telegram[scanIndex++];
                    decodeVifPhaseQuadrant(vife, currentValue);
                }
                else {
                    // Every other VIFE goes to the general table. That table throws for 0x3D/0xBD,
                    // which can only arrive there as a second scaling VIFE in a row.
                    decodeVifeTable(vife, currentValue);
                }
                // A VIFE with bit 7 clear ends the chain. The returned index is the first data
                // byte.
                if ((vife & 0x80) != 0x80) {
                    return scanIndex;
                }
                vife = telegram[scanIndex++];
            }
        }
        return scanIndex;
    }

    /**
     * Decodes the byte at scanIndex as a code from the main extension table. Single codes are
     * matched on the low seven bits; groups of four use a mask whose low two bits pick an exponent
     * or time unit. No index is returned, since parseRecord and decodeVif advance past the byte
     * themselves. Code 0x76 also looks ahead at a length-prefixed payload.
     */
    private void decodeVifFdTable(final byte[] telegramContent, int scanIndex, MBusDataRecord currentValue,
            List<MBusDataRecord> dataRecords) {
        byte vif;
        int tableCode;
        int filteredVif;

        vif = telegramContent[scanIndex++];
        // Clear upper bit
        int maskedVif = vif & 0x7F;
        // Clearing bit 7 and the low two bits lets, for example, 0x24 to 0x27 and 0xA4 to 0xA7 all
        // select the same group.
        filteredVif = vif & 0x7C;

        // 0x00–0x03 are credit and 0x04–0x07 debit in the local currency, with exponent -3 to 0.
        // For example, 0x02 gives -1. No unit is set.
        if (filteredVif == 0x00) {
            currentValue.setDescription(EnumDescription.CREDIT_CURRENCY_LOCAL);
            currentValue.setExponent((vif & 0x03) - 3);
        }
        else if (filteredVif == 0x04) {
            currentValue.setDescription(EnumDescription.DEBIT_CURRENCY_LOCAL);
            currentValue.setExponent((vif & 0x03) - 3);
        }
        else if (maskedVif == 0x08) {
            currentValue.setDescription(EnumDescription.ACCESS_NUMBER);
        }
        else if (maskedVif == 0x09) {
            currentValue.setDescription(EnumDescription.DEVICE_TYPE);
        }
        else if (maskedVif == 0x0A) {
            currentValue.setDescription(EnumDescription.MANUFACTURER);
        }
        else if (maskedVif == 0x0B) {
            currentValue.setDescription(EnumDescription.PARAMETER_SET_ID);
        }
        else if (maskedVif == 0x0C) {
            currentValue.setDescription(EnumDescription.MODEL_VERSION);
        }
        else if (maskedVif == 0x0D) {
            currentValue.setDescription(EnumDescription.HARDWARE_VERSION);
        }
        else if (maskedVif == 0x0E) {
            currentValue.setDescription(EnumDescription.FIRMWARE_VERSION);
        }
        else if (maskedVif == 0x0F) {
            currentValue.setDescription(EnumDescription.OTHER_SOFTWARE_VERSION);
        }
        else if (maskedVif == 0x10) {
            currentValue.setDescription(EnumDescription.CUSTOMER_LOCATION);
        }
        else if (maskedVif == 0x11) {
            currentValue.setDescription(EnumDescription.OSNUMBER);
        }
        else if (maskedVif == 0x12) {
            currentValue.setDescription(EnumDescription.ACCESS_CODE_USER);
        }
        else if (maskedVif == 0x13) {
            currentValue.setDescription(EnumDescription.ACCESS_CODE_OPERATOR);
        }
        else if (maskedVif == 0x14) {
            currentValue.setDescription(EnumDescription.ACCESS_CODE_SYSTEM_OPERATOR);
        }
        else if (maskedVif == 0x15) {
            currentValue.setDescription(EnumDescription.ACCESS_CODE_SYSTEM_DEVELOPER);
        }
        else if (maskedVif == 0x16) {
            currentValue.setDescription(EnumDescription.PASSWORD);
        }
        else if (maskedVif == 0x17) {
            currentValue.setDescription(EnumDescription.ERRORFLAGS);
            // Error flags are a bit field, so the spec meaning stops decodeBinaryValue from
            // sign-extending them. The digital input, digital output and remote control codes do
            // the same.
            currentValue.setSpecMeaning(SpecDataFieldMeaning.TYPE_D_BOOL_ARRAY);
        }
        else if (maskedVif == 0x18) {
            currentValue.setDescription(EnumDescription.ERROR_MASK);
        }
        else if (maskedVif == 0x19) {
            currentValue.setDescription(EnumDescription.SECURITY_KEY);
        }
        else if (maskedVif == 0x1A) {
            currentValue.setDescription(EnumDescription.DIGITAL_OUTPUT);
            currentValue.setSpecMeaning(SpecDataFieldMeaning.TYPE_D_BOOL_ARRAY);
        }
        else if (maskedVif == 0x1B) {
            currentValue.setDescription(EnumDescription.DIGITAL_INPUT);
            currentValue.setSpecMeaning(SpecDataFieldMeaning.TYPE_D_BOOL_ARRAY);
        }
        else if (maskedVif == 0x1C) {
            currentValue.setDescription(EnumDescription.BAUDRATE);
        }
        else if (maskedVif == 0x1D) {
            currentValue.setDescription(EnumDescription.RESPONSE_DELAY_TIME);
        }
        else if (maskedVif == 0x1E) {
            currentValue.setDescription(EnumDescription.RETRY);
        }
        else if (maskedVif == 0x1F) {
            currentValue.setDescription(EnumDescription.REMOTE_CONTROL);
            currentValue.setSpecMeaning(SpecDataFieldMeaning.TYPE_D_BOOL_ARRAY);
        }
        else if (maskedVif == 0x20) {
            currentValue.setDescription(EnumDescription.FIRST_STORAGE_NUMBER_CYCLIC);
        }
        else if (maskedVif == 0x21) {
            currentValue.setDescription(EnumDescription.LAST_STORAGE_NUMBER_CYCLIC);
        }
        else if (maskedVif == 0x22) {
            currentValue.setDescription(EnumDescription.SIZE_STORAGE_BLOCK);
        }
        else if (maskedVif == 0x23) {
            // 0x23 is reserved.
            currentValue.setDescription(EnumDescription.RESERVED);
        }
        else if (filteredVif == 0x24) {
            // 0x24–0x27: storage interval in seconds, minutes, hours or days, chosen by the low
            // two bits.
            currentValue.setDescription(EnumDescription.STORAGE_INTERVALL);
            currentValue.setUnit(readoutIntervalUnit(vif));
        }
        else if (maskedVif == 0x28) {
            currentValue.setDescription(EnumDescription.STORAGE_INTERVALL);
            currentValue.setUnit(AdvUnits.CAL_MONTH);
        }
        else if (maskedVif == 0x29) {
            currentValue.setDescription(EnumDescription.STORAGE_INTERVALL);
            currentValue.setUnit(AdvUnits.CAL_YEAR);
        }
        else if (maskedVif == 0x2A) {
            currentValue.setDescription(EnumDescription.OPERATOR_SPECIFIC_DATA);
        }
        else if (maskedVif == 0x2B) {
            currentValue.setDescription(EnumDescription.TIME_POINT);
            // 0x2B: a time point in seconds.
            currentValue.setUnit(Units.SECOND);
        }
        else if (filteredVif == 0x2C) {
            // 0x2C–0x2F: duration since last readout, with the same second-to-day mapping.
            currentValue.setDescription(EnumDescription.DURATION_LAST_READOUT);
            currentValue.setUnit(readoutIntervalUnit(vif));
        }
        else if (filteredVif == 0x30) {
            // 0x31–0x33 give a tariff duration in minutes, hours or days. 0x30 turns the record
            // into the tariff start date, which the data field switch decodes as a date.
            currentValue.setDescription(EnumDescription.TARIF_DURATION);
            tableCode = vif & 0x03;
            if (tableCode == 0x00) {
                currentValue.setDescription(EnumDescription.TARIF_START);
                currentValue.setBlockExtType(MBusDataBlockExtType.DATE_TYPE);
            }
            else {
                currentValue.setUnit(readoutIntervalUnit(vif));
            }
        }
        else if (filteredVif == 0x34) {
            // 0x34–0x37 give the tariff period in seconds to days; 0x38 in months; 0x39 in years.
            currentValue.setDescription(EnumDescription.TARIF_PERIOD);
            currentValue.setUnit(readoutIntervalUnit(vif));
        }
        else if (maskedVif == 0x38) {
            currentValue.setDescription(EnumDescription.TARIF_PERIOD);
            currentValue.setUnit(AdvUnits.MONTH);
        }
        else if (maskedVif == 0x39) {
            currentValue.setDescription(EnumDescription.TARIF_PERIOD);
            currentValue.setUnit(YEAR);
        }
        else if (maskedVif == 0x3A) {
            currentValue.setDescription(EnumDescription.ANY_VIF);
        }
        else if (maskedVif == 0x3B) {
            currentValue.setDescription(EnumDescription.DATA_CONTAINER_WIRELESS_MBUS);
        }
        else if (filteredVif == 0x3C) {
            // 0x3C–0x3F: transmit period in seconds to days.
            currentValue.setDescription(EnumDescription.TRANSMIT_PERIOD);
            currentValue.setUnit(readoutIntervalUnit(vif));
        }
        else if ((vif & 0x70) == 0x40) {
            // 0x40–0x4F are volts with exponent equal to the low nibble minus 9. For example, 0x46
            // gives 10^-3 V.
            currentValue.setDescription(EnumDescription.VOLTAGE);
            currentValue.setExponent((vif & 0x0F) - 9);
            currentValue.setUnit(VOLT);
        }
        else if ((vif & 0x70) == 0x50) {
            currentValue.setDescription(EnumDescription.CURRENT);
            // 0x50–0x5F are amperes with exponent equal to the low nibble minus 12. For example,
            // 0x59 gives 10^-3 A.
            currentValue.setExponent((vif & 0x0F) - 0x0C);
            currentValue.setUnit(AMPERE);
        }
        else if (maskedVif == 0x60) {
            currentValue.setDescription(EnumDescription.RESET_COUNTER);
        }
        else if (maskedVif == 0x61) {
            currentValue.setDescription(EnumDescription.CUMULATION_COUNTER);
        }
        else if (maskedVif == 0x62) {
            currentValue.setDescription(EnumDescription.CONTROL_SIGNAL);
        }
        else if (maskedVif == 0x63) {
            currentValue.setDescription(EnumDescription.DAY_OF_WEEK);
        }
        else if (maskedVif == 0x64) {
            currentValue.setDescription(EnumDescription.WEEK_NUMBER);
        }
        else if (maskedVif == 0x65) {
            currentValue.setDescription(EnumDescription.TIME_POINT_DAY_CHANGE);
        }
        else if (maskedVif == 0x66) {
            currentValue.setDescription(EnumDescription.PARAMETER_ACTIVATION_STATE);
        }
        else if (maskedVif == 0x67) {
            currentValue.setDescription(EnumDescription.SPECIAL_SUPPLIER_INFORMATION);
        }
        else if (filteredVif == 0x68) {
            // 0x68–0x6B and 0x6C–0x6F use the storage-interval mapping: hours, days, months or
            // years.
            currentValue.setDescription(EnumDescription.LAST_CUMULATION_DURATION);
            currentValue.setUnit(storageIntervalUnit(vif));
        }
        else if (filteredVif == 0x6C) {
            currentValue.setDescription(EnumDescription.OPERATING_TIME_BATTERY);
            currentValue.setUnit(storageIntervalUnit(vif));
        }
        else if (maskedVif == 0x70) {
            // The battery change date is in HEX_TYPE_DESCRIPTIONS, so its data field is decoded as
            // a date.
            currentValue.setDescription(EnumDescription.BATTERY_CHANGE);
            currentValue.setBlockExtType(MBusDataBlockExtType.DATE_TYPE);
        }
        else if (maskedVif == 0x71) {
            LOG.trace("RF_LEVEL dBm");
            currentValue.setDescription(EnumDescription.RF_LEVEL);
            currentValue.setUnit(AdvUnits.DBM);
        }
        else if (maskedVif == 0x72) {
            currentValue.setDescription(EnumDescription.DAY_LIGHT_SAVING);
        }
        else if (maskedVif == 0x73) {
            currentValue.setDescription(EnumDescription.LISTENING_WINDOW_MANAGMENT);
        }
        else if (maskedVif == 0x74) {
            currentValue.setDescription(EnumDescription.REMAINING_BATTERY_LIFE_TIME);
            currentValue.setUnit(Units.DAY);
        }
        else if (maskedVif == 0x75) {
            currentValue.setDescription(EnumDescription.NUMBER_STOPS);
        }
        else if (maskedVif == 0x76) {
            // 0x76 is manufacturer-specific. If the next bytes are a length byte followed by A5
            // 11, the payload after the two marker bytes becomes a separate DMFB record appended
            // to dataRecords. Otherwise a length-prefixed payload that fits is stored on this
            // record as hex text.
            currentValue.setDescription(EnumDescription.MANUFACTURER_SPECIFIC);

            // scanIndex already points past the code byte, so the length byte is at scanIndex and
            // the markers follow it.
            if (telegramContent.length > scanIndex + 2 && telegramContent[scanIndex + 1] == (byte) 0xA5 &&
                telegramContent[scanIndex + 2] == (byte) 0x11) {

                // The length counts the marker bytes. For example, 05 A5 11 followed by three
                // bytes gives a three-byte DMFB payload.
                int lvarLength = telegramContent[scanIndex++] & 0xFF;
                // Requires room for the markers and the payload in the array. Otherwise nothing is
                // added.
                if (lvarLength >= 2 && scanIndex + lvarLength <= telegramContent.length) {
                    byte[] dataBytes = new byte[lvarLength - 2];
                    System.arraycopy(telegramContent, scanIndex + 2, dataBytes, 0, lvarLength - 2);

                    MBusDataRecord valueSpec = new MBusDataRecord();
                    valueSpec.setBlockExtType(MBusDataBlockExtType.DMFB);
                    valueSpec.setValue(dataBytes);
                    dataRecords.add(valueSpec);
                }
            }
            else if (telegramContent.length > scanIndex + 1 &&
                telegramContent.length > scanIndex + (telegramContent[scanIndex] & 0xFF)) {
                // Without markers, the payload is copied only if it ends inside the array, that is
                // if scanIndex + length is below the array length.
                int lvarLength = telegramContent[scanIndex++] & 0xFF;
                byte[] dataBytes = new byte[lvarLength];
                System.arraycopy(telegramContent, scanIndex, dataBytes, 0, lvarLength);
                currentValue.setValue(new HexString(dataBytes).toString());
            }
        }
        else if (maskedVif >= 0x77) {
            // 0x77–0x7F are reserved.
            LOG.trace("E111 0111 - E111 1111 -> reserved");
            // E111  0111 - E111  1111 ==> reserved
            currentValue.setDescription(EnumDescription.RESERVED);
        }
        else {
            LOG.trace("other vif... not supported !");
            currentValue.setDescription(EnumDescription.NOT_SUPPORTED);
        }

    }

    /**
     * Decodes a primary VIF at vifIndex by testing bits from 0x40 downward, and returns the index
     * after it. For 0x7B and 0x7D, the next byte is decoded from the alternate or main extension
     * table when mainVif is true, and that byte is skipped too. For example, 0x13 gives VOLUME
     * with exponent -3.
     */
    public final int decodeVif(byte[] telegram, int vifIndex, MBusDataRecord currentValue, boolean mainVif,
            List<MBusDataRecord> dataRecords) {

        int scanIndex = vifIndex;
        int vif = 0;

        currentValue.setDescription(EnumDescription.NOT_SUPPORTED);

        // Bit 7 stays in vif, but every test masks it out, so 0x13 and 0x93 decode alike.
        vif = telegram[scanIndex] & 0xFF;

        if ((vif & 0x40) == 0) {
            if ((vif & 0x20) == 0) {
                // Energy, Volume or Mass
                if ((vif & 0x10) == 0) {
                    if ((vif & 0x08) == 0) {
                        // Energy Wh
                        currentValue.setDescription(EnumDescription.ENERGY);
                        // 0x00–0x07: Wh with exponent -3 to 4. For example, 0x06 gives 10^3 Wh.
                        currentValue.setExponent((vif & 0x07) - 3);
                        currentValue.setUnit(WATT.multiply(HOUR));
                    }
                    else {
                        // Energy J
                        currentValue.setDescription(EnumDescription.ENERGY);
                        // 0x08–0x0F: joules with exponent 0 to 7.
                        currentValue.setExponent((vif & 0x07));
                        currentValue.setUnit(JOULE);
                    }
                }
                else {
                    if ((vif & 0x08) == 0) {
                        // Volume
                        currentValue.setDescription(EnumDescription.VOLUME);
                        // 0x10–0x17: m³ with exponent -6 to 1.
                        currentValue.setExponent((vif & 0x07) - 6);
                        currentValue.setUnit(CUBIC_METRE);
                    }
                    else {
                        // Mass
                        currentValue.setDescription(EnumDescription.MASS);
                        // 0x18–0x1F: kg with exponent -3 to 4.
                        currentValue.setExponent((vif & 0x07) - 3);
                        currentValue.setUnit(KILOGRAM);
                    }
                }
            }
            else {
                if ((vif & 0x10) == 0) {
                    if ((vif & 0x08) == 0) {
                        if ((vif & 0x04) == 0) {
                            // On time
                            currentValue.setDescription(EnumDescription.ON_TIME);
                        }
                        else {
                            currentValue.setDescription(EnumDescription.OPERATING_TIME);
                        }
                        // 0x20–0x23 are on time and 0x24–0x27 operating time. The low two bits
                        // give seconds, minutes, hours or days, and no exponent is set.
                        currentValue.setUnit(timeUnit(vif));
                    }
                    else {
                        // Power
                        currentValue.setDescription(EnumDescription.POWER);
                        // 0x28–0x2F: watts with exponent -3 to 4.
                        currentValue.setExponent((vif & 0x07) - 3);
                        currentValue.setUnit(WATT);
                    }
                }
                else {
                    if ((vif & 0x08) == 0) {
                        // Power
                        currentValue.setDescription(EnumDescription.POWER);
                        // 0x30–0x37: J/h with exponent 0 to 7.
                        currentValue.setExponent(vif & 0x07);
                        currentValue.setUnit(JOULE.divide(HOUR));
                    }
                    else {
                           // Volume per time
                        currentValue.setDescription(EnumDescription.VOLUME_FLOW);
                        // 0x38–0x3F: m³/h with exponent -6 to 1.
                        currentValue.setExponent((vif & 0x07) - 6);
                        currentValue.setUnit(CUBIC_METRE.divide(HOUR));
                    }
                }
            }
        }
        else {
            if ((vif & 0x20) == 0) {
                if ((vif & 0x10) == 0) {
                    if ((vif & 0x08) == 0) {
                        // Volume Flow, ext.
                        currentValue.setDescription(EnumDescription.VOLUME_FLOW_EXT);
                        // 0x40–0x47: m³/min with exponent -7 to 0.
                        currentValue.setExponent((vif & 0x07) - 7);
                        currentValue.setUnit(CUBIC_METRE.divide(MINUTE));
                    }
                    else {
                        // Volume Flow, ext.
                        currentValue.setDescription(EnumDescription.VOLUME_FLOW_EXT);
                        // 0x48–0x4F: m³/s with exponent -9 to -2.
                        currentValue.setExponent((vif & 0x07) - 9);
                        currentValue.setUnit(CUBIC_METRE.divide(SECOND));
                    }
                }
                else {
                    if ((vif & 0x08) == 0) {
                        // Mass flow
                        currentValue.setDescription(EnumDescription.MASS_FLOW);
                        // 0x50–0x57: kg/h with exponent -3 to 4.
                        currentValue.setExponent((vif & 0x07) - 3);
                        currentValue.setUnit(KILOGRAM.divide(HOUR));
                    }
                    else {
                        if ((vif & 0x04) == 0) {
                            // Flow temperature
                            currentValue.setDescription(EnumDescription.FLOW_TEMPERATURE);
                            // 0x58–0x5B are flow and 0x5C–0x5F return temperatures in °C, with
                            // exponent -3 to 0.
                            currentValue.setExponent((vif & 0x03) - 3);
                            currentValue.setUnit(CELSIUS);
                        }
                        else {
                            // Return temperature
                            currentValue.setDescription(EnumDescription.RETURN_TEMPERATURE);
                            currentValue.setExponent((vif & 0x03) - 3);
                            currentValue.setUnit(CELSIUS);
                        }
                    }
                }
            }
            else {
                if ((vif & 0x10) == 0) {
                    if ((vif & 0x08) == 0) {
                        if ((vif & 0x04) == 0) {
                            // Temperature different
                            currentValue.setDescription(EnumDescription.TEMPERATURE_DIFFERENCE);
                            // 0x60–0x63: temperature difference; 0x64–0x67: external temperature,
                            // both in °C.
                            currentValue.setExponent((vif & 0x03) - 3);
                            currentValue.setUnit(CELSIUS);
                        }
                        else {
                            // External temperature
                            currentValue.setDescription(EnumDescription.EXTERNAL_TEMPERATURE);
                            currentValue.setExponent((vif & 0x03) - 3);
                            currentValue.setUnit(CELSIUS);
                        }
                    }
                    else {
                        if ((vif & 0x04) == 0) {
                            // Pressure
                            currentValue.setDescription(EnumDescription.PRESSURE);
                            // 0x68–0x6B: pressure in bar with exponent -3 to 0.
                            currentValue.setExponent((vif & 0x03) - 3);
                            currentValue.setUnit(AdvUnits.BAR);
                        }
                        else {
                            // 0x6C is a date and 0x6D a date with time. Both are in
                            // HEX_TYPE_DESCRIPTIONS, so their fields are read by the date
                            // decoders.
                            if ((vif & 0x02) == 0) {
                                if ((vif & 0x01) == 0) {
                                    // Date
                                    currentValue.setDescription(EnumDescription.DATE);
                                    currentValue.setBlockExtType(MBusDataBlockExtType.DATE_TYPE);
                                }
                                else {
                                    // Date and time
                                    currentValue.setDescription(EnumDescription.DATE_TIME);
                                    currentValue.setBlockExtType(MBusDataBlockExtType.DATE_TYPE);
                                }
                            }
                            else {
                                // 0x6E: heat cost allocator units. 0x6F is left NOT_SUPPORTED.
                                if ((vif & 0x01) == 0) {
                                    // HCA
                                    currentValue.setDescription(EnumDescription.H_C_A);
                                }
                                else {
                                    // Reserved
                                    currentValue.setDescription(EnumDescription.NOT_SUPPORTED);
                                }
                            }
                        }
                    }
                }
                else {
                    if ((vif & 0x08) == 0) {
                        if ((vif & 0x04) == 0) {
                            // Averaging duration
                            currentValue.setDescription(EnumDescription.AVERAGING_DURATION);
                        }
                        else {
                            // Actuality duration
                            currentValue.setDescription(EnumDescription.ACTUALITY_DURATION);
                        }
                        // 0x70–0x73 are averaging and 0x74–0x77 actuality durations, with the low
                        // two bits giving the time unit.
                        currentValue.setUnit(timeUnit(vif));
                    }
                    else {
                        // 0x78: fabrication number; 0x79: extended identification; 0x7A: address.
                        if ((vif & 0x04) == 0) {
                            if ((vif & 2) == 0) {
                                if ((vif & 1) == 0) {
                                    // Fabrication no
                                    currentValue.setDescription(EnumDescription.FABRICATION_NO);
                                }
                                else {
                                    // extended identification
                                    currentValue.setDescription(EnumDescription.EXTENDED_IDENTIFICATION);
                                }
                            }
                            else {
                                if ((vif & 1) == 0) {
                                    // Address
                                    currentValue.setDescription(EnumDescription.ADDRESS);
                                }
                                else {
                                    // Alternate extended VIF: decode the following byte
                                    scanIndex++;
                                    // 0x7B: the following byte is decoded from the alternate
                                    // table. If mainVif is false or the array ends, the
                                    // description is set to NOT_SUPPORTED, but the byte still
                                    // counts as consumed.
                                    if (telegram.length > scanIndex && mainVif) {
                                        decodePrimaryVif(telegram[scanIndex], currentValue);
                                    }
                                    else {
                                        currentValue.setDescription(EnumDescription.NOT_SUPPORTED);
                                        LOG.info("Trying to decode a mainVIF even though it is an alternate extended vif");
                                    }
                                }
                            }
                        }
                        else {
                            if ((vif & 2) == 0) {
                                if ((vif & 1) == 0) {
                                    // 0x7C is NOT_SUPPORTED here. parseRecord handles plain-text
                                    // VIFs before calling this method.
                                    currentValue.setDescription(EnumDescription.NOT_SUPPORTED);
                                } else {
                                    // Main extended VIF: decode the following byte
                                    scanIndex++;
                                    // 0x7D: the following byte is decoded from the main extension
                                    // table. With mainVif false, the description stays
                                    // NOT_SUPPORTED from the start of the method.
                                    if (telegram.length > scanIndex && mainVif) {
                                        decodeVifFdTable(telegram, scanIndex, currentValue, dataRecords);
                                    }
                                    else {
                                        LOG.info("Trying to decode a mainVIF even though it is a main extended vif");
                                    }

                                }
                            }
                            else {
                                // 0x7E: future value; 0x7F: manufacturer-specific.
                                if ((vif & 1) == 0) {
                                    currentValue.setDescription(EnumDescription.FUTURE_VALUE);
                                }
                                else {
                                    // Manufactor specific
                                    currentValue.setDescription(EnumDescription.MANUFACTURER_SPECIFIC);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The index after the VIF, or after the table byte for 0x7B and 0x7D.
        return scanIndex + 1;
    }

    private void decodeVifScaledUnit(int vif, MBusDataRecord currentValue) {
        // vif & 0x78 selects a group of eight VIF codes, ignoring bit 7 and the three exponent
        // bits.
        if ((vif & 0x78) == 0) {
            // Energy VIFs 0x00–0x07: Wh is replaced by BTU, with exponent 0 to 7.
            applyScaledUnit(currentValue, EnumDescription.ENERGY, WATT.multiply(HOUR), AdvUnits.BTU, vif & 0x07);
        }
        else if ((vif & 0x78) == 0x10) {
            // Volume VIFs 0x10–0x17: m³ is replaced by US gallons, with exponent -3 to 4. For
            // example, 0x93 gives gallons with exponent 0.
            applyScaledUnit(currentValue, EnumDescription.VOLUME, CUBIC_METRE, AdvUnits.US_GALLON, (vif & 0x07) - 3);
        }
        else if ((vif & 0x78) == 0x28) {
            // Power VIFs 0x28–0x2F: W is replaced by BTU/s, with exponent -6 to 1.
            applyScaledUnit(currentValue, EnumDescription.POWER, WATT, AdvUnits.BTU.divide(Units.SECOND), (vif & 0x07) - 6);
        }
        else if ((vif & 0x78) == 0x40) {
            // Volume flow VIFs 0x40–0x47: m³/min is replaced by gallons/min, with exponent (low
            // bits) - 4. For example, 0x40 gives -4.
            applyScaledUnit(currentValue, EnumDescription.VOLUME_FLOW, CUBIC_METRE.divide(Units.MINUTE),
                AdvUnits.US_GALLON.divide(Units.MINUTE), (vif & 0x07) - 3 - 1);
        }
        else if ((vif & 0x7C) == 0x58) {
            // Temperature groups have only two exponent bits, hence the 0x7C mask. °C is replaced
            // by °F, with exponent -3 to 0.
            applyScaledUnit(currentValue, EnumDescription.FLOW_TEMPERATURE, CELSIUS, AdvUnits.FAHRENHEIT, (vif & 0x03) - 3);
        }
        else if ((vif & 0x7C) == 0x5C) {
            applyScaledUnit(currentValue, EnumDescription.RETURN_TEMPERATURE, CELSIUS, AdvUnits.FAHRENHEIT, (vif & 0x03) - 3);
        }
        else if ((vif & 0x7C) == 0x60) {
            applyScaledUnit(currentValue, EnumDescription.TEMPERATURE_DIFFERENCE, CELSIUS, AdvUnits.FAHRENHEIT, (vif & 0x03) - 3);
        }
        else if ((vif & 0x7C) == 0x74) {
            applyScaledUnit(currentValue, EnumDescription.TEMPERATURE_LIMIT, CELSIUS, AdvUnits.FAHRENHEIT, (vif & 0x03) - 3);
        }
        else {
            // Other VIFs keep their SI decoding, and only a warning is logged.
            LOG.warn("Unsupported (reserved) VIF extension {}", Integer.toHexString(vif & 0xFF));
        }
    }

    /**
     * The low two bits select the unit: 0 seconds, 1 minutes, 2 hours, 3 days. For example, 0x22
     * gives hours.
     */
    private static Unit<Time> timeUnit(int vif) {
        Unit<Time> timeUnit;
        if ((vif & 0x02) == 0) {
            if ((vif & 0x01) == 0) {
                timeUnit = SECOND;
            }
            else {
                timeUnit = MINUTE;
            }
        }
        else {
            if ((vif & 0x01) == 0) {
                timeUnit = HOUR;
            }
            else {
                timeUnit = Units.DAY;
            }
        }
        return timeUnit;
    }

    /**
     * Reads a length-prefixed text at scanIndex, stored last character first, and returns the
     * length byte plus the text length. For example, 03 'h' 'W' 'k' yields "kWh" and returns 4.
     * The record becomes USER_DEFINED, keeps its extensions, stores the text, and MBusUnitMapper
     * derives its unit data from it.
     */
    private static int decodeAsciiString(byte[] telegramContent, int scanIndex, MBusDataRecord currentValue) {

        byte vif;
        int skipLength;
        int charIndex;
        String value;
        StringBuilder userDefinedVifStringBuffer;

        // Handling of ASCII string, stored in reverse order
        vif = telegramContent[scanIndex];
        // The length byte is read unsigned, so lengths up to 255 are possible.
        skipLength = vif & 0xFF;
        charIndex = scanIndex + skipLength;
        userDefinedVifStringBuffer = new StringBuilder();
        // Walks from the last text byte down to the byte just after the length byte. A length of 0
        // gives an empty string.
        while (charIndex > scanIndex) {
            // Each byte is cast straight to char, so bytes 0x00–0x7F give the matching ASCII
            // character.
            userDefinedVifStringBuffer.append((char) telegramContent[charIndex--]);
        }

        // Keeps extensions the VIFE chain added, which matters when the chain was read before the
        // text.
        currentValue.setDescriptionWithExts(EnumDescription.USER_DEFINED, currentValue.getDescriptionExts());
        value = userDefinedVifStringBuffer.toString();
        currentValue.setText(value);
        // The mapper receives both the text and the record, so it can set unit and data type on
        // the record, which applyRecordValue reads for USER_DEFINED.
        MBusUnitMapper.INSTANCE.convert(value, currentValue);

        return skipLength + 1;
    }

    /**
     * Decodes one VIFE from the general table into descriptor extensions, extra units, exponent
     * corrections or error codes. It is called for each VIFE in a chain, so effects build up on
     * the record in chain order. It throws MBusParseException for 0x3D/0xBD.
     */
    private void decodeVifeTable(int vif, MBusDataRecord currentValue) throws MBusParseException {

        // Clearing bit 7 makes a VIFE decode the same whether or not further VIFEs follow it.
        int filteredVif = vif & 0x7F;

        if ((filteredVif & 0x40) == 0) {
            // 0x20–0x3F hold the per-unit and multiplier extensions. Each branch adds an extension
            // and, where there is one, a unit through addUnit.
            if ((filteredVif & 0x20) != 0) {
                if ((filteredVif & 0x10) == 0) {
                    if ((filteredVif & 0x08) == 0) {
                        if ((filteredVif & 0x04) == 0) {
                            if ((filteredVif & 0x02) == 0) {
                                if ((filteredVif & 0x01) == 0) {
                                    // 0x20–0x23: per second, minute, hour or day.
                                    currentValue.addDescriptionExt(EnumDescriptionExt.PER_TIME);
                                    currentValue.addUnit(SECOND.inverse());
                                }
                                else {
                                    currentValue.addDescriptionExt(EnumDescriptionExt.PER_TIME);
                                    currentValue.addUnit(MINUTE.inverse());
                                }
                            }
                            else {
                                if ((filteredVif & 0x01) == 0) {
                                    currentValue.addDescriptionExt(EnumDescriptionExt.PER_TIME);
                                    currentValue.addUnit(HOUR.inverse());
                                }
                                else {
                                    currentValue.addDescriptionExt(EnumDescriptionExt.PER_TIME);
                                    currentValue.addUnit(DAY.inverse());
                                }
                            }
                        }
                        else {
                            // 0x24: per week; 0x25: per month; 0x26: per year; 0x27: per
                            // revolution.
                            if ((filteredVif & 0x02) == 0) {
                                if ((filteredVif & 0x01) == 0) {
                                    currentValue.addDescriptionExt(EnumDescriptionExt.PER_TIME);
                                    currentValue.addUnit(WEEK.inverse());
                                }
                                else {
                                    currentValue.addDescriptionExt(EnumDescriptionExt.PER_TIME);
                                    currentValue.addUnit(AdvUnits.MONTH.inverse());
                                }
                            }
                            else {
                                if ((filteredVif & 0x01) == 0) {
                                    currentValue.addDescriptionExt(EnumDescriptionExt.PER_TIME);
                                    currentValue.addUnit(YEAR.inverse());
                                }
                                else {
                                    currentValue.addDescriptionExt(EnumDescriptionExt.PER_REVOLUTION);
                                    currentValue.addUnit(AdvUnits.ROTATION);
                                }
                            }
                        }
                    }
                    else {
                        // 0x28–0x2B: per pulse on input or output channel 0 or 1. No unit is
                        // added.
                        if ((filteredVif & 0x04) == 0) {
                            if ((filteredVif & 0x02) == 0) {
                                if ((filteredVif & 0x01) == 0) {
                                    currentValue.addDescriptionExt(EnumDescriptionExt.PER_PULSE_IN_0);
                                }
                                else {
                                    currentValue.addDescriptionExt(EnumDescriptionExt.PER_PULSE_IN_1);
                                }
                            }
                            else {
                                if ((filteredVif & 0x01) == 0) {
                                    currentValue.addDescriptionExt(EnumDescriptionExt.PER_PULSE_OUT_0);
                                }
                                else {
                                    currentValue.addDescriptionExt(EnumDescriptionExt.PER_PULSE_OUT_1);
                                }
                            }
                        }
                        else {
                            // 0x2C: per litre; 0x2D: per m³; 0x2E: per kg; 0x2F: per kelvin.
                            if ((filteredVif & 0x02) == 0) {
                                if ((filteredVif & 0x01) == 0) {
                                    currentValue.addDescriptionExt(EnumDescriptionExt.PER_VOLUME);
                                    currentValue.addUnit(LITRE.inverse());
                                }
                                else {
                                    currentValue.addDescriptionExt(EnumDescriptionExt.PER_VOLUME);
                                    currentValue.addUnit(CUBIC_METRE.inverse());
                                }
                            }
                            else {
                                if ((filteredVif & 0x01) == 0) {
                                    currentValue.addDescriptionExt(EnumDescriptionExt.PER_MASS);
                                    currentValue.addUnit(KILOGRAM.inverse());
                                }
                                else {
                                    currentValue.addDescriptionExt(EnumDescriptionExt.PER_TEMPERATURE);
                                    currentValue.addUnit(KELVIN.inverse());
                                }
                            }
                        }
                    }
                }
                else {
                    // 0x30–0x33: per kWh, per GJ, per kW, and per kelvin and litre. 0x34–0x37: per
                    // volt, per ampere, times seconds, and times seconds per volt.
                    if ((filteredVif & 0x08) == 0) {
                        if ((filteredVif & 0x04) == 0) {
                            if ((filteredVif & 0x02) == 0) {
                                if ((filteredVif & 0x01) == 0) {
                                    currentValue.addDescriptionExt(EnumDescriptionExt.PER_ENERGY);
                                    currentValue.addUnit(KILO(WATT).multiply(HOUR).inverse());
                                }
                                else {
                                    currentValue.addDescriptionExt(EnumDescriptionExt.PER_ENERGY);
                                    currentValue.addUnit(GIGA(JOULE).inverse());
                                }
                            }
                            else {
                                if ((filteredVif & 0x01) == 0) {
                                    currentValue.addDescriptionExt(EnumDescriptionExt.PER_POWER);
                                    currentValue.addUnit(KILO(WATT).inverse());
                                }
                                else {
                                    currentValue.addDescriptionExt(EnumDescriptionExt.PER_TEMPERATURE);
                                    currentValue.addDescriptionExt(EnumDescriptionExt.PER_VOLUME);
                                    currentValue.addUnit(KELVIN.inverse());
                                    currentValue.addUnit(LITRE.inverse());
                                }
                            }
                        }
                        else {
                            if ((filteredVif & 0x02) == 0) {
                                if ((filteredVif & 0x01) == 0) {
                                    currentValue.addDescriptionExt(EnumDescriptionExt.PER_ELECTRIC_POTENTIAL);
                                    currentValue.addUnit(VOLT.inverse());
                                }
                                else {
                                    currentValue.addDescriptionExt(EnumDescriptionExt.PER_ELECTRIC_CURRENT);
                                    currentValue.addUnit(AMPERE.inverse());
                                }
                            }
                            else {
                                if ((filteredVif & 0x01) == 0) {
                                    currentValue.addDescriptionExt(EnumDescriptionExt.MUL_TIME);
                                    currentValue.addUnit(SECOND);
                                }
                                else {
                                    currentValue.addDescriptionExt(EnumDescriptionExt.MUL_TIME);
                                    currentValue.addDescriptionExt(EnumDescriptionExt.PER_ELECTRIC_POTENTIAL);
                                    currentValue.addUnit(SECOND.divide(VOLT));
                                }
                            }
                        }
                    }
                    else {
                        // 0x38: seconds per ampere; 0x39: start date; 0x3A: meter conditions;
                        // 0x3B/0x3C: positive or negative accumulation; 0x3E: base conditions;
                        // 0x3F: OBIS code.
                        if ((filteredVif & 0x04) == 0) {
                            if ((filteredVif & 0x02) == 0) {
                                if ((filteredVif & 0x01) == 0) {
                                    currentValue.addDescriptionExt(EnumDescriptionExt.MUL_TIME);
                                    currentValue.addDescriptionExt(EnumDescriptionExt.PER_ELECTRIC_CURRENT);
                                    currentValue.addUnit(SECOND.divide(AMPERE));
                                }
                                else {
                                    currentValue.addDescriptionExt(EnumDescriptionExt.START_DATE_OF);
                                }
                            }
                            else {
                                if ((filteredVif & 0x01) == 0) {
                                    currentValue.addDescriptionExt(EnumDescriptionExt.METER_CONDITIONS);
                                }
                                else {
                                    currentValue.addDescriptionExt(EnumDescriptionExt.ACCUMULATION_POSITIV);
                                }
                            }
                        }
                        else {
                            if ((filteredVif & 0x02) == 0) {
                                if ((filteredVif & 0x01) == 0) {
                                    currentValue.addDescriptionExt(EnumDescriptionExt.ACCUMULATION_NEGATIV);
                                }
                                else {
                                    // Reserved
                                    throw new MBusParseException("Accessed not allowed interpretation branch");
                                }
                            }
                            else {
                                if ((filteredVif & 0x01) == 0) {
                                    currentValue.addDescriptionExt(EnumDescriptionExt.BASE_CONDITIONS);
                                }
                                else {
                                    currentValue.addDescriptionExt(EnumDescriptionExt.OBIS_CODE);
                                }
                            }
                        }
                    }
                }
            }
            else {
                // 0x00–0x0F, 0x15–0x17, 0x18–0x1B and 0x1C are error codes passed to
                // applyDifError. 0x10/0x11 set the description to RESERVED, 0x12 adds AVR, 0x13
                // adds the inverse compact profile, and 0x1E/0x1F add compact profiles with or
                // without registers. 0x14 and 0x1D add nothing.
                if ((filteredVif & 0x10) == 0) {
                    currentValue.addDescriptionExt(EnumDescriptionExt.DATA_ERROR_CODE);
                    // applyDifError receives the unmasked VIFE and masks it itself.
                    applyDifError(vif, currentValue);
                }
                else if ((filteredVif & 0x08) == 0) {
                    if ((filteredVif & 0x04) == 0) {
                        if ((filteredVif & 0x02) == 0) {
                            currentValue.setDescription(EnumDescription.RESERVED);
                        }
                        else if ((filteredVif & 0x01) == 0) {
                            currentValue.addDescriptionExt(EnumDescriptionExt.AVR);
                        }
                        else {
                            currentValue.addDescriptionExt(EnumDescriptionExt.INVERSE_COMPACT_PROFILE_WITHOUT_REGISTERS);
                        }
                    }
                    else if ((filteredVif & 0x02) != 0) {
                        currentValue.addDescriptionExt(EnumDescriptionExt.DATA_ERROR_CODE);
                        applyDifError(vif, currentValue);
                    }
                    else if ((filteredVif & 0x01) != 0) {
                        currentValue.addDescriptionExt(EnumDescriptionExt.DATA_ERROR_CODE);
                        applyDifError(vif, currentValue);
                    }
                }
                else {
                    if ((filteredVif & 0x04) == 0) {
                        currentValue.addDescriptionExt(EnumDescriptionExt.DATA_ERROR_CODE);
                        applyDifError(vif, currentValue);
                    }
                    else if ((filteredVif & 0x02) != 0) {
                        if ((filteredVif & 0x01) == 0) {
                            currentValue.addDescriptionExt(EnumDescriptionExt.COMPACT_PROFILE_WITH_REGISTERS);
                        }
                        else {
                            currentValue.addDescriptionExt(EnumDescriptionExt.COMPACT_PROFILE_WITHOUT_REGISTERS);
                        }
                    }
                    else if ((filteredVif & 0x01) == 0) {
                        currentValue.addDescriptionExt(EnumDescriptionExt.DATA_ERROR_CODE);
                        applyDifError(vif, currentValue);
                    }
                }
            }
        }
        else {
            // 0x40–0x7F cover limits, durations, exceed times and exponent corrections.
            if ((filteredVif & 0x20) == 0) {
                // 0x50–0x53 give the duration of the first lower-limit exceed and 0x54–0x57 the
                // last. 0x58–0x5F do the same for the upper limit. The low two bits give the time
                // unit.
                if ((filteredVif & 0x10) != 0) {
                    if ((filteredVif & 0x08) == 0) {
                        if ((filteredVif & 0x04) == 0) {
                            currentValue.addDescriptionExt(EnumDescriptionExt.LOWER);
                            currentValue.addDescriptionExt(EnumDescriptionExt.FIRST);
                            currentValue.addDescriptionExt(EnumDescriptionExt.DURATION);
                            currentValue.addDescriptionExt(EnumDescriptionExt.LIMIT_EXCEEDS);
                            currentValue.setUnit(readoutIntervalUnit(filteredVif));
                        }
                        else {
                            currentValue.addDescriptionExt(EnumDescriptionExt.LOWER);
                            currentValue.addDescriptionExt(EnumDescriptionExt.LAST);
                            currentValue.addDescriptionExt(EnumDescriptionExt.DURATION);
                            currentValue.addDescriptionExt(EnumDescriptionExt.LIMIT_EXCEEDS);
                            currentValue.setUnit(readoutIntervalUnit(filteredVif));
                        }
                    }
                    else {
                        if ((filteredVif & 0x04) == 0) {
                            currentValue.addDescriptionExt(EnumDescriptionExt.UPPER);
                            currentValue.addDescriptionExt(EnumDescriptionExt.FIRST);
                            currentValue.addDescriptionExt(EnumDescriptionExt.DURATION);
                            currentValue.addDescriptionExt(EnumDescriptionExt.LIMIT_EXCEEDS);
                            currentValue.setUnit(readoutIntervalUnit(filteredVif));
                        }
                        else {
                            currentValue.addDescriptionExt(EnumDescriptionExt.UPPER);
                            currentValue.addDescriptionExt(EnumDescriptionExt.LAST);
                            currentValue.addDescriptionExt(EnumDescriptionExt.DURATION);
                            currentValue.addDescriptionExt(EnumDescriptionExt.LIMIT_EXCEEDS);
                            currentValue.setUnit(readoutIntervalUnit(filteredVif));
                        }
                    }
                }
                else {
                    // 0x40 and 0x48 are lower and upper limit values, 0x41 and 0x49 exceed counts.
                    // 0x42/0x43, 0x46/0x47, 0x4A/0x4B and 0x4E/0x4F mark begin or end of the first
                    // or last exceed. 0x44/0x45 and 0x4C/0x4D add nothing.
                    if ((filteredVif & 0x08) == 0) {
                        if ((filteredVif & 0x04) == 0) {
                            if ((filteredVif & 0x02) == 0) {
                                if ((filteredVif & 0x01) == 0) {
                                    // Lower limit value
                                    currentValue.addDescriptionExt(EnumDescriptionExt.LOWER);
                                    currentValue.addDescriptionExt(EnumDescriptionExt.LIMIT_VALUE);
                                }
                                else {
                                    // Lower limit exceeded number of excesses
                                    currentValue.addDescriptionExt(EnumDescriptionExt.LOWER);
                                    currentValue.addDescriptionExt(EnumDescriptionExt.LIMIT_EXCEEDS);
                                    currentValue.addDescriptionExt(EnumDescriptionExt.NUMBER_OF_EXCEEDS);
                                }
                            }
                            else {
                                if ((filteredVif & 0x01) == 0) {
                                    // Lower limit exceeded, begin of first
                                    currentValue.addDescriptionExt(EnumDescriptionExt.DATE_TIME);
                                    currentValue.addDescriptionExt(EnumDescriptionExt.LIMIT_EXCEEDS);
                                    currentValue.addDescriptionExt(EnumDescriptionExt.LOWER);
                                    currentValue.addDescriptionExt(EnumDescriptionExt.BEGIN);
                                    currentValue.addDescriptionExt(EnumDescriptionExt.FIRST);
                                    // Exceed begin and end values are time points, so the unit
                                    // inherited from the VIF is cleared.
                                    currentValue.setUnit(null);
                                }
                                else {
                                    // Lower limit exceeded, end of first
                                    currentValue.addDescriptionExt(EnumDescriptionExt.DATE_TIME);
                                    currentValue.addDescriptionExt(EnumDescriptionExt.LIMIT_EXCEEDS);
                                    currentValue.addDescriptionExt(EnumDescriptionExt.LOWER);
                                    currentValue.addDescriptionExt(EnumDescriptionExt.END);
                                    currentValue.addDescriptionExt(EnumDescriptionExt.FIRST);
                                    currentValue.setUnit(null);
                                }
                            }
                        }
                        else if ((filteredVif & 0x02) != 0) {
                            if ((filteredVif & 0x01) == 0) {
                                // lower limit exceeded, begin of last
                                currentValue.addDescriptionExt(EnumDescriptionExt.DATE_TIME);
                                currentValue.addDescriptionExt(EnumDescriptionExt.LIMIT_EXCEEDS);
                                currentValue.addDescriptionExt(EnumDescriptionExt.LOWER);
                                currentValue.addDescriptionExt(EnumDescriptionExt.BEGIN);
                                currentValue.addDescriptionExt(EnumDescriptionExt.LAST);
                                currentValue.setUnit(null);
                            }
                            else {
                                // lower limit exceeded, end of last
                                currentValue.addDescriptionExt(EnumDescriptionExt.DATE_TIME);
                                currentValue.addDescriptionExt(EnumDescriptionExt.LIMIT_EXCEEDS);
                                currentValue.addDescriptionExt(EnumDescriptionExt.LOWER);
                                currentValue.addDescriptionExt(EnumDescriptionExt.END);
                                currentValue.addDescriptionExt(EnumDescriptionExt.LAST);
                                currentValue.setUnit(null);
                            }
                        }
                    }
                    else {
                        if ((filteredVif & 0x04) == 0) {
                            if ((filteredVif & 0x02) == 0) {
                                if ((filteredVif & 0x01) == 0) {
                                    // Upper limit value
                                    currentValue.addDescriptionExt(EnumDescriptionExt.UPPER);
                                    currentValue.addDescriptionExt(EnumDescriptionExt.LIMIT_VALUE);
                                }
                                else {
                                    // Upper limit exceeded number of excesses
                                    currentValue.addDescriptionExt(EnumDescriptionExt.UPPER);
                                    currentValue.addDescriptionExt(EnumDescriptionExt.LIMIT_EXCEEDS);
                                    currentValue.addDescriptionExt(EnumDescriptionExt.NUMBER_OF_EXCEEDS);
                                }
                            }
                            else {
                                if ((filteredVif & 0x01) == 0) {
                                    // upper limit exceeded, begin of first
                                    currentValue.addDescriptionExt(EnumDescriptionExt.DATE_TIME);
                                    currentValue.addDescriptionExt(EnumDescriptionExt.LIMIT_EXCEEDS);
                                    currentValue.addDescriptionExt(EnumDescriptionExt.UPPER);
                                    currentValue.addDescriptionExt(EnumDescriptionExt.BEGIN);
                                    currentValue.addDescriptionExt(EnumDescriptionExt.FIRST);
                                    currentValue.setUnit(null);
                                }
                                else {
                                    // upper limit exceeded, end of first
                                    currentValue.addDescriptionExt(EnumDescriptionExt.DATE_TIME);
                                    currentValue.addDescriptionExt(EnumDescriptionExt.LIMIT_EXCEEDS);
                                    currentValue.addDescriptionExt(EnumDescriptionExt.UPPER);
                                    currentValue.addDescriptionExt(EnumDescriptionExt.END);
                                    currentValue.addDescriptionExt(EnumDescriptionExt.FIRST);
                                    currentValue.setUnit(null);
                                }
                            }
                        }
                        else if ((filteredVif & 0x02) != 0) {
                            if ((filteredVif & 0x01) == 0) {
                                // upper limit exceeded, begin of last
                                currentValue.addDescriptionExt(EnumDescriptionExt.DATE_TIME);
                                currentValue.addDescriptionExt(EnumDescriptionExt.LIMIT_EXCEEDS);
                                currentValue.addDescriptionExt(EnumDescriptionExt.UPPER);
                                currentValue.addDescriptionExt(EnumDescriptionExt.BEGIN);
                                currentValue.addDescriptionExt(EnumDescriptionExt.LAST);
                                currentValue.setUnit(null);
                            }
                            else {
                                // upper limit exceeded, end of last
                                currentValue.addDescriptionExt(EnumDescriptionExt.DATE_TIME);
                                currentValue.addDescriptionExt(EnumDescriptionExt.LIMIT_EXCEEDS);
                                currentValue.addDescriptionExt(EnumDescriptionExt.UPPER);
                                currentValue.addDescriptionExt(EnumDescriptionExt.END);
                                currentValue.addDescriptionExt(EnumDescriptionExt.LAST);
                                currentValue.setUnit(null);
                            }
                        }
                    }
                }
            }
            else {
                // 0x60–0x63 and 0x64–0x67 are first and last durations with a time unit. 0x68 to
                // 0x6F are values during exceeds, leakage, overflow and begin/end markers.
                if ((filteredVif & 0x10) == 0) {
                    if ((filteredVif & 0x08) == 0) {
                        if ((filteredVif & 0x04) == 0) {
                            currentValue.addDescriptionExt(EnumDescriptionExt.FIRST);
                            currentValue.addDescriptionExt(EnumDescriptionExt.DURATION);
                            currentValue.setUnit(readoutIntervalUnit(filteredVif));
                        }
                        else {
                            currentValue.addDescriptionExt(EnumDescriptionExt.LAST);
                            currentValue.addDescriptionExt(EnumDescriptionExt.DURATION);
                            currentValue.setUnit(readoutIntervalUnit(filteredVif));
                        }
                    }
                    else if ((filteredVif & 0x04) == 0) {
                        if ((filteredVif & 0x02) == 0) {
                            if ((filteredVif & 0x01) == 0) {
                                // Value during lower limit exceeded
                                currentValue.addDescriptionExt(EnumDescriptionExt.VALUE_DURING_LOWER_LIMIT_EXCEED);
                            }
                            else {
                                // Leakage values
                                currentValue.addDescriptionExt(EnumDescriptionExt.LEAKAGE_VALUES);
                            }
                        }
                        else {
                            if ((filteredVif & 0x01) == 0) {
                                currentValue.addDescriptionExt(EnumDescriptionExt.BEGIN);
                                currentValue.addDescriptionExt(EnumDescriptionExt.FIRST);
                            }
                            else {
                                currentValue.addDescriptionExt(EnumDescriptionExt.END);
                                currentValue.addDescriptionExt(EnumDescriptionExt.FIRST);
                            }
                        }
                    }
                    else {
                        if ((filteredVif & 0x02) == 0) {
                            if ((filteredVif & 0x01) == 0) {
                                // Value during upper limit exceeded
                                currentValue.addDescriptionExt(EnumDescriptionExt.VALUE_DURING_UPPER_LIMIT_EXCEED);
                            }
                            else {
                                // Overflow values
                                currentValue.addDescriptionExt(EnumDescriptionExt.OVERFLOW_VALUES);
                            }
                        }
                        else {
                            if ((filteredVif & 0x01) == 0) {
                                currentValue.addDescriptionExt(EnumDescriptionExt.BEGIN);
                                currentValue.addDescriptionExt(EnumDescriptionExt.LAST);
                            }
                            else {
                                currentValue.addDescriptionExt(EnumDescriptionExt.END);
                                currentValue.addDescriptionExt(EnumDescriptionExt.LAST);
                            }
                        }
                    }
                }
                else if ((filteredVif & 0x08) == 0) {
                    // 0x70–0x77 add (n - 6) to the exponent. For example, exponent -3 with VIFE
                    // 0x73 becomes -6.
                    currentValue.setExponent(currentValue.getExponent() + ((filteredVif & 0x07) - 6));
                }
                else if ((filteredVif & 0x04) == 0) {
                    // 0x78–0x7B add (n - 3) to the exponent, that is -3 to 0.
                    currentValue.setExponent(currentValue.getExponent() + ((filteredVif & 0x03) - 3));
                }
                else if ((filteredVif & 0x02) == 0) {
                    // 0x7D adds 3 to the exponent; 0x7C leaves the record unchanged.
                    if ((filteredVif & 0x01) != 0) {
                        currentValue.setExponent(currentValue.getExponent() + 3);
                    }
                }
                else if ((filteredVif & 0x01) == 0) {
                    // 0x7E marks a future value.
                    currentValue.addDescriptionExt(EnumDescriptionExt.FUTURE_VALUE);
                }
                else if ((filteredVif & 0x80) == 0) {
                    // 0x7F marks an SPDE meter address, which the 8-byte data field case decodes
                    // with the SPDE address classes. A warning is logged as well.
                    currentValue.addDescriptionExt(EnumDescriptionExt.SPDE_METER_ADDRESS);
                    LOG.warn("Wrong mbus data record configuration. Expected manufacturer specific vif extension.");
                }
            }
        }
    }

    /**
     * Turns one decoded record into a typed measurement and adds it to the time point for its
     * storage number and tariff. Date and date-time records also set that time point's timestamp
     * and increase its date counter; a record whose last extension is DATE_TIME is treated the
     * same way. The data type comes from the description, or from the record for USER_DEFINED, and
     * the Java type of value picks the measurement class.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static <T extends AbstractFrameDesc> void applyRecordValue(AbstractReadingData<T, ? super SemanticValueMBus> data,
        MBusDataRecord currentRecord) throws MBusParseException {

        int storageNumber = currentRecord.getStorageNumber();
        Object value = currentRecord.getValue();
        EnumFunctionField functionField = currentRecord.getFunctionField();
        int tariff = currentRecord.getTariff();
        int subunit = currentRecord.getSubunit();
        EnumDataType usedDataType = null;
        EnumDescription description = currentRecord.getDescription();
        List<EnumDescriptionExt> exts = currentRecord.getDescriptionExts();

        if (description == EnumDescription.DATE) {
            Measurement<? super SemanticValueMBus> timePointMeasurement = data.getOrCreateTimePoint(storageNumber, tariff);
            // The cast expects the type G decoder's result. Any other type throws
            // ClassCastException, which the callers catch and report as a parse error.
            timePointMeasurement.setTimePoint((DatePoint) value);
            // The counter lets applyDateToMeasurement tell whether more than one date reached this
            // time point.
            timePointMeasurement.increaseDateCounter();
            timePointMeasurement.setTsPrecision(EnumTsPrecision.DATE);
        }
        else if (description == EnumDescription.DATE_TIME) {
            // Create time point measurement if not existing
            Measurement<? super SemanticValueMBus> timePointMeasurement = data.getOrCreateTimePoint(storageNumber, tariff);
            timePointMeasurement.setTimePoint((DateTimePoint) value, EnumTsPrecision.DATE_TIME);
            timePointMeasurement.increaseDateCounter();
            timePointMeasurement.setTsPrecision(EnumTsPrecision.DATE_TIME);
        }
        else {
            // Mark measurement with date quality metadata
            if (exts.size() > 0) {
                // Only the last extension is checked, so DATE_TIME must be the final extension the
                // VIFE chain added.
                if (exts.get(exts.size() - 1) == EnumDescriptionExt.DATE_TIME) {
                    Measurement<? super SemanticValueMBus> timePointMeasurement = data.getOrCreateTimePoint(storageNumber, tariff);
                    timePointMeasurement.setTimePoint((DateTimePoint) value, EnumTsPrecision.DATE_TIME);
                    timePointMeasurement.increaseDateCounter();
                    timePointMeasurement.setTsPrecision(EnumTsPrecision.DATE_TIME);
                    // Forces the DATE data type, so the value is also stored as a date
                    // measurement.
                    usedDataType = EnumDataType.DATE;
                }
            }
        }

        if (usedDataType == null) {
            if (description == EnumDescription.USER_DEFINED) {
                // USER_DEFINED records take the data type stored on the record, not the
                // description's fixed one.
                usedDataType = currentRecord.getDataType();
            } else {
                usedDataType = description.getDataType();
            }
        }



        AbstractMeasurementData measurement;
        switch (usedDataType) {
            case NUMBER:
                // NUMBER: a null value still gives a number measurement. Text is trimmed and
                // stored as a string. An MBusByteSlice becomes an invalid zero.
                if (value == null || value instanceof Number) {
                    Number numberValue = (Number) value;
                    measurement = new MeasurementNumber(numberValue);
                } else if (value instanceof String) {
                    value = StringUtils.trimToEmpty((String) value);
                    measurement = new MeasurementString((String) value);
                } else if (value instanceof MBusByteSlice) {
                    measurement = new MeasurementNumber(Integer.valueOf(0));
                    measurement.setValidValue(false);
                } else {
                    // Any other type, such as a byte[] from an LVAR field, ends this record with
                    // an exception; the caller moves on to the next record.
                    throw new MBusParseException("Need a number object not " + value.getClass().getName());
                }
                break;
            case STRING:
                // STRING: null becomes an empty string after trimming. Numbers use toString, and
                // byte arrays become hex text.
                if (value == null || value instanceof String) {
                    value = StringUtils.trimToEmpty((String) value);
                    measurement = new MeasurementString((String) value);
                }
                else if (value instanceof Number) {
                    measurement = new MeasurementString(((Number) value).toString());
                }
                else if (value instanceof MBusByteSlice) {
                    // A byte slice means the number or BCD field could not be decoded, so "0" is
                    // stored and marked invalid.
                    measurement = new MeasurementString("0");
                    measurement.setValidValue(false);
                }
                else if (value instanceof byte[]) {
                    measurement = new MeasurementString(new HexString((byte[]) value).toString());
                }
                else {
                    throw new MBusParseException("Need a String object not " + value.getClass().getName());
                }

                break;
            case DATE:
                // DATE: a DateTimePoint keeps full precision. A DatePoint or TimePoint is padded
                // with an invalid time or date and flagged with DATE or TIME precision.
                if (value == null || value instanceof DateTimePoint) {
                    MeasurementDate dateMeasurement = new MeasurementDate((DateTimePoint) value);
                    dateMeasurement.setValuePrecision(EnumTsPrecision.DATE_TIME);
                    measurement = dateMeasurement;
                } else if (value instanceof DatePoint) {
                    MeasurementDate dateMeasurement = new MeasurementDate(new DateTimePoint((DatePoint) value, TimePoint.createInvalid()));
                    dateMeasurement.setValuePrecision(EnumTsPrecision.DATE);
                    measurement = dateMeasurement;
                } else if (value instanceof TimePoint) {
                    MeasurementDate dateMeasurement = new MeasurementDate(new DateTimePoint(DatePoint.createInvalid(), (TimePoint) value));
                    dateMeasurement.setValuePrecision(EnumTsPrecision.TIME);
                    measurement = dateMeasurement;
                } else {
                    throw new MBusParseException("Need a date object not " + value.getClass().getName());
                }
                break;
            case QUANTITY:
                // QUANTITY with no data gives a null quantity with the record's exponent and unit,
                // marked invalid.
                if (value == null) {
                    measurement = new MeasurementQuantity(null, currentRecord.getExponent(), currentRecord.getUnit());
                    measurement.setValidValue(false);
                }
                else if (value instanceof Long) {
                    // Long, BigInteger, Double and other Numbers each go to a matching
                    // MeasurementQuantity constructor, with the record's exponent and unit.
                    measurement = new MeasurementQuantity(((Long) value).longValue(), currentRecord.getExponent(), currentRecord.getUnit());
                }
                else if (value instanceof BigInteger) {
                    measurement = new MeasurementQuantity((BigInteger) value, currentRecord.getExponent(), currentRecord.getUnit());
                }
                else if (value instanceof Double) {
                    measurement = new MeasurementQuantity(((Double) value).doubleValue(), currentRecord.getExponent(), currentRecord.getUnit());
                }
                else if (value instanceof Number) {
                    measurement = new MeasurementQuantity((Number) value, currentRecord.getExponent(), currentRecord.getUnit());
                }
                else if (value instanceof String) {
                    // Text in a quantity field, for example a manufacturer hex string, is kept as
                    // a trimmed string measurement.
                    measurement = new MeasurementString(StringUtils.trimToEmpty((String) value));
                }
                else if (value instanceof MBusByteSlice) {
                    measurement = new MeasurementQuantity(0L, currentRecord.getExponent(), currentRecord.getUnit());
                    measurement.setValidValue(false);
                } else {
                    throw new MBusParseException("Need a number object not " + value.getClass().getName());
                }
                break;

            default:
                // Data types without a case produce a measurement without a value, so the semantic
                // is still recorded.
                measurement = new MeasurementNoValue();
                break;
        }

        // Set valid or invalid
        if (functionField == EnumFunctionField.ERROR) {
            // The ERROR function field always invalidates the measurement. Otherwise a still-valid
            // measurement takes on the record's enabled flag, so records that ran past the end
            // come out invalid.
            measurement.setValidValue(false);
        } else if (measurement.isValidValue()) {
            measurement.setValidValue(currentRecord.isEnabled());
        }

        // The semantic carries description, function, tariff, subunit and extensions. The storage
        // number is used instead as part of the time point key.
        measurement.setSemantic(new SemanticValueMBus(description, functionField, tariff, subunit, currentRecord.getDescriptionExts()));
        // Keyed by storage number and tariff, so a date record and the values with the same keys
        // share one time point.
        Measurement<? super SemanticValueMBus> timePointMeasurement = data.getOrCreateTimePoint(storageNumber, tariff);
        timePointMeasurement.addMeasurement(measurement);
    }



    /**
     * Returns the storage interval unit
     *
     * @param vif
     *            The vif to interpret
     * @return Returns the unit of the field
     */
    private static Unit<?> storageIntervalUnit(final int vif) {
        Unit<?> result = null;
        // The low two bits select the unit: 0 hours, 1 days, 2 months, 3 years. For example, 0x6D
        // gives days.
        switch (vif & 0x03) {
        case 0x03:
            result = YEAR;
            break;
        case 0x02:
            result = AdvUnits.MONTH;
            break;
        case 0x01:
            result = DAY;
            break;
        case 0x00:
            // NO break
        default:
            result = HOUR;
            break;
        }
        return result;
    }

    /**
     * Returns the readout interval unit
     *
     * @param vif
     *            The vif to interpret
     * @return Returns the unit of the field
     */
    private static Unit<?> readoutIntervalUnit(final int vif) {
        Unit<?> result = null;
        // The low two bits select the unit: 0 seconds, 1 minutes, 2 hours, 3 days. For example,
        // VIFE 0x52 gives hours.
        switch (vif & 0x03) {
        case 0x03:
            result = DAY;
            break;
        case 0x02:
            result = HOUR;
            break;
        case 0x01:
            result = MINUTE;
            break;
        case 0x00:
            // NO break
        default:
            result = SECOND;
            break;
        }
        return result;
    }


    /**
     * Parses a telegram whose first byte decides its handling. With the header marker, the rest
     * goes through parseRecords. Any other first byte is stored as an application error code in a
     * single number measurement at storage 0, tariff 0. A null or empty array changes nothing, and
     * end is returned unchanged.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public final <T extends AbstractFrameDescMBus> int parseTelegram(byte[] telegram,
            AbstractReadingData<T, ISemanticValue> data, int end) {

        byte dif;

        if((telegram != null) && (telegram.length > 0)) {

            // Read as a signed byte, matching how HEADER_MARKER is stored.
            dif = telegram[0];
            if (dif==HEADER_MARKER){ //F0 header
                // Drops the marker, so record indices in the copy start at zero.
                byte[] telegramContent = Arrays.copyOfRange(telegram, 1, telegram.length);
                parseRecords(telegramContent, data, telegramContent.length);
            }
            else {
                MeasurementNumber valueApplicationError = new MeasurementNumber(Integer.valueOf(0));
                // Invalid DIFs are cached in a single value
                int errorDescription = dif & 0xFF;
                // The error code was masked to 0..255 above, so for example 0x81 is stored as 129,
                // not -127.
                valueApplicationError.setValue(errorDescription);
                valueApplicationError.setSemantic(new SemanticValueMBus(EnumDescription.APPLICATION_ERROR_REPORT));
                // Incorrect value DIFs are considered as one tariff and storage number
                Measurement timePoint = data.getOrCreateTimePoint(0, 0);
                // Incorrect DIFs all land in time point 0/0, next to any current values.
                timePoint.addMeasurement(valueApplicationError);
            }
        }

        return end;

    }
    
    /**
     * Parses the whole array as a record block up to end, and returns the index where parseRecords
     * stopped.
     */
    public final <T extends AbstractFrameDescMBus> int parseTelegramBean(byte[] telegram,
            MeasurementReadingData<T, ISemanticValue> data, int end) {

        return parseRecords(telegram, data, end);
    }

    /**
     * Parses a record block without the signature and expansion steps of parseRecords. All records
     * are collected first, each is then applied on its own, and time points are completed last.
     */
    public final <T extends AbstractFrameDesc> void parseFrame(byte[] telegramContent,
            AbstractReadingData<T, ? super SemanticValueMBus> data) {

        int startIndex = 0;
        int endIndex = telegramContent.length;
        List<MBusDataRecord> dataRecords = new ArrayList<>();

        try {
            // Iterate through the datablock field
            // There need several bytes to decode a value
            while (startIndex < endIndex) {
                // Each call returns the start of the next record. Special functions return the
                // array length, which ends the loop.
                startIndex = parseDataRecord(telegramContent, startIndex, dataRecords, data, endIndex);
            }
        } catch (Exception ex) {
            // A failure stops collecting, but the records decoded so far are still applied below.
            reportParseError(data, ex);
        }

        for (MBusDataRecord currentValue : dataRecords) {

            try {
                applyRecordValue(data, currentValue);
            } catch (Exception ex) {
                // A record that fails to convert is reported and skipped, and the remaining
                // records are still applied.
                reportParseError(data, ex);
            }

        }

        // Must come after every record is applied, because it reads the date counters and date
        // measurements those records produced.
        applyTimePoints(data);

    }

    /**
     * Completes timestamps for every measurement source. Each current and historic time point that
     * received more than one date takes its date from a matching date measurement. A current time
     * point still without a timestamp then gets the message reception instant, if that is
     * positive.
     */
    private <T extends AbstractFrameDesc> void applyTimePoints(AbstractReadingData<T, ? super SemanticValueMBus> data) {
        for (MeasurementSource source : data.getMeasurementSources()) {
            Measurement<? super SemanticValueMBus> currentTimePoint = data.getMeasurementsCurrent(source);
            applyDateToMeasurement(currentTimePoint);
            for (Measurement<? super SemanticValueMBus> timePoint : data.getMeasurementsHistory(source)) {
                applyDateToMeasurement(timePoint);

            }

            RawMessage message = data.getRawMessage();
            // Only the current time point gets the reception-time fallback; historic time points
            // keep a missing timestamp.
            if (currentTimePoint != null && currentTimePoint.getTimePoint() == null && message != null) {
                long receptionTime = message.getReceptionInstant();
                // A reception instant of zero or less counts as unknown.
                if (receptionTime > 0) {
                    // set date from reception
                    currentTimePoint.setTimePoint(new DateTimePoint(receptionTime), EnumTsPrecision.DATE_TIME);
                }
            }

        }
    }

	/**
	 * Runs the full pipeline on a record block. It decodes records into a list, signs their
	 * DIF/VIB layout with a CRC, expands DMFB and compact-profile records, applies every record as
	 * a measurement and completes the time points. It returns the index where decoding stopped:
	 * endIndex or beyond, or the start of the record that threw.
	 */
	public final <T extends AbstractFrameDescMBus> int parseRecords(byte[] telegramContent, AbstractReadingData<T, ISemanticValue> data, int endIndex) {

		int startIndex = 0;
		List<MBusDataRecord> dataRecords = null;
		// Wired/radio frame descriptions hold the record list themselves, so the decoded records
		// stay reachable from the frame.
		if (data.getFrameDescription() instanceof MbusWiredRadioFrameDesc) {
			dataRecords = ((MbusWiredRadioFrameDesc) data.getFrameDescription()).getRecords();
			// The shared list is cleared, so records from an earlier parse into the same frame
			// description do not mix with these.
			dataRecords.clear();
		} else {
			dataRecords = new ArrayList<>();
		}

		try {
			// Iterate through the datablock field
			// There need several bytes to decode a value
			while (startIndex < endIndex) {
				// Each call returns the start of the next record. An exception stops the loop,
				// leaving startIndex at the record that failed.
				startIndex = INSTANCE.parseDataRecord(telegramContent, startIndex, dataRecords, data, endIndex);
			}
		} catch (Exception ex) {
			reportParseError(data, ex);
		}

		// The signature covers structure, not values: for each record, its DIF/DIFE bytes followed
		// by its VIF/VIFE bytes, in record order. Records without value bytes add nothing.
		HexString crcHexString = new HexString(new byte[0]);
		for (MBusDataRecord currentRecord : dataRecords) {
			MBusDataRecord dataRecord = currentRecord;
			byte[] currentValueBytes = dataRecord.getValueBytes();
			if (currentValueBytes != null) {
				crcHexString.append(new HexString(currentValueBytes));

				byte[] currentRawBytes = dataRecord.getRawBytes();
				if (currentRawBytes != null) {
					crcHexString.append(new HexString(currentRawBytes));
				}
			}
		}
		byte[] preCRC = crcHexString.getByteArray();
		// CRC over the concatenated structure bytes.
		byte[] crc = Checksum.getCrc3D65(preCRC, 0, preCRC.length);
		// The two CRC bytes are swapped, so the stored signature has the byte order in which
		// parseCompactFrame finds it in a compact telegram.
		byte b = crc[0];
		crc[0] = crc[1];
		crc[1] = b;

		// Stores the signature even when decoding stopped early, in which case it covers only the
		// records decoded.
		data.getFrameDescription().setFormatSignature(crc);

        // Get compact profile records and dmfb records
		List<MBusDataRecord> mbusDataBlockExtTypeRecordDMFB = new ArrayList<>();
        // Containers are collected first and expanded afterwards, because dataRecords cannot
        // change while it is being iterated.
        List<MBusDataRecord> mbusDataBlockExtTypeRecordCompactProfile = new ArrayList<>();
		for (MBusDataRecord currentRecord : dataRecords) {
		    MBusDataRecord dataRecord = currentRecord;
		    // A record flagged as DMFB is expanded as DMFB even if it is also a compact profile.
		    if(dataRecord.isDmfb()) {
		        mbusDataBlockExtTypeRecordDMFB.add(dataRecord);
		    }
		    else if (dataRecord.isCompactProfile()) {
		        mbusDataBlockExtTypeRecordCompactProfile.add(dataRecord);
		    }
		}

		// Expand DMFB records
		for (MBusDataRecord currentRecord : mbusDataBlockExtTypeRecordDMFB) {
            try {
                // The DMFB container is replaced by the records decoded from its payload. They are
                // appended at the end of the list, and a failing payload is reported and skipped.
                dataRecords.remove(currentRecord);
                MBusRecordParser parser = MBusRecordParser.INSTANCE;
                // The value is the byte array that decodeVifFdTable stored for this record.
                dataRecords.addAll(parser.parseRecords((byte[]) currentRecord.getValue(), 0, dataRecords));
            } catch (Exception ex) {
                reportParseError(data, ex);
            }

        }
		// Expand compact profile records
		for(MBusDataRecord currentRecord : mbusDataBlockExtTypeRecordCompactProfile) {
		    // The compact-profile record is removed, and expandProfile adds its expanded records
		    // to dataRecords. This loop has no try/catch, so an exception from expandProfile
		    // leaves this method.
		    dataRecords.remove(currentRecord);
		    // The interpretation is bound to this reading, so the expanded records are interpreted
		    // in the context of the same reading.
		    MBusCompositeInterpretation interpreter = new MBusCompositeInterpretation(new SmartVifInterpretation(), data);
		    CompactProfileHelper helper = CompactProfileHelper.INSTANCE;
		    helper.expandProfile(interpreter, dataRecords, currentRecord, (byte[]) currentRecord.getValue());
		}

		// Parse records
		for (MBusDataRecord currentRecord : dataRecords) {

			try {
				// Container records were removed above, so only ordinary and expanded records
				// become measurements here.
				applyRecordValue(data, currentRecord);
			} catch (Exception ex) {
				reportParseError(data, ex);
			}

		}

		// Runs after all records are applied, for the same reason as in parseFrame.
		applyTimePoints(data);
		return startIndex;
	}

    /**
     * Logs a warning, plus the raw frame in hex and the stack trace at debug level, and flags the
     * reading with a frame format error. The caller carries on with whatever was decoded.
     */
    private static <T extends AbstractFrameDesc> void reportParseError(AbstractReadingData<T, ? super SemanticValueMBus> data, Exception ex) {
        LOG.warn("Error while parsing telegram");
        if (LOG.isDebugEnabled()) {
            RawMessage rawMessage = data.getRawMessage();
            if (rawMessage != null && rawMessage.getRawFrame() != null) {
                LOG.debug(" - {}", HexString.getString(rawMessage.getRawFrame()), ex);
            } else {
                LOG.debug(" - No frame content available", ex);
            }
        }
        data.setFrameFormatError(true);
    }

    /**
     * Rebuilds a full record block from a compact telegram, which carries only data bytes; the
     * DIF/VIF layout comes from dibVibs. After the header, two CRCs are checked: the format
     * signature over the DIB/VIB bytes alone, and a full-frame CRC over the rebuilt block. Only
     * when both match is the rebuilt block parsed; otherwise the parsing level records which check
     * failed.
     */
    public final void parseCompactFrame(int mbusLExtended, byte[] telegramContent, AbstractReadingData<? extends AbstractFrameDescMBus, ISemanticValue> data, List<IDibVib> dibVibs, AbstractConfigField configField) {

        HexString telegram = new HexString(new byte[0]);
        HexString crcKeyList = new HexString(new byte[0]);

        Iterator<IDibVib> dibVibIterator = dibVibs.iterator();
        int length = 0;
        EnumMBusHeaderType mbusHeaderType = HeadInterpreterHelper.getMBusHeaderType(mbusLExtended);
        // A LONG header takes 10 bytes plus the configuration field, and a SHRT header 2 plus it.
        // Other header types add nothing.
        switch (mbusHeaderType) {
            case LONG:
                length += 10 + configField.getSize().intValue();
                break;
            case SHRT:
                length += 2 + configField.getSize().intValue();
                break;
            default:
                break;
        }
        // Data starts after the header and the two 2-byte CRCs. For example, with a short header
        // and a 2-byte configuration field, the CRCs sit at 4–7 and data starts at 8.
        int dataStart = length + 2 + 2;

        while (dibVibIterator.hasNext()) {
            IDibVib dibVib = dibVibIterator.next();
            byte[] dibBytes = dibVib.getDib();

            // A DIB without bytes adds nothing to either buffer, and its VIB is not used.
            if (dibBytes != null) {
                telegram.append(new HexString(dibBytes));
                crcKeyList.append(new HexString(dibBytes));

                byte[] vibBytes = dibVib.getVib();
                if (vibBytes != null) {
                    telegram.append(new HexString(vibBytes));
                    crcKeyList.append(new HexString(vibBytes));
                }
            }

            // The low nibble of the first DIF byte gives the data width, as in parseDataRecord.
            // That many bytes are copied from the compact data, in DIB order.
            int dif = (dibVib.getDib()[0]) & 0xF;
            switch (dif) {
                // Codes 0x0 and 0x8 carry no data, so dataStart does not move.
                case 0: // No data
                    break;
                case 0x08:
                    break;
                case 9: // 1 Byte value
                case 1: // 1 Byte value
                    telegram.append(new HexString(telegramContent, dataStart, 1));
                    dataStart++;
                    break;
                case 10: // 2 Byte value
                case 2: // 2 Byte value
                    telegram.append(new HexString(telegramContent, dataStart, 2));
                    dataStart += 2;
                    break;
                case 11: // 3 Byte value
                case 3: // 3 Byte value
                    telegram.append(new HexString(telegramContent, dataStart, 3));
                    dataStart += 3;
                    break;
                case 12: // 4 Byte value
                case 5: // 4 Byte real value
                case 4: // 4 Byte value
                    telegram.append(new HexString(telegramContent, dataStart, 4));
                    dataStart += 4;
                    break;
                case 14: // 6 Byte value
                case 6: // 6 Byte value
                    telegram.append(new HexString(telegramContent, dataStart, 6));
                    dataStart += 6;
                    break;
                case 7: // 8 Byte value
                    telegram.append(new HexString(telegramContent, dataStart, 8));
                    dataStart += 8;
                    break;
                // Variable-length fields are not copied, and only a warning is logged.
                case 0xD:
                    LOG.warn("Compact frame: variable data size not yet supported");
                    break;
                default:
                    LOG.warn("Unknown Data Field in DIF: {} at position {}", HexString.getString(dif), dataStart);
            }
        }

        // The CRC of the DIB/VIB bytes alone must equal the two bytes at length, with the high
        // byte first.
        byte[] crcKeyBytes = crcKeyList.getByteArray();
        byte[]  crcKey = Checksum.getCrc3D65(crcKeyBytes, 0, crcKeyBytes.length);
        // A null CRC also counts as a mismatch.
        if (crcKey == null || crcKey[1] != telegramContent[length + 0] || crcKey[0] != telegramContent[length + 1]) {
            data.setFrameParsingLevel(EnumParsingLevel.COMPACT_FRAME_FALSE_FORMAT_SIGNATURE_CRC);
            return;
        }

        byte[] telegramBytes = telegram.getByteArray();
        // The CRC of the rebuilt block (DIB, VIB and data) must match the next two bytes, in the
        // same byte order.
        byte[] crc = Checksum.getCrc3D65(telegramBytes, 0, telegramBytes.length);
        if (crc == null || crc[1] != telegramContent[length + 2] || crc[0] != telegramContent[length + 3]) {
            data.setFrameParsingLevel(EnumParsingLevel.COMPACT_FRAME_FALSE_FULL_FRAME_CRC);
            return;
        }

        // The rebuilt block is parsed like a normal telegram. parseRecords recomputes the format
        // signature from the same DIB/VIB bytes.
        parseRecords(telegramBytes, data, telegramBytes.length);

    }


    /**
     * Acts only on time points that received more than one date. A DATE measurement with no
     * extensions, tariff 0 and the INSTANT function sets the time point; if several qualify, the
     * last one in iteration order wins.
     */
    @SuppressWarnings("rawtypes")
    private static void applyDateToMeasurement(Measurement<? super SemanticValueMBus> measurement) {
		if (measurement != null && measurement.getDateCounter() > 1) {
			for (String id : measurement.getMeasurementIds()) {
				AbstractMeasurementData currentValue = measurement.getMeasurement(id);
				if (currentValue.getType() == EnumDataType.DATE) {
					ISemanticValue currentSemanticValue = currentValue.getSemantic();
					if (currentSemanticValue instanceof SemanticValueMBus) {
						SemanticValueMBus currentSemantic = (SemanticValueMBus) currentSemanticValue;
						// Restricting to plain instantaneous tariff-0 dates keeps dates such as
						// exceed times or tariff starts from becoming the time point.
						if (currentSemantic.getDescExtension().isEmpty() && currentSemantic.getTariff() == 0
								&& currentSemantic.getFunctionField() == EnumFunctionField.INSTANT) {
							// Apply the date to this measurement
							measurement.setTimePoint(((MeasurementDate) currentValue).getValue());
						}
					}
				}
			}
		}
	}
    /**
     * Decodes the byte after an 0xFC VIFE. 0x01–0x07 are phases and phase pairs, 0x08–0x0B
     * quadrants, 0x10 absolute accumulation. 0x11 and 0x12 set the spec meaning for
     * decodeBinaryValue, 0x14 and 0x15 are ignored, and anything else adds RESERVED.
     */
    private static void decodeVifPhaseQuadrant(int vif, MBusDataRecord currentValue) {

        int filteredVif = vif & 0x7F;
        // filteredVif is at most 0x7F, so the cast to byte keeps its value.
        switch ((byte) filteredVif) {
        case 0x01:
            currentValue.addDescriptionExt(EnumDescriptionExt.AT_PHASE_L1);
            break;
        case 0x02:
            currentValue.addDescriptionExt(EnumDescriptionExt.AT_PHASE_L2);
            break;
        case 0x03:
            currentValue.addDescriptionExt(EnumDescriptionExt.AT_PHASE_L3);
            break;
        case 0x04:
            currentValue.addDescriptionExt(EnumDescriptionExt.AT_NEUTRAL);
            break;
        case 0x05:
            currentValue.addDescriptionExt(EnumDescriptionExt.BTW_L1_AND_L2);
            break;
        case 0x06:
            currentValue.addDescriptionExt(EnumDescriptionExt.BTW_L2_AND_L3);
            break;
        case 0x07:
            currentValue.addDescriptionExt(EnumDescriptionExt.BTW_L3_AND_L1);
            break;
        case 0x08:
            currentValue.addDescriptionExt(EnumDescriptionExt.AT_QUADRANT_Q1);
            break;
        case 0x09:
            currentValue.addDescriptionExt(EnumDescriptionExt.AT_QUADRANT_Q2);
            break;
        case 0x0A:
            currentValue.addDescriptionExt(EnumDescriptionExt.AT_QUADRANT_Q3);
            break;
        case 0x0B:
            currentValue.addDescriptionExt(EnumDescriptionExt.AT_QUADRANT_Q4);
            break;
        case 0x10:
            currentValue.addDescriptionExt(EnumDescriptionExt.ACCUMULATION_ABSOLUT_VALUE);
            break;
        case 0x11:
            // Unsigned type C lets decodeBinaryValue skip sign extension and treat all-FF data as
            // invalid.
            currentValue.setSpecMeaning(SpecDataFieldMeaning.TYPE_C_UNSIGNED_INT);
            break;
        case 0x12:
            currentValue.setSpecMeaning(SpecDataFieldMeaning.TYPE_D_BOOL_ARRAY);
            break;
        case 0x14:
            break; // Reserved
        case 0x15:
            break; // Reserved
        default:
            currentValue.addDescriptionExt(EnumDescriptionExt.RESERVED);
            break;
        }
    }
    /**
     * Replaces the SI unit part of the record's current unit with a non-SI one by dividing and
     * then multiplying. Factors added by earlier VIFEs therefore remain, for example a per-time
     * unit. Then it sets the description with the existing extensions and the new exponent. The
     * record must already have a unit, since getUnit() is used directly.
     */
    private static void applyScaledUnit(MBusDataRecord currentValue, EnumDescription description, Unit<?> unitSelf, Unit<?> unitNoneSI, int exponent) {

        Unit<?> newUnit = currentValue.getUnit();
        // For example, m³ divided by m³ and multiplied by US gallons leaves US gallons, and m³/h
        // becomes gallons/h.
        newUnit = newUnit.divide(unitSelf);
        newUnit = newUnit.multiply(unitNoneSI);

        // Re-setting the description together with the current extensions keeps the extensions
        // added earlier in the chain.
        currentValue.setDescriptionWithExts(description, currentValue.getDescriptionExts());
        currentValue.setUnit(newUnit);
        currentValue.setExponent(exponent);
    }
}
