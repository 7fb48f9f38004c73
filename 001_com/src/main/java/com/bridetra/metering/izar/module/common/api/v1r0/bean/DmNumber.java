package com.bridetra.metering.izar.module.common.api.v1r0.bean;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds a Double and, optionally, a BigDecimal. A non-null BigDecimal marks the number as high
 * precision and takes priority in every conversion and in toString. Minimum and valid fraction
 * digits, grouping and rounding are stored only in numberFormat, so equals and hashCode compare
 * them through the format.
 */
@SuppressWarnings({"serial", "PMD"})
@ApiBeanMarker
public class DmNumber extends Number implements IDmNumber, Comparable<DmNumber> {

    /**
     * Serial UID.
     */
    private static final long serialVersionUID = 4764340341480651667L;

    /**
     * The highest number of fraction digits that can be stored in the value without losing valid digits.
     * <b>Value types are all lower than that and can then be used directly.</b>
     */
    private static final int FRACTION_MAX_DIGITS = 16;

    /**
     * The lowest number of fraction digit that can mark a value to have few digits.
     */
    private static final int FRACTION_MIN_DIGITS = 0;

    /**
     * The number value.
     */
    protected Double value;

    /**
     * The high precision number value.
     */
    protected BigDecimal highPrecisionValue;

    /**
     * The number format.
     */
    private NumberFormat numberFormat;

    /**
     * The decimal format symbols.
     */
    private DecimalFormatSymbols decimalFormat;

    /**
     * The Locale used for this number format.
     */
    private static Locale locale = Locale.getDefault();

    /**
     * Creates a IDmNumberImpl specifying the value to 0.0 and without fraction digits and with rounding {@code HALF_UP}.
     */
    public DmNumber() {
        this(0.0d, 0, false, RoundingMode.HALF_UP);
    }

    /**
     * Creates a IDmNumberImpl specifying the value to i and without fraction digits and with rounding {@code HALF_UP}.
     *
     * @param i the int representing the value.
     */
    public DmNumber(final int i) {
        this(Double.valueOf(i), 0, false, RoundingMode.HALF_UP);
    }

    /**
     * Creates a IDmNumberImpl specifying the {@code String} value to set. The number of fraction digits is taken from the
     * characters following the '.' separator.
     *
     * @param val the {@code String} representing the value.
     */
    public DmNumber(final String val) {
        // Builds with a null value first so numberFormat exists before setStringValue adjusts its
        // fraction digits; setStringValue would fail on a null format.
        this((Double) null, 0);
        setStringValue(val);
    }

    /**
     * Creates a IDmNumberImpl specifying the {@code String} value to set and the number of fraction digits to take into account.
     *
     * @param val       the {@code String} representing the value.
     * @param valDigits the number of fraction digits to take into account.
     */
    public DmNumber(final String val, final int valDigits) {
        // Same setup; valDigits both seeds the format and limits the digits taken from the text.
        this((Double) null, valDigits);
        setStringValue(val, valDigits);
    }

    /**
     * Creates a IDmNumberImpl specifying the int value and without fraction digits.
     *
     * @param val         the int representing the value.
     * @param groupingUsed {@code true} if grouping is used, {@code false} otherwise.
     * @param roundMode   the rounding mode.
     */
    public DmNumber(final int val, final boolean groupingUsed, final RoundingMode roundMode) {
        this(Double.valueOf(val), 0, groupingUsed, roundMode);
    }

    /**
     * Creates a IDmNumberImpl specifying the {@code Double} value to set and the {@code valid} digits, without grouping and with
     * rounding {@code HALF_UP}.
     *
     * @param val       the {@code Double} representing the value.
     * @param valDigits the number of valid fraction digits.
     */
    public DmNumber(final Double val, final int valDigits) {
        this(val, valDigits, false, RoundingMode.HALF_UP);
    }

    /**
     * Creates a IDmNumberImpl specifying the {@code Double} value to set and the {@code valid} digits.
     *
     * @param val         the {@code Double} representing the value.
     * @param valDigits   the number of valid fraction digits.
     * @param roundMode   the rounding mode.
     * @param groupingUsed {@code true} if grouping is used, {@code false} otherwise.
     */
    public DmNumber(final Double val, final int valDigits, final boolean groupingUsed, final RoundingMode roundMode) {
        this(val, valDigits, 0, groupingUsed, roundMode);
    }

