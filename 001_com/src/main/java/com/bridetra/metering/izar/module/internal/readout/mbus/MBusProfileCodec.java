package com.bridetra.metering.izar.module.internal.readout.mbus;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

import java.util.ArrayList;
import java.util.List;

import tec.uom.se.unit.Units;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Parses M-Bus profile records.
 */
public final class MBusProfileCodec {

    private MBusProfileCodec() {
    }

    /**
     * Parses the given array as an M-Bus record.
     *
     * @param record the raw M-Bus data
     * @return the parsed M-Bus data record
     * @throws MBusParseException if the record cannot be parsed
     */
    public static MBusDataRecord parseProfile(final byte[] record) throws MBusParseException {
        final MBusDataRecord mbusRecord = new MBusDataRecord();
        // A null or empty array still yields a record. That record is a fresh one, passed through
        // unit normalisation.
        if (ArrayUtils.isNotEmpty(record)) {
            MbusTelegramParser.INSTANCE.parseRecord(record, mbusRecord, 0, null);
        }
        CompactProfileHelper.ProfileSpacing.normalizeUnits(mbusRecord);
        return mbusRecord;
    }

    /**
     * Parses a data block for every supported one-byte prefix.
     *
     * @return all possible parsings of this profile record.
     * @throws MBusParseException thrown on parsing errors
     */
    public static List<MBusDataRecord> parseAllProfiles() throws MBusParseException {
        final List<MBusDataRecord> result = new ArrayList<MBusDataRecord>();
        // Each candidate record is a one-byte prefix followed by a single zero data byte.
        final HexString block = new HexString(0x00);
        // Prefixes 0x00 to 0xFE are tried; 0xFF is not reached by this loop.
        for (int prefix = 0x000; prefix < 0x0ff; prefix++) {
            final MBusDataRecord record = new MBusDataRecord();
            final HexString data = new HexString(prefix);

            // This skips 0xEF, 0xFB and 0xFD. It also skips any byte whose low seven bits are 0x7C
            // or 0x7E, which means 0x7C, 0xFC, 0x7E and 0xFE.
            if (prefix == 0xEF || prefix == 0xFB || prefix == 0xFD || (prefix & 0x7F) == 0x7c || (prefix & 0x7F) == 0x7E) {
                continue;
            }
            final byte[] bytes = HexString.concatenate(data, block).getByteArray();
            MbusTelegramParser.INSTANCE.parseRecord(bytes, record, 0, null);

            CompactProfileHelper.ProfileSpacing.normalizeUnits(record);
            result.add(record);
        }
        return result;
    }

    /**
     * Encodes the given M-Bus data record as a hex string.
     *
     * @param mbusDataRecord the M-Bus data record to encode
     * @return the encoded hex string
     * @throws MBusParseException if the M-Bus data record cannot be encoded
     */
    public static HexString encodeProfile(final MBusDataRecord mbusDataRecord) throws MBusParseException {
        final HexString block = new HexString(0x00);
        // The prefixes are searched in the same order and with the same skips as parseAllProfiles.
        // The lowest matching prefix wins when several parse to equal records.
        for (int prefix = 0x000; prefix < 0x0ff; prefix++) {
            final MBusDataRecord record = new MBusDataRecord();
            final HexString data = new HexString(prefix);

            if (prefix == 0xEF || prefix == 0xFB || prefix == 0xFD || (prefix & 0x7F) == 0x7c || (prefix & 0x7F) == 0x7E) {
                continue;
            }
            final byte[] bytes = HexString.concatenate(data, block).getByteArray();
            MbusTelegramParser.INSTANCE.parseRecord(bytes, record, 0, null);

            CompactProfileHelper.ProfileSpacing.normalizeUnits(record);

            // The match relies on MBusDataRecord.equals, compared after both sides are normalised.
            if (mbusDataRecord.equals(record)) {
                // Only the one-byte prefix is returned, without the zero data byte that was used
                // for parsing.
                return data;
            }
        }
        // This is reached when no prefix in 0x00 to 0xFE parses to an equal record.
        throw new MBusParseException("Could not match data block");
    }

    private static void normalizeUnits(final MBusDataRecord record) {
        if (Units.CUBIC_METRE.equals(record.getUnit())) {
            record.setUnit(Units.LITRE);
            record.setExponent(record.getExponent() + 3);
        }
    }
}
