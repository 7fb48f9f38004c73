/*
 * Builds a MeasurementReadingData for M-Bus frames from values supplied one by one. Each value is
 * packed into an MBusDataRecord and handed to MbusTelegramParser.INSTANCE.applyRecordValue, which
 * applies it to the single readingData object owned by this instance. The constructor may set the
 * reading's timestamp first. After that, addValue and addInfoCode apply records in the order they
 * are called, and getReadingData hands out the accumulated result. A value given with a non-null
 * date also yields a second record carrying that date, with the same storage number, subunit and
 * tariff. Parser errors surface as DeviceException.
 */
package com.bridetra.metering.izar.module.internal.iface.device.common.operationresult;

import com.bridetra.metering.izar.module.common.api.v1r0.time.DatePoint;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;
import com.bridetra.metering.izar.module.internal.readout.bean.MeasurementReadingData;
import com.bridetra.metering.izar.module.internal.readout.mbus.MBusDataRecord;
import com.bridetra.metering.izar.module.internal.readout.mbus.MBusParseException;
import com.bridetra.metering.izar.module.internal.readout.mbus.MbusTelegramParser;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumTsPrecision;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.Measurement;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus.EnumDescription;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus.EnumDescriptionExt;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus.EnumFunctionField;

import java.util.Arrays;

import javax.measure.Unit;

public class MeasurementEntryRaw
{
	/**
	 * The one result object every record is applied to; getReadingData returns this instance
	 * itself, not a copy.
	 */
	private final MeasurementReadingData<AbstractFrameDescMBus, ISemanticValue> readingData = new MeasurementReadingData<AbstractFrameDescMBus, ISemanticValue>();

	/**
	 * Only DATE and DATE_TIME precision set a timestamp: the time point for channelGroup with
	 * index 0 gets it, and its date counter is increased. Any other precision, including null,
	 * leaves the reading without one. With DATE precision only the date part of the DateTimePoint
	 * is kept, and a null date throws NullPointerException there.
	 */
	public MeasurementEntryRaw(final DateTimePoint date, final EnumTsPrecision dateTsPrecision, final int channelGroup)
	{
	    super();
	    if (dateTsPrecision == EnumTsPrecision.DATE) {
	        final Measurement measurementDate = this.readingData.getOrCreateTimePoint(channelGroup, 0);
	        measurementDate.setTimePoint(date.getDate());
	        measurementDate.increaseDateCounter();
	        measurementDate.setTsPrecision(EnumTsPrecision.DATE);
	    } else if (dateTsPrecision == EnumTsPrecision.DATE_TIME) {
	        final Measurement measurementDateTime = this.readingData.getOrCreateTimePoint(channelGroup, 0);
	        measurementDateTime.setTimePoint(date, EnumTsPrecision.DATE_TIME);
	        measurementDateTime.increaseDateCounter();
	        measurementDateTime.setTsPrecision(EnumTsPrecision.DATE_TIME);
	    }
	}

	/**
	 * Returns the live object, so values added after this call still show up in it.
	 */
	public MeasurementReadingData<AbstractFrameDescMBus, ISemanticValue> getReadingData()
	{
		return this.readingData;
	}

	/**
	 * In every overload of this class, storage number, subunit and tariff come in that order,
	 * which is not the order MeasurementEntry uses.
	 */
	public void addValue(final Number value, final boolean enabled, final Unit<?> unit, final EnumDescription enumDescription, final int storageNumber, final int subunit,
			final int tariff, final EnumFunctionField enumFunctionField) throws DeviceException
	{
		// The cast to DatePoint selects the DatePoint overload, because a bare null would match
		// both the DatePoint and DateTimePoint overloads and not compile. With a null date, that
		// overload adds no date record.
		addValue(value, enabled, unit, enumDescription, storageNumber, subunit, tariff, (DatePoint) null, enumFunctionField);
	}

	public void addValue(final Number value, final Unit<?> unit, final EnumDescription enumDescription, final int storageNumber, final int subunit,
			final int tariff, final EnumFunctionField enumFunctionField) throws DeviceException
	{
		// Same cast as above; this path marks the value enabled.
		addValue(value, unit, enumDescription, storageNumber, subunit, tariff, (DatePoint) null, enumFunctionField);
	}

	/**
	 * Defaults enabled to true and the function field to INSTANT.
	 */
	public void addValue(final Number value, final Unit<?> unit, final EnumDescription enumDescription, final int storageNumber, final int subunit,
			final int tariff, final EnumDescriptionExt... enumDescriptionsExt) throws DeviceException
	{
		final MBusDataRecord internalRecord = fillInternal(value, true, unit, enumDescription, storageNumber, subunit, tariff,
				EnumFunctionField.INSTANT, enumDescriptionsExt);
		addToData(internalRecord);
	}

