package com.bridetra.metering.izar.module.internal.iface.device.exception;

import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;

/**
 * This exception is thrown, if no UI definition could be found for the device with the given runtime data.
 * 
 */
public final class NoUIDefinitionAvailableException extends DeviceServiceInitialisationException {

	/** the ui definition name */
	private final String uiDefinitionName;

	/** serial version uid. */
	private static final long serialVersionUID = -6532341991517699703L;

	/**
	 * Creates a new instance of {@link NoUIDefinitionAvailableException}.
	 * 
	 * @param uiDefinitionName
	 *            the name of the missing ui definition
	 */
	public NoUIDefinitionAvailableException(final String uiDefinitionName) {
		// Reported as a parameter set mismatch rather than a plain creation failure, so this case
		// stays apart from a missing model file. The name of the missing definition is carried
		// only in the field below.
		super(EnumDeviceErrorMessage.SERVICE_CREATION_FAILED_PARAMETER_SET_MISMATCH);
		this.uiDefinitionName = uiDefinitionName;
	}

	/**
	 * Gets the if of the missing ui definition.
	 * 
	 * @return the uiDefinitionName
	 */
	public final String getUiDefinitionName() {
		return this.uiDefinitionName;
	}
}
