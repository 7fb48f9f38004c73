/*
 * Plain enum of the groups that Identifiable.getIdentifiableGroup returns; it has no fields or
 * methods.
 */
package com.bridetra.metering.izar.module.common.api.v1r0.common;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/** Enum containing the IdentifiableGroup types.
 */
@ApiBeanMarker
public enum EnumIdentifiableGroup {
   SENSOR,
   SUB_DEVICE,
   RADIO_2_WIREDMBUS_ADAPTER,
   RADIO_ADAPTER,
   DATA_CONCENTRATOR,
   OTHER
}
