package com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.prios;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import java.io.IOException;

/**
 * Prios optical head response to a {@link PriosRequest#READING_FABRICATION_NUMBER} command.
 *
 */
@ApiBeanMarker
public final class ProductionNumberTelegram extends AbstractPriosTelegram {

   /**
    * 8 bytes telegram length
    */
   public static final int TELLENGTH = 8;
   /**
    * Holds every telegram byte in reversed order, so its length is always TELLENGTH.
    */
   private final byte[] productionNumber = new byte[TELLENGTH];

   public ProductionNumberTelegram(final byte[] telegramBytes) throws IOException {
      super(telegramBytes, TELLENGTH);
      // Reads from the last index down: telegram byte 7 goes to index 0 and byte 0 to index 7. The
      // superclass has already enforced the length, so telpos stays within 0..7.
      int telpos = 7;
      for (int i = 0; i < TELLENGTH; i++) {
         this.productionNumber[i] = telegramBytes[telpos--];
      }
   }

   /**
    * @return 8 bytes production number, in reversed order of the telegram bytes
    */
   public final byte[] getProductionNumber() {
      return this.productionNumber.clone();
   }

}
