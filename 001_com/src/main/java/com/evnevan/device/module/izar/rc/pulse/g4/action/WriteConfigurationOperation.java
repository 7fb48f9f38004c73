/*
 * Sends the pending configuration changes to the device over the HyGroup IrDA application layer
 * and checks the answers. The change detector decides which groups of modified RAM variables need
 * a write. For each such group, the telegram creator builds one request from the RAM data and the
 * communication password. Optional AES key and user password requests come last. All requests are
 * sent one at a time, each write followed by a read, and the answers are checked only after every
 * request has been answered.
 */
package com.evnevan.device.module.izar.rc.pulse.g4.action;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.ReceiveData;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationHygroupIrda;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.hygroup.HyGroupIrdaTelegram;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceOperation;
import com.bridetra.metering.izar.module.internal.iface.device.identification.IDeviceRuntimeData;
import com.evnevan.device.module.izar.rc.pulse.g4.Annotations;
import com.evnevan.device.module.izar.rc.pulse.g4.EnumRamVariables;
import com.evnevan.device.module.izar.rc.pulse.g4.IRamData;
import com.evnevan.device.module.izar.rc.pulse.g4.util.TelegramCheckerUtil;
import com.evnevan.device.module.izar.rc.pulse.g4.util.WriteOperationChangeDetector;
import com.evnevan.device.module.izar.rc.pulse.g4.util.WriteOperationTelegramCreator;
import com.evnevan.device.module.util.internal.TelegramChecker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class WriteConfigurationOperation implements IDeviceOperation
{

	@Annotations.DeviceInject
	private IRamData ramData;

	@Annotations.DeviceInject
	private IDeviceModel deviceModel;

	@Annotations.DeviceInject
	private WriteOperationChangeDetector changeDetector;

	@Annotations.DeviceInject
	private WriteOperationTelegramCreator writeOperationUtil;

	@Override
	public void execute(final ITaskController taskController) throws DeviceException
	{
		IDeviceRuntimeData deviceRuntimeData = deviceModel.getDeviceRuntimeData();
		IApplicationHygroupIrda applicationLayer = (IApplicationHygroupIrda) deviceRuntimeData
				.getApplicationLayer();

		HexString password = deviceRuntimeData.getCommunicationPassword();
		try
		{
			List<HexString> requestList = new ArrayList<HexString>();
			List<ReceiveData> responseList = new ArrayList<ReceiveData>();
			// The modified-variable map is fetched once, and every detector call below tests that
			// same map.
			Map<EnumRamVariables, byte[]> modifiedVariables = ramData.retrieveModifiedVariables();

			if (changeDetector.detectChangeTransmissionScheme(modifiedVariables))
			{
				// The RF installation timeout is stored in the RAM data before
				// writeTransmissionScheme is handed that RAM data, so keep these two lines in this
				// order.
				ramData.setRFInstallationTimeout(new HexString(new int[] { 0x2D, }));

				requestList.add(writeOperationUtil.writeTransmissionScheme(ramData, password));
			}

			if (changeDetector.detectChangeDateTime(modifiedVariables))
			{
				requestList.add(writeOperationUtil.writeDateTime(ramData, password));
			}

			if (changeDetector.detectChangeOwnershipNumber(modifiedVariables))
			{
				requestList.add(writeOperationUtil.writeOwnershipNumber(ramData, password));
			}

			// the 'DueDate' is also written whenever the 'Pulseweight' is written
			if (changeDetector.detectPulseweight(modifiedVariables))
			{
				requestList.add(writeOperationUtil.writePulseweight(ramData, password));
			}

			// A changed pulseweight, a changed due date or both still add exactly one due-date
			// request, placed after any pulseweight request.
			if (changeDetector.detectPulseweight(modifiedVariables)
					|| changeDetector.detectChangeDueDate(modifiedVariables))
			{
				requestList.add(writeOperationUtil.writeDueDate(ramData, password));
			}

			if (changeDetector.detectChangeLifetime(modifiedVariables))
			{
				requestList.add(writeOperationUtil.writeLifetime(ramData, password));
			}

			if (changeDetector.detectChangeFunctionProfile(modifiedVariables))
			{
				requestList.add(writeOperationUtil.writeFunctionProfile(ramData, password));
			}

			// These requests are built only when password writing is requested, and each is
			// skipped on its own when its value is null.
			if (deviceRuntimeData.isWritePasswords())
			{
				HexString hsOpenMeteringKey = deviceRuntimeData.getWriteOpenMeteringKey();
				if (hsOpenMeteringKey != null)
				{
					requestList.add(writeOperationUtil.writeAesKey(password, hsOpenMeteringKey));
				}

				HexString hsUserPassword = deviceRuntimeData.getWriteOpticalPassword();
				if (hsUserPassword != null)
				{
					requestList.add(writeOperationUtil.writeUserPassword(password, hsUserPassword));
				}
			}

			double prozentAnteil = 0.01;
			taskController.setProgress(prozentAnteil);
			// Each request takes two progress steps out of 0.98, one after the write and one after
			// the read. With three requests the step is 0.98 / 6 ≈ 0.163, so the reported values
			// run 0.01, 0.173 and so on up to about 0.827. With no requests the step is infinite,
			// but the loop body never runs.
			double prozentAnteilSchritt = 0.98D / (requestList.size() * 2);
			for (HexString request : requestList)
			{
				applicationLayer.write(request.getByteArray());
				taskController.setProgress(prozentAnteil);
				prozentAnteil = prozentAnteil + prozentAnteilSchritt;
				Object response = applicationLayer.read();
				taskController.setProgress(prozentAnteil);
				prozentAnteil = prozentAnteil + prozentAnteilSchritt;
				responseList.add(TelegramChecker.checkTelegram(response));
			}

			for (ReceiveData receiveData : responseList)
			{
				HyGroupIrdaTelegram responseTelegram = new HyGroupIrdaTelegram(
						receiveData.getData());
				// An answer is accepted only when its C field is 2 and its first data byte, the CI
				// field, is also 2; TelegramCheckerUtil then checks the CI field further.
				if (responseTelegram.getCField() != 2)
				{
					throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR);
				}

				byte[] tpl = responseTelegram.getData();
				int responseCiField = tpl[0] & 0xff;
				if (responseCiField != 2)
				{
					throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR);
				}
				TelegramCheckerUtil.INSTANCE.checkCiField(tpl);
			}
		} catch (IOException e)
		{
			// A DeviceException from the checks passes through unchanged, and the finally block
			// marks the task done on every path.
			throw new DeviceException(e);
		} finally
		{
			taskController.setDone();
		}
	}
}
