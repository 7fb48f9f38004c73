/*
 * Decodes uplink payloads from one LoRa water-meter type into Measurement entries on a reading,
 * choosing the payload layout from the "fport" metadata of the raw message. interpretData hands
 * every payload to interpretByPort, which first resolves a unit provider with findProvider (the
 * last ILoraMetaDataProvider among the callables, else the nested DefaultProvider). It then
 * decodes fixed-size status payloads on ports 1 and 11 to 14, or a table-driven data-range layout
 * on every other port. Multi-byte fields are read little-endian, and packed three-byte dates go
 * through buildTimePoint, which takes the year from the message's reception instant.
 * interpretStatus reads the ERRORFLAGS values that decoding stored, so it yields results only
 * after interpretData has run on the reading.
 */
package com.bridetra.metering.izar.module.readout.impl.java.lora;

import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;
import com.bridetra.metering.izar.module.internal.readout.utils.ReadingErrorDescriber;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.DeviceErrorDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.AbstractMeasurementData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.Measurement;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementNumber;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementQuantity;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementSource;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescLora;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.DeviceDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.DeviceViewDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus.EnumDescription;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus.EnumDescriptionExt;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus.EnumFunctionField;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretCallable;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.callable.ILoraMetaDataProvider;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.callable.ILoraMetaDataProvider.UnitInfo;
import com.bridetra.metering.izar.module.readout.api.v1r0.plugin.IDevicePluginSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.plugin.ILoraDevicePluginSPI;
import com.bridetra.metering.izar.module.unit.api.AdvUnits;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tec.uom.se.unit.Units;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Interpreter for meter (IZAR_USA_LORA)
 *
 */
public final class IzarUsaInterpreter implements ILoraDevicePluginSPI
{
	/**
	 * Only written to when a port-1 or index payload carries a session token that differs from the
	 * "mdcToken" metadata.
	 */
	private static final Logger logger = LoggerFactory.getLogger(IzarUsaInterpreter.class);

	/**
	 * Fallback used by findProvider when no callable supplies units; DefaultProvider has no
	 * fields, so this one instance serves every reading this interpreter handles.
	 */
	private final DefaultProvider defaultProvider = new DefaultProvider();

	/**
	 * Supplies fixed units: volumes in litres, temperatures in degrees Fahrenheit and flow rates
	 * in litres per hour, each paired with the semantic description the decoder attaches to the
	 * value. Alarm data gets no unit, so configuration payloads store their combined error flags
	 * as a plain number.
	 */
	public static final class DefaultProvider implements ILoraMetaDataProvider
	{
		/**
		 * Any Dimension without a case falls through the switch to null; callers that check for
		 * null then store a unitless MeasurementNumber instead of a quantity.
		 * MIN_MEDIUM_TEMPERATURE is the only case whose leading integer is -1 rather than 0.
		 */
		@Override
		public final <F extends AbstractFrameDescLora> UnitInfo getUnit(final AbstractReadingData<F, ISemanticValue> reading,
				final Dimension dimension)
		{
			switch (dimension)
			{
				case INDEX:
					return new UnitInfo(0, Units.LITRE, EnumDescription.VOLUME);
				case AMBIENT_TEMPERATURE:
					return new UnitInfo(0, AdvUnits.FAHRENHEIT, EnumDescription.AMBIENT_TEMPERATURE);
				case MEDIUM_TEMPERATURE:
					return new UnitInfo(0, AdvUnits.FAHRENHEIT, EnumDescription.FLOW_TEMPERATURE);
				case MIN_MEDIUM_TEMPERATURE:
					return new UnitInfo(-1, AdvUnits.FAHRENHEIT, EnumDescription.FLOW_TEMPERATURE);
				case MAX_FLOW_RATE:
				case MAX_FLOW_RATE_PER_DAY:
					return new UnitInfo(0, Units.LITRE.divide(Units.HOUR), EnumDescription.VOLUME_FLOW);
				case MIN_FLOW_RATE:
				case MIN_FLOW_RATE_PER_DAY:
					return new UnitInfo(0, Units.LITRE.divide(Units.HOUR), EnumDescription.VOLUME_FLOW);
			}
			return null;
		}

		/**
		 * Returning null here sends the port-12 branch of interpretByPort to its MeasurementNumber
		 * path with the ANY_VIF semantic, whatever the error bits are.
		 */
		@Override
		public final <F extends AbstractFrameDescLora> UnitInfo getUnitAlarmData(long errors,
				AbstractReadingData<F, ISemanticValue> reading)
		{
			return null;
		}

		private static <F extends AbstractFrameDescLora> String getProviderName()
		{
			return "izar_usa_lora";
		}

		private static <F extends AbstractFrameDescLora> String getAlarmFlagsName()
		{
			return StatusSource.Name.IZAR_USA_LORA_METER_ALARM_FLAGS.getValue();
		}

	}

	/**
	 * Scans every callable without stopping, so when several implement ILoraMetaDataProvider the
	 * last one wins; with callables (A, P1, B, P2) the result is P2. An empty array, or one
	 * without any provider, yields the shared defaultProvider, so a returned value is never null.
	 */
	private ILoraMetaDataProvider findProvider(final IInterpretCallable... callables)
	{
		ILoraMetaDataProvider unitProvider = null;
		for (IInterpretCallable callable : callables)
		{
			if (callable instanceof ILoraMetaDataProvider)
			{
				unitProvider = (ILoraMetaDataProvider) callable;
			}
		}

		if (unitProvider == null)
		{
			unitProvider = defaultProvider;
		}
		return unitProvider;
	}

	// parse an index payload (35 or 49 bytes)
	private static <F extends AbstractFrameDescLora> void interpretIndexFrame(final byte[] frame,
			final AbstractReadingData<F, ISemanticValue> reading, final ILoraMetaDataProvider unitProvider)
	{
		// Parsed before the length check, so a non-numeric "mdcToken" value makes Integer.parseInt
		// throw a NumberFormatException out of this method even for payloads of other lengths.
		final int TOKEN1 = Integer.parseInt(reading.getRawMessage().getMetaData("mdcToken"));

		// Payloads of any other length are ignored without marking a frame format error. The
		// 35-byte layout carries two volume readings; the 49-byte one appends 14 bytes with a
		// second error-flag pair and two further readings.
		if (35 == frame.length || 49 == frame.length)
		{
			// Little-endian: byte 0 is least significant, so bytes 10 27 00 00 (hex) give 0x2710 =
			// 10000. This 32-bit time-point value is stored raw, not converted to a date.
			final int timePointRaw = (frame[0] & 0xFF) | ((frame[1] & 0xFF) << 8)
					| ((frame[2] & 0xFF) << 16) | ((frame[3] & 0xFF) << 24);
			// The session token is only three bytes wide, so it can match an mdcToken value of at
			// most 0xFFFFFF (16777215); bytes 39 30 00 decode to 12345.
			final int meterToken = (frame[4] & 0xFF) | ((frame[5] & 0xFF) << 8)
					| ((frame[6] & 0xFF) << 16);

			// The token check comes before any measurement is added, so a payload with the wrong
			// token leaves the reading unchanged apart from the log line.
			if (meterToken != TOKEN1)
			{
				logger.error("Invalid session token detected.");
				return;
			}

			final int digitalOutput = (frame[7] & 0xFF) | ((frame[8] & 0xFF) << 8)
					| ((frame[9] & 0xFF) << 16) | ((frame[10] & 0xFF) << 24);
			final int digitalInput = (frame[11] & 0xFF) | ((frame[12] & 0xFF) << 8)
					| ((frame[13] & 0xFF) << 16) | ((frame[14] & 0xFF) << 24);

			// Firmware is two bytes and hardware one, both read unsigned: bytes 05 01 give
			// firmware 0x0105 = 261.
			final int firmwareVersion = (frame[15] & 0xFF) | ((frame[16] & 0xFF) << 8);
			final int hardwareVersion = frame[17] & 0xFF;

			// Array used for time point to date/time conversion
			final int[] timePointArray = new int[] {
					(int) frame[18], 
					(int) frame[19], 
					(int) frame[20] };

			// The time-point bytes above keep their sign because buildTimePoint masks every field
			// inside the low eight bits. The error flags are split into two 24-bit halves, at
			// bytes 21-23 and 24-26.
			final int errorFlagLow = (frame[21] & 0xFF) | ((frame[22] & 0xFF) << 8)
					| ((frame[23] & 0xFF) << 16);
			final int errorFlagHigh = (frame[24] & 0xFF) | ((frame[25] & 0xFF) << 8)
					| ((frame[26] & 0xFF) << 16);

			// Both meter index values are 32-bit counts; an all-ones value decodes to -1, which
			// createMeasurementData treats as no reading and drops.
			final int meterIndexValue = (frame[27] & 0xFF) | ((frame[28] & 0xFF) << 8)
					| ((frame[29] & 0xFF) << 16) | ((frame[30] & 0xFF) << 24);
			final int meterIndexValue2 = (frame[31] & 0xFF) | ((frame[32] & 0xFF) << 8)
					| ((frame[33] & 0xFF) << 16) | ((frame[34] & 0xFF) << 24);

			// Device information (firmware, hardware, raw time point and the two digital I/O
			// words) goes to time point (0, 2), apart from the volume values placed at (0, 0) and
			// (1, 0).
			Measurement measurement = reading.getOrCreateTimePoint(0, 2);
			measurement.addMeasurement(
					new MeasurementNumber<>(firmwareVersion, new SemanticValueMBus(EnumDescription.FIRMWARE_VERSION)));
			measurement.addMeasurement(
					new MeasurementNumber<>(hardwareVersion, new SemanticValueMBus(EnumDescription.HARDWARE_VERSION)));
			measurement.addMeasurement(
					new MeasurementNumber<>(timePointRaw, new SemanticValueMBus(EnumDescription.TIME_POINT)));
			measurement.addMeasurement(
					new MeasurementNumber<>(digitalOutput, new SemanticValueMBus(EnumDescription.DIGITAL_OUTPUT)));
			measurement.addMeasurement(
					new MeasurementNumber<>(digitalInput, new SemanticValueMBus(EnumDescription.DIGITAL_INPUT)));

			{
				// Time point (0, 0) gets no explicit date, unlike (1, 0) below, whose date comes
				// from bytes 18-20.
				measurement = reading.getOrCreateTimePoint(0, 0);

				AbstractMeasurementData<SemanticValueMBus> m = createMeasurementData(4, meterIndexValue,
						unitProvider.getUnit(reading, ILoraMetaDataProvider.Dimension.INDEX), new SemanticValueMBus(EnumDescription.VOLUME));
				if (m != null)
				{
					measurement.addMeasurement(m);
				}

				// Joins the halves into a 48-bit value: low 0x000001 and high 0x000002 give 1 + (2
				// << 24) = 33554433. Addition equals a bitwise OR here because the low half never
				// exceeds 24 bits.
				final long errors = ((long) errorFlagLow + ((long) errorFlagHigh << 24));
				measurement.addMeasurement(
						new MeasurementNumber<>(errors, new SemanticValueMBus(EnumDescription.ERRORFLAGS)));
			}

			{
				// The second reading is dated from the three packed bytes; buildTimePoint is
				// called with index 0 and interval 0, so no offset is added.
				measurement = reading.getOrCreateTimePoint(1, 0);
				measurement.setTimePoint(buildTimePoint(reading, timePointArray, 0, 0));

				AbstractMeasurementData<SemanticValueMBus> m = createMeasurementData(4, meterIndexValue2,
						unitProvider.getUnit(reading, ILoraMetaDataProvider.Dimension.INDEX), new SemanticValueMBus(EnumDescription.VOLUME));
				if (m != null)
				{
					measurement.addMeasurement(m);
				}
			}

			// Only the longer layout reaches bytes 35-48; the 35-byte layout stops after
			// meterIndexValue2.
			if (49 == frame.length)
			{
				final int errorFlagLow2 = (frame[35] & 0xFF) | ((frame[36] & 0xFF) << 8)
						| ((frame[37] & 0xFF) << 16);
				final int errorFlagHigh2 = (frame[38] & 0xFF) | ((frame[39] & 0xFF) << 8)
						| ((frame[40] & 0xFF) << 16);

				final int meterIndexValue3 = (frame[41] & 0xFF) | ((frame[42] & 0xFF) << 8)
						| ((frame[43] & 0xFF) << 16) | ((frame[44] & 0xFF) << 24);
				final int meterIndexValue4 = (frame[45] & 0xFF) | ((frame[46] & 0xFF) << 8)
						| ((frame[47] & 0xFF) << 16) | ((frame[48] & 0xFF) << 24);

				{
					// The extra readings mirror the first pair one column over: current values at
					// (0, 1) and the dated reading at (1, 1), which reuses the same packed date.
					measurement = reading.getOrCreateTimePoint(0, 1);

					AbstractMeasurementData<SemanticValueMBus> m = createMeasurementData(4, meterIndexValue3,
							unitProvider.getUnit(reading, ILoraMetaDataProvider.Dimension.INDEX), new SemanticValueMBus(EnumDescription.VOLUME));
					if (m != null)
					{
						measurement.addMeasurement(m);
					}

					// Same 48-bit join as errors above, applied to the second flag pair.
					final long errors2 = ((long) errorFlagLow2 + ((long) errorFlagHigh2 << 24));
					measurement.addMeasurement(
							new MeasurementNumber<>(errors2, new SemanticValueMBus(EnumDescription.ERRORFLAGS)));
				}

				{
					measurement = reading.getOrCreateTimePoint(1, 1);
					measurement.setTimePoint(buildTimePoint(reading, timePointArray, 0, 0));

					AbstractMeasurementData<SemanticValueMBus> m = createMeasurementData(4, meterIndexValue4,
							unitProvider.getUnit(reading, ILoraMetaDataProvider.Dimension.INDEX), new SemanticValueMBus(EnumDescription.VOLUME));
					if (m != null)
					{
						measurement.addMeasurement(m);
					}
				}
			}
		}
	}

