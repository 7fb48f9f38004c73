/*
 * Decodes PRIOS SCR radio telegrams, whose header carries the transmit interval, battery life,
 * firmware version and a VIF ahead of the encrypted payload. interpret always builds the meter
 * identity from the M-field and the A-field read as an M-Bus secondary address. It then accepts
 * only an L-field of 25, taking the error flags from byte 12 and, when parsing is requested and
 * INTERPRET_PRIOS_SCR is licensed, calling interpretMeasurements with header index 11.
 * interpretMeasurements puts header values and the decrypted current value at time point (0, 0),
 * and a decrypted value stored with its date at time point (1, 0). Status interpretation always
 * runs last on the same readingData.
 */
package com.bridetra.metering.izar.module.readout.impl.java.radio;

import com.bridetra.metering.izar.license.api.Feature;
import com.bridetra.metering.izar.license.api.LicenseService;
import com.bridetra.metering.izar.module.common.api.v1r0.EnumTelegramType;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.mbus.MbusSecondaryAddress;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DatePoint;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;
import com.bridetra.metering.izar.module.internal.readout.address.sensor.DinAddress;
import com.bridetra.metering.izar.module.internal.readout.address.sensor.MbusAddress;
import com.bridetra.metering.izar.module.internal.readout.bean.MeasurementReadingData;
import com.bridetra.metering.izar.module.internal.readout.mbus.MBusDataRecord;
import com.bridetra.metering.izar.module.internal.readout.mbus.MbusTelegramParser;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumFrameContentType;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumParsingLevel;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumTsPrecision;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.Measurement;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementQuantity;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementString;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusRadio;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus.EnumDescription;
import com.bridetra.metering.izar.system.data.catalog.DeviceCatalog;

import tec.uom.se.quantity.Quantities;
import tec.uom.se.unit.Units;

import org.apache.commons.lang3.ArrayUtils;

/**
 * This class supports the extended PRIOS SCR telegram, in which information about firmware and
 * transmission interval is part of the telegram.
 */
public final class PrefixedFrameHandler {

  /**
   * interpret is an instance method, so callers reach it through this instance.
   */
  public static final PrefixedFrameHandler INSTANCE = new PrefixedFrameHandler();

  private PrefixedFrameHandler() {}

  /**
   * This function decodes the frame.
   * 
   * @param abyFrame byte array of the frame to parse
   * @param readingData Measurements
   * @param parse parse values
   * @param deviceDecrypter Decryption Handler
   */
  public void interpret(byte[] abyFrame,
      MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> readingData, boolean parse,
      IReadoutDecryptSPI deviceDecrypter) {
    final AbstractFrameDescMBusRadio frameDescription = readingData.getFrameDescription();
    frameDescription.setTelegramContentType(EnumFrameContentType.STANDARD);
    final byte[] aField = frameDescription.getAFieldSecondaryAddress();
    final byte addressExtensionByte = (byte) (aField[0] & 0xFF);
    // A-field layout: byte 0 is the address extension, byte 1 the version passed to the address,
    // and bytes 2 to 5 the serial, so at least 6 bytes are needed.
    final byte[] serial = new byte[] {aField[2], aField[3], aField[4], aField[5]};
    final MbusSecondaryAddress secondaryAddress =
        new MbusSecondaryAddress(frameDescription.getMField(), serial, aField[1],
            addressExtensionByte);
    final DinAddress selfAddress = new DinAddress(secondaryAddress);

    final MbusAddress deviceAddress = new MbusAddress(secondaryAddress);
    frameDescription.setMeterId(deviceAddress);
    frameDescription.setMediumByte(
        HexString.getString(new byte[] {deviceAddress.getSecondaryAddress().getType()}));
    // Masking turns the signed version byte into 0..255.
    frameDescription.setVersion(deviceAddress.getSecondaryAddress().getVersion() & 0xFF);
    // The serial is taken MSB first so the hex string reads in printed order; the catalog lookup
    // below uses manufacturer id and version.
    byte[] serialNumber = deviceAddress.getSecondaryAddress().getSerialNumberMsbFirst();
    frameDescription.setMeterDeviceNumber(HexString.getString(serialNumber));
    final String meterName =
        DeviceCatalog.INSTANCE.getDeviceTypeAttributeByNumber(
            deviceAddress.getSecondaryAddress().getManufacturer().getManufacturerId(),
            deviceAddress.getSecondaryAddress().getVersion());
    frameDescription.setMeterName(meterName);

    frameDescription.setMeterDinAddr(selfAddress.getAddressType());

    // The identity above is kept even when this length check fails.
    if ((frameDescription.getLField() & 0xFF) == 25) {
      frameDescription.setFrameType(EnumTelegramType.PRIOS_SCR);
      // Only the top 3 bits of byte 12 are error flags (its low 5 bits are the battery life). For
      // example, 0xA3 keeps 0xA0, so withError becomes true, while 0x1F gives 0 and no error.
      final byte errorFlags = (byte) (abyFrame[12] & 0xE0);
      frameDescription.setErrorFlagBytes(HexString.getString(new byte[] {errorFlags}));
      frameDescription.setWithError(errorFlags != 0);

      // "regular" payload handling is possible in the case of suited PRIOS SCR
      if (parse && LicenseService.getInstance().hasFeature(Feature.INTERPRET_PRIOS_SCR)) {
        // The IVs are read at offsets 2, 6 and 10. The header starts at index 11, so the VIF is at
        // 14 and the encrypted payload starts at 15.
        final long csourceIV = HexString.readLongFromByteArray(abyFrame, 2);
        final long accessIV = HexString.readLongFromByteArray(abyFrame, 6);
        final long decommIV = HexString.readLongFromByteArray(abyFrame, 10);
        interpretMeasurements(abyFrame, 11, readingData, deviceDecrypter, csourceIV, accessIV,
            decommIV);

      } else {
        // HEAD_ONLY is set when parse is false or the license feature is missing.
        readingData.setFrameParsingLevel(EnumParsingLevel.HEAD_ONLY);
      }
    } else {
      // A wrong length only marks a format error; the parsing level is left as it was.
      readingData.setFrameFormatError(true);
    }

    // must be last
    frameDescription.setErrorDescs(RadioFrameInterpreter.statusInterpreter
        .interpretStatus(readingData));
  }

