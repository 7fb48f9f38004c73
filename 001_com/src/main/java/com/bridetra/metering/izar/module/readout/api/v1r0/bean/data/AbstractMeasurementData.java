/*
 * Base for a single readout value: each subclass fixes its EnumDataType in its constructor, while
 * the semantic and the validity flag can be set later. The semantic's uid serves as the id that
 * Measurement uses to group values, and serializeToStr writes these shared fields for the
 * subclasses' toString.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.bean.data;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumDataType;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;

@ApiBeanMarker
public abstract class AbstractMeasurementData<S extends ISemanticValue> {
	private final EnumDataType type;

	private S semantic;

	private boolean validValue = true;

	public AbstractMeasurementData(final EnumDataType type) {
		this.type = type;
	}

	/**
	 * Without a semantic the id is the fixed key "UNKNOWN", so all such values share one group in
	 * Measurement.
	 */
	public final String getId() {
		if (semantic == null) {
			return "UNKNOWN";
		}

		return semantic.getUid();
	}

	public final S getSemantic() {
		return semantic;
	}

	public final EnumDataType getType() {
		return type;
	}

	public boolean isValidValue() {
		return validValue;
	}

	protected final void serializeToStr(final StringBuilder targetBuilder) {
		targetBuilder.append("semantic=");

		if (semantic == null) {
			targetBuilder.append("UNKNOWN");
		}
		else {
			targetBuilder.append(semantic.getUid());
		}

		targetBuilder.append(",\ttype=").append(type.name());
		targetBuilder.append(",\tisValid=").append(isValidValue());
	}

	public final void setSemantic(final S semantic) {
		this.semantic = semantic;
	}

	public void setValidValue(final boolean validValue) {
		this.validValue = validValue;
	}
}
