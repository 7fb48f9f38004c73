/*
 * Translates the pulse output 1 definition code held in device RAM to and from a
 * SelectableDataRecord, and prepares the single-selection parameter shown for it. getValue shows
 * the parameter only when the meter type has the pulse output 1 placement bit set. It offers a
 * list of records whose size depends on the sign of the bcritlim variable, then selects the record
 * that getRawValue decodes. setRawValue encodes the record through getHexStringFromDataRecord
 * before writing it. For VOLUME, that encoding first writes the same code into the pulse output 2
 * definition, so both variables change.
 */
package com.evnevan.device.module.common.hydrus;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.common.IGenericRamData;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.ParameterUnknownValueException;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.ISingleSelectionParameterValue;
import com.evnevan.device.module.common.types.SelectableDataRecord;
import com.evnevan.device.module.common.types.SelectableDataRecordsList;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class AbstractContextPulseout1Mode.
 * 
 */
public abstract class AbstractContextPulseout1Mode<E extends IEnumParameters> {

	/**
	 * Gets the raw value.
	 *
	 * @return the raw value
	 */
	protected SelectableDataRecord getRawValue() {
		// Reads the pulse output 1 definition as an int and decodes it through getDataRecord, so
		// an unknown stored code comes back as ERRORS instead of throwing.
		return getDataRecord(getRamData().getRamVariableValue(getPuls1DefVariable()).getTypeC(false).intValue());
	}

	/**
	 * Only codes 0, 1, 2, 3 and 7 map to volume records; any other code, for example 5, falls to
	 * ERRORS.
	 */
	protected SelectableDataRecord getDataRecord(int value) {
		SelectableDataRecord dataRecord;
		switch (value) {
		case 0:
			dataRecord = SelectableDataRecordsList.VOLUME_FORWARD;
			break;
		case 1:
			dataRecord = SelectableDataRecordsList.VOLUME_REVERSE;
			break;
		case 2:
			dataRecord = SelectableDataRecordsList.VOLUME;
			break;
		case 3:
			dataRecord = SelectableDataRecordsList.VOLUME_HIGHRES;
			break;
		case 7:
			dataRecord = SelectableDataRecordsList.VOLUME_FORWARD_HIGHRES;
			break;
		default:
			dataRecord = SelectableDataRecordsList.ERRORS;
			break;
		}
		return dataRecord;
	}

	/**
	 * Sets the raw value.
	 *
	 * @param value the new raw value
	 * @throws ParameterUnknownValueException if the value could not be set
	 */
	protected void setRawValue(SelectableDataRecord value) throws ParameterUnknownValueException {
		getRamData().setRamVariableValue(getPuls1DefVariable(), getHexStringFromDataRecord(value));
	}
	
	/**
	 * Reverses getDataRecord, but ERRORS and every unlisted record throw, so an ERRORS value read
	 * from RAM cannot be written back.
	 */
	protected HexString getHexStringFromDataRecord(SelectableDataRecord value) throws ParameterUnknownValueException {
		HexString hexVal = null;
		if (value == SelectableDataRecordsList.VOLUME_FORWARD) {
			hexVal = new HexString(new int[] { 0x00 });
		} else if (value == SelectableDataRecordsList.VOLUME_REVERSE) {
			hexVal = new HexString(new int[] { 0x01 });
		} else if (value == SelectableDataRecordsList.VOLUME) {
			hexVal = new HexString(new int[] { 0x02 });
			// This write happens during encoding, before setRawValue stores the pulse output 1
			// code, so any call with VOLUME changes pulse output 2 as well.
			getRamData().setRamVariableValue(getPuls2DefVariable(), new HexString(new int[] { 0x02 })); //zugleich Puls2Def gesetzt werden mit selben wert
		} else if (value == SelectableDataRecordsList.VOLUME_HIGHRES) {
			hexVal = new HexString(new int[] { 0x03 });
		} else if (value == SelectableDataRecordsList.VOLUME_FORWARD_HIGHRES) {
			hexVal = new HexString(new int[] { 0x07 });
		} else {
			throw new ParameterUnknownValueException(EnumParameterErrorMessage.VALUE_UNKNOWN);
		}
		return hexVal;
	}

	/**
	 * Gets the value.
	 *
	 * @param in the input
	 * @return the value
	 */
	protected ISingleSelectionParameterValue<SelectableDataRecord> getValue(
			ISingleSelectionParameterValue<SelectableDataRecord> in) {
		// Only the bits shared with getPlacementMaskPulseout1 matter; for example, with mask 0x04,
		// meter type 0x06 activates the parameter and 0x02 deactivates it.
		int mertypte = getRamData().getRamVariableValue(getMeterTypeVariable()).getTypeC(false).intValue();

		// if the meter type supports Ausgang-1
		if ((mertypte & getPlacementMaskPulseout1()) > 0) {
			in.setReadOnly(false);
			in.setMandatory(false);
			in.setValid(true);
			in.setActive(true);
			List<SelectableDataRecord> possibleValues = new ArrayList<SelectableDataRecord>();
			
			// A negative signed bcritlim, for example -1, adds VOLUME_REVERSE and gives five
			// choices; zero or a positive value gives four.
			if (getRamData().getRamVariableValue(getBcritlimVariable()).getTypeB(false).intValue() < 0) {
				
				possibleValues.add(SelectableDataRecordsList.VOLUME_FORWARD); //Code 0
				possibleValues.add(SelectableDataRecordsList.VOLUME_REVERSE); //Code 1
				possibleValues.add(SelectableDataRecordsList.VOLUME); //Code 2
				possibleValues.add(SelectableDataRecordsList.VOLUME_FORWARD_HIGHRES); //Code 7
				possibleValues.add(SelectableDataRecordsList.VOLUME_HIGHRES); //Code 3
			} else
			{
				possibleValues.add(SelectableDataRecordsList.VOLUME_FORWARD); //Code 0
				possibleValues.add(SelectableDataRecordsList.VOLUME); //Code 2
				possibleValues.add(SelectableDataRecordsList.VOLUME_FORWARD_HIGHRES); //Code 7
				possibleValues.add(SelectableDataRecordsList.VOLUME_HIGHRES); //Code 3
			}
			// The list is appended without clearing first, so any values already in the parameter
			// stay.
			in.getPossibleValues().addAll(possibleValues);
			// set the value
			in.setSelection(getRawValue());
		} else {
			// no, the meter type does not support Ausgang-1 --> deactivate the
			// context
			in.setActive(false);
		}
		return in;
	}

	/**
	 * Subclasses bind these to their own RAM data and variable keys; every conversion here reads
	 * and writes through them.
	 */
	protected abstract IGenericRamData<E> getRamData();
	protected abstract E getPuls1DefVariable();
	protected abstract E getPuls2DefVariable();
	protected abstract E getMeterTypeVariable();
	protected abstract E getBcritlimVariable();
	protected abstract int getPlacementMaskPulseout1();

}
