/*
 * Marker-tagged subtype of IApplicationLayer that declares no methods of its own.
 */
package com.bridetra.metering.izar.module.common.api.v1r0.communication;

import com.bridetra.metering.izar.annotation.MarkerTag;

@MarkerTag
public interface IApplicationLayerEmpty extends IApplicationLayer {

}
