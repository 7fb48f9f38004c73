package com.bridetra.metering.izar.module.common.api.v1r0.communication;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import java.util.zip.CRC32;

/**
 * All methods are static, and the private constructor stops anyone creating an instance.
 */
@ApiBeanMarker
public final class Checksum {

  private Checksum() {
    // data type for calculating checksums
  }

  /**
   * Returns the 32 bit checksum of the given part of the array. The checksum is calculated using the polynom 0x04C11DB7 and
   * returned in the least-significant-byte-first order.
   *
   * @param data
   *          array
   * @param start
   *          First byte to calculate
   * @param end
   *          End index (exclusive)
   *
   * @return 32 bit checksum in the LSBF-order
   */
  public static byte[] getCrc32_04C11DB7(final byte[] data, final int start, final int end) {

    long result;
    final CRC32 crc = new CRC32();

    // Neither start nor end is clamped here, unlike the other methods, so an index outside the
    // array throws ArrayIndexOutOfBoundsException.
    for (int i = start; i < end; ++i) {
      crc.update(data[i]);
    }

    result = crc.getValue();
    // Only the low 32 bits are used, low byte first; for example 0x12345678 gives 78 56 34 12.
    return new byte[] { (byte) (result & 0xFF), (byte) ((result >> 8) & 0xFF), (byte) ((result >> 16) & 0xFF),
        (byte) ((result >> 24) & 0xFF) };
  }

  /**
   * Returns the 16 bit crc Checksum for the given array. <br>
   * start: first calculated byte, stop: end index (exclusive). The returned checksum-byte array contains first the high order
   * byte and then the low order byte.
   *
   *
   * @param inputBytes
   *          array
   * @param start
   *          First byte to calculate
   * @param stop
   *          End index (exclusive)
   *
   * @return crc-checksum (first the high byte of the crc and then the low byte)
   */
  public static byte[] getCrc3D65(final byte[] inputBytes, final int start, final int stop) {

    int i;
    int j;
    int messageByte;
    int crc;
    boolean highBitSet;
    // Null input and a start past the clamped stop both return null instead of throwing.
    if (inputBytes == null) {
      return null;
    }
    int start2 = start;
    int stop2 = stop;
    if (start2 < 0) {
      start2 = 0;
    }
    if (stop2 > inputBytes.length) {
      stop2 = inputBytes.length;
    }
    if (start2 > stop2) {
      return null;
    }
    // With start equal to stop the table holds just the two zero bytes, and the CRC is computed
    // over those alone.
    final int b_tab[] = new int[(stop2 + 2) - start2];// crc needs 2 Bytes more
    for (i = 0; i < stop2 - start2; i++) {
      final int inputByte = inputBytes[i + start2];
      // Java bytes are signed, so adding 256 makes them unsigned; for example -1 becomes 255.
      if (inputByte < 0) {
        b_tab[i] = inputByte + 256;
      } else {
        b_tab[i] = inputByte;
      }
    }
    if (i + 1 < b_tab.length) {
      // The two zero bytes shift the last message bits all the way through the 16-bit register.
      b_tab[i] = 0; // put in 2 Bytes more
      b_tab[i + 1] = 0;
      // beginning of crc algorithm
      crc = 0;
      for (i = 0; i < b_tab.length; i++) {
        j = 8;
        messageByte = b_tab[i];
        do {
          // Bit 15 of the register, read before the shift, decides whether the polynomial is
          // applied.
          highBitSet = (crc & 0x0008000) != 0;
          // Message bits go in most significant bit first. Bits above 15 build up in the int but
          // never feed back, because only bit 15 is tested and only the low 16 bits are returned.
          crc = (crc << 1) + ((messageByte & 0x0080) >> 7);
          messageByte <<= 1;
          if (highBitSet == true) {
            crc ^= 0x3d65;
          }
        } while (--j != 0);
      }
      // The final value is inverted.
      crc ^= 0xFFFF;
    } else {
      crc = 0; // no crc correction because not enough length
    }
    // MSBF (most-significant-byte first): first byte gets crc high order byte
    return new byte[] { (byte) ((crc >> 8) & 0xff), (byte) ((crc) & 0xff) };
  }