	// parse an alarm payload (11 bytes)
	private static <F extends AbstractFrameDescLora> void interpretAlarmFrame(final byte[] frame,
			final AbstractReadingData<F, ISemanticValue> reading)
	{
		// Byte layout: 0-3 index value, 4-7 error flags, 8-10 packed date; other lengths are
		// ignored.
		if (11 == frame.length)
		{
			final int meterIndexValue = (frame[0] & 0xFF) | ((frame[1] & 0xFF) << 8)
					| ((frame[2] & 0xFF) << 16) | ((frame[3] & 0xFF) << 24);

			final int errorFlags = ((frame[4] & 0xFF) | ((frame[5] & 0xFF) << 8) | ((frame[6] & 0xFF) << 16)
					| ((frame[7] & 0xFF) << 24));

			final int[] timePointArray = new int[] {
					(int) frame[8], 
					(int) frame[9], 
					(int) frame[10] };

			// Both values go to the dated slot (1, 0). The index is stored as a bare number under
			// ANY_VIF with no provider unit, and the error flags keep all 32 bits in an int, so a
			// set bit 31 makes the stored value negative.
			Measurement measurement = reading.getOrCreateTimePoint(1, 0);
			measurement.setTimePoint(buildTimePoint(reading, timePointArray, 0, 0));
			// Add Error flags
			measurement.addMeasurement(
					new MeasurementNumber<>(errorFlags, new SemanticValueMBus(EnumDescription.ERRORFLAGS)));

			measurement.addMeasurement(
					new MeasurementNumber<>(meterIndexValue, new SemanticValueMBus(EnumDescription.ANY_VIF)));
		}
	}

	// parse a configuration payload (11 bytes)
	private static <F extends AbstractFrameDescLora> void interpretConfigurationFrame(final byte[] frame,
			final AbstractReadingData<F, ISemanticValue> reading, final ILoraMetaDataProvider unitProvider)
	{
		// Byte layout: 0-2 and 3-5 the two 24-bit error-flag halves, 6-7 a 16-bit configuration
		// register, 8-10 packed date.
		if (11 == frame.length)
		{
			final int errorFlagsLow = (frame[0] & 0xFF) | ((frame[1] & 0xFF) << 8)
					| ((frame[2] & 0xFF) << 16);

			final int errorFlagsHigh = (frame[3] & 0xFF) | ((frame[4] & 0xFF) << 8)
					| ((frame[5] & 0xFF) << 16);

			final int configRegister = (frame[6] & 0xFF) | ((frame[7] & 0xFF) << 8);

			final int[] timePointArray = new int[] {
					(int) frame[8], 
					(int) frame[9], 
					(int) frame[10] };

			// Everything lands in slot (1, 1). The configuration register is the value stored
			// under the ERRORFLAGS semantic, while the joined 48-bit flags are added separately
			// below.
			Measurement measurement = reading.getOrCreateTimePoint(1, 1);
			measurement.setTimePoint(buildTimePoint(reading, timePointArray, 0, 0));
			// Add Error flags
			measurement.addMeasurement(
					new MeasurementNumber<>(configRegister, new SemanticValueMBus(EnumDescription.ERRORFLAGS)));

			// 48-bit join of the two halves, as in the index payload: low 0x0000FF and high
			// 0x000001 give 255 + 16777216 = 16777471.
			final long errorflags = ((long) errorFlagsLow + ((long) errorFlagsHigh << 24));

			{
				// The provider may map the flag value to a unit; with DefaultProvider the answer
				// is always null, so the flags become an ANY_VIF MeasurementNumber.
				final UnitInfo unit = unitProvider.getUnitAlarmData(errorflags, reading);

				if (unit == null)
				{
					MeasurementNumber<SemanticValueMBus> m = new MeasurementNumber<>(errorflags);
					m.setSemantic(new SemanticValueMBus(EnumDescription.ANY_VIF));
					measurement.addMeasurement(m);
				}
				else
				{
					MeasurementQuantity<?, SemanticValueMBus> data = new MeasurementQuantity<>(errorflags, unit.getCode(),
							unit.getUnit2());
					data.setSemantic(new SemanticValueMBus(unit.getEnumDescription()));

					// Add to measurements
					measurement.addMeasurement(data);
				}
			}
		}
	}

	// parse an identification payload (11 bytes)
	private static <F extends AbstractFrameDescLora> void interpretIdentificationFrame(final byte[] frame,
			final AbstractReadingData<F, ISemanticValue> reading)
	{
		// Byte layout: 0-3 fabrication number, 4 time slot, 5 battery life; bytes 6-10 are not
		// read.
		if (11 == frame.length)
		{
			final int fabricationNumer = (frame[0] & 0xFF) | ((frame[1] & 0xFF) << 8)
					| ((frame[2] & 0xFF) << 16) | ((frame[3] & 0xFF) << 24);

			final int timeSlot = frame[4] & 0xFF;
			final int batteryLife = frame[5] & 0xFF;

			// The fabrication number always goes to (0, 0), while the battery value goes to (0,
			// timeSlot); timeSlot 0 puts both in the same slot, and timeSlot 3 places the battery
			// value in (0, 3).
			Measurement measurement = reading.getOrCreateTimePoint(0, 0);
			measurement.addMeasurement(new MeasurementNumber<>(fabricationNumer, new SemanticValueMBus(EnumDescription.FABRICATION_NO)));

			measurement = reading.getOrCreateTimePoint(0, timeSlot);
			MeasurementNumber<SemanticValueMBus> number = new MeasurementNumber<>(batteryLife,
					new SemanticValueMBus(EnumDescription.REMAINING_BATTERY_LIFE_TIME));
			// A battery byte of 0xFF (255) is kept but flagged invalid; any value of 254 or less
			// counts as valid.
			number.setValidValue((0xFF & 0xFF) != batteryLife);
			measurement.addMeasurement(number);
		}
	}

	// parse a transceiver quality payload (11 bytes)
	private static <F extends AbstractFrameDescLora> void interpretTransceiverFrame(final byte[] frame,
			final AbstractReadingData<F, ISemanticValue> reading)
	{
		// Byte layout: 0 battery percentage, 1 SNR average, 2 RSSI average, 3 transmit power, 4
		// number of stops, 5-6 firmware; bytes 7-10 are not read.
		if (11 == frame.length)
		{
			final int batteryLevelPercentage = frame[0] & 0xFF;
			final int snrAverage = frame[1] & 0xFF;
			final int rssiAverage = frame[2] & 0xFF;
			final int txPower = frame[3] & 0xFF;
			final int numberOfStops = frame[4] & 0xFF;
			final int firmwareVersion = (frame[5] & 0xFF) | ((frame[6] & 0xFF) << 8);

			Measurement measurement = reading.getOrCreateTimePoint(0, 0);
			MeasurementNumber<SemanticValueMBus> number = new MeasurementNumber<>(snrAverage,
					new SemanticValueMBus(EnumDescription.SIGNAL_TO_NOISE_RATIO, EnumDescriptionExt.AVR));
			// Each single-byte radio value uses 0xFF as its no-data marker, so an SNR byte of FF
			// stays in the reading but is flagged invalid.
			number.setValidValue((0xFF & 0xFF) != snrAverage);
			measurement.addMeasurement(number);

			number = new MeasurementNumber<>(rssiAverage, new SemanticValueMBus(EnumDescription.RSSI, EnumDescriptionExt.AVR));
			number.setValidValue((0xFF & 0xFF) != rssiAverage);
			measurement.addMeasurement(number);

			number = new MeasurementNumber<>(txPower, new SemanticValueMBus(EnumDescription.POWER, EnumDescriptionExt.AVR));
			number.setValidValue((0xFF & 0xFF) != txPower);
			measurement.addMeasurement(number);

			number = new MeasurementNumber<>(numberOfStops, new SemanticValueMBus(EnumDescription.NUMBER_STOPS));
			number.setValidValue((0xFF & 0xFF) != numberOfStops);
			measurement.addMeasurement(number);

			measurement.addMeasurement(
					new MeasurementNumber<>(firmwareVersion, new SemanticValueMBus(EnumDescription.FIRMWARE_VERSION)));

			// Battery percentage goes to slot (0, 1) under the remaining-battery-life semantic,
			// not beside the radio values in (0, 0).
			measurement = reading.getOrCreateTimePoint(0, 1);
			number = new MeasurementNumber<>(batteryLevelPercentage,
					new SemanticValueMBus(EnumDescription.REMAINING_BATTERY_LIFE_TIME));
			number.setValidValue((0xFF & 0xFF) != batteryLevelPercentage);
			measurement.addMeasurement(number);
		}
	}

