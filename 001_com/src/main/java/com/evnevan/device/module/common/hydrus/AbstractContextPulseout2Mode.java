package com.evnevan.device.module.common.hydrus;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.iface.device.common.IGenericRamData;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.ParameterUnknownValueException;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.ISingleSelectionParameterValue;
import com.evnevan.device.module.common.types.SelectableDataRecord;
import com.evnevan.device.module.common.types.SelectableDataRecordsList;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection of the data record for pulse output 2, stored as a code in Puls2Def.
 */
public abstract class AbstractContextPulseout2Mode<E extends IEnumParameters>{

	/**
	 * Gets the data record selected for pulse output 2.
	 * 
	 * @return the raw value, or null if the code is unknown
	 */
	private SelectableDataRecord getRawValue() {
		// Codes 0 to 3 map to records, and any other code passes null to setSelection. Here code 3
		// means ERRORS, while in pulse output 1 ERRORS is only the fallback for unknown codes.
		SelectableDataRecord result = null;
		int pols2def = getRamData().getRamVariableValue(getPuls2DefVariable()).getTypeC(false).intValue();
		switch (pols2def) {
		case 0:
			result = SelectableDataRecordsList.VOLUME_FORWARD;
			break;
		case 1:
			result = SelectableDataRecordsList.VOLUME_REVERSE;
			break;
		case 2:
			result = HydrusDataRecordsList.VOlUME_DIRECTION;
			break;
		case 3:
			result = SelectableDataRecordsList.ERRORS;
			break;
		}
		return result;
	}

	/**
	 * Sets the raw value for pulse output 2.
	 *
	 * @param newValue the new raw value
	 * @throws ParameterUnknownValueException if the value could not be found
	 */
	protected void setRawValue(SelectableDataRecord newValue) throws ParameterUnknownValueException {
		HexString hexVal = null;
		// Records are compared by identity, so null or any other record ends in the exception.
		if (newValue == SelectableDataRecordsList.VOLUME_FORWARD) {
			hexVal = new HexString(new int[] { 0x00 });
		} else if (newValue == SelectableDataRecordsList.VOLUME_REVERSE) {
			hexVal = new HexString(new int[] { 0x01 });
		} else if (newValue == HydrusDataRecordsList.VOlUME_DIRECTION) {
			hexVal = new HexString(new int[] { 0x02 });
		} else if (newValue == SelectableDataRecordsList.ERRORS) {
			hexVal = new HexString(new int[] { 0x03 });
		} else {
			throw new ParameterUnknownValueException(newValue);
		}
		getRamData().setRamVariableValue(getPuls2DefVariable(), hexVal);
	}

	/**
	 * Gets the value.
	 *
	 * @param in the value
	 * @return the value
	 */
	protected ISingleSelectionParameterValue<SelectableDataRecord> getValue(
			ISingleSelectionParameterValue<SelectableDataRecord> in) {
		// The context is active only if the meter type shares a bit with the output 2 mask.
		int mertype = getRamData().getRamVariableValue(getMetertypeVariable()).getTypeC(false).intValue();

		// if the meter type supports the module data record "Ausgang 2"
		if ((mertype & getPlacementMaskPulseout2()) > 0) {
			in.setReadOnly(false);
			in.setMandatory(false);
			in.setValid(true);
			in.setActive(true);
			// get the possible values
			List<SelectableDataRecord> possibleValues = new ArrayList<SelectableDataRecord>();
			// When pulse output 1 is placed and counts VOLUME (code 2), output 2 is limited to
			// VOlUME_DIRECTION, which matches the Puls2Def = 2 written by
			// AbstractContextPulseout1Mode.
			if (getRamData().getRamVariableValue(getPuls1defVariable()).getTypeC(false).intValue() == 2
					&& (mertype & getPlacementMaskPulseout1()) != 0) {
				possibleValues.add(HydrusDataRecordsList.VOlUME_DIRECTION);
			} else {
				// A negative Bcritlim adds VOLUME_REVERSE (code 1), as in pulse output 1.
				if (getRamData().getRamVariableValue(getBcritlimVariable()).getTypeB(false).intValue() < 0) {
					possibleValues.add(SelectableDataRecordsList.VOLUME_FORWARD); //Code 0
					possibleValues.add(SelectableDataRecordsList.VOLUME_REVERSE); //Code 1
					possibleValues.add(HydrusDataRecordsList.VOlUME_DIRECTION); //Code 2
					possibleValues.add(SelectableDataRecordsList.ERRORS); //Code 3
				} else {
					possibleValues.add(SelectableDataRecordsList.VOLUME_FORWARD); //Code 0 
					possibleValues.add(HydrusDataRecordsList.VOlUME_DIRECTION);	//Code 2				
					possibleValues.add(SelectableDataRecordsList.ERRORS); //Code 3			
				}
			}
			// The list is cleared first so that repeated calls do not duplicate entries.
			in.getPossibleValues().clear();
			in.getPossibleValues().addAll(possibleValues);
			// set the value
			in.setSelection(getRawValue());
		} else {
			// no, the meter type does not supports the module data record
			// "Ausgang 2" --> deactivate the context
			in.setActive(false);
		}
		return in;
	}

	protected abstract IGenericRamData<E> getRamData();
	protected abstract E getPuls1defVariable();
	protected abstract E getPuls2DefVariable();
	protected abstract E getMetertypeVariable();
	protected abstract E getBcritlimVariable();
	protected abstract int getPlacementMaskPulseout1();
	protected abstract int getPlacementMaskPulseout2();
	
}
