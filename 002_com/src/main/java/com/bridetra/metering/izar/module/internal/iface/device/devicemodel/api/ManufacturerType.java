package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Single-constant enum that maps an integer code, a name and a literal. All three lookups return
 * null rather than throw when nothing matches.
 */
public enum ManufacturerType implements InternalManufacturerType {
    /**
     * The '<em><b>HYD</b></em>' literal object.
     * 
     * @see #HYD_VALUE
     */
    HYD(2324, "HYD", "HYD"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The '<em><b>HYD</b></em>' literal value.
     * 
     * @see #HYD
     */
    public static final int HYD_VALUE = 2324;

    /**
     * An array of all the '<em><b>Manufacturer Type</b></em>' enumerators.
     */
    private static final ManufacturerType[] VALUES_ARRAY = { HYD, };

    /**
     * A public read-only list of all the '<em><b>Manufacturer Type</b></em>' enumerators.
     */
    public static final List<ManufacturerType> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    /**
     * Returns the '<em><b>Manufacturer Type</b></em>' literal with the specified literal value.
     */
    public static ManufacturerType get(final String literal) {
        // Matches on toString(), which returns the literal, not the Java constant name. The
        // comparison is case-sensitive, and a null argument matches nothing.
        for ( final ManufacturerType result : ManufacturerType.VALUES_ARRAY ) {
            if (result.toString().equals(literal)) {
                return result;
            }// END IF
        }// END FOR
        // Callers must handle null for an unknown literal.
        return null;
    }// END METHOD 'get'

    /**
     * Returns the '<em><b>Manufacturer Type</b></em>' literal with the specified name.
     */
    public static ManufacturerType getByName(final String name) {
        for ( final ManufacturerType result : ManufacturerType.VALUES_ARRAY ) {
            if (result.getName().equals(name)) {
                return result;
            }// END IF
        }// END FOR
        return null;
    }// END METHOD 'getByName'

    /**
     * Returns the '<em><b>Manufacturer Type</b></em>' literal with the specified integer value.
     */
    public static ManufacturerType get(final int value) {
        // Case labels must be compile-time constants, so HYD_VALUE has to stay equal to the code
        // passed to the constructor. If the two drift apart, get(int) no longer finds HYD.
        switch ( value ) {
            case HYD_VALUE:
                return HYD;
            default:
                return null;
        }// END SWITCH
    }// END METHOD 'get'

    /**
     * The value of the '<em><b>Manufacturer Type</b></em>' literal object.
     */
    private final int value;

    /**
     * The name of the '<em><b>Manufacturer Type</b></em>' literal object.
     */
    private final String name;

    /**
     * The literal value of the '<em><b>Manufacturer Type</b></em>' literal object.
     */
    private final String literal;

    /**
     * Only this class can construct instances.
     */
    private ManufacturerType(final int value, final String name, final String literal) {
        this.value = value;
        this.name = name;
        this.literal = literal;
    }// END METHOD 'ManufacturerType'

    /**
     * Returns the value of this '<em><b>Manufacturer Type</b></em>' literal.
     */
    @Override
    public final int getValue() {
        return this.value;
    }// END METHOD 'getValue'

    /**
     * Returns the name of this '<em><b>Manufacturer Type</b></em>' literal.
     */
    @Override
    public final String getName() {
        return this.name;
    }// END METHOD 'getName'

    /**
     * Returns the literal value of this '<em><b>Manufacturer Type</b></em>' literal.
     */
    @Override
    public final String getLiteral() {
        return this.literal;
    }// END METHOD 'getLiteral'

    /**
     * Returns the literal value of the enumerator, which is its string representation.
     */
    @Override
    public final String toString() {
        // get(String) depends on this returning the literal instead of the constant name.
        return this.literal;
    }// END METHOD 'toString'

}// ManufacturerType