	// parse frame depending on the LoRa port (defaults to 20 if the port is not a number)
	private <F extends AbstractFrameDescLora> AbstractReadingData<F, ISemanticValue> interpretByPort(
			final AbstractReadingData<F, ISemanticValue> reading, final byte[] frame,
			final IInterpretCallable... callables)
	{
		// Resolved once per payload, before the port is known, so every branch, including the
		// data-range default, works with the same provider.
		ILoraMetaDataProvider unitProvider = findProvider(callables);
		int port = 20;
		try
		{
			// Integer.parseInt throws NumberFormatException for null as well as for non-numeric
			// text, so both cases fall back to port 20, the 11-byte layout with two index values
			// and a date.
			port = Integer.parseInt(reading.getRawMessage().getMetaData("fport"));
		}
		catch (NumberFormatException e)
		{
		}

		// Ports 1 and 11 to 14 are fixed-format status payloads decoded inline; every other port,
		// known or not, goes to the table-driven default branch.
		switch (port)
		{
			case 1:

				// Same layout as the index payload: the token from metadata is parsed before the
				// length check, and a non-numeric value throws out of interpretByPort.
				final int TOKEN1 = Integer.parseInt(reading.getRawMessage().getMetaData("mdcToken"));

				if (35 == frame.length || 49 == frame.length)
				{
					final int timePointRaw = (frame[0] & 0xFF) | ((frame[1] & 0xFF) << 8)
							| ((frame[2] & 0xFF) << 16) | ((frame[3] & 0xFF) << 24);
					final int meterToken = (frame[4] & 0xFF) | ((frame[5] & 0xFF) << 8)
							| ((frame[6] & 0xFF) << 16);

					if (meterToken != TOKEN1)
					{
						logger.error("Invalid session token detected.");
						// break leaves the whole port switch, so a token mismatch adds nothing and
						// the reading is still returned.
						break;
					}

					final int digitalOutput = (frame[7] & 0xFF) | ((frame[8] & 0xFF) << 8)
							| ((frame[9] & 0xFF) << 16) | ((frame[10] & 0xFF) << 24);
					final int digitalInput = (frame[11] & 0xFF) | ((frame[12] & 0xFF) << 8)
							| ((frame[13] & 0xFF) << 16) | ((frame[14] & 0xFF) << 24);

					final int firmwareVersion = (frame[15] & 0xFF) | ((frame[16] & 0xFF) << 8);
					final int hardwareVersion = frame[17] & 0xFF;

					// Array used for time point to date/time conversion
					final int[] timePointArray = new int[] {
							(int) frame[18], 
							(int) frame[19], 
							(int) frame[20] };

					final int errorFlagLow = (frame[21] & 0xFF) | ((frame[22] & 0xFF) << 8)
							| ((frame[23] & 0xFF) << 16);
					final int errorFlagHigh = (frame[24] & 0xFF) | ((frame[25] & 0xFF) << 8)
							| ((frame[26] & 0xFF) << 16);

					final int meterIndexValue = (frame[27] & 0xFF) | ((frame[28] & 0xFF) << 8)
							| ((frame[29] & 0xFF) << 16) | ((frame[30] & 0xFF) << 24);
					final int meterIndexValue2 = (frame[31] & 0xFF) | ((frame[32] & 0xFF) << 8)
							| ((frame[33] & 0xFF) << 16) | ((frame[34] & 0xFF) << 24);

					// Device information is kept at (0, 2), apart from the volume slots (0, 0) and
					// (1, 0) filled below.
					Measurement measurement = reading.getOrCreateTimePoint(0, 2);
					measurement.addMeasurement(
							new MeasurementNumber<>(firmwareVersion, new SemanticValueMBus(EnumDescription.FIRMWARE_VERSION)));
					measurement.addMeasurement(
							new MeasurementNumber<>(hardwareVersion, new SemanticValueMBus(EnumDescription.HARDWARE_VERSION)));
					measurement.addMeasurement(
							new MeasurementNumber<>(timePointRaw, new SemanticValueMBus(EnumDescription.TIME_POINT)));
					measurement.addMeasurement(
							new MeasurementNumber<>(digitalOutput, new SemanticValueMBus(EnumDescription.DIGITAL_OUTPUT)));
					measurement.addMeasurement(
							new MeasurementNumber<>(digitalInput, new SemanticValueMBus(EnumDescription.DIGITAL_INPUT)));

					{
						measurement = reading.getOrCreateTimePoint(0, 0);

						// The provider has to return a unit for INDEX here, because
						// createMeasurementData builds a quantity from its code and unit;
						// DefaultProvider returns litres.
						AbstractMeasurementData<SemanticValueMBus> m = createMeasurementData(4, meterIndexValue,
								unitProvider.getUnit(reading, ILoraMetaDataProvider.Dimension.INDEX), new SemanticValueMBus(EnumDescription.VOLUME));
						if (m != null)
						{
							measurement.addMeasurement(m);
						}

						// 48-bit error value with the high 24-bit half shifted above the low half:
						// high 0x000010 and low 0 give 16 << 24 = 268435456.
						final long errors = ((long) errorFlagLow + ((long) errorFlagHigh << 24));
						measurement.addMeasurement(
								new MeasurementNumber<>(errors, new SemanticValueMBus(EnumDescription.ERRORFLAGS)));
					}

					{
						// Dated from bytes 18-20 with no interval offset.
						measurement = reading.getOrCreateTimePoint(1, 0);
						measurement.setTimePoint(buildTimePoint(reading, timePointArray, 0, 0));

						AbstractMeasurementData<SemanticValueMBus> m = createMeasurementData(4, meterIndexValue2,
								unitProvider.getUnit(reading, ILoraMetaDataProvider.Dimension.INDEX), new SemanticValueMBus(EnumDescription.VOLUME));
						if (m != null)
						{
							measurement.addMeasurement(m);
						}
					}

					// Only the 49-byte variant carries a second flag pair and readings three and
					// four, stored in column 1.
					if (49 == frame.length)
					{
						final int errorFlagLow2 = (frame[35] & 0xFF) | ((frame[36] & 0xFF) << 8)
								| ((frame[37] & 0xFF) << 16);
						final int errorFlagHigh2 = (frame[38] & 0xFF) | ((frame[39] & 0xFF) << 8)
								| ((frame[40] & 0xFF) << 16);

						final int meterIndexValue3 = (frame[41] & 0xFF) | ((frame[42] & 0xFF) << 8)
								| ((frame[43] & 0xFF) << 16) | ((frame[44] & 0xFF) << 24);
						final int meterIndexValue4 = (frame[45] & 0xFF) | ((frame[46] & 0xFF) << 8)
								| ((frame[47] & 0xFF) << 16) | ((frame[48] & 0xFF) << 24);

						{
							measurement = reading.getOrCreateTimePoint(0, 1);

							AbstractMeasurementData<SemanticValueMBus> m = createMeasurementData(4, meterIndexValue3,
									unitProvider.getUnit(reading, ILoraMetaDataProvider.Dimension.INDEX), new SemanticValueMBus(EnumDescription.VOLUME));
							if (m != null)
							{
								measurement.addMeasurement(m);
							}

							final long errors2 = ((long) errorFlagLow2 + ((long) errorFlagHigh2 << 24));
							measurement.addMeasurement(
									new MeasurementNumber<>(errors2, new SemanticValueMBus(EnumDescription.ERRORFLAGS)));
						}

						{
							// Reuses the same packed date as slot (1, 0); only the column differs.
							measurement = reading.getOrCreateTimePoint(1, 1);
							measurement.setTimePoint(buildTimePoint(reading, timePointArray, 0, 0));

							AbstractMeasurementData<SemanticValueMBus> m = createMeasurementData(4, meterIndexValue4,
									unitProvider.getUnit(reading, ILoraMetaDataProvider.Dimension.INDEX), new SemanticValueMBus(EnumDescription.VOLUME));
							if (m != null)
							{
								measurement.addMeasurement(m);
							}
						}
					}
				}

			break;

			// 11-byte alarm payload: index at 0-3, 32-bit error flags at 4-7, packed date at 8-10;
			// any other length is skipped without a format error.
			case 11:
				if (11 == frame.length)
				{
					final int meterIndexValue = (frame[0] & 0xFF) | ((frame[1] & 0xFF) << 8)
							| ((frame[2] & 0xFF) << 16) | ((frame[3] & 0xFF) << 24);

					final int errorFlags = ((frame[4] & 0xFF) | ((frame[5] & 0xFF) << 8) | ((frame[6] & 0xFF) << 16)
							| ((frame[7] & 0xFF) << 24));

					final int[] timePointArray = new int[] {
							(int) frame[8], 
							(int) frame[9], 
							(int) frame[10] };

					// Both values go to (1, 0); the index is a bare ANY_VIF number rather than a
					// volume quantity, so no provider unit is applied.
					Measurement measurement = reading.getOrCreateTimePoint(1, 0);
					measurement.setTimePoint(buildTimePoint(reading, timePointArray, 0, 0));
					// Add Error flags
					measurement.addMeasurement(
							new MeasurementNumber<>(errorFlags, new SemanticValueMBus(EnumDescription.ERRORFLAGS)));

					measurement.addMeasurement(
							new MeasurementNumber<>(meterIndexValue, new SemanticValueMBus(EnumDescription.ANY_VIF)));
				}
			break;

			// 11-byte configuration payload with two 24-bit error halves at 0-5, a 16-bit register
			// at 6-7 and a packed date at 8-10.
			case 12:
				if (11 == frame.length)
				{
					final int errorFlagsLow = (frame[0] & 0xFF) | ((frame[1] & 0xFF) << 8)
							| ((frame[2] & 0xFF) << 16);

					final int errorFlagsHigh = (frame[3] & 0xFF) | ((frame[4] & 0xFF) << 8)
							| ((frame[5] & 0xFF) << 16);

					final int configRegister = (frame[6] & 0xFF) | ((frame[7] & 0xFF) << 8);

					final int[] timePointArray = new int[] {
							(int) frame[8], 
							(int) frame[9], 
							(int) frame[10] };

					// The 16-bit register is what lands under ERRORFLAGS in (1, 1); the joined
					// 48-bit flags follow as a second value.
					Measurement measurement = reading.getOrCreateTimePoint(1, 1);
					measurement.setTimePoint(buildTimePoint(reading, timePointArray, 0, 0));
					// Add Error flags
					measurement.addMeasurement(
							new MeasurementNumber<>(configRegister, new SemanticValueMBus(EnumDescription.ERRORFLAGS)));

					final long errorflags = ((long) errorFlagsLow + ((long) errorFlagsHigh << 24));

					{
						// With DefaultProvider this is always null, giving an ANY_VIF
						// MeasurementNumber; a provider that returns a unit turns the flags into a
						// quantity carrying that unit's description.
						final UnitInfo unit = unitProvider.getUnitAlarmData(errorflags, reading);

						if (unit == null)
						{
							MeasurementNumber<SemanticValueMBus> m = new MeasurementNumber<>(errorflags);
							m.setSemantic(new SemanticValueMBus(EnumDescription.ANY_VIF));
							measurement.addMeasurement(m);
						}
						else
						{
							MeasurementQuantity<?, SemanticValueMBus> data = new MeasurementQuantity<>(errorflags, unit.getCode(),
									unit.getUnit2());
							data.setSemantic(new SemanticValueMBus(unit.getEnumDescription()));

							// Add to measurements
							measurement.addMeasurement(data);
						}
					}
				}
			break;

			// 11-byte identification payload: fabrication number at 0-3, time slot at 4, battery
			// life at 5.
			case 13:
				if (11 == frame.length)
				{
					final int fabricationNumer = (frame[0] & 0xFF) | ((frame[1] & 0xFF) << 8)
							| ((frame[2] & 0xFF) << 16) | ((frame[3] & 0xFF) << 24);

					final int timeSlot = frame[4] & 0xFF;
					final int batteryLife = frame[5] & 0xFF;

					Measurement measurement = reading.getOrCreateTimePoint(0, 0);
					measurement.addMeasurement(new MeasurementNumber<>(fabricationNumer, new SemanticValueMBus(EnumDescription.FABRICATION_NO)));

					// The unsigned time-slot byte picks the column for the battery value, anywhere
					// from 0 to 255.
					measurement = reading.getOrCreateTimePoint(0, timeSlot);
					MeasurementNumber<SemanticValueMBus> number = new MeasurementNumber<>(batteryLife,
							new SemanticValueMBus(EnumDescription.REMAINING_BATTERY_LIFE_TIME));
					// 0xFF is the battery no-data marker; the value is kept but marked invalid.
					number.setValidValue((0xFF & 0xFF) != batteryLife);
					measurement.addMeasurement(number);
				}
			break;

			// 11-byte transceiver payload: battery percentage, SNR, RSSI, power and stop count in
			// bytes 0-4, firmware in 5-6.
			case 14:
				if (11 == frame.length)
				{
					final int batteryLevelPercentage = frame[0] & 0xFF;
					final int snrAverage = frame[1] & 0xFF;
					final int rssiAverage = frame[2] & 0xFF;
					final int txPower = frame[3] & 0xFF;
					final int numberOfStops = frame[4] & 0xFF;
					final int firmwareVersion = (frame[5] & 0xFF) | ((frame[6] & 0xFF) << 8);

					Measurement measurement = reading.getOrCreateTimePoint(0, 0);
					MeasurementNumber<SemanticValueMBus> number = new MeasurementNumber<>(snrAverage,
							new SemanticValueMBus(EnumDescription.SIGNAL_TO_NOISE_RATIO, EnumDescriptionExt.AVR));
					// Each one-byte radio value treats 0xFF as no data and is flagged invalid
					// rather than dropped.
					number.setValidValue((0xFF & 0xFF) != snrAverage);
					measurement.addMeasurement(number);

					number = new MeasurementNumber<>(rssiAverage, new SemanticValueMBus(EnumDescription.RSSI, EnumDescriptionExt.AVR));
					number.setValidValue((0xFF & 0xFF) != rssiAverage);
					measurement.addMeasurement(number);

					number = new MeasurementNumber<>(txPower, new SemanticValueMBus(EnumDescription.POWER, EnumDescriptionExt.AVR));
					number.setValidValue((0xFF & 0xFF) != txPower);
					measurement.addMeasurement(number);

					number = new MeasurementNumber<>(numberOfStops, new SemanticValueMBus(EnumDescription.NUMBER_STOPS));
					number.setValidValue((0xFF & 0xFF) != numberOfStops);
					measurement.addMeasurement(number);

					measurement.addMeasurement(
							new MeasurementNumber<>(firmwareVersion, new SemanticValueMBus(EnumDescription.FIRMWARE_VERSION)));

					// Battery percentage is stored on its own in (0, 1).
					measurement = reading.getOrCreateTimePoint(0, 1);
					number = new MeasurementNumber<>(batteryLevelPercentage,
							new SemanticValueMBus(EnumDescription.REMAINING_BATTERY_LIFE_TIME));
					number.setValidValue((0xFF & 0xFF) != batteryLevelPercentage);
					measurement.addMeasurement(number);

				}
			break;

			default: // All payloads with a data range
				// Table-driven layout: frameLayout holds the expected total length in slot 0 and,
				// in slots 1-11, how many of each field this port's payload carries. Fields are
				// always read in the same order, so a port changes only their counts, never their
				// order.
				ILoraMetaDataProvider provider = unitProvider;

				// Initialize storage with zero
				int[] frameLayout = new int[] {
						0, //0: frame length
						0, //1: INDEX_ESW
						0, //2: PROG_MAX_PER_DAY_ESW
						0, //3: PROG_MIN_PER_DAY_ESW
						0, //4: PROG_MAX_READING_ESW
						0, //5: PROG_MIN_READING_ESW
						0, //6: PROG_ALARM_ESF32
						0, //7: PROG_ALARM_ESF24
						0, //8: PROG_ALARM_MISC
						0, //9: PROG_ALARM_T
						0, //10: PROG_INTERVAL
						0  //11: PROG_DATETIME_POSITION
				};

				// Each case's length equals the sum of its field widths (4 bytes per index, 3 per
				// flow value, 4 for ESF32, 3 for ESF24, 2 for misc, 4 for temperatures, 1 for
				// interval, 3 for the date); for ports 40, 50 and 60 that is 24*4 + 4 + 3 + 1 + 3
				// = 107. A port without a case keeps length 0.
				switch (port)
				{
					case 40:
					case 50:
					case 60:
						frameLayout[0] = 107; //legth
						frameLayout[1] = 24; //INDEX_ESW
						frameLayout[2] = 0;
						frameLayout[3] = 0;
						frameLayout[4] = 0;
						frameLayout[5] = 0;
						frameLayout[6] = 1; //PROG_ALARM_ESF32
						frameLayout[7] = 1; //PROG_ALARM_ESF24
						frameLayout[8] = 0;
						frameLayout[9] = 0;
						frameLayout[10] = 1; //PROG_INTERVAL
						frameLayout[11] = 1; //PROG_DATETIME_POSITION
					break;

					case 30:
						// Twelve index values plus interval and date: 48 + 1 + 3 = 52.
						frameLayout[0] = 52; //legth
						frameLayout[1] = 12; //INDEX_ESW
						frameLayout[2] = 0;
						frameLayout[3] = 0;
						frameLayout[4] = 0;
						frameLayout[5] = 0;
						frameLayout[6] = 0; //PROG_ALARM_ESF32
						frameLayout[7] = 0; //PROG_ALARM_ESF24
						frameLayout[8] = 0;
						frameLayout[9] = 0;
						frameLayout[10] = 1; //PROG_INTERVAL
						frameLayout[11] = 1; //PROG_DATETIME_POSITION
					break;

					case 20:
						// Two index values and a date with no interval byte: 8 + 3 = 11, so the
						// interval keeps its 60-minute default.
						frameLayout[0] = 11; //legth
						frameLayout[1] = 2; //INDEX_ESW
						frameLayout[2] = 0;
						frameLayout[3] = 0;
						frameLayout[4] = 0;
						frameLayout[5] = 0;
						frameLayout[6] = 0; //PROG_ALARM_ESF32
						frameLayout[7] = 0; //PROG_ALARM_ESF24
						frameLayout[8] = 0;
						frameLayout[9] = 0;
						frameLayout[10] = 0; //PROG_INTERVAL
						frameLayout[11] = 1; //PROG_DATETIME_POSITION
					break;

					case 41:
						// 24 three-byte minimum flow readings, temperatures, interval and date: 72
						// + 4 + 1 + 3 = 80.
						frameLayout[0] = 80; //legth
						frameLayout[1] = 0; //INDEX_ESW
						frameLayout[2] = 0;
						frameLayout[3] = 0;
						frameLayout[4] = 0;
						frameLayout[5] = 24; //PROG_MIN_READING_ESW
						frameLayout[6] = 0; //PROG_ALARM_ESF32
						frameLayout[7] = 0; //PROG_ALARM_ESF24
						frameLayout[8] = 0;
						frameLayout[9] = 1; //PROG_ALARM_T
						frameLayout[10] = 1; //PROG_INTERVAL
						frameLayout[11] = 1; //PROG_DATETIME_POSITION
					break;

					case 32:
						frameLayout[0] = 44; //legth
						frameLayout[1] = 0; //INDEX_ESW
						frameLayout[2] = 0;
						frameLayout[3] = 0;
						frameLayout[4] = 0;
						frameLayout[5] = 12; //PROG_MIN_READING_ESW
						frameLayout[6] = 0; //PROG_ALARM_ESF32
						frameLayout[7] = 0; //PROG_ALARM_ESF24
						frameLayout[8] = 0;
						frameLayout[9] = 1; //PROG_ALARM_T
						frameLayout[10] = 1; //PROG_INTERVAL
						frameLayout[11] = 1; //PROG_DATETIME_POSITION
					break;

					case 33:
						frameLayout[0] = 44; //legth
						frameLayout[1] = 0; //INDEX_ESW
						frameLayout[2] = 0;
						frameLayout[3] = 0;
						frameLayout[4] = 12; //PROG_MAX_READING_ESW
						frameLayout[5] = 0;
						frameLayout[6] = 0;
						frameLayout[7] = 0;
						frameLayout[8] = 0;
						frameLayout[9] = 1; //PROG_ALARM_T
						frameLayout[10] = 1; //PROG_INTERVAL
						frameLayout[11] = 1; //PROG_DATETIME_POSITION
					break;

					case 51:
					case 61:
						// 24 maximum plus 24 minimum flow readings: 144 + 4 + 1 + 3 = 152.
						frameLayout[0] = 152; //legth
						frameLayout[1] = 0; //INDEX_ESW
						frameLayout[2] = 0;
						frameLayout[3] = 0;
						frameLayout[4] = 24; //PROG_MAX_READING_ESW
						frameLayout[5] = 24; //PROG_MIN_READING_ESW
						frameLayout[6] = 0; //PROG_ALARM_ESF32
						frameLayout[7] = 0; //PROG_ALARM_ESF24
						frameLayout[8] = 0;
						frameLayout[9] = 1; //PROG_ALARM_T
						frameLayout[10] = 1; //PROG_INTERVAL
						frameLayout[11] = 1; //PROG_DATETIME_POSITION
					break;

					case 42:
						frameLayout[0] = 80; //legth
						frameLayout[1] = 0; //INDEX_ESW
						frameLayout[2] = 0;
						frameLayout[3] = 0;
						frameLayout[4] = 24; //PROG_MAX_READING_ESW
						frameLayout[5] = 0;
						frameLayout[6] = 0; //PROG_ALARM_ESF32
						frameLayout[7] = 0; //PROG_ALARM_ESF24
						frameLayout[8] = 0;
						frameLayout[9] = 1; //PROG_ALARM_T
						frameLayout[10] = 1; //PROG_INTERVAL
						frameLayout[11] = 1; //PROG_DATETIME_POSITION
					break;

					case 21:
					case 31:
						// Only the two alarm words and the date: 4 + 3 + 3 = 10.
						frameLayout[0] = 10; //legth
						frameLayout[1] = 0; //INDEX_ESW
						frameLayout[2] = 0;
						frameLayout[3] = 0;
						frameLayout[4] = 0;
						frameLayout[5] = 0;
						frameLayout[6] = 1; //PROG_ALARM_ESF32
						frameLayout[7] = 1; //PROG_ALARM_ESF24
						frameLayout[8] = 0;
						frameLayout[9] = 0;
						frameLayout[10] = 0;
						frameLayout[11] = 1; //PROG_DATETIME_POSITION
					break;

					case 22:
						// One maximum and one minimum per-day flow value, a two-byte misc alarm
						// and the date: 3 + 3 + 2 + 3 = 11.
						frameLayout[0] = 11; //legth
						frameLayout[1] = 0; //INDEX_ESW
						frameLayout[2] = 1; //PROG_MAX_PER_DAY_ESW
						frameLayout[3] = 1; //PROG_MIN_PER_DAY_ESW
						frameLayout[4] = 0;
						frameLayout[5] = 0;
						frameLayout[6] = 0; //PROG_ALARM_ESF32
						frameLayout[7] = 0; //PROG_ALARM_ESF24
						frameLayout[8] = 1; //PROG_ALARM_MISC
						frameLayout[9] = 0;
						frameLayout[10] = 0;
						frameLayout[11] = 1; //PROG_DATETIME_POSITION
					break;
				}

				// The exact-length check is what keeps every later frame[frameOffset + n] read
				// inside the array. An unlisted port expects length 0, so only an empty payload
				// passes, and it yields no measurements because no date is read.
				if (frame.length != frameLayout[0])
				{
					reading.setFrameFormatError(true);
					break;
				}

				// frameOffset advances by each field's width in the fixed order below; the three
				// date bytes are read last without advancing it.
				int frameOffset = 0;

				// Index values are 32-bit little-endian counts, 4 bytes each.
				int[] INDEX_ESW = new int[frameLayout[1]];
				for (int i = 0; i < INDEX_ESW.length; i++)
				{
					INDEX_ESW[i] = (frame[frameOffset + 0] & 0xFF) | ((frame[frameOffset + 1] & 0xFF) << 8)
							| ((frame[frameOffset + 2] & 0xFF) << 16) | ((frame[frameOffset + 3] & 0xFF) << 24);
					frameOffset += 4;
				}

				// Flow values are 24-bit, 3 bytes each; an all-ones 0xFFFFFF (16777215) is later
				// treated as no reading.
				int[] PROG_MAX_PER_DAY_ESW = new int[frameLayout[2]];
				for (int i = 0; i < PROG_MAX_PER_DAY_ESW.length; i++)
				{
					PROG_MAX_PER_DAY_ESW[i] = (frame[frameOffset + 0] & 0xFF)
							| ((frame[frameOffset + 1] & 0xFF) << 8) | ((frame[frameOffset + 2] & 0xFF) << 16);
					frameOffset += 3;
				}
				int[] PROG_MIN_PER_DAY_ESW = new int[frameLayout[3]];
				for (int i = 0; i < PROG_MIN_PER_DAY_ESW.length; i++)
				{
					PROG_MIN_PER_DAY_ESW[i] = (frame[frameOffset + 0] & 0xFF)
							| ((frame[frameOffset + 1] & 0xFF) << 8) | ((frame[frameOffset + 2] & 0xFF) << 16);
					frameOffset += 3;
				}

				int[] PROG_MAX_READING_ESW = new int[frameLayout[4]];
				for (int i = 0; i < PROG_MAX_READING_ESW.length; i++)
				{
					PROG_MAX_READING_ESW[i] = (frame[frameOffset + 0] & 0xFF)
							| ((frame[frameOffset + 1] & 0xFF) << 8) | ((frame[frameOffset + 2] & 0xFF) << 16);
					frameOffset += 3;
				}
				int[] PROG_MIN_READING_ESW = new int[frameLayout[5]];
				for (int i = 0; i < PROG_MIN_READING_ESW.length; i++)
				{
					PROG_MIN_READING_ESW[i] = (frame[frameOffset + 0] & 0xFF)
							| ((frame[frameOffset + 1] & 0xFF) << 8) | ((frame[frameOffset + 2] & 0xFF) << 16);
					frameOffset += 3;
				}

				// Single optional fields stay null when the layout omits them, and the null checks
				// further down decide which alarm entries are written.
				Integer PROG_ALARM_ESF32 = null;
				if (0 < frameLayout[6])
				{
					PROG_ALARM_ESF32 = (frame[frameOffset + 0] & 0xFF) | ((frame[frameOffset + 1] & 0xFF) << 8)
							| ((frame[frameOffset + 2] & 0xFF) << 16) | ((frame[frameOffset + 3] & 0xFF) << 24);
					frameOffset += 4;
				}
				Integer PROG_ALARM_ESF24 = null;
				if (0 < frameLayout[7])
				{
					PROG_ALARM_ESF24 = (frame[frameOffset + 0] & 0xFF) | ((frame[frameOffset + 1] & 0xFF) << 8)
							| ((frame[frameOffset + 2] & 0xFF) << 16);
					frameOffset += 3;
				}
				Integer PROG_ALARM_MISC = null;
				if (0 < frameLayout[8])
				{
					PROG_ALARM_MISC = (frame[frameOffset + 0] & 0xFF) | ((frame[frameOffset + 1] & 0xFF) << 8);
					frameOffset += 2;
				}
				// Temperature block: one byte ambient, one byte medium, then a 16-bit minimum
				// medium temperature; bytes 12 34 CD 00 give 18, 52 and 205.
				int[] PROG_ALARM_T = null;
				if (0 < frameLayout[9])
				{
					PROG_ALARM_T = new int[] {
							frame[frameOffset + 0] & 0xFF, 
							frame[frameOffset + 1] & 0xFF,
							(frame[frameOffset + 2] & 0xFF) | ((frame[frameOffset + 3] & 0xFF) << 8) };
					frameOffset += 4;
				}
				// Minutes between consecutive readings; a layout without an interval byte keeps
				// 60, so reading i is dated i hours after the packed date.
				int PROG_INTERVAL = 60; // default
				if (0 < frameLayout[10])
				{
					PROG_INTERVAL = frame[frameOffset + 0] & 0xFF;
					frameOffset += 1;
				}
				int[] PROG_DATETIME_ESW = null;
				int position = 0;
				// Bit 7 of the first date byte selects column 0 or 1 for the slots filled below,
				// except ESF24, which always uses column 2. The bytes stay signed, which changes
				// neither bit 7 nor the fields buildTimePoint masks out.
				if (0 < frameLayout[11])
				{
					PROG_DATETIME_ESW = new int[] {
							(int) frame[frameOffset + 0], 
							(int) frame[frameOffset + 1], 
							(int) frame[frameOffset + 2]
					};
					position = (PROG_DATETIME_ESW[0] & 0x80) == 0 ? 0 : 1;
				}

				// Every layout in the table includes a date, so this block is skipped only for the
				// empty payload of an unlisted port.
				if (PROG_DATETIME_ESW != null)
				{
					// The loop count is the longest value series; shorter series are simply
					// skipped at higher indexes because addMeasurementValue ignores an index
					// beyond its array. For port 51 this is max(0, 24, 24, 0, 0) = 24.
					int numberOfMeasurement = INDEX_ESW.length;
					numberOfMeasurement = numberOfMeasurement >= PROG_MAX_READING_ESW.length ? numberOfMeasurement
							: PROG_MAX_READING_ESW.length;
					numberOfMeasurement = numberOfMeasurement >= PROG_MIN_READING_ESW.length ? numberOfMeasurement
							: PROG_MIN_READING_ESW.length;
					numberOfMeasurement = numberOfMeasurement >= PROG_MAX_PER_DAY_ESW.length ? numberOfMeasurement
							: PROG_MAX_PER_DAY_ESW.length;
					numberOfMeasurement = numberOfMeasurement >= PROG_MIN_PER_DAY_ESW.length ? numberOfMeasurement
							: PROG_MIN_PER_DAY_ESW.length;

					// Slot (0, position) is created when either temperatures or the ESF32 word
					// exist, though only temperatures are written into it.
					if (PROG_ALARM_T != null || PROG_ALARM_ESF32 != null)
					{
						Measurement measurement = reading.getOrCreateTimePoint(0, position);

						if (PROG_ALARM_T != null)
						{
							// ambient temperature
							{
								// Without a provider unit the raw byte is stored as a number; with
								// DefaultProvider it becomes a Fahrenheit quantity. The ambient
								// byte is stored under the RETURN_TEMPERATURE semantic.
								UnitInfo unit = provider.getUnit(reading, ILoraMetaDataProvider.Dimension.AMBIENT_TEMPERATURE);
								AbstractMeasurementData<SemanticValueMBus> data;
								if (unit == null)
								{
									data = new MeasurementNumber<>(PROG_ALARM_T[0]);
								}
								else
								{
									data = new MeasurementQuantity<>(PROG_ALARM_T[0], unit.getCode(), unit.getUnit2());
								}
								data.setSemantic(new SemanticValueMBus(EnumDescription.RETURN_TEMPERATURE));
								// One-byte temperatures use 0xFF as no data; the two-byte minimum
								// below uses 0xFFFF.
								data.setValidValue((0xFF & 0xFF) != PROG_ALARM_T[0]);
								measurement.addMeasurement(data);
							}

							// medium temperature
							{
								// Uses the MEDIUM_TEMPERATURE unit and stores the value under the
								// FLOW_TEMPERATURE semantic.
								UnitInfo unit = provider.getUnit(reading, ILoraMetaDataProvider.Dimension.MEDIUM_TEMPERATURE);
								AbstractMeasurementData<SemanticValueMBus> data;
								if (unit == null)
								{
									data = new MeasurementNumber<>(PROG_ALARM_T[1]);
								}
								else
								{
									data = new MeasurementQuantity<>(PROG_ALARM_T[1], unit.getCode(), unit.getUnit2());
								}
								data.setSemantic(new SemanticValueMBus(EnumDescription.FLOW_TEMPERATURE));
								data.setValidValue((0xFF & 0xFF) != PROG_ALARM_T[1]);
								measurement.addMeasurement(data);
							}

							// min medium temperature
							{
								UnitInfo unit = provider.getUnit(reading, ILoraMetaDataProvider.Dimension.MIN_MEDIUM_TEMPERATURE);
								AbstractMeasurementData<SemanticValueMBus> data;
								if (unit == null)
								{
									data = new MeasurementNumber<>(PROG_ALARM_T[2]);
								}
								else
								{
									data = new MeasurementQuantity<>(PROG_ALARM_T[2], unit.getCode(), unit.getUnit2());
								}
								data.setSemantic(new SemanticValueMBus(EnumDescription.FLOW_TEMPERATURE, EnumFunctionField.MIN));
								data.setValidValue((0xFFFF & 0xFFFF) != PROG_ALARM_T[2]);
								measurement.addMeasurement(data);
							}
						}
					}

					// The misc alarm word is stored in the dated slot (1, position) with the
					// MIN_MEDIUM_TEMPERATURE unit and the minimum flow-temperature semantic, and
					// 0xFFFF marks it invalid.
					if (PROG_ALARM_MISC != null)
					{
						Measurement m = reading.getOrCreateTimePoint(1, position);
						m.setTimePoint(buildTimePoint(reading, PROG_DATETIME_ESW, 0, 0));
						UnitInfo unit = provider.getUnit(reading, ILoraMetaDataProvider.Dimension.MIN_MEDIUM_TEMPERATURE);
						AbstractMeasurementData<SemanticValueMBus> data;
						if (unit == null)
						{
							data = new MeasurementNumber<>(PROG_ALARM_MISC);
						}
						else
						{
							data = new MeasurementQuantity<>(PROG_ALARM_MISC, unit.getCode(), unit.getUnit2());
						}
						data.setSemantic(new SemanticValueMBus(EnumDescription.FLOW_TEMPERATURE, EnumFunctionField.MIN));
						data.setValidValue((0xFFFF & 0xFFFF) != PROG_ALARM_MISC.intValue());
						m.addMeasurement(data);
					}

					// ESF32 shares slot (1, position) with the first history entry written by the
					// loop below, which is dated at offset 0 as well.
					if (PROG_ALARM_ESF32 != null)
					{
						Measurement m = reading.getOrCreateTimePoint(1, position);
						m.setTimePoint(buildTimePoint(reading, PROG_DATETIME_ESW, 0, 0));
						m.addMeasurement(
								new MeasurementNumber<>(PROG_ALARM_ESF32, new SemanticValueMBus(EnumDescription.ERRORFLAGS)));
					}

					// ESF24 always goes to column 2, whatever bit 7 of the date says.
					if (PROG_ALARM_ESF24 != null)
					{
						Measurement m = reading.getOrCreateTimePoint(1, 2);
						m.setTimePoint(buildTimePoint(reading, PROG_DATETIME_ESW, 0, 0));
						m.addMeasurement(
								new MeasurementNumber<>(PROG_ALARM_ESF24, new SemanticValueMBus(EnumDescription.ERRORFLAGS)));
					}

					// Units are fetched once before the loop, and each series' semantic is built
					// from its unit's description, so these calls need a non-null result for all
					// five dimensions; DefaultProvider covers them all.
					UnitInfo unitVolume = provider.getUnit(reading, ILoraMetaDataProvider.Dimension.INDEX);
					UnitInfo unitMaxFlowRate = provider.getUnit(reading, ILoraMetaDataProvider.Dimension.MAX_FLOW_RATE);
					UnitInfo unitMinFlowRate = provider.getUnit(reading, ILoraMetaDataProvider.Dimension.MIN_FLOW_RATE);
					UnitInfo unitMaxFlowRatePerDay = provider.getUnit(reading,
							ILoraMetaDataProvider.Dimension.MAX_FLOW_RATE_PER_DAY);
					UnitInfo unitMinFlowRatePerDay = provider.getUnit(reading,
							ILoraMetaDataProvider.Dimension.MIN_FLOW_RATE_PER_DAY);

					// Reading i goes to history slot 1 + i and is dated i * PROG_INTERVAL minutes
					// after the packed date; with interval 15, reading 3 sits 45 minutes later.
					for (int i = 0; i < numberOfMeasurement; i++)
					{
						Measurement measurement = reading.getOrCreateTimePoint(1 + i, position);
						measurement.setTimePoint(buildTimePoint(reading, PROG_DATETIME_ESW, i, PROG_INTERVAL));

						// The first argument is the raw field width in bytes, which selects the
						// -1/-2/-3 markers for 4-byte indexes or the 0xFFFFFF/0xFFFFFE/0xFFFFFD
						// markers for 3-byte flow values.
						addMeasurementValue(4, INDEX_ESW, unitVolume, i, measurement,
								new SemanticValueMBus(unitVolume.getEnumDescription()));
						addMeasurementValue(3, PROG_MAX_READING_ESW, unitMaxFlowRate, i, measurement,
								new SemanticValueMBus(unitMaxFlowRate.getEnumDescription(), EnumFunctionField.MAX));
						addMeasurementValue(3, PROG_MIN_READING_ESW, unitMinFlowRate, i, measurement,
								new SemanticValueMBus(unitMinFlowRate.getEnumDescription(), EnumFunctionField.MIN));
						addMeasurementValue(3, PROG_MAX_PER_DAY_ESW, unitMaxFlowRatePerDay, i, measurement,
								new SemanticValueMBus(unitMaxFlowRatePerDay.getEnumDescription(), EnumFunctionField.MAX));
						addMeasurementValue(3, PROG_MIN_PER_DAY_ESW, unitMinFlowRatePerDay, i, measurement,
								new SemanticValueMBus(unitMinFlowRatePerDay.getEnumDescription(), EnumFunctionField.MIN));
					}
				}

			break;
		}
		return reading;
	}

