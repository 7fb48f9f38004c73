package com.bridetra.metering.izar.module.common.api.v1r0.exception;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * Defines an exception, which can be thrown to indicate a problem during generation of a data telegram.
 *
 */
@ApiBeanMarker
public class TelegramGeneratorException extends GeneralException {

    /** Serialization identifier */
    private static final long serialVersionUID = -6997186544848193664L;

    /**
     * This enumeration defines an error code describing the cause of the {@link TelegramGeneratorException}.
     *
     */
    @ApiBeanMarker
    public static enum EnumTelegramGenerationErrorCode implements IEnumErrorCode<EnumTelegramGenerationErrorCode> {

        /** No device ID defined exceptions */
        NO_DEVICE_ID_DEFINED;
    };

    /**
     * Instantiates a new {@link TelegramGeneratorException}.
     *
     * @param errorCode the error code
     */
    public TelegramGeneratorException(final IEnumErrorCode<EnumTelegramGenerationErrorCode> errorCode) {
        // Only EnumTelegramGenerationErrorCode codes fit, and no arguments can be passed, so the
        // message is always "NO_DEVICE_ID_DEFINED " or another code name plus a space.
        super(errorCode);
    }
}
