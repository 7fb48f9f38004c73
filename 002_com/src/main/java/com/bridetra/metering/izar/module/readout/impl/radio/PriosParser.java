/*
 * Parses a PRIOS standard radio telegram into its frame description and, on a licensed full parse,
 * into measurement 0. The header is checked by its L-field, and status flags are read from fixed
 * raw offsets 11 and 13. The meter identity comes from a SAP serial address decoded with a fixed
 * medium. Transmit period and battery lifetime are taken from raw bytes 11 and 12. The payload
 * from offset 15 goes to RadioModeHandler for decryption, and its clear text yields four external
 * temperature values scaled by a resolution held in byte 12. isManufacturerSap lets callers test
 * the manufacturer code.
 */
package com.bridetra.metering.izar.module.readout.impl.radio;

import com.bridetra.metering.izar.license.api.Feature;
import com.bridetra.metering.izar.license.lic.License;
import com.bridetra.metering.izar.module.common.api.v1r0.EnumTelegramType;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;
import com.bridetra.metering.izar.module.internal.mbus.address.SapSerialCalculator;
import com.bridetra.metering.izar.module.internal.mbus.frame.MBusTelegram;
import com.bridetra.metering.izar.module.internal.mbus.frame.MeterId;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumFrameContentType;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumParsingLevel;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumTsPrecision;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.Measurement;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementQuantity;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusRadio;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;
import com.bridetra.metering.izar.module.readout.impl.mbus.address.prios.PriosAddressDecoder;
import com.bridetra.metering.izar.module.readout.impl.mbus.address.prios.SpdeAddress;
import com.bridetra.metering.izar.system.data.meter.MeterNameCatalog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tec.units.ri.quantity.Quantities;
import tec.units.ri.unit.Units;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Parser for PRIOS standard radio telegrams.
 */
public final class PriosParser
{
    /** our internal logger */
    private static final Logger LOG = LoggerFactory.getLogger(PriosParser.class);

    /** returns our instance */
    public static final PriosParser INSTANCE = new PriosParser();

    /**
     * hidden constructor (to follow singleton-pattern) 
     */
    private PriosParser()
    {
        // empty, currently
    }

