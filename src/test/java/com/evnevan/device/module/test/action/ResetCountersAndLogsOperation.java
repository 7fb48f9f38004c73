/*
 * Zeroes the four VOLUME bytes in RAM when the injected METER_COUNT value is not zero, then marks
 * the task done.
 */
package com.evnevan.device.module.test.action;

import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceOperation;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IPrimitiveParameterValue;
import com.evnevan.device.module.test.Annotations;
import com.evnevan.device.module.test.EnumParameters;
import com.evnevan.device.module.test.EnumRamVariables;
import com.evnevan.device.module.test.IRamData;

/**
 * Sets the meter count of the test device to zero, unless it is zero already.
 */
public final class ResetCountersAndLogsOperation implements IDeviceOperation {

  @Annotations.DeviceInject
  private IRamData ramData;

  @Annotations.ParamInject(EnumParameters.METER_COUNT)
  private IPrimitiveParameterValue meterCount;

  @Override
  public void execute(final ITaskController monitor) {
    // The comparison uses a Long 0, so an Integer 0 or a null value counts as non-zero and
    // triggers the write.
    if (!Long.valueOf(0).equals(meterCount.getValue())) {
      // The offset of VOLUME is looked up rather than fixed, and four zero bytes match the width
      // SimpleRawValues writes.
      ramData.writeRam((int) ramData.getRamVariableOffset(EnumRamVariables.VOLUME), new byte[4]);
    }
    monitor.setDone();
  }
}
