/*
 * Three timing profiles for configuration; ConfigurationSettings defaults to NORMAL.
 */
package com.bridetra.metering.izar.module.config.basic.api.v1r0.bean;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

@ApiBeanMarker
public enum EnumCfgTimings {
    FAST, NORMAL, SLOW
}