	public void addValue(final Number value, final boolean enabled, final Unit<?> unit, final EnumDescription enumDescription, final int storageNumber, final int subunit,
			final int tariff, final EnumDescriptionExt... enumDescriptionsExt) throws DeviceException
	{
		final MBusDataRecord internalRecord = fillInternal(value, enabled, unit, enumDescription, storageNumber, subunit, tariff,
				EnumFunctionField.INSTANT, enumDescriptionsExt);
		addToData(internalRecord);
	}

	/**
	 * Applies the value through the INSTANT overload first, then a separate TIME_POINT record for
	 * the date if one is given.
	 */
	public void addValue(final Number value, final boolean enabled, final Unit<?> unit, final EnumDescription enumDescription, final int storageNumber, final int subunit,
			final int tariff, final DatePoint date, final EnumDescriptionExt... enumDescriptionsExt) throws DeviceException
	{
		addValue(value, enabled, unit, enumDescription, storageNumber, subunit, tariff, enumDescriptionsExt);
		fillInternalDate(storageNumber, subunit, tariff, date);
	}

	public void addValue(final Number value, final Unit<?> unit, final EnumDescription enumDescription, final int storageNumber, final int subunit,
			final int tariff, final DatePoint date, final EnumDescriptionExt... enumDescriptionsExt) throws DeviceException
	{
		addValue(value, unit, enumDescription, storageNumber, subunit, tariff, enumDescriptionsExt);
		fillInternalDate(storageNumber, subunit, tariff, date);
	}

	public void addValue(final Number value, final boolean enabled, final Unit<?> unit, final EnumDescription enumDescription, final int storageNumber, final int subunit,
			final int tariff, final DatePoint date, final EnumFunctionField enumFunctionField) throws DeviceException
	{
		final MBusDataRecord internalRecord = fillInternal(value, enabled, unit, enumDescription, storageNumber, subunit, tariff,
				enumFunctionField);
		addToData(internalRecord);
		fillInternalDate(storageNumber, subunit, tariff, date);
	}

	public void addValue(final Number value, final Unit<?> unit, final EnumDescription enumDescription, final int storageNumber, final int subunit,
			final int tariff, final DatePoint date, final EnumFunctionField enumFunctionField) throws DeviceException
	{
		final MBusDataRecord internalRecord = fillInternal(value, true, unit, enumDescription, storageNumber, subunit, tariff, enumFunctionField);
		addToData(internalRecord);
		fillInternalDate(storageNumber, subunit, tariff, date);
	}

	/**
	 * A DateTimePoint is recorded differently from a DatePoint. Its record takes the value's own
	 * description and function field plus the DATE_TIME extension, instead of TIME_POINT.
	 */
	public void addValue(final Number value, final Unit<?> unit, final EnumDescription enumDescription, final int storageNumber, final int subunit,
			final int tariff, final DateTimePoint date, final EnumFunctionField enumFunctionField) throws DeviceException
	{
		final MBusDataRecord internalRecord = fillInternal(value, true, unit, enumDescription, storageNumber, subunit, tariff, enumFunctionField);
		addToData(internalRecord);
		fillInternalDateTime(storageNumber, subunit, tariff, date, enumDescription, enumFunctionField);
	}

	public void addValue(final Number value, final boolean enabled, final Unit<?> unit, final EnumDescription enumDescription, final int storageNumber, final int subunit,
			final int tariff, final DateTimePoint date, final EnumFunctionField enumFunctionField) throws DeviceException
	{
		final MBusDataRecord internalRecord = fillInternal(value, enabled, unit, enumDescription, storageNumber, subunit, tariff, enumFunctionField);
		addToData(internalRecord);
		fillInternalDateTime(storageNumber, subunit, tariff, date, enumDescription, enumFunctionField);
	}

	/**
	 * Shorthand with subunit 0 and tariff 0.
	 */
	public void addValue(final Number value, final boolean enabled, final Unit<?> unit, final EnumDescription enumDescription, final int storageNumber,
			final EnumDescriptionExt... enumDescriptionsExt) throws DeviceException
	{
		addValue(value, enabled, unit, enumDescription, storageNumber, 0, 0, enumDescriptionsExt);
	}

	public void addValue(final Number value, final Unit<?> unit, final EnumDescription enumDescription, final int storageNumber,
			final EnumDescriptionExt... enumDescriptionsExt) throws DeviceException
	{
		addValue(value, unit, enumDescription, storageNumber, 0, 0, enumDescriptionsExt);
	}

