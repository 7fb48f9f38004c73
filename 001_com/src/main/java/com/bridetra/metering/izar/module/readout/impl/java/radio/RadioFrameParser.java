/*
 * Decodes the header of a wireless M-Bus radio frame into its frame description and, when asked,
 * parses the payload records into the measurement set. parseFrame builds the secondary address
 * from the A field and M field, looks up the meter name, then branches on the CI field. Frames
 * with CI 0x71 are alarm frames: their error bytes are checked at fixed positions and their
 * payload is parsed as clear text. Other frames take their error flags from byte 12 and decrypt
 * the payload from byte 15 through the decrypt service. verifyTelegram is the shared check that a
 * buffer parses to its last byte, and decryptPayload repeats the decryption steps on a given
 * buffer.
 */
package com.bridetra.metering.izar.module.readout.impl.java.radio;

import com.bridetra.metering.izar.license.api.Feature;
import com.bridetra.metering.izar.license.api.LicenseService;
import com.bridetra.metering.izar.module.common.api.v1r0.EnumTelegramType;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.mbus.MbusSecondaryAddress;
import com.bridetra.metering.izar.module.internal.readout.address.sensor.MbusAddress;
import com.bridetra.metering.izar.module.internal.readout.bean.MeasurementReadingData;
import com.bridetra.metering.izar.module.internal.readout.bean.SimpleConfigField;
import com.bridetra.metering.izar.module.internal.readout.mbus.MbusTelegramParser;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumEncryptionMode;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumEncryptionStatus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumFrameContentType;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumParsingLevel;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusRadio;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.system.data.catalog.DeviceCatalog;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public final class RadioFrameParser {

  public static final RadioFrameParser INSTANCE = new RadioFrameParser();
    private RadioFrameParser() {
        super();
    }

    public final void parseFrame(byte[] data, MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> measurementSet, boolean parseRealData,
            IReadoutDecryptSPI decryptService) {
        EnumTelegramType frameType;
        AbstractFrameDescMBusRadio frameDesc = measurementSet.getFrameDescription();
        frameDesc.setTelegramContentType(EnumFrameContentType.STANDARD);
      byte[] aField = frameDesc.getAFieldSecondaryAddress();
      byte secondaryType = (byte) (aField[0] & (byte) 0xff);
      // The A field must hold at least six bytes: byte 0 is passed as the type, byte 1 as the
      // version and bytes 2 to 5 as the serial number.
      byte[] serialNumber = new byte[]{aField[2], aField[3], aField[4], aField[5]};
      MbusSecondaryAddress secondaryAddr = new MbusSecondaryAddress(frameDesc.getMField(), serialNumber, aField[1], secondaryType);
      MbusAddress mbusAddr = new MbusAddress(secondaryAddr);
      frameDesc.setMeterId(mbusAddr);
      frameDesc.setMediumByte(HexString.getString(new byte[]{mbusAddr.getSecondaryAddress().getType()}));
      frameDesc.setVersion(mbusAddr.getSecondaryAddress().getVersion() & 0xFF);
      String deviceNumber = HexString.getString(mbusAddr.getSecondaryAddress().getSerialNumberMsbFirst());
        frameDesc.setMeterDeviceNumber(deviceNumber);
        // The meter name comes from the device catalog, keyed by manufacturer id and version.
        String meterName = DeviceCatalog.INSTANCE.getDeviceTypeAttributeByNumber(
                mbusAddr.getSecondaryAddress().getManufacturer().getManufacturerId(),
                mbusAddr.getSecondaryAddress().getVersion());
        frameDesc.setMeterName(meterName);
      frameDesc.setMeterDinAddr(mbusAddr.getDinAddress().getAddressType());
        // Masking turns the signed CI byte into a value from 0 to 255 before the compare.
        final int cifield = frameDesc.getCiField() & 0xff;
        if (cifield == 0x71) {
            frameType = EnumTelegramType.REAL_DATA_ALARM;
            frameDesc.setFrameType(frameType);
            // Alarm frames are always flagged with both error and alarm, whatever their bytes
            // hold.
            frameDesc.setWithError(true);
            frameDesc.setWithAlarm(true);
            // Both checks guard the fixed reads below, since index 23 needs at least 24 bytes. A
            // shorter frame takes the else branch, where only byte 12 is kept as error flags and
            // the format error is set.
            if (frameDesc.getLField() > 22 && data.length > 23) {
                final int error1 = data[19] & 0xff;
                final int error2 = data[20] & 0xff;
                final int error3 = data[21] & 0xff;
                boolean badFormat = true;
                // Only the exact sequence 0x02, 0xfd, 0x17 at bytes 19 to 21 counts as well
                // formed, and then bytes 22 and 23 become the error flag string. Otherwise byte 12
                // is used and the format error is set.
                if (error1 == 0x02 && error2 == 0xfd && error3 == 0x17) {
                    badFormat = false;
                }
                if (badFormat) {
                  frameDesc.setErrorFlagBytes(HexString.getString(new byte[]{data[12]}));
                  measurementSet.setFrameFormatError(true);
                } else {
                  byte[] errorStats = new byte[]{data[22], data[23]};
                  String errorFlagBits = HexString.getString(errorStats);
                  frameDesc.setErrorFlagBytes(errorFlagBits);
                }
                if (parseRealData) {
                    // The alarm payload starts at byte 15 and is parsed as clear text, with no
                    // decryption.
                    byte[] buf = ArrayUtils.subarray(data, 15, data.length);
                    verifyTelegram(measurementSet, buf);
                    // verifyTelegram resets the format error to false, so a bad format found above
                    // has to be set again after it.
                    if (badFormat) {
                        measurementSet.setFrameFormatError(true);
                    }
                  measurementSet.setFrameParsingLevel(EnumParsingLevel.FULL_CLEARTEXT);
                } else {
                  measurementSet.setFrameParsingLevel(EnumParsingLevel.HEAD_ONLY);
                }
            } else {
              frameDesc.setErrorFlagBytes(HexString.getString(new byte[]{data[12]}));
              measurementSet.setFrameFormatError(true);
              measurementSet.setFrameParsingLevel(EnumParsingLevel.HEAD_ONLY);
            }
        } else {
            frameType = EnumTelegramType.REAL_DATA;
          frameDesc.setFrameType(frameType);
          byte errorHef = data[12];
          String errorFlagString = HexString.getString(new byte[]{errorHef});
          frameDesc.setErrorFlagBytes(errorFlagString);
          // Example: error byte 0x07 gives hef 7, so withError is true, and 7 & 0x3 is 3, so
          // withAlarm is true. Byte 0x05 gives 5 & 0x3 = 1, which is an error without an alarm.
          int hef = errorHef & 0xff;
          boolean withError = hef != 0;
          frameDesc.setWithError(withError);
          int hartEingetreten = hef & 0x3;
          boolean withAlarm = hartEingetreten == 0x03;
          frameDesc.setWithAlarm(withAlarm);
          // The payload is read only when real data is asked for and the license grants
          // INTERPRET_REALDATA; otherwise only the header is kept.
          if (!parseRealData || !LicenseService.getInstance().hasFeature(Feature.INTERPRET_REALDATA)) {
            measurementSet.setFrameParsingLevel(EnumParsingLevel.HEAD_ONLY);
          } else {
                final byte[] ciphered = ArrayUtils.subarray(data, 15, data.length);
                final List<byte[]> decryptedList = new ArrayList<>();

                // subarray returns an empty array when the frame has 15 bytes or fewer. That empty
                // payload is marked not encrypted and still goes through the loop below as the
                // single candidate.
                if (ArrayUtils.isEmpty(ciphered)) {
                  frameDesc.setConfigurationField(new SimpleConfigField(EnumEncryptionMode.NONE));
                    decryptedList.add(ciphered);
                  measurementSet.setFrameParsingLevel(EnumParsingLevel.FULL_CLEARTEXT);
                  frameDesc.setEncryptionStatus(EnumEncryptionStatus.NOT_ENCRYPTED);
                } else {
                  frameDesc.setConfigurationField(new SimpleConfigField(EnumEncryptionMode.LFSR));
                  frameDesc.setEncryptionStatus(EnumEncryptionStatus.ENCRYPTED);
                    // nur decrypten, wenn NICHT im HEAD_ONLY
                    // decrypt-Funktionalität ansprechen
                    if (decryptService == null) {
                      // Without a decrypt service the list stays empty, so the loop and the
                      // fallback are skipped and only error descriptions are set at the end.
                      measurementSet.setFrameParsingLevel(EnumParsingLevel.HEAD_NOKEY);
                        decryptedList.clear();
                    } else {
                        // Three longs read from the header at offsets 2, 6 and 10 go with the
                        // meter id to the LFSR decryption. Byte 14 is passed with bit 4 cleared,
                        // so 0x1f becomes 0x0f.
                        long sr = HexString.readLongFromByteArray(data, 2);
                        long mfrWal = HexString.readLongFromByteArray(data, 6);

                        long prodRevMin = HexString.readLongFromByteArray(data, 10);

                        List<byte[]> decList;
                        decList = decryptService.decryptLsfrAll(ciphered, frameDesc.getMeterId(), sr, mfrWal, prodRevMin,
                                IReadoutDecryptSPI.EnumLsfrCheckMethod.CHECKSUM_AND_0XEF, data[14] & 0xef);
                        decryptedList.addAll(decList);
                      // The service can return several candidate plaintexts. An empty result
                      // leaves the level at HEAD_NOKEY.
                      measurementSet.setFrameParsingLevel(decryptedList.isEmpty() ? EnumParsingLevel.HEAD_NOKEY : EnumParsingLevel.FULL_CIPHERED);
                    }
                }
                // Candidates are tried in order. A failed one leaves partial records, so the set
                // is cleared before the next try, and the first candidate that parses to its last
                // byte ends the method.
                for (byte[] decryptedbuf : decryptedList) {
                    // solange entschlüsseln, bis die Datentelegrammbytes zu Ende verarbeitet werden konnten
                    final boolean result = verifyTelegram(measurementSet, decryptedbuf);
                    if (!result) {
                      measurementSet.clear();
                    } else {
                        // konnte akzeptiert werden
                      frameDesc.setErrorDescs(RadioFrameInterpreter.statusInterpreter.interpretStatus(measurementSet));
                        return;
                    }
                }
                // When no candidate parsed fully, the first one is parsed again, so the set holds
                // its records instead of staying empty after the last clear.
                if (!decryptedList.isEmpty()) {
                    // alle Varianten abhaken
                    verifyTelegram(measurementSet, decryptedList.get(0));
                }
            }
        }
      // Every path reaches this except an accepted candidate, which sets the same descriptions
      // before returning.
      frameDesc.setErrorDescs(RadioFrameInterpreter.statusInterpreter.interpretStatus(measurementSet));
    }

    /**
     * Returns false only when the parser's byte count differs from the buffer length, and it
     * leaves the partly parsed records in the set, so callers clear it. A null buffer counts as
     * valid and leaves the set unchanged. A non-null buffer first resets the format error to
     * false.
     */
    private static <F extends AbstractFrameDescMBus> boolean verifyTelegram(MeasurementReadingData<F, ISemanticValue> measurementSet,
            byte[] decryptedbuf) {
        if (decryptedbuf != null) {
          measurementSet.setFrameFormatError(false);
            MbusTelegramParser telegramParser = MbusTelegramParser.INSTANCE;
            int bytesParsed = telegramParser.parseRecords(decryptedbuf, measurementSet, decryptedbuf.length);

            // prüfen, ob alle Telegrammbytes verarbeitet werden konnten
            if (bytesParsed != decryptedbuf.length) {
                return false;
            }
        }
        return true;
    }

    /**
     * Repeats parseFrame's decryption and candidate loop on the given buffer, reading the header
     * longs and byte 14 from buf itself. Unlike parseFrame, it sets no error descriptions when a
     * candidate is accepted.
     */
    private void decryptPayload(byte[] buf, MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> measurementSet,
            AbstractFrameDescMBusRadio frameDesc, IReadoutDecryptSPI decryptService) {
        boolean result;
        final byte[] ciphered = ArrayUtils.subarray(buf, 15, buf.length);
        final List<byte[]> decryptedList = new ArrayList<>();

        if (ArrayUtils.isEmpty(ciphered)) {
          frameDesc.setConfigurationField(new SimpleConfigField(EnumEncryptionMode.NONE));
            decryptedList.add(ciphered);
          measurementSet.setFrameParsingLevel(EnumParsingLevel.FULL_CLEARTEXT);
          frameDesc.setEncryptionStatus(EnumEncryptionStatus.NOT_ENCRYPTED);
        } else {
          frameDesc.setConfigurationField(new SimpleConfigField(EnumEncryptionMode.LFSR));
          frameDesc.setEncryptionStatus(EnumEncryptionStatus.ENCRYPTED);
            // nur decrypten, wenn NICHT im HEAD_ONLY
            // decrypt-Funktionalität ansprechen
            if (decryptService == null) {
              measurementSet.setFrameParsingLevel(EnumParsingLevel.HEAD_NOKEY);
                decryptedList.clear();
            } else {
                long sr = HexString.readLongFromByteArray(buf, 2);
                long mfrWal = HexString.readLongFromByteArray(buf, 6);

                long prodRevMin = HexString.readLongFromByteArray(buf, 10);

                final List<byte[]> decList = decryptService.decryptLsfrAll(ciphered, frameDesc.getMeterId(), sr, mfrWal, prodRevMin,
                        IReadoutDecryptSPI.EnumLsfrCheckMethod.CHECKSUM_AND_0XEF, buf[14] & 0xef);
                decryptedList.addAll(decList);
              measurementSet.setFrameParsingLevel(decryptedList.isEmpty() ? EnumParsingLevel.HEAD_NOKEY : EnumParsingLevel.FULL_CIPHERED);
            }
        }

        for (byte[] decryptedbuf : decryptedList) {
            result = verifyTelegram(measurementSet, decryptedbuf);
            if (result) {
                return;
            } else {
              measurementSet.clear();
            }
        }
        // If no candidate parsed fully, the first is parsed again so its records remain in the
        // set.
        if (!decryptedList.isEmpty()) {
            verifyTelegram(measurementSet, decryptedList.get(0));
        }
    }

}
