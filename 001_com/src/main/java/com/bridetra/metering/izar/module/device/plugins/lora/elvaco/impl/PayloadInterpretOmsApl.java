package com.bridetra.metering.izar.module.device.plugins.lora.elvaco.impl;

import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.IzarInterpretationService;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.DeviceErrorDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumParsingLevel;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescLora;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.DeviceDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.DeviceViewDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretCallable;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretMBusRaw;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An interpreter plugin for harvested LORA payload on the basis of OMS-APL, if available in the APL.
 */
public final class PayloadInterpretOmsApl implements IPayloadInterpret {

  /**
   * Accessibility of the results of the logging service.
   */
  private static final Logger logger = LoggerFactory.getLogger(PayloadInterpretOmsApl.class);

  /**
   * Singleton.
   */
  public static final PayloadInterpretOmsApl INSTANCE = new PayloadInterpretOmsApl();

  /**
   * The M-Bus interpreter.
   */
  private IInterpretMBusRaw interpretMBusRaw;

  /**
   * Hiding the default constructor.
   */
  private PayloadInterpretOmsApl() {
    // cannot be instantiated
  }

  /**
   * Lazily initializes the M-Bus interpreter.
   */
  private void ensureMBusInterpreter() {
    // The M-Bus interpreter is looked up on the first payload that needs it, not at construction.
    // If the lookup fails, the error is logged and rethrown, the field stays null and the lookup is
    // tried again on the next call.
    if (this.interpretMBusRaw == null) {
      try {
        this.interpretMBusRaw = IzarInterpretationService.INSTANCE.getDefaultReadoutInterpret().getInterpretMBusRaw();
      } catch (final Exception ex) { // NOSONAR
        // it is not possible to interpret with the M-Bus directly
        logger.error("cannot instantiate the M-Bus interpretation service", ex);
        throw new IllegalStateException("cannot instantiate the M-Bus interpretation service", ex);
      }
    }
  }

  /**
   * This always returns a new, empty, mutable list, so this plugin never reports status errors.
   */
  @Override
  public <F extends AbstractFrameDescLora> List<DeviceErrorDesc> interpretStatus(
      final AbstractReadingData<F, ISemanticValue> data,
      final IDefaultStatusInterpreter<AbstractFrameDescLora, ISemanticValue> interpreter,
      final IInterpretCallable... callableArray) {
    // no status errors are reported
    return new LinkedList<>();
  }

  /**
   * Returning null means this plugin supplies no device description of its own.
   */
  @Override
  public <F extends AbstractFrameDescLora> DeviceDesc interpretDeviceDesc(
      final AbstractReadingData<F, ISemanticValue> data,
      final IDefaultDeviceDescInterpreter<AbstractFrameDescLora, ISemanticValue> interpreter,
      final IInterpretCallable... callableArray) {
    // no specific device description
    return null;
  }

  @Override
  public <F extends AbstractFrameDescLora> DeviceViewDesc getViewDesc(
      final AbstractReadingData<F, ISemanticValue> data,
      final IDefaultViewDescGetter<AbstractFrameDescLora, ISemanticValue> getter,
      final IInterpretCallable... callableArray) {
    // the default view description
    return getter.getViewDesc(data, callableArray);
  }

  @Override
  public <F extends AbstractFrameDescLora> AbstractReadingData<F, ISemanticValue> interpretData(
      final AbstractReadingData<F, ISemanticValue> data, final byte[] buffer, final int bufferStartOffset,
      final IReadoutDecryptSPI decryptor,
      final IDefaultDataInterpreter<AbstractFrameDescLora, ISemanticValue> interpreter,
      final IInterpretCallable... callableArray) {

    // verify: is the application type 00h or 1Eh?
    int offset = bufferStartOffset;
    // Only the single byte at the start offset is read. Masking with 0xff maps it to 0..255, so it
    // compares correctly with 0x1e.
    final int applicationType = buffer[offset] & 0xff;
    // Any other application type leaves the data and its parsing level untouched. For 00h or 1Eh,
    // the M-Bus part is everything after that byte up to the end of the buffer. For example,
    // offset 3 in a 20-byte buffer gives 16 bytes.
    if ((applicationType == 0x00) || (applicationType == 0x1e)) {
      // the application type 00h or 1Eh signals an M-Bus layer data structure
      this.ensureMBusInterpreter();

      // extract the M-Bus data following the application type
      final byte[] mbusData = Arrays.copyOfRange(buffer, offset + 1, buffer.length);

      // interpret
      this.interpretMBusRaw.interpretRawVdbData(mbusData, data);

      // report the data as clear text
      data.setFrameParsingLevel(EnumParsingLevel.FULL_CLEARTEXT);
    }

    // The same instance that was passed in is returned, whether or not it was interpreted.
    return data;
  }

}
