package com.bridetra.metering.izar.module.osintegration.java.wiredtransceiver;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

/**
 * All methods of this class create byte arrays of ready-to-send messages for
 * communicating with meters via wired M-Bus.
 */
public final class WiredMBusTelegramGenerator {
  /**
   * EN13757-2: Data Link Layer
   */

  private static final byte ACKNOWLEDGE = (byte) 0xe5;
  private static final byte SHORTTELEGRAM = (byte) 0x10;
  private static final byte LONGTELEGRAM = (byte) 0x68;
  private static final byte ENDSYMBOL = (byte) 0x16;
  private static final byte C_SND_NKE = (byte) 0x40;
  private static final byte C_SND_UD = (byte) 0x53;
  private static final byte C_REQ_UD2 = (byte) 0x5b;
  /**
   * Used as the A-field whenever a device is not addressed by a primary address.
   */
  public static final byte AFIELD_ADDRESS_IN_TPL = (byte) 0xfd;

  /**
   * EN13757-3: Application Layer
   */
  private static final byte CI_APP_RESET = (byte) 0x50;
  private static final byte CI_DATA_SEND_TO_DEVICE = (byte) 0x51;
  private static final byte CI_SELECT_DEVICE = (byte) 0x52;

  /**
   * minimum length of a long frame using no transport layer: start, L, L,
   * start, C, A, CI, checksum and end symbol.
   */
  private static final int MIN_LEN_NOTPL = 9;

  /**
   * Mask for the lowest byte.
   */
  private static final int ONE_BYTE_MASK = 0xFF;
  /**
   * length of a shortTelegram (in bytes)
   */
  private static final int LENGTH_SHORT_TELEGRAM = 5;

  /**
   * Computes a simple checksum (sum of all bytes modulo 256) of part of a byte
   * array.
   * 
   * @param data
   *          Byte array including the segment
   * @param start
   *          Position of section start
   * @param length
   *          Length of section
   * @return Checksum
   */
  public static int calcCs(final byte[] data, final int start, final int length) {
    // No bounds check: start + length beyond data.length throws. A length of 0 gives 0.
    int end = start + length;
    int sum = 0;

    for (int i = start; i < end; i++) {
      // data[i] is signed, but masking after each add still yields the unsigned sum mod 256. For
      // example, 0x53 + 0xFD gives 0x50.
      sum = (sum + data[i]) & ONE_BYTE_MASK;
    }
    return sum;

  }

  /**
   * Computes a checksum and inserts it into a segment in a byte array.
   * 
   * @param data
   *          Byte array including segment
   * @param pos
   *          Position of insert
   * @param start
   *          Position of section start
   * @param length
   *          Length of section
   * @return Byte array with inserted checksum.
   */
  public static byte[] calcCs(final byte[] data, final int pos, final int start, final int length) {
    int cs = calcCs(data, start, length);
    // Writes into the given array and returns that same array.
    data[pos] = (byte) (cs & ONE_BYTE_MASK);
    return data;
  }

  /**
   * Converts Baudrate into CI-Field.
   * 
   * @param baudrate
   *          Baudrate in bits per second (standard: up to 38400)
   * @return CI-Field
   */
  public static byte convertBaudrate2CIField(final int baudrate) {
    // Rounds to the nearest standard rate. 7599 gives 0xBC (4800) and 7600 gives 0xBD (9600). Zero
    // and negative values give 0xB8 (300), and 28800 or more gives 0xBF (38400).
    if (baudrate < 450) {
      return ((byte) 0xb8);
    }
    if (baudrate < 900) {
      return ((byte) 0xb9);
    }
    if (baudrate < 1800) {
      return ((byte) 0xba);
    }
    if (baudrate < 3600) {
      return ((byte) 0xbb);
    }
    if (baudrate < 7600) {
      return ((byte) 0xbc);
    }
    if (baudrate < 13800) {
      return ((byte) 0xbd);
    }
    if (baudrate < 28800) {
      return ((byte) 0xbe);
    }
    return ((byte) 0xbf);
  }

  /**
   * Converts CI-Field into Baudrate.
   * 
   * @param ciField
   *          as specified in EN13757-3
   * @return Baudrate as integer or -1 if baudrate is unknown.
   */
  public static int convertCIField2Baudrate(final byte ciField) {
    // The mask is needed because byte is signed; without it 0xB8 to 0xBF would never match a case.
    switch (ciField & 0xff) {
    case 0xb8:
      return 300;
    case 0xb9:
      return 600;
    case 0xba:
      return 1200;
    case 0xbb:
      return 2400;
    case 0xbc:
      return 4800;
    case 0xbd:
      return 9600;
    case 0xbe:
      return 19200;
    case 0xbf:
      return 38400;
    default:
      return -1;
    }
  }

