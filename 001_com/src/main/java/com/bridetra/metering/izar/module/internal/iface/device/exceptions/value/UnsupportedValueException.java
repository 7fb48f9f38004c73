package com.bridetra.metering.izar.module.internal.iface.device.exceptions.value;

import com.bridetra.metering.izar.module.common.api.v1r0.exception.GeneralRuntimeException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;

/**
 * Thrown when a coded value of a device is not supported. Unchecked.
 */
public class UnsupportedValueException extends GeneralRuntimeException {

	private static final long serialVersionUID = -3000418424866342217L;

	public UnsupportedValueException(final int value) {
		super(EnumParameterErrorMessage.VALUE_UNKNOWN, value);
	}
}