	// parse a data range payload depending on its frame format
	private static <F extends AbstractFrameDescLora> void interpretByFrameFormat(
			final AbstractReadingData<F, ISemanticValue> reading, final int frameFormat, final byte[] frame,
			final ILoraMetaDataProvider unitProvider)
	{
		// Same table-driven decoding as the default branch of interpretByPort, but the layout is
		// chosen by the frameFormat argument and a length mismatch returns from the method.
		ILoraMetaDataProvider provider = unitProvider;

		// Initialize storage with zero
		int[] frameLayout = new int[] {
				0, // index 0: frame length
				0, // index 1: INDEX_ESW
				0, // index 2: PROG_MAX_PER_DAY_ESW
				0, // index 3: PROG_MIN_PER_DAY_ESW
				0, // index 4: PROG_MAX_READING_ESW
				0, // index 5: PROG_MIN_READING_ESW
				0, // index 6: PROG_ALARM_ESF32
				0, // index 7: PROG_ALARM_ESF24
				0, // index 8: PROG_ALARM_MISC
				0, // index 9: PROG_ALARM_T
				0, // index 10: PROG_INTERVAL
				0  // index 11: PROG_DATETIME_POSITION
		};

		// Layout lengths equal the sum of the field widths; for format 33, twelve three-byte
		// maximum readings, temperatures, interval and date give 36 + 4 + 1 + 3 = 44. A format
		// without a case keeps length 0.
		switch (frameFormat)
		{
			case 40:
			case 50:
			case 60:
				frameLayout[0] = 107; //legth
				frameLayout[1] = 24; //INDEX_ESW
				frameLayout[2] = 0;
				frameLayout[3] = 0;
				frameLayout[4] = 0;
				frameLayout[5] = 0;
				frameLayout[6] = 1; //PROG_ALARM_ESF32
				frameLayout[7] = 1; //PROG_ALARM_ESF24
				frameLayout[8] = 0;
				frameLayout[9] = 0;
				frameLayout[10] = 1; //PROG_INTERVAL
				frameLayout[11] = 1; //PROG_DATETIME_POSITION
			break;

			case 30:
				frameLayout[0] = 52; //legth
				frameLayout[1] = 12; //INDEX_ESW
				frameLayout[2] = 0;
				frameLayout[3] = 0;
				frameLayout[4] = 0;
				frameLayout[5] = 0;
				frameLayout[6] = 0; //PROG_ALARM_ESF32
				frameLayout[7] = 0; //PROG_ALARM_ESF24
				frameLayout[8] = 0;
				frameLayout[9] = 0;
				frameLayout[10] = 1; //PROG_INTERVAL
				frameLayout[11] = 1; //PROG_DATETIME_POSITION
			break;

			case 20:
				frameLayout[0] = 11; //legth
				frameLayout[1] = 2; //INDEX_ESW
				frameLayout[2] = 0;
				frameLayout[3] = 0;
				frameLayout[4] = 0;
				frameLayout[5] = 0;
				frameLayout[6] = 0; //PROG_ALARM_ESF32
				frameLayout[7] = 0; //PROG_ALARM_ESF24
				frameLayout[8] = 0;
				frameLayout[9] = 0;
				frameLayout[10] = 0; //PROG_INTERVAL
				frameLayout[11] = 1; //PROG_DATETIME_POSITION
			break;

			case 41:
				frameLayout[0] = 80; //legth
				frameLayout[1] = 0; //INDEX_ESW
				frameLayout[2] = 0;
				frameLayout[3] = 0;
				frameLayout[4] = 0;
				frameLayout[5] = 24; //PROG_MIN_READING_ESW
				frameLayout[6] = 0; //PROG_ALARM_ESF32
				frameLayout[7] = 0; //PROG_ALARM_ESF24
				frameLayout[8] = 0;
				frameLayout[9] = 1; //PROG_ALARM_T
				frameLayout[10] = 1; //PROG_INTERVAL
				frameLayout[11] = 1; //PROG_DATETIME_POSITION
			break;

			case 32:
				frameLayout[0] = 44; //legth
				frameLayout[1] = 0; //INDEX_ESW
				frameLayout[2] = 0;
				frameLayout[3] = 0;
				frameLayout[4] = 0;
				frameLayout[5] = 12; //PROG_MIN_READING_ESW
				frameLayout[6] = 0; //PROG_ALARM_ESF32
				frameLayout[7] = 0; //PROG_ALARM_ESF24
				frameLayout[8] = 0;
				frameLayout[9] = 1; //PROG_ALARM_T
				frameLayout[10] = 1; //PROG_INTERVAL
				frameLayout[11] = 1; //PROG_DATETIME_POSITION
			break;

			case 33:
				frameLayout[0] = 44; //legth
				frameLayout[1] = 0; //INDEX_ESW
				frameLayout[2] = 0;
				frameLayout[3] = 0;
				frameLayout[4] = 12; //PROG_MAX_READING_ESW
				frameLayout[5] = 0;
				frameLayout[6] = 0;
				frameLayout[7] = 0;
				frameLayout[8] = 0;
				frameLayout[9] = 1; //PROG_ALARM_T
				frameLayout[10] = 1; //PROG_INTERVAL
				frameLayout[11] = 1; //PROG_DATETIME_POSITION
			break;

			case 51:
			case 61:
				frameLayout[0] = 152; //legth
				frameLayout[1] = 0; //INDEX_ESW
				frameLayout[2] = 0;
				frameLayout[3] = 0;
				frameLayout[4] = 24; //PROG_MAX_READING_ESW
				frameLayout[5] = 24; //PROG_MIN_READING_ESW
				frameLayout[6] = 0; //PROG_ALARM_ESF32
				frameLayout[7] = 0; //PROG_ALARM_ESF24
				frameLayout[8] = 0;
				frameLayout[9] = 1; //PROG_ALARM_T
				frameLayout[10] = 1; //PROG_INTERVAL
				frameLayout[11] = 1; //PROG_DATETIME_POSITION
			break;

			case 42:
				frameLayout[0] = 80; //legth
				frameLayout[1] = 0; //INDEX_ESW
				frameLayout[2] = 0;
				frameLayout[3] = 0;
				frameLayout[4] = 24; //PROG_MAX_READING_ESW
				frameLayout[5] = 0;
				frameLayout[6] = 0; //PROG_ALARM_ESF32
				frameLayout[7] = 0; //PROG_ALARM_ESF24
				frameLayout[8] = 0;
				frameLayout[9] = 1; //PROG_ALARM_T
				frameLayout[10] = 1; //PROG_INTERVAL
				frameLayout[11] = 1; //PROG_DATETIME_POSITION
			break;

			case 21:
			case 31:
				frameLayout[0] = 10; //legth
				frameLayout[1] = 0; //INDEX_ESW
				frameLayout[2] = 0;
				frameLayout[3] = 0;
				frameLayout[4] = 0;
				frameLayout[5] = 0;
				frameLayout[6] = 1; //PROG_ALARM_ESF32
				frameLayout[7] = 1; //PROG_ALARM_ESF24
				frameLayout[8] = 0;
				frameLayout[9] = 0;
				frameLayout[10] = 0;
				frameLayout[11] = 1; //PROG_DATETIME_POSITION
			break;

			case 22:
				frameLayout[0] = 11; //legth
				frameLayout[1] = 0; //INDEX_ESW
				frameLayout[2] = 1; //PROG_MAX_PER_DAY_ESW
				frameLayout[3] = 1; //PROG_MIN_PER_DAY_ESW
				frameLayout[4] = 0;
				frameLayout[5] = 0;
				frameLayout[6] = 0; //PROG_ALARM_ESF32
				frameLayout[7] = 0; //PROG_ALARM_ESF24
				frameLayout[8] = 1; //PROG_ALARM_MISC
				frameLayout[9] = 0;
				frameLayout[10] = 0;
				frameLayout[11] = 1; //PROG_DATETIME_POSITION
			break;
		}

		// Rejecting any other length keeps every indexed read below within the payload.
		if (frame.length != frameLayout[0])
		{
			reading.setFrameFormatError(true);
			return;
		}

		int frameOffset = 0;

		// Fields are consumed in a fixed order; only their counts depend on the format.
		int[] INDEX_ESW = new int[frameLayout[1]];
		for (int i = 0; i < INDEX_ESW.length; i++)
		{
			INDEX_ESW[i] = (frame[frameOffset + 0] & 0xFF) | ((frame[frameOffset + 1] & 0xFF) << 8)
					| ((frame[frameOffset + 2] & 0xFF) << 16) | ((frame[frameOffset + 3] & 0xFF) << 24);
			frameOffset += 4;
		}

		int[] PROG_MAX_PER_DAY_ESW = new int[frameLayout[2]];
		for (int i = 0; i < PROG_MAX_PER_DAY_ESW.length; i++)
		{
			PROG_MAX_PER_DAY_ESW[i] = (frame[frameOffset + 0] & 0xFF)
					| ((frame[frameOffset + 1] & 0xFF) << 8) | ((frame[frameOffset + 2] & 0xFF) << 16);
			frameOffset += 3;
		}
		int[] PROG_MIN_PER_DAY_ESW = new int[frameLayout[3]];
		for (int i = 0; i < PROG_MIN_PER_DAY_ESW.length; i++)
		{
			PROG_MIN_PER_DAY_ESW[i] = (frame[frameOffset + 0] & 0xFF)
					| ((frame[frameOffset + 1] & 0xFF) << 8) | ((frame[frameOffset + 2] & 0xFF) << 16);
			frameOffset += 3;
		}

		int[] PROG_MAX_READING_ESW = new int[frameLayout[4]];
		for (int i = 0; i < PROG_MAX_READING_ESW.length; i++)
		{
			PROG_MAX_READING_ESW[i] = (frame[frameOffset + 0] & 0xFF)
					| ((frame[frameOffset + 1] & 0xFF) << 8) | ((frame[frameOffset + 2] & 0xFF) << 16);
			frameOffset += 3;
		}
		int[] PROG_MIN_READING_ESW = new int[frameLayout[5]];
		for (int i = 0; i < PROG_MIN_READING_ESW.length; i++)
		{
			PROG_MIN_READING_ESW[i] = (frame[frameOffset + 0] & 0xFF)
					| ((frame[frameOffset + 1] & 0xFF) << 8) | ((frame[frameOffset + 2] & 0xFF) << 16);
			frameOffset += 3;
		}

		Integer PROG_ALARM_ESF32 = null;
		if (0 < frameLayout[6])
		{
			PROG_ALARM_ESF32 = (frame[frameOffset + 0] & 0xFF) | ((frame[frameOffset + 1] & 0xFF) << 8)
					| ((frame[frameOffset + 2] & 0xFF) << 16) | ((frame[frameOffset + 3] & 0xFF) << 24);
			frameOffset += 4;
		}
		Integer PROG_ALARM_ESF24 = null;
		if (0 < frameLayout[7])
		{
			PROG_ALARM_ESF24 = (frame[frameOffset + 0] & 0xFF) | ((frame[frameOffset + 1] & 0xFF) << 8)
					| ((frame[frameOffset + 2] & 0xFF) << 16);
			frameOffset += 3;
		}
		Integer PROG_ALARM_MISC = null;
		if (0 < frameLayout[8])
		{
			PROG_ALARM_MISC = (frame[frameOffset + 0] & 0xFF) | ((frame[frameOffset + 1] & 0xFF) << 8);
			frameOffset += 2;
		}
		int[] PROG_ALARM_T = null;
		if (0 < frameLayout[9])
		{
			PROG_ALARM_T = new int[] {
					frame[frameOffset + 0] & 0xFF, 
					frame[frameOffset + 1] & 0xFF,
					(frame[frameOffset + 2] & 0xFF) | ((frame[frameOffset + 3] & 0xFF) << 8) };
			frameOffset += 4;
		}
		// Defaults to 60 minutes between readings when the format has no interval byte, as for
		// formats 20, 21, 22 and 31.
		int PROG_INTERVAL = 60; // default
		if (0 < frameLayout[10])
		{
			PROG_INTERVAL = frame[frameOffset + 0] & 0xFF;
			frameOffset += 1;
		}
		int[] PROG_DATETIME_ESW = null;
		int position = 0;
		if (0 < frameLayout[11])
		{
			PROG_DATETIME_ESW = new int[] {
					(int) frame[frameOffset + 0], 
					(int) frame[frameOffset + 1], 
					(int) frame[frameOffset + 2]
			};
			// Bit 7 of the first date byte chooses column 0 or 1: a byte of 0x85 gives column 1,
			// 0x05 gives column 0.
			position = (PROG_DATETIME_ESW[0] & 0x80) == 0 ? 0 : 1;
		}

		if (PROG_DATETIME_ESW != null)
		{
			// Number of history slots to fill: the longest of the five value series.
			int numberOfMeasurement = INDEX_ESW.length;
			numberOfMeasurement = numberOfMeasurement >= PROG_MAX_READING_ESW.length ? numberOfMeasurement
					: PROG_MAX_READING_ESW.length;
			numberOfMeasurement = numberOfMeasurement >= PROG_MIN_READING_ESW.length ? numberOfMeasurement
					: PROG_MIN_READING_ESW.length;
			numberOfMeasurement = numberOfMeasurement >= PROG_MAX_PER_DAY_ESW.length ? numberOfMeasurement
					: PROG_MAX_PER_DAY_ESW.length;
			numberOfMeasurement = numberOfMeasurement >= PROG_MIN_PER_DAY_ESW.length ? numberOfMeasurement
					: PROG_MIN_PER_DAY_ESW.length;

			// The current-value slot (0, position) receives the three temperatures when the format
			// carries them.
			if (PROG_ALARM_T != null || PROG_ALARM_ESF32 != null)
			{
				Measurement measurement = reading.getOrCreateTimePoint(0, position);

				if (PROG_ALARM_T != null)
				{
					// ambient temperature
					{
						UnitInfo unit = provider.getUnit(reading, ILoraMetaDataProvider.Dimension.AMBIENT_TEMPERATURE);
						AbstractMeasurementData<SemanticValueMBus> data;
						if (unit == null)
						{
							data = new MeasurementNumber<>(PROG_ALARM_T[0]);
						}
						else
						{
							data = new MeasurementQuantity<>(PROG_ALARM_T[0], unit.getCode(), unit.getUnit2());
						}
						data.setSemantic(new SemanticValueMBus(EnumDescription.RETURN_TEMPERATURE));
						data.setValidValue((0xFF & 0xFF) != PROG_ALARM_T[0]);
						measurement.addMeasurement(data);
					}

					// medium temperature
					{
						UnitInfo unit = provider.getUnit(reading, ILoraMetaDataProvider.Dimension.MEDIUM_TEMPERATURE);
						AbstractMeasurementData<SemanticValueMBus> data;
						if (unit == null)
						{
							data = new MeasurementNumber<>(PROG_ALARM_T[1]);
						}
						else
						{
							data = new MeasurementQuantity<>(PROG_ALARM_T[1], unit.getCode(), unit.getUnit2());
						}
						data.setSemantic(new SemanticValueMBus(EnumDescription.FLOW_TEMPERATURE));
						data.setValidValue((0xFF & 0xFF) != PROG_ALARM_T[1]);
						measurement.addMeasurement(data);
					}

					// min medium temperature
					{
						UnitInfo unit = provider.getUnit(reading, ILoraMetaDataProvider.Dimension.MIN_MEDIUM_TEMPERATURE);
						AbstractMeasurementData<SemanticValueMBus> data;
						if (unit == null)
						{
							data = new MeasurementNumber<>(PROG_ALARM_T[2]);
						}
						else
						{
							data = new MeasurementQuantity<>(PROG_ALARM_T[2], unit.getCode(), unit.getUnit2());
						}
						data.setSemantic(new SemanticValueMBus(EnumDescription.FLOW_TEMPERATURE, EnumFunctionField.MIN));
						data.setValidValue((0xFFFF & 0xFFFF) != PROG_ALARM_T[2]);
						measurement.addMeasurement(data);
					}
				}
			}

			// Misc alarm word, with 0xFFFF meaning no data.
			if (PROG_ALARM_MISC != null)
			{
				Measurement m = reading.getOrCreateTimePoint(1, position);
				m.setTimePoint(buildTimePoint(reading, PROG_DATETIME_ESW, 0, 0));
				UnitInfo unit = provider.getUnit(reading, ILoraMetaDataProvider.Dimension.MIN_MEDIUM_TEMPERATURE);
				AbstractMeasurementData<SemanticValueMBus> data;
				if (unit == null)
				{
					data = new MeasurementNumber<>(PROG_ALARM_MISC);
				}
				else
				{
					data = new MeasurementQuantity<>(PROG_ALARM_MISC, unit.getCode(), unit.getUnit2());
				}
				data.setSemantic(new SemanticValueMBus(EnumDescription.FLOW_TEMPERATURE, EnumFunctionField.MIN));
				data.setValidValue((0xFFFF & 0xFFFF) != PROG_ALARM_MISC.intValue());
				m.addMeasurement(data);
			}

			if (PROG_ALARM_ESF32 != null)
			{
				Measurement m = reading.getOrCreateTimePoint(1, position);
				m.setTimePoint(buildTimePoint(reading, PROG_DATETIME_ESW, 0, 0));
				m.addMeasurement(
						new MeasurementNumber<>(PROG_ALARM_ESF32, new SemanticValueMBus(EnumDescription.ERRORFLAGS)));
			}

			// ESF24 is placed in column 2 regardless of the date's bit 7.
			if (PROG_ALARM_ESF24 != null)
			{
				Measurement m = reading.getOrCreateTimePoint(1, 2);
				m.setTimePoint(buildTimePoint(reading, PROG_DATETIME_ESW, 0, 0));
				m.addMeasurement(
						new MeasurementNumber<>(PROG_ALARM_ESF24, new SemanticValueMBus(EnumDescription.ERRORFLAGS)));
			}

			UnitInfo unitVolume = provider.getUnit(reading, ILoraMetaDataProvider.Dimension.INDEX);
			UnitInfo unitMaxFlowRate = provider.getUnit(reading, ILoraMetaDataProvider.Dimension.MAX_FLOW_RATE);
			UnitInfo unitMinFlowRate = provider.getUnit(reading, ILoraMetaDataProvider.Dimension.MIN_FLOW_RATE);
			UnitInfo unitMaxFlowRatePerDay = provider.getUnit(reading,
					ILoraMetaDataProvider.Dimension.MAX_FLOW_RATE_PER_DAY);
			UnitInfo unitMinFlowRatePerDay = provider.getUnit(reading,
					ILoraMetaDataProvider.Dimension.MIN_FLOW_RATE_PER_DAY);

			// Reading i is dated i * PROG_INTERVAL minutes after the packed date and stored at
			// history slot 1 + i, so slot 1 shares its date with the alarm words above.
			for (int i = 0; i < numberOfMeasurement; i++)
			{
				Measurement measurement = reading.getOrCreateTimePoint(1 + i, position);
				measurement.setTimePoint(buildTimePoint(reading, PROG_DATETIME_ESW, i, PROG_INTERVAL));

				addMeasurementValue(4, INDEX_ESW, unitVolume, i, measurement,
						new SemanticValueMBus(unitVolume.getEnumDescription()));
				addMeasurementValue(3, PROG_MAX_READING_ESW, unitMaxFlowRate, i, measurement,
						new SemanticValueMBus(unitMaxFlowRate.getEnumDescription(), EnumFunctionField.MAX));
				addMeasurementValue(3, PROG_MIN_READING_ESW, unitMinFlowRate, i, measurement,
						new SemanticValueMBus(unitMinFlowRate.getEnumDescription(), EnumFunctionField.MIN));
				addMeasurementValue(3, PROG_MAX_PER_DAY_ESW, unitMaxFlowRatePerDay, i, measurement,
						new SemanticValueMBus(unitMaxFlowRatePerDay.getEnumDescription(), EnumFunctionField.MAX));
				addMeasurementValue(3, PROG_MIN_PER_DAY_ESW, unitMinFlowRatePerDay, i, measurement,
						new SemanticValueMBus(unitMinFlowRatePerDay.getEnumDescription(), EnumFunctionField.MIN));
			}
		}
	}

