package com.bridetra.metering.izar.module.common.api.v1r0.mbus;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;

/**
 * The manufacturer of a M-Bus device which the EN-13757 provides in the secondary address.
 * <p>
 * The manufacturer contains two properties, the {@link #getManufacturerCode() manufacturer code} and the {@link #getManufacturerId() manufacturerId}.
 * The first is a byte array in two bytes according to EN-13757-3. The latter is the three char manufacturer id decoded from these bytes.
 * </p><p>
 * The manufacturerId provides the secondary address as it is printed on most devices. It is composed of 3 characters of A to Z in capitals.
 * There is a function to convert the manufacturerId String into the manufacturerCode byte array and backwards.
 * </p><p>
 * There is a wildcard, which can be added to the search address:
 * <ul>
 *   <li>"___": 0xFFFF</li>
 * </ul>
 */
@ApiBeanMarker
public class Manufacturer {

  /** Byte array for the 0xFFFF wildcard address. */
  private static final byte[] WILDCARD = new byte[]{(byte) 0xFF, (byte) 0xFF};

  /** Manufacturer in bytes as it appears in the M-Bus communication. */
  private final byte[] manufacturerCode;

  /** The manufacturer id in human readable form. Each letter represents five bits. */
  private final String manufacturerId;

  /** Whether bit 15 of the manufacturer bytes is set in the address field. */
  private final boolean addressFieldManufacturerSpecific;

  /**
   * Create a new manufacturer object with the bytes as provided in the unique id address field of the M-Bus specification.
   *
   * @param manufacturerBytes the byte array to create the manufacturer
   * @throws NullPointerException if manufacturer is null
   * @throws IllegalArgumentException if the number of bytes is wrong
   */
  public Manufacturer(final byte[] manufacturerBytes) {
    // Null and length are checked first, so a bad input fails here with a clear message. Otherwise
    // a short array would fail later inside the decoders, and a long one would be accepted
    // silently.
    Objects.requireNonNull(manufacturerBytes,
        "The byte array for the manufacturer can not be null.");
    if (manufacturerBytes.length != 2) {
      throw new IllegalArgumentException(
          "The byte array for the manufacturer identification must contain 2 bytes.");
    }
    // The array is cloned so later changes by the caller cannot alter this instance.
    // getManufacturerCode clones again on the way out.
    manufacturerCode = manufacturerBytes.clone();
    // Id and flag are derived once, here, so they always match manufacturerCode.
    manufacturerId = extractManufacturer(manufacturerBytes);
    addressFieldManufacturerSpecific = isManufacturerSpecificBitSet(manufacturerBytes);
  }

  /**
   * Copy constructor.
   *
   * @param manufacturer manufacturer to copy from
   */
  public Manufacturer(final Manufacturer manufacturer) {
    this.manufacturerCode = manufacturer.manufacturerCode.clone();
    this.manufacturerId = manufacturer.manufacturerId;
    this.addressFieldManufacturerSpecific = manufacturer.addressFieldManufacturerSpecific;
  }

  /**
   * Extract the three char manufacturer id string from the two-byte manufacturer representation.
   * Use this function, if you want to find the three char manufacturer id from the byte representation.
   *
   * @param buffer the buffer containing the manufacturer id bytes
   * @return the three char manufacturer id
   */
  public static String extractManufacturer(final byte[] buffer) {
    // Reads buffer[0] and buffer[1]. A shorter buffer throws ArrayIndexOutOfBoundsException.
    return extractManufacturer(buffer, 0);
  }

  /**
   * Extract the three char manufacturer id string from the two-byte manufacturer representation.
   * Use this function, if you want to find the three char manufacturer id from the byte representation.
   *
   * @param buffer the buffer containing the manufacturer id bytes
   * @param index the start index of the bytes to convert
   * @return the three char manufacturer id
   */
  public static String extractManufacturer(final byte[] buffer,
                                           final int index) {
    final StringBuilder decodedManufacturerId = new StringBuilder();
    // Bit 15 of the LSB-first word is masked off, so the manufacturer specific flag never changes
    // the letters. Each letter is 64 plus a five-bit value: 1 gives 'A', 26 gives 'Z' and 0 gives
    // '@'. Example: bytes {0x21, 0x04} form 0x0421, which splits into 1, 1, 1 and gives "AAA".
    final int manufacturerbytes = ((buffer[index + 1] & 0x7F) << 8) + (buffer[index] & 0xFF);
    decodedManufacturerId.append((char) (64 + ((manufacturerbytes >> 10) & 0x1F)));
    decodedManufacturerId.append((char) (64 + ((manufacturerbytes >> 5) & 0x1F)));
    decodedManufacturerId.append((char) (64 + (manufacturerbytes & 0x1F)));
    return decodedManufacturerId.toString();
  }

