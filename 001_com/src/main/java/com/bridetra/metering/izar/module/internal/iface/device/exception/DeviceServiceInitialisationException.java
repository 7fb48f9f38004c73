/*
 * Carries a device error code, and its second constructor also keeps the underlying cause.
 */
package com.bridetra.metering.izar.module.internal.iface.device.exception;

import com.bridetra.metering.izar.module.common.api.v1r0.exception.GeneralException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;

/**
 * Thrown when a device model or one of its services cannot be created.
 */
public class DeviceServiceInitialisationException extends GeneralException {

	/**
	 * This keeps the serialized form's identifier fixed, so deserialization does not depend on a
	 * computed value.
	 */
	private static final long serialVersionUID = -4512284117339063093L;

	public DeviceServiceInitialisationException(final EnumDeviceErrorMessage errorCode) {
		super(errorCode);
	}

	public DeviceServiceInitialisationException(final EnumDeviceErrorMessage errorCode, final Throwable cause) {
		super(errorCode, cause);
	}
}
