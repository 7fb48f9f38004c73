package com.evnevan.device.module.common.types;

/**
 * Key class for use in select boxes, supporting the mapping to raw threshold values.
 *
 * @param <T>
 *            raw value definition
 */
public class SelectableThreshold<T> extends AbstractSelectionKey {

    public static enum EnumQuantity {
        SMALL, PIPE_BURST
    }

    private final T[] rawValue;

    @SafeVarargs
    public SelectableThreshold(String switchOff, String switchOn, T... rawValue) {
        // The name tells the two forms apart: SMALL for a switch-off/switch-on pair, PIPE_BURST
        // for a single factor.
        super(SelectableThreshold.class.getSimpleName(), EnumQuantity.SMALL.name(), switchOff, switchOn);
        // The array is cloned, so later changes to the caller's varargs array do not affect the
        // stored raw values.
        this.rawValue = rawValue == null ? null : rawValue.clone();
    }

    @SafeVarargs
    public SelectableThreshold(int factor, T... rawValue) {
        super(SelectableThreshold.class.getSimpleName(), EnumQuantity.PIPE_BURST.name(), Integer.toString(factor));
        this.rawValue = rawValue == null ? null : rawValue.clone();
    }

    /**
     * @return true if the given value is one of the raw values (identity comparison)
     */
    public boolean matchRawValue(T tArray) {
        // The comparison is by reference. Boxed values that are equal but are distinct objects do
        // not match.
        for (T t : rawValue) {
            if (t == tArray) {
                return true;
            }
        }
        return false;
    }

    /**
     *
     * @return last raw value or null if none
     */
    public T getRawValue() {
        // When several raw values are given, the last one is the one returned.
        return this.rawValue == null || this.rawValue.length == 0 ? null : this.rawValue[this.rawValue.length - 1];
    }
}
