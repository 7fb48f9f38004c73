package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * User groups coded 0 to 3 in declaration order. Lookups return null, never throw, on an unknown
 * code, name or literal.
 */
public enum UserGroup implements InternalUserGroup {
    /**
     * The '<em><b>STANDARD</b></em>' literal object.
     * 
     * @see #STANDARD_VALUE
     */
    STANDARD(0, "Standard", "Standard"), //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * The '<em><b>EXTENDED</b></em>' literal object.
     * 
     * @see #EXTENDED_VALUE
     */
    EXTENDED(1, "Extended", "Extended"), //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * The '<em><b>ADJUSTMENT</b></em>' literal object.
     * 
     * @see #ADJUSTMENT_VALUE
     */
    ADJUSTMENT(2, "Adjustment", "Adjustment"), //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * The manufacturer-internal user group literal object.
     * 
     * @see #BRIDETRA_METERING_INTERNAL_VALUE
     */
    BRIDETRA_METERING_INTERNAL(3, "Bridetra_Metering_Internal", "Bridetra_Metering_Internal"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The '<em><b>STANDARD</b></em>' literal value.
     * 
     * @see #STANDARD
     */
    public static final int STANDARD_VALUE = 0;

    /**
     * The '<em><b>EXTENDED</b></em>' literal value.
     * 
     * @see #EXTENDED
     */
    public static final int EXTENDED_VALUE = 1;

    /**
     * The '<em><b>ADJUSTMENT</b></em>' literal value.
     * 
     * @see #ADJUSTMENT
     */
    public static final int ADJUSTMENT_VALUE = 2;

    /**
     * The manufacturer-internal user group literal value.
     * 
     * @see #BRIDETRA_METERING_INTERNAL
     */
    public static final int BRIDETRA_METERING_INTERNAL_VALUE = 3;

    /**
     * An array of all the '<em><b>User Group</b></em>' enumerators.
     */
    private static final UserGroup[] VALUES_ARRAY = { STANDARD, EXTENDED, ADJUSTMENT, BRIDETRA_METERING_INTERNAL, };

    /**
     * A public read-only list of all the '<em><b>User Group</b></em>' enumerators.
     */
    public static final List<UserGroup> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    /**
     * Returns the '<em><b>User Group</b></em>' literal with the specified literal value.
     */
    public static UserGroup get(final String literal) {
        // Literals are mixed case, such as "Standard" and "Extended", and matched exactly, so
        // upper-case constant names such as "STANDARD" do not resolve here.
        for ( final UserGroup result : UserGroup.VALUES_ARRAY ) {
            if (result.toString().equals(literal)) {
                return result;
            }// END IF
        }// END FOR
        return null;
    }// END METHOD 'get'

    /**
     * Returns the '<em><b>User Group</b></em>' literal with the specified name.
     */
    public static UserGroup getByName(final String name) {
        // Name and literal are identical for every group, so this finds the same constant as
        // get(String).
        for ( final UserGroup result : UserGroup.VALUES_ARRAY ) {
            if (result.getName().equals(name)) {
                return result;
            }// END IF
        }// END FOR
        return null;
    }// END METHOD 'getByName'

    /**
     * Returns the '<em><b>User Group</b></em>' literal with the specified integer value.
     */
    public static UserGroup get(final int value) {
        // Case labels must match the codes given to the constructors. A group added without a case
        // here cannot be reached through get(int).
        switch ( value ) {
            case STANDARD_VALUE:
                return STANDARD;
            case EXTENDED_VALUE:
                return EXTENDED;
            case ADJUSTMENT_VALUE:
                return ADJUSTMENT;
            // Code 3 is the last assigned value. Codes 4 and above, and negative codes, fall to
            // the default null.
            case BRIDETRA_METERING_INTERNAL_VALUE:
                return BRIDETRA_METERING_INTERNAL;
            default:
                return null;
        }// END SWITCH
    }// END METHOD 'get'

    /**
     * The value of the '<em><b>User Group</b></em>' literal object.
     */
    private final int value;

    /**
     * The name of the '<em><b>User Group</b></em>' literal object.
     */
    private final String name;

    /**
     * The literal value of the '<em><b>User Group</b></em>' literal object.
     */
    private final String literal;

    /**
     * Only this class can construct instances.
     */
    private UserGroup(final int value, final String name, final String literal) {
        // Each code, name and literal must stay unique, because every lookup returns the first
        // match in VALUES_ARRAY order.
        this.value = value;
        this.name = name;
        this.literal = literal;
    }// END METHOD 'UserGroup'

    /**
     * Returns the value of this '<em><b>User Group</b></em>' literal.
     */
    @Override
    public final int getValue() {
        return this.value;
    }// END METHOD 'getValue'

    /**
     * Returns the name of this '<em><b>User Group</b></em>' literal.
     */
    @Override
    public final String getName() {
        return this.name;
    }// END METHOD 'getName'

    /**
     * Returns the literal value of this '<em><b>User Group</b></em>' literal.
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
        return this.literal;
    }// END METHOD 'toString'

}// UserGroup
