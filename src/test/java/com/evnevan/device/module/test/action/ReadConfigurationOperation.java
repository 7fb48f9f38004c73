/*
 * Copies the first eight bytes of the injected MeterMemory image into the model's RAM at offset 0,
 * then reports progress and completion to the task controller.
 */
package com.evnevan.device.module.test.action;

import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceOperation;
import com.evnevan.device.module.test.Annotations;
import com.evnevan.device.module.test.IRamData;
import com.evnevan.device.module.test.MeterMemory;

/**
 * Reads the configuration block of the test meter into the RAM of the device model.
 */
public final class ReadConfigurationOperation implements IDeviceOperation {

  private static final int BLOCK_LENGTH = 8;

  @Annotations.DeviceInject
  private IRamData ramData;

  @Annotations.DeviceInject
  private MeterMemory memory;

  @Override
  public void execute(final ITaskController monitor) {
    try {
      // If the image is shorter than eight bytes, System.arraycopy inside read throws here.
      ramData.writeRam(0, memory.read(0, BLOCK_LENGTH));
      monitor.setProgress(ITaskController.PROGRESS_99_PERCENT);
    } finally {
      // Runs in finally, so the task is marked done even when reading or writing throws.
      monitor.setDone();
    }
  }
}
