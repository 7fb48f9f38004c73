/*
 * Exposes the meter medium, stored as one RAM byte, as a single-selection parameter. getValue
 * hides the parameter for one fixed manufacturer byte pair. Otherwise it fills the full medium
 * list and selects the value decoded by getRawValue. setRawValue writes the chosen medium back as
 * a single byte.
 */
package com.evnevan.device.module.izar.rc.pulse.context;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.ParameterUnknownValueException;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.ISingleSelectionParameterValue;
import com.evnevan.device.module.common.types.SelectableDeviceType;
import com.evnevan.device.module.izar.rc.pulse.Annotations;
import com.evnevan.device.module.izar.rc.pulse.EnumParameters;
import com.evnevan.device.module.izar.rc.pulse.IRamData;

/**
 * Meter medium context.
 *
 */
public final class ContextMeterMedium {
	@Annotations.DeviceInject
	private IDeviceModel deviceModel;
	@Annotations.DeviceInject
	private IRamData ramData;

	/**
	 * Meter medium parameter getter.
	 *
	 * @param in
	 *            meter medium
	 * @return meter medium
	 */
	@Annotations.ParameterGetter(EnumParameters.METER_MEDIUM)
	public final ISingleSelectionParameterValue<SelectableDeviceType> getValue(ISingleSelectionParameterValue<SelectableDeviceType> in) {
		// At least two manufacturer bytes are expected, since the comparison reads indexes 0 and
		// 1.
		byte[] deviceManufacturerBytes = this.deviceModel.getDeviceRuntimeData().getDeviceManufacturerBytes()
				.getByteArray();
		byte[] testBytes = { (byte) 0x30, (byte) 0x4C };
		if (deviceManufacturerBytes[0] == testBytes[0] && deviceManufacturerBytes[1] == testBytes[1]) {
			// For the matching manufacturer only visibility is set; possible values and selection
			// stay as they came in.
			in.setVisible(false);
		} else {
			in.setVisible(true);
			in.setActive(true);
			in.setReadOnly(false);
			// Clearing first keeps the medium list from accumulating across repeated getValue
			// calls.
			in.getPossibleValues().clear();
			in.getPossibleValues().addAll(SelectableDeviceType.getMediumList());
			in.setSelection(getRawValue());
		}
		return in;
	}

	/**
	 * Meter medium parameter getter.
	 *
	 * @return meter medium
	 */
	@Annotations.RawGetter(EnumParameters.METER_MEDIUM)
	public final SelectableDeviceType getRawValue() {
		int meterMediumInt;
		byte[] byteArray = this.ramData.getMeterMedium().getByteArray();
		// The byte is read unsigned, giving 0 to 255.
		meterMediumInt = byteArray[0] & 0xFF;
		SelectableDeviceType typeFromInt;

		try {
			typeFromInt = SelectableDeviceType.getDeviceTypeFromInt(meterMediumInt);
		} catch (Exception e) {
			// Any exception from the lookup is rethrown as ParameterUnknownValueException with the
			// original as its cause.
			throw new ParameterUnknownValueException(e, new Object[0]);
		}
		return typeFromInt;
	}

	/**
	 * meter medium parameter setter.
	 *
	 * @param in
	 *            value to set
	 */
	@Annotations.RawSetter(EnumParameters.METER_MEDIUM)
	public final void setRawValue(SelectableDeviceType in) {
		// The medium's byte value becomes the single byte of the new HexString.
		int selectedByte = in.getByteValue();
		HexString selectedHex = new HexString(new int[] { selectedByte });
		this.ramData.setMeterMedium(selectedHex);
	}
}
