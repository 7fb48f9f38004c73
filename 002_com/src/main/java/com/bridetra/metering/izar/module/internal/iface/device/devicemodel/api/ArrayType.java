package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Each constant carries an int value, a name and a literal. For MULTIPLE_SELECTION the literal
 * "MultiSelection" differs from the name "MultipleSelection", so the two string lookups are not
 * interchangeable.
 */
@SuppressWarnings("all")
public enum ArrayType implements InternalArrayType {

  /**
   * The '<em><b>No Array</b></em>' literal object.
   */
  NO_ARRAY(0, "NoArray", "NoArray"),

  /**
   * The '<em><b>Single Selection</b></em>' literal object.
   */
  SINGLE_SELECTION(1, "SingleSelection", "SingleSelection"),

  /**
   * The '<em><b>Multiple Selection</b></em>' literal object.
   */
  MULTIPLE_SELECTION(2, "MultipleSelection", "MultiSelection");

  /**
   * The '<em><b>No Array</b></em>' literal value.
   * 
   * @see #NO_ARRAY
   */
  public static final int NO_ARRAY_VALUE = 0;

  /**
   * The '<em><b>Single Selection</b></em>' literal value.
   * 
   * @see #SINGLE_SELECTION
   */
  public static final int SINGLE_SELECTION_VALUE = 1;

  /**
   * The '<em><b>Multiple Selection</b></em>' literal value.
   * 
   * @see #MULTIPLE_SELECTION
   */
  public static final int MULTIPLE_SELECTION_VALUE = 2;

  /**
   * An array of all the '<em><b>Array Type</b></em>' enumerators.
   */
  private static final ArrayType[] VALUES_ARRAY =
      new ArrayType[] { NO_ARRAY, SINGLE_SELECTION, MULTIPLE_SELECTION, };

  /**
   * A public read-only list of all the '<em><b>Array Type</b></em>' enumerators.
   */
  public static final List<ArrayType> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

  /**
   * Returns the '<em><b>Array Type</b></em>' literal with the specified literal value.
   * 
   * @param literal
   *          the literal.
   * @return the matching enumerator or <code>null</code>.
   */
  public static ArrayType get(final String literal) {
    // Matches the literal returned by toString. get("MultiSelection") finds MULTIPLE_SELECTION,
    // but get("MultipleSelection") returns null.
    for (final ArrayType result : VALUES_ARRAY) {
      if (result.toString().equals(literal)) {
        return result;
      }
    }
    // No match, including a null argument, yields null rather than an exception.
    return null;
  }

  /**
   * Returns the '<em><b>Array Type</b></em>' literal with the specified name.
   * 
   * @param name
   *          the name.
   * @return the matching enumerator or <code>null</code>.
   */
  public static ArrayType getByName(final String name) {
    for (final ArrayType result : VALUES_ARRAY) {
      // Matches the name instead, so getByName("MultipleSelection") succeeds where get(String)
      // returns null.
      if (result.getName().equals(name)) {
        return result;
      }
    }
    return null;
  }

  /**
   * Returns the '<em><b>Array Type</b></em>' literal with the specified integer value.
   * 
   * @param value
   *          the value.
   * @return the matching enumerator or <code>null</code>.
   */
  public static ArrayType get(final int value) {
    // The cases use the _VALUE constants. These must stay equal to the values passed to the
    // constructors, or get(int) and getValue disagree.
    switch (value) {
      case NO_ARRAY_VALUE:
        return NO_ARRAY;
      case SINGLE_SELECTION_VALUE:
        return SINGLE_SELECTION;
      case MULTIPLE_SELECTION_VALUE:
        return MULTIPLE_SELECTION;
    }
    return null;
  }

  /**
   * The value of the '<em><b>Array Type</b></em>' literal.
   * 
   * @see #getValue()
   */
  private final int value;

  /**
   * The name of the '<em><b>Array Type</b></em>' literal.
   * 
   * @see #getName()
   */
  private final String name;

  /**
   * The literal value of the '<em><b>Array Type</b></em>' literal.
   * 
   * @see #getLiteral()
   */
  private final String literal;

  /**
   * Only this class can construct instances.
   */
  private ArrayType(final int value, final String name, final String literal) {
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
    // toString returns the literal, not the constant name, so string concatenation and logging
    // show "MultiSelection" rather than MULTIPLE_SELECTION.
    return literal;
  }

}
