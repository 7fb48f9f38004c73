package com.bridetra.metering.izar.modules.sensor.status.interpreter.entity;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Transient;

/**
 * Implements a single status definition.
 */
public final class StatusDefinition  {

  /**
   * A predefined status definition that can be used if no direct substitue for a status value can be found.
   */
  public static final StatusDefinition UNKNOWN = new StatusDefinition("unknown", "", Severity.MEDIUM, "unknown");

  /**
   * Name of the container element for objects of this type in the serialized presentation.
   */
  private static String statusDefinitionName = "statusDefinition";

  /**
   * Name that identifies the definition.
   */
  @Attribute(name = "name")
  private final String name;

  /**
   * The value of the status definition as a hex string in the form "0xhh...hhhh".
   */
  @Attribute(name = "value", required = false)
  private String value;

  /**
   * The severity of the definition.
   */
  @Attribute(name = "severity")
  private Severity severity;

  /**
   * List of the associated category types of this issue/status definition.
   */
  @ElementList(name = "categories", entry = "category", type = Category.class, inline = true, required = false)
  private Set<Category> categories = new HashSet<Category>();

  /**
   * The BitSet based on the value of this issue/status definition.
   */
  @Transient
  private BitSet bits;

  /**
   * Creates a status definition with given name, value and severity.
   * 
   * @param name
   *          the name of the status definition
   * @param value
   *          the value of the status definition as hex string in the form 0xhh...hhhh
   * @param severity
   *          the severity of the status definition
   */
  private StatusDefinition(@Attribute(name = "name") final String name, @Attribute(name = "value") String value, @Attribute(name = "severity") final Severity severity) {
    // This is the constructor the XML serializer uses through its @Attribute parameters. Value
    // goes through parseValue, so bits is derived from it from the start.
    this.name = name;
    parseValue(value);
    this.severity = severity;
  }

  /**
   * Parses the given value string to the corresponding value and the BitSet represenatation of the definition.
   * 
   * @param value
   *          the value string that should be parsed
   */
  private void parseValue(String value) {
    // Null or empty text gives the value "0x00" and an empty BitSet. UNKNOWN, built with "", ends
    // up with "0x00" this way.
    if ((value != null) && (!value.isEmpty())) {
      this.value = value;
      // Text without the "0x" prefix is kept as given but yields an empty BitSet.
      if (value.startsWith("0x")){
        // BitSet.valueOf treats byte 0 as bits 0 to 7, so the bytes are reversed to make the last
        // hex byte the lowest. Example: bytes {0x01, 0x02} become {0x02, 0x01}, which sets bits 1
        // and 8, the bits of 0x0102.
        final byte[] b = HexString.getByteArray(this.value.substring(2));
        bits = BitSet.valueOf(reverseBytes(b));
      } else {
        this.bits = new BitSet();
      }
    } else {
      this.value = "0x00";
      this.bits = new BitSet();
    }
  }

  /**
   * Creates a status definition with given name, value, severity and categories.
   * 
   * @param name
   *          the name of the status definition
   * @param value
   *          the value of the status definition as hex string in the form 0xhh...hhhh
   * @param severity
   *          the severity of the status definition
   * @param categoryNames
   *          the names of the categories associated with this status definition
   */
  public StatusDefinition(@Attribute(name = "name") final String name, @Attribute(name = "value") final String value, @Attribute(name = "severity") final Severity severity, final String ... categoryNames) {
    // Delegates first so value and bits are parsed before any category is attached.
    this(name, value, severity);
    // Each name becomes a new Category in the set. With no names the set stays empty.
    List<String> catNames = Arrays.asList(categoryNames);
    for (String catName : catNames) {
        Category cat = new Category(catName);
        this.categories.add(cat);
    }
  }

  /**
   * @return the name
   */
  public final String getName() {
    return name;
  }

  /**
   * @return the value
   */
  public final String getValue() {
    return value;
  }

  /**
   * Sets the value and its BitSet representation.
   * 
   * @param value
   *          the valu to set
   */
  @SuppressWarnings("unused")
  private void setValue(String value) {
    // Goes through parseValue rather than assigning the field, so bits is rebuilt from the new
    // text.
    parseValue(value);
  }

  /**
   * @return the severity
   */
  public final Severity getSeverity() {
    return severity;
  }

  /**
   * Sets the severity of the status definition.
   * 
   * @param severity
   *          the severity to set
   */
  @SuppressWarnings("unused")
  private void setSeverity(Severity severity) {
    this.severity = severity;
  }

  /**
   * @return the categories
   */
  public final Set<Category> getCategories() {
    // Read-only view. Changes go through addCategory and clearCategories.
    return Collections.unmodifiableSet(categories);
  }

  /**
   * Adds a category to the status definition.
   * 
   * @param category
   *          the category to add
   */
  @SuppressWarnings("unused")
  private void addCategory(Category category) {
    this.categories.add(category);
  }

  /**
   * Removes all associated categories from the status definition.
   * 
   */
  @SuppressWarnings("unused")
  private void clearCategories() {
    this.categories.clear();
  }

  /**
   * @return the bits
   */
  public final BitSet getBits() {
    // Returns the held BitSet itself, which also takes part in equals and hashCode.
    return bits;
  }

  @Override
  public final int hashCode() {
    // Hashes exactly the fields that equals compares.
    int hash = 5;
    hash = 43 * hash + Objects.hashCode(name);
    hash = 43 * hash + Objects.hashCode(value);
    hash = 43 * hash + Objects.hashCode(severity);
    hash = 43 * hash + Objects.hashCode(categories);
    hash = 43 * hash + Objects.hashCode(bits);
    return hash;
  }

  @Override
  public final boolean equals(Object object) {
    if (this == object)
      return true;
    if (object == null)
      return false;
    if (getClass() != object.getClass())
      return false;
    StatusDefinition other = (StatusDefinition) object;
    if (!Objects.equals(name, other.name))
      return false;
    if (!Objects.equals(value, other.value))
      return false;
    if (!Objects.equals(severity, other.severity))
      return false;
    if (!Objects.equals(categories, other.categories))
      return false;
    if (!Objects.equals(bits, other.bits))
      return false;
    return true;
  }

  @Override
  public final String toString() {
    return "StatusDefinition{" + "name=" + name + ", value=" + value + ", severity=" + severity + ", categories=" + categories + '}';
  }

  /**
   * Reverses all elements in a byte array.
   * 
   * @param array
   *          the array to reverse
   * @return a copy of the given array with the inverted element ordering or <code>null</code> if the given array is
   *         <code>null</code>.
   */
  private static byte[] reverseBytes(final byte[] array) {
    // Null input gives null rather than an empty array.
    if (array == null) {
      return null;
    }

    // Builds a new array and leaves the input untouched. Example: {a, b, c} gives {c, b, a}.
    byte[] reversedArray = new byte[array.length];
    for (int i = 0; i < array.length; i++) {
      reversedArray[i] = array[array.length - 1 - i];
    }
    return reversedArray;
  }
}
