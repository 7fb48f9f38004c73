package com.evnevan.device.module.izar.rc.pulse.context;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.ParameterValidationException;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.ISingleSelectionParameterValue;
import com.evnevan.device.module.common.CiFieldDescriptor;
import com.evnevan.device.module.common.types.EnumDueDateReadingInterval;
import com.evnevan.device.module.izar.rc.pulse.Annotations;
import com.evnevan.device.module.izar.rc.pulse.EnumParameters;
import com.evnevan.device.module.izar.rc.pulse.IRamData;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation for parameter due date reading interval.
 * <p>
 * The reading interval is stored in the CI field of the device. Possible values
 * are year, month and week.
 *
 */
public final class ContextDueDateReadingInterval {

	private static final Logger LOG = LoggerFactory.getLogger(ContextDueDateReadingInterval.class);

	/**
	 * Access to rawdata.
	 */
	@Annotations.DeviceInject
	private IRamData ramData;

	/**
	 * The list order sets the order of the selectable values. DAY is left out, so it can be read
	 * but never chosen.
	 */
	private final List<EnumDueDateReadingInterval> possibleValues = new ArrayList<>(3);

	public ContextDueDateReadingInterval() {
		//Build list of possible reading intervals.
		this.possibleValues.add(EnumDueDateReadingInterval.YEAR);
		this.possibleValues.add(EnumDueDateReadingInterval.MONTH);
		this.possibleValues.add(EnumDueDateReadingInterval.WEEK);
	}

	@Annotations.RawGetter(EnumParameters.DUEDATEREADINGINTERVAL)
	public final EnumDueDateReadingInterval getRawValue() {
		// Falls back to DAY if the CI field has no matching reading interval
		final byte ciByte = this.ramData.getCIField().getByteArray()[0];

		// Only the first byte of the CI field is interpreted; null means no descriptor matches
		// that byte.
		CiFieldDescriptor descriptor = CiFieldDescriptor.getByByte(ciByte);
		if (descriptor == null) {
			LOG.error("No match found for ci field: {}", ciByte);
			return EnumDueDateReadingInterval.DAY;
		}

		// The byte is known but carries no reading interval, so it is treated like an unknown
		// byte.
		if (descriptor.getReadingInterval() == null) {
			LOG.warn("Ci field {} does not have corresponding interval", ciByte);
			return EnumDueDateReadingInterval.DAY;
		}

		return descriptor.getReadingInterval();
	}

	/**
	 * Sets the CI field matching the given reading interval.
	 * <p>
	 * It throws a {@link ParameterValidationException} in case setting a forbidden CI field.
	 *
	 * @param rawValue
	 *            to set.
	 * @throws ParameterValidationException in case setting something other than the PRIOS yearly, monthly or
	 *             weekly CI field.
	 */
	@Annotations.RawSetter(EnumParameters.DUEDATEREADINGINTERVAL)
	public final void setRawValue(final EnumDueDateReadingInterval rawValue) throws ParameterValidationException {
		final CiFieldDescriptor descriptor = CiFieldDescriptor.getByReadingInterval(rawValue);
		// Only the three PRIOS descriptors may be written. Any other interval, such as DAY, is
		// rejected with VALUE_UNKNOWN.
		if (descriptor.equals(CiFieldDescriptor.PRIOS_MONTHLY) || descriptor.equals(CiFieldDescriptor.PRIOS_WEEKLY)
				|| descriptor.equals(CiFieldDescriptor.PRIOS_YEARLY)) {
			// The CI field is written as a single byte.
			this.ramData.setCIField(new HexString(new byte[] { descriptor.getByteValue() }));
		} else {
			throw new ParameterValidationException(EnumParameterErrorMessage.VALUE_UNKNOWN, descriptor);
		}
	}

	/**
	 * Allow only PRIOS values.
	 *
	 * @param parameter
	 *            parameter to set some desired info
	 * @return enhanced enum parameter
	 */
	@Annotations.ParameterGetter(EnumParameters.DUEDATEREADINGINTERVAL)
	public final ISingleSelectionParameterValue<EnumDueDateReadingInterval> getValue(
			final ISingleSelectionParameterValue<EnumDueDateReadingInterval> parameter) {
		parameter.setReadOnly(false);
		parameter.setValid(true);

		// Set the list of possible reading interval values
		parameter.getPossibleValues().clear();
		parameter.getPossibleValues().addAll(this.possibleValues);

		// The selection can be DAY, which is not among the possible values.
		parameter.setSelection(this.getRawValue());
		return parameter;
	}
}
