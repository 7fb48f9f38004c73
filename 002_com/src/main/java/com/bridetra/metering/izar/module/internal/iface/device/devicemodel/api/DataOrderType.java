package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Two constants with values 0 and 1. Name and literal are the same string, so get(String) and
 * getByName behave alike.
 */
@SuppressWarnings("all")
public enum DataOrderType implements InternalDataOrderType {

  /**
   * The '<em><b>LSB First</b></em>' literal object.
   * 
   * @see #LSB_FIRST_VALUE
   */
  LSB_FIRST(0, "LSB_First", "LSB_First"),

  /**
   * The '<em><b>MSB First</b></em>' literal object.
   * 
   * @see #MSB_FIRST_VALUE
   */
  MSB_FIRST(1, "MSB_First", "MSB_First");

  /**
   * The '<em><b>LSB First</b></em>' literal value.
   * 
   * @see #LSB_FIRST
   */
  public static final int LSB_FIRST_VALUE = 0;

  /**
   * The '<em><b>MSB First</b></em>' literal value.
   * 
   * @see #MSB_FIRST
   */
  public static final int MSB_FIRST_VALUE = 1;

  /**
   * An array of all the '<em><b>Data Order Type</b></em>' enumerators.
   */
  private static final DataOrderType[] VALUES_ARRAY = new DataOrderType[]{LSB_FIRST, MSB_FIRST,};

  /**
   * A public read-only list of all the '<em><b>Data Order Type</b></em>' enumerators.
   */
  public static final List<DataOrderType> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

  /**
   * Returns the '<em><b>Data Order Type</b></em>' literal with the specified literal value.
   * 
   * @param literal
   *          the literal.
   * @return the matching enumerator or <code>null</code>.
   */
  public static DataOrderType get(final String literal) {
    // The string lookup is case-sensitive. "lsb_first" and "LSB_FIRST" both return null; only
    // "LSB_First" and "MSB_First" match.
    for (final DataOrderType result : VALUES_ARRAY) {
      if (result.toString().equals(literal)) {
        return result;
      }
    }
    // null and unknown strings return null instead of throwing.
    return null;
  }

  /**
   * Returns the '<em><b>Data Order Type</b></em>' literal with the specified name.
   * 
   * @param name
   *          the name.
   * @return the matching enumerator or <code>null</code>.
   */
  public static DataOrderType getByName(final String name) {
    // Follows the same case-sensitive rule as get(String), since name and literal are the same
    // strings.
    for (final DataOrderType result : VALUES_ARRAY) {
      if (result.getName().equals(name)) {
        return result;
      }
    }
    return null;
  }

  /**
   * Returns the '<em><b>Data Order Type</b></em>' literal with the specified integer value.
   * 
   * @param value
   *          the value.
   * @return the matching enumerator or <code>null</code>.
   */
  public static DataOrderType get(final int value) {
    // Only 0 and 1 map to constants. Every other int, negative ones included, returns null.
    switch (value) {
      case LSB_FIRST_VALUE:
        return LSB_FIRST;
      case MSB_FIRST_VALUE:
        return MSB_FIRST;
    }
    return null;
  }

  /**
   * The value of the '<em><b>Data Order Type</b></em>' literal.
   * 
   * @see #getValue()
   */
  private final int value;

  /**
   * The name of the '<em><b>Data Order Type</b></em>' literal.
   * 
   * @see #getName()
   */
  private final String name;

  /**
   * The literal value of the '<em><b>Data Order Type</b></em>' literal.
   * 
   * @see #getLiteral()
   */
  private final String literal;

  /**
   * Only this class can construct instances.
   */
  private DataOrderType(final int value, final String name, final String literal) {
    this.value = value;
    this.name = name;
    this.literal = literal;
  }

  /**
   * Returns the integer value of the enumerator.
   */
  @Override
  public int getValue() {
    return value;
  }

  /**
   * Returns the name of the enumerator.
   */
  @Override
  public String getName() {
    return name;
  }

  /**
   * Returns the literal value of the enumerator, which is its string representation.
   */
  @Override
  public String getLiteral() {
    return literal;
  }

  /**
   * Returns the literal value of the enumerator, which is its string representation.
   */
  @Override
  public String toString() {
    // toString gives the literal "LSB_First" rather than the constant name LSB_FIRST, so
    // Enum.valueOf cannot parse it back; use get(String) instead.
    return literal;
  }

}
