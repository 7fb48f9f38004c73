/*
 * Decodes PRIOS standard radio telegrams into the frame description and measurements of one
 * MeasurementReadingData. The static interpret first checks the header with applyPriosHeader,
 * which flags a format error when the L-field is not 24. It then fills in meter identity, either
 * from an M-Bus secondary address for the listed manufacturers or from a Sappel address for "SAP".
 * Only when parsing is requested, the header is valid and INTERPRET_PRIOS is licensed does
 * interpretTemperatures add the transmit period, the battery life and four decrypted temperatures.
 * Status interpretation always runs last on the same readingData.
 */
package com.bridetra.metering.izar.module.readout.impl.java.radio;

import com.bridetra.metering.izar.license.api.Feature;
import com.bridetra.metering.izar.license.api.LicenseService;
import com.bridetra.metering.izar.module.common.api.v1r0.EnumTelegramType;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.mbus.MbusSecondaryAddress;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;
import com.bridetra.metering.izar.module.internal.readout.address.sensor.DinAddress;
import com.bridetra.metering.izar.module.internal.readout.address.sensor.MbusAddress;
import com.bridetra.metering.izar.module.internal.readout.address.prios.RawSappelAddress;
import com.bridetra.metering.izar.module.internal.readout.address.prios.SappelPriosAddress;
import com.bridetra.metering.izar.module.internal.readout.address.prios.SpdeAddress;
import com.bridetra.metering.izar.module.internal.readout.bean.MeasurementReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumFrameContentType;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumParsingLevel;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumTsPrecision;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.Measurement;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementQuantity;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusRadio;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus.EnumDescription;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus.EnumDescriptionExt;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus.EnumFunctionField;
import com.bridetra.metering.izar.system.data.catalog.DeviceCatalog;

import java.util.HashSet;
import java.util.Set;

import tec.uom.se.quantity.Quantities;
import tec.uom.se.unit.Units;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.ArrayUtils;

/**
 * This class supports the PRIOS standard telegram, which carries the transmission interval,
 * battery life time and temperature values.
 */
public final class ExtendedFrameInterpreter {

  private static final Logger logger = LoggerFactory.getLogger(ExtendedFrameInterpreter.class);

  /**
   * Manufacturers whose A-field is decoded as an M-Bus secondary address; "SAP" takes its own
   * branch and is added separately in isManufacturerSupported.
   */
  private static final Set<String> supportedManufacturers = new HashSet<String>();

  static {
    supportedManufacturers.add("HYD");
    supportedManufacturers.add("EWT");
    supportedManufacturers.add("DME");
    supportedManufacturers.add("SPL");
  }

  public static final ExtendedFrameInterpreter INSTANCE = new ExtendedFrameInterpreter();

  private ExtendedFrameInterpreter() {}