  /**
   * Header bytes relative to headerIndex: +0 is the transmit interval code, +1 the battery life,
   * +2 the firmware, +3 the VIF, and +4 onward the encrypted payload. The three header
   * measurements are recorded even when decryption fails.
   */
  public static <F extends AbstractFrameDescMBus> void interpretMeasurements(byte[] content,
      int headerIndex, MeasurementReadingData<F, ISemanticValue> readingData,
      IReadoutDecryptSPI deviceDecrypter, final long csourceIV, final long accessIV,
      final long decommIV) {
    final Measurement timePoint = readingData.getOrCreateTimePoint(0, 0);
    final long receptionInstant = readingData.getRawMessage().getReceptionInstant();
    final DateTimePoint dateTimePoint =
        receptionInstant > 0 ? new DateTimePoint(receptionInstant) : null;
    timePoint.setTimePoint(dateTimePoint, EnumTsPrecision.DATE_TIME);

    // Only the low 3 bits are used, so the code is 0 to 7.
    int transmitInterval = computeTransmitPeriod(content[headerIndex] & 7);
    final MeasurementQuantity txInterval =
        new MeasurementQuantity();
    txInterval.setValue(Quantities.getQuantity(transmitInterval, Units.SECOND));
    txInterval.setSemantic(new SemanticValueMBus(EnumDescription.TRANSMIT_PERIOD));
    timePoint.addMeasurement(txInterval);

    // The low 5 bits are halved to give years; for example, 0x14 gives 20 / 2 = 10.0.
    Double batteryLifeTime = (content[headerIndex + 1] & 0x1F) / 2.0;
    final MeasurementQuantity bat =
        new MeasurementQuantity();
    bat.setValue(Quantities.getQuantity(batteryLifeTime, Units.YEAR));
    bat.setSemantic(new SemanticValueMBus(EnumDescription.REMAINING_BATTERY_LIFE_TIME));
    timePoint.addMeasurement(bat);

    // The firmware byte is shown as an unsigned decimal string; for example, 0x1A gives "26".
    String firmwareVersion = Integer.toString(content[headerIndex + 2] & 0xFF);
    MeasurementString<SemanticValueMBus> firmwareV = new MeasurementString<>();
    firmwareV.setValue(firmwareVersion);
    firmwareV.setSemantic(new SemanticValueMBus(EnumDescription.FIRMWARE_VERSION));
    timePoint.addMeasurement(firmwareV);

    byte[] decrypted =
        FrameInterpreter.decryptPayload(readingData, deviceDecrypter,
            ArrayUtils.subarray(content, headerIndex + 4, content.length), csourceIV, accessIV,
            decommIV);

    if (decrypted != null) {

      final MBusDataRecord dataRecord = new MBusDataRecord();


      // The VIF is decoded from the unencrypted header byte in content, not from the decrypted
      // data. When it yields no unit, no value measurements are added.
      MbusTelegramParser.INSTANCE.decodeVif(content, headerIndex + 3, dataRecord, false, null);
      if (dataRecord.getUnit() != null) {
        // The current value is read signed and little-endian at decrypted offset 1. The stored
        // value at offset 5 below uses the same exponent, unit and description.
        double value1 = HexString.readLongFromByteArrayLsbFirstSigned(decrypted, 1);
        MeasurementQuantity qty =
            new MeasurementQuantity(value1, dataRecord.getExponent(),
                dataRecord.getUnit());
        qty.setSemantic(new SemanticValueMBus(dataRecord.getDescription()));
        timePoint.addMeasurement(qty);

        double value2 = HexString.readLongFromByteArrayLsbFirstSigned(decrypted, 5);
        qty = new MeasurementQuantity(value2, dataRecord.getExponent(),
            dataRecord.getUnit());
        qty.setSemantic(new SemanticValueMBus(dataRecord.getDescription()));
        // The stored value goes to its own time point (1, 0), dated by the type G date in
        // decrypted bytes 9 and 10.
        final Measurement storageTimePoint = readingData.getOrCreateTimePoint(1, 0);

        DatePoint datePoint = HexString.getTypeG(decrypted[9], decrypted[10]);
        storageTimePoint.setTimePoint(datePoint);
        storageTimePoint.addMeasurement(qty);

        // The value is flagged invalid when its date is invalid. This works after it was added,
        // since the time point holds the same object.
        qty.setValidValue(!datePoint.isInvalid());
      }

    }
  }

  /**
   * Returns 4 * 2^code seconds, with code 0 treated as 1. For example, 0 and 1 give 8 s, 3 gives
   * 32 s and 7 gives 512 s.
   */
  private static int computeTransmitPeriod(int intervalByte) {
    final int idx = intervalByte == 0 ? 1 : intervalByte;
    return 4 * (int) Math.pow(2, idx);
  }

}
