/*
 * Sends each pending RAM modification to the device as one multiframe write per address, after
 * copying the descriptor's keys into the RAM data when the descriptor is writable. Progress rises
 * in equal steps per entry, and cancellation stops the loop between writes. I/O errors become
 * DeviceException, and the task is marked done in every case.
 */
package com.evnevan.device.module.izar.re.st.rd.action;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationPrios;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceOperation;
import com.bridetra.metering.izar.module.internal.iface.device.descriptor.DeviceDescriptor;
import com.evnevan.device.module.izar.re.st.rd.Annotations;
import com.evnevan.device.module.izar.re.st.rd.IRamData;

import java.io.IOException;
import java.util.Map;

public final class WriteConfigurationOperation
    implements IDeviceOperation {

  @Annotations.DeviceInject
  private IRamData ramdata;

  @Annotations.DeviceInject
  private DeviceModel deviceModel;

  @Override
  public final void execute(ITaskController controller)
          throws DeviceException {
    try {
      final DeviceDescriptor descriptor = this.deviceModel.getDeviceDescriptor();
      final IApplicationPrios prios = (IApplicationPrios)descriptor.getApplicationLayer();

      // Only a writable descriptor has key A and key B, each passed through HexString.getReverted,
      // stored as the user password and RF key, and this happens before the modification map is
      // taken.
      if (descriptor.isWritable()) {
        this.ramdata
                .setUserPAss(HexString.getReverted(descriptor.getKeyA()));
        this.ramdata
                .setRFKey(HexString.getReverted(descriptor.getKeyB()));
      }

      final Map<Integer, byte[]> mlist = this.ramdata.retrieveModificationMap();
      if (!mlist.isEmpty()) {
        // With four entries the step is 0.25, giving progress of 0.25, 0.5, 0.75 and 1.0. An empty
        // map skips the loop and reports no progress.
        double dProgress = 1.0d / mlist.size();
        int i = 0;
        for (final Map.Entry<Integer, byte[]> entry : mlist.entrySet()) {
          if (controller.isCancelled()) {
            break;
          }
          final Integer addr = entry.getKey();
          final byte[] data = entry.getValue();
          prios.sendWritingDataMultiframe(addr, data);
          controller.setProgressTimer(dProgress * (++i), 1.0d);
        }
      }
    } catch (final IOException e) {
      throw new DeviceException(e);
    } finally {
      controller.setDone();
    }
  }
}