  /**
   * Create the M-Bus ACK-Telegram
   * 
   * @return ACK-Telegram
   */
  public static byte[] getAck() {
    byte[] data = {ACKNOWLEDGE};
    return data;
  }

  /**
   * Create Application Reset Telegram
   * 
   * @param did
   *          DeviceIdentifier to select Device
   * @param data
   *          some application specific data
   * @return Telegram
   */
  public static byte[] getApplicationReset(final AbstractIdentifiable did, final HexString data) {
    // A null or non-primary identifier falls through to addressing via 0xFD.
    if (did instanceof MBusPrimaryIdentifier) {
      return getSndUd(did.getFirst(), CI_APP_RESET, data);
    } else {
      return (getSndUd(WiredMBusTelegramGenerator.AFIELD_ADDRESS_IN_TPL, CI_APP_RESET, data));
    }
  }

  /**
   * Creates a Telegram to release the selected Device.
   * 
   * @param did
   *          Device Identifier containing Primary Address
   * @return  Telegram
   * @throws TelegramGeneratorException
   *           Device Id has not been defined
   */
  public static byte[] getDeselect(final AbstractIdentifiable did) throws TelegramGeneratorException {
    if (did == null) {
      throw new TelegramGeneratorException(
          TelegramGeneratorException.EnumTelegramGenerationErrorCode.NO_DEVICE_ID_DEFINED);
    }

    if (did instanceof MBusPrimaryIdentifier) {
      return getSndNke(((MBusPrimaryIdentifier) did).getFirst());
    }

    // A secondary device is released by SND_NKE to 0xFD rather than to its own address.
    if (did instanceof MBusSecondaryIdentifier) {
      return (getSndNke(WiredMBusTelegramGenerator.AFIELD_ADDRESS_IN_TPL));
    }
    // Other identifier types get an empty array, not an exception.
    return new byte[0];
  }

  /**
   * Interface Command with CI-Field 0x51 (Data send to Device).
   * 
   * @param user
   *          Credentials of user
   * @param pass
   *          Credentials of password
   * @return Telegram
   */
  public static byte[] getICLogin(final int user, final int pass) {
    // two records: user identifier (4 bytes), password (4 bytes)
    byte[] data = {4, (byte) 0xfd, 0x12, 0, 0, 0, 0, 4, (byte) 0xfd, 0x16, 0, 0, 0, 0};

    // Values go little endian after each 3-byte record header (offsets 3..6 and 10..13). User
    // 0x01020304 becomes 04 03 02 01.
    data[3] = ((byte) (user & ONE_BYTE_MASK));
    data[4] = ((byte) ((user >> 8) & ONE_BYTE_MASK));
    data[5] = ((byte) ((user >> 16) & ONE_BYTE_MASK));
    data[6] = ((byte) ((user >> 24) & ONE_BYTE_MASK));
    data[10] = ((byte) (pass & ONE_BYTE_MASK));
    data[11] = ((byte) ((pass >> 8) & ONE_BYTE_MASK));
    data[12] = ((byte) ((pass >> 16) & ONE_BYTE_MASK));
    data[13] = ((byte) ((pass >> 24) & ONE_BYTE_MASK));

    return getSndUd(WiredMBusTelegramGenerator.AFIELD_ADDRESS_IN_TPL, CI_DATA_SEND_TO_DEVICE,
        new HexString(data));
  }

  /**
   * ICResponse
   * 
   * @param type
   *          AnswerType - implements answer code of respnse telegram
   * @return response
   */
  public static byte[] getICRspUdAnswerType(final int type) {
    byte[] data = {4, (byte) 0xfd, 0x20, 0, 0, 0, 0};

    // Only the low byte of type is sent; bytes 4 to 6 stay 0. Type 0x1FF is sent as 0xFF.
    data[3] = ((byte) type);
    return getSndUd(WiredMBusTelegramGenerator.AFIELD_ADDRESS_IN_TPL, CI_DATA_SEND_TO_DEVICE,
        new HexString(data));
  }

  /**
   * returns telegram using long frame and CI-Field. The Length of payload is 0.
   * 
   * @param cField
   *          CField
   * @param aField
   *          AField
   * @param ciField
   *          CIField
   * @return Telegram
   */
  public static byte[] getLongTelegramNoTPL(final byte cField, final byte aField,
      final byte ciField) {
    return getLongTelegramNoTPL(cField, aField, ciField, null);
  }

