package com.bridetra.metering.izar.mobile.core.services.impl.device.exception;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexStringException;

/**
 * Thrown when a device recognition file lacks a required key or holds a value that cannot be read.
 */
public class DeviceModelException extends Exception {

	private static final long serialVersionUID = 5172933245410418206L;

	public DeviceModelException() {
		super();
	}

	public DeviceModelException(final HexStringException cause) {
		super(cause);
	}
}
