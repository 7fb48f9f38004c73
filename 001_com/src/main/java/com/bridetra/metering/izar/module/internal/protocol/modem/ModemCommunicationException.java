/*
 * Exception for modem communication failures, built on GeneralException from an error-code
 * constant and message parameters, with a nested enum listing its codes.
 */
package com.bridetra.metering.izar.module.internal.protocol.modem;

import com.bridetra.metering.izar.module.common.api.v1r0.exception.GeneralException;
import com.bridetra.metering.izar.module.common.api.v1r0.exception.IEnumErrorCode;
import com.bridetra.metering.izar.module.common.api.v1r0.exception.TelegramGeneratorException;

/** Exception class for modem communication. */
public final class ModemCommunicationException extends GeneralException {
	/** Serial ID. */
	private static final long serialVersionUID = 5901847246390265674L;

	/**
	 * Implements IEnumErrorCode typed on the telegram generator's code enum, so its constants fit
	 * the constructor's error-code parameter.
	 */
	public enum EnumMBusCommunicationExceptionMessage
			implements IEnumErrorCode<TelegramGeneratorException.EnumTelegramGenerationErrorCode> {
		PHONE_NUMBER_MISSING(0);

		EnumMBusCommunicationExceptionMessage(int code) {
		}
	}

	/**
	 * Constructor
	 *
	 * @param errorCode
	 * @param parameters
	 */
	private ModemCommunicationException(IEnumErrorCode<?> errorCode, Object... parameters) {
		super(errorCode, parameters);
	}

}