  /**
   * returns telegram using long frame and CI-Field.
   * 
   * @param cField
   *          CField
   * @param aField
   *          AField
   * @param ciField
   *          CIField
   * @param data
   *          Payload
   * @return Telegram
   */
  public static byte[] getLongTelegramNoTPL(final byte cField, final byte aField,
      final byte ciField, final HexString data) {
    // A null payload gives the minimal 9-byte frame.
    int l = 0;
    if (data != null) {
      l = data.getByteCount();
    }

    byte[] telegram = new byte[l + MIN_LEN_NOTPL];
    telegram[3] = telegram[0] = LONGTELEGRAM;
    // L counts C, A, CI and the payload. With 8 payload bytes, L = 0x0B and the frame is 17 bytes.
    // Payloads above 252 bytes wrap the one-byte L.
    telegram[1] = telegram[2] = (byte) ((l + 3) & ONE_BYTE_MASK);
    telegram[4] = cField;
    telegram[5] = aField;
    telegram[6] = ciField;
    telegram[(telegram.length - 1)] = ENDSYMBOL;

    if (data != null) {

      // Payload starts directly after the CI field.
      System.arraycopy(data.getByteArray(), 0, telegram, 7, l);
    }

    // checksum over C, A, CI and payload, stored before the end symbol
    return calcCs(telegram, (telegram.length - 2), 4, l + 3);

  }

  /**
   * Telegram with long frame, using application layer short transport
   * 
   * @param cField
   *          CField
   * @param aField
   *          AField
   * @param ciField
   *          CIField
   * @param accessNo
   *          AccessNumber, 0...255
   * @param state
   *          SecurityState, set always to 0
   * @param configuration
   *          Configuration, either set bytes 0,0 or retrieve it from the primary
   *          device as read out in primary reading telegrams
   * @param data
   *          Application layer of higher order addressed using the
   *          ShortTransport Security mode 5 not supported!!!
   * @return Telegram
   */
  public static byte[] getLongTelegramShortTPL(final byte cField, final byte aField,
      final byte ciField,
      final byte accessNo,
      final byte state,
      final HexString configuration,
      final HexString data) {
    // data and configuration must not be null, and configuration needs at least 2 bytes.
    int l = data.getByteCount();

    // The four extra bytes are access number, state and two configuration bytes.
    byte[] telegram = new byte[l + MIN_LEN_NOTPL + 4];
    telegram[3] = telegram[0] = LONGTELEGRAM;
    // L = payload + 7: C, A, CI, the four header bytes, then the payload.
    telegram[1] = telegram[2] = (byte) ((l + 7) & ONE_BYTE_MASK);
    telegram[4] = cField;
    telegram[5] = aField;
    telegram[6] = ciField;
    telegram[7] = accessNo;
    telegram[8] = state;
    // Only the first two configuration bytes are used.
    System.arraycopy(configuration.getByteArray(), 0, telegram, 9, 2);
    telegram[(telegram.length - 1)] = ENDSYMBOL;

    // payload follows the 4 bytes of the short transport header
    System.arraycopy(data.getByteArray(), 0, telegram, 11, l);

    // checksum over C, A, CI, short header and payload, stored before the end
    // symbol
    return calcCs(telegram, (telegram.length - (2)), 4, l + 7);

  }

  /**
   * Get Telegram to request User Data 2.
   * 
   * @param did
   *          Device Identifier
   * @return Telegram
   */
  public static byte[] getReqUd2(final AbstractIdentifiable did) {
    // A null identifier also ends up addressed via 0xFD.
    if (did instanceof MBusPrimaryIdentifier) {
      return getReqUd2(did.getFirst());
    } else {
      return (getReqUd2(WiredMBusTelegramGenerator.AFIELD_ADDRESS_IN_TPL));
    }
  }

  /**
   * Get Telegram to request User Data 2.
   * @param aField
   *          aField
   * @return Telegram
   */
  public static byte[] getReqUd2(final byte aField) {
    return getShortTelegram(C_REQ_UD2, aField);
  }

  /**
   * Get Telegram to select device.
   * 
   * @param did
   *          DeviceId to select
   * @return the Telegram
   * @throws TelegramGeneratorException
   *           if 'did' is null
   */
  public static byte[] getSelect(final AbstractIdentifiable did) throws TelegramGeneratorException {
    if (did == null) {
      throw new TelegramGeneratorException(
          TelegramGeneratorException.EnumTelegramGenerationErrorCode.NO_DEVICE_ID_DEFINED);
    }

    if (did instanceof MBusPrimaryIdentifier) {
      return getSndNke(did.getFirst());
    }

    if (did instanceof MBusSecondaryIdentifier) {
      return (getSndUd(WiredMBusTelegramGenerator.AFIELD_ADDRESS_IN_TPL, CI_SELECT_DEVICE,
          did.getHs()));
    }

    return new byte[0];
  }