	/**
	 * No header post-processing is done; null is returned for any input.
	 */
	@Override
	public final <F extends AbstractFrameDescLora> AbstractReadingData<F, ISemanticValue> postHeadParsing(
			final AbstractReadingData<F, ISemanticValue> reading, final byte[] headerBlock,
			final int targetPort, final IInterpretCallable... callables)
	{
		return null;
	}

	/**
	 * Decoding depends only on the payload, the reading's metadata and the callables; the device
	 * class index, decryption SPI and default parser are not consulted.
	 */
	@Override
	public final <F extends AbstractFrameDescLora> AbstractReadingData<F, ISemanticValue> interpretData(
			final AbstractReadingData<F, ISemanticValue> reading, final byte[] framePayload,
			final int deviceClassIndex, final IReadoutDecryptSPI decryptionSpi,
			final IDevicePluginSPI.IDefaultDataInterpreter<AbstractFrameDescLora, ISemanticValue> defaultDataParser,
			final IInterpretCallable... callables)
	{
		return interpretByPort(reading, framePayload, callables);
	}

	/**
	 * Walks measurement sources from the highest index down, skipping null ones, and looks only at
	 * the first history entry of each. The first ERRORFLAGS value met is turned into error
	 * descriptions; the resulting list, possibly empty, replaces the frame description's errors
	 * and is also returned.
	 */
	@Override
	public final <F extends AbstractFrameDescLora> List<DeviceErrorDesc> interpretStatus(
			final AbstractReadingData<F, ISemanticValue> reading,
			final IDevicePluginSPI.IDefaultStatusInterpreter<AbstractFrameDescLora, ISemanticValue> defaultStatusInterpreter,
			final IInterpretCallable... callables)
	{

		List<DeviceErrorDesc> deviceErrorList = new ArrayList<>();
		boolean firstMessage = true;

		// With no sources this is -1 and the loop does not run, so an empty list is stored.
		int lastTimePointIndex = reading.getMeasurementSources().size() - 1;

		for (int sourceIndex = lastTimePointIndex; sourceIndex >= 0; sourceIndex--)
		{
			final MeasurementSource source = reading.getMeasurementSources().get(sourceIndex);
			if (source == null)
			{
				continue;
			}

			final List<Measurement<ISemanticValue>> measurements = reading.getMeasurementsHistory(source);

			if (measurements.size() > 0)
			{
				// Only history entry 0 of each source is inspected; every ERRORFLAGS value this
				// class adds is a MeasurementNumber, which the cast below relies on.
				final Measurement measurement = measurements.get(0);
				if (measurement != null)
				{
					// ERROR_FLAGS
					final MeasurementNumber<?> mpn = (MeasurementNumber<?>) measurement
							.getMeasurement(new SemanticValueMBus(EnumDescription.ERRORFLAGS).getUid());
					if (mpn != null)
					{
						if (firstMessage)
						{
							// Only the low 16 bits reach the describer, least significant byte
							// first: flags 0x00000102 become {0x02, 0x01}.
							int flags = mpn.getValue().intValue();

							byte[] errorFlags = new byte[] {
									(byte) (flags & 0xFF), 
									(byte) ((flags >> 8) & 0xFF) };

							deviceErrorList.addAll(ReadingErrorDescriber.INSTANCE.describeLoraFrame(errorFlags));
							firstMessage = false;
						}
						else
						{
							int flags = mpn.getValue().intValue();

							byte[] errorFlags = new byte[] {
									(byte) (flags & 0xFF), 
									(byte) ((flags >> 8) & 0xFF), 
									(byte) ((flags >> 16) & 0xFF),
									(byte) ((flags >> 24) & 0xFF)};
						}
					}
				}
			}
		}

		// Replaces the frame description's error list even when nothing was found.
		reading.getFrameDescription().setErrorDescs(deviceErrorList);

		return deviceErrorList;
	}

