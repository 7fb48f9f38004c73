/*
 * Readout entry typed NONE that carries only a semantic and the validity flag, so its toString
 * prints just the shared fields from serializeToStr.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.bean.data;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumDataType;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;

@ApiBeanMarker
public class MeasurementNoValue<S extends ISemanticValue> extends AbstractMeasurementData<S>  {
    public MeasurementNoValue() {
        super(EnumDataType.NONE);
    }

    /**
     * Calls this() first, so the type is NONE before the semantic is set.
     */
    public MeasurementNoValue(final S semantic) {
        this();
        
        super.setSemantic(semantic);
    }

	@Override
	public String toString() {
		final StringBuilder str = new StringBuilder("{ ");
		
		super.serializeToStr(str);
		
		str.append(" }");

		return str.toString();
	}
}
