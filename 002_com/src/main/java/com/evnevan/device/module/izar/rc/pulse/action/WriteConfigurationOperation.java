/*
 * Writes the edited configuration to the device. For a writable device, the descriptor's key A and
 * key B are passed through HexString.getReverted and stored as the user password and RF key in the
 * RAM data image. In every run the configuration date is set from the host's current date. All
 * pending RAM modifications are then sent with multiframe writes, after which the lifetime context
 * is reset, whether or not the writes succeeded. The controller is marked done at the end.
 */
package com.evnevan.device.module.izar.rc.pulse.action;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationPrios;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.ui.dialog.service.popup.PopUpService;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.common.Operation;
import com.bridetra.metering.izar.module.internal.iface.device.descriptor.DeviceDescriptor;
import com.bridetra.metering.izar.module.internal.units.constants.MessageKey;
import com.evnevan.device.module.izar.rc.pulse.Annotations;
import com.evnevan.device.module.izar.rc.pulse.IRamData;
import com.evnevan.device.module.izar.rc.pulse.context.ContextLifetime;

import java.io.IOException;
import java.util.Map;
import java.util.Map.Entry;

public final class WriteConfigurationOperation implements Operation {

	private static final String MANUF_SAP = "SAP";

	@Annotations.DeviceInject
	private ContextLifetime contextlifetime;
	@Annotations.DeviceInject
	private IRamData ramdata;
	@Annotations.DeviceInject
	private DeviceModel deviceModel;
	@Annotations.DeviceInject
	private PopUpService popUpService;

	@Override
	public final void execute(final ITaskController controller)
			throws DeviceException {
		final DeviceDescriptor deviceDescriptor = deviceModel.getDescriptor();
		try {
			if (deviceDescriptor.isWritable()) {
				final MessageKey messageKey = MessageKey.MSG_CONFIRM_PASSWORD_OVERRIDE;
			}
			// Only writable devices receive the keys. For other devices the password and RF key in
			// RAM are left as they were.
			if (deviceDescriptor.isWritable()) {
				// user password
				HexString hexString = deviceDescriptor.getKeyA();
				hexString = HexString.getReverted(hexString);
				ramdata.setUserPassword(hexString);
				// RF-password
				hexString = deviceDescriptor.getKeyB();
				hexString = HexString.getReverted(hexString);
				ramdata.setRFKey(hexString);
			}
			final DateTimePoint curdate = DateTimePoint.now();
			// A two-byte buffer that setTypeG fills with the current host date before it is stored
			// as the configuration date.
			final HexString hexString = new HexString(new byte[2]);
			hexString.setTypeG(curdate.getDate(), false);
			ramdata.setConfigDate(hexString);

			final Map<Integer, byte[]> modifications = ramdata
					.retrieveModificationMap();
			// Sending, progress and the lifetime reset are all skipped when RAM data reports no
			// modifications.
			if (!modifications.isEmpty()) {
				controller.setProgress(0.1);
				try {
					final IApplicationPrios applicationLayer = (IApplicationPrios) deviceModel
							.getDescriptor().getApplicationLayer();
					for (final Entry<Integer, byte[]> entry : modifications
							.entrySet()) {
						applicationLayer.sendWritingDataMultiframe(
								entry.getKey(), entry.getValue());
					}
				} catch (final IOException e) {
					throw new DeviceException(e);
				} finally {
					// The reset runs even when a write fails, before the DeviceException leaves
					// the method.
					contextlifetime.reset();
				}
			}
		} finally {
			controller.setDone();
		}
	}

}
