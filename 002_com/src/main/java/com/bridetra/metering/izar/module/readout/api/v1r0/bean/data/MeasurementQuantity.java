package com.bridetra.metering.izar.module.readout.api.v1r0.bean.data;

import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumDataType;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;

import java.math.BigInteger;

import javax.measure.Quantity;
import javax.measure.Unit;

import tec.units.ri.quantity.Quantities;

import org.apache.commons.lang3.StringUtils;

/**
 * Specific measurement data entry that represents an amount of a known quantity.<br>
 * The value may be given as an unscaled number together with a decimal factor (exponent of 10). A
 * negative factor translates into the precision (number of decimal digits), the unscaled value into
 * the numerator.<br>
 * Please note that you set a unit explicitly with any value-taking constructor of this class so
 * there is no default unit at all.
 */
public class MeasurementQuantity<Q extends Quantity<Q>, S extends ISemanticValue>
		extends AbstractMeasurementData<S>
{

	/**
	 * Stays null after the no-arg constructor and after the Number constructor given null.
	 * toString prints such a missing value as null.
	 */
	private Quantity<Q> value;
	private int factor;
	/**
	 * Set only by the long constructor with a negative factor, as the negated factor. All other
	 * constructors leave it 0.
	 */
	private int precision;

	// Constructors ------------------------------------------------------------------
	/**
	 * Constructs a new measurement data entry in a default state <i>but</i> of type
	 * {@link EnumDataType#QUANTITY} meaning it contains a certain amount of a known
	 * {@link Quantity}.
	 */
	public MeasurementQuantity()
	{
		super( EnumDataType.QUANTITY );
		// Neither amount nor unit aka NO defaults!
	}

	public MeasurementQuantity( Quantity<Q> quantity )
	{
		this();
		this.value = quantity;
	}

	/**
	 * Example: val 123 with factor 2 stores 12300. With factor -2 it stores an InternNumber worth
	 * 1.23 with precision 2. With factor 0 it stores 123 as a Long.
	 */
	public MeasurementQuantity( long val, int factor, Unit<Q> unit )
	{
		this(); // Skip amount and unit - defaults represent a no-value
		this.factor = factor;
		if(this.factor == 0)
		{
			// No float point based value, just pump the value as given
			this.value = Quantities.getQuantity( Long.valueOf( val ), unit );
		}
		else if(this.factor > 0)
		{
			// Without float point any additional decimal point translates positive into a real 'multiplication'
			final long valFactor = val * ((long)Math.pow(10, factor));
			this.value = Quantities.getQuantity( Long.valueOf( valFactor ), unit );
		}
		else
		{
			// Negative value tells us how much precision digits the value contains. This info is interpreted
			// by the following internal class upon return of the Number's Double value.
			this.precision=-this.factor;
			// The unscaled long is kept instead of a double, so toString prints the exact digits
			// rather than a binary approximation.
			this.value = Quantities.getQuantity( new MeasurementQuantity.InternNumber( val, this.precision ), unit );
		}
	}

	/**
	 * The value is scaled through a double, so digits beyond double precision are lost. For
	 * example, 12345 with factor -2 becomes 123.45. Precision stays 0 even for a negative factor.
	 */
	public MeasurementQuantity( BigInteger val, int factor, Unit<Q> unit )
	{
		this(); // Skip amount and unit - defaults represent a no-value
		this.factor = factor;
		this.value =
				Quantities.getQuantity( Double.valueOf( val.doubleValue()*Math.pow(10, factor)), unit );
	}

	public MeasurementQuantity( double val, int factor, Unit<Q> unit )
	{
		this(); // Skip amount and unit - defaults represent a no-value
		this.factor = factor;
		this.value=
				Quantities.getQuantity( Double.valueOf( val*Math.pow(10, factor)), unit );
	}

	/**
	 * Factor 0 keeps the caller's Number type. Any other factor stores a Double.
	 */
	public MeasurementQuantity( Number val, int factor, Unit<Q> unit )
	{
		this(); // Skip amount and unit - defaults represent a no-value

		// A null number leaves the entry without value and factor
		if(val != null)
		{
			this.factor = factor;
			if(this.factor == 0)
			{
				// No float point based value, just pump the value as given
				this.value = Quantities.getQuantity( val, unit );
			}
			else
			{
				this.value =
						Quantities.getQuantity( Double.valueOf( val.doubleValue()*Math.pow(10, factor)), unit );
			}
		}
	}

	public final Quantity<Q> getValue()
	{
		return this.value;
	}

	/**
	 * Sets the value of the instance.
	 *
	 * @param value
	 *            The amount of the quantity that we have to store.
	 */
	public final void setValue( Quantity<Q> value )
	{
		this.value = value;
	}

	/**
	 * Returns the value of an exponent of the decimal basis used to extract the real value from
	 * {@link #getValue()}<br>
	 * <b>Note:</b> This is <i>NOT</i> a (binary) exponent as known from IEEE754. A value of "0"
	 * means that no factor is to be used.
	 */
	public int getFactor()
	{
		return this.factor;
	}

	/**
	 * Sets the value of an exponent of the decimal basis used to back transform the real value
	 * representation from the measurement's {@link #getValue()}.<br>
	 * <b>Note:</b> This is <i>NOT</i> a (binary) exponent as known from IEEE754. A value of "0"
	 * means that no factor is to be used.
	 */
	public void setFactor( int factor )
	{
		this.factor = factor;
	}

	public int getPrecision()
	{
		return this.precision;
	}

	/**
	 * Sets the value derived for the number of the decimal-point precision based on a negative
	 * factor.
	 */
	public void setPrecision( int precision )
	{
		this.precision = precision;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		final StringBuilder rval = new StringBuilder( "{ " );

		// Only supers fields
		super.serializeToStr( rval );

		// A missing value is printed as null.
		if(this.value == null)
		{
			rval.append( ",\tvalue=null" );
		}
		else
		{
			rval.append( ",\tvalue=" ).append( this.value.getValue() ).append( this.value.getUnit().toString() );
		}

		rval.append( " }" );

		return rval.toString();
	}


	/**
	 * Custom number object to actually store the value {@link MeasurementQuantity} belongs to.
	 */
	public static final class InternNumber extends Number
	{
		private static final long serialVersionUID = -1646550634537216931L;

		/**
		 * The exact unscaled value is kept for toString. Both views are computed once in the
		 * constructor.
		 */
		private final long numerator;
		private final double valueDbl;
		private final long valueLng;
		private final int precision;

		public InternNumber( final long numerator, final int precision )
		{
			super();
			this.numerator = numerator;
			this.precision = precision;

			final double decimalFactor = Math.pow( 10, this.precision );
			this.valueDbl = this.numerator / decimalFactor;
			// Long division truncates toward zero. For example, numerator -1234 with precision 2
			// gives 12.34 negated as the double and -12 as the long.
			this.valueLng = this.numerator / ((long)decimalFactor);
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see java.lang.Number#doubleValue()
		 */
		@Override
		public final double doubleValue()
		{
			return this.valueDbl;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see java.lang.Number#floatValue()
		 */
		@Override
		public final float floatValue()
		{
			return (float)this.valueDbl;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see java.lang.Number#intValue()
		 */
		@Override
		public final int intValue()
		{
			// Values outside the int range lose their high bits in this cast.
			return (int)this.valueLng;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see java.lang.Number#longValue()
		 */
		@Override
		public final long longValue()
		{
			return this.valueLng;
		}

		/**
		 * Gets/returns a pretty print {@link #toString()} representation of the value of the instance
		 * including it's sign.
		 */
		@Override
		public final String toString()
		{
			final String rval;

			// The sign is handled separately because the integer part can be 0. For example,
			// numerator -5 with precision 2 has valueLng 0, yet prints "-0.05".
			if(this.numerator < 0)
			{
				rval = toString( Math.abs( this.numerator ), this.precision, Math.abs( this.valueLng ), "-" );
			}
			else
			{
				rval = toString( this.numerator, this.precision, this.valueLng, "" );
			}

			return rval;
		}

		/**
		 * Utility method to serialize an unscaled decimal value as a string of the form
		 * <code>sign + integer part + '.' + fraction digits</code>.
		 *
		 * @param numerator
		 *            The unscaled value; its last <code>precision</code> digits form the fraction.
		 * @param precision
		 *            The number of decimal point digits.
		 * @param integerMantissa
		 *            The integer part of the value.
		 * @param addlSign
		 *            The sign to be prepended; an empty string if none is needed.
		 * @return The string representation according to the parameters.
		 */
		public static String toString( final long numerator, final int precision,
				final long integerMantissa, final String addlSign )
		{
			final String numeratorStr = Long.toString( numerator );

			final int numeratorLen = numeratorStr.length();
			final String fractionStr;
			// Worked cases with precision 2: numerator 1234 gives fraction "34" and "12.34".
			// Numerator 34 gives "0.34". Numerator 5 is padded to "05", giving "0.05".
			if(numeratorLen == precision)
			{
				fractionStr = numeratorStr;
			}
			else if(numeratorLen > precision)
			{
				final int offset = numeratorLen - precision;
				fractionStr = numeratorStr.substring( offset );
			}
			else
			{
				fractionStr = StringUtils.leftPad( numeratorStr, precision, '0' );
			}

			return addlSign + Long.toString( integerMantissa ) + '.' + fractionStr;
		}

	}

}
