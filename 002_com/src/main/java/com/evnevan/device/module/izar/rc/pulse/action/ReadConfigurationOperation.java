/*
 * Reads the device configuration over the application layer into the RAM data image, then reads
 * the production number, then sends two alarm-related bytes. RAM is fetched as twelve 15-byte
 * blocks starting at address 512. Each reply passes TelegramChecker before it is written to the
 * same address in RAM data. Progress climbs to 0.9 over the blocks and reaches 0.99 after the
 * production number. Cancellation is checked between steps and leads to an early return. An
 * IOException becomes a DeviceException, and the controller is marked done when the try block ends
 * in any way.
 */
package com.evnevan.device.module.izar.rc.pulse.action;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.ReceiveData;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationPrios;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.prios.ProductionNumberTelegram;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.common.Operation;
import com.bridetra.metering.izar.module.internal.iface.device.operation.DeviceOperationHandler;
import com.evnevan.device.module.izar.rc.pulse.Annotations;
import com.evnevan.device.module.izar.rc.pulse.IRamData;
import com.evnevan.device.module.util.internal.TelegramChecker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;

public final class ReadConfigurationOperation implements Operation {

	private static final Logger LOG = LoggerFactory
			.getLogger(ReadConfigurationOperation.class);
	@Annotations.DeviceInject
	private IRamData ramdata;
	@Annotations.DeviceInject
	private DeviceModel deviceModel;
	@Annotations.DeviceInject
	private DeviceOperationHandler deviceUtil;

	@Override
	public final void execute(final ITaskController controller)
			throws DeviceException {
		IApplicationPrios applicationLayer = (IApplicationPrios) deviceModel
				.getDescriptor().getApplicationLayer();
		try {
			// read all blocks
			final int numBlocks = 12;
			final int blockSize = 15;
			// Each block is worth one twelfth of 0.9. After block i the progress is 0.075 * (i +
			// 1), so the last block (i = 11) reaches exactly 0.9.
			final double offset = 1.0 / numBlocks;
			// Cancellation is checked before each request and again after each block is stored, so
			// a cancelled read leaves the blocks fetched so far in RAM data.
			for (int i = 0; i < numBlocks && !controller.isCancelled(); i++) {
				// The blocks are contiguous: block 0 starts at 512, block 1 at 527 and block 11 at
				// 677, covering addresses 512 through 691.
				final int dataAddress = 512 + i * blockSize;
				applicationLayer.sendReadingData(dataAddress, blockSize);
				final ReceiveData telegram = TelegramChecker
						.checkTelegram(applicationLayer.read());
				final byte[] bytes = telegram.getData();
				LOG.info("Read from address {} the bytes {}", dataAddress,
						HexString.getHumanReadableString(bytes));
				ramdata.writeRam(dataAddress, bytes);
				final double progress = offset * 0.9 * (i + 1);
				controller.setProgress(progress);
				if (controller.isCancelled()) {
					return;
				}
			}
			controller.setProgress(0.9);
			applicationLayer.sendReadProductionNumber();
			final ReceiveData telegram = TelegramChecker
					.checkTelegram(applicationLayer.read());
			if (controller.isCancelled()) {
				return;
			}
			byte[] bytes = telegram.getData();
			final ProductionNumberTelegram fabricationNumberTelegram = new ProductionNumberTelegram(
					bytes);
			// Parses the reply into its production number bytes and stores them as the fabrication
			// number in RAM data.
			bytes = fabricationNumberTelegram.getProductionNumber();
			final HexString meterSerial = new HexString(bytes);
			ramdata.setFabricationNumber(meterSerial);
			if (controller.isCancelled()) {
				return;
			}
			controller.setProgress(0.99);

			// Takes the first byte of the reverted alarm-reset lifetime and the first byte of the
			// reverted alarm value, and sends the two bytes raw through the device operation
			// handler.
			final byte[] alresAlarms = new byte[2];
			alresAlarms[0] = HexString.getReverted(ramdata.getAlResLifeTime())
					.getByteArray()[0];
			alresAlarms[1] = HexString.getReverted(ramdata.getAlarm())
					.getByteArray()[0];
			deviceUtil.sendBytes(deviceModel, alresAlarms);
		} catch (final IOException e) {
			throw new DeviceException(e);
		} finally {
			controller.setDone();
		}
	}
}
