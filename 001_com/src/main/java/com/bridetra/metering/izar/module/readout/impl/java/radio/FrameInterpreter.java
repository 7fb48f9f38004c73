/*
 * Interprets PRIOS-style radio telegrams stored in a MeasurementReadingData. interpret first
 * classifies the frame by its L-field. It then derives the meter address, either as an M-Bus
 * secondary address for a fixed set of manufacturer codes or as a Sappel PRIOS address built from
 * medium/version pairs registered through configure. Finally it may decode measurement values.
 * interpretMeasurements reads transmit period and battery life from header bytes and passes the
 * remaining bytes through decryptPayload to get an LFSR-decrypted or cleartext payload. It adds up
 * to four timestamped values, depending on payload length. The single INSTANCE owns the
 * manufacturer map, which configure and reset change.
 */
package com.bridetra.metering.izar.module.readout.impl.java.radio;

import com.bridetra.metering.izar.license.api.Feature;
import com.bridetra.metering.izar.license.api.LicenseService;
import com.bridetra.metering.izar.module.common.api.v1r0.EnumTelegramType;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.Pair;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.mbus.MbusSecondaryAddress;
import com.bridetra.metering.izar.module.common.api.v1r0.spde.MeterNumberEncodingFormatTable;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DatePoint;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;
import com.bridetra.metering.izar.module.internal.readout.address.sensor.DinAddress;
import com.bridetra.metering.izar.module.internal.readout.address.sensor.MbusAddress;
import com.bridetra.metering.izar.module.internal.readout.address.prios.SappelPriosAddress;
import com.bridetra.metering.izar.module.internal.readout.address.prios.RawSappelAddress;
import com.bridetra.metering.izar.module.internal.readout.address.prios.SpdeAddress;
import com.bridetra.metering.izar.module.internal.readout.bean.MeasurementReadingData;
import com.bridetra.metering.izar.module.internal.readout.bean.SimpleConfigField;
import com.bridetra.metering.izar.module.internal.readout.mbus.MBusDataRecord;
import com.bridetra.metering.izar.module.internal.readout.mbus.MbusTelegramParser;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumEncryptionMode;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumEncryptionStatus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumFrameContentType;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumParsingLevel;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumTsPrecision;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.Measurement;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementQuantity;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusRadio;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.command.ControlCommands;
import com.bridetra.metering.izar.system.data.catalog.DeviceCatalog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import tec.uom.se.quantity.Quantities;
import tec.uom.se.unit.Units;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public final class FrameInterpreter implements ControlCommands {

    private static final Logger LOGGER = LoggerFactory.getLogger(FrameInterpreter.class);

    /**
     * Minimum payload length before the two extra historic values and their dates (payload offsets
     * 15 to 26) are read.
     */
    private static final int BLOCK_4_LENGTH = 27; // With 1 block measurements

    /**
     * Minimum payload length before the second value at offset 5 and its date in bytes 9 and 10
     * are read.
     */
    private static final int BLOCK_3_LENGTH = 11; // 1st real Measurement

    /**
     * Minimum payload length before the main value starting at payload offset 1 is read.
     */
    private static final int BLOCK_2_LENGTH = 5; // Configuration Register

    /**
     * Given to the decrypt SPI as the one-byte header check. When decryption returns nothing, a
     * payload whose first byte already equals this value is taken as cleartext.
     */
    private static final int LFSR_HEADER_KEY = 0x4B;

    /**
     * Codes that take the M-Bus secondary-address path in interpret. Any other manufacturer needs
     * an entry in manufacturerPairs to get an address.
     */
    private static final Set<String> MANUFACTURER_CODES = new HashSet<>();

    static {
        MANUFACTURER_CODES.add("HYD");
        MANUFACTURER_CODES.add("EWT");
        MANUFACTURER_CODES.add("DME");
        MANUFACTURER_CODES.add("SPL");
    }

    /**
     * Keyed by the trimmed, upper-cased manufacturer code. The first element is the medium byte
     * and the second the version byte.
     */
    private final Map<String, Pair<Byte, Byte>> manufacturerPairs = new HashMap<>();

    /**
     * The constructor is private, so every caller shares this one manufacturer map.
     */
    public static final FrameInterpreter INSTANCE = new FrameInterpreter();

    private FrameInterpreter() {
        super();
        registerDefaults();
    }

    /**
     * Called from the constructor and from reset, so SAP, RAN and MON always have medium 0x07 and
     * version 0x80 unless configure overrides them.
     */
    private void registerDefaults() {
        // Supply compatible default configuration
        configure("SAP", (byte) 0x07, (byte) 0x80);
        configure("RAN", (byte) 0x07, (byte) 0x80);
        configure("MON", (byte) 0x07, (byte) 0x80);
    }

    /**
     * Marks the frame as LFSR-encrypted up front, then settles the outcome. With no SPI the level
     * is HEAD_NOKEY and null is returned. If the SPI returns a payload, the level is
     * FULL_CIPHERED. If the SPI returns null but the first byte is 0x4B, the whole input is
     * returned as cleartext and the encryption marks are undone. Otherwise the level is HEAD_NOKEY
     * and null is returned. A null result makes interpretMeasurements skip all value decoding.
     */
    public static <F extends AbstractFrameDescMBus> byte[] decryptPayload(final MeasurementReadingData<F, ISemanticValue> reading, IReadoutDecryptSPI spi, byte[] allPayload, long serialNumber, long manufCode, long version) {
        F mbusFrameDesc = reading.getFrameDescription();
        mbusFrameDesc.setConfigurationField(new SimpleConfigField(EnumEncryptionMode.LFSR));
        mbusFrameDesc.setEncryptionStatus(EnumEncryptionStatus.ENCRYPTED);
        byte[] payload = null;
        if (spi == null) {
            reading.setFrameParsingLevel(EnumParsingLevel.HEAD_NOKEY);
        } else {
            payload = spi.decryptLsfr(allPayload, mbusFrameDesc.getMeterId(), serialNumber, manufCode, version,
                    IReadoutDecryptSPI.EnumLsfrCheckMethod.HEADER_1_BYTE, LFSR_HEADER_KEY);

            if (payload == null) {
                // The length check makes an empty payload fall through to HEAD_NOKEY instead of
                // failing on index 0.
                if (allPayload.length > 0 && allPayload[0] == LFSR_HEADER_KEY) {
                    mbusFrameDesc.setConfigurationField(new SimpleConfigField(EnumEncryptionMode.NONE));
                    payload = allPayload;
                    reading.setFrameParsingLevel(EnumParsingLevel.FULL_CLEARTEXT);
                    mbusFrameDesc.setEncryptionStatus(EnumEncryptionStatus.NOT_ENCRYPTED);
                } else {
                    reading.setFrameParsingLevel(EnumParsingLevel.HEAD_NOKEY);
                }
            } else {
                reading.setFrameParsingLevel(EnumParsingLevel.FULL_CIPHERED);
            }
        }
        return payload;
    }

    /**
     * Sets the frame type from the L-field. 0x13 with CI 0xA0 gives SHORT, 0x13 with any other CI
     * is a format error, 0x19 gives STANDARD, 0x29 gives LONG, and any other value is a format
     * error. Error and alarm flags are read only when no format error was found and the frame has
     * at least 14 bytes, since bytes 11 to 13 are accessed.
     */
    private static void interpretPrios(byte[] frame, MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> reading) {
        AbstractFrameDescMBusRadio frameDesc = reading.getFrameDescription();
        final int lField = frameDesc.getLField() & 0xFF;

        if (lField == 0x13) {
            if ((frameDesc.getCiField() & 0xFF) == 0xA0) {
                frameDesc.setFrameType(EnumTelegramType.PRIOS_SHORT);
            } else {
                reading.setFrameFormatError(true);
            }
        } else if (lField == 0x19) {
            frameDesc.setFrameType(EnumTelegramType.PRIOS_STANDARD);
        } else if (lField == 0x29) {
            frameDesc.setFrameType(EnumTelegramType.PRIOS_LONG);
        } else {
            LOGGER.info("L-Field is not compatible with PRIOS.");
            reading.setFrameFormatError(true);
        }

        if (!reading.isFrameFormatError() && frame.length < 14) {
            LOGGER.info("Frame is too short for PRIOS.");
            reading.setFrameFormatError(true);
        }

        if (!reading.isFrameFormatError()) {
            byte[] errorListByte = new byte[2];
            // Only the top three bits of byte 12 count as error flags, together with all of byte
            // 13. For example, frame[12]=0x1F and frame[13]=0x00 give {0x00,0x00}, so withError
            // stays false.
            errorListByte[0] = (byte) (frame[12] & 0xe0);
            errorListByte[1] = frame[13];
            frameDesc.setErrorFlagBytes(HexString.getString(errorListByte));

            boolean errorSet = false;
            for (int byteInx = 0; byteInx < errorListByte.length; byteInx++) {
                if (errorListByte[byteInx] != 0) {
                    errorSet = true;
                    break;
                }
            }
            frameDesc.setWithError(errorSet);
            // flag : an alarm event occurred
            final boolean withAlarm = (frame[11] & 0x80) != 0;
            frameDesc.setWithAlarm(withAlarm);
        }
    }

    /**
     * Interpret the telegram .
     *
     */
    public final void interpret(byte[] radioFrame, final MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> reading, boolean withMeasurementValues, IReadoutDecryptSPI obtainLSFRKeySPI) {
        // interpretPrios always runs first. A format error it reports does not stop address
        // derivation below.
        final AbstractFrameDescMBusRadio frameDesc = reading.getFrameDescription();
        byte[] addrSecondary = frameDesc.getAFieldSecondaryAddress();
        String manufacturerAdd = frameDesc.getManufacturer();
        frameDesc.setTelegramContentType(EnumFrameContentType.STANDARD);

        interpretPrios(radioFrame, reading);
        // For a manufacturer in neither set, only an error is logged and the address fields stay
        // unset. Measurement decoding below still proceeds.
        if (!MANUFACTURER_CODES.contains(manufacturerAdd)) {
            Pair<Byte, Byte> defaults = manufacturerPairs.get(manufacturerAdd);
            if (defaults == null) {
                LOGGER.error("Manufacturer {} no supported...", manufacturerAdd);
            } else {
                // The configured medium byte goes into the PRIOS address. The version is the
                // pair's second byte masked to 0 to 255, so the default 0x80 becomes 128.
                SappelPriosAddress priosAddress = new SappelPriosAddress(frameDesc.getMField(),
                        frameDesc.getAFieldSecondaryAddress(), defaults.getElt1());
                RawSappelAddress rawPriosAddress = new RawSappelAddress(priosAddress);
                frameDesc.setMeterId(rawPriosAddress);
                frameDesc.setMediumByte(HexString.getString(new byte[] { defaults.getElt1() }));
                frameDesc.setVersion(defaults.getElt2() & 0xff);
                SpdeAddress spdeAddr = rawPriosAddress.getAddressType();
                frameDesc.setMeterDeviceSpdeAddrValid(spdeAddr.idKeys());
                frameDesc.setMeterDeviceSpdeAddr(spdeAddr.getAddressType().getAddress());
                frameDesc.setMeterName(DeviceCatalog.INSTANCE.getDeviceAttributeFor(
                        String.valueOf(spdeAddr.getAddressType().getSupplierCode()),
                        String.valueOf(spdeAddr.getAddressType().getMeterType())));
            }
        } else {
            // Bytes 2 to 5 of the A-field form the number array, and bytes 1 and 0 follow as the
            // other arguments. The A-field must therefore hold at least six bytes.
            MbusSecondaryAddress mbusAddress = new MbusSecondaryAddress(frameDesc.getMField(), new byte[] {
                    addrSecondary[2], addrSecondary[3], addrSecondary[4], addrSecondary[5] }, addrSecondary[1],
                    addrSecondary[0]);
            DinAddress dinAddress = new DinAddress(mbusAddress);
            MbusAddress addr = new MbusAddress(mbusAddress);
            frameDesc.setMeterId(addr);
            frameDesc.setMediumByte(HexString.getString(new byte[] { addr.getSecondaryAddress().getType() }));
            frameDesc.setVersion(addr.getSecondaryAddress().getVersion() & 0xff);
            frameDesc.setMeterDeviceNumber(
                    HexString.getString(addr.getSecondaryAddress().getSerialNumberMsbFirst()));
            frameDesc.setMeterName(DeviceCatalog.INSTANCE.getDeviceTypeAttributeByNumber(
                    addr.getSecondaryAddress().getManufacturer().getManufacturerId(), addr.getSecondaryAddress().getVersion()));
            frameDesc.setMeterDinAddr(dinAddress.getAddressType());
        }
        // Fifteen bytes are needed because interpretMeasurements, starting at offset 11, reads
        // header bytes 11 and 12 and the VIF at 14, and its payload begins at 15. Shorter frames
        // drop to HEAD_ONLY with a format error.
        if (withMeasurementValues && radioFrame.length < 15) {
            reading.setFrameFormatError(true);
            reading.setFrameParsingLevel(EnumParsingLevel.HEAD_ONLY);
        } else if (withMeasurementValues && LicenseService.getInstance().hasFeature(Feature.INTERPRET_PRIOS)) {
            interpretMeasurements(radioFrame, 11, reading, obtainLSFRKeySPI,
                    HexString.readLongFromByteArray(radioFrame, 2),
                    HexString.readLongFromByteArray(radioFrame, 6),
                    HexString.readLongFromByteArray(radioFrame, 10));
        } else {
            reading.setFrameParsingLevel(EnumParsingLevel.HEAD_ONLY);
        }
        // Status interpretation runs last, so it sees the final error, alarm and parsing-level
        // state.
        frameDesc.setErrorDescs(RadioFrameInterpreter.statusInterpreter.interpretStatus(reading));
    }

    /**
     * Looks up the manufacturer string exactly as the descriptor holds it, while configure stores
     * keys trimmed and upper-cased.
     */
    public final boolean isManufacturerSupported(final MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> reading) {
        String man = reading.getFrameDescription().getManufacturer();
        if (!MANUFACTURER_CODES.contains(man) && !manufacturerPairs.containsKey(man)) {
            return false;
        }
        return true;
    }

    /**
     * Needs at least byteOffset + 4 bytes for the four header bytes; otherwise a format error is
     * set and nothing is added. Time point 0 gets the reception instant, or null when that instant
     * is not positive. The VIF is decoded from the frame itself at byteOffset + 3, not from the
     * decrypted payload. Values are added only when the payload is available and the VIF yields a
     * unit.
     */
    public static <F extends AbstractFrameDescMBus> void interpretMeasurements(byte[] frame, final int byteOffset, final MeasurementReadingData<F, ISemanticValue> reading, IReadoutDecryptSPI decryptSpi,
            final long meterAddrDevice, final long meterAddrSSN, final long meterAddrVersion) {

        if (byteOffset < 0 || frame.length < byteOffset + 4) {
            reading.setFrameFormatError(true);
            return;
        }

        Measurement m = reading.getOrCreateTimePoint(0, 0);
        // Reception time as time stamp
        final long rxInstant = reading.getRawMessage().getReceptionInstant();
        m.setTimePoint(rxInstant > 0 ? new DateTimePoint(rxInstant) : null, EnumTsPrecision.DATE_TIME);
        int index = byteOffset;

        // offset 0: transmit period (Encoding: 4*2^(frame[byteOffset] & 0x0f) s)
        int transmitPeriod = computeTransmitPeriod(frame[index] & 0x0f);
        MeasurementQuantity q = new MeasurementQuantity();
        q.setValue(Quantities.getQuantity(transmitPeriod, Units.SECOND));
        q.setSemantic(new SemanticValueMBus(SemanticValueMBus.EnumDescription.TRANSMIT_PERIOD));
        m.addMeasurement(q);
        index++;

        // Only the low five bits count, so the maximum is 31 / 2 = 15.5 years. For example, 0x0B
        // gives 5.5 years.
        double batteryLifeTimeInYear = (frame[index] & 0x1f) / 2d; // Encoding as multiple of half year (Encoding: 0,5*frame[byteOffset+1] years)
        MeasurementQuantity b = new MeasurementQuantity();
        b.setValue(Quantities.getQuantity(batteryLifeTimeInYear, Units.YEAR));
        b.setSemantic(new SemanticValueMBus(SemanticValueMBus.EnumDescription.REMAINING_BATTERY_LIFE_TIME));
        m.addMeasurement(b);
        index++;

        // offset 2: skipped
        index++;

        // offset 3: VIF of the values, decoded below
        index++;

        // Everything after the four header bytes, up to the end of the frame, is treated as the
        // possibly encrypted payload.
        byte[] data = ArrayUtils.subarray(frame, index, frame.length);
        byte[] keyPayload = decryptPayload(reading, decryptSpi, data, meterAddrDevice, meterAddrSSN, meterAddrVersion);

        if (keyPayload != null) {

            MBusDataRecord record = new MBusDataRecord();
            MbusTelegramParser.INSTANCE.decodeVif(frame, byteOffset + 3, record, false, null);

            if (record.getUnit() != null) {
                // Main value
                if (keyPayload.length >= BLOCK_2_LENGTH) {
                    // Payload byte 0 is the 0x4B header, so the main value starts at offset 1. It
                    // belongs to time point 0 with the reception timestamp.
                    double value = HexString.readLongFromByteArrayLsbFirstSigned(keyPayload, 1);
                    MeasurementQuantity quantity = new MeasurementQuantity(value, record.getExponent(),
                            record.getUnit());
                    quantity.setSemantic(new SemanticValueMBus(record.getDescription()));
                    m.addMeasurement(quantity);
                }
                if (keyPayload.length >= BLOCK_3_LENGTH) {
                    double value = HexString.readLongFromByteArrayLsbFirstSigned(keyPayload, 5);
                    MeasurementQuantity quantity = new MeasurementQuantity(value, record.getExponent(),
                            record.getUnit());
                    quantity.setSemantic(new SemanticValueMBus(record.getDescription()));
                    // The second value goes to time point 1, dated by the type G date in payload
                    // bytes 9 and 10. It is marked valid only if that date is valid.
                    m = reading.getOrCreateTimePoint(1, 0);
                    DatePoint ts = HexString.getTypeG(keyPayload[9], keyPayload[10]);
                    m.setTimePoint(ts);
                    m.addMeasurement(quantity);
                    quantity.setValidValue(!ts.isInvalid());
                }

                // Payload bytes 11 to 14 are not read. The value at 15, dated by bytes 19 and 20,
                // goes to time point 2. The value at 21, dated by bytes 25 and 26, goes to time
                // point 3.
                if (keyPayload.length >= BLOCK_4_LENGTH) {
                    double value = HexString.readLongFromByteArrayLsbFirstSigned(keyPayload, 15);
                    MeasurementQuantity quantity = new MeasurementQuantity(value, record.getExponent(),
                            record.getUnit());
                    quantity.setSemantic(new SemanticValueMBus(record.getDescription()));
                    m = reading.getOrCreateTimePoint(2, 0);
                    DatePoint ts = HexString.getTypeG(keyPayload[19], keyPayload[20]);
                    m.setTimePoint(ts);
                    quantity.setValidValue(!ts.isInvalid());
                    m.addMeasurement(quantity);
                    // second part
                    value = HexString.readLongFromByteArrayLsbFirstSigned(keyPayload, 21);
                    quantity = new MeasurementQuantity(value, record.getExponent(), record.getUnit());
                    quantity.setSemantic(new SemanticValueMBus(record.getDescription()));
                    m = reading.getOrCreateTimePoint(3, 0);
                    ts = HexString.getTypeG(keyPayload[25], keyPayload[26]);
                    m.setTimePoint(ts);
                    quantity.setValidValue(!ts.isInvalid());
                    m.addMeasurement(quantity);
                }
            }
        }

    }

    /**
     * The input is a nibble (0 to 15), so the result ranges from 4 to 131072 seconds and fits in
     * an int.
     */
    private static int computeTransmitPeriod(int frameValue) {
        return 4 * (int) Math.pow(2, frameValue);
    }

    @Override
    public final void reset() {
        manufacturerPairs.clear();
        MeterNumberEncodingFormatTable.resetManufacturers();
        registerDefaults();
    }

    @Override
    public final void configure(String manufacturerCode, byte medium, byte version) {
        if (StringUtils.isNotEmpty(manufacturerCode)) {
            MeterNumberEncodingFormatTable.registerManufacturer(manufacturerCode);
            manufacturerPairs.put(manufacturerCode.trim().toUpperCase(Locale.ENGLISH), new Pair<>(medium, version));
        }
    }
}