    /**
     * Creates a IDmNumberImpl specifying the {@code BigDecimal} value to set and the {@code valid} / {@code min} digits.
     *
     * @param value       the {@code BigDecimal} representing the value.
     * @param valDigits   the number of valid fraction digits.
     * @param minDigits   the number of minimum fraction digits.
     * @param groupingUsed {@code true} if grouping is used, {@code false} otherwise.
     * @param roundMode   the rounding mode.
     */
    public DmNumber(final BigDecimal value, final int valDigits, final int minDigits, final boolean groupingUsed, final RoundingMode roundMode) {
        // A null BigDecimal leaves both fields null, so the number reads as zero and prints as an
        // empty string.
        if (value == null) {
            this.value = null;
            highPrecisionValue = null;
        } else {
            // The double copy is kept alongside the BigDecimal because compareTo reads the Double
            // field.
            this.value = value.doubleValue();
            this.highPrecisionValue = value;
        }
        initNumberFormat(minDigits, valDigits, groupingUsed, roundMode);
    }

    /**
     * Creates a IDmNumberImpl specifying the {@code Double} value to set and the {@code valid} / {@code min} digits.
     *
     * @param value       the {@code Double} representing the value.
     * @param valDigits   the number of valid fraction digits.
     * @param minDigits   the number of minimum fraction digits.
     * @param groupingUsed {@code true} if grouping is used, {@code false} otherwise.
     * @param roundMode   the rounding mode.
     */
    public DmNumber(final Double value, final int valDigits, final int minDigits, final boolean groupingUsed, final RoundingMode roundMode) {
        // Starts without a BigDecimal; initNumberFormat still creates one when more than 16
        // fraction digits are requested.
        this.value = value;
        highPrecisionValue = null;

        initNumberFormat(minDigits, valDigits, groupingUsed, roundMode);
    }

    /**
     * Creates a IDmNumberImpl specifying the {@code float} value to set and the {@code valid} / {@code min} digits.
     *
     * @param val         the {@code float} representing the value.
     * @param valDigits   the valid number of fraction digits.
     * @param groupingUsed {@code true} if grouping is used, {@code false} otherwise.
     * @param roundMode   the rounding mode.
     */
    public DmNumber(final float val, final int valDigits, final boolean groupingUsed, final RoundingMode roundMode) {
        // The widening cast keeps the float's binary value: 0.1f becomes 0.10000000149011612,
        // unlike the Float.toString route below.
        value = (double) val;
        initNumberFormat(0, valDigits, groupingUsed, roundMode);
    }

    /**
     * Creates a IDmNumberImpl specifying the {@code float} value to set and the {@code valid} / {@code min} digits
     * by converting the float value into double by using its string representation.
     *
     * @param val         the {@code float} representing the value.
     * @param valDigits   the valid number of fraction digits.
     */
    public DmNumber(final float val, final int valDigits) {
        // Going through Float.toString keeps the short decimal form, so 0.1f becomes 0.1 here.
        this(Double.valueOf(Float.toString(val)), valDigits, false, RoundingMode.HALF_UP);
    }

    // With zero valid digits the result is an integer number and minimum digits are dropped; for a
    // Double, intValue truncates, so 2.7 becomes 2. Otherwise a BigDecimal keeps high precision
    // and any other Number goes through double. Grouping and rounding mode are copied in all
    // cases.
    @Override
    public IDmNumber create(final Number val) {
        if (getValidDigits() == 0) {
            return new DmNumber(val.intValue(), isGroupingUsed(), getRoundingMode());
        } else if (val instanceof BigDecimal) {
            return new DmNumber((BigDecimal) val, getValidDigits(), getMinDigits(), isGroupingUsed(), getRoundingMode());
        } else {
            return new DmNumber(val.doubleValue(), getValidDigits(), getMinDigits(), isGroupingUsed(), getRoundingMode());
        }
    }

    /**
     * Sets the {@code String} value to set.
     *
     * @param val the {@code String} representing the value.
     */
    public final void setStringValue(final String val) {
        // -1 tells the three-argument version to count the fraction digits from the text.
        setStringValue(val, -1);
    }

    /**
     * Sets the {@code String} value to set and the number of fraction digits to be taken into account.
     *
     * @param val       the {@code String} representing the value.
     * @param valDigits the number of fraction digits to be taken into account.
     */
    public final void setStringValue(final String val, final int valDigits) {
        setStringValue(val, valDigits, '.');
    }

