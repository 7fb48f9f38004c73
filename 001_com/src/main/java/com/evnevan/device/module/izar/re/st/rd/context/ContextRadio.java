/*
 * Converts the boolean RADIO parameter to and from the low nibble of the alarm
 * request/randomize/repetition-period value in the RAM model. Reading treats 1 or 6 as enabled and
 * 15 as disabled. Writing stores 1 or 15 and keeps the high nibble unchanged.
 */
package com.evnevan.device.module.izar.re.st.rd.context;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.ParameterUnknownValueException;
import com.evnevan.device.module.izar.re.st.rd.Annotations;
import com.evnevan.device.module.izar.re.st.rd.EnumParameters;
import com.evnevan.device.module.izar.re.st.rd.IRamData;

/**
 * Converter between the Boolean Parameter Radio and Hexstring on ram/device
 */
public final class ContextRadio {

	/** The device ram model */
	@Annotations.DeviceInject
	private IRamData ramData;

	/**
	 * @return ParameterEnabled
	 */
	@Annotations.RawGetter(EnumParameters.RADIO)
	private Boolean getRawValue() {

		final HexString alarmValue = ramData.getAlarmRequestRandomizeGenRepetitionPeriod();
		// Masking with 0F keeps only the low nibble; e.g. 0x36 gives 6, which is read as enabled.
		final HexString maskedValue = HexString.getMasked(alarmValue, new HexString("0F"));
		final int maskedSbr = maskedValue.getTypeB().intValue();
		switch (maskedSbr) {
		case 1:
			return Boolean.TRUE;
		case 6:
			return Boolean.TRUE;
		case 15:
			return Boolean.FALSE;

		// Any other nibble value, such as 0, is rejected with ParameterUnknownValueException
		// carrying that value.
		default:
			throw new ParameterUnknownValueException(Integer.valueOf(maskedSbr));
		}
	}

	/**
	 * @param enableRadio
	 *            state of parameter
	 */
	@Annotations.RawSetter(EnumParameters.RADIO)
	private void setRawValue(final Boolean enableRadio) {

		final HexString alarmValue = ramData.getAlarmRequestRandomizeGenRepetitionPeriod();
		// The high nibble is kept by masking with F0, then ORed with 1 or 15; e.g. 0x3F set to
		// true becomes 0x31.
		ramData.setAlarmRequestRandomizeGenRepetitionPeriod(HexString.getORValue(enableRadio.booleanValue() ? new HexString(new byte[] { 1 })
				: new HexString(new byte[] { 15 }), HexString.getMasked(alarmValue, new HexString("F0"))));
	}

}
