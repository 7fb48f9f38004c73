package com.bridetra.metering.izar.module.osintegration.java.wiredtransceiver;

import com.bridetra.metering.izar.module.common.api.v1r0.exception.GeneralException;
import com.bridetra.metering.izar.module.common.api.v1r0.exception.IEnumErrorCode;

/**
 * This Exception is thrown in case there are problems with the TelegramGenerator.
 */
public class TelegramGeneratorException extends GeneralException {
  /**
   * Fixed so that serialized instances stay readable; changing it breaks deserialization of
   * existing data.
   */
  private static final long serialVersionUID = -6997186544848193664L;

  /**
   * Specifies the errorcode to be used for this Exception.
   */
  public static enum EnumTelegramGenerationErrorCode implements IEnumErrorCode<EnumTelegramGenerationErrorCode> {
    /**
     * No device identifier given.
     */
    NO_DEVICE_ID_DEFINED
  }

  /**
   * @param errorcode errorcode
   */
  public TelegramGeneratorException(final IEnumErrorCode<EnumTelegramGenerationErrorCode> errorcode) {
    // The error code is handed unchanged to GeneralException.
    super(errorcode);
  }
}
