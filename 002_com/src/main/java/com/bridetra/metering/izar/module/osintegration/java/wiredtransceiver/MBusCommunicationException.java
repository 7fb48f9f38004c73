package com.bridetra.metering.izar.module.osintegration.java.wiredtransceiver;

import com.bridetra.metering.izar.module.common.api.v1r0.exception.GeneralException;
import com.bridetra.metering.izar.module.common.api.v1r0.exception.IEnumErrorCode;

/**
 * Exception for the communication over the wired M-Bus.
 * Extends the {@link GeneralException}.
 *
 */
public class MBusCommunicationException extends GeneralException {

	/**
	 * Messages for {@link MBusCommunicationException}
	 *
	 */
	public enum EnumMBusCommunicationExceptionMessage implements IEnumErrorCode<TelegramGeneratorException.EnumTelegramGenerationErrorCode> {
		/**
		 * When an action demands to have a target, but the target was not given.
		 */
		NO_DEVICE_DEFINED,
		/**
		 * When an action demands to have an low level transport interface, but
		 * there was no implementation given.
		 */
		NO_PHYSICAL_WRITER_READER,
		/**
		 * When an action demands to have a center to connect to, but no center
		 * was defined.
		 */
		NO_IZARCENTER_DEFINED
	}

	/**
	 * Generated serial id.
	 */
	private static final long serialVersionUID = -1588210903561428247L;

	/**
	 * Creates an {@link MBusCommunicationException} from the given params.
	 *
	 * @param errorCode the error code.
	 * @param args the arguments.
	 */
	public MBusCommunicationException(IEnumErrorCode<?> errorCode, Object... args) {
		// Every throw in this package passes one of the enum constants and no arguments. The
		// constant tells the caller whether a device, a center or the physical writer/reader was
		// missing.
		super(errorCode, args);
	}


}
