package com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal;

import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumParsingLevel;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.plugin.IMBusDevicePluginSPI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Repeats the extended link layer interpretation with a patched frame when the CRC check fails for
 * Kamstrup meters.
 */
public class CrcRetryLinkLayerInterpreter {

  /**
   * Logging.
   */
  private final static Logger logger = LoggerFactory.getLogger(CrcRetryLinkLayerInterpreter.class);

  /**
   * The link layer code for which the CRC workaround is applied.
   */
  private static final int extendedLinkLayerCode = 141;

  /**
   * Manages a workaround for a CRC problem.
   * When the CRC check of the extended link layer fails for the link layer code 141, a bit of the raw frame
   * is set and the interpretation is performed again with the original parsing level.
   *
   * @param data                  The reading data.
   * @param buffer                The buffer containing the telegram.
   * @param bufferStartOffset     The start offset.
   * @param linkLayerCode         The link layer code.
   * @param decryptor             The decryptor.
   * @param defaultExtInterpreter The default interpreter for further processing.
   * @param <F>                   The frame descriptor.
   * @param <S>                   The semantic value.
   * @return The result of the extended link layer interpretation.
   */
  public static <F extends AbstractFrameDescMBus, S extends ISemanticValue> int interpretWithCrcRetry(
      final AbstractReadingData<F, S> data, final byte[] buffer,
      final int bufferStartOffset, final int linkLayerCode,
      final IReadoutDecryptSPI decryptor,
      final IMBusDevicePluginSPI.IDefaultExtendedLinkLayerInterpreter<S> defaultExtInterpreter) {
    // The level must be captured before the first pass, because that pass overwrites it with
    // CRC_CHECK_FAILED. Restoring it lets the retry start from the same state.
    final EnumParsingLevel originalParsingLevel = data.getFrameParsingLevel();
    // A data.getFrameParsingLevel() will be set internally to EnumParsingLevel.CRC_CHECK_FAILED
    // when the MBus packet CRC verification fails.
    final int consumedBytes = defaultExtInterpreter.interpretExtendedLinkLayer(data, buffer, bufferStartOffset,
        linkLayerCode, decryptor);
    if (EnumParsingLevel.CRC_CHECK_FAILED == data.getFrameParsingLevel()) {
      // For any other code, the first result is returned with CRC_CHECK_FAILED still set.
      if (extendedLinkLayerCode != linkLayerCode) {
        // return the standard interpretation when the CRC failed for another link layer code
        return consumedBytes;
      }
      // When processing Kamstrup Meter there can occur a problem with CRC!
      logger.debug("CRC check failed for MBus Extended Link Layer interpretation. "
          + "Try to fake the raw frame and perform the extended link layer interpretation again.");
      // This changes the caller's buffer in place, so later processing of the same buffer sees the
      // patched byte. The index is absolute, not relative to bufferStartOffset. A buffer shorter
      // than 17 bytes throws ArrayIndexOutOfBoundsException.
      buffer[16] |= 0x20;
      // set back the enumParsingLevel to the original and try to interpret with the faked frame
      data.setFrameParsingLevel(originalParsingLevel);
      // There is only one retry. Its result is returned even if the CRC check fails again.
      final int consumedBytesAfterRetry = defaultExtInterpreter.interpretExtendedLinkLayer(
          data, buffer,
          bufferStartOffset,
          linkLayerCode,
          decryptor);

      // A null level or a repeated CRC_CHECK_FAILED after the retry is only logged.
      if (data.getFrameParsingLevel() == null
          || EnumParsingLevel.CRC_CHECK_FAILED == data.getFrameParsingLevel()) {
        logger.warn("This Kamstrup meter device has a error in the MBus Extended Link Layer.");
      }
      // return the result of the second interpretation
      return consumedBytesAfterRetry;
    }
    // return bytes when a CRC passed without any fault
    return consumedBytes;
  }
}
