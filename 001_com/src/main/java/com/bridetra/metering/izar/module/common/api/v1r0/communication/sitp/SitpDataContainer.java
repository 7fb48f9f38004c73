package com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

/**
 * The <code>SitpDataContainer</code> class implements a data container to the sitp layer.
 *
 */
@ApiBeanMarker
public final class SitpDataContainer implements ISitpData {

   /**
    * The only mutable field. It starts at 1 and can be changed through the setter. It takes part
    * in hashCode and equals, so a container changed while stored in a hash-based collection can no
    * longer be found there.
    */
   private int protocolIdentifierField;
   /**
    * Can contain any data as <code>HexString</code>.
    */
   private final HexString hexData;

   /**
    * Contains the key counter value.
    */
   private final long keyCounter;

   /**
    * Creates container for the traffic over the sitp proxy.
    *
    * @param hexData can contain any hex data
    * @param keyCounter
    *           value of the key counter
    */
   public SitpDataContainer(final HexString hexData, final long keyCounter) {
      this.protocolIdentifierField = 1;
      this.hexData = hexData;
      this.keyCounter = keyCounter;
   }

   /**
    * @return binary contents of the sitp proxy data container: PID
    *         Protocol Identifier Field
    */
   public final int getProtocolIdentifierField() {
      return this.protocolIdentifierField;
   }
   /**
    * @param pid
    *           value of the PID
    */
   public final void setProtocolIdentifierField(final int pid) {
      this.protocolIdentifierField = pid;
   }

   /**
    * Target time = 0 means immediate execution after receipt
    *
    * @return binary contents of the sitp proxy data container: TargetTime
    */
   public final byte[] getTargetTime() {
      // Always returns a new five-byte zero array, so callers may modify it freely. The target
      // time never comes from constructor arguments.
      return new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00 };
   }

   /**
    * @return binary contents of the sitp proxy data container: KeyCounter
    */
   public final long getKeyCounter() {
      return this.keyCounter;
   }

   /**
    * @return the hex data of the sitp proxy data container
    */
   public final HexString getHexData() {
      return this.hexData;
   }

   /**
    * Combines hexData, the folded key counter and the PID, the same fields that equals compares.
    */
   @Override
   public final int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((this.hexData == null) ? 0 : this.hexData.hashCode());
      // Folds the 64-bit counter by XORing its upper and lower halves, giving the same value as
      // Long.hashCode.
      result = prime * result + (int) (this.keyCounter ^ (this.keyCounter >>> 32));
      result = prime * result + this.protocolIdentifierField;
      return result;
   }

   @Override
   public final boolean equals(final Object obj) {
      if (this == obj) {
         return true;
      }
      if (obj == null) {
         return false;
      }
      if (getClass() != obj.getClass()) {
         return false;
      }
      final SitpDataContainer other = (SitpDataContainer) obj;
      if (this.hexData == null) {
         if (other.hexData != null) {
            return false;
         }
      } else {
         if (!this.hexData.equals(other.hexData)) {
            return false;
         }
      }
      if (this.keyCounter != other.keyCounter) {
         return false;
      }
      if (this.protocolIdentifierField != other.protocolIdentifierField) {
         return false;
      }
      return true;
   }
}
