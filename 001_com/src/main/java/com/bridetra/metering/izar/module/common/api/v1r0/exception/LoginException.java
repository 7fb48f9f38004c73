package com.bridetra.metering.izar.module.common.api.v1r0.exception;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * Exception indicating a failed login.
 *
 */
@ApiBeanMarker
public class LoginException extends GeneralException {

    /** Serialization identifier */
    private static final long serialVersionUID = -4922184751925339836L;

    /**
     * Instantiates a new {@link LoginException}.
     *
     * @param errorCode the error code
     */
    public LoginException(final IEnumErrorCode<?> errorCode) {
        // No message arguments are possible, so the message is the code name followed by a space.
        super(errorCode);
    }

}
