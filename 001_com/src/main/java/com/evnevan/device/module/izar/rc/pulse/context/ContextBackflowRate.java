package com.evnevan.device.module.izar.rc.pulse.context;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.ParameterValidationException;
import com.evnevan.device.module.common.rc.pulse.VtCalculator;
import com.evnevan.device.module.izar.rc.pulse.Annotations;
import com.evnevan.device.module.izar.rc.pulse.EnumParameters;
import com.evnevan.device.module.izar.rc.pulse.IRamData;

/**
 * Implements the parameter backflow rate. It converts between the value
 * stored in the device memory and the value in "time vt" units.
 */
public final class ContextBackflowRate {
	/**
	 * Pojo object that holds and provides access to all ram fields of this
	 * device.
	 */
	@Annotations.DeviceInject
	private IRamData ramdata;

	/**
	 * Calculates the vt factor used to convert between "memory" values and
	 * "time vt" values.
	 */
	@Annotations.DeviceInject
	private VtCalculator vtCalculator;

	/**
	 * Called when Parameter {@link EnumParameters#BACKFLOW_RATE} has to be
	 * read.
	 * 
	 * @return The stored backflow value converted to "time vt"
	 */
	@Annotations.RawGetter(EnumParameters.BACKFLOW_RATE)
	public final Long getRawValue() {
		// Read the backflow value from RAM and multiply it with the vt factor
		// to convert it into "time vt"
		final Double result = this.ramdata.getBackflow().getTypeC(false).longValue()
				* this.vtCalculator.getVt(this.ramdata.getVIF(), this.ramdata.getNumeratorPI(),
						this.ramdata.getDenominatorPI());
		// Round the result to long integer and return
		return Math.round(result);
	}

	/**
	 * Called when Parameter {@link EnumParameters#BACKFLOW_RATE} shall be
	 * written. In case the given rawValue is invalid (i.e. outside the
	 * allowed boundaries), then throws a ParameterValidationException
	 * 
	 * @param rawValue
	 *            New value in "time vt unit" that shall be written into the
	 *            device memory.
	 * @throws ParameterValidationException
	 *             In case validation of rawValue fails.
	 */

	@Annotations.RawSetter(EnumParameters.BACKFLOW_RATE)
	public final void setRawValue(final Long rawValue) throws ParameterValidationException {
		// Get the vt factor. Depends on the VIF and the pulse numerator and
		// denominator
		final Double unity = this.vtCalculator.getVt(this.ramdata.getVIF(), this.ramdata.getNumeratorPI(),
				this.ramdata.getDenominatorPI());

		// unity has to be larger than 0 to avoid dividing by zero
		long raw = 0;
		// A zero, negative or NaN factor fails this test, leaving raw at 0. Otherwise the value is
		// rounded half up, e.g. 1004 / 2.5 = 401.6, plus 0.5 = 402.1, truncated to 402.
		if (unity > 0) {
			// Round to integer value
			raw = (long) ((rawValue / unity) + 0.5);
		}

		// Check whether the new value fits into 16 bits. The largest value is
		// 65535, so no bit higher than bit 15 may be set
		if (Math.abs(raw & ~0xFFFFL) > 0) {
			// Rejects any set bit above bit 15, so 65536 fails and 65535 passes. Negative raw
			// values also fail, because their high bits are set.
			throw new ParameterValidationException(EnumParameterErrorMessage.VALUE_OUT_OF_RANGE, raw);
		}

		// Write back
		final HexString hexString = new HexString(new byte[2]);
		// Two bytes hold exactly the 16-bit range checked above.
		hexString.setTypeC(raw, false);
		this.ramdata.setBackflow(hexString);
	}

	/**
	 * Get the {@link #ramdata}.
	 * 
	 * @return the ramdata.
	 */
	protected final IRamData getRamdata() {
		return this.ramdata;
	}

	/**
	 * Set the {@link #ramdata}.
	 * 
	 * @param ramData
	 *            the ramdata to set.
	 */
	protected final void setRamdata(final IRamData ramData) {
		this.ramdata = ramData;
	}

}