  /**
   * This function decodes the frame.
   * 
   * @param abyFrame byte array of the frame to parse
   * @param readingData Measurements
   * @param parse parse values
   * @param deviceDecrypter Decryption Handler
   */
  public static void interpret(byte[] abyFrame,
      MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> readingData, boolean parse,
      IReadoutDecryptSPI deviceDecrypter) {
    final AbstractFrameDescMBusRadio frameDescription = readingData.getFrameDescription();
    final byte[] deviceSecondaryAddress = frameDescription.getAFieldSecondaryAddress();
    final String manufacturerId = frameDescription.getManufacturer();
    // Content type is set to STANDARD for every frame, even one that later gets a format error.
    frameDescription.setTelegramContentType(EnumFrameContentType.STANDARD);

    // Runs before the parse check below, because that check reads the frame format error flag this
    // call may set.
    applyPriosHeader(abyFrame, readingData);
    if (supportedManufacturers.contains(manufacturerId)) {
      final byte[] mBusManufacturerId = frameDescription.getMField();
      // A-field layout used here: byte 0 is passed as the address extension, byte 1 as the version
      // and bytes 2 to 5 as the serial, so the A-field must have at least 6 bytes.
      final byte addressExtensionByte = deviceSecondaryAddress[0];
      final byte deviceVersion = deviceSecondaryAddress[1];

      final byte[] serial =
          new byte[] {deviceSecondaryAddress[2], deviceSecondaryAddress[3],
              deviceSecondaryAddress[4], deviceSecondaryAddress[5]};
      final MbusSecondaryAddress secondaryAddress =
          new MbusSecondaryAddress(mBusManufacturerId, serial, deviceVersion, addressExtensionByte);
      final DinAddress selfAddress = new DinAddress(secondaryAddress);
      final MbusAddress deviceAddress = new MbusAddress(secondaryAddress);
      frameDescription.setMeterId(deviceAddress);
      frameDescription.setMediumByte(
          HexString.getString(new byte[] {deviceAddress.getSecondaryAddress().getType()}));
      // Masking turns the signed version byte into 0..255, so a raw byte of -1 is stored as 255.
      frameDescription.setVersion(deviceAddress.getSecondaryAddress().getVersion() & 0xFF);
      // The serial is taken MSB first, so the hex string reads in printed number order rather than
      // in frame byte order.
      byte[] serialNumber = deviceAddress.getSecondaryAddress().getSerialNumberMsbFirst();
      frameDescription.setMeterDeviceNumber(HexString.getString(serialNumber));
      // The meter name comes from the catalog, looked up by manufacturer id and version.
      final String meterName =
          DeviceCatalog.INSTANCE.getDeviceTypeAttributeByNumber(
              deviceAddress.getSecondaryAddress().getManufacturer().getManufacturerId(),
              deviceAddress.getSecondaryAddress().getVersion());
      frameDescription.setMeterName(meterName);
      frameDescription.setMeterDinAddr(selfAddress.getAddressType());
    } else if ("SAP".equals(manufacturerId)) {
      byte[] frameMField = frameDescription.getMField();
      byte[] frameAField = frameDescription.getAFieldSecondaryAddress();
      // The Sappel address is built from the raw M- and A-fields, with the fixed value 25 as the
      // third argument.
      final SappelPriosAddress sappelAddress =
          new SappelPriosAddress(frameMField, frameAField, (byte) 25);
      final RawSappelAddress rawAddress = new RawSappelAddress(sappelAddress);
      frameDescription.setMeterId(rawAddress);
      frameDescription.setMediumByte(HexString.getString(new byte[] {rawAddress.getFormatCode()}));
      final SpdeAddress spdeAddress = rawAddress.getAddressType();
      // The SPDE address validity comes from idKeys(); the address itself and the catalog lookup
      // below come from the inner address type.
      frameDescription.setMeterDeviceSpdeAddrValid(spdeAddress.idKeys());
      frameDescription.setMeterDeviceSpdeAddr(spdeAddress.getAddressType().getAddress());
      // Supplier code and meter type are turned into strings for the catalog lookup, which gives
      // the meter name.
      final String meterName =
          DeviceCatalog.INSTANCE.getDeviceAttributeFor(
              String.valueOf(spdeAddress.getAddressType().getSupplierCode()),
              String.valueOf(spdeAddress.getAddressType().getMeterType()));
      frameDescription.setMeterName(meterName);
    }

    // "regular" payload handling is possible in the case of suited PRIOS ST
    if (parse && !readingData.isFrameFormatError()
        && LicenseService.getInstance().hasFeature(Feature.INTERPRET_PRIOS)) {
      interpretTemperatures(abyFrame, readingData, deviceDecrypter);
    } else {
      // HEAD_ONLY is set when parse is false, the header is invalid or the license feature is
      // missing.
      readingData.setFrameParsingLevel(EnumParsingLevel.HEAD_ONLY);
    }
    // must be last
    frameDescription.setErrorDescs(RadioFrameInterpreter.statusInterpreter
        .interpretStatus(readingData));
  }

