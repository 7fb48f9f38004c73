package com.bridetra.metering.izar.module.common.api.v1r0.mbus;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

import java.util.Objects;

/**
 * The class {@code MbusSecondaryAddress} encapsulates the secondary MBus address as described in
 * EN 13757-3.
 * <p>
 * The secondary address contains a serial number, a manufacturer ID, a byte for the meter version
 * and a byte for describing the medium of the device.
 * </p>
 */
@ApiBeanMarker
public class MbusSecondaryAddress {

  /**
   * The four-byte serial number, most significant byte first.
   */
  private final byte[] serialNumber;

  /** The manufacturer's ID. */
  private final Manufacturer manufacturer;

  /** Byte, which reveals the version of a meter. */
  private final byte version;

  /** Distinguishes different medias to be measured of a meter. */
  private final byte type;

  // Helper attributes to deal with BCD.
  private static final int NINE = 9;
  /**
   * Shift that brings the high nibble of a BCD byte down for the check against NINE.
   */
  private static final int FOUR_BITS = 4;

  /**
   * Create a new {@code MbusSecondaryAddress} object.
   *
   * @param manufacturerBytes the two bytes of the manufacturer in LSB first order
   * @param serialBytes the four bytes of the serial
   * @param type the device type
   * @param version the version of the device
   */
  public MbusSecondaryAddress(final byte[] manufacturerBytes, final byte[] serialBytes, final byte type, final byte version) {
    // Only the serial is checked here. The Manufacturer constructor throws for null manufacturer
    // bytes or a length other than two.
    Objects.requireNonNull(serialBytes, "The byte array for the serial number must not be null.");
    if (serialBytes.length != 4) {
      throw new IllegalArgumentException("The byte array for the serial number must contain 4 bytes.");
    }
    this.manufacturer = new Manufacturer(manufacturerBytes);
    // Invert the serial number, so that the MS byte comes first.
    this.serialNumber = new byte[]{serialBytes[3], serialBytes[2], serialBytes[1], serialBytes[0]};
    this.type = type;
    this.version = version;
  }

  /**
   * Create a new {@code MbusSecondaryAddress} object based on the address in a String.
   * Two formats may be passed: 19 characters starting with 'U' followed by manufacturer, version,
   * type and serial number, or 18 characters in the form MMM-VV-TT-SSSSSSSS.
   * Any other string yields a wildcard address.
   *
   * @param address the secondary address as string
   */
  public MbusSecondaryAddress(final String address) {
    // A string matching neither format keeps these 0xFF defaults, which isValid rejects. A null
    // address throws on length().
    Manufacturer man = new Manufacturer(new byte[]{(byte) 0xFF, (byte) 0xFF});
    byte[] serNum = new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
    byte vers = (byte) 0xFF;
    byte typ = (byte) 0xFF;

    // In the "U" format, chars 1-3 are the manufacturer, 4-5 the version, 6-7 the type and 8-15
    // the serial. The last three chars are not read.
    if ((address.length() == 19) && (address.charAt(0) == 'U')) {
      final String manString = address.substring(1, 4);
      final String verString = address.substring(4, 6);
      final String typString = address.substring(6, 8);
      final String serString = address.substring(8, 16);
      // Invalid manufacturer letters give a wildcard manufacturer, not an exception. Version and
      // type must be hex, or parseInt throws NumberFormatException.
      man = new Manufacturer(Manufacturer.getManufacturer(manString));
      typ = (byte) Integer.parseInt(typString, 16);
      vers = (byte) Integer.parseInt(verString, 16);
      // The serial text is stored in written order, not reversed, as the field keeps the most
      // significant byte first.
      serNum = new HexString(serString).getByteArray();
    }
    else if ((address.length() == 18) && (address.charAt(3) == '-') && (address.charAt(6) == '-') && (address.charAt(9) == '-')) {
      // Separate parts in a MMM-VV-TT-SSSSSSSS address
      final String manString = address.substring(0, 3);
      // Dashes sit at 3, 6 and 9. The fields between them are read with the same rules as the "U"
      // format.
      final String verString = address.substring(4, 6);
      final String typString = address.substring(7, 9);
      final String serString = address.substring(10, 18);
      man = new Manufacturer(Manufacturer.getManufacturer(manString));
      typ = (byte) Integer.parseInt(typString, 16);
      vers = (byte) Integer.parseInt(verString, 16);
      serNum = new HexString(serString).getByteArray();
    }
    this.manufacturer = man;
    this.serialNumber = serNum;
    this.type = typ;
    this.version = vers;
  }

  /**
   * Copy constructor.
   *
   * @param secondaryAddress secondary address to copy
   */
  public MbusSecondaryAddress(final MbusSecondaryAddress secondaryAddress) {
    // The manufacturer and the first four serial bytes are copied, so the copy shares no arrays
    // with the source.
    this.manufacturer = new Manufacturer(secondaryAddress.manufacturer);
    this.serialNumber = new byte[]{secondaryAddress.serialNumber[0], secondaryAddress.serialNumber[1], secondaryAddress.serialNumber[2], secondaryAddress.serialNumber[3]};
    this.type = secondaryAddress.type;
    this.version = secondaryAddress.version;
  }

