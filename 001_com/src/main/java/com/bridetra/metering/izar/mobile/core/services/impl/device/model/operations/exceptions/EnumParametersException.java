/*
 * Checked exception carrying the IEnumParameters passed to its constructor, with no message set.
 * Only a private getter reads the value.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.model.operations.exceptions;

import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;

public final class EnumParametersException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so a deserialized instance holds null here.
	 */
	private transient IEnumParameters parameters;

	public EnumParametersException(final IEnumParameters parameters) {
		setParameters(parameters);
	}

	private IEnumParameters getParameters() {
		return parameters;
	}

	private void setParameters(final IEnumParameters parameters) {
		this.parameters = parameters;
	}
}