    /**
     * Sets the {@code String} value to set and the number of fraction digits to be taken into account.
     *
     * @param str       the {@code String} representing the value.
     * @param valDigits the number of fraction digits to be taken into account.
     * @param sep       used as separator between fraction digits and the rest of the number.
     */
    public void setStringValue(final String str, final int valDigits, final char sep) {
        // Null or empty text clears the Double value and leaves the format settings untouched.
        if (StringUtils.isEmpty(str)) {
            value = null;
            highPrecisionValue = null;
            return;
        }

        final int comma;
        // No separator means a format with zero fraction digits.
        if ((comma = str.indexOf(sep)) < 0) {
            setFractionDigits(0, 0);
            // Double parsing throws NumberFormatException on text that is not a valid double
            // literal.
            setValue(new Double(str));
            return;
        }
        // A negative valDigits counts the characters after the separator: "12.345" has length 6
        // and the separator at 2, so 6 - 1 - 2 = 3 digits. A non-negative valDigits wins, while
        // the full parsed value is still stored.
        final int fracDigits = valDigits >= 0 ? valDigits : str.length() - 1 - comma;
        setFractionDigits(0, fracDigits);
        if (fracDigits > FRACTION_MAX_DIGITS) {
            setValueHighPrecision(new BigDecimal(str));
        } else {
            setValue(new Double(str));
        }
    }

    /**
     * Set whether or not grouping will be used in this format.
     *
     * @param mode {@code true} if grouping is used, {@code false} otherwise.
     */
    public void setGroupingUsed(final boolean mode) {
        numberFormat.setGroupingUsed(mode);
    }

    /**
     * Indicates whether grouping will be used in this format.
     *
     * @return {@code true} if grouping is used, {@code false} otherwise.
     * @see #setGroupingUsed
     */
    public boolean isGroupingUsed() {
        // Grouping lives only in numberFormat; there is no separate field.
        return numberFormat.isGroupingUsed();
    }

    /**
     * Sets the {@code RoundingMode} used in this {@code IDmNumberImpl}.
     *
     * @param roundMode set the {@code RoundingMode} to use.
     */
    public void setRoundingMode(final RoundingMode roundMode) {
        numberFormat.setRoundingMode(roundMode);
    }

    /**
     * Gets the {@code RoundingMode} used in this {@code IDmNumberImpl}.
     *
     * @return the {@code RoundingMode} used for this {@code IDmNumberImpl}.
     * @see #setRoundingMode(RoundingMode)
     */
    public RoundingMode getRoundingMode() {
        return numberFormat.getRoundingMode();
    }

    // The format and symbols are created once, from the static locale current at that moment;
    // later setLocale calls do not affect this instance. numberFormat must exist before
    // setFractionDigits runs.
    private void initNumberFormat(final int minDigits, final int valDigits, final boolean groupingUsed, final RoundingMode roundingMode) {
        if (numberFormat == null) {
            numberFormat = NumberFormat.getInstance(getLocale());
        }
        setFractionDigits(minDigits, valDigits);
        numberFormat.setRoundingMode(roundingMode);
        numberFormat.setGroupingUsed(groupingUsed);

        if (decimalFormat == null) {
            decimalFormat = new DecimalFormatSymbols(getLocale());
        }
    }

    // The maximum is the larger of min and valid, so the format never gets min above max, and both
    // are floored at zero: min 2 with valid 1 gives 2 and 2, and min -1 with valid 3 gives 0 and
    // 3.
    private void setFractionDigits(final int minDigits, final int valDigits) {
        final int maxDigits;
        if (minDigits > valDigits) {
            maxDigits = minDigits;
        } else {
            maxDigits = valDigits;
        }
        final int min = Math.max(FRACTION_MIN_DIGITS, minDigits);
        final int max = Math.max(FRACTION_MIN_DIGITS, maxDigits);

        // A double holds only about 15 to 17 significant digits, so above 16 fraction digits a
        // non-null value is copied into a BigDecimal via its Double.toString form; an existing
        // BigDecimal is kept as is.
        if (!isHighPrecision() && value != null && (min > FRACTION_MAX_DIGITS || max > FRACTION_MAX_DIGITS)) {
            highPrecisionValue = BigDecimal.valueOf(value);
        }
        numberFormat.setMinimumFractionDigits(min);
        numberFormat.setMaximumFractionDigits(max);
    }

