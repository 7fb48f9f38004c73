/*
 * Lists how a parameter's value is chosen: as a plain value, as one selection, or as several
 * selections.
 */
package com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

@ApiBeanMarker
public enum EnumParameterMultiplicity {
    PRIMITIVE,
    SINGLE_SELECTION,
    MULTI_SELECTION
}
