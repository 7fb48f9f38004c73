package com.bridetra.metering.izar.module.internal.iface.device.exception.parameter;

import com.bridetra.metering.izar.module.common.api.v1r0.exception.GeneralRuntimeException;

/**
 * Thrown when the RAM of a device model is accessed in a way it does not allow.
 */
public class RamDataException extends GeneralRuntimeException {

	private static final long serialVersionUID = 2718430658270512364L;

	public RamDataException(final EnumRamErrorMessage errorCode, final Object... arguments) {
		super(errorCode, arguments);
	}
}
