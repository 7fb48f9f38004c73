package com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.prios;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * Prios optical head commands
 *
 */
@ApiBeanMarker
public enum PriosRequest {
   /**
    * Byte series with defined length and start address memory.
    */
   READING_M_BYTES,
   /**
    * Input telegram for the current parameters of the standard reply
    */
   READING_STANDARD_REPLY,
   /**
    * Input telegram for the current parameters of the manufacturing number
    */
   READING_FABRICATION_NUMBER,
   /**
    * Login request.
    */
   LOGIN_REQUESTED,
   /**
    * Input telegram for writing bytes over the optical interface
    */
   WRITING_N_BYTES,
   /**
    * Input telegram for the start of the radio sending procedure
    */
   START_RADIO_SENDING,
   /**
    * Input telegram for reading the values at the internal encoder
    */
   READING_ENCODER;
}