    /**
     * main telegram parsing method
     * @param rawData the complete raw frame
     * @param telegram our MBus-representation...
     * @param fullParse set to <code>true</code> for parsing measurement-data
     * @param readoutDecryptSPI used for decrypting the payload
     */
    public void parse(byte[] rawData, MBusTelegram<AbstractFrameDescMBusRadio, SemanticValueMBus> telegram, boolean fullParse, IReadoutDecryptSPI readoutDecryptSPI)
    {
        AbstractFrameDescMBusRadio fd = telegram.getFrameDescription();
        fd.setTelegramContentType(EnumFrameContentType.STANDARD);
        
        // Only an L-field of exactly 0x18 is accepted; any other length sets frameFormatError but
        // parsing continues, so the address fields are still filled while the frame type stays
        // unset.
        if ((fd.getLField() & 0xff) != 0x18)
        {
            LOG.info("L-Field is not compatible with PRIOS ST.");
            telegram.frameFormatError = true;
        }
        else
        {
            // we have a Prios-ST telegram...
            fd.setFrameType(EnumTelegramType.PRIOS_STANDARD);
        }
        
        
        // evaluate status-flags
        if (!telegram.isFrameFormatError())
        {
            // Flags are read only when no format error is present, so mis-sized frames are not
            // indexed at offsets 11 and 13. Any nonzero value in byte 13 means an error, and bit 7
            // of byte 11 signals an alarm (e.g. 0x83 raises it, 0x03 does not).
            byte errorFlags = rawData[13];
            fd.setErrorFlagBytes(HexString.getString(new byte[] { errorFlags }));
            fd.setWithError(errorFlags != 0);
            fd.setWithAlarm((rawData[11] & 0x80) != 0);
        }
        
        // evaluate meter-device-id

        byte[] mField = fd.getMField();
        byte[] aFieldSecaddr = fd.getAFieldSecondaryAddress();
        // The medium passed to the serial calculator is fixed rather than read from the frame; the
        // medium byte stored below is the one the decoder derives.
        byte medium = 0x19;
        
        SapSerialCalculator codec = new SapSerialCalculator(mField, aFieldSecaddr, medium);
        PriosAddressDecoder meterFrame = new PriosAddressDecoder(codec);
        
        fd.setMediumByte (HexString.getString(new byte[] { meterFrame.getMediumByte() }));
        String uid = meterFrame.getUid();
        fd.setMeterId(new MeterId(uid));

        SpdeAddress spdeAddress = meterFrame.getSpdeAddress();
        // The SPDE address is stored whether or not it is valid; the validity flag set beside it
        // is what tells them apart.
        fd.setMeterDeviceSpdeAddrValid(spdeAddress.isValid());     
        fd.setMeterDeviceSpdeAddr(spdeAddress.getSerial().getSpdeAddr());

        // The meter name is looked up from the manufacturer and version inside the decoded SPDE
        // serial, not from the frame's own manufacturer field.
        fd.setMeterName(MeterNameCatalog.INSTANCE.getMeterName(spdeAddress.getSerial().getManufacturer().name, spdeAddress.getSerial().version));
        
        // FALLBACK to parse raw (hex) payload, in case the user has no valid license
        // ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
        if (!fullParse || telegram.isFrameFormatError() || !License.getInstance().hasFeature(Feature.INTERPRET_PRIOS))
        {
            // Any one of three conditions stops at the header: no full parse requested, a format
            // error from the L-field check, or a license without INTERPRET_PRIOS.
            telegram.parsingLevel = EnumParsingLevel.HEAD_ONLY;
        }
        else
        {
            // Measurement 0 of record 0 collects every value added below; a reception instant of
            // zero or less is treated as unknown and gives a null time point.
            Measurement m0 = telegram.getMeasurement(0, 0);
            long receptionInstant = telegram.getRawMessage().getReceptionInstant();
            m0.setTimePoint(receptionInstant > 0 ? new DateTimePoint(receptionInstant) : null, EnumTsPrecision.DATE_TIME);
            
            // evaluate transmit-period...
            int transmitTime = 1 << ((rawData[11] & 15) + 2);
            // The low nibble of byte 11 is an exponent, period = 2^(n+2) seconds: n = 0 gives 4 s,
            // n = 3 gives 32 s and n = 15 gives 131072 s.
            MeasurementQuantity transmitPeriod = new MeasurementQuantity<>();
            transmitPeriod.setValue(Quantities.getQuantity(transmitTime, Units.SECOND));
            transmitPeriod.setSemantic(new SemanticValueMBus(SemanticValueMBus.EnumDescription.TRANSMIT_PERIOD));
            m0.addMeasurement(transmitPeriod);

            // evaluate remaining battery lifetime...
            double remainingBatteryTime = (rawData[12] & 0x1f) / 2.0;
            // The low five bits of byte 12 count half years: 0x14 (20) gives 10.0 years, and the
            // maximum 0x1f gives 15.5.
            MeasurementQuantity batteryLifeTime = new MeasurementQuantity<>();
            batteryLifeTime.setValue(Quantities.getQuantity(remainingBatteryTime, Units.YEAR));
            batteryLifeTime.setSemantic(new SemanticValueMBus(SemanticValueMBus.EnumDescription.REMAINING_BATTERY_LIFE_TIME));
            m0.addMeasurement(batteryLifeTime);
            
            
            // now parse all payload...
            byte[] cleartextPayload = RadioModeHandler.decryptPayload(rawData, telegram, fd, readoutDecryptSPI, ArrayUtils.subarray(rawData, 15, rawData.length));
            // Decryption covers raw bytes from offset 15 to the end; when it returns null the
            // temperatures are skipped and only transmit period and battery life remain in the
            // measurement.
            if (null != cleartextPayload)
            {
                // resolution of the temperature values, taken from the upper three bits of byte 12
                double precisionFactor;
                // Bits 7..5 of byte 12 pick the step in °C per count: 0 gives 0.25, 1 gives
                // 0.0625, and 2 or any other value gives 0.5. For example, byte 12 = 0x34 selects
                // index 1, while its low bits 0x14 give 10 years of battery.
                switch ((rawData[12] & 0xe0) >> 5)
                {
                case 0: precisionFactor = 0.25; break;
                case 1: precisionFactor = 1/16.0; break;
                case 2: precisionFactor = 0.5; break;
                case 3:
                default:
                        precisionFactor = 0.5;
                }

                
                // update now our measurement...
                Measurement currentMeas = m0;
                MeasurementQuantity mq;

                // Each temperature is an integer read least significant byte first from the clear
                // text at offsets 1, 3, 5 and 7, multiplied by the step; a raw 84 with step 0.25
                // gives 21.0 °C. This first one is tagged as the instant value.
                double aD1imm = HexString.readIntFromByteArrayLsbFirst(cleartextPayload, 1) * precisionFactor;
                mq = new MeasurementQuantity<Double>(aD1imm, 0, Units.CELSIUS);
                mq.setSemantic(new SemanticValueMBus(SemanticValueMBus.EnumDescription.EXTERNAL_TEMPERATURE, SemanticValueMBus.EnumFunctionField.INSTANT, 0, 0));
                currentMeas.addMeasurement(mq);
                
                // The value at offset 3 is tagged MIN.
                double aD3imm = HexString.readIntFromByteArrayLsbFirst(cleartextPayload, 3) * precisionFactor;
                mq = new MeasurementQuantity<Double>(aD3imm, 0, Units.CELSIUS);
                mq.setSemantic(new SemanticValueMBus(SemanticValueMBus.EnumDescription.EXTERNAL_TEMPERATURE, SemanticValueMBus.EnumFunctionField.MIN, 0, 0));
                currentMeas.addMeasurement(mq);
                
                // The value at offset 5 is tagged MAX.
                double aDmin = HexString.readIntFromByteArrayLsbFirst(cleartextPayload, 5) * precisionFactor;
                mq = new MeasurementQuantity<Double>(aDmin, 0, Units.CELSIUS);
                mq.setSemantic(new SemanticValueMBus(SemanticValueMBus.EnumDescription.EXTERNAL_TEMPERATURE, SemanticValueMBus.EnumFunctionField.MAX, 0, 0));
                currentMeas.addMeasurement(mq);
                
                // Offset 7 keeps the INSTANT function but adds the AVR extension, which is what
                // distinguishes it from the offset-1 value.
                double aDavg = HexString.readIntFromByteArrayLsbFirst(cleartextPayload, 7) * precisionFactor;
                mq = new MeasurementQuantity<Double>(aDavg, 0, Units.CELSIUS);
                mq.setSemantic(new SemanticValueMBus(SemanticValueMBus.EnumDescription.EXTERNAL_TEMPERATURE, SemanticValueMBus.EnumFunctionField.INSTANT, 0, 0, SemanticValueMBus.EnumDescriptionExt.AVR));
                currentMeas.addMeasurement(mq);
            }
        }
    }
    
    /**
     * evaluation-method for container-classes
     * @param telegram the current frame
     * @return <code>true</code> if the manufacturer of the current meter is SAP
     */
    public static boolean isManufacturerSap(MBusTelegram<AbstractFrameDescMBusRadio, SemanticValueMBus> telegram)
    {
        // Comparing from the constant means a null manufacturer yields false instead of throwing.
        AbstractFrameDescMBusRadio fd = telegram.getFrameDescription();
        return "SAP".equals(fd.getManufacturer());
    }
}
