/*
 * Wraps any Number together with its own NumberFormat, so the quantity can act as a Number and
 * also print itself with a set count of fraction digits. The constructors chain down to the
 * six-argument one, which stores the value and builds the formatter for the given locale. Digit
 * limits, rounding and grouping live only in that formatter, and the digit getters read them back
 * from it. Numeric conversions treat a null value as zero and toString treats it as an empty
 * string, while equality covers both the value and the formatter settings.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.bean.data;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

@ApiBeanMarker
public class QuantityNumber<T extends Number> extends Number {

    /**
     * SUID.
     */
    private static final long serialVersionUID = 4764340341480651667L;

    /** the max number of digits. */
    private static final int FRACTION_MAX_DIGITS = 16;

    /** value. */
    protected T value;

    /** Java utility class for Number formatting. */
    private NumberFormat numberFormat;

    /**
     * Uses no grouping and HALF_UP rounding, and passes validDigits as both minimum and maximum,
     * so with 2 digits and an English locale 2 prints as "2.00" and 3.14159 as "3.14".
     */
    public QuantityNumber(T value, int validDigits, Locale locale) {
        this(value, validDigits, false, RoundingMode.HALF_UP, locale);
    }

    public QuantityNumber(T value, int validDigits, boolean groupingUsed, RoundingMode roundingMode, Locale locale) {
        this(value, validDigits, validDigits, groupingUsed, roundingMode, locale);
    }

    /**
     * minDigits and validDigits are passed in swapped positions to match the (min, max) parameter
     * order of initNumberFormat.
     */
    public QuantityNumber(T value, int validDigits, int minDigits, boolean groupingUsed, RoundingMode roundingMode,
            Locale locale) {
        this.value = value;
        this.initNumberFormat(minDigits, validDigits, groupingUsed, roundingMode, locale);
    }

    private void initNumberFormat(int minDigits, int maxDigits, boolean groupingUsed, RoundingMode roundingMode,
            Locale locale) {
        if(this.numberFormat == null) {
            this.numberFormat = NumberFormat.getInstance(locale);
        }
        // The formatter is created first, so it is not null when the fraction digits, rounding and
        // grouping are applied to it.
        this.setFractionDigits(minDigits, maxDigits);
        this.numberFormat.setRoundingMode(roundingMode);
        this.numberFormat.setGroupingUsed(groupingUsed);
    }

    private void setFractionDigits(int minDigits, int maxDigits) {
        // The minimum is set before the maximum, because NumberFormat lowers the minimum when a
        // smaller maximum is set afterwards; min 20 and max 20 therefore end as 16 and 16. A
        // negative minimum becomes 0.
        this.numberFormat.setMinimumFractionDigits(Math.max(0, minDigits));
        this.numberFormat.setMaximumFractionDigits(Math.min(QuantityNumber.FRACTION_MAX_DIGITS, maxDigits));
    }

    /**
     * Reports the formatter's effective value after clamping, not the constructor argument.
     */
    public final int getMinDigits() {
        return this.numberFormat.getMinimumFractionDigits();
    }

    public final int getValidDigits() {
        return this.numberFormat.getMaximumFractionDigits();
    }

    @Override
    public int intValue() {
        return (this.value == null ? 0 : this.value.intValue());
    }

    @Override
    public long longValue() {
        return (this.value == null ? 0L : this.value.longValue());
    }

    @Override
    public float floatValue() {
        return (this.value == null ? 0.0f : this.value.floatValue());
    }

    @Override
    public double doubleValue() {
        return (this.value == null ? 0.0 : this.value.doubleValue());
    }

    @Override
    public String toString() {
        // Formatting uses this instance's own formatter, so the text depends on the locale and
        // digit limits chosen at construction; a null value gives "" rather than "null".
        return (this.getValue() == null ? "" : this.getNumberFormat().format(this.getValue()));
    }

    @Override
    public boolean equals(final Object o) {
        if(o == this) {
            return true;
        }
        if(!(o instanceof QuantityNumber)) {
            return false;
        }
        QuantityNumber<?> other = (QuantityNumber<?>) o;
        // canEqual lets a subclass that overrides it refuse equality with a plain QuantityNumber,
        // which keeps equals symmetric.
        if(!other.canEqual(this)) {
            return false;
        }
        Number value = this.getValue();
        Number value2 = other.getValue();
        if((value == null) ? (value2 != null) : !value.equals(value2)) {
            return false;
        }
        // The formatter takes part in equality, so the same value built once with 2 and once with
        // 3 valid digits gives two unequal objects.
        NumberFormat numberFormat = this.getNumberFormat();
        NumberFormat numberFormat2 = other.getNumberFormat();
        if((numberFormat == null) ? (numberFormat2 != null) : !numberFormat.equals(numberFormat2)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof QuantityNumber;
    }

    @Override
    public int hashCode() {
        int result = 1;
        Number value = this.getValue();
        // Combines the same two fields as equals, with 43 used for null, so equal objects hash
        // alike.
        result = result * 59 + (value == null ? 43 : value.hashCode());
        NumberFormat numberFormat = this.getNumberFormat();
        result = result * 59 + (numberFormat == null ? 43 : numberFormat.hashCode());
        return result;
    }

    /**
     * Gets the value
     * 
     * @return the value
     */
    public T getValue() {
        return this.value;
    }

    /**
     * Sets the value
     * 
     * @param value
     *            value to set
     */
    public void setValue(T value) {
        // Replacing the value keeps the formatter settings chosen at construction.
        this.value = value;
    }

    /**
     * Gets the numberFormat
     * 
     * @return the numberFormat
     */
    protected NumberFormat getNumberFormat() {
        return this.numberFormat;
    }

}
