package com.bridetra.metering.izar.module.common.api.v1r0.spde;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * a static container for all MeterNumberEncodingFormat objects
 * 
 * @see MeterNumberEncodingFormat
 */
@ApiBeanMarker
public final class MeterNumberEncodingFormatTable
{
  /**
   * Constant <code>TABLE_SIZE=16</code>
   */
  private static final int TABLE_SIZE = 16;
  /**
   * Shared table returned by get(). mode and the manufacturer set are static, so they apply
   * process-wide and not per instance.
   */
  private static final MeterNumberEncodingFormatTable GLOBAL_TABLE = new MeterNumberEncodingFormatTable();
  private static EnumAddressEncodingMode mode = EnumAddressEncodingMode.AUTO;
  private static final Set<String> SPDE_MANU = new HashSet<>();

  /**
   * <p>checkManufacturer.</p>
   *
   * @param manufacturer a {@link java.lang.String} object
   * @return a boolean
   */
  public static boolean checkManufacturer(String manufacturer)
  {
    boolean spdeAddressed;
    switch (mode)
    {
    case ALWAYS_MBUS:
      spdeAddressed = false;
      break;
    case ALWAYS_MNE:
      spdeAddressed = true;
      break;
    case AUTO: //$FALL-THROUGH$
    default:
      // Null becomes empty, and the candidate is trimmed and uppercased. Registered names are
      // stored normalized the same way, so case and surrounding blanks do not matter.
      manufacturer = StringUtils.trimToEmpty(manufacturer).toUpperCase(Locale.ENGLISH);
      spdeAddressed = SPDE_MANU.contains(manufacturer);
    }
    return spdeAddressed;
  }

  private static void initializeSpdeManufacturers()
  {
    SPDE_MANU.add("SAP");
  }

  /**
   * Must stay after the SPDE_MANU declaration, because static initializers run in textual order.
   */
  static
  {
    initializeSpdeManufacturers();
  }

  private final MeterNumberEncodingFormat[] table = new MeterNumberEncodingFormat[TABLE_SIZE];

  /**
   * <p>Constructor for MeterNumberEncodingFormatTable.</p>
   */
  public MeterNumberEncodingFormatTable()
  {
    reset();
  }

  /**
   * <p>get.</p>
   *
   * @return a {@link com.bridetra.metering.izar.module.common.api.v1r0.spde.MeterNumberEncodingFormatTable} object
   */
  public static MeterNumberEncodingFormatTable get()
  {
    return GLOBAL_TABLE;
  }

  /**
   * <p>set.</p>
   *
   * @param set a {@link com.bridetra.metering.izar.module.common.api.v1r0.spde.EnumAddressEncodingMode} object
   */
  public static void set(EnumAddressEncodingMode set)
  {
    // A null mode makes checkManufacturer throw NullPointerException at its switch.
    mode = set;
  }

  /**
   * @param index Entry tested
   * @return true if contained EncodeFormat is valid
   */
  public final boolean checkIndex(final int index)
  {
    // Out-of-range indexes report false here, whereas get and set throw
    // ArrayIndexOutOfBoundsException.
    return index >= 0 && index < TABLE_SIZE ? table[index].isValid() : false;
  }

  /**
   * @param index Entry to get EncodeFormat from
   * @return encode Format from table
   */
  public final MeterNumberEncodingFormat get(final int index)
  {
    return table[index];
  }

  /**
   * resets all entries in this table to the default values
   */
  public final void reset()
  {
    final MeterNumberEncodingFormat format = new MeterNumberEncodingFormat("LDDLLDDDDDDd", "MYYTDSSSSSSS");
    // Every slot references one default instance. set replaces a slot rather than altering it, so
    // the other slots keep the default.
    Arrays.fill(table, format);
  }

  /**
   * @param index Entry to set
   * @param format Format to set
   */
  public final void set(final int index, final String format)
  {
    table[index] = new MeterNumberEncodingFormat(format);
  }

  /**
   * @param index Entry to Set
   * @param format Format String
   * @param fields fields of format
   */
  public final void set(final int index, final String format, final String fields)
  {
    table[index] = new MeterNumberEncodingFormat(format, fields);
  }

  /**
   * <p>registerManufacturer.</p>
   *
   * @param name a {@link java.lang.String} object
   */
  public static void registerManufacturer(final String name)
  {
    final String normalized = StringUtils.trimToEmpty(name).toUpperCase(Locale.ENGLISH);
    if(StringUtils.isNoneEmpty(normalized))
    {
      SPDE_MANU.add(normalized);
    }
  }

  /**
   * <p>resetManufacturers.</p>
   */
  public static void resetManufacturers()
  {
    SPDE_MANU.clear();
    // Clearing also drops the built-in entry, so it is added again.
    initializeSpdeManufacturers();
  }

  /**
   * <p>getSpdeManufacturers.</p>
   *
   * @return a {@link java.util.Set} object
   */
  public static Set<String> getSpdeManufacturers()
  {
    // Read-only view; later registrations show through it.
    return Collections.unmodifiableSet(SPDE_MANU);
  }



}
