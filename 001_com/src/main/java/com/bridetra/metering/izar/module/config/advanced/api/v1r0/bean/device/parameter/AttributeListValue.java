/*
 * Pairs a parameter type with a list of values, as used by the possible-values and multi-selection
 * attributes. The class keeps its own copy of the list and hands out only read-only views of it.
 */
package com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.parameter;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.EnumParameterType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApiBeanMarker
public final class AttributeListValue {

	private static final Logger LOG = LoggerFactory.getLogger(AttributeListValue.class);

	private final EnumParameterType type;
	private final List<?> value;

	public AttributeListValue(EnumParameterType type, List<?> value) {
		super();
		this.type = type;
		// A null list becomes an empty one, so getValue() never returns null.
		this.value = (value == null) ? new ArrayList<>(0) : new ArrayList<>(value);
	}

	public EnumParameterType getType() {
		return this.type;
	}

	public List<?> getValue() {
		return Collections.unmodifiableList(this.value);
	}

	public <T> List<T> getValue(Class<T> clazz) {
		boolean match = true;

		// every item must be an instance of the parameter type's class
		for (Object itm : this.getValue()) {
			// Each item must fit both the type's class and the requested class. An empty list
			// passes and yields an empty list, while any mismatch makes the method return null
			// rather than throw.
			if (!this.getType().getClazz().isAssignableFrom(itm.getClass()) || !clazz.isInstance(itm)) {
				match = false;
				break;
			}
		}

		if (match) {
			LOG.trace("Cast to {}", clazz.getName());
			return Collections.unmodifiableList((List<T>) this.getValue());
		}

		return null;
	}
}
