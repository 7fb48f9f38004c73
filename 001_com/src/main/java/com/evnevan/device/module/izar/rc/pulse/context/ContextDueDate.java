package com.evnevan.device.module.izar.rc.pulse.context;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DatePoint;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IPrimitiveParameterValue;
import com.evnevan.device.module.common.types.EnumDueDateReadingInterval;
import com.evnevan.device.module.izar.rc.pulse.Annotations;
import com.evnevan.device.module.izar.rc.pulse.EnumParameters;
import com.evnevan.device.module.izar.rc.pulse.IRamData;
import com.evnevan.device.module.izar.rc.pulse.SimpleRawValues;
import com.evnevan.device.module.izar.rc.pulse.util.DueDateUtil;

/**
 * Implement functionality for parameter Due Date.
 * 
 *
 */
public final class ContextDueDate {

	@Annotations.DeviceInject
	private IRamData ramdata;

	@Annotations.DeviceInject
	private IDeviceModel deviceModel;

	@Annotations.DeviceInject
	private ContextDueDateReadingInterval contextDueDateReadingInterval;

	@Annotations.DeviceInject
	private SimpleRawValues simpleRawValues;

	@Annotations.RawGetter(EnumParameters.DUE_DATE)
	public final DatePoint getRawValue() {
		HexString valueC = this.ramdata.getValueC();
		HexString valueD = this.ramdata.getValueD();
		// The due date is stored across two RAM fields, C first and then D, and is decoded from
		// the joined bytes as type G.
		HexString value = HexString.concatenate(valueC, valueD);
		return value.getTypeG();
	}

	@Annotations.RawSetter(EnumParameters.DUE_DATE)
	public final void setRawValue(final DatePoint rawValue) {
		// Encode into two bytes. Byte 0 goes to C and byte 1 to D, mirroring the getter's
		// concatenation order; swapping them breaks the round trip.
		HexString hexValue = new HexString(rawValue, 2);
		HexString valueC = hexValue.getSlice(0, 1);
		HexString valueD = hexValue.getSlice(1);
		this.ramdata.setValueC(valueC);
		this.ramdata.setValueD(valueD);
	}

	@Annotations.ParameterGetter(EnumParameters.DUE_DATE)
	public final IPrimitiveParameterValue getValue(final IPrimitiveParameterValue value) {
		EnumDueDateReadingInterval readingInterval = this.contextDueDateReadingInterval.getRawValue();

		// Only a weekly interval hides the due date. The DAY fallback still shows it as active.
		final boolean active = readingInterval != EnumDueDateReadingInterval.WEEK;
		value.setActive(active);

		// When the parameter is inactive the passed value is returned with its value untouched.
		if (active) {
			value.setMandatory(false);
			value.setValid(true);
			value.setValue(this.getRawValue());
		}

		return value;
	}

	/**
	 * Validates the due date depending on the currently set reading interval.
	 * 
	 * @param value
	 *            raw Value.
	 * @return enum for error message.
	 */
	@Annotations.RawValidator(EnumParameters.DUE_DATE)
	public final EnumParameterErrorMessage validateValue(final DatePoint value) {
		EnumDueDateReadingInterval readingInterval = this.contextDueDateReadingInterval.getRawValue();
		// getRawValue of the interval context never returns null, because it falls back to DAY, so
		// this switch cannot throw on null.
		switch (readingInterval) {
		// Breaking here reaches the final VALUE_UNKNOWN, so every date is rejected under a daily
		// interval.
		case DAY:
			// This value cannot be written.
			break;
		// A null result means the value is accepted.
		case WEEK:
			// When due date is week, no validation is done.
			return null;
		case MONTH:
			// Falling through to handle validation
		case YEAR:
			// Monthly and yearly intervals share the same date check.
			return DueDateUtil.INSTANCE.checkDate(this.simpleRawValues, value, this.deviceModel.getDeviceRuntimeData());
		default:
			// Catches any interval constant not listed above.
			return EnumParameterErrorMessage.VALUE_UNKNOWN;
		}

		return EnumParameterErrorMessage.VALUE_UNKNOWN;
	}

	/**
	 * @return the RamData
	 */
	protected final IRamData getRamdata() {
		return this.ramdata;
	}

	/**
	 * Set the RamData.
	 * 
	 * @param ramdata
	 *            the RamData to set.
	 */
	protected final void setRamdata(final IRamData ramdata) {
		this.ramdata = ramdata;
	}

	/**
	 * Get the DeviceModel.
	 * 
	 * @return the DeviceModel.
	 */
	protected final IDeviceModel getDeviceModel() {
		return this.deviceModel;
	}

	/**
	 * Set the DeviceModel.
	 * 
	 * @param deviceModel
	 *            the DeviceModel to set.
	 */
	protected final void setDeviceModel(final IDeviceModel deviceModel) {
		this.deviceModel = deviceModel;
	}

	/**
	 * Get the ContextDueDateReadingInterval.
	 * 
	 * @return the ContextDueDateReadingInterval.
	 */
	protected final ContextDueDateReadingInterval getContextDueDateReadingInterval() {
		return this.contextDueDateReadingInterval;
	}

	/**
	 * Set the ContextDueDateReadingInterval.
	 * 
	 * @param contextDueDateReadingInterval
	 *            the ContextDueDateReadingInterval to set.
	 */
	protected final void setContextDueDateReadingInterval(
			final ContextDueDateReadingInterval contextDueDateReadingInterval) {
		this.contextDueDateReadingInterval = contextDueDateReadingInterval;
	}

	/**
	 * Get the SimpleRawValues.
	 * 
	 * @return the SimpleRawValues.
	 */
	protected final SimpleRawValues getSimpleRawValues() {
		return this.simpleRawValues;
	}

	/**
	 * Set the SimpleRawValues.
	 * 
	 * @param simpleRawValues
	 *            the SimpleRawValues to set.
	 */
	protected final void setSimpleRawValues(final SimpleRawValues simpleRawValues) {
		this.simpleRawValues = simpleRawValues;
	}
}