  /**
   * Extract the two-byte manufacturer representation from a three char manufacturer id String.
   * Use this function, if you want to encode the byte representation from a String.
   *
   * @param manufacturerSequence manufacturer id String
   * @return the two-byte manufacturer id in LSB first order
   */
  public static byte[] extractManufacturerBytes(final char... manufacturerSequence) {
    // This is the inverse of extractManufacturer: each char minus 64, cut to five bits. Only the
    // first three chars are read, and fewer throw ArrayIndexOutOfBoundsException. Lowercase maps
    // onto uppercase because 'a' - 64 = 33 and 33 & 0x1f = 1.
    final int manufacturerbytes = (((manufacturerSequence[0] - 64) & 0x1f) << 10)
        + (((manufacturerSequence[1] - 64) & 0x1f) << 5)
        + ((manufacturerSequence[2] - 64) & 0x1f);

    /* The manufacturer code is stored inversed (LSB first). */
    final byte[] inverted = new byte[2];
    // Low byte first, so 0x0421 becomes {0x21, 0x04}.
    inverted[0] = (byte) ((manufacturerbytes & 0xFF));
    inverted[1] = (byte) ((manufacturerbytes >> 8) & 0xFF);

    return inverted;
  }

  public static String extractManufacturerHex(final char... manufacturerSequence) {
    return HexString.getString(extractManufacturerBytes(manufacturerSequence));
  }

  /**
   * Get the two-byte manufacturer representation from a three letter String.
   * You may also give the full wildcard manufacturer string ___ as input.
   *
   * @param manufacturerId the manufacturer String or full wildcard ___
   * @return the two-byte manufacturer in LSB first order
   * @throws NullPointerException if the manufacturerId is null
   */
  public static byte[] getManufacturer(final String manufacturerId) {
    // "___" and any length other than three yield the wildcard. A null id throws on length().
    if ("___".equals(manufacturerId) || (manufacturerId.length() != 3)) {
      return WILDCARD;
    }
    // 'A' maps to 1. Letters outside the range checked below give the wildcard instead of an
    // exception.
    final int first = manufacturerId.getBytes(StandardCharsets.US_ASCII)[0] - 65 + 1;
    final int second = manufacturerId.getBytes(StandardCharsets.US_ASCII)[1] - 65 + 1;
    final int third = manufacturerId.getBytes(StandardCharsets.US_ASCII)[2] - 65 + 1;

    // Check if the manufacturer ID was correct.
    if (first < 0 || first > 31 || second < 0 || second > 31 || third < 0 || third > 31) {
      return WILDCARD;
    }

    // Encode the manufacturer ID in the M-Bus secondary address format.
    final byte[] manID = new byte[2];
    manID[0] = (byte) ((second & 7) << 5 | (third & 31));
    manID[1] = (byte) ((first & 31) << 2 | (second & 26) >> 3);

    return manID;
  }

  public static boolean isManufacturerSpecificBitSet(final byte[] manufacturerBytes) {
    final int manufacturerbytes = ((manufacturerBytes[1] & 0xFF) << 8)
        + (manufacturerBytes[0] & 0xFF);
    // The wildcard 0xFFFF also has bit 15 set but is not reported as manufacturer specific. At
    // least two bytes are required.
    if (manufacturerbytes != 0xFFFF) {
      if (((manufacturerbytes & 0x8000) != 0)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean equals(final Object other) {
    if (this == other) {
      return true;
    }
    if (other == null) {
      return false;
    }
    if (getClass() != other.getClass()) {
      return false;
    }
    final Manufacturer otherManu = (Manufacturer) other;
    // The flag is derived from the code, so comparing id and code covers all state. hashCode uses
    // the same two fields.
    if (!Objects.equals(manufacturerId, otherManu.manufacturerId)) {
      return false;
    }
    return Arrays.equals(manufacturerCode, otherManu.manufacturerCode);
  }

  /**
   * Get the byte array representing the manufacturer code, LSB first order.
   *
   * @return the manufacturer code
   */
  public byte[] getManufacturerCode() {
    return manufacturerCode == null ? null : manufacturerCode.clone();
  }

  /**
   * Get the three char representation of the manufacturer, as it appears on most device labels.
   *
   * @return the manufacturer id as three char string
   */
  public String getManufacturerId() {
    return manufacturerId;
  }

  @Override
  public int hashCode() {
    int hash = 7;
    hash = 41 * hash + Arrays.hashCode(manufacturerCode);
    hash = 41 * hash + Objects.hashCode(manufacturerId);
    return hash;
  }

  /**
   * Get the address field bit 15 of the manufacturer bytes, LSB first order.
   *
   * @return true, if the address manufacturer specific bit is set
   */
  public boolean isAddressFieldManufacturerSpecific() {
    return addressFieldManufacturerSpecific;
  }

  @Override
  public String toString() {
    return "Manufacturer{" + "manufacturerCode=" + (manufacturerCode == null ? ""
        : HexString.getString(manufacturerCode)) + ", manufacturerId=" + manufacturerId + '}';
  }

  public boolean isWildcarded() {
    // Only the exact pair 0xFF 0xFF counts as wildcard.
    return manufacturerCode[0] == (byte) 0xFF && manufacturerCode[1] == (byte) 0xFF;
  }
}
