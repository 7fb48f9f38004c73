package com.bridetra.metering.izar.module.readout.api.v1r0.bean.common;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * Enum defining the encryption mode of a telegram. UNKNOWN is used where the encryption mode cannot be determined.
 */
@ApiBeanMarker
public enum EnumEncryptionMode
{
    NONE, LFSR, DES_CBC, DES_CBC_IV, AES_CBC_IV, AES_CBC_KDF, UNKNOWN;
}