	@Override
	public final <F extends AbstractFrameDescLora> DeviceViewDesc getViewDesc(
			AbstractReadingData<F, ISemanticValue> reading,
			IDevicePluginSPI.IDefaultViewDescGetter<AbstractFrameDescLora, ISemanticValue> defaultViewDescGetter,
			IInterpretCallable... callables)
	{
		// No view description is supplied; null is returned for any reading.
		return null;
	}

	@Override
	public final <F extends AbstractFrameDescLora> DeviceDesc interpretDeviceDesc(
			AbstractReadingData<F, ISemanticValue> reading,
			IDevicePluginSPI.IDefaultDeviceDescInterpreter<AbstractFrameDescLora, ISemanticValue> defaultDeviceDescInterpreter,
			IInterpretCallable... callables)
	{
		// No device description is decoded; null is returned for any reading.
		return null;
	}

	/**
	 * Unpacks month (bits 4-1 of byte 0), day (bit 0 of byte 0 and bits 7-4 of byte 1), hour (bits
	 * 3-0 of byte 1 and 7-6 of byte 2) and minute (bits 5-0 of byte 2); bit 7 of byte 0 is left to
	 * the callers. Example: bytes 06 50 9E give month 3, day 5, hour 2, minute 30, and the sign of
	 * 0x9E as a byte does not change the masked bits.
	 */
	private static <F extends AbstractFrameDescLora> DateTimePoint buildTimePoint(
			final AbstractReadingData<F, ISemanticValue> reading, final int[] PROG_DATETIME_ESW, final int index,
			final int interval)
	{
		int month = (PROG_DATETIME_ESW[0] & 0x1E) >> 1;
		int day = ((PROG_DATETIME_ESW[0] & 0x1) << 4) | ((PROG_DATETIME_ESW[1] & 0xF0) >> 4);
		int hour = ((PROG_DATETIME_ESW[1] & 0xF) << 2) | ((PROG_DATETIME_ESW[2] & 0xC0) >> 6);
		int minute = PROG_DATETIME_ESW[2] & 0x3F;

		// Starting from the epoch instead of the current time keeps the fields that set() leaves
		// alone from following the wall clock; both calendars use the default time zone.
		final Calendar pointTime = Calendar.getInstance();
		pointTime.setTimeInMillis(0);

		final Calendar dt = Calendar.getInstance();
		dt.setTimeInMillis(reading.getRawMessage().getReceptionInstant());
		// The year is not transmitted: a month not later than the month of the reception instant
		// is placed in the reception year, a later one in the year before. March decoded from a
		// January reception therefore becomes March of the previous year.
		if (month - 1 <= dt.get(Calendar.MONTH))
		{
			// Calendar is lenient by default, so out-of-range fields such as month 0 or day 0 roll
			// back into the previous year or month instead of failing.
			pointTime.set(dt.get(Calendar.YEAR), month - 1, day, hour, minute);
		}
		else
		{
			pointTime.set(dt.get(Calendar.YEAR) - 1, month - 1, day, hour, minute);
		}

		// month, day, hour and minute are set by above set command,
		// this fields are adjusted by the add command's
		pointTime.add(Calendar.MINUTE, (index * interval));
		// The offset is added after set(), so carries into hour, day or month happen
		// automatically: index 2 with interval 60 moves 23:30 to 01:30 on the next day.
		return new DateTimePoint(pointTime);
	}

