package com.bridetra.metering.izar.module.common.api.v1r0.bean;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import java.util.List;

/**
 * Display preferences for configuration parameters.
 */
@ApiBeanMarker
public interface ISelectionKey
{

    /**
     * Joins context and name in getKey: context CTX, name rate and args a, b give CTX__rate_a_b.
     */
    String SEPARATOR = "__";

    /**
     * Precedes the first argument and each following one.
     */
    char ARG_SEPARATOR = '_';

    /**
     * The name of the display context. This context can make sense in various cases : particular display, particular protocol...
     *
     * @return The name of the display context.
     */
    String getContext();

    /**
     * The name of the parameter.
     *
     * @return The name of the parameter.
     */
    String getName();

    /**
     * The list of optional arguments
     *
     * @return the list of optional arguments.
     */
    List<String> getArgs();

    /**
     * <code>&lt;CONTEXT&gt;__&lt;ISelectionKey.getName()&gt;_&lt;arg1&gt;_..._&lt;argN&gt;</code>.
     *
     * @return a String that identifies the configuration parameter.
     */
    String getKey();
}
