/*
 * Decodes a wired M-Bus frame into a MeasurementReadingData. parseWiredFrame walks the CI byte and
 * the optional ELL and AFL headers, then fills the frame description from a short or long data
 * header. It hands the payload to decryptAndInterpretPayload or, for LFSR-flagged long headers, to
 * decryptLsfrFrame; both feed the resulting records to MbusTelegramParser. Afterwards
 * parseEmbeddedPrios looks for a nested wireless frame or a PRIOS-prefixed manufacturer string
 * among the decoded records, moves the main measurements under a radio-to-wired adapter address
 * and interprets the nested frame into the same reading. All results are written into the reading
 * and its frame description; decryption depends on the supplied IReadoutDecryptSPI.
 */
package com.bridetra.metering.izar.module.readout.impl.java.mbus.wired;

import com.bridetra.metering.izar.license.api.Feature;
import com.bridetra.metering.izar.license.api.LicenseService;
import com.bridetra.metering.izar.module.common.api.v1r0.EnumTelegramType;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.common.Identifiable;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.mbus.Manufacturer;
import com.bridetra.metering.izar.module.internal.readout.address.prios.SpdeAddress;
import com.bridetra.metering.izar.module.internal.readout.address.prios.RawSappelAddress;
import com.bridetra.metering.izar.module.internal.readout.address.prios.SappelPriosAddress;
import com.bridetra.metering.izar.module.internal.readout.address.Radio2WiredMbusAdapterAddress;
import com.bridetra.metering.izar.module.internal.readout.bean.EncryptedConfigField;
import com.bridetra.metering.izar.module.internal.readout.bean.SimpleConfigField;
import com.bridetra.metering.izar.module.internal.readout.bean.MeasurementReadingData;
import com.bridetra.metering.izar.module.internal.readout.mbus.MbusTelegramParser;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI.EnumLsfrCheckMethod;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumEncryptionMode;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumEncryptionStatus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumFrameContentType;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumMBusHeaderType;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumParsingLevel;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.AbstractMeasurementData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.Measurement;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementSource;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementString;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractConfigField;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusWired;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.HeadInterpreterHelper;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus.EnumDescription;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretCallable;
import com.bridetra.metering.izar.module.readout.impl.java.address.ReadoutServices;
import com.bridetra.metering.izar.module.readout.impl.java.radio.FrameParser;
import com.bridetra.metering.izar.module.readout.impl.java.radio.FrameInterpreter;
import com.bridetra.metering.izar.module.readout.impl.java.radio.PrefixedFrameHandler;
import com.bridetra.metering.izar.module.readout.impl.java.radio.RadioFrameInterpreter;
import com.bridetra.metering.izar.system.data.catalog.DeviceCatalog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * The class has no instance fields and every method is static, so INSTANCE carries no state. The
 * private constructor keeps it the only instance.
 */
public final class MBusWiredFrameParser {

   private static final Logger LOG = LoggerFactory.getLogger(MBusWiredFrameParser.class);

   /**
    * Hex text of the ASCII bytes "PRIOS100", which is 16 hex characters. parseEmbeddedPrios
    * matches it with a case-sensitive startsWith against the trimmed manufacturer-specific string,
    * so that string must use the same hex letter case that HexString.getString produces.
    */
   private static final String PRIOS_PREFIX = HexString.getString("PRIOS100".getBytes(StandardCharsets.US_ASCII));

   public static final MBusWiredFrameParser INSTANCE = new MBusWiredFrameParser();

