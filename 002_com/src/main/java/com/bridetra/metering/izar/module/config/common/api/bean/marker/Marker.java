package com.bridetra.metering.izar.module.config.common.api.bean.marker;

/**
 * <h3>Marker interface</h3>
 *
 */
public interface Marker {

}
