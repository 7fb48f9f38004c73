/*
 * Provides seven fixed keys for splitting 100 between two shares. Each key passes its class name,
 * an empty name, the given valve factor and the remainder to 100 to AbstractSelectionKey, both
 * numbers as strings.
 */
package com.evnevan.device.module.common.types;

public class SelectableResourceAssignment extends AbstractSelectionKey {

    public static final SelectableResourceAssignment ASSIGNMENT_100_0 = new SelectableResourceAssignment(100);

    public static final SelectableResourceAssignment ASSIGNMENT_90_10 = new SelectableResourceAssignment(90);

    public static final SelectableResourceAssignment ASSIGNMENT_75_25 = new SelectableResourceAssignment(75);

    public static final SelectableResourceAssignment ASSIGNMENT_50_50 = new SelectableResourceAssignment(50);

    public static final SelectableResourceAssignment ASSIGNMENT_25_75 = new SelectableResourceAssignment(25);

    public static final SelectableResourceAssignment ASSIGNMENT_10_90 = new SelectableResourceAssignment(10);

    public static final SelectableResourceAssignment ASSIGNMENT_0_100 = new SelectableResourceAssignment(0);

    /**
     * The constructor is private, so only the constants above exist. For example, 75 passes "75"
     * and "25".
     */
    private SelectableResourceAssignment(int valveFactor) {
        super(SelectableResourceAssignment.class.getSimpleName(), "", Integer.toString(valveFactor),
                Integer.toString(100 - valveFactor));
    }
}