  /**
   * Get Telegram to set Baudrate for meter.
   * 
   * @param did
   *          DeviceIdentifier
   * @param baudrate
   *          Baudrate
   * @return Telegram
   */
  public static byte[] getSetBaudrate(final AbstractIdentifiable did, final int baudrate) {
    // Null and secondary identifiers are both addressed via 0xFD. The rate is carried in the CI
    // field with no payload.
    if (did == null || !(did instanceof MBusPrimaryIdentifier)) {
      return (getSndUd(WiredMBusTelegramGenerator.AFIELD_ADDRESS_IN_TPL,
          convertBaudrate2CIField(baudrate)));
    }

    return (getSndUd(((MBusPrimaryIdentifier) did).getFirst(), convertBaudrate2CIField(baudrate)));
  }

  /**
   * Public access to this method.
   * @param cField
   *          cField
   * @param aField
   *          aField
   * @return Telegram
   */
  public static byte[] getShortFrame(final byte cField, final byte aField) {
    return getShortTelegram(cField, aField);
  }

  /**
   * Returns a telegram using short frame without CI-Field and payload.
   * 
   * @param cField
   *          CField
   * @param aField
   *          AField
   * @return Telegram
   */
  public static byte[] getShortTelegram(final byte cField, final byte aField) {
    // Index 3 is a placeholder for the checksum. For example, REQ_UD2 to 0xFD gives 10 5B FD 58
    // 16.
    byte[] ret = {SHORTTELEGRAM, cField, aField, 0, ENDSYMBOL};
    // Checksum covers C and A only.
    return calcCs(ret, 3, 1, 2);
  }

  /**
   * Get Telegram for SND_NKE.
   * 
   * @param aField
   *          aField
   * @return Telegram
   */
  public static byte[] getSndNke(final byte aField) {
    return getShortTelegram(C_SND_NKE, aField);
  }

  /**
   * Returns SND_UD telegram using long frame and CI-Field. The Length of
   * payload is 0.
   * 
   * @param aField
   *          AField
   * @param ciField
   *          CIField
   * @return telegram
   */
  public static byte[] getSndUd(final byte aField, final byte ciField) {
    return getLongTelegramNoTPL(C_SND_UD, aField, ciField);
  }

  /**
   * Returns SND_UD telegram using long frame and CI-Field, including payload.
   * 
   * @param aField
   *          AField
   * @param ciField
   *          CIField
   * @param data
   *          Payload
   * @return Telegram
   */
  public static byte[] getSndUd(final byte aField, final byte ciField, final HexString data) {
    return getLongTelegramNoTPL(C_SND_UD, aField, ciField, data);
  }

  /**
   * Check if a received Byte-Array is a valid Ack-Telegram.
   * @param receivedData
   *          data received
   * @return true if Data received is the byte array holding 0xE5
   */
  public static boolean isAck(final byte[] receivedData) {
    if (receivedData == null) {
      return false;
    }

    // Exactly one byte is required; a longer buffer starting with 0xE5 is not an ACK.
    if (receivedData.length != 1) {
      return false;
    }

    if (ACKNOWLEDGE != receivedData[0]) {
      return false;
    }

    return true;
  }

  /**
   * Modifies the FCB of short or long telegrams.
   * 
   * @param fcb
   *          new-value of FCB
   * @param data
   *          Byte-Array
   * @return byte []
   */
  public static byte[] modifyFCB(final int fcb, final byte[] data) {
    if (data == null) {
      return data;
    }

    // short frame: 0x10 C A CS 0x16
    if ((data.length == LENGTH_SHORT_TELEGRAM) && (data[0] == SHORTTELEGRAM)) {
      // FCB is bit 5 (0x20) of the C-field. Any value other than 1 clears it.
      data[1] = (byte) ((data[1] & 0xdf) | (fcb == 1 ? 0x20 : 0x00));
      // The C-field changed, so the checksum must be recomputed. The array is modified in place.
      return calcCs(data, 3, 1, 2);
    }

    // long frame: 0x68 len len 0x68 C A Layer-7 CS 0x16
    if (data[0] == LONGTELEGRAM) {
      data[4] = (byte) ((data[4] & 0xdf) | (fcb == 1 ? 0x20 : 0x00));
      // The body runs from index 4 to just before CS: length minus 4 header bytes, CS and end
      // symbol.
      return calcCs(data, (data.length - 2), 4, data.length - 6);
    }

    return data;
  }

  /**
   * Utility class, not to be instantiated.
   */
  private WiredMBusTelegramGenerator() {
  }

}
