/*
 * Holds one parameter value with its type and converts the value on request. getValue(Class)
 * returns the value itself when the requested class fits, converts between number types and passes
 * selection keys through. In any other case it throws the unchecked IncompatibleTypeException.
 */
package com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.parameter;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.DmNumber;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.ISelectionKey;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.exception.IncompatibleTypeException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.EnumParameterType;

@ApiBeanMarker
public final class AttributeValue {

	private final EnumParameterType type;
	private final Object value;

	/**
	 * Constructor.
	 *
	 * @param type EnumParameterType
	 * @param value Object
	 */
	public AttributeValue(EnumParameterType type, Object value) {
		super();
		this.type = type;
		this.value = value;
	}

	public EnumParameterType getType() {
		return this.type;
	}

	public Object getValue() {
		return this.value;
	}

	public <T> T getValue(Class<T> clazz) {

		Class<?> clazzType = this.getType().getClazz();
		Class<?> clazzValue = this.getValue().getClass();

		try {
			// In the direct case, the requested class must accept both the type's declared class
			// and the value's actual class.
			if (clazz.isAssignableFrom(clazzType) && clazz.isAssignableFrom(clazzValue)) {
				return clazz.cast(this.getValue());
			}

			if (Number.class.isAssignableFrom(clazz) && Number.class.isAssignableFrom(clazzValue)) {
				// Targets are tried in the order Double, Float, Long, Integer, Short, Byte. For
				// example, an Integer 5 requested as Long returns 5L. A request for Number that
				// fails the direct case gets a Double.
				if (clazz.isAssignableFrom(Double.class)) {
					return clazz.cast(((Number) this.value).doubleValue());
				} else if (clazz.isAssignableFrom(Float.class)) {
					return clazz.cast(((Number) this.value).floatValue());
				} else if (clazz.isAssignableFrom(Long.class)) {
					return clazz.cast(((Number) this.value).longValue());
				} else if (clazz.isAssignableFrom(Integer.class)) {
					return clazz.cast(((Number) this.value).intValue());
				} else if (clazz.isAssignableFrom(Short.class)) {
					return clazz.cast(((Number) this.value).shortValue());
				} else if (clazz.isAssignableFrom(Byte.class)) {
					return clazz.cast(((Number) this.value).byteValue());
				} else if (clazz.isAssignableFrom(DmNumber.class)) {
					// Only a value that already is a DmNumber passes here; any other value fails
					// the cast, which is caught and leads to the exception below.
					return clazz.cast(this.value);
				}
			} else {
				if ((this.value instanceof ISelectionKey) && ISelectionKey.class.isAssignableFrom(clazz)) {
					return clazz.cast(this.value);
				}
			}
		} catch (ClassCastException cce) {
			// do nothing
		}

		// Reached by every case that did not return above, including number targets that none of
		// the branches accepts.
		throw new IncompatibleTypeException(this.getType(), clazz);
	}
}
