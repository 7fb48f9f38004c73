/*
 * Readout entry typed QUANTITY that stores a number and a unit separately and rebuilds a Quantity
 * on demand. The numeric constructors treat their second argument as a power-of-ten exponent:
 * scaleValue scales the raw number through ExponentResolver, narrows it to long or double when it
 * fits, and derives the number of decimal places kept in precision. The Quantity constructors take
 * the value and the precision as given.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.bean.data;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.DmNumber;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumDataType;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.unit.api.AdvUnits;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Locale;

import javax.measure.Quantity;
import javax.measure.Unit;

import tec.uom.se.quantity.Quantities;

@ApiBeanMarker
public class MeasurementQuantity<Q extends Quantity<Q>, S extends ISemanticValue> extends AbstractMeasurementData<S>  {
	private Unit<Q> unit;

	/**
	 * Number of decimal places for the value, either derived by determinePrecision in scaleValue
	 * or set directly.
	 */
	private int precision;

    private Number val;

	public MeasurementQuantity() {
		super(EnumDataType.QUANTITY);
	}

	public MeasurementQuantity(final Number value, final int precision, final Unit<Q> unit) {
	    this();
	    
	    scaleValue(value, precision, unit);
	}

    public MeasurementQuantity(final long value, final int validPrecision, final Unit<Q> unit) {
        this();
     
        scaleValue(value, validPrecision, unit);
    }
    
    public MeasurementQuantity(final double value, final int validPrecision, final Unit<Q> unit) {
        this();

        scaleValue(value, validPrecision, unit);
    }

    public MeasurementQuantity(final BigInteger value, final int validPrecision, final Unit<Q> unit) {
        this();

        scaleValue(value, validPrecision, unit);
    }
	
	public MeasurementQuantity(final Quantity<Q> value, final int precision) {
		this();
		
		setValue(value);

		this.precision = precision;
	}

	public MeasurementQuantity(final Quantity<Q> value, final int precision, final S semantic) {
		this();
		
		setValue(value);

		this.precision = precision;
		
		super.setSemantic(semantic);
	}
	

    /**
     * Example: long 1234 with validPrecision -2 scales to BigDecimal 12.34, which fits a double,
     * so val is 12.34 and precision is its scale, 2. Long 5 with validPrecision 3 becomes
     * BigInteger 5000, which is narrowed to Long 5000, with precision 0.
     */
    private void scaleValue(final Number unscaledValue, final int validPrecision, final Unit<Q> unit) {
        Number unscaledwoChecked = ExponentResolver.scaleByPowerOfTen(unscaledValue, validPrecision);
        Number scaledValue;
        
        if (unscaledwoChecked instanceof BigInteger) { 
            scaledValue = ExponentResolver.checkLongValueRange((BigInteger) unscaledwoChecked);
        }
        else if (unscaledwoChecked instanceof BigDecimal) {
            scaledValue = ExponentResolver.checkDoubleValueRange((BigDecimal) unscaledwoChecked);
        }
        else {
            scaledValue = unscaledwoChecked;
        }

        // For zero or negative exponents the precision is read from the result before narrowing: a
        // BigDecimal 12.30 keeps scale 2, but would read as 12.3 with scale 1 after passing
        // through a double.
        if (validPrecision > 0) {
            precision = determinePrecision(scaledValue, validPrecision);
        }
        else {
            precision = determinePrecision(unscaledwoChecked, validPrecision);
        }

        this.val = scaledValue;
        this.unit = unit;
    }
    
    private static int determinePrecision(final Number scaledValue, final int validPrecision) { 
        final int scale;
        final int precision;

        // Integral values have no decimals at non-negative exponents; a null or integral value at
        // a negative exponent takes the negated exponent as its scale.
        if ((scaledValue == null) || (scaledValue instanceof Byte) || (scaledValue instanceof Short)
                || (scaledValue instanceof Integer) || (scaledValue instanceof Long)
                || (scaledValue instanceof BigInteger)) {
            
            if (validPrecision >= 0) {
                return 0;
            }
            else {
                scale = -validPrecision;
                precision = 0;
            }
        }
        else if (scaledValue instanceof BigDecimal) {
            scale = ((BigDecimal) scaledValue).scale();
            precision = ((BigDecimal) scaledValue).precision();
        }
        else if (scaledValue instanceof DmNumber) {
            scale = ((DmNumber) scaledValue).getValidDigits();
            precision = BigDecimal.valueOf(scaledValue.doubleValue()).precision();
        }
        else {
            scale = BigDecimal.valueOf(scaledValue.doubleValue()).scale();
            precision = BigDecimal.valueOf(scaledValue.doubleValue()).precision();
        }

        // A negative scale means there are trailing zeros before the decimal point; for 1.5E+2
        // (scale -1, precision 2) the result is 1 + 2 - 1 = 2.
        if (scale < 0) {
            return (scale * -1) + precision - 1;
        }

        return scale;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }
    
	/**
	 * Returns null when either the value or the unit is missing.
	 */
	public final Quantity<Q> getValue() {
	    if (val == null || unit == null) {
	        return null;
	    }
	    
	    return Quantities.getQuantity(this.val, this.unit);
	}

	
    /**
     * Wraps the value, the precision and the locale in a QuantityNumber and pairs it with the
     * unit.
     */
    public final Quantity<Q> getFormatedValue(final Locale locale) {
        @SuppressWarnings("unchecked")
        final Quantity<Q> quantity = Quantities.getQuantity(
                new QuantityNumber(this.val, precision, locale),
                this.unit);

        return quantity;
    }
	
	/**
	 * A null quantity clears both value and unit; precision is left unchanged in either case.
	 */
	public final void setValue(final Quantity<Q> value) {
	    if (value == null) {
	        this.val = null;
	        this.unit = null;
	    }
	    else {
            this.val = value.getValue();
            this.unit = value.getUnit();
        }
	}

	@Override
	public String toString() {
		final StringBuilder str = new StringBuilder(30);
		
		str.append("{ ");

		super.serializeToStr(str);

		str.append(",\tvalue=").append(val);
		// The formatted unit follows the value with no separator, and is left out when no unit is
		// set.
		str.append((unit != null 
		        ? AdvUnits.FORMATTER.format(unit) 
		        : ""));
		
		str.append(",\tprecision=").append(getPrecision());

		str.append(" }");

		return str.toString();
	}
	
	
    public Number getVal() {
        return val;
    }

    public void setVal(Number val) {
        this.val = val;
    }

	
    public Unit<Q> getUnit() {
        return unit;
    }

    public void setUnit(Unit<Q> unit) {
        this.unit = unit;
    }
}
