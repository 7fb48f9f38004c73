/*
 * Computes the visibility, editability and value of two parameters, history and meter serial
 * number, from the injected device descriptor, RAM data and raw values. History is offered only
 * for certain port and timeout combinations, and then shows the type-D flag of the history options
 * held in RAM. The serial number is hidden and blanked when the descriptor's serial number starts
 * with a fixed two-byte prefix. Otherwise both reading and writing go through SimpleRawValues, and
 * the setter reads the value back, so the parameter shows what was actually stored.
 */
package com.evnevan.device.module.izar.rc.pulse;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.descriptor.DeviceDescriptor;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IPrimitiveParameterValue;

public class SimpleParameterValues {

	@Annotations.DeviceInject
	private SimpleRawValues simpleRawValues;
	@Annotations.DeviceInject
	private DeviceModel deviceModel;
	@Annotations.DeviceInject
	private IRamData ramData;

	@Annotations.ParameterGetter(EnumParameters.HISTORY)
	public final IPrimitiveParameterValue getHistory(
			final IPrimitiveParameterValue parameterValue) {
		final DeviceDescriptor descriptor = this.deviceModel.getDescriptor();
		final Integer port = descriptor.getPort();
		final Integer timeout = descriptor.getTimeout();
		boolean supported = false;
		// Editable when the port is neither 128 nor 129, or when the timeout is at least 19. For
		// example, port 128 with timeout 20 is editable, and port 129 with timeout 18 is hidden
		// and read-only. Both Integers are unboxed, so each must be non-null.
		if ((port.intValue() != 128) && (port.intValue() != 129)
				|| (timeout.intValue() >= 19)) {
			parameterValue.setReadOnly(false);
			parameterValue.setVisible(true);
			supported = ramData.getOptionsHistory().getTypeD();
		} else {
			parameterValue.setReadOnly(true);
			parameterValue.setVisible(false);
		}
		// When history is unsupported, the value is forced to false instead of being read from
		// RAM.
		parameterValue.setValue(supported);
		return parameterValue;
	}

	@Annotations.ParameterGetter(EnumParameters.METER_SERIAL_NUMBER)
	public final IPrimitiveParameterValue getMeterSerialNumber(
			final IPrimitiveParameterValue parameterValue) {
		final HexString fabricationNumber = deviceModel.getDescriptor()
				.getSerialNumber();
		final byte[] byteArray = fabricationNumber.getByteArray();
		final byte[] manufacturer = { 0x30, 0x4C };
		// Compares only the first two bytes, so the serial number must hold at least two bytes.
		if (manufacturer[0] == byteArray[0] && manufacturer[1] == byteArray[1]) {
			parameterValue.setVisible(false);
			parameterValue.setActive(false);
			parameterValue.setReadOnly(true);
			parameterValue.setValue("");
		} else {
			parameterValue.setVisible(true);
			parameterValue.setActive(true);
			parameterValue.setReadOnly(false);
			final String resultString = simpleRawValues.getMeterSerialNumber();
			parameterValue.setValue(resultString);
		}
		return parameterValue;
	}

	@Annotations.ParameterSetter(EnumParameters.METER_SERIAL_NUMBER)
	public final void setMeterSerialNumber(
			final IPrimitiveParameterValue parameterValue,
			final String meterSerialNumber) {
		final HexString fabricationNumber = deviceModel.getDescriptor()
				.getSerialNumber();
		final byte[] byteArray = fabricationNumber.getByteArray();
		final byte[] manufacturer = { 0x30, 0x4C };
		// Uses the same prefix test as the getter. When the parameter is hidden, the write is
		// dropped and the parameter value is left untouched.
		final boolean isHidden = manufacturer[0] == byteArray[0]
				&& manufacturer[1] == byteArray[1];
		if (!isHidden) {
			simpleRawValues.setMeterSerialNumber(meterSerialNumber);
			final String resultString = simpleRawValues.getMeterSerialNumber();
			parameterValue.setValue(resultString);
		}
	}
}
