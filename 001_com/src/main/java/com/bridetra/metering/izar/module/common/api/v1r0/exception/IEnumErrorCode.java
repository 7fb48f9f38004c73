package com.bridetra.metering.izar.module.common.api.v1r0.exception;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import java.io.Serializable;

/**
 * This interface defines an enumeration for a general error code.
 *
 * @param <E> the type of the error code
 */
@ApiBeanMarker
public interface IEnumErrorCode<E extends Enum<E>> extends Serializable {
    /**
     * Returns the name of the enumeration literal represented by implementing object.
     * @see Enum#name()
     * @return the name of the enumeration literal
     */
    String name();

    /**
     * Returns the ordinal number of the enumeration literal represented by implementing object.
     *
     * @return the ordinal number of the enumeration literal
     */
    int ordinal();
}