  /**
   * Returns the hygroup IRDA crc Checksum for the given array. <br>
   * start: first calculated byte, stop: end index (exclusive). The returned checksum-byte array contains first the low order
   * byte and then the high order byte.
   *
   *
   * @param inputBytes
   *          array
   * @param start
   *          First byte to calculate
   * @param stop
   *          End index (exclusive)
   *
   * @return crc-checksum (first the low byte of the crc and then the high byte)
   */
  /*
   * @formatter:off
    ********************************************************************************************************************
    CRC16 with the polynomial X^16 + X^12 + X^5 + 1, start value 0xFFFF,
    final value inverted. Per input byte:

      t   = (crc & 0xFF) ^ inputByte;
      t   = t ^ (t << 4);
      crc = (crc >> 8) ^ (t << 8) ^ (t << 3) ^ (t >> 4);
    ********************************************************************************************************************
   */
  //@formatter:on
  public static byte[] getCrcHygroupIrda(final byte[] inputBytes, final int start, final int stop) {
    byte eingabe, t;
    int crc;
    crc = 0xFFFF;

    if (inputBytes == null) {
      return null;
    }
    // Stop is clamped by the loop condition instead of up front. An empty range returns 0xFFFF
    // inverted, which is 00 00.
    int start2 = start;

    if (start2 < 0) {
      start2 = 0;
    }
    // CRC16 Algorithm:
    for (int i = start2; i < stop && i < inputBytes.length; i++) {
      eingabe = inputBytes[i];
      // Casting crc to byte keeps its low 8 bits, the "crc & 0xFF" of the formula above.
      t = (byte) (eingabe ^ (byte) crc);
      // t << 4 is computed on the sign-extended int; the cast back to byte keeps only the low 8
      // bits.
      t = (byte) (t ^ (byte) (t << 4));
      // The masks remove the sign-extension bits of the negative byte t, so each term matches the
      // unsigned formula.
      crc = (crc >> 8) ^ ((t << 8) & 0xffff) ^ ((t << 3) & 0x7ff) ^ ((t >> 4) & 0xf);
      crc &= 0xffff;
    }
    crc ^= 0xffff;
    crc &= 0xffff;
    // Low byte first, unlike getCrc3D65, which returns the high byte first.
    return new byte[] { (byte) (crc & 0xFF), (byte) ((crc >> 8) & 0xFF) };
  }

  /**
   * This method generates a one byte checksum.
   *
   * @param buffer
   *          Buffer to be checked for constructing the checksum.
   *
   * @param start
   *          Startindex for calculation.
   *
   * @param stop
   *          Stopindex for calculation.
   *
   * @return A one byte checksum of the given array.
   */
  public static byte getOneByteCheckSum(final byte[] buffer, final int start, final int stop) {

    // A null buffer throws here, while the other methods return null.
    if (buffer == null) {
      throw new IllegalArgumentException();
    } else {
      int start2 = start;
      byte checksum = 0;

      if (start2 < 0) {
        start2 = 0;
      }
      // Stop is not clamped, so a stop past the array throws ArrayIndexOutOfBoundsException.
      for (int index = start2; index < stop; ++index) {
        // The byte sum wraps modulo 256; for example 0x80 + 0x90 gives 0x10.
        checksum += buffer[index];
      }
      return (checksum);
    }
  }

  /**
   * Returns the 16 bit Checksum for the given array. <br>
   * start: first calculated byte, stop: end index (exclusive). The returned checksum-byte array contains first the low order
   * byte and then the high order byte.
   *
   *
   * @param inputBytes
   *          array
   * @param start
   *          First byte to calculate
   * @param stop
   *          End index (exclusive)
   *
   * @return 16bit checksum in the least-significant-byte-first (LSBF)-order
   */
  public static byte[] getTwoByteCheckSumLSBF(final byte[] inputBytes, final int start, final int stop) {

    int i;
    int sum;
    if (inputBytes == null) {
      return null;
    }
    int start2 = start;
    if (start2 < 0) {
      start2 = 0;
    }
    // Stop is not clamped, so a stop past the array throws ArrayIndexOutOfBoundsException.
    for (i = start2, sum = 0; i < stop; i++) {
      // Masking with 0xff adds each byte as unsigned. Only the low 16 bits of the sum are
      // returned, low byte first; for example a sum of 0x11234 gives 34 12.
      sum += inputBytes[i] & 0xff;
    }
    // LSBF (least-significant-byte-first): first byte LOW-Byte, second byte HIGH-Byte
    return new byte[] { (byte) (sum % 256), (byte) ((sum / 256) % 256) };
  }
}
