package com.bridetra.metering.izar.module.readout.api.v1r0.bean.common;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

@ApiBeanMarker
public enum EnumSignatureStatus
{
    /**
     * Only SIGNED_TRUSTED means the signature was checked and found valid.
     */
    NOT_SIGNED,
    /**
     * signed, but no trust information present, therefore the signature cannot be checked
     */
    SIGNED_NO_TRUST,
    /**
     * Signature invalid!
     */
    SIGNED_BROKEN,
    /**
     * Signature is valid and trust information is present
     */
    SIGNED_TRUSTED;
}
