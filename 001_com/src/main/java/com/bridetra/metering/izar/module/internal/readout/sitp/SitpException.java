/*
 * Carries an EnumSitpStatus through IOException-based code and builds its message from that
 * status.
 */
package com.bridetra.metering.izar.module.internal.readout.sitp;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.EnumSitpStatus;

import java.io.IOException;

public final class SitpException extends IOException {
    private static final long serialVersionUID = -8838168129755851959L;
    private final EnumSitpStatus status;

    public SitpException(final EnumSitpStatus status) {
        super();

        this.status = status;
    }

    public SitpException(final EnumSitpStatus status, final Throwable cause) {
        super(cause);
        this.status = status;
    }

    private EnumSitpStatus getStatus() {
        return this.status;
    }

    @Override
    public final String getMessage() {
        // With no message the text is like "SITP Error: DSI_ERROR_UNKNOWN_DSI", and a null status
        // gives "SITP Error". The cause constructor takes cause.toString() as the message, which
        // then precedes the status text after a space.
        final String statusMessage = this.status == null ? "SITP Error" : "SITP Error: " + this.status.name();

        if (super.getMessage() == null) {
            return statusMessage;
        } else {
            return super.getMessage() + " " + statusMessage;
        }
    }
}
