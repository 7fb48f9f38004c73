/*
 * Readout entry typed STRING that holds a text value; toString prints the shared fields followed
 * by the value.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.bean.data;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumDataType;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;

import org.apache.commons.lang3.StringUtils;

@ApiBeanMarker
public class MeasurementString<S extends ISemanticValue> extends AbstractMeasurementData<S>  {
    private String value;

    public MeasurementString() {
        super(EnumDataType.STRING);
    }

    public MeasurementString(final String value) {
        this();
        this.value = value;
    }

    /**
     * Goes through the one-argument constructor, which sets the STRING type and the value, before
     * the semantic is set.
     */
    public MeasurementString(final String value, final S semantic) {
        this(value);
        
        super.setSemantic(semantic);
    }

    public final String getValue() {
        return value;
    }

    public final void setValue(final String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        final StringBuilder str = new StringBuilder("{ ");

        super.serializeToStr(str);

		// A null value is printed as an empty string through StringUtils.defaultString, so null
		// and "" look the same in the output.
		str.append(",\tvalue=").append(StringUtils.defaultString(value));

        str.append(" }");

        return str.toString();
    }
}