  /**
   * Constructor.
   *
   * @param manufacturer the manufacturer
   * @param serialNumber the serial number
   * @param type         the meter type
   * @param version      the meter version
   */
  public MbusSecondaryAddress(final Manufacturer manufacturer, final byte[] serialNumber, final byte type, final byte version) {
    // The manufacturer object is kept as given. The serial needs at least four bytes, taken LSB
    // first and reversed; there is no null or length check.
    this.manufacturer = manufacturer;
    // Invert the serial number, so that the MS byte comes first.
    this.serialNumber = new byte[]{serialNumber[3], serialNumber[2], serialNumber[1], serialNumber[0]};
    this.type = type;
    this.version = version;
  }

  /**
   * Creates a new secondary address object from eight bytes: serial number, manufacturer,
   * version and type.
   *
   * @param addressString the byte array of the MBus secondary address
   * @deprecated Use the other constructors
   */
  @Deprecated
  public MbusSecondaryAddress(final byte[] addressString) {
    // The bytes come in the order getByte() gives: bytes 0-3 are the serial LSB first and are
    // reversed like in the other byte constructors. Bytes 4-5 are the manufacturer, 6 the version
    // and 7 the type.
    Objects.requireNonNull(addressString, "The byte array for the address must not be null.");
    if (addressString.length != 8) {
      throw new IllegalArgumentException("The byte array for the serial number must contain 8 bytes.");
    }
    serialNumber = new byte[]{addressString[3], addressString[2], addressString[1], addressString[0]};
    manufacturer = new Manufacturer(new byte[]{addressString[4], addressString[5]});
    version = addressString[6];
    type = addressString[7];
  }

  /**
   * Check, if secondary address is valid.
   *
   * @return validity
   */
  public boolean isValid() {
    // An address is valid only if all of these hold: manufacturer bit 15 is clear, the
    // manufacturer is not the wildcard, every serial nibble is 0-9, and neither version nor type
    // is 0xFF.
    if (manufacturer.isAddressFieldManufacturerSpecific()) {
      return false;
    }
    if (manufacturer.isWildcarded()) {
      return false;
    }
    for (int i = 0; i < serialNumber.length; ++i) {
      // Example: 0x12 passes, while 0x1A fails on its low nibble.
      if ((byte) (serialNumber[i] & 0x0f) > NINE) {
        return false;
      }
      // The mask after the shift drops the sign extension, so 0xA1 gives 0x0A and fails.
      if ((byte) ((serialNumber[i] >> FOUR_BITS) & 0x0f) > NINE) {
        return false;
      }
    }
    if (version == (byte) 0xFF) {
      return false;
    }
    if (type == (byte) 0xFF) {
      return false;
    }
    return true;
  }

  /**
   * Return the serial number as part of the secondary address. Most significant byte first (meter readable
   * format).
   *
   * @return serial number as byte array
   */
  public byte[] getSerialNumberMsbFirst() {
    return serialNumber == null ? null : serialNumber.clone();
  }

  /**
   * Return the serial number as part of the secondary address. Least significant byte first.
   *
   * @return serial number as byte array
   */
  public byte[] getSerialNumberLsbFirst() {
    if (serialNumber == null) {
      return null;
    }
    else {
      // Back to wire order. For example, stored {0x12, 0x34, 0x56, 0x78} gives {0x78, 0x56, 0x34,
      // 0x12}.
      return new byte[]{serialNumber[3], serialNumber[2], serialNumber[1], serialNumber[0]};
    }
  }

  /**
   * Return the manufacturer id field as part of the secondary address.
   *
   * @return manufacturer id
   */
  public Manufacturer getManufacturer() {
    return manufacturer;
  }

  /**
   * Return the device's version as part of the secondary address.
   *
   * @return version
   */
  public byte getVersion() {
    return version;
  }

  /**
   * Return the device's type as part of the secondary address.
   *
   * @return type
   */
  public byte getType() {
    return type;
  }

  /**
   * Get the secondary address in EN-13757 secondary address order.
   *
   * The order is:
   * <ol>
   * <li> serialNumber[3] </li>
   * <li> serialNumber[2] </li>
   * <li> serialNumber[1] </li>
   * <li> serialNumber[0] </li>
   * <li> Manufacturer: Byte 1 and 2 </li>
   * <li> Version </li>
   * <li> Type </li>
   * </ol>
   *
   * @return bytelist as specified by EN-13757
   * @deprecated This method does not create a readable address.
   */
  @Deprecated
  public byte[] getByte() {
    final byte[] byteList = new byte[8];
    int pos = 0;
    // Wire order is the serial LSB first, then the manufacturer code (already LSB first), then
    // version and type.
    byteList[pos] = serialNumber[3];
    pos++;
    byteList[pos] = serialNumber[2];
    pos++;
    byteList[pos] = serialNumber[1];
    pos++;
    byteList[pos] = serialNumber[0];
    pos++;
    byteList[pos] = manufacturer.getManufacturerCode()[0];
    pos++;
    byteList[pos] = manufacturer.getManufacturerCode()[1];
    pos++;
    byteList[pos] = version;
    pos++;
    byteList[pos] = type;
    return byteList.clone();
  }

  @Override
  public String toString() {
    // Whitespace in the human readable hex is removed so each field prints as one token.
    return "MbusSecondaryAddress{"
        + "serialNumber=" + HexString.getHumanReadableString(serialNumber).replaceAll("\\s", "")
        + ", manufacturer=" + manufacturer.getManufacturerId()
        + "(" + HexString.getHumanReadableString(manufacturer.getManufacturerCode()).replaceAll("\\s", "") + ")"
        + ", version=" + HexString.getHumanReadableString(version)
        + ", type=" + HexString.getHumanReadableString(type)
        + '}';
  }
}