	/**
	 * Copies every argument onto a fresh record. When no extensions are passed the varargs array
	 * is empty, so the description gets an empty extension list.
	 */
	private MBusDataRecord fillInternal(final Number value, final boolean enabled, final Unit<?> unit, final EnumDescription enumDescription,
			final int storageNumber, final int subunit, final int tariff, final EnumFunctionField enumFunctionField, final EnumDescriptionExt... enumDescriptionsExt)
	{
		final MBusDataRecord internalRecord = new MBusDataRecord();
		internalRecord.setValue(value);
		internalRecord.setUnit(unit);
		internalRecord.setStorageNumber(storageNumber);
		internalRecord.setSubunit(subunit);
		internalRecord.setTariff(tariff);
		internalRecord.setFunctionField(enumFunctionField);
		internalRecord.setDescriptionWithExts(enumDescription, Arrays.asList(enumDescriptionsExt));
		internalRecord.setEnabled(enabled);
		return internalRecord;
	}

	/**
	 * A null date adds nothing. Otherwise the date record is tagged TIME_POINT, with no function
	 * field and no enabled flag, and has the storage number, subunit and tariff of the value it
	 * follows.
	 */
	private void fillInternalDate(final int storageNumber, final int subunit, final int tariff, final DatePoint date) throws DeviceException
	{
		if (date != null)
		{
			final MBusDataRecord internalRecord2 = new MBusDataRecord();
			internalRecord2.setDescription(EnumDescription.TIME_POINT);
			internalRecord2.setValue(date);
			internalRecord2.setStorageNumber(storageNumber);
			internalRecord2.setTariff(tariff);
			internalRecord2.setSubunit(subunit);
			addToData(internalRecord2);
		}
	}

	/**
	 * A null date adds nothing; unlike the value record, this record is not given an enabled flag.
	 */
	private void fillInternalDateTime(final int storageNumber, final int subunit, final int tariff, final DateTimePoint date,
			final EnumDescription enumDescription, final EnumFunctionField enumFunctionField) throws DeviceException
	{
		if (date != null)
		{
			final MBusDataRecord internalRecord2 = new MBusDataRecord();
			internalRecord2.setDescription(enumDescription);
			internalRecord2.setValue(date);
			internalRecord2.setStorageNumber(storageNumber);
			internalRecord2.setTariff(tariff);
			internalRecord2.setSubunit(subunit);
			internalRecord2.setFunctionField(enumFunctionField);
			internalRecord2.addDescriptionExt(EnumDescriptionExt.DATE_TIME);
			addToData(internalRecord2);
		}
	}

	/**
	 * Uses a mask with all 16 bits set: {0xFF, 0xFF} combines to 0xFFFF.
	 */
	public void addInfoCode(final int[] deviceStatus, final int storageNumber) throws DeviceException
	{
		addInfoCode(deviceStatus, new int[] { 0xFF, 0xFF }, storageNumber);
	}

	/**
	 * Applies an ERRORFLAGS record, then an ERROR_MASK record, both under the given storage
	 * number. If either array has a length other than two, nothing is added. If applying the first
	 * record throws, the mask record is never built.
	 */
	public void addInfoCode(final int[] deviceStatus, final int[] deviceStatusMask, final int storageNumber) throws DeviceException
	{
		// both status and mask are expected as two bytes, high byte first
		if ((deviceStatus.length != 2) || (deviceStatusMask.length != 2))
		{
			return;
		}
		// High byte first: {0x01, 0x80} gives (0x01 << 8) | 0x80 = 0x0180, which is 384.
		final int statusFlags = (deviceStatus[0] << 8) | deviceStatus[1];
		final MBusDataRecord internalRecord = new MBusDataRecord();
		internalRecord.setDescription(EnumDescription.ERRORFLAGS);
		internalRecord.setValue(Integer.valueOf(statusFlags));
		internalRecord.setStorageNumber(storageNumber);
		addToData(internalRecord);

		final int statusFlagsMask = (deviceStatusMask[0] << 8) | deviceStatusMask[1];
		final MBusDataRecord internalRecordStatusMask = new MBusDataRecord();
		internalRecordStatusMask.setDescription(EnumDescription.ERROR_MASK);
		internalRecordStatusMask.setValue(Integer.valueOf(statusFlagsMask));
		internalRecordStatusMask.setStorageNumber(storageNumber);
		addToData(internalRecordStatusMask);
	}

	/**
	 * Applies a record that holds only the text, with no description, storage number or unit.
	 */
	public void addValue(final String value) throws DeviceException
	{
		final MBusDataRecord internalRecord = new MBusDataRecord();
		// The Object cast selects the setValue overload that takes a plain object rather than one
		// of the typed ones.
		internalRecord.setValue((Object) value);
		addToData(internalRecord);
	}

	/**
	 * Every record passes through here. An MBusParseException from the parser is rethrown as a
	 * DeviceException with COMMUNICATION_DATA_ERROR, keeping the original as its cause.
	 */
	private void addToData(final MBusDataRecord internalRecord) throws DeviceException
	{
		try
		{
			MbusTelegramParser.INSTANCE.applyRecordValue(this.readingData, internalRecord);
		}
		catch (final MBusParseException e)
		{
			throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR, e);
		}
	}
}
