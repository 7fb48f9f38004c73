/*
 * Two tolerance classes divided at ten ppm; as with the other enums here, the constant name itself
 * is the XML value.
 */
package com.bridetra.metering.izar.com.lib.twowaycm.v1r0;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Crystal Tolerance
 *
 */
@Root(name = "DmCrystalTolerance")
@Namespace(reference = "http://www.bridetra-metering.com/")
public enum DmCrystalTolerance {

    WORSE_THAN_TEN_PPM, BETTER_THAN_TEN_PPM;

    /**
     * Default no-arg constructor
     */
    DmCrystalTolerance() {}

}
