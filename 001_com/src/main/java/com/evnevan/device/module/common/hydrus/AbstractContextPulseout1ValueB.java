package com.evnevan.device.module.common.hydrus;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.iface.device.common.IGenericRamData;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.ParameterUnknownValueException;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IPrimitiveParameterValue;
import com.bridetra.metering.izar.module.unit.api.AdvUnits;

import tec.uom.se.unit.MetricPrefix;
import tec.uom.se.unit.Units;

/**
 * The Class AbstractContextPulseout1ValueB.
 * 
 */
public abstract class AbstractContextPulseout1ValueB<E extends IEnumParameters> {
	
	/**
	 * Gets the raw value.
	 *
	 * @return the raw value
	 * @throws ParameterUnknownValueException if the value is unknown
	 */
	protected Long getRawValue() throws ParameterUnknownValueException {
		// this is the volume unit code
		int volunit = getRamData().getRamVariableValue(getVolunitVariable()).getTypeC(false).intValue();
		// this is the comma position in puwert
		int kommakf = getRamData().getRamVariableValue(getKommakfVariable()).getTypeC(false).intValue();

		// this is the raw pulse value
		long puwert = getRamData().getRamVariableValue(getPuwertVariable()).getTypeC(false).longValue();

		// The result is puwert × 10^kommakf, times 10 more when volunit is 1. For example, puwert
		// 25 with kommakf 2 and volunit 1 gives 25000.
		long returnValue = 0;
		// fit the puwert to a real value

		switch (kommakf) {
		case 0:
			returnValue = puwert * 1l;
			break;
		case 1:
			returnValue = puwert * 10l;
			break;
		case 2:
			returnValue = puwert * 100l;
			break;
		// Only kommakf 0 to 2 is defined, and any other code throws.
		default:
			throw new ParameterUnknownValueException(kommakf);
		}

		if (volunit == 1) {
			returnValue *= 10l;
		}
		return returnValue;
	}

	/**
	 * Sets the raw value.
	 *
	 * @param value the value
	 * @throws ParameterUnknownValueException if the value could not be set
	 */
	protected void setRawValue(Long value) throws ParameterUnknownValueException {
		// This inverts getRawValue with integer division, so lower digits are lost: 1234 with
		// kommakf 2 stores 12, which reads back as 1200. intValue() also truncates a long beyond
		// the int range.
		int newPuwert = 0;
		int volunit = getRamData().getRamVariableValue(getVolunitVariable()).getTypeC(false).intValue();
		int kommakf = getRamData().getRamVariableValue(getKommakfVariable()).getTypeC(false).intValue();
		switch (kommakf) {
		case 0:
			newPuwert = value.intValue();
			break;
		case 1:
			newPuwert = value.intValue() / 10;
			break;
		case 2:
			newPuwert = value.intValue() / 100;
			break;
		default:
			throw new ParameterUnknownValueException(kommakf);
		}
		if (volunit == 1) {
			newPuwert = newPuwert / 10;
		}
		// The hex string has only as many digits as the number needs, and a negative value gives
		// eight digits in two's complement.
		getRamData().setRamVariableValue(getPuwertVariable(), new HexString(Integer.toHexString(newPuwert)));
	}

	/**
	 * Gets the value.
	 *
	 * @param in the in
	 * @return the value
	 * @throws ParameterUnknownValueException if the volume unit is unknown
	 */
	protected IPrimitiveParameterValue getValue(IPrimitiveParameterValue in) throws ParameterUnknownValueException {
		int metertype = getRamData().getRamVariableValue(getMetertypeVariable()).getTypeC(false).intValue();

		// if the meter type supports pulse output 1
		if ((metertype & getPlacementMaskPulseout1()) > 0) {
			// This may be overridden below when plev is 1, which applies even if the Puls1Def
			// check deactivates the value.
			in.setReadOnly(false);
			in.setMandatory(false);
			in.setValid(true);
			in.setActive(true);
			// get the current way to count
			int puls1def = getRamData().getRamVariableValue(getPuls1defVariable()).getTypeC(false).intValue();
			// get the unit
			int unit = getRamData().getRamVariableValue(getVolunitVariable()).getTypeC(false).intValue();
			// the puls1def has to be code 3 or 7
			if (puls1def == 3 || puls1def == 7) {
				// set the value, the unit
				switch (unit) {
					// Only Puls1Def codes 3 and 7, the high-resolution records of pulse output 1,
					// reach this switch. Units 0 and 4 (cubic metre and litre in
					// CommonValueToStringConverter) are both shown as millilitres.
					case 0:
					case 4:
						in.setValue(getRawValue());
						in.setUnit(MetricPrefix.MILLI(Units.LITRE));
						break;
					case 1:
						in.setValue(getRawValue());
						in.setUnit(AdvUnits.CUBIC_FEET.divide(1000.));
						break;
					case 2:
						in.setValue(getRawValue());
						in.setUnit(AdvUnits.US_GALLON.divide(1000.));
						break;
					case 3:
						in.setValue(getRawValue());
						in.setUnit(AdvUnits.IMP_GALLON.divide(1000.));
						break;
					// An unknown unit code throws even though the context has already been set
					// active.
					default:
						// the requested unit is unknown
						throw new ParameterUnknownValueException(unit);
				}

			} else {
				// pulse output 1 has the wrong way to count; the value is
				// not supported
				in.setActive(false);
			}
			// if plev is 1, this value is not editable, but it is
			// displayed
			if (getRamData().getRamVariableValue(getPlevVariable()).getTypeC(false).intValue() == 1) {
				// disable editing of the context
				in.setReadOnly(true);
			}

		} else {
			// no, the meter type does not support pulse output 1
			// --> deactivate the context
			in.setActive(false);
		}
		return in;
	}

	protected abstract IGenericRamData<E> getRamData();

	protected abstract E getPuls1defVariable();

	protected abstract E getMetertypeVariable();

	protected abstract E getVolunitVariable();

	protected abstract E getKommakfVariable();

	protected abstract E getPuwertVariable();

	protected abstract E getPlevVariable();

	protected abstract int getPlacementMaskPulseout1();
}
