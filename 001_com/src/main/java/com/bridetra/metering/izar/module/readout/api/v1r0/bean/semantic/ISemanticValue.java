package com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * Contains semantic information of a read out value.
 *
 */
@ApiBeanMarker
public interface ISemanticValue {

    /**
     * @return semantic id
     */
    String getUid();

    /**
     * @return The main descriptor describing the information.
     */
    String getMainIdStr();
}
