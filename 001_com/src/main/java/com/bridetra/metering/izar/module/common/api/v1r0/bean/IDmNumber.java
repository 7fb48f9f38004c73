package com.bridetra.metering.izar.module.common.api.v1r0.bean;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * This interface declares all the needed methods to represent and handle dedicated number format meant to be used for number representation in the
 * module - headend communication's interface. <br>
 * The interface is formatted like a {@link java.text.NumberFormat} class because it handles {@code Double} values and the {@link #toString(Locale)}
 * method returns a {@code String} formatted in the same way as the {@link java.text.NumberFormat} class.
 *
 * @see Number
 * @see java.text.DecimalFormat
 */
@Deprecated
@ApiBeanMarker
public interface IDmNumber
{
    /**
     * Gets the value.
     *
     * @return the value regarding the format and the rounding mode.
     */
    Double getValue();

    /**
     * Gets the Value as a BigDecimal.
     *
     * @return the value as BigDecimal object.
     */
    BigDecimal getValueHighprecision();

    /**
     * Indicates whether the value is held with high precision.
     *
     * @return {@code true} if a high precision value is held, {@code false} otherwise.
     */
    boolean isHighPrecision();

    /**
     * Returns the value of the value as a {@code double}, which may involve rounding.
     *
     * @return the numeric value represented by this object after conversion to type {@code double}.
     */
    double doubleValue();

    /**
     * Returns the value of the specified number as an {@code int}, which may involve rounding or truncation.
     *
     * @return the numeric value represented by this object after conversion to type {@code int}.
     */
    int intValue();

    /**
     * Returns the value of the value as a {@code long}, which may involve rounding or truncation.
     *
     * @return the numeric value represented by this object after conversion to type {@code long}.
     */
    long longValue();

    /**
     * Returns the {@code value} as a {@code float}, which may involve rounding.
     *
     * @return the numeric value represented by this object after conversion to type {@code float}.
     */
    float floatValue();

    /**
     * Returns the correspondent {@code IDmNumberImpl} value.
     *
     * @param val representing the new value.
     * @return the correspondent {@code IDmNumberImpl} value associated with the format and rounding mode.
     * @deprecated this method is to be replaced by a factory that will load dedicated {@code IDmNumber} implementation.
     */
    @Deprecated
    IDmNumber create(final Number val);


    /**
     * Returns the String representation of this class.
     *
     * @return the String representation of this class.
     * @see #toString(Locale)
     */
    @Override
    String toString();

    /**
     * Returns the String representation of this class regarding the specified {@code Locale}.
     *
     * @return the String representation of this class regarding the specified {@code Locale}.
     * @see #toString()
     */
    String toString(final Locale locale);

    /**
     * Returns the minimum number of digits allowed in the fraction portion of a number of this IDmNumberImpl.
     *
     * @return The minimum number of fraction digits.
     * @see java.text.NumberFormat#getMinimumFractionDigits()
     */
    int getMinDigits();

    /**
     * Returns the maximum number of digits allowed in the fraction portion of a number of this IDmNumberImpl.
     *
     * @return The maximum number of fraction digits.
     * @see java.text.NumberFormat#getMaximumFractionDigits()
     */
    int getValidDigits();
}
