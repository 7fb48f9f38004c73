package com.bridetra.metering.izar.module.common.api.v1r0.spde;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import java.nio.charset.StandardCharsets;

/**
 * This class is used to decipher meter_number (S&P-IDoc-Field: EQUNR) from a given SPDE address
 * (the secondary address of a wM-Bus meter).
 * 
 * @see #format(String, int)
 * @see #getDiameter(String)
 * @see #getManufactureYear(int)
 * @see #getMeterType(String)
 * @see #getSerialNumber(int)
 * @see #getSupplierCode(String)
 * @see #getNumberOfLetters()
 * @see #getNumberOfRequiredDigits()
 */
@ApiBeanMarker
public class MeterNumberEncodingFormat
{
  /**
   * Symbols allowed in the format string. Any other character is skipped and produces no output.
   * LETTER_EMPTY in an identifier marks a letter position left blank.
   */
  private static final char LETTER = 'L';
  private static final char LETTER_ALT = 'C';
  private static final char LETTER_EMPTY = '@';
  private static final char DIGIT = 'D';
  private static final char DIGIT_OPT = 'd';
  private static final char DIGIT_OPT_HIDE = '#';

  /**
   * Field tags in the fields string, matched position by position against the format.
   * FIELD_DIAMETER shares 'D' with DIGIT, but it is compared only against fields.
   */
  private static final char FIELD_DIAMETER = 'D';
  private static final char FIELD_MANU_YEAR = 'Y';
  private static final char FIELD_METER_TYPE = 'T';
  private static final char FIELD_SER_NO = 'S';
  private static final char FIELD_SUPPLIER = 'M';

  /**
   * Both may be null. With a null format, format() and getNumberItem return empty strings.
   */
  private String format;
  private String fields;

  /**
   * Creates a format without format and fields; {@link #isValid()} returns false until a format is set.
   */
  public MeterNumberEncodingFormat() {}

  /**
   * Creates a format that physical resembles some aspects of a meter number.
   * 
   * A meter number might look like this:
   * <pre>
   * LDDLLDDDDDDD
   * </pre>
   * where
   * <pre>
   * L: represents a (non numeric) letter.
   *    e.g. the letter of the meter supplier, usually in range "A-Z@"
   * D: represents a numeric digit.
   *    e.g. the digits of the production id (meter type, manufacture year, counter and/or diameter)
   * </pre>
   * 
   * The "d" symbol (represents a numeric digit) is used to "fill-up" the meter
   * to it's actual length.
   * This is necessary, because only the last n digits of the meter_number equipment are transmitted
   * via SPDE, thereby the actual length of the meter number depends on the length of the serial number.
   * A fixed length with leading empty digits is unfortunately not suitable for the meter readout tool,
   * because empty digits would be stripped away, which changes the serial number itself.
   * For example:
   * <pre>
   * SPDE (e.g.) 4109377 -> Meter number apartment IW1111111108109V
   * SPDE (e.g.) 11829616 -> Meter number apartment INDIA1025524116
   * </pre>
   * e.g. the format "LLLLDDdDDDddddd",
   * where "d" is optional
   * 
   * The "#" symbol works like the "d" symbol with the
   * additional requirement that such digits would also be fully omitted unless
   * they are very necessary for the meter number to be parsed. It is used to "fill-up"
   * the meter to it's actual length (according to the serial number)
   * and that zero-prefixes are visible, but unneeded.
   * For example:
   * <pre>
   * SPDE (e.g.) 4109377 -> Meter number apartment 003139914000004109377
   * </pre>
   * e.g. the format "CCCCLL#DDDDD",
   * where "#" is meter-specific optional
   * 
   * The letter symbol 'C' behaves the same as 'L'.
   * It is usable for device identifiers.
   * 
   * @param format format (must contain any combination of the following characters: "LCDd#")
   * 
   * @see #getDiameter(String)
   * @see #getManufactureYear(int)
   * @see #getMeterType(String)
   * @see #getSerialNumber(int)
   * @see #getSupplierCode(String)
   */
  public MeterNumberEncodingFormat(final String format)
  {
    this.format = format;
  }