    /**
     * Returns the minimum number of digits allowed in the fraction portion of a number of this IDmNumberImpl.
     *
     * @return The minimum number of fraction digits..
     * @see java.text.NumberFormat#getMinimumFractionDigits()
     */
    @Override
    public final int getMinDigits() {
        return numberFormat.getMinimumFractionDigits();
    }

    /**
     * Returns the maximum number of digits allowed in the fraction portion of a number of this IDmNumberImpl.
     *
     * @return The maximum number of fraction digits..
     * @see java.text.NumberFormat#getMaximumFractionDigits()
     */
    @Override
    public final int getValidDigits() {
        // Valid digits are the format's maximum fraction digits.
        return numberFormat.getMaximumFractionDigits();
    }

    /**
     * Returns the value of the specified number as an {@code int}, which may involve rounding or truncation.
     *
     * @return the numeric value represented by this object after conversion to type {@code int}.
     */
    @Override
    public int intValue() {
        // The BigDecimal takes priority when present; a null value reads as zero here and in the
        // other conversions.
        if(isHighPrecision()) {
            return highPrecisionValue.intValue();
        }
        return value == null ? 0 : value.intValue();
    }

    /**
     * Returns the value of the value as a {@code long}, which may involve rounding or truncation.
     *
     * @return the numeric value represented by this object after conversion to type {@code long}.
     */
    @Override
    public long longValue() {
        if(isHighPrecision()) {
            return highPrecisionValue.longValue();
        }
        return value == null ? 0l : value.longValue();
    }

    /**
     * Returns the {@code value} as a {@code float}, which may involve rounding.
     *
     * @return the numeric value represented by this object after conversion to type {@code float}.
     */
    @Override
    public float floatValue() {
        if(isHighPrecision()) {
            return highPrecisionValue.floatValue();
        }
        return value == null ? 0.0f : value.floatValue();
    }

    /**
     * Returns the {@code value} as a {@code double}, which may involve rounding.
     *
     * @return the numeric value represented by this object after conversion to type {@code double}.
     */
    @Override
    public double doubleValue() {
        if(isHighPrecision()) {
            return highPrecisionValue.doubleValue();
        }
        return value==null?0.0d:value.doubleValue();
    }

    /**
     * Returns the String representation of this class.
     *
     * @return the String representation of this class.
     * @see #toString(Locale)
     */
    @Override
    public String toString() {
        // Output follows the locale captured at creation and the stored rounding: with 2 valid
        // digits and HALF_UP, 1.125 prints as 1.13 in an English locale. A null value gives an
        // empty string.
        final String str;
        if(isHighPrecision()) {
            str = getNumberFormat().format(highPrecisionValue);
        } else if (getValue() == null) {
            str = "";
        } else {
            str = getNumberFormat().format(value);
        }
        return str;
    }

    /**
     * Returns the String representation of this class regarding the specified {@code Locale}.
     *
     * @return the String representation of this class regarding the specified {@code Locale}.
     * @see #toString()
     */
    @Override
    public String toString(final Locale locale) {
        // Copies grouping, rounding and digit limits into a fresh format for the given locale on
        // each call, leaving this instance's format unchanged; a null value gives an empty string.
        final String str;
        if (isHighPrecision() || getValue() != null) {
            final NumberFormat instance = getNumberFormat();
            final NumberFormat localeInstance = NumberFormat.getInstance(locale);
            localeInstance.setGroupingUsed(instance.isGroupingUsed());
            localeInstance.setRoundingMode(instance.getRoundingMode());
            localeInstance.setMinimumFractionDigits(instance.getMinimumFractionDigits());
            localeInstance.setMaximumFractionDigits(instance.getMaximumFractionDigits());
            if(isHighPrecision()) {
                str = localeInstance.format(highPrecisionValue);
            } else {
                str = localeInstance.format(value);
            }
        } else {
            str = "";
        }
        return str;
    }

