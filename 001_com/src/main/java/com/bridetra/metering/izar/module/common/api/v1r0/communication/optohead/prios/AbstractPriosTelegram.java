package com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.prios;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IScanTelegram;

import java.io.IOException;

/**
 * All telegrams that originates from the optical head extends this abstract
 * base class.
 *
 */
@ApiBeanMarker
public abstract class AbstractPriosTelegram implements IScanTelegram {

   private final byte[] telegramBytes;

   /**
    * Common prios telegram construction.
    *
    * @param telegramBytes
    *           the telegram bytes as received by the optical head
    * @param expectedLength
    *           bytes length of the telegram
    * @throws IOException
    *            if the number of data bytes does not match <code>expectedLength</code> bytes
    */
   public AbstractPriosTelegram(final byte[] telegramBytes, final int expectedLength) throws IOException {
      // The length check runs before any subclass reads fixed offsets, so a wrong-sized array
      // fails with IOException instead of an index error. A null array throws NullPointerException
      // here.
      if (telegramBytes.length != expectedLength) {
         throw new IOException();
      }
      // The array is copied in, so later changes to the caller's array do not affect this
      // telegram.
      this.telegramBytes = telegramBytes.clone();
   }

   /**
    * @return copy of the complete telegram bytes as received from the optical head
    */
   public byte[] getTelegramBytes() {
      if (this.telegramBytes == null) {
         return null;
      }
      // Each call returns a fresh copy, so callers cannot alter the stored bytes.
      return this.telegramBytes.clone();
   }
}