  private static void interpretTemperatures(byte[] content,
      MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> readingData,
      IReadoutDecryptSPI deviceDecrypter) {
    // All values of this telegram go to time point (0, 0). Its timestamp is the reception instant,
    // or null when that instant is 0 or negative.
    final Measurement timePoint = readingData.getOrCreateTimePoint(0, 0);
    final long receptionInstant = readingData.getRawMessage().getReceptionInstant();
    final DateTimePoint dateTimePoint =
        receptionInstant > 0 ? new DateTimePoint(receptionInstant) : null;
    timePoint.setTimePoint(dateTimePoint, EnumTsPrecision.DATE_TIME);

    // The transmit period is 2^(low nibble of byte 11 + 2) seconds. For example, nibble 3 gives 1
    // << 5 = 32 s, nibble 0 gives 4 s and nibble 15 gives 131072 s.
    Integer transmitTimeSec = 1 << ((content[11] & 0x0F) + 2);
    final MeasurementQuantity txInterval =
        new MeasurementQuantity();
    txInterval.setValue(Quantities.getQuantity(transmitTimeSec, Units.SECOND));
    txInterval.setSemantic(new SemanticValueMBus(EnumDescription.TRANSMIT_PERIOD));
    timePoint.addMeasurement(txInterval);

    // The battery life is the low 5 bits of byte 12 halved, in years. For example, 0x0B gives 11 /
    // 2 = 5.5 years, and the range is 0 to 15.5.
    Double batteryLifeTime = (content[12] & 0x1F) / 2.0;
    final MeasurementQuantity bat = new MeasurementQuantity();
    bat.setValue(Quantities.getQuantity(batteryLifeTime, Units.YEAR));
    bat.setSemantic(new SemanticValueMBus(EnumDescription.REMAINING_BATTERY_LIFE_TIME));
    timePoint.addMeasurement(bat);

    // Three IV longs are read at offsets 2, 6 and 10 and passed to decryptPayload. The payload is
    // everything from byte 15 on, which is empty when the frame is shorter than that, since
    // ArrayUtils.subarray clamps the indices.
    final long csourceIV = HexString.readLongFromByteArray(content, 2);
    final long accessIV = HexString.readLongFromByteArray(content, 6);
    final long decommIV = HexString.readLongFromByteArray(content, 10);
    byte[] decrypted =
        FrameInterpreter.decryptPayload(readingData, deviceDecrypter,
            ArrayUtils.subarray(content, 15, content.length), csourceIV, accessIV, decommIV);

    // When decryption gives null, only the transmit period and battery life are recorded.
    if (decrypted != null) {

      // The top 3 bits of byte 12 select the temperature resolution (the low 5 bits are the
      // battery life above).
      final int tempSetting = (content[12] & 0xE0) >> 5;
      final double tempScale = temperatureScale(tempSetting);

      // Four raw temperatures are read little-endian at decrypted offsets 1, 3, 5 and 7, and
      // offset 0 is not read. For example, a raw value of 100 with setting 0 gives 100 * 0.25 =
      // 25.0 °C.
      final double value1 = HexString.readIntFromByteArrayLsbFirst(decrypted, 1) * tempScale;
      final MeasurementQuantity qty1 =
          new MeasurementQuantity(value1, 0, Units.CELSIUS);
      qty1.setSemantic(new SemanticValueMBus(SemanticValueMBus.EnumDescription.EXTERNAL_TEMPERATURE,
          EnumFunctionField.INSTANT, 0, 0));
      timePoint.addMeasurement(qty1);

      final double value2 = HexString.readIntFromByteArrayLsbFirst(decrypted, 3) * tempScale;
      final MeasurementQuantity qty2 =
          new MeasurementQuantity(value2, 0, Units.CELSIUS);
      qty2.setSemantic(new SemanticValueMBus(SemanticValueMBus.EnumDescription.EXTERNAL_TEMPERATURE,
          EnumFunctionField.MIN, 0, 0));
      timePoint.addMeasurement(qty2);

      final double value3 = HexString.readIntFromByteArrayLsbFirst(decrypted, 5) * tempScale;
      final MeasurementQuantity qty3 =
          new MeasurementQuantity(value3, 0, Units.CELSIUS);
      qty3.setSemantic(new SemanticValueMBus(SemanticValueMBus.EnumDescription.EXTERNAL_TEMPERATURE,
          EnumFunctionField.MAX, 0, 0));
      timePoint.addMeasurement(qty3);

      final double value4 = HexString.readIntFromByteArrayLsbFirst(decrypted, 7) * tempScale;
      final MeasurementQuantity qty4 =
          new MeasurementQuantity(value4, 0, Units.CELSIUS);
      // The fourth value keeps the INSTANT function field and is marked as an average through the
      // AVR description extension.
      qty4.setSemantic(new SemanticValueMBus(SemanticValueMBus.EnumDescription.EXTERNAL_TEMPERATURE,
          EnumFunctionField.INSTANT, 0, 0, EnumDescriptionExt.AVR));
      timePoint.addMeasurement(qty4);
    }
  }

  /**
   * Maps the 3-bit setting to degrees per raw unit: 0 gives 0.25 and 1 gives 0.0625, and every
   * other value (2 to 7) gives 0.5. For example, setting 1 with raw 400 gives 25.0 °C.
   */
  private static double temperatureScale(final int tempSetting) {
    final double tempScale;
    switch (tempSetting) {
      case 0:
        tempScale = 0.25;
        break;
      case 1:
        tempScale = 0.0625;
        break;
      default:
        tempScale = 0.5;
        break;
    }
    return tempScale;
  }

  /**
   * Sets the frame type to PRIOS_STANDARD when the L-field is 24. Any other length is logged and
   * marked as a frame format error.
   */
  private static void applyPriosHeader(byte[] content,
      MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> readingData) {
    final AbstractFrameDescMBusRadio frameDescription = readingData.getFrameDescription();

    if ((frameDescription.getLField() & 0xFF) == 24) {
      frameDescription.setFrameType(EnumTelegramType.PRIOS_STANDARD);
    } else {
      logger.info("L-Field is not compatible with PRIOS ST.");
      readingData.setFrameFormatError(true);
    }
    // Also skipped when a format error was already set before this call. Otherwise, a nonzero byte
    // 13 means an error, bit 7 of byte 11 means an alarm, and the error flag bytes are cleared to
    // null.
    if (!readingData.isFrameFormatError()) {
      byte errorFlag = content[13];
      frameDescription.setErrorFlagBytes(null);
      frameDescription.setWithError(errorFlag != 0);
      frameDescription.setWithAlarm((content[11] & 0x80) != 0);
    }
  }

  /**
   * True for "SAP" or any manufacturer in the set. A null manufacturer gives false, since both
   * checks return false for null.
   */
  public static boolean isManufacturerSupported(
      MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> messageData) {
    final AbstractFrameDescMBusRadio frameDescription = messageData.getFrameDescription();
    final String manufacturerId = frameDescription.getManufacturer();
    return "SAP".equals(manufacturerId) || supportedManufacturers.contains(manufacturerId);
  }
}
