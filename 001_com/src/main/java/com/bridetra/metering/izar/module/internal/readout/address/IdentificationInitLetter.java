package com.bridetra.metering.izar.module.internal.readout.address;

/**
 * Initial letters of the devicekeys.
 */
public enum IdentificationInitLetter {

    /** Id as master device */
    M,

    /** Id as slave device */
    S

}