  /**
   * Creates a format that physical resembles some aspects of a meter number.
   * The "fields" parameter is interpreted as follows:
   * MYYTDSSSSSSS
   * 
   * M is only present for the i'th "L" in the "format" String.
   * Y is only present for the (i + 1)'th "D" in the "format" String.
   * T is only present for the (n + 2)'th "D" in the "format" String.
   * D is only present for the (n + 3)'th "D" in the "format" String.
   * All remaining "D"s in the "format" String are also contained in the "fields"-String.
   * This enables the creation/retrieval of a meter_number with publicly unknown internal format.
   * For serial numbers with less digits than the format demands, blanks or '0's will be inserted/retrieved.
   * For example:
   * <pre>
   * String format_str =  "LDDLLDDDDDDd";// not known internally
   * String field_str =   "MYYTDSSSSSSS";// fixed format
   * 
   * // old way:
   * void code_with_static_format(String meterNumber) {
   *   char supplier = meterNumber._charAt(0); // supplier
   *   int year = Integer.parseInt(meterNumber.substring(3, 4)); // manufacture year
   *   char meter_type = meterNumber.charAt(6); // type
   *   int diameter = Integer.parseInt(meterNumber.substring(7, 9)); // DIN DVGW
   *   String serial_num = meterNumber.substring(10, 15); // serial number
   * }
   * 
   * // new way:
   * void code_with_dynamic_format(String meterNumber) {
   *   char supplier = getSupplierCode(meterNumber); // supplier
   *   int year = getManufactureYear(meterNumber); // manufacture year
   *   char meter_type = getMeterType(meterNumber); // type
   *   char diameter = getDiameter(meterNumber); // DIN DVGW
   *   String serial_num = getSerialNumber(meterNumber); // serial number
   * }
   * </pre>
   * @param format format (must contain any combination of the following characters: "LCDd#")
   * @param fields content of the columns
   * 
   * @see #getDiameter(String)
   * @see #getManufactureYear(int)
   * @see #getMeterType(String)
   * @see #getSerialNumber(int)
   * @see #getSupplierCode(String)
   */
  public MeterNumberEncodingFormat(final String format, final String fields)
  {
    this.format = format;
    this.fields = fields;
  }

  /**
   * @param identifier 1st part of meter_number/device_id (substitutes symbols "L" and "C")
   * @param meterNumber 2nd part of meter_number/device_id (substitutes symbols "D", "d", and "#")
   * @return formated meter_number, e.g. used as S&P IDoc field EQUNR
   */
  public String format(final String identifier, final int meterNumber)
  {
    final StringBuilder sb = new StringBuilder();
    if(format != null)
    {
      // Only 'D' sets the zero-pad width. 'd' and '#' positions are filled only from digits beyond
      // that width. Example: "LDDLLDDDDDDd" has 8 D, so 4109377 pads to "04109377" and the 'd' is
      // left out.
      final int digits = getNumberOfRequiredDigits();
      final String serialNumberWithLeadingZeros = String.format("%0" + digits + "d", meterNumber);
      // Digits beyond the required width. This is zero when the number fits, and then every 'd'
      // and '#' position is skipped.
      final int superfluousLetters = serialNumberWithLeadingZeros.length() - digits;
      int ifmt = 0;
      int iser = 0;
      int iSkipped = 0;

      final byte[] formatAsBytes = format.getBytes(StandardCharsets.US_ASCII);
      for(int i = 0; i < formatAsBytes.length; i++)
      {
        if(formatAsBytes[i] == (int)LETTER_ALT || formatAsBytes[i] == (int)LETTER)
        {
          // ifmt advances even for '@' or a missing character, so later letters stay aligned with
          // their format position.
          if(identifier.length() > ifmt && identifier.charAt(ifmt) != LETTER_EMPTY)
            sb.append(identifier.charAt(ifmt));
          ifmt++;
        }
        else if(formatAsBytes[i] == (int)DIGIT_OPT)
        {
          // Optional positions take the extra digits in format order. Digits still left once every
          // 'd' and '#' has been used are never output.
          if(iSkipped < superfluousLetters)
          {
            if(serialNumberWithLeadingZeros.length() > iser)
              sb.append(serialNumberWithLeadingZeros.charAt(iser));
            iser++;
            iSkipped++;
          }
        }
        else if(formatAsBytes[i] == (int)DIGIT)
        {
          if(serialNumberWithLeadingZeros.length() > iser)
            sb.append(serialNumberWithLeadingZeros.charAt(iser));
          iser++;
        }
        else if(formatAsBytes[i] == (int)DIGIT_OPT_HIDE)
        {
          // Works like 'd' but drops the consumed digit, so leading extra digits disappear when
          // '#' precedes the D positions.
          if(iSkipped < superfluousLetters)
          {
            // never append any zero!
            iser++;
            iSkipped++;
          }
        }
      }
    }
    return sb.toString();
  }

  /**
   * @param identifier assumes the 1st part of the meter_number (as well as SPDE address) as parameter
   * @return the DIN DVGW standard of the meter
   */
  public char getDiameter(final String identifier)
  {
    return getItem(identifier, FIELD_DIAMETER);
  }

  private char getItem(final String identifier, final char item)
  {
    if(fields != null && format != null)
    {
      int ifmt = 0;
      final byte[] formatAsBytes = format.getBytes(StandardCharsets.US_ASCII);
      final byte[] fieldsAsBytes = fields.getBytes(StandardCharsets.US_ASCII);
      for(int i = 0; i < formatAsBytes.length; i++)
      {
        if(formatAsBytes[i] == (int)LETTER || formatAsBytes[i] == (int)LETTER_ALT)
        {
          // fields is indexed by format position, so it must be at least as long as the format up
          // to its last letter. The first matching letter wins. With the default pair, supplier,
          // meter type and diameter are identifier characters 0, 1 and 2.
          if(fieldsAsBytes[i] == item)
            if(identifier.length() > ifmt)
              return identifier.charAt(ifmt);
            else
              return ' ';
          ifmt++;
        }
      }
    }
    return ' ';
  }

