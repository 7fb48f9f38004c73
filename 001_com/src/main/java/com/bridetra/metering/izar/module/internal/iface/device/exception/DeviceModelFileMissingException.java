package com.bridetra.metering.izar.module.internal.iface.device.exception;

import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;

/**
 * Thrown when a model file cannot be found. Callers only see the generic SERVICE_CREATION_FAILED
 * message, so the path is kept here for diagnosis.
 */
public final class DeviceModelFileMissingException extends DeviceServiceInitialisationException {

	/** serial version uid. */
	private static final long serialVersionUID = 3691765135810721475L;

	/** model path. */
	private final String modelPath;

	/**
	 * Creates a new instance for the missing model file.
	 * 
	 * @param modelPath
	 *            the path of the missing model file
	 */
	public DeviceModelFileMissingException(final String modelPath) {
		super(EnumDeviceErrorMessage.SERVICE_CREATION_FAILED);
		this.modelPath = modelPath;
	}

	/**
	 * @return the modelPath
	 */
	public final String getModelPath() {
		return this.modelPath;
	}

}
