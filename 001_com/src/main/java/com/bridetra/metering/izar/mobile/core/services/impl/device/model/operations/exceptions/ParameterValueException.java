/*
 * Checked exception carrying the parameter value passed to its constructor, readable through
 * getValue, with no message set.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.model.operations.exceptions;

import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;

public final class ParameterValueException extends Exception {

	private static final long serialVersionUID = -5728962778606535243L;
	/**
	 * Transient, so after deserialization getValue returns null.
	 */
	private transient IParameterValue value;

	public ParameterValueException(final IParameterValue value) {
		setValue(value);
	}

	public IParameterValue getValue() {
		return value;
	}

	private void setValue(final IParameterValue value) {
		this.value = value;
	}
}
