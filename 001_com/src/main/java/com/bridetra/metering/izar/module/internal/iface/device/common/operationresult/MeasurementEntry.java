/*
 * Collects the readings taken at one timestamp as a list of measurement data items, each tagged
 * with a semantic that says what the value means. Callers create an entry with its date and then
 * call addValue, addInfoCode or addCustom in any order. Each call appends one item, or two for
 * info codes, so the list keeps the order of the calls. The numeric addValue overloads fill in
 * defaults and all end in the overload that takes every argument, except the one taking a function
 * field but no tariff. Readers get an unmodifiable view through getValues, while code in the same
 * package can change the list through getValuesModifiable.
 */
package com.bridetra.metering.izar.module.internal.iface.device.common.operationresult;

import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.operation.IMeasurementEntry;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.AbstractMeasurementData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementDate;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementNumber;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementQuantity;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementString;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticStrImpl;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus.EnumDescription;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus.EnumDescriptionExt;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus.EnumFunctionField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.measure.Unit;

public class MeasurementEntry implements IMeasurementEntry
{
	/**
	 * Timestamp shared by every value in this entry; it is set once in the constructor and never
	 * replaced.
	 */
	private final MeasurementDate<ISemanticValue> date;
	/**
	 * Values in the order they were added; 30 is only the initial capacity, and the list grows
	 * past it.
	 */
	private final List<AbstractMeasurementData<ISemanticValue>> values;

	public MeasurementEntry(final MeasurementDate<ISemanticValue> date)
	{
		super();
		this.date = date;
		values = new ArrayList<AbstractMeasurementData<ISemanticValue>>(30);
	}

	/**
	 * Adds a number with a description and function field but no storage number, tariff or
	 * extensions. The semantic is built with the two-argument constructor, and the valid flag is
	 * not set, so it keeps whatever the data object starts with.
	 */
	public void addValue(final Number value, final Unit<?> unit, final EnumDescription enumDescription, final EnumFunctionField enumFunctionField)
	{
		final SemanticValueMBus semanticMbus = new SemanticValueMBus(enumDescription, enumFunctionField);

		final AbstractMeasurementData<ISemanticValue> measurementData;
		// A null unit makes the value a plain MeasurementNumber; with a unit it becomes a
		// MeasurementQuantity carrying that unit.
		if (unit == null)
		{
			measurementData = new MeasurementNumber<ISemanticValue>(value);
		}
		else
		{
			measurementData = new MeasurementQuantity(value, 0, unit);
		}
		measurementData.setSemantic(semanticMbus);
		values.add(measurementData);
	}

	/**
	 * Shortcut for an instantaneous value that passes EnumFunctionField.INSTANT. In this class
	 * tariff comes before storage number in the argument list.
	 */
	public void addValue(final Number value, final boolean enabled, final Unit<?> unit, final EnumDescription enumDescription, final int tariff,
			final int storageNumber, final EnumDescriptionExt... enumDescriptionsExt)
	{
		addValue(value, enabled, unit, enumDescription, tariff, storageNumber, EnumFunctionField.INSTANT, enumDescriptionsExt);
	}

	/**
	 * Adds a date-time value with the full semantic; enabled is stored as the item's valid flag.
	 */
	public void addValue(final DateTimePoint value, final boolean enabled, final EnumDescription enumDescription, final int tariff,
			final int storageNumber, final EnumFunctionField enumFunctionField, final EnumDescriptionExt... enumDescriptionsExt)
	{
		final SemanticValueMBus semanticMbus = new SemanticValueMBus(enumDescription, enumFunctionField, storageNumber, tariff, enumDescriptionsExt);
		final AbstractMeasurementData<ISemanticValue> measurementData = new MeasurementDate<ISemanticValue>(value);
		measurementData.setSemantic(semanticMbus);
		measurementData.setValidValue(enabled);
		values.add(measurementData);
	}

	/**
	 * Full numeric overload that the shorter numeric overloads lead to. This method takes tariff
	 * before storage number, but SemanticValueMBus receives them as storage number, then tariff.
	 */
	public void addValue(final Number value, final boolean enabled, final Unit<?> unit, final EnumDescription enumDescription, final int tariff,
			final int storageNumber, final EnumFunctionField enumFunctionField, final EnumDescriptionExt... enumDescriptionsExt)
	{
		final SemanticValueMBus semanticMbus = new SemanticValueMBus(enumDescription, enumFunctionField, storageNumber, tariff, enumDescriptionsExt);

		final AbstractMeasurementData<ISemanticValue> measurementData;
		if (unit == null)
		{
			measurementData = new MeasurementNumber<ISemanticValue>(value);
		}
		else
		{
			measurementData = new MeasurementQuantity(value, 0, unit);
		}
		measurementData.setSemantic(semanticMbus);
		measurementData.setValidValue(enabled);
		values.add(measurementData);
	}

