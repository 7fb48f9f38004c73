package com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * Key id, key versions to activate and deactivate, and whether to reset the key counter.
 *
 */
@ApiBeanMarker
public final class SitpKeyInformationActivateDeactivate implements ISitpData {

   /**
    * Unlike SitpKeyInformation, no range checks are applied. Values, including negative ones or
    * ones above 0xFF, are stored exactly as given.
    */
   private final int keyIdActivate;
   private final int keyVersionToActivate;
   private final int keyVersionToDeactivate;
   private final boolean resetKeyCounter;

   /**
    * The reset flag is only carried. Nothing in this class acts on it.
    */
   public SitpKeyInformationActivateDeactivate(final int keyId, final int keyVersionToActivate, final int keyVersionToDeactivate,
                                               final boolean resetKeyCounter) {
      this.keyIdActivate = keyId;
      this.keyVersionToActivate = keyVersionToActivate;
      this.keyVersionToDeactivate = keyVersionToDeactivate;
      this.resetKeyCounter = resetKeyCounter;
   }

   /**
    * @return the resetKeyCounter
    */
   public final boolean isResetKeyCounter() {
      return this.resetKeyCounter;
   }

   /**
    * @return the id of the key to activate
    */
   public final int getKeyId() {
      return this.keyIdActivate;
   }

   /**
    * @return the key version to activate
    */
   public final int getKeyVersionToActivate() {
      return this.keyVersionToActivate;
   }

   /**
    * @return the key version to deactivate
    */
   public final int getKeyVersionToDeactivate() {
      return this.keyVersionToDeactivate;
   }
}
