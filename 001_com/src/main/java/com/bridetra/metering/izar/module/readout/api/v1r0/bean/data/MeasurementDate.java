/*
 * Date or date-time value of a readout, typed DATE. The value and its precision are set
 * independently, and toString uses the precision to decide whether the time part is printed and
 * checked.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.bean.data;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DatePoint;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;
import com.bridetra.metering.izar.module.common.api.v1r0.time.TimePoint;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumDataType;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumTsPrecision;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;

@ApiBeanMarker
public class MeasurementDate<S extends ISemanticValue> extends AbstractMeasurementData<S>  {
	private DateTimePoint value;

	/**
	 * Starts as DATE_TIME and is not changed by setValue, so a date-only value needs
	 * setValuePrecision(DATE).
	 */
	private EnumTsPrecision valuePrecision = EnumTsPrecision.DATE_TIME;

	public MeasurementDate() {
		super(EnumDataType.DATE);
	}

	public MeasurementDate(final DateTimePoint value) {
		this();
		this.value = value;
	}

	/**
	 * Goes through the one-argument constructor, which calls this() to fix the type, before the
	 * semantic is set.
	 */
	public MeasurementDate(final DateTimePoint value, final S semantic) {
		this(value);
		super.setSemantic(semantic);
	}

	public final DateTimePoint getValue() {
		return value;
	}

	public final void setValue(final DateTimePoint value) {
		this.value = value;
	}

	public final EnumTsPrecision getValuePrecision() {
		return valuePrecision;
	}

	public final void setValuePrecision(final EnumTsPrecision valuePrecision) {
		this.valuePrecision = valuePrecision;
	}

	@Override
	public String toString() {
		final StringBuilder str = new StringBuilder("{ ");

		super.serializeToStr(str);

        // A null value leaves the value field out of the output entirely.
        if (value != null) {
            final DatePoint date = value.getDate();
            
            // With DATE precision only the date's validity is checked and the time is ignored;
            // otherwise an invalid date or an invalid time prints INVALID.
            if (valuePrecision == EnumTsPrecision.DATE) {
                if (date.isInvalid()) {
                    str.append(",\tvalue=INVALID");
                }
                else {
                    str.append(",\tvalue=").append(date.getYear()).append('.')
                        .append(date.getMonth()).append('.')
                        .append(date.getDay());
                }
            }
            else {
                final TimePoint time = value.getTime();
                
                if (date.isInvalid() || time.isInvalid()) {
                    str.append(",\tvalue=INVALID");
                }
                else {
                    // Unlike Measurement.toString, hour, minute and second are not zero-padded
                    // here, so minute 5 prints as "5", not "05".
                    str.append(",\tvalue=").append(date.getYear()).append('.')
                        .append(date.getMonth()).append('.')
                        .append(date.getDay())
                        .append(' ')
                        .append(time.getHour()).append(':')
                        .append(time.getMinute()).append(':')
                        .append(time.getSecond());
                }
            }
        }

		str.append(" }");

		return str.toString();
	}
}
