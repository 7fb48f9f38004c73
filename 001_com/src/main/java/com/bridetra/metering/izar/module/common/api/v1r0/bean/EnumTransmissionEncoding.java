/*
 * Lists the transmission encodings known to the API; EnumModuleType builds each module's encoding
 * set from these, and RawMessage records one per frame.
 */
package com.bridetra.metering.izar.module.common.api.v1r0.bean;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * Supported and known transmission encodings.
 */
@ApiBeanMarker
public enum EnumTransmissionEncoding
{
    UNKNOWN,

    R3_T1,

    R3_C1_A,

    R3_C1_B,

    R3_C2_A,

    R3_C2_B,

    L_MODE_R4,

    L_MODE_R4P,

    LORA,

    MIOTY,

    WIRED_MBUS,

    OPTICAL_HG
}