  /**
   * @param id assumes the 2nd part of the meter_number (SPDE address) as parameter
   * @return the year in which the meter has been manufactured
   */
  public int getManufactureYear(final int id)
  {
    final String s = getNumberItem(id, FIELD_MANU_YEAR);
    // A format without year positions yields 0 rather than a parse error.
    return s.equals("") ? 0 : Integer.parseInt(s);
  }

  /**
   * @param identifier assumes the 1st part of the meter_number (as well as SPDE address) as parameter
   * @return the meter type
   */
  public char getMeterType(final String identifier)
  {
    return getItem(identifier, FIELD_METER_TYPE);
  }

  /**
   * @param id assumes the 2nd part of the meter_number (SPDE address) as parameter
   * @param mode one of {@link #FIELD_DIAMETER}, {@link #FIELD_MANU_YEAR}, {@link #FIELD_METER_TYPE}, {@link #FIELD_SER_NO}, or
   *          {@link #FIELD_SUPPLIER}
   * @return the numeric content(s) of the requested field
   */
  public String getNumberItem(final int id, final char mode)
  {
    final StringBuilder sb = new StringBuilder();
    if(fields != null && format != null)
    {
      // Default pair with 123456789: the 8 D give no padding and leave one extra digit. Year is
      // "12", and serial is "345678" plus "9" from the trailing 'd'.
      final int digits = getNumberOfRequiredDigits();
      final String serialNumberWithLeadingZeros = String.format("%0" + digits + "d", id);
      final int superfluousLetters = serialNumberWithLeadingZeros.length() - digits;
      int iser = 0;
      int iSkipped = 0;
      final byte[] formatAsBytes = format.getBytes(StandardCharsets.US_ASCII);
      final byte[] fieldsAsBytes = fields.getBytes(StandardCharsets.US_ASCII);
      for(int i = 0; i < formatAsBytes.length; i++)
      {
        // A shorter fields string ends the scan; later format digits belong to no field.
        if(i >= fieldsAsBytes.length)
        {
          break;
        }

        // Digits must be consumed exactly as format() does, so each field reads the same
        // characters that format() wrote there.
        if(formatAsBytes[i] == (int)DIGIT_OPT)
        {
          if(iSkipped < superfluousLetters)
          {
            if(fieldsAsBytes[i] == mode)
            {
              if(serialNumberWithLeadingZeros.length() > iser)
                sb.append(serialNumberWithLeadingZeros.charAt(iser));
            }
            iser++;
            iSkipped++;
          }
        }
        else if(formatAsBytes[i] == (int)DIGIT)
        {
          if(fieldsAsBytes[i] == mode)
          {
            if(serialNumberWithLeadingZeros.length() > iser)
              sb.append(serialNumberWithLeadingZeros.charAt(iser));
          }
          iser++;
        }
        else if(formatAsBytes[i] == (int)DIGIT_OPT_HIDE)
        {
          if(iSkipped < superfluousLetters)
          {
            iser++;
            iSkipped++;
          }
        }
      }
    }
    return sb.toString();
  }



  /**
   * @return the total number of letters included in the format
   */
  public int getNumberOfLetters()
  {
    int count = 0;
    if(format != null)
    {
      byte[] formatAsBytes = format.getBytes(StandardCharsets.US_ASCII);
      for(int i = 0; i < formatAsBytes.length; i++)
      {
        final char c = (char)formatAsBytes[i];
        if(c == LETTER || c == LETTER_ALT)
        {
          count++;
        }
      }
    }
    return count;
  }

  /**
   * @return the total number of required (i.e. non optional) digits included in the format
   */
  public int getNumberOfRequiredDigits()
  {
    int count = 0;
    if(format != null)
    {
      final byte[] formatAsBytes = format.getBytes(StandardCharsets.US_ASCII);
      for(int i = 0; i < formatAsBytes.length; i++)
      {
        final char c = (char)formatAsBytes[i];
        // Optional 'd' and '#' are excluded; they only provide room for overflow digits.
        if(c == DIGIT)
        {
          count++;
        }
      }
    }
    return count;
  }

  /**
   * @param id assumes the 2nd part of the meter_number (SPDE address) as parameter
   * @return the serial number of the meter (with leading zeros in it)
   */
  public String getSerialNumber(final int id)
  {
    return getNumberItem(id, FIELD_SER_NO);
  }



  /**
   * @param identifier assumes the 1st part of the meter_number (as well as SPDE address) as parameter
   * @return the supplier code (first letter of meter_number) of the meter (usually in range "A-Z@").
   */
  public char getSupplierCode(final String identifier)
  {
    return getItem(identifier, FIELD_SUPPLIER);
  }



  /**
   * @return true if the format is not null
   */
  public boolean isValid()
  {
    return format != null ? true : false;
  }



  /**
   * @return the format string
   */
  @Override
  public String toString()
  {
    // Returns null for an instance created without a format.
    return format;
  }

}
