package com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * SITP command without any data.
 *
 */
@ApiBeanMarker
public final class SitpEmpty implements ISitpData {

   /**
    * The single instance
    */
   public static final SitpEmpty INSTANCE = new SitpEmpty();

   /**
    * The private constructor keeps INSTANCE the only object, so comparing by identity with
    * INSTANCE is enough.
    */
   private SitpEmpty() {
      // only singleton
   }
}
