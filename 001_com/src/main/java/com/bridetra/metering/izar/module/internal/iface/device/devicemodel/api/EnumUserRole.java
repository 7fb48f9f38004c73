package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 *
 * An enumeration for the UserRole
 *
 */

public enum EnumUserRole implements InternalEnumUserRole {
    /**
     * The values are spaced (300, 400, 500, 600, 1000) and are not ordinals. The three-letter
     * literals do not always follow the name: SERVICE has the literal "TES".
     */
    REPAIR(300, "REPAIR", "REP"),

    SERVICE(400, "SERVICE", "TES"),

    LABORATORY(500, "LABORATORY", "LAB"),

    UTILITY(600, "UTILITY", "UTL"),

    CONSUMER(1000, "CONSUMER", "CON");

    /**
     * The '<em><b>Repair</b></em>' literal value.
     */
    public static final int REPAIR_VALUE = 300;

    /**
     * The '<em><b>Service</b></em>' literal value.
     */
    public static final int SERVICE_VALUE = 400;

    /**
     * The '<em><b>Laboratory</b></em>' literal value.
     */
    public static final int LABORATORY_VALUE = 500;

    /**
     * The '<em><b>Utility</b></em>' literal value.
     */
    public static final int UTILITY_VALUE = 600;

    /**
     * The '<em><b>Consumer</b></em>' literal value.
     */
    public static final int CONSUMER_VALUE = 1000;

    /**
     * An array of all the '<em><b>Enumerator</b></em>' enumerators.
     */
    private static final EnumUserRole[] VALUES_ARRAY = new EnumUserRole[] { REPAIR, SERVICE, LABORATORY, UTILITY, CONSUMER, };

    /**
     * A public read-only list of all the '<em><b>Enumerator</b></em>' enumerators.
     */
    public static final List<EnumUserRole> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    /**
     * Returns the '<em><b>Enumerator</b></em>' literal with the specified literal value.
     *
     * @param literal
     *            the literal.
     * @return the matching enumerator or <code>null</code>.
     */
    public static EnumUserRole get(final String literal) {
        // This matches the three-letter literal, so get("TES") returns SERVICE, while
        // get("SERVICE") returns null.
        for (final EnumUserRole result : VALUES_ARRAY) {
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the '<em><b>Enumerator</b></em>' literal with the specified name.
     *
     * @param name
     *            the name.
     * @return the matching enumerator or <code>null</code>.
     */
    public static EnumUserRole getByName(final String name) {
        // This matches the full upper-case name, for example "SERVICE". An unknown name gives
        // null.
        for (final EnumUserRole result : VALUES_ARRAY) {
            if (result.getName().equals(name)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the '<em><b>Enumerator</b></em>' literal with the specified integer value.
     *
     * @param value
     *            the integer value.
     * @return the matching enumerator or <code>null</code>.
     */
    public static EnumUserRole get(final int value) {
        // Only the exact listed values match. For example, get(450) returns null, not a nearby
        // role.
        switch (value) {
        case REPAIR_VALUE:
            return REPAIR;
        case SERVICE_VALUE:
            return SERVICE;
        case LABORATORY_VALUE:
            return LABORATORY;
        case UTILITY_VALUE:
            return UTILITY;
        case CONSUMER_VALUE:
            return CONSUMER;
        default:
            return null;
        }
    }

    /**
     * The literal value.
     */
    private final int value;

    /**
     * The name.
     */
    private final String name;

    /**
     * The literal.
     */
    private final String literal;

    /**
     * Only this class can construct instances.
     */
    private EnumUserRole(final int value, final String name, final String literal) {
        this.value = value;
        this.name = name;
        this.literal = literal;
    }

    /**
     * Returns the integer value.
     *
     * @return the integer value.
     */
    @Override
    public final int getValue() {
        return this.value;
    }

    /**
     * Returns the name.
     *
     * @return the name.
     */
    @Override
    public final String getName() {
        return this.name;
    }

    /**
     * Returns the literal.
     *
     * @return the literal.
     */
    @Override
    public final String getLiteral() {
        return this.literal;
    }

    /**
     * Returns the literal value.
     *
     * @return the literal value.
     */
    @Override
    public final String toString() {
        // This returns the three-letter literal, not the constant name.
        return this.literal;
    }

}
