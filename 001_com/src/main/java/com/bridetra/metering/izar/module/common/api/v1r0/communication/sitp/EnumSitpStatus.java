package com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.exception.IEnumErrorCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SITP status codes of a response.
 * <ul>
 * <li>0x00 ACK, 0x01 successfully scheduled
 * <li>0x08 busy, 0x10 unspecified
 * <li>0x14 unknown recipient id
 * <li>0x15..0x19 invalid DSI
 * <li>0x20..0x27 invalid DATA
 * <li>any other code maps to {@link #RESERVED}
 * </ul>
 */
@ApiBeanMarker
public enum EnumSitpStatus implements ISitpData, IEnumErrorCode<EnumSitpStatus> {

   /**
    * ACK acknowledge
    */
   SUCCESS(0x00, false),

   /**
    * 1 SCH (successfully scheduled)
    */
   SUCESSFULLY_SCHEDULED_AT_TARGET_TIME(0x01, false),

   /**
    * Busy Message is currently processed
    */
   BUSY(0x08),

   /**
    * Status Code unspecified
    */
   UNSPECIFIED(0x10),

   /**
    * Recipient ID is unknown within the SIS
    */
   UNKNOWN_RECIPIEN_ID(0x14),

   /**
    * invalid DSI: unknown DSI
    */
   DSI_ERROR_UNKNOWN_DSI(0x15),

   /**
    * invalid DSI: mismatch BCF: BCF invalid or negotiated BCF not supported
    */
   DSI_ERROR_MISMATCH_BCF(0x16),

   /**
    * invalid DSI: mismatch Data: Mismatch between data fields of DSI
    */
   DSI_ERROR_MISMATCH_DATA(0x17),

   /**
    * invalid DSI: unknown/invalid wrapper Key ID/version
    */
   DSI_ERROR_UNKNOWN_INVALID_WRAPPER_KEY_ID_VERSION(0x18),

   /**
    * invalid DSI: unknown/invalid Key ID/version
    */
   DSI_ERROR_UNKNOWN_INVALID_KEY_ID_VERSION(0x19),

   /**
    * invalid DATA: unspecified
    */
   DATA_ERROR_UNSPECIFIED(0x20),

   /**
    * invalid DATA: unknown/invalid Key ID/version
    */
   DATA_ERROR_UNKNOWN_INVALID_KEY_ID_VERSION(0x21),

   /**
    * invalid DATA: Action not allowed
    */
   DATA_ERROR_ACTION_NOT_ALLOWED(0x22),

   /**
    * invalid DATA: Target time (out of tolerance) or already scheduled or not supported
    */
   DATA_ERROR_TARGET_TIME(0x23),

   /**
    * invalid DATA: Key counter (out of sync or too old)
    */
   DATA_ERROR_KEY_COUNTER(0x24),

   /**
    * invalid DATA: Unwrapping (Mismatch of GCM value or other unwrapping error)
    */
   DATA_ERROR_UNWRAPPING(0x25),

   /**
    * invalid DATA: MAC (Mismatch of received and calculated MAC)
    */
   DATA_ERROR_MAC(0x26),

   /**
    * invalid DATA: Unknown PID
    */
   DATA_ERROR_PID(0x27),

   /**
    * Reserved or unknown status code
    */
   RESERVED();



   /**
    * Used only to report unknown codes in findByStatus.
    */
   private static final Logger LOG = LoggerFactory.getLogger(EnumSitpStatus.class);

   private final boolean failure;
   private final int statusCode;

   /**
    * Only RESERVED uses this constructor. Integer.MIN_VALUE lies outside 0..255, so the loop in
    * findByStatus never matches RESERVED; it is returned only as the fallback.
    */
   private EnumSitpStatus() {
      this.failure = true;
      this.statusCode = Integer.MIN_VALUE;
   }

   /**
    * Codes built without an explicit flag count as failures. Only SUCCESS and the scheduled status
    * pass false.
    */
   private EnumSitpStatus(final int statusCode) {
      this.failure = true;
      // Masking keeps the stored code in 0..255, matching the masked input compared in
      // findByStatus.
      this.statusCode = statusCode & 0xFF;
   }

   private EnumSitpStatus(final int statusCode, final boolean failure) {
      this.failure = failure;
      this.statusCode = statusCode & 0xFF;
   }

   public final int getStatusCode() {
      return this.statusCode;
   }

   public final boolean isFailure() {
      return this.failure;
   }


   /**
    * @param statusCode
    *           byte of the status code of the response
    * @return the corresponding <code>EnumSitpStatus</code> enumerator
    */
   public static EnumSitpStatus findByStatus(final int statusCode) {
      // The argument is treated as an unsigned byte. For example, 0x126 becomes 0x26 and maps to
      // DATA_ERROR_MAC, while -1 becomes 0xFF, which matches no constant.
      final int iStatusCode = 0xFF & statusCode;
      // A linear search over values(). Each call allocates a new array of the constants.
      for (final EnumSitpStatus item : values()) {
         if (iStatusCode == item.statusCode) {
            return item;
         }
      }
      // Unknown codes are logged, not thrown. The caller gets RESERVED, whose isFailure() is true.
      if (LOG.isErrorEnabled()) {
         LOG.error("Unknown SITP status code received: 0x{}", Integer.toHexString(iStatusCode));
      }
      return RESERVED;
   }

   /**
    * Returns a <code>EnumSitpStatus</code> if the status code is known, otherwise {@link #RESERVED} will be returned.
    *
    * @param statusCode
    *           the status code of the response
    * @return the corresponding <code>EnumSitpStatus</code> enumerator
    */
   public static EnumSitpStatus getStatus(final byte statusCode) {
      // Converts the signed byte to 0..255 before the lookup. For example, (byte) 0x80, which is
      // -128, becomes 0x80.
      final int iStatusCode = 0xFF & statusCode;
      return findByStatus(iStatusCode);
   }
}