	/**
	 * The unit has to be non-null because its code and unit are read. Marker values depend on the
	 * width: for 4 bytes, -1 means no value and yields null, while -2 (over) and -3 (under) give
	 * an invalid quantity; for 3 bytes the same roles belong to 16777215, 16777214 and 16777213. A
	 * 4-byte count of 16777215 is an ordinary value, since each marker only matches together with
	 * its width.
	 */
	private static AbstractMeasurementData<SemanticValueMBus> createMeasurementData(final int length, final int rawValue,
			final UnitInfo unit, final SemanticValueMBus semantic)
	{
		// INVALID_VALUES
		if (((rawValue == -1) && (length == 4)) || ((rawValue == 16777215) && (length == 3)))
		{
			return null;
		}
		AbstractMeasurementData<SemanticValueMBus> data = new MeasurementQuantity<>(rawValue, unit.getCode(),
				unit.getUnit2());
		data.setSemantic(semantic);

		// OVER
		if (((rawValue == -2) && (length == 4)) || ((rawValue == 16777214) && (length == 3)))
		{
			// Over- and under-range values are kept with the raw marker as their value and only
			// marked invalid; the result does not tell the two cases apart.
			data.setValidValue(false);
		}
		// UNDER
		else if (((rawValue == -3) && (length == 4)) || ((rawValue == 16777213) && (length == 3)))
		{
			data.setValidValue(false);
		}

		return data;
	}

