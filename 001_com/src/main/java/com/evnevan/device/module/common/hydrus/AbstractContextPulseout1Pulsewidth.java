/*
 * Converts the pulse output 1 pulse width between device RAM codes and millisecond values, and
 * prepares the selection parameter for it. getRawValue first reads the pulse output 1 definition;
 * codes below 3 always yield a fixed 125 ms, and other codes decode the pudauer variable. getValue
 * follows the same split: it either offers 125 alone as read-only or offers 5, 10, 50 and 100.
 * setRawValue encodes only those four widths and ignores the definition code.
 */
package com.evnevan.device.module.common.hydrus;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.common.IGenericRamData;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.ParameterUnknownValueException;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.ISingleSelectionParameterValue;

import java.util.ArrayList;
import java.util.List;

import tec.uom.se.unit.MetricPrefix;
import tec.uom.se.unit.Units;

public abstract class AbstractContextPulseout1Pulsewidth<E extends IEnumParameters> {

	/**
	 * Gets the raw pulsewidth.
	 *
	 * @return the raw value
	 */
	protected Long getRawValue() {
		int puls1def = getRamData().getRamVariableValue(getPuls1defVariable()).getTypeC(false).intValue();
		int pulsewidth = getRamData().getRamVariableValue(getPudauerVariable()).getTypeC(false).intValue();
		Long result;
		// For codes 0 to 2 the stored pudauer value is ignored, which matches the read-only 125
		// choice in getValue.
		if (puls1def < 3) {
			result = 125L;
		} else {
			// Each code is 8.2 times the width in milliseconds, for example 0x52 = 82 gives 10 and
			// 0x334 = 820 gives 100.
			switch (pulsewidth) {
			case 0x29:// 41
				result = 5L;
				break;
			case 0x52:// 82
				result = 10L;
				break;
			case 0x19A:// 410
				result = 50L;
				break;
			case 0x334:// 820
				result = 100L;
				break;
			default:
				// Long.MIN_VALUE marks an unrecognised code; it is never among the possible values
				// getValue offers.
				result = Long.MIN_VALUE;
				break;
			}
		}
		return result;
	}

	/**
	 * Sets the raw value.
	 *
	 * @param value the new raw value
	 * @throws ParameterUnknownValueException if the value could not be set
	 */
	protected void setRawValue(Long value) throws ParameterUnknownValueException {
		HexString hexVal = null;
		// Unboxing throws NullPointerException on a null value, and any width other than the four
		// listed throws ParameterUnknownValueException before RAM is touched.
		switch (value.intValue()) {
		case 5:
			hexVal = new HexString(new int[] { 0x00, 0x29 });
			break;
		case 10:
			hexVal = new HexString(new int[] { 0x00, 0x52 });
			break;
		case 50:
			hexVal = new HexString(new int[] { 0x01, 0x9A });
			break;
		case 100:
			hexVal = new HexString(new int[] { 0x03, 0x34 });
			break;
		default:
			throw new ParameterUnknownValueException(EnumParameterErrorMessage.VALUE_UNKNOWN);
		}
		// 125 is not encodable here, so selecting the fixed width for definition codes 0 to 2
		// cannot be written back.
		getRamData().setRamVariableValue(getPudauerVariable(), hexVal);
	}

	/**
	 * Gets the value.
	 *
	 * @param in the in
	 * @return the value
	 */
	protected ISingleSelectionParameterValue<Long> getValue(ISingleSelectionParameterValue<Long> in) {
		int metertype = getRamData().getRamVariableValue(getMetertypeVariable()).getTypeC(false).intValue();

		// if the meter type supports pulse output 1
		if ((metertype & getPlacementMaskPulseout1()) > 0) {
			in.setReadOnly(false);
			in.setMandatory(false);
			in.setValid(true);
			in.setActive(true);
			int puls1def = getRamData().getRamVariableValue(getPuls1defVariable()).getTypeC(false).intValue();
			List<Long> possibleValues = new ArrayList<Long>();
			// This switch uses the same threshold as getRawValue, codes 0 to 2 versus all others,
			// so the selection always lies in the offered list unless pudauer is unrecognised.
			switch (puls1def) {
			case 0:
			case 1:
			case 2:
				possibleValues.add(Long.valueOf(125L));
				in.setReadOnly(true);
				break;
			
			default:
				possibleValues.add(Long.valueOf(5L));
				possibleValues.add(Long.valueOf(10L));
				possibleValues.add(Long.valueOf(50L));
				possibleValues.add(Long.valueOf(100L));
			}
			// Clearing first keeps repeated getValue calls from duplicating the list.
			in.getPossibleValues().clear();
			in.getPossibleValues().addAll(possibleValues);
			// set the value
			in.setSelection(getRawValue());			
			// set the unit
			in.setUnit(MetricPrefix.MILLI(Units.SECOND));
		} else {
			// no, the meter type does not support pulse output 1
			// --> deactivate the context
			in.setActive(false);
			// An inactive parameter is also made read-only, so it cannot be edited while hidden.
			in.setReadOnly(true);
		}
		return in;
	}

	protected abstract IGenericRamData<E> getRamData();
	protected abstract E getPuls1defVariable();
	protected abstract E getMetertypeVariable();
	protected abstract E getPudauerVariable();
	protected abstract int getPlacementMaskPulseout1();
}
