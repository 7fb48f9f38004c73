package com.bridetra.metering.izar.module.common.api.v1r0.hexstring;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.exception.GeneralRuntimeException;

/**
 * Exception during work with hex string utilities.
 *
 */
@ApiBeanMarker
public class HexStringException extends GeneralRuntimeException{
    /** Serialization identifier */
    private static final long serialVersionUID = -2233798118499484875L;

    /**
     * Instantiates a new hex string exception.
     *
     * @param errorCode the enum code describing the error cause
     */
    public HexStringException(final EnumHexStringErr errorCode) {
        // No arguments are given, so the message is exactly the code name.
        super(errorCode);
    }

    public HexStringException(final EnumHexStringErr errorCode, final Object... argument) {
        super(errorCode, argument);
    }

    public HexStringException(final EnumHexStringErr errorCode, final Throwable cause) {
        // Keeping the cause in the Throwable position makes it the exception cause rather than a
        // message argument; the empty array leaves the message as the bare code name.
        super(errorCode, cause, new Object[0]);
    }

    public HexStringException(final EnumHexStringErr errorCode, final Throwable cause, final Object... argument) {
        super(errorCode, cause, argument);
    }
}