	/**
	 * Writes data[index] only when the series has that many entries, which lets one loop walk
	 * series of different lengths. Without a unit the value becomes a USER_DEFINED number and no
	 * marker check runs; with a unit, createMeasurementData may drop it.
	 */
	private static void addMeasurementValue(final int length, final int[] data, final UnitInfo unitInfo,
			final int index, final Measurement measurement, final SemanticValueMBus semantic)
	{
		if (index < data.length)
		{
			if (unitInfo == null)
			{
				MeasurementNumber<SemanticValueMBus> m = new MeasurementNumber<>(data[index]);
				m.setSemantic(new SemanticValueMBus(EnumDescription.USER_DEFINED));
				measurement.addMeasurement(m);
			}
			else
			{
				AbstractMeasurementData<SemanticValueMBus> m = createMeasurementData(length, data[index], unitInfo, semantic);
				if (m != null)
				{
					measurement.addMeasurement(m);
				}
			}
		}
	}

	/**
	 * Registers the two device filter keys this interpreter answers to; each call builds and
	 * returns a new list.
	 */
	@Override
	public final List<DeviceFilterLora> initialize()
	{
		ArrayList<DeviceFilterLora> df = new ArrayList<>();

		DeviceFilterLora f1 = new DeviceFilterLora("94A40C");
		DeviceFilterLora f2 = new DeviceFilterLora("001101");

		df.add(f1);
		df.add(f2);

		return df;
	}

}
