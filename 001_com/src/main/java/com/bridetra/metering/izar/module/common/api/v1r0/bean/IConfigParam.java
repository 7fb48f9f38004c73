package com.bridetra.metering.izar.module.common.api.v1r0.bean;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * Common interface for publishing parameters to the clients.
 */
@ApiBeanMarker
public interface IConfigParam
{
    /**
     * The name of the parameter group this parameter belongs to.
     *
     * @return the parameter group name.
     */
    String getGroupName();

    /**
     * The parameter name.
     *
     * @return the parameter name.
     */
    String getName();
}
