package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A representation of the literals of the enumeration '<em><b>Byte Definition
 * Type</b></em>', and utility methods for working with them.
 **/
@SuppressWarnings("all")
public enum ByteDefinitionType implements InternalByteDefinitionType {

  /**
   * The '<em><b>HEX BIT</b></em>' literal object.
   */
  HEX_BIT(0, "HEX_BIT", "HEX_BIT"),

  /**
   * The '<em><b>DEC BIT</b></em>' literal object.
   */
  DEC_BIT(1, "DEC_BIT", "DEC_BIT"),

  /**
   * The '<em><b>SIGNED BIT</b></em>' literal object.
   */
  SIGNED_BIT(2, "SIGNED_BIT", "SIGNED_BIT"),

  /**
   * The '<em><b>BCD</b></em>' literal object.
   */
  BCD(3, "BCD", "BCD"),

  /**
   * The '<em><b>MBCD</b></em>' literal object.
   */
  MBCD(4, "MBCD", "MBCD"),

  /**
   * The '<em><b>DATE</b></em>' literal object.
   */
  DATE(5, "DATE", "DATE"),

  /**
   * The '<em><b>DATETIME</b></em>' literal object.
   */
  DATE_TIME(6, "DATE_TIME", "DATE_TIME");

  /**
   * The '<em><b>HEX BIT</b></em>' literal value.
   * 
   * @see #HEX_BIT
   */
  public static final int HEX_BIT_VALUE = 0;

  /**
   * The '<em><b>DEC BIT</b></em>' literal value.
   * 
   * @see #DEC_BIT
   */
  public static final int DEC_BIT_VALUE = 1;

  /**
   * The '<em><b>SIGNED BIT</b></em>' literal value.
   * 
   * @see #SIGNED_BIT
   */
  public static final int SIGNED_BIT_VALUE = 2;

  /**
   * The '<em><b>BCD</b></em>' literal value.
   * 
   * @see #BCD
   */
  public static final int BCD_VALUE = 3;

  /**
   * The '<em><b>MBCD</b></em>' literal value.
   * 
   * @see #MBCD
   */
  public static final int MBCD_VALUE = 4;

  /**
   * The '<em><b>DATE</b></em>' literal value.
   * 
   * @see #DATE
   */
  public static final int DATE_VALUE = 5;

  /**
   * The '<em><b>DATETIME</b></em>' literal value.
   * 
   * @see #DATE_TIME
   */
  public static final int DATE_TIME_VALUE = 6;

  /**
   * An array of all the '<em><b>Byte Definition Type</b></em>' enumerators.
   */
  private static final ByteDefinitionType[] VALUES_ARRAY =
      new ByteDefinitionType[]{HEX_BIT, DEC_BIT, SIGNED_BIT, BCD, MBCD, DATE, DATE_TIME,};

  /**
   * A public read-only list of all the '<em><b>Byte Definition Type</b></em>' enumerators.
   */
  public static final List<ByteDefinitionType> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

  /**
   * Returns the '<em><b>Byte Definition Type</b></em>' literal with the specified literal value.
   * 
   * @param literal
   *          the literal.
   * @return the matching enumerator or <code>null</code>.
   */
  public static ByteDefinitionType get(final String literal) {
    // Matches the literal from toString. Every literal here equals its name, so get(String) and
    // getByName return the same constant for the same input.
    for (final ByteDefinitionType result : VALUES_ARRAY) {
      if (result.toString().equals(literal)) {
        return result;
      }
    }
    // An unknown or null string yields null, and callers must check for it.
    return null;
  }

  /**
   * Returns the '<em><b>Byte Definition Type</b></em>' literal with the specified name.
   * 
   * @param name
   *          the name.
   * @return the matching enumerator or <code>null</code>.
   */
  public static ByteDefinitionType getByName(final String name) {
    // Kept separate from get(String) because the two strings may differ in other enums of this
    // kind. In this enum they never do.
    for (final ByteDefinitionType result : VALUES_ARRAY) {
      if (result.getName().equals(name)) {
        return result;
      }
    }
    return null;
  }

  /**
   * Returns the '<em><b>Byte Definition Type</b></em>' literal with the specified integer value.
   * 
   * @param value
   *          the value.
   * @return the matching enumerator or <code>null</code>.
   */
  public static ByteDefinitionType get(final int value) {
    // Values run from 0 to 6 in declaration order, so for those inputs get(value) equals
    // VALUES.get(value). Any other int returns null.
    switch (value) {
      case HEX_BIT_VALUE:
        return HEX_BIT;
      case DEC_BIT_VALUE:
        return DEC_BIT;
      case SIGNED_BIT_VALUE:
        return SIGNED_BIT;
      case BCD_VALUE:
        return BCD;
      case MBCD_VALUE:
        return MBCD;
      case DATE_VALUE:
        return DATE;
      case DATE_TIME_VALUE:
        return DATE_TIME;
    }
    // A new constant needs an entry in VALUES_ARRAY, a _VALUE constant and a case above. Without
    // all three, VALUES or get(int) misses it.
    return null;
  }

  /**
   * The value of the '<em><b>Byte Definition Type</b></em>' literal.
   * 
   * @see #getValue()
   */
  private final int value;

  /**
   * The name of the '<em><b>Byte Definition Type</b></em>' literal.
   * 
   * @see #getName()
   */
  private final String name;

  /**
   * The literal value of the '<em><b>Byte Definition Type</b></em>' literal.
   * 
   * @see #getLiteral()
   */
  private final String literal;

  /**
   * Only this class can construct instances.
   */
  private ByteDefinitionType(final int value, final String name, final String literal) {
    // The switch in get(int) relies on the _VALUE constants matching the numbers passed here, not
    // on the ordinal.
    this.value = value;
    this.name = name;
    this.literal = literal;
  }

  /**
   * Returns the value of the enumerator, which is its int value.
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
    // toString returns the literal, which in this enum is also the constant name, for example
    // "DATE_TIME".
    return literal;
  }

}
