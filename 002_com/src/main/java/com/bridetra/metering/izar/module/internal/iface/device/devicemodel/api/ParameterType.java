package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Enum of parameter data types. Integer codes are not the ordinals: ANY sits at position 11 but
 * carries 100, so store and compare getValue(), never ordinal().
 */
public enum ParameterType implements InternalParameterType {
    /**
     * The '<em><b>Hex String</b></em>' literal object.
     * 
     * @see #HEX_STRING_VALUE
     */
    HEX_STRING(0, "HexString", "HexString"), //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * The '<em><b>Long</b></em>' literal object.
     * 
     * @see #LONG_VALUE
     */
    LONG(1, "Long", "Long"), //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * The '<em><b>Date</b></em>' literal object.
     * 
     * @see #DATE_VALUE
     */
    DATE(2, "Date", "Date"), //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * The '<em><b>String</b></em>' literal object.
     * 
     * @see #STRING_VALUE
     */
    STRING(3, "String", "String"), //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * The '<em><b>Boolean</b></em>' literal object.
     * 
     * @see #BOOLEAN_VALUE
     */
    BOOLEAN(4, "Boolean", "Boolean"), //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * The '<em><b>Float</b></em>' literal object.
     * 
     * @see #FLOAT_VALUE
     */
    FLOAT(5, "Float", "Float"), //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * The '<em><b>Time</b></em>' literal object.
     * 
     * @see #TIME_VALUE
     */
    TIME(6, "Time", "Timestamp"), //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * The '<em><b>Table</b></em>' literal object.
     * 
     * @see #TABLE_VALUE
     */
    TABLE(7, "Table", "IS4TableValue"), //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * The '<em><b>MULTI LINE STRING</b></em>' literal object.
     * 
     * @see #MULTI_LINE_STRING_VALUE
     */
    MULTI_LINE_STRING(8, "MultiLineString", "MultiLineString"), //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * The '<em><b>Enum displayed name</b></em>' literal object.
     * 
     * @see #ENUM_DISPLAYED_NAMES_VALUE
     */
    ENUM_DISPLAYED_NAMES(9, "EnumDisplayedNames", "EnumDisplayedNames"), //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * The '<em><b>Fixed comma number</b></em>' literal object.
     * 
     * @see #FIXED_COMMA_NUMBER_VALUE
     */
    FIXED_COMMA_NUMBER(10, "FixedCommaNumber", "FixedCommaNumber"), //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * The '<em><b>Any</b></em>' literal object.
     * 
     * @see #ANY_VALUE
     */
    ANY(100, "Any", "Any"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The '<em><b>Hex String</b></em>' literal value.
     * 
     * @see #HEX_STRING
     */
    public static final int HEX_STRING_VALUE = 0;

    /**
     * The '<em><b>Long</b></em>' literal value.
     * 
     * @see #LONG
     */
    public static final int LONG_VALUE = 1;

    /**
     * The '<em><b>Date</b></em>' literal value.
     * 
     * @see #DATE
     */
    public static final int DATE_VALUE = 2;

    /**
     * The '<em><b>String</b></em>' literal value.
     * 
     * @see #STRING
     */
    public static final int STRING_VALUE = 3;

    /**
     * The '<em><b>Boolean</b></em>' literal value.
     * 
     * @see #BOOLEAN
     */
    public static final int BOOLEAN_VALUE = 4;

    /**
     * The '<em><b>Float</b></em>' literal value.
     * 
     * @see #FLOAT
     */
    public static final int FLOAT_VALUE = 5;

    /**
     * The '<em><b>Time</b></em>' literal value.
     * 
     * @see #TIME
     */
    public static final int TIME_VALUE = 6;

    /**
     * The '<em><b>Table</b></em>' literal value.
     * 
     * @see #TABLE
     */
    public static final int TABLE_VALUE = 7;

    /**
     * The '<em><b>MULTI_LINE_STRING</b></em>' literal value.
     * 
     * @see #MULTI_LINE_STRING
     */
    public static final int MULTI_LINE_STRING_VALUE = 8;

    /**
     * The '<em><b>Enum displayed name</b></em>' literal value.
     * 
     * @see #ENUM_DISPLAYED_NAMES
     */
    public static final int ENUM_DISPLAYED_NAMES_VALUE = 9;

    /**
     * The '<em><b>Fixed comma number</b></em>' literal value.
     * 
     * @see #FIXED_COMMA_NUMBER
     */
    public static final int FIXED_COMMA_NUMBER_VALUE = 10;

    /**
     * The '<em><b>Any</b></em>' literal value.
     * 
     * @see #ANY
     */
    public static final int ANY_VALUE = 100;

    /**
     * An array of all the '<em><b>Parameter Type</b></em>' enumerators.
     */
    private static final ParameterType[] VALUES_ARRAY = { HEX_STRING, LONG, DATE, STRING, BOOLEAN, FLOAT, TIME, TABLE,
            MULTI_LINE_STRING, ENUM_DISPLAYED_NAMES, FIXED_COMMA_NUMBER, ANY };

    /**
     * A public read-only list of all the '<em><b>Parameter Type</b></em>' enumerators.
     */
    public static final List<ParameterType> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    /**
     * Returns the '<em><b>Parameter Type</b></em>' literal with the specified literal value.
     */
    public static ParameterType get(final String literal) {
        // Compares against the literal. For TIME and TABLE the literal differs from the name, so
        // get("Time") and get("Table") return null while getByName finds them. "Timestamp" and
        // "IS4TableValue" resolve only here.
        for ( final ParameterType result : ParameterType.VALUES_ARRAY ) {
            if (result.toString().equals(literal)) {
                return result;
            }// END IF
        }// END FOR
        // Null covers both an unknown and a null literal; nothing is thrown.
        return null;
    }// END METHOD 'get'

    /**
     * Returns the '<em><b>Parameter Type</b></em>' literal with the specified name.
     */
    public static ParameterType getByName(final String name) {
        // Name match, case-sensitive. The literals "Timestamp" and "IS4TableValue" are not names
        // and return null here.
        for ( final ParameterType result : ParameterType.VALUES_ARRAY ) {
            if (result.getName().equals(name)) {
                return result;
            }// END IF
        }// END FOR
        return null;
    }// END METHOD 'getByName'

    /**
     * Returns the '<em><b>Parameter Type</b></em>' literal with the specified integer value.
     */
    public static ParameterType get(final int value) {
        // Each case label has to equal the code passed to the matching constructor. A new constant
        // needs both its _VALUE field and a case here, or get(int) returns null for it.
        switch ( value ) {
            case HEX_STRING_VALUE:
                return HEX_STRING;
            case LONG_VALUE:
                return LONG;
            case DATE_VALUE:
                return DATE;
            case STRING_VALUE:
                return STRING;
            case BOOLEAN_VALUE:
                return BOOLEAN;
            case FLOAT_VALUE:
                return FLOAT;
            case TIME_VALUE:
                return TIME;
            case TABLE_VALUE:
                return TABLE;
            case MULTI_LINE_STRING_VALUE:
                return MULTI_LINE_STRING;
            case ENUM_DISPLAYED_NAMES_VALUE:
                return ENUM_DISPLAYED_NAMES;
            case FIXED_COMMA_NUMBER_VALUE:
                return FIXED_COMMA_NUMBER;
            // Codes 11 to 99 are unassigned and, like negative codes, fall through to the default.
            case ANY_VALUE:
                return ANY;
            default:
                return null;
        }// END SWITCH
    }// END METHOD 'get'

    /**
     * The value of the '<em><b>Parameter Type</b></em>' literal object.
     */
    private final int value;

    /**
     * The name of the '<em><b>Parameter Type</b></em>' literal object.
     */
    private final String name;

    /**
     * The literal value of the '<em><b>Parameter Type</b></em>' literal object.
     */
    private final String literal;

    /**
     * Only this class can construct instances.
     */
    private ParameterType(final int value, final String name, final String literal) {
        // Duplicate codes, names or literals would make the lookups return whichever constant
        // comes first in VALUES_ARRAY.
        this.value = value;
        this.name = name;
        this.literal = literal;
    }// END METHOD 'ParameterType'

    /**
     * Returns the value of this '<em><b>Parameter Type</b></em>' literal.
     */
    @Override
    public final int getValue() {
        return this.value;
    }// END METHOD 'getValue'

    /**
     * Returns the name of this '<em><b>Parameter Type</b></em>' literal.
     */
    @Override
    public final String getName() {
        return this.name;
    }// END METHOD 'getName'

    /**
     * Returns the literal value of this '<em><b>Parameter Type</b></em>' literal.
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
        // String conversion of TIME gives "Timestamp", not "TIME" or "Time", because this returns
        // the literal.
        return this.literal;
    }// END METHOD 'toString'

}// ParameterType
