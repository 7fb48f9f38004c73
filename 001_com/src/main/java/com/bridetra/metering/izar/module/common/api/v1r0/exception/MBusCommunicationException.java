package com.bridetra.metering.izar.module.common.api.v1r0.exception;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * Defines an exception, which will be thrown for any kind of MBus communication problem;
 *
 */
@ApiBeanMarker
public class MBusCommunicationException extends GeneralException {
    /** Serialization identifier */
    private static final long serialVersionUID = -1588210903561428247L;

    /**
     * This enumeration defines an error code describing the cause of the {@link MBusCommunicationException}.
     *
     */
    @ApiBeanMarker
    public static enum EnumMBusCommunicationExceptionMessage implements
            IEnumErrorCode<TelegramGeneratorException.EnumTelegramGenerationErrorCode> {

        /** No device defined exceptions */
        NO_DEVICE_DEFINED,

        /**
         * name() and ordinal() required by IEnumErrorCode are supplied by Enum itself, so the
         * constants need no bodies.
         */
        NO_PHYSICAL_WRITER_READER,

        NO_IZARCENTER_DEFINED

    };

    /**
     * Instantiates a new {@link MBusCommunicationException}.
     *
     * @param errorCode the error code
     * @param argument the arguments of the exception message
     */
    public MBusCommunicationException(final IEnumErrorCode<?> errorCode, final Object... argument) {
        // Any IEnumErrorCode is accepted here, not only the nested enum; the arguments follow the
        // code name in the message.
        super(errorCode, argument);
    }
}
