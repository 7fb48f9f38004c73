package com.bridetra.metering.izar.module.osintegration.java.wiredtransceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.nio.charset.StandardCharsets;

/**
 * M-Bus secondary address (8 bytes) built from a textual device identifier.
 */
public class MBusSecondaryIdentifier extends AbstractIdentifiable {
  /**
   * Wildcard manufacturer, leaves the manufacturer bytes at 0xFF.
   */
  private static final String                    WILDCARD_MANUFACTURER          = "___";
  /**
   * Failures in convertGVTM are logged here before they are passed on to the caller.
   */
  private static final Logger                    LOG                            = LoggerFactory
      .getLogger(MBusSecondaryIdentifier.class);

  private static final int                       MANUFACTURER_LENGTH            = 3;
  private static final int                       MANUFACTURER_IN_BYTES          = 2;
  private static final int                       SECONDARY_IN_BYTES             = 8;

  /**
   * Layout "MMM-VV?TT?SSSSSSSS": the characters at 3, 6 and 9 are separators that are skipped, so
   * at least 18 characters are needed.
   */
  private static final int ID_ERIC_MANU_START        = 0;
  private static final int ID_ERIC_MANU_END          = 3;
  private static final int ID_ERIC_GENERATION_START  = 4;
  private static final int ID_ERIC_GENERATION_END    = 6;
  private static final int ID_ERIC_TYPE_START        = 7;
  private static final int ID_ERIC_TYPE_END          = 9;
  private static final int ID_ERIC_SERIALNO_START    = 10;
  private static final int ID_ERIC_SERIALNO_END      = 18;

  /**
   * Layout "UMMMVVTTSSSSSSSS": the leading 'U' is skipped and the fields are contiguous, so at
   * least 16 characters are needed.
   */
  private static final int ID_CSI_MANU_START         = 1;
  private static final int ID_CSI_MANU_END           = 4;
  private static final int ID_CSI_GENERATION_START   = 4;
  private static final int ID_CSI_GENERATION_END     = 6;
  private static final int ID_CSI_TYPE_START         = 6;
  private static final int ID_CSI_TYPE_END           = 8;
  private static final int ID_CSI_SERIALNO_START     = 8;
  private static final int ID_CSI_SERIALNO_END       = 16;

  private static final int HEXADECIMAL               = 16;