	/**
	 * Defaults enabled to true and goes through the INSTANT overload, so the value ends up valid
	 * and instantaneous.
	 */
	public void addValue(final Number value, final Unit<?> unit, final EnumDescription enumDescription, final int tariff,
			final int storageNumber, final EnumDescriptionExt... enumDescriptionsExt)
	{
		addValue(value, true, unit, enumDescription, tariff, storageNumber, enumDescriptionsExt);
	}

	/**
	 * Passes a null unit, tariff 0 and storage number 0, so the value becomes a valid,
	 * instantaneous MeasurementNumber.
	 */
	public void addValue(final Number value, final EnumDescription enumDescription, final EnumDescriptionExt... enumDescriptionsExt)
	{
		addValue(value, null, enumDescription, 0, 0, enumDescriptionsExt);
	}

	/**
	 * Like the overload above, but keeps the unit, so a non-null unit yields a
	 * MeasurementQuantity.
	 */
	public void addValue(final Number value, final Unit<?> unit, final EnumDescription enumDescription, final EnumDescriptionExt... enumDescriptionsExt)
	{
		addValue(value, unit, enumDescription, 0, 0, enumDescriptionsExt);
	}

	/**
	 * Uses the mask {0xFF, 0xFF}, which combines to 0xFFFF, a mask with all 16 bits set.
	 */
	public void addInfoCode(final int[] deviceStatus)
	{
		addInfoCode(deviceStatus, new int[] { 0xFF, 0xFF });
	}

	public void addInfoCode(final int[] deviceStatus, final int[] deviceStatusMask)
	{
		addInfoCode(deviceStatus, deviceStatusMask, false);
	}

	/**
	 * Appends two items: the status word tagged ERRORFLAGS and the mask word tagged ERROR_MASK. If
	 * either array has a length other than two, nothing is added and no error is raised; a null
	 * array throws NullPointerException on the length check.
	 */
	public void addInfoCode(final int[] deviceStatus, final int[] deviceStatusMask, final boolean max)
	{
		// both status and mask are expected as two bytes, high byte first
		if ((deviceStatus.length != 2) || (deviceStatusMask.length != 2))
		{
			return;
		}
		// The high byte is shifted up by 8 and ORed with the low byte, so {0x12, 0x34} gives
		// 0x1234, which is 4660.
		final int statusFlags = (deviceStatus[0] << 8) | deviceStatus[1];
		final SemanticValueMBus semanticMbus = new SemanticValueMBus(EnumDescription.ERRORFLAGS);
		// max only marks the status word with the MAX function field; the mask item gets no
		// function field here.
		if (max)
		{
			semanticMbus.setFunctionField(EnumFunctionField.MAX);
		}
		final AbstractMeasurementData<ISemanticValue> measurementData = new MeasurementNumber<ISemanticValue>(statusFlags);
		measurementData.setSemantic(semanticMbus);
		values.add(measurementData);

		final int statusFlagsMask = (deviceStatusMask[0] << 8) | deviceStatusMask[1];
		final SemanticValueMBus semanticMbus2 = new SemanticValueMBus(EnumDescription.ERROR_MASK);
		final AbstractMeasurementData<ISemanticValue> measurementData2 = new MeasurementNumber<ISemanticValue>(statusFlagsMask);
		measurementData2.setSemantic(semanticMbus2);
		values.add(measurementData2);
	}

	/**
	 * Custom items use the key as both arguments of SemanticStrImpl instead of an M-Bus semantic.
	 * They get no unit, storage number or valid flag.
	 */
	public void addCustom(final String key, final int value)
	{
		final ISemanticValue semanticRaw = new SemanticStrImpl(key, key);

		final AbstractMeasurementData<ISemanticValue> measurementData = new MeasurementNumber<ISemanticValue>(value);
		measurementData.setSemantic(semanticRaw);
		values.add(measurementData);
	}

	public void addCustom(final String key, final String value)
	{
		final ISemanticValue semanticRaw = new SemanticStrImpl(key, key);

		final AbstractMeasurementData<ISemanticValue> measurementData = new MeasurementString<ISemanticValue>(value);
		measurementData.setSemantic(semanticRaw);
		values.add(measurementData);
	}

	public void addCustom(final String key, final DateTimePoint dateTime)
	{
		final ISemanticValue semanticRaw = new SemanticStrImpl(key, key);

		final AbstractMeasurementData<ISemanticValue> measurementData = new MeasurementDate<ISemanticValue>(dateTime);
		measurementData.setSemantic(semanticRaw);
		values.add(measurementData);
	}

	@Override
	public MeasurementDate<ISemanticValue> getDate()
	{
		return date;
	}

	/**
	 * Read-only view over the live list: later additions show through it, but any attempt to
	 * change it throws UnsupportedOperationException.
	 */
	@Override
	public List<AbstractMeasurementData<ISemanticValue>> getValues()
	{
		return Collections.unmodifiableList(values);
	}

	/**
	 * Package-private access to the backing list itself, for code in this package that edits or
	 * reorders the values in place.
	 */
	List<AbstractMeasurementData<ISemanticValue>> getValuesModifiable()
	{
		return values;
	}
}
