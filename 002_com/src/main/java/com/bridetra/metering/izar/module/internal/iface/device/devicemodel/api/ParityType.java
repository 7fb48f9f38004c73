package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Parity setting. Codes 0 to 2 happen to equal the ordinals, but lookups go through the explicit
 * codes, so keep getValue() as the stored form.
 */
public enum ParityType implements InternalParityType {
    /**
     * The '<em><b>NO</b></em>' literal object.
     * 
     * @see #NO_VALUE
     */
    NO(0, "NO", "NO"), //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * The '<em><b>EVEN</b></em>' literal object.
     * 
     * @see #EVEN_VALUE
     */
    EVEN(1, "EVEN", "EVEN"), //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * The '<em><b>ODD</b></em>' literal object.
     * 
     * @see #ODD_VALUE
     */
    ODD(2, "ODD", "ODD"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The '<em><b>NO</b></em>' literal value.
     * 
     * @see #NO
     */
    public static final int NO_VALUE = 0;

    /**
     * The '<em><b>EVEN</b></em>' literal value.
     * 
     * @see #EVEN
     */
    public static final int EVEN_VALUE = 1;

    /**
     * The '<em><b>ODD</b></em>' literal value.
     * 
     * @see #ODD
     */
    public static final int ODD_VALUE = 2;

    /**
     * An array of all the '<em><b>Parity Type</b></em>' enumerators.
     */
    private static final ParityType[] VALUES_ARRAY = { NO, EVEN, ODD, };

    /**
     * A public read-only list of all the '<em><b>Parity Type</b></em>' enumerators.
     */
    public static final List<ParityType> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    /**
     * Returns the '<em><b>Parity Type</b></em>' literal with the specified literal value.
     */
    public static ParityType get(final String literal) {
        // Literals are upper case and matched case-sensitively, so "even" or "Even" yields null. A
        // null argument also yields null.
        for ( final ParityType result : ParityType.VALUES_ARRAY ) {
            if (result.toString().equals(literal)) {
                return result;
            }// END IF
        }// END FOR
        return null;
    }// END METHOD 'get'

    /**
     * Returns the '<em><b>Parity Type</b></em>' literal with the specified name.
     */
    public static ParityType getByName(final String name) {
        // Name and literal are identical for every constant, so this behaves the same as
        // get(String).
        for ( final ParityType result : ParityType.VALUES_ARRAY ) {
            if (result.getName().equals(name)) {
                return result;
            }// END IF
        }// END FOR
        return null;
    }// END METHOD 'getByName'

    /**
     * Returns the '<em><b>Parity Type</b></em>' literal with the specified integer value.
     */
    public static ParityType get(final int value) {
        // Any code outside 0 to 2 returns null, and callers must check before using the result.
        switch ( value ) {
            case NO_VALUE:
                return NO;
            case EVEN_VALUE:
                return EVEN;
            case ODD_VALUE:
                return ODD;
            default:
                return null;
        }// END SWITCH
    }// END METHOD 'get'

    /**
     * The value of the '<em><b>Parity Type</b></em>' literal object.
     */
    private final int value;

    /**
     * The name of the '<em><b>Parity Type</b></em>' literal object.
     */
    private final String name;

    /**
     * The literal value of the '<em><b>Parity Type</b></em>' literal object.
     */
    private final String literal;

    /**
     * Only this class can construct instances.
     */
    private ParityType(final int value, final String name, final String literal) {
        this.value = value;
        this.name = name;
        this.literal = literal;
    }// END METHOD 'ParityType'

    /**
     * Returns the value of this '<em><b>Parity Type</b></em>' literal.
     */
    @Override
    public final int getValue() {
        return this.value;
    }// END METHOD 'getValue'

    /**
     * Returns the name of this '<em><b>Parity Type</b></em>' literal.
     */
    @Override
    public final String getName() {
        return this.name;
    }// END METHOD 'getName'

    /**
     * Returns the literal value of this '<em><b>Parity Type</b></em>' literal.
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
        // Returns the literal in place of Enum.name(). Here the two coincide, but get(String)
        // relies on the literal.
        return this.literal;
    }// END METHOD 'toString'

}// ParityType