  /**
   * Converter method for strings with hexadecimal chars
   * 
   * @param identifier
   * @param start
   * @param end
   * @return byte; a section that is not hexadecimal throws IllegalArgumentException
   */
  private static byte convertGVTM(final String identifier, int start, int end) {
    try {
      // Parses exactly the characters from start up to end as hex. For two characters, "1A" gives
      // 0x1A.
      return (byte) Integer.parseInt(identifier.substring(start, end), HEXADECIMAL);
    } catch (NumberFormatException e) {
      LOG.error(e.getMessage(), e);
      // A non-hex field must not be encoded as 0xFF, which would be a wildcard.
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }

  /**
   * Writes the manufacturer identifier as 2 bytes (little endian) into the
   * byte array.
   * 
   * @param bytes
   *          byte array where manufacturer is added as two bytes at the
   *          position
   * @param pos
   *          position of the two bytes of the manufacturer in the array
   * @param manufacturer
   *          3 characters to identify the manufacturer; "___" leaves both
   *          bytes at 0xFF
   * @param isDeviceIdCustom
   *          if set, the highest bit of the second byte is set
   * @return the byte array with the two bytes for manufacturer embedded
   * 
   *         The manufacturer is coded into 15 bits, 5 bits per character:
   *         00001 -> A, 00010 -> B, ..., 11010 -> Z
   */

  public static byte[] interpretManu(final byte[] bytes,
      final int pos,
      final String manufacturer,
      final boolean isDeviceIdCustom) {
    // A wrong length returns the array unchanged. The two bytes are not reset to 0xFF in that
    // case.
    if (manufacturer.length() != MANUFACTURER_LENGTH) {
      return bytes;
    }
    if (bytes == null || bytes.length < pos + MANUFACTURER_IN_BYTES) {
      return bytes;
    }

    int id;
    final int ONEBYTEMASK = 0xFF;
    final int MASK1TO5 = 0x1F;
    final int BYTE_IN_BITS = 8;
    final int MASK1TO7 = 0x7F;
    final int MASK8 = 0x80;

    // Both bytes are preset to 0xFF, so the wildcard "___" ends up as FF FF and the custom bit is
    // not applied to it.
    bytes[pos + 1] = (byte) (ONEBYTEMASK);
    bytes[pos] = (byte) (ONEBYTEMASK);

    if (!WILDCARD_MANUFACTURER.equals(manufacturer)) {

      char m1 = manufacturer.charAt(0);
      char m2 = manufacturer.charAt(1);
      char m3 = manufacturer.charAt(2);

      // 'A' (65) minus 64 gives 1. The 5-bit mask folds other characters into the same range, so
      // 'a' encodes like 'A'.
      id = ((m1 - 64) & MASK1TO5);
      id = (id << 5) + ((m2 - 64) & MASK1TO5);
      id = (id << 5) + ((m3 - 64) & MASK1TO5);

      // Low byte first. "ABC" gives id = (1<<10)+(2<<5)+3 = 0x0443, stored as 43 04.
      bytes[pos] = (byte) (id & ONEBYTEMASK);
      bytes[pos + 1] = (byte) ((id >> BYTE_IN_BITS) & ONEBYTEMASK);
      // The id has at most 15 bits, so bit 7 of the high byte is free and holds only the custom
      // flag.
      bytes[pos + 1] = (byte) (bytes[pos + 1] & MASK1TO7 | (isDeviceIdCustom ? MASK8 : 0));
    }
    return bytes;
  }

  /**
   * Builds the secondary address: serial (4 bytes), manufacturer (2 bytes),
   * version and medium.
   * 
   * @param identifier
   *          one of:
   *          <ul>
   *          <li>"MMM-VV?TT?SSSSSSSS": manufacturer, '-', two character
   *          HEX-version, two character HEX-medium, 8 character serial
   *          number</li>
   *          <li>"UMMMVVTTSSSSSSSS": 'U', manufacturer, two character
   *          HEX-version, two character HEX-medium, 8 character serial
   *          number</li>
   *          </ul>
   *          other identifiers leave all bytes of the address 0
   */

  public MBusSecondaryIdentifier(final String identifier) {
    // If neither layout matches, the address stays all zero.
    bytes = new byte[SECONDARY_IN_BYTES];
    byte[] newBytes = new byte[SECONDARY_IN_BYTES];
    String manu = null;
    int typeMedium = -1;
    int generationVersion = -1;
    int serial = -1;
    boolean deviceIdCustom = false;

    // indexOf finds the first '-' only. An empty identifier fails this test and then throws on
    // charAt(0); a null identifier throws immediately.
    if ((identifier.indexOf('-') == MANUFACTURER_LENGTH) && (identifier.length() >= ID_ERIC_SERIALNO_END)) {
      manu = identifier.substring(ID_ERIC_MANU_START, ID_ERIC_MANU_END);
      generationVersion = convertGVTM(identifier, ID_ERIC_GENERATION_START, ID_ERIC_GENERATION_END);
      typeMedium = convertGVTM(identifier, ID_ERIC_TYPE_START, ID_ERIC_TYPE_END);
      serial =
          interpretSerialNo(identifier.substring(ID_ERIC_SERIALNO_START, ID_ERIC_SERIALNO_END));
    } else if ((identifier.charAt(0) == 'U') && (identifier.length() >= ID_CSI_SERIALNO_END)) {
      // identifier starting with 'U'
      manu = identifier.substring(ID_CSI_MANU_START, ID_CSI_MANU_END);
      generationVersion = convertGVTM(identifier, ID_CSI_GENERATION_START, ID_CSI_GENERATION_END);
      typeMedium = convertGVTM(identifier, ID_CSI_TYPE_START, ID_CSI_TYPE_END);
      serial = interpretSerialNo(identifier.substring(ID_CSI_SERIALNO_START, ID_CSI_SERIALNO_END));
    }
    // manu is set only when one of the two layouts matched.
    if (manu != null) {
      // Only an all-'F' serial produces -1. Both branches then write four 0xFF bytes.
      if (serial == -1) {
        newBytes[0] = (byte) (0xff);
        newBytes[1] = (byte) (0xff);
        newBytes[2] = (byte) (0xff);
        newBytes[3] = (byte) (0xff);
      } else {
        // Serial is stored little endian: "12345678" becomes 0x12345678, stored as 78 56 34 12.
        newBytes[0] = (byte) (serial & 0xff);
        newBytes[1] = (byte) ((serial >> 8) & 0xff);
        newBytes[2] = (byte) ((serial >> 16) & 0xff);
        newBytes[3] = (byte) ((serial >> 24) & 0xff);
      }
      // interpretManu writes into newBytes and returns that same array, so bytes 0 to 3 are kept.
      bytes = MBusSecondaryIdentifier.interpretManu(newBytes, 4, manu, deviceIdCustom);
      // Version and medium are stored as parsed. A non-hex field has already been rejected.
      bytes[6] = (byte) generationVersion;
      bytes[7] = (byte) typeMedium;
    }
  }

  /**
   * Interprets the received bytes and converts them into a serial number.<br>
   * Received bytes must BCD coded, but octet string is converted into a number.
   * 
   * @param org
   *          A octet string with the serial number in BCD
   * @return int-Wert der jeweiligen Seriennummer
   */
  private int interpretSerialNo(final String org) {
    int ret = 0;

    byte chars[];
    chars = org.getBytes(StandardCharsets.US_ASCII);

    // Each digit or 'F'/'f' adds one BCD nibble. Any other character is skipped without shifting,
    // so "12A4" gives 0x124. Beyond eight nibbles, the high ones are shifted out of the int.
    for (int i = 0; i < chars.length; i++) {
      if (chars[i] >= '0' && chars[i] <= '9') {
        ret = ret << 4;
        ret = ret | (chars[i] - '0');
      } else if (chars[i] == 'F' || chars[i] == 'f') {
        ret = ret << 4;
        ret = ret | 0x0F;
      }
    }
    return ret;
  }
}
