package com.bridetra.metering.izar.module.readout.api.v1r0.bean.common;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * Declaration order runs from no encryption through partial to full encryption.
 */
@ApiBeanMarker
public enum EnumEncryptionStatus
{
    /**
     * no encryption at all
     */
    NOT_ENCRYPTED,
    /**
     * Parts are encrypted
     */
    PARTIAL_ENCRYPTED, 
    /**
     * complete encrypted
     */
    ENCRYPTED;

}