   private static Set<Integer> HEADER_CODES_PRIMARY = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(new Integer[] {0x50, 0x51, 0x53, 0x54, 0x55, 0x5A, 0x5B, 0x60, 0x61, 0x64, 0x65, 0x6C, 0x6D, 0x80, 0x83, 0x84, 0x85, 0xC0, 0xC3})));

   private static Set<Integer> HEADER_CODES_SECONDARY = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(new Integer[] {0x6E, 0x6F, 0x70})));

   private static Set<Integer> HEADER_CODES_TERTIARY = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(new Integer[] {0x74})));

   private MBusWiredFrameParser() {
   }

   /**
    * Returns the bytes from offset up to, but not including, the final two frame bytes. Example: a
    * 30-byte frame with offset 19 gives size 9, a copy of indices 19..27.
    */
   private static byte[] copyPayload(final byte[] frame, final int offset) {
      final byte[] payload;
      // the last two bytes are checksum and stop byte
      int size = frame.length - 2 - offset;
      // An offset at or past the checksum gives an empty payload rather than a negative array
      // size, so callers always receive a non-null array.
      if (size <= 0) {
         payload = new byte[0];
      } else {
         payload = new byte[size];
         System.arraycopy(frame, offset, payload, 0, size);
      }
      return payload;
   }

   /**
    * Entry point. It fills the frame description and parsing level of reading from frame and, when
    * licensed, decrypts and records the measurements. checkLicense false means the payload is
    * never decrypted, because licensed is then false. Any early return for a too-short frame also
    * skips parseEmbeddedPrios and sets no error flag.
    */
   public static void parseWiredFrame(final byte[] frame, final MeasurementReadingData<AbstractFrameDescMBusWired, ISemanticValue> reading, final boolean checkLicense,
                                      final IReadoutDecryptSPI spi, final IInterpretCallable... callables) {
      AbstractFrameDescMBusWired framedesc = reading.getFrameDescription();
      // The first header code is read at index 6, or at index 8 for MBUS_LONG_LONG_FRAME frames.
      int currentOffset = 6;
      if (framedesc.getFrameType() == EnumTelegramType.MBUS_LONG_LONG_FRAME) {
         currentOffset = 8;
      }

      if (currentOffset >= frame.length) {
         return;
      }
      int headerCode = (frame[currentOffset] & 0xff);
      int formatVersion = 0;
      // For ELL header codes, the two following bytes are stored as ELL and the first of them
      // becomes formatVersion, which later goes to EncryptedConfigField. Parsing then continues at
      // the fixed index 13, whatever the starting offset was.
      if (FrameParser.EXTENDED_HEADER_CIS.contains(headerCode)) {
         if (currentOffset + 2 >= frame.length) {
            return;
         }
         framedesc.setEll(new byte[] { frame[currentOffset + 1], frame[currentOffset + 2] });
         formatVersion = frame[currentOffset + 1] & 0xff;
         currentOffset = 13;
         if (currentOffset >= frame.length) {
            return;
         }
         headerCode = frame[currentOffset] & 0xff;
      }

      // The AFL block spans its code byte, its length byte and length more bytes. Example: a
      // length byte of 0x04 gives afl 6, so the stored AFL covers currentOffset..currentOffset+5
      // and parsing resumes 6 bytes later. ArrayUtils.subarray clips the stored AFL at the frame
      // end.
      if (FrameParser.AFL_CIS.contains(headerCode)) {
         if (currentOffset + 1 >= frame.length) {
            return;
         }
         // The AFL start is recorded before currentOffset moves; the KDF decryption later reads
         // the AFL back from the frame description.
         framedesc.setAflStart(currentOffset);
         final int afl = (frame[currentOffset + 1] & 0xff) + 2;
         framedesc.setAfl(ArrayUtils.subarray(frame, currentOffset, currentOffset + afl));
         currentOffset += afl;
         if (currentOffset >= frame.length) {
            return;
         }
         headerCode = frame[currentOffset] & 0xff;
      }

      // Header code 0x70 is handled without any payload decryption: the frame is always marked as
      // carrying both error and alarm, and no license check happens.
      if (headerCode == 0x70) {
         framedesc.setTelegramContentType(EnumFrameContentType.STANDARD);
         framedesc.setWithError(true);
         framedesc.setWithAlarm(true);
         // More than 6 bytes must remain so that index currentOffset+6 exists. With exactly 6
         // bytes left, the frame is flagged as a format error and only the head counts as parsed.
         boolean largeEnough = (frame.length - currentOffset) > 6;
         if (largeEnough) {
            framedesc.setErrorFlagBytes(HexString.getString(new byte[] { frame[currentOffset + 5], frame[currentOffset + 6] }));
            reading.setFrameParsingLevel(EnumParsingLevel.FULL_CLEARTEXT);
         } else {
            reading.setFrameFormatError(true);
            reading.setFrameParsingLevel(EnumParsingLevel.HEAD_ONLY);
         }
      } else {
         // The license lookup only runs when checkLicense is true. When licensed is false, each
         // header branch stops at HEAD_ONLY after filling the header fields.
         final boolean licensed = checkLicense && LicenseService.getInstance().hasFeature(Feature.MBUS_WIRED);

         EnumMBusHeaderType headerType = HeadInterpreterHelper.getMBusHeaderType(headerCode);

         // The header type comes from the code byte. Any type other than SHRT or LONG records
         // nothing beyond HEAD_ONLY.
         switch (headerType) {
         case SHRT:
            // Short header layout relative to currentOffset: +1 access number, +2 error flag, +3
            // configuration field. At least 5 bytes must remain. If fewer remain, nothing is set
            // at all, not even a format error.
            boolean largeEnough3 = (frame.length - currentOffset) > 4;
            if (largeEnough3) {
               EncryptedConfigField config3 = new EncryptedConfigField(frame, currentOffset + 3, formatVersion);
               framedesc.setConfigurationField(config3);
               framedesc.setSynchronizeFrame(config3.isEllPresent());
               framedesc.setTelegramContentType(config3.getContentType());

               final byte errorFlag = frame[currentOffset + 2];
               framedesc.setErrorFlagBytes(HexString.getString(new byte[] { errorFlag }));
               framedesc.setWithError(errorFlag != 0);
               // The alarm needs both low bits of the flag set. Example: 0x03 or 0x07 sets error
               // and alarm, while 0x01 sets only error.
               framedesc.setWithAlarm((errorFlag & 3) == 3);

               if (licensed) {
                  final byte accessNumber = frame[currentOffset + 1];
                  // The payload starts right after the configuration field, whose length comes
                  // from the parsed field itself.
                  decryptAndInterpretPayload(frame, currentOffset + 3 + config3.getSize(), accessNumber, reading, spi, headerCode, callables);
               } else {
                  reading.setFrameParsingLevel(EnumParsingLevel.HEAD_ONLY);
               }
            }
            break;

         case LONG:
            // Long header layout relative to currentOffset: +1..+4 identification bytes, +5..+6
            // M-field, +7 and +8 two further address bytes, +9 access number, +10 error flag,
            // +11..+12 configuration field. More than 12 bytes must remain so that index +12 is
            // readable.
            boolean largeEnough = (frame.length - currentOffset) > 12;
            if (largeEnough) {
               framedesc.setMField(frame, currentOffset + 5, 2);
               String manName = Manufacturer.extractManufacturer(frame, currentOffset + 5);
               framedesc.setManufacturer(manName);
               framedesc.setManufacturerName(DeviceCatalog.INSTANCE.getDeviceAttribute(manName));
               // For manufacturer "SAP", the six address bytes are stored with bytes +7 and +8
               // first, followed by +1..+4. That order feeds SappelPriosAddress, from which the
               // meter id, medium byte, SPDE address and catalog meter name are derived.
               if ("SAP".equals(manName)) {
                  byte[] serial = { frame[currentOffset + 7], frame[currentOffset + 8], frame[currentOffset + 1],
                        frame[currentOffset + 2], frame[currentOffset + 3], frame[currentOffset + 4] };
                  framedesc.setAFieldSecondaryAddress(serial);
                  SappelPriosAddress priosAddress = new SappelPriosAddress(framedesc.getMField(), serial);
                  RawSappelAddress meterId = new RawSappelAddress(priosAddress);
                  framedesc.setMeterId(meterId);
                  framedesc.setMediumByte(HexString.getString(new byte[] { meterId.getFormatCode() }));
                  SpdeAddress spde = meterId.getAddressType();
                  framedesc.setMeterDeviceSpdeAddrValid(spde.idKeys());
                  framedesc.setMeterDeviceSpdeAddr(spde.getAddressType().getAddress());
                  framedesc.setMeterName(
                        DeviceCatalog.INSTANCE.getDeviceAttributeFor(String.valueOf(spde.getAddressType().getSupplierCode()), String.valueOf(spde.getAddressType().getMeterType())));
               } else {
                  // Other manufacturers keep the frame order +1..+4, +7, +8.
                  // ReadoutServices.applyMbusAddress then derives the remaining address data from
                  // the frame description.
                  framedesc.setAFieldSecondaryAddress(
                        new byte[] { frame[currentOffset + 1], frame[currentOffset + 2], frame[currentOffset + 3],
                              frame[currentOffset + 4], frame[currentOffset + 7], frame[currentOffset + 8] });
                  ReadoutServices.applyMbusAddress(framedesc);
               }

               final byte errorFlag2 = frame[currentOffset + 10];
               framedesc.setErrorFlagBytes(HexString.getString(new byte[] { errorFlag2 }));
               framedesc.setWithError(errorFlag2 != 0);
               framedesc.setWithAlarm((errorFlag2 & 3) == 3);

               // Bit 0x10 of the second configuration byte selects LFSR. The EncryptedConfigField
               // is then skipped, and a SimpleConfigField stands in so that getEncryptionMode
               // reports LFSR below.
               if ((frame[currentOffset + 12] & 0x10) == 0x10) { // LFSR encryption
                  framedesc.setConfigurationField(new SimpleConfigField(EnumEncryptionMode.LFSR));
                  // FULL_CIPHERED is provisional. decryptLsfrFrame overwrites it when licensed,
                  // and the unlicensed path below resets it to HEAD_ONLY.
                  reading.setFrameParsingLevel(EnumParsingLevel.FULL_CIPHERED);
                  framedesc.setEncryptionStatus(EnumEncryptionStatus.ENCRYPTED);
                  framedesc.setSynchronizeFrame(false);
                  framedesc.setTelegramContentType(EnumFrameContentType.STANDARD);
               } else {
                  EncryptedConfigField config = new EncryptedConfigField(frame, currentOffset + 11, formatVersion);
                  framedesc.setConfigurationField(config);
                  framedesc.setSynchronizeFrame(config.isEllPresent());
                  framedesc.setTelegramContentType(config.getContentType());
               }
               if (licensed) {
                  final AbstractConfigField configField = framedesc.getConfigurationField();
                  // LFSR frames get the offset of the configuration field itself, because
                  // decryptLsfrFrame reads the length and check bytes from it. All other modes get
                  // the offset of the payload behind the field.
                  if (configField.getEncryptionMode() == EnumEncryptionMode.LFSR) {
                     decryptLsfrFrame(frame, currentOffset + 11, reading, spi);
                  } else {
                     final byte accessNumber = frame[currentOffset + 9];
                     decryptAndInterpretPayload(frame, currentOffset + 11 + configField.getSize(), accessNumber, reading, spi, headerCode, callables);
                  }
               } else {
                  reading.setFrameParsingLevel(EnumParsingLevel.HEAD_ONLY);
               }
            } else {
               // Only the LONG branch reports a too-short header as a format error and logs it.
               reading.setFrameFormatError(true);
               LOG.error("Telegram too short...");
            }
            break;

         default:
            reading.setFrameParsingLevel(EnumParsingLevel.HEAD_ONLY);
         }
      }

      // This runs after every branch that did not return early, including the unlicensed and
      // error-frame cases. It acts only on measurements already present in reading.
      parseEmbeddedPrios(reading, spi, callables);
   }

   /**
    * Reads the current measurement of the main source. It works only when earlier record parsing
    * has produced one; otherwise nothing happens.
    */
   private static void parseEmbeddedPrios(final MeasurementReadingData<AbstractFrameDescMBusWired, ISemanticValue> reading,
                                           final IReadoutDecryptSPI spi, final IInterpretCallable... callables) {
      MeasurementSource source = reading.getMainMeasurementSource();
      Measurement m = reading.getMeasurementsCurrent(source);
      if (m != null) {
         SemanticValueMBus ued = new SemanticValueMBus(EnumDescription.DATA_CONTAINER_WIRELESS_MBUS);
         AbstractMeasurementData ams = m.getMeasurement(ued.getUid());
         // A string stored under DATA_CONTAINER_WIRELESS_MBUS holds a hex-encoded radio frame to
         // be decoded again.
         if (ams instanceof MeasurementString) {
            Radio2WiredMbusAdapterAddress wiredAdapterAddress = new Radio2WiredMbusAdapterAddress();
            // Move measurements of the main source to the adapter address
            Identifiable identifiable = source.getUid();
            // Moving the main-source measurements first and then reparenting the source uid places
            // them under the adapter address, so nested results can be filed beside them.
            reading.moveMeasurements(identifiable.getUid(), wiredAdapterAddress);
            identifiable.setParent(wiredAdapterAddress);

            // The nested frame is given the outer message's reception instant, so its time points
            // share the same time base.
            final long ti = reading.getRawMessage().getReceptionInstant();
            final byte[] frame = HexString.getByteArray(((MeasurementString<?>) ams).getValue());
            MeasurementReadingData<?, ISemanticValue> mrd = RadioFrameInterpreter.INSTANCE
                  .interpretWithKey(new RawMessage(frame, ti), spi, callables);
            // When the nested frame has a format error, its results are dropped, although the
            // measurements have already been moved.
            if (!mrd.isFrameFormatError()) {
               // Now for the sources within
               List<MeasurementSource> mLis = mrd.getMeasurementSources();
               for (MeasurementSource xs : mLis) {
                  // Time points
                  List<Integer> tps = mrd.getTimePoints(xs.getUid().getUid());
                  for (Integer tp : tps) {
                     // Measurements within for a particular time point
                     Measurement<ISemanticValue> mess = mrd.getMeasurementAt(tp.intValue(), xs.getUid().getUid());
                     // Target: uid of _this_, with address
                     Measurement messTarget = reading.getOrCreateMeasurement(tp.intValue(), xs.getUid());
                     // Add contents
                     for (AbstractMeasurementData lessAmd : mess) {
                        messTarget.addMeasurement(lessAmd);
                     }
                     // The time point and precision of the nested measurement are copied, so the
                     // merged target reports the nested frame's timestamp.
                     messTarget.setTimePoint(mess.getTimePoint(), mess.getTsPrecision());
                  }
               }
            }
         }
         // This second lookup uses the same measurement m fetched before any move in the block
         // above.
         ams = m.getMeasurement(new SemanticValueMBus(EnumDescription.MANUFACTURER_SPECIFIC).getUid());
         if (ams instanceof MeasurementString) {

            // Trimming first lets leading or trailing whitespace in the manufacturer-specific
            // value pass the prefix check.
            final String prios = StringUtils.trimToEmpty(((MeasurementString<?>) ams).getValue());
            if (prios.startsWith(PRIOS_PREFIX)) {
               LOG.info("Parsing embedded PRIOS frame !");
               // Only the remainder after the 16-character prefix is the embedded frame. It is
               // also stored as a DATA_CONTAINER_WIRELESS_MBUS string on the main measurement.
               final String priosFrame = StringUtils.substring(prios, PRIOS_PREFIX.length());
               reading.getMainMeasurement().addMeasurement(new MeasurementString<>(priosFrame, ued));

               Radio2WiredMbusAdapterAddress wiredAdapterAddress = new Radio2WiredMbusAdapterAddress();
               // Move measurements of the main source to the adapter address
               Identifiable identifiable = source.getUid();
               reading.moveMeasurements(identifiable.getUid(), wiredAdapterAddress);
               identifiable.setParent(wiredAdapterAddress);

               final byte[] frame = HexString.getByteArray(priosFrame);
               // This step relies on the A-field (at least 6 bytes) and M-field (2 bytes) set by
               // the long-header branch. Without them, the array accesses below fail.
               final byte[] aField = reading.getFrameDescription().getAFieldSecondaryAddress();
               final byte[] mField = reading.getFrameDescription().getMField();
               // Builds 4 bytes from the two M-field bytes and A-field bytes 4 and 5, and reads
               // them as a number. A long is also read from the start of the A-field and from the
               // start of the embedded frame.
               byte[] arr1 = new byte[] { mField[0], mField[1], aField[4], aField[5] };
               final long mField2 = HexString.readLongFromByteArray(arr1, 0);
               final long aFieldMfr = HexString.readLongFromByteArray(aField, 0);
               final long toClass = HexString.readLongFromByteArray(frame, 0);
               // A leading byte of 0xb2 selects PrefixedFrameHandler; any other leading byte goes
               // to FrameInterpreter. Both interpret from index 1, after that byte.
               if ((frame[0] & 0xff) == 0xb2) {
                  PrefixedFrameHandler.interpretMeasurements(frame, 1, reading, spi, mField2, aFieldMfr, toClass);
                  return;
               }
               FrameInterpreter.interpretMeasurements(frame, 1, reading, spi, mField2, aFieldMfr, toClass);
            }
         }
      }
   }

   /**
    * Parses the unciphered parts of an LFSR encrypted long header frame and decrypts the ciphered block.
    * @param frame
    * @param currentOffset offset of the configuration field
    * @param reading
    * @param spi
    */
   private static void decryptLsfrFrame(byte[] frame, final int currentOffset, final MeasurementReadingData<AbstractFrameDescMBusWired, ISemanticValue> reading, final IReadoutDecryptSPI spi) {
      // The first configuration byte is the ciphered length in bytes. The ciphered block starts 8
      // bytes after the configuration field. Example: currentOffset 17 and a length byte of 0x20
      // give cleartext 19..24 and ciphered 25..56, with further cleartext from 57 up to the last
      // two frame bytes.
      final int cipherBase = currentOffset + 8;
      final int payloadLgth = frame[currentOffset] & 0xff;
      // The cipherbase + the payload length...
      byte[] ciphered = ArrayUtils.subarray(frame, cipherBase, cipherBase + payloadLgth);
      final List<byte[]> decrypteds = new ArrayList<>();
      // The six bytes between the configuration field and the ciphered block are parsed as
      // cleartext records, as is everything after the ciphered block except checksum and stop
      // byte.
      byte[] decrypted = ArrayUtils.subarray(frame, currentOffset + 2, cipherBase);
      decrypteds.add(decrypted);
      final int startUnciphered2 = currentOffset + 8 + payloadLgth;
      decrypted = ArrayUtils.subarray(frame, startUnciphered2, frame.length - 2);
      decrypteds.add(decrypted);
      for (byte[] dec : decrypteds) {
         MbusTelegramParser.INSTANCE.parseRecords(dec, reading, dec.length);
      }
      // The list is cleared so that it can collect the decrypted blocks. Otherwise the cleartext
      // parts would be parsed a second time and would wrongly count as a successful decryption
      // below.
      decrypteds.clear();

      Radio2WiredMbusAdapterAddress wiredAdapterAddress = new Radio2WiredMbusAdapterAddress();
      // Move measurements of the main source to the adapter address
      MeasurementSource source = reading.getMainMeasurementSource();
      Identifiable identifiable = source.getUid();
      // The main-source measurements, including the cleartext records just parsed, move under the
      // adapter address before the decrypted records are added.
      reading.moveMeasurements(identifiable.getUid(), wiredAdapterAddress);
      identifiable.setParent(wiredAdapterAddress);

      // Without an SPI, the list stays empty, so the frame ends as HEAD_NOKEY and is also flagged
      // as a format error below.
      if (spi == null) {
         reading.setFrameParsingLevel(EnumParsingLevel.HEAD_NOKEY);
         decrypteds.clear();
      } else {
         // Relative to the configuration field: -6 is the M-field, -10 the first identification
         // byte, and -2, -1 and 0 are the access number, error flag and length byte. These three
         // bytes follow the fixed byte 0x7A in arr2.
         final long mfrT = HexString.readLongFromByteArray(frame, currentOffset - 6);
         final long addrh = HexString.readLongFromByteArray(frame, currentOffset - 10);
         byte[] arr2 = new byte[] { 0x7A, frame[currentOffset - 2], frame[currentOffset - 1], frame[currentOffset] };
         final long addrl = HexString.readLongFromByteArray(arr2, 0);
         MeasurementReadingData<AbstractFrameDescMBusWired, ISemanticValue> mrd2 = reading;
         // The check value is the second configuration byte with the LFSR bit 0x10 cleared by the
         // 0xef mask. An empty result list means no key or no candidate passed the check.
         decrypteds.addAll(spi.decryptLsfrAll(ciphered, mrd2.getFrameDescription().getMeterId(), mfrT, addrh, addrl,
               EnumLsfrCheckMethod.CHECKSUM_AND_0XEF, frame[currentOffset + 1] & 0xef));
         reading.setFrameParsingLevel(decrypteds.isEmpty() ? EnumParsingLevel.HEAD_NOKEY : EnumParsingLevel.FULL_CIPHERED);
      }
      // An empty result sets the format error. A non-empty result parses every decrypted block and
      // explicitly clears the format error.
      if (decrypteds.isEmpty()) {
         reading.setFrameFormatError(true);
      } else {
         for (byte[] dec : decrypteds) {
            MbusTelegramParser.INSTANCE.parseRecords(dec, reading, dec.length);
         }
         reading.setFrameFormatError(false);

         // Stuff the ciphered block into a subuid with the wireless source aggregate...
         final String value = HexString.getString(ciphered);
         SemanticValueMBus s = new SemanticValueMBus(EnumDescription.DATA_CONTAINER_WIRELESS_MBUS);
         Measurement m = reading.getOrCreateMeasurement(0, wiredAdapterAddress);
         m.addMeasurement(new MeasurementString<>(value, s));
      }
   }

   /**
    * Decrypts the payload behind the configuration field according to its encryption mode and interprets the records.
    *
    * @param frame
    * @param currentOffset offset of the payload
    * @param accessNumber access number, used for the AES IV
    * @param reading
    * @param spi
    * @param headerCode
    * @param callables
    */
   private static void decryptAndInterpretPayload(final byte[] frame, final int currentOffset, final byte accessNumber, final MeasurementReadingData<AbstractFrameDescMBusWired, ISemanticValue> reading,
                                                  final IReadoutDecryptSPI spi, final int headerCode, final IInterpretCallable... callables) {
      final AbstractFrameDescMBusWired framedesc = reading.getFrameDescription();
      byte[] decrypted = null;
      // The payload excludes checksum and stop byte. The block count comes from the configuration
      // field and may be null.
      byte[] toParse = copyPayload(frame, currentOffset);
      final AbstractConfigField configField = framedesc.getConfigurationField();
      final Integer length = configField.getEncryptionBlockCount();
      switch (configField.getEncryptionMode()) {
      // Mode NONE needs neither an SPI nor a block count; the payload is parsed as it is.
      case NONE:
         decrypted = toParse;
         reading.setFrameParsingLevel(EnumParsingLevel.FULL_CLEARTEXT);
         framedesc.setEncryptionStatus(EnumEncryptionStatus.NOT_ENCRYPTED);
         break;

      case AES_CBC_IV: {
         // A missing block count or a missing SPI ends at HEAD_NOKEY with nothing parsed. A block
         // count of zero means no encrypted blocks, so the payload is treated as cleartext.
         if (length != null && spi != null) {
            if (length == 0) {
               decrypted = toParse;
               reading.setFrameParsingLevel(EnumParsingLevel.FULL_CLEARTEXT);
               framedesc.setEncryptionStatus(EnumEncryptionStatus.NOT_ENCRYPTED);
            } else {
               // Blocks are 16 bytes each. Example: 3 blocks give 48 bytes, so a 50-byte payload
               // is PARTIAL_ENCRYPTED and a 48-byte payload is ENCRYPTED.
               final int encryptedSize = length << 4;
               final boolean partial = (encryptedSize != toParse.length);
               framedesc.setEncryptionStatus(partial ? EnumEncryptionStatus.PARTIAL_ENCRYPTED : EnumEncryptionStatus.ENCRYPTED);
               final byte[] iv = new byte[16];
               // In order: M-Field, address, access number repeated
               System.arraycopy(framedesc.getMField(), 0, iv, 0, 2);
               System.arraycopy(framedesc.getAFieldSecondaryAddress(), 0, iv, 2, 6);
               Arrays.fill(iv, 8, 16, accessNumber);

               // This relies on the M-field and the A-field set by a long header. A null result
               // from the SPI means decryption failed and leaves only the head parsed.
               decrypted = spi.decryptAes128CBC(toParse, length, framedesc.getMeterId(), iv);
               if (decrypted == null) {
                  reading.setFrameParsingLevel(EnumParsingLevel.HEAD_NOKEY);
               } else {
                  reading.setFrameParsingLevel(EnumParsingLevel.FULL_CIPHERED);
               }
            }
         } else {
            decrypted = null;
            reading.setFrameParsingLevel(EnumParsingLevel.HEAD_NOKEY);
         }
      }
         break;

      // Same null and zero-block rules as AES_CBC_IV, but the SPI derives the key from the frame,
      // the configuration field, the AFL and the first 4 A-field bytes.
      case AES_CBC_KDF: {
         if (length != null && spi != null) {
            if (length == 0) {
               decrypted = toParse;
               reading.setFrameParsingLevel(EnumParsingLevel.FULL_CLEARTEXT);
               framedesc.setEncryptionStatus(EnumEncryptionStatus.NOT_ENCRYPTED);
            } else {
               final int encryptedSize = length << 4;
               final boolean partial = (encryptedSize != toParse.length);
               framedesc.setEncryptionStatus(partial ? EnumEncryptionStatus.PARTIAL_ENCRYPTED : EnumEncryptionStatus.ENCRYPTED);
               final byte[] bytes = new byte[16];
               final byte[] apk = new byte[4];
               System.arraycopy(framedesc.getAFieldSecondaryAddress(), 0, apk, 0, 4);
               // The final argument is 16 for SECURITY_INFORMATION_TRANSFER frames and 0
               // otherwise.
               decrypted = spi.decryptAes128CBC_KDF(toParse, length, framedesc.getMeterId(), bytes, frame,
                     framedesc.getConfigurationField(), framedesc.getAflAsClass(), apk,
                     framedesc.getFrameType() == EnumTelegramType.SECURITY_INFORMATION_TRANSFER ? 16 : 0);
               // A second identical call is made only when the first returns null. Only the
               // outcome after both attempts sets the parsing level.
               if (decrypted == null) {
                  // Try once, twice!
                  decrypted = spi.decryptAes128CBC_KDF(toParse, length, framedesc.getMeterId(), bytes, frame,
                        framedesc.getConfigurationField(), framedesc.getAflAsClass(), apk,
                        framedesc.getFrameType() == EnumTelegramType.SECURITY_INFORMATION_TRANSFER ? 16 : 0);
               }
               if (decrypted == null) {
                  reading.setFrameParsingLevel(EnumParsingLevel.HEAD_NOKEY);
               } else {
                  reading.setFrameParsingLevel(EnumParsingLevel.FULL_CIPHERED);
               }
            }
         } else {
            decrypted = null;
            reading.setFrameParsingLevel(EnumParsingLevel.HEAD_NOKEY);
         }
      }
         break;

      // Any other mode, LFSR included, is not decrypted here and leaves the frame at HEAD_NOKEY.
      default: {
         reading.setFrameParsingLevel(EnumParsingLevel.HEAD_NOKEY);
         decrypted = null;
      }
         break;
      }

      // Records are parsed only when decryption succeeded or the payload was cleartext.
      if (decrypted != null) {
         if (framedesc.getFrameType() == EnumTelegramType.MBUS_COMPACT_FRAME) {
            // For compact frames, the two bytes right after the configuration-field length inside
            // the decrypted data form the format signature. FrameParser.parseCompactFrame uses it
            // to find the compact layout; a null layout skips record parsing.
            reading.getFrameDescription().setFormatSignature(Arrays.copyOfRange(decrypted, configField.getSize(), configField.getSize() + 2));
            final List compactFormat = FrameParser.parseCompactFrame(reading, framedesc, spi, callables);
            if (compactFormat != null) {
               MbusTelegramParser.INSTANCE.parseCompactFrame(headerCode, decrypted, reading, compactFormat, configField);
            }
         } else {
            // Other frame types are parsed as plain records over the whole decrypted array.
            MbusTelegramParser.INSTANCE.parseRecords(decrypted, reading, decrypted.length);
         }
      }
   }

   /**
    * Parses a short or long data header starting at the given offset and interprets the payload behind it.
    *
    * @param frame
    * @param headerCode
    * @param formatVersion
    * @param reading
    * @param framedesc
    * @param currentOffset
    * @param checkLicense
    * @param spi
    * @param callables
    */
   private static void parseWiredHeader(final byte[] frame, final int headerCode, final int formatVersion,
                                        final MeasurementReadingData<AbstractFrameDescMBusWired, ISemanticValue> reading, final AbstractFrameDescMBusWired framedesc,
                                        final int currentOffset, final boolean checkLicense, final IReadoutDecryptSPI spi, final IInterpretCallable... callables) {
      // Performs the same SHRT and LONG steps as parseWiredFrame for a header at an explicit
      // offset. Code 0x70 gets no special handling here, and parseEmbeddedPrios is not run
      // afterwards.
      final boolean licensed = checkLicense && LicenseService.getInstance().hasFeature(Feature.MBUS_WIRED);

      EnumMBusHeaderType headerType = HeadInterpreterHelper.getMBusHeaderType(headerCode);

      switch (headerType) {
      case SHRT:
         // Needs at least 5 bytes from currentOffset. If fewer remain, nothing is recorded.
         boolean largeEnough3 = (frame.length - currentOffset) > 4;
         if (largeEnough3) {
            EncryptedConfigField config3 = new EncryptedConfigField(frame, currentOffset + 3, formatVersion);
            framedesc.setConfigurationField(config3);
            framedesc.setSynchronizeFrame(config3.isEllPresent());
            framedesc.setTelegramContentType(config3.getContentType());

            final byte errorFlag = frame[currentOffset + 2];
            framedesc.setErrorFlagBytes(HexString.getString(new byte[] { errorFlag }));
            framedesc.setWithError(errorFlag != 0);
            framedesc.setWithAlarm((errorFlag & 3) == 3);

            if (licensed) {
               final byte accessNumber = frame[currentOffset + 1];
               decryptAndInterpretPayload(frame, currentOffset + 3 + config3.getSize(), accessNumber, reading, spi, headerCode, callables);
            } else {
               reading.setFrameParsingLevel(EnumParsingLevel.HEAD_ONLY);
            }
         }
         break;

      case LONG:
         // Needs at least 13 bytes from currentOffset, so that the second configuration byte at
         // +12 exists.
         boolean largeEnough = (frame.length - currentOffset) > 12;
         if (largeEnough) {
            framedesc.setMField(frame, currentOffset + 5, 2);
            String manName = Manufacturer.extractManufacturer(frame, currentOffset + 5);
            framedesc.setManufacturer(manName);
            framedesc.setManufacturerName(DeviceCatalog.INSTANCE.getDeviceAttribute(manName));
            // For "SAP", the address bytes are reordered and the meter id and name come from
            // SappelPriosAddress, as in parseWiredFrame.
            if ("SAP".equals(manName)) {
               byte[] serial = { frame[currentOffset + 7], frame[currentOffset + 8], frame[currentOffset + 1],
                     frame[currentOffset + 2], frame[currentOffset + 3], frame[currentOffset + 4] };
               framedesc.setAFieldSecondaryAddress(serial);
               SappelPriosAddress priosAddress = new SappelPriosAddress(framedesc.getMField(), serial);
               RawSappelAddress meterId = new RawSappelAddress(priosAddress);
               framedesc.setMeterId(meterId);
               framedesc.setMediumByte(HexString.getString(new byte[] { meterId.getFormatCode() }));
               SpdeAddress spde = meterId.getAddressType();
               framedesc.setMeterDeviceSpdeAddrValid(spde.idKeys());
               framedesc.setMeterDeviceSpdeAddr(spde.getAddressType().getAddress());
               framedesc.setMeterName(
                     DeviceCatalog.INSTANCE.getDeviceAttributeFor(String.valueOf(spde.getAddressType().getSupplierCode()), String.valueOf(spde.getAddressType().getMeterType())));
            } else {
               framedesc.setAFieldSecondaryAddress(
                     new byte[] { frame[currentOffset + 1], frame[currentOffset + 2], frame[currentOffset + 3],
                           frame[currentOffset + 4], frame[currentOffset + 7], frame[currentOffset + 8] });
               ReadoutServices.applyMbusAddress(framedesc);
            }

            final byte errorFlag2 = frame[currentOffset + 10];
            framedesc.setErrorFlagBytes(HexString.getString(new byte[] { errorFlag2 }));
            framedesc.setWithError(errorFlag2 != 0);
            framedesc.setWithAlarm((errorFlag2 & 3) == 3);

            // Bit 0x10 of the second configuration byte marks LFSR. The provisional FULL_CIPHERED
            // level is overwritten by the decryption or by the unlicensed branch.
            if ((frame[currentOffset + 12] & 0x10) == 0x10) { // LFSR encryption
               framedesc.setConfigurationField(new SimpleConfigField(EnumEncryptionMode.LFSR));
               reading.setFrameParsingLevel(EnumParsingLevel.FULL_CIPHERED);
               framedesc.setEncryptionStatus(EnumEncryptionStatus.ENCRYPTED);
               framedesc.setSynchronizeFrame(false);
               framedesc.setTelegramContentType(EnumFrameContentType.STANDARD);
            } else {
               EncryptedConfigField config = new EncryptedConfigField(frame, currentOffset + 11, formatVersion);
               framedesc.setConfigurationField(config);
               framedesc.setSynchronizeFrame(config.isEllPresent());
               framedesc.setTelegramContentType(config.getContentType());
            }
            if (licensed) {
               final AbstractConfigField configField = framedesc.getConfigurationField();
               // The check is inverted compared with parseWiredFrame, but the routing matches:
               // non-LFSR payloads start after the configuration field, while LFSR gets the
               // configuration field's own offset.
               if (configField.getEncryptionMode() != EnumEncryptionMode.LFSR) {
                  final byte accessNumber = frame[currentOffset + 9];
                  decryptAndInterpretPayload(frame, currentOffset + 11 + configField.getSize(), accessNumber, reading, spi, headerCode, callables);
               } else {
                  decryptLsfrFrame(frame, currentOffset + 11, reading, spi);
               }
            } else {
               reading.setFrameParsingLevel(EnumParsingLevel.HEAD_ONLY);
            }
         } else {
            // A too-short long header is reported as a format error and logged; the parsing level
            // is left unchanged.
            reading.setFrameFormatError(true);
            LOG.error("Telegram too short...");
         }
         break;

      default:
         reading.setFrameParsingLevel(EnumParsingLevel.HEAD_ONLY);
      }
   }

}
