/*
 * Defines a closed set of typed attribute keys for device parameters, each with a name, the class
 * its values must have and an optional default value. Because the constructors are private, only
 * the ten constants below exist, and values() returns them in declaration order. The class
 * therefore works like an enum whose entries carry a type parameter, which a Java enum cannot do.
 */
package com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.parameter;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.exception.IEnumErrorCode;

import javax.measure.Unit;

@ApiBeanMarker
public final class ParameterAttribute<T> {

	/**
	 * Only the four Boolean attributes have defaults: VISIBLE, READONLY and VALID default to true,
	 * and ACTIVE defaults to false. All the other attributes default to null.
	 */
	public static final ParameterAttribute<Boolean> VISIBLE = new ParameterAttribute<Boolean>("VISIBLE",
			Boolean.class, Boolean.TRUE);

	public static final ParameterAttribute<Boolean> ACTIVE = new ParameterAttribute<Boolean>("ACTIVE", Boolean.class,
			Boolean.FALSE);

	public static final ParameterAttribute<Boolean> READONLY = new ParameterAttribute<Boolean>("READONLY",
			Boolean.class, Boolean.TRUE);

	public static final ParameterAttribute<Boolean> VALID = new ParameterAttribute<Boolean>("VALID", Boolean.class,
			Boolean.TRUE);

	public static final ParameterAttribute<Unit> UNIT = new ParameterAttribute<Unit>("UNIT", Unit.class);

	public static final ParameterAttribute<IEnumErrorCode> ERROR_MESSAGE = new ParameterAttribute<IEnumErrorCode>(
			"ERROR_MESSAGE", IEnumErrorCode.class);

	public static final ParameterAttribute<AttributeListValue> POSSIBLE_VALUES = new ParameterAttribute<AttributeListValue>(
			"POSSIBLE_VALUES", AttributeListValue.class);

	public static final ParameterAttribute<AttributeValue> VALUE_PRIMITIVE = new ParameterAttribute<AttributeValue>(
			"VALUE_PRIMITIVE", AttributeValue.class);

	public static final ParameterAttribute<AttributeValue> VALUE_SINGLE_SELECTION = new ParameterAttribute<AttributeValue>(
			"VALUE_SINGLE_SELECTION", AttributeValue.class);

	public static final ParameterAttribute<AttributeListValue> VALUE_MULTI_SELECTION = new ParameterAttribute<AttributeListValue>(
			"VALUE_MULTI_SELECTION", AttributeListValue.class);

	/**
	 * This array must stay below the constants, because static fields initialize in textual order;
	 * placed earlier, it would hold nulls.
	 */
	private static final ParameterAttribute<?>[] VALUES = { VISIBLE, ACTIVE, READONLY, VALID, UNIT, ERROR_MESSAGE,
		POSSIBLE_VALUES, VALUE_PRIMITIVE, VALUE_SINGLE_SELECTION, VALUE_MULTI_SELECTION };

	private final Class<T> clazz;
	private final String name;
	private final T defaultValue;

	private ParameterAttribute(String name, Class<T> clazz) {
		this.clazz = clazz;
		this.name = name;
		this.defaultValue = null;
	}

	private ParameterAttribute(String name, Class<T> clazz, T defaultValue) {
		this.clazz = clazz;
		this.name = name;
		this.defaultValue = defaultValue;
	}

	public String name() {
		return this.name;
	}

	public static ParameterAttribute<?>[] values() {
		return VALUES;
	}

	@ApiBeanMarker
	public Class<T> getClazz() {
		return this.clazz;
	}

	public T getDefaultValue() {
		return this.defaultValue;
	}

	@Override
	public String toString() {
		// For the VISIBLE constant this gives "VISIBLE, java.lang.Boolean".
		return this.name() + ", " + this.clazz.getName();
	}
}
