/*
 * Readout entry typed NUMBER that holds any Number as given, with no scaling or unit; toString
 * adds the value after the shared fields.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.bean.data;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumDataType;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;

@ApiBeanMarker
public class MeasurementNumber<S extends ISemanticValue> extends AbstractMeasurementData<S> {
    /**
     * Kept as passed in, so its concrete class (Integer, BigDecimal and so on) is whatever the
     * caller used.
     */
    private Number value;

    public MeasurementNumber() {
        super(EnumDataType.NUMBER);
    }

    public MeasurementNumber(final Number value) {
        this();
        this.value = value;
    }

    public MeasurementNumber(final Number value, final S semantic) {
        this(value);
        
        super.setSemantic(semantic);
    }

    public final Number getValue() {
        return value;
    }

    public final void setValue(final Number value) {
        this.value = value;
    }

    @Override
    public String toString() {
        final StringBuilder str = new StringBuilder("{ ");

        super.serializeToStr(str);

        // StringBuilder.append(Object) writes "null" for a missing value.
        str.append(",\tvalue=").append(value);

        str.append(" }");

        return str.toString();
    }
}
