package com.bridetra.metering.izar.license.api;

/**
 * A licensable feature: the bits a license must hold for it, and its name.
 */
public interface ILicenseFeature {

    long getMask();

    String getLabel();
}
