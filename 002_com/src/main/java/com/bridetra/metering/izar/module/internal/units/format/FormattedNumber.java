/*
 * Holds a Double with a NumberFormat and DecimalFormatSymbols for LocaleConfig.INSTANCE.locale,
 * both built at construction. The fraction digits, rounding and grouping fixed at construction
 * govern every later toString call. Every constructor chains into the five-argument one, which
 * clamps the digit counts. The Number accessors return zero for a null value, create carries the
 * settings over to a new value, and equals and hashCode compare value, format and symbols
 * together.
 */
package com.bridetra.metering.izar.module.internal.units.format;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.IDmNumber;
import com.bridetra.metering.izar.module.internal.units.locale.LocaleConfig;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class FormattedNumber extends Number implements IDmNumber, Comparable {
    /**
     * This is null only when a caller passes null to a public Double constructor; toString then
     * gives "" and the numeric accessors give zero.
     */
    private Double value;
    private NumberFormat format;
    private DecimalFormatSymbols symbols;

    public FormattedNumber() {
        // Zero with no fraction digits, no grouping and HALF_UP, so toString prints "0".
        this((Double) 0.0, 0, false, RoundingMode.HALF_UP);
    }

    public FormattedNumber(int value) {
        this((Double) (double) value, 0, false, RoundingMode.HALF_UP);
    }

    @Override
    public IDmNumber create(Number value) {
        // With no fraction digits the new value is cut by intValue, e.g. 2.7 becomes 2; otherwise
        // it keeps the double and copies both digit limits, grouping and rounding.
        if(this.getValidDigits()==0) {
            return new FormattedNumber(value.intValue(),this.format.isGroupingUsed(),this.format.getRoundingMode());
        } else {
            return new FormattedNumber(Double.valueOf(value.doubleValue()), this.getValidDigits(), this.getMinDigits(), this.format.isGroupingUsed(), this.format.getRoundingMode());
        }
    }


    private FormattedNumber(int value, boolean isGroupingUsed, RoundingMode roundingMode) {
        this((Double) (double) value, 0, isGroupingUsed, roundingMode);
    }

    public FormattedNumber(Double value, int validDigits) {
        this(value, validDigits, Boolean.FALSE, RoundingMode.HALF_UP);
    }

    private FormattedNumber(Double value, int maxFractionDigits, boolean isGroupingUsed, RoundingMode roundingMode) {
        this(value, maxFractionDigits, 0, isGroupingUsed, roundingMode);
    }

    public FormattedNumber(Double value, int maxFractionDigits, int minFractionDigits, boolean isGroupingUsed, RoundingMode roundingMode) {
        this.value = value;
        if (format == null) {
            this.format = NumberFormat.getInstance(LocaleConfig.INSTANCE.locale);
        }
        // Min is set before max because lowering max below min drags min down too: min 3 with max
        // 2 ends with both at 2. Max is capped at 16, so 20 becomes 16.
        this.format.setMinimumFractionDigits(Math.max(0, minFractionDigits));
        this.format.setMaximumFractionDigits(Math.min(16, maxFractionDigits));
        // HALF_UP with two digits formats 0.125 as 0.13, where HALF_EVEN would give 0.12.
        this.format.setRoundingMode(roundingMode);
        this.format.setGroupingUsed(isGroupingUsed);
        // The symbols take part only in equals and hashCode; formatting uses format alone.
        if (this.symbols == null) {
            this.symbols = new DecimalFormatSymbols(LocaleConfig.INSTANCE.locale);
        }
    }

    @Override
    public final int getMinDigits() {
        return this.format.getMinimumFractionDigits();
    }

    @Override
    public final int getValidDigits() {
        return this.format.getMaximumFractionDigits();
    }

    /**
     * Truncates toward zero, e.g. -2.7 gives -2.
     */
    @Override
    public int intValue() {
        return this.value == null ? 0 : this.value.intValue();
    }

    @Override
    public long longValue() {
        return this.value == null ? 0L : this.value.longValue();
    }

    @Override
    public float floatValue() {
        return this.value == null ? 0.0F : this.value.floatValue();
    }

    @Override
    public double doubleValue() {
        return this.value == null ? 0.0D : this.value.doubleValue();
    }

    @Override
    public String toString() {
        // Uses the locale fixed at construction, e.g. 1234.5 with two digits and grouping gives
        // "1.234,5" in a German locale.
        return this.getValue() == null ? "" : this.format.format(this.getValue());
    }

    @Override
    public String toString(final Locale locale) {
        // The digits, rounding and grouping of toString(), in the given locale.
        if (this.getValue() == null) {
            return "";
        }
        // A fresh format on each call leaves this.format untouched.
        final NumberFormat localeFormat = NumberFormat.getInstance(locale);
        localeFormat.setMinimumFractionDigits(this.format.getMinimumFractionDigits());
        localeFormat.setMaximumFractionDigits(this.format.getMaximumFractionDigits());
        localeFormat.setRoundingMode(this.format.getRoundingMode());
        localeFormat.setGroupingUsed(this.format.isGroupingUsed());
        return localeFormat.format(this.getValue());
    }

    @Override
    public BigDecimal getValueHighprecision() {
        // The value is held as a Double only.
        return this.value == null ? null : new BigDecimal(this.value.doubleValue());
    }

    @Override
    public boolean isHighPrecision() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        // The result is true only when value, format and symbols all match, so equal values with
        // different digit settings or locales are unequal. Double.equals treats NaN as equal to
        // NaN and 0.0 as unequal to -0.0.
        if (o == this) {
            return true;
        } else if (!(o instanceof FormattedNumber)) {
            return false;
        } else {
            FormattedNumber other = (FormattedNumber) o;
            if (!(this instanceof FormattedNumber)) {
                return false;
            } else {
                label58:
                {
                    // Leaving the labelled block by break means the values matched; falling
                    // through to return false means they differ.
                    Double this$value = this.getValue();
                    Double other$value = other.getValue();
                    if (this$value == null) {
                        if (other$value == null) {
                            break label58;
                        }
                    } else if (this$value.equals(other$value)) {
                        break label58;
                    }

                    return false;
                }

                NumberFormat this$format = this.format;
                NumberFormat other$format = other.format;
                if (this$format == null) {
                    if (other$format != null) {
                        return false;
                    }
                } else if (!this$format.equals(other$format)) {
                    return false;
                }

                DecimalFormatSymbols this$symbols = this.symbols;
                DecimalFormatSymbols other$symbols = other.symbols;
                if (this$symbols == null) {
                    if (other$symbols != null) {
                        return false;
                    }
                } else if (!this$symbols.equals(other$symbols)) {
                    return false;
                }

                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        // Mixes the same three fields as equals, with multiplier 59 and 43 for null, so equal
        // objects get equal hashes.
        int result = 1;
        Double $value = this.getValue();
        result = result * 59 + ($value == null ? 43 : $value.hashCode());
        NumberFormat $format = this.format;
        result = result * 59 + ($format == null ? 43 : $format.hashCode());
        DecimalFormatSymbols $symbols = this.symbols;
        result = result * 59 + ($symbols == null ? 43 : $symbols.hashCode());
        return result;
    }

    @Override
    public Double getValue() {
        return this.value;
    }

    /**
     * Only the values are compared: a null value sorts below a set one, a null argument sorts
     * below a set value, and a non-FormattedNumber argument throws ClassCastException. Two numbers
     * can therefore compare as 0 yet be unequal under equals.
     */
    @Override
    public int compareTo(Object o) {
        FormattedNumber f = (FormattedNumber) o;
        return this.value == null ? (f != null && f.getValue() == null ? 0 : -1) : (f == null ? 1 : (f.getValue() == null ? 1 : this.value.compareTo(f.getValue())));
    }
}