    /**
     * Compares this value with the specified value.
     *
     * @param value the value to be compared with.
     * @return -1 if this value is lower than the specified value,
     * 0 if this value is equals to the specified value,
     * 1 if this value is greater than the specified value.
     */
    @Override
    public int compareTo(final DmNumber value) {
        // A null argument or null value sorts first, and two nulls compare equal. BigDecimals are
        // compared only when both sides are high precision; otherwise the Double fields are
        // compared, where -0.0 sorts below 0.0 and NaN above everything.
        if (value != null && value.value != null) {
            if (this.value == null) {
                return -1;
            }

            if(isHighPrecision() && value.isHighPrecision()) {
                return this.highPrecisionValue.compareTo(value.highPrecisionValue);
            }

            return this.value.compareTo(value.value);
        }
        // Reached when the argument or its Double is null.
        return this.value == null ? 0 : 1;
    }

    /**
     * Sets the value.
     *
     * @param value dedicated value to be hold in a {@code BigDecimal} object.
     */
    public void setValueHighPrecision(final BigDecimal value) {
        // Keeps both fields in step; a null argument throws NullPointerException.
        this.value = value.doubleValue();
        highPrecisionValue = value;
    }

    /**
     * Sets the value.
     *
     * @param value dedicated value to be hold in a {@code Double} object.
     */
    public void setValue(final Double value) {
        // Dropping the BigDecimal makes the Double authoritative again.
        this.value = value;
        highPrecisionValue = null;
    }

    /**
     * Gets the value.
     *
     * @return the value regarding the format and the rounding mode.
     */
    @Override
    public Double getValue() {
        if(isHighPrecision()) {
            return highPrecisionValue.doubleValue();
        }
        return value;
    }

    @Override
    public BigDecimal getValueHighprecision() {
        if(isHighPrecision()) {
            return highPrecisionValue;
        }
        // Without a BigDecimal the exact binary value is returned: 0.1 becomes
        // 0.1000000000000000055511151231257827021181583404541015625. A null value throws
        // NullPointerException.
        return new BigDecimal(value.doubleValue());
    }

    @Override
    public boolean isHighPrecision() {

        return highPrecisionValue != null;
    }

    @SuppressWarnings("PMD.CyclomaticComplexity")
    @Override
    public boolean equals(final Object o) {
        // Equality includes the format, so equal values with different digits, grouping or
        // rounding differ; BigDecimal.equals also counts scale, so 1.0 and 1.00 differ.
        if (o == this) return true;
        if (!(o instanceof DmNumber)) return false;
        final DmNumber other = (DmNumber) o;
        // canEqual lets a subclass refuse equality with a plain DmNumber in both directions.
        if (!other.canEqual(this)) return false;

        final Object this$value = getValue();
        final Object other$value = other.getValue();
        if (this$value == null ? other$value != null : !this$value.equals(other$value)) return false;

        final Object this$highPrecisionValue = this.highPrecisionValue;
        final Object other$highPrecisionValue = other.highPrecisionValue;
        if (this$highPrecisionValue == null ? other$highPrecisionValue != null : !this$highPrecisionValue.equals(other$highPrecisionValue))
            return false;

        final Object this$numberFormat = getNumberFormat();
        final Object other$numberFormat = other.getNumberFormat();
        if (this$numberFormat == null ? other$numberFormat != null : !this$numberFormat.equals(other$numberFormat)) return false;

        final Object this$decimalFormat = this.decimalFormat;
        final Object other$decimalFormat = other.decimalFormat;
        //noinspection SimplifiableIfStatement
        if (this$decimalFormat == null ? other$decimalFormat != null : !this$decimalFormat.equals(other$decimalFormat)) return false;

        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof DmNumber;
    }

    @SuppressWarnings("PMD")
    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal numbers hash alike.
        final int PRIME = 59;
        int result = 1;
        final Object $value = getValue();
        result = result * PRIME + ($value == null ? 43 : $value.hashCode());
        final Object $highPrecisionValue = this.highPrecisionValue;
        result = result * PRIME + ($highPrecisionValue == null ? 43 : $highPrecisionValue.hashCode());
        final Object $numberFormat = getNumberFormat();
        result = result * PRIME + ($numberFormat == null ? 43 : $numberFormat.hashCode());
        final Object $decimalFormat = this.decimalFormat;
        result = result * PRIME + ($decimalFormat == null ? 43 : $decimalFormat.hashCode());
        return result;
    }

    protected NumberFormat getNumberFormat() {
        return this.numberFormat;
    }

    // Shared by all instances; read only when an instance builds its format and symbols.
    public static Locale getLocale() {
        return locale;
    }

    // Affects only instances created afterwards; existing ones keep their format.
    public static void setLocale(final Locale locale) {
        DmNumber.locale = locale;
    }
}
