/*
 * Decodes uplink payloads from one device family into measurements, battery alarms and device
 * descriptions, and unwraps M-Bus frames carried inside the same payload. Each entry point first
 * checks whether the bytes at the offset form an embedded M-Bus frame. If so, the bytes after the
 * marker go to a lazily fetched M-Bus interpreter, and attachMBusFrame links the result into the
 * outer reading as its wrapped reading. Otherwise the first byte selects one of nine fixed-length
 * layouts, and its parser adds values to time point 0. postHeadParsing and interpretData both
 * attach the M-Bus reading; whichever runs first wins, because each skips a reading that already
 * wraps one.
 */
package com.bridetra.metering.izar.module.device.plugins.mioty.fraunhofer;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.DmNumber;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.common.EnumDeviceCategory;
import com.bridetra.metering.izar.module.common.api.v1r0.common.Identifiable;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.IzarInterpretationService;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.DeviceErrorDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumErrorFlag;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumParsingLevel;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumSeverity;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.Measurement;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementNoValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementNumber;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementQuantity;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusRadio;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMioty;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.DeviceDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.DeviceViewDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMioty;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretCallable;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretMBusRadio;
import com.bridetra.metering.izar.module.readout.api.v1r0.plugin.IDevicePluginSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.plugin.IMiotyDevicePluginSPI;
import com.bridetra.metering.izar.module.unit.api.AdvUnits;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import tec.uom.se.quantity.Quantities;
import tec.uom.se.unit.MetricPrefix;
import tec.uom.se.unit.Units;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.ArrayUtils;

public final class MiotyDevicePluginFraunhoferImpl implements IMiotyDevicePluginSPI {
	
	private static final Logger logger = LoggerFactory.getLogger(MiotyDevicePluginFraunhoferImpl.class);
	
    /**
     * The only filter this plugin hands out from initialize, matching devices by the given prefix
     * string with no second criterion.
     */
    private static final List<DeviceFilterMioty> deviceFilters = Collections.singletonList(new DeviceFilterMioty("70B3D5677", null));
    
    /**
     * Shared by every call on this instance and set on the first detected M-Bus frame; while it is
     * null, M-Bus frames are still recognised but produce no M-Bus data or errors.
     */
    private IInterpretMBusRadio mbusInterpreter;
    
    /**
     * Used as the source tag of the low-battery alarm built in interpretStatus.
     */
    private static final String manufacturerId = "fraunhofer";
    
    /**
     * Fetches the default M-Bus interpreter once. A failed lookup is logged and leaves the field
     * null, so the next detected M-Bus frame tries again.
     */
    private void initMBusInterpreter() {
    	if (mbusInterpreter == null) {
			try {
				this.mbusInterpreter = IzarInterpretationService.INSTANCE.getDefaultReadoutInterpret().getInterpretMBusRadio();
			} catch (Exception e) {
				logger.error("cannot instantiate the M-Bus interpretation service", e);
			}
    	}
    }

	@SuppressWarnings("unchecked")
	@Override
	public final <F extends AbstractFrameDescMioty> List<DeviceErrorDesc> interpretStatus(final AbstractReadingData<F, ISemanticValue> readingData, final IDevicePluginSPI.IDefaultStatusInterpreter<AbstractFrameDescMioty, ISemanticValue> defaultStatusInterpreter, final IInterpretCallable... interpretCallables) {
		// Stays empty when the payload is neither a recognised M-Bus frame nor a known type with
		// at least two bytes.
		final List<DeviceErrorDesc> result = new LinkedList<>();
		
		final RawMessage rawMessage = readingData.getRawMessage();
		// Status is judged on the whole raw frame from index 0, not on an offset as in the parsing
		// methods.
		final byte[] payload = rawMessage.getRawFrame();

		// This check must come before the null test below, since isMBusFrame is what first loads
		// the interpreter.
		if (isMBusFrame(payload,0,payload.length)) {
			if (mbusInterpreter != null) {
				// Only the head is interpreted here. Index 0 is the marker, so the M-Bus frame
				// starts at its length byte, and the error descriptions come from that M-Bus head.
				final AbstractReadingData<AbstractFrameDescMBusRadio, ISemanticValue> rf = mbusInterpreter.interpretHead(ArrayUtils.subarray(payload, 1, payload.length));
				final AbstractFrameDescMBusRadio frameDesc = rf.getFrameDescription();
				final List<DeviceErrorDesc> nelonErrors = frameDesc.getErrorDesc();
				result.addAll(nelonErrors);
			}
		} else if (payload.length > 1) {
			// Types 1 to 9 are the layouts interpretData knows; byte 1 holds the battery
			// percentage in every one of them.
			final int type = payload[0] & 0xff;
			if (type > 0 && 10 > type) {
				final int batteryLevel = payload[1] & 0xff;
				// Read unsigned: a battery byte of 0x07 gives 7, which is below 10 and raises the
				// alarm, while 0x0A (10) does not.
				if (batteryLevel < 10) {
					result.add(new DeviceErrorDesc("default_power_low", Collections.singleton(EnumErrorFlag.BATTERY), EnumSeverity.ALARM, manufacturerId));
				}
			}
		}
		
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final <F extends AbstractFrameDescMioty> DeviceDesc interpretDeviceDesc(final AbstractReadingData<F, ISemanticValue> readingData, final IDevicePluginSPI.IDefaultDeviceDescInterpreter<AbstractFrameDescMioty, ISemanticValue> defaultDeviceDescGetter, final IInterpretCallable... interpretCallables) {
		// Follows the wrap chain to the innermost reading. After attachMBusFrame that is the
		// embedded M-Bus reading, so its manufacturer name is reported.
		AbstractReadingData<F, ISemanticValue> rf = readingData;
		while (rf.hasWrapped()) {
			rf = (AbstractReadingData<F, ISemanticValue>) rf.getWrapped();
		}
		
		final DeviceDesc result = new DeviceDesc();
		result.setManufacturerName(rf.getFrameDescription().getManufacturerName());
		// The medium still comes from the outer reading, which interpretData set from the type
		// byte.
		result.setDeviceMedium(readingData.getFrameDescription().getDeviceMedium());
		return result;
	}

	@Override
	public final <F extends AbstractFrameDescMioty> DeviceViewDesc getViewDesc(AbstractReadingData<F, ISemanticValue> readingData, final IDevicePluginSPI.IDefaultViewDescGetter<AbstractFrameDescMioty, ISemanticValue> defaultViewDescGetter, final IInterpretCallable... interpretCallables) {
		// No plugin-specific view; the default getter handles it.
		return defaultViewDescGetter.getViewDesc(readingData, interpretCallables);
	}

	@Override
	public final <F extends AbstractFrameDescMioty> AbstractReadingData<F, ISemanticValue> interpretData(final AbstractReadingData<F, ISemanticValue> readingData, final byte[] payload, final int offset, final IReadoutDecryptSPI decrypt, final IDevicePluginSPI.IDefaultDataInterpreter<AbstractFrameDescMioty, ISemanticValue> defaultDataInterpreter, final IInterpretCallable... interpretCallables) {
		// The passed reading is filled in place and returned; an empty payload returns it
		// unchanged.
		AbstractReadingData<F, ISemanticValue> result = readingData;

		if (ArrayUtils.isNotEmpty(payload)) {
			// Counts the bytes from the offset to the end of the array, so the marker and type
			// byte are included.
			final int payloadLength = payload.length - offset;
			if (isMBusFrame(payload,offset,payloadLength)) {
				// A reading that already wraps one, normally from postHeadParsing, is not
				// interpreted a second time.
				if (mbusInterpreter != null && !readingData.hasWrapped()) {
					final RawMessage rawMessage = readingData.getRawMessage();
					final byte[] otherPayload = ArrayUtils.subarray(payload, offset + 1, payload.length);
					// The new raw message holds only the M-Bus bytes but keeps the original
					// reception instants, so the embedded reading carries the same timestamps.
					final RawMessage _rawMessage = new RawMessage(otherPayload, rawMessage.getReceptionInstant(), rawMessage.getReceptionInstantMicro());
					final AbstractReadingData<AbstractFrameDescMBusRadio, ISemanticValue> rf = mbusInterpreter.interpretFull(_rawMessage, decrypt, interpretCallables);
					// One byte less than payloadLength because the marker is not part of the M-Bus
					// frame.
					attachMBusFrame(rf, readingData, payloadLength - 1);
				}
			} else {
				final int type = payload[offset + 0] & 0xff;
				// Every layout writes into time point 0.
				final Measurement<ISemanticValue> measurement = result.getOrCreateTimePoint(0);
				// Each parser checks for one exact length and adds nothing on a mismatch. The
				// parsing level and medium are still set, so a short type-0x05 frame yields
				// FULL_CLEARTEXT with no values.
				switch (type) {
				case 0x01:
					parseAcceleration(measurement, payload, offset, payloadLength);
					result.setFrameParsingLevel(EnumParsingLevel.FULL_CLEARTEXT);
					result.getFrameDescription().setDeviceMedium(EnumDeviceCategory.POSITIONING);
					break;
				case 0x02:
					parseLight(measurement, payload, offset, payloadLength);
					result.setFrameParsingLevel(EnumParsingLevel.FULL_CLEARTEXT);
					result.getFrameDescription().setDeviceMedium(EnumDeviceCategory.LIGHT);
					break;
				case 0x03:
					parsePowerBattery(measurement, payload, offset, payloadLength);
					result.setFrameParsingLevel(EnumParsingLevel.FULL_CLEARTEXT);
					result.getFrameDescription().setDeviceMedium(EnumDeviceCategory.POWER);
					break;
				case 0x04:
					parsePosition(measurement, payload, offset, payloadLength);
					result.setFrameParsingLevel(EnumParsingLevel.FULL_CLEARTEXT);
					result.getFrameDescription().setDeviceMedium(EnumDeviceCategory.POSITIONING);
					break;
				case 0x05:
					parseWeather(measurement, payload, offset, payloadLength);
					result.setFrameParsingLevel(EnumParsingLevel.FULL_CLEARTEXT);
					result.getFrameDescription().setDeviceMedium(EnumDeviceCategory.WEATHER);
					break;
				case 0x06:
					parseBatteryLevel(measurement, payload, offset, payloadLength);
					result.setFrameParsingLevel(EnumParsingLevel.FULL_CLEARTEXT);
					result.getFrameDescription().setDeviceMedium(EnumDeviceCategory.LEVEL);
					break;
				case 0x07:
					parseAnalogInputs(measurement, payload, offset, payloadLength);
					result.setFrameParsingLevel(EnumParsingLevel.FULL_CLEARTEXT);
					result.getFrameDescription().setDeviceMedium(EnumDeviceCategory.LEVEL);
					break;
				case 0x08:
					parseStatusByte(measurement, payload, offset, payloadLength);
					result.setFrameParsingLevel(EnumParsingLevel.FULL_CLEARTEXT);
					result.getFrameDescription().setDeviceMedium(EnumDeviceCategory.LEVEL);
					break;
				case 0x09:
					parseWaterLevel(measurement, payload, offset, payloadLength);
					result.setFrameParsingLevel(EnumParsingLevel.FULL_CLEARTEXT);
					result.getFrameDescription().setDeviceMedium(EnumDeviceCategory.FOUNTAIN);
					break;
				default:
					// An unknown type still produces one entry, marked NOT_SUPPORTED, so the
					// reading is not left empty.
					measurement.addMeasurement(new MeasurementNoValue<ISemanticValue>(new SemanticValueMioty(SemanticValueMioty.EnumDescription.NOT_SUPPORTED)));
					result.setFrameParsingLevel(EnumParsingLevel.HEAD_NOKEY);
					result.getFrameDescription().setDeviceMedium(EnumDeviceCategory.OTHER);
					break;
				}
			}
		}
		
		return result;
	}

    // an embedded M-Bus frame: marker 0x07, L-field, C-field 0x44
    private boolean isMBusFrame(final byte[] payload, final int offset, final int payloadLength) {
        boolean result = false;
        // Three bytes are needed to read marker, length and control byte. For a 20-byte payload
        // the length byte must equal 18, the M-Bus frame length without its length byte.
        if (payloadLength >= 3) {
        	result = payload[offset + 0] == 0x07 && payload[offset + 1] == payloadLength - 2 && payload[offset + 2] == 0x44;
        	if (result) {
        		// Loading the interpreter here means it is fetched only once an M-Bus frame
        		// actually appears.
        		initMBusInterpreter();
        	}
        }
        return result;
    }

	private static <F extends AbstractFrameDescMioty> void parseMiotyFrame(final AbstractReadingData<F, ISemanticValue> readingData, final byte[] payload, final int offset, final int payloadLength) {
		
		final int type = payload[offset + 0] & 0xff;
		final Measurement<ISemanticValue> measurement = readingData.getOrCreateTimePoint(0);
		switch (type) {
		case 0x01:
			parseAcceleration(measurement, payload, offset, payloadLength);
			readingData.setFrameParsingLevel(EnumParsingLevel.FULL_CLEARTEXT);
			readingData.getFrameDescription().setDeviceMedium(EnumDeviceCategory.POSITIONING);
			break;
		case 0x02:
			parseLight(measurement, payload, offset, payloadLength);
			readingData.setFrameParsingLevel(EnumParsingLevel.FULL_CLEARTEXT);
			readingData.getFrameDescription().setDeviceMedium(EnumDeviceCategory.LIGHT);
			break;
		case 0x03:
			parsePowerBattery(measurement, payload, offset, payloadLength);
			readingData.setFrameParsingLevel(EnumParsingLevel.FULL_CLEARTEXT);
			readingData.getFrameDescription().setDeviceMedium(EnumDeviceCategory.POWER);
			break;
		case 0x04:
			parsePosition(measurement, payload, offset, payloadLength);
			readingData.setFrameParsingLevel(EnumParsingLevel.FULL_CLEARTEXT);
			readingData.getFrameDescription().setDeviceMedium(EnumDeviceCategory.POSITIONING);
			break;
		case 0x05:
			parseWeather(measurement, payload, offset, payloadLength);
			readingData.setFrameParsingLevel(EnumParsingLevel.FULL_CLEARTEXT);
			readingData.getFrameDescription().setDeviceMedium(EnumDeviceCategory.WEATHER);
			break;
		case 0x06:
			parseBatteryLevel(measurement, payload, offset, payloadLength);
			readingData.setFrameParsingLevel(EnumParsingLevel.FULL_CLEARTEXT);
			readingData.getFrameDescription().setDeviceMedium(EnumDeviceCategory.LEVEL);
			break;
		case 0x07:
			parseAnalogInputs(measurement, payload, offset, payloadLength);
			readingData.setFrameParsingLevel(EnumParsingLevel.FULL_CLEARTEXT);
			readingData.getFrameDescription().setDeviceMedium(EnumDeviceCategory.LEVEL);
			break;
		case 0x08:
			parseStatusByte(measurement, payload, offset, payloadLength);
			readingData.setFrameParsingLevel(EnumParsingLevel.FULL_CLEARTEXT);
			readingData.getFrameDescription().setDeviceMedium(EnumDeviceCategory.LEVEL);
			break;
		case 0x09:
			parseWaterLevel(measurement, payload, offset, payloadLength);
			readingData.setFrameParsingLevel(EnumParsingLevel.FULL_CLEARTEXT);
			readingData.getFrameDescription().setDeviceMedium(EnumDeviceCategory.FOUNTAIN);
			break;
		default:
			measurement.addMeasurement(new MeasurementNoValue<ISemanticValue>(new SemanticValueMioty(SemanticValueMioty.EnumDescription.NOT_SUPPORTED)));
			readingData.setFrameParsingLevel(EnumParsingLevel.HEAD_NOKEY);
			readingData.getFrameDescription().setDeviceMedium(EnumDeviceCategory.OTHER);
			break;
		}
	}
	
	@Override
	public final List<DeviceFilterMioty> initialize() {
		// Returns the same shared single-element list on every call.
		return deviceFilters;
	}
	
	/**
	 * Layout 0x09, six bytes: battery at 1, level at 2-3 and temperature at 4-5, both big-endian.
	 */
	private static void parseWaterLevel(final Measurement<ISemanticValue> measurement, final byte[] payload, final int offset, final int payloadLength) {
		if (payloadLength == 6) {
			// Millimetres. Bytes 0x04 0xD2 give 1234 mm, reported as 1.234 m.
			final int rawWaterLevel = ((payload[offset + 2] & 0xff) << 8) + (payload[offset + 3] & 0xff);
			final int rawWaterTemperature = ((payload[offset + 4] & 0xff) << 8) + (payload[offset + 5] & 0xff);
			measurement.addMeasurement(new MeasurementQuantity<>(Quantities.getQuantity(rawWaterLevel, MetricPrefix.MILLI(Units.METRE)).to(Units.METRE), 0, new SemanticValueMioty(SemanticValueMioty.EnumDescription.WATER_LEVEL)));
			// Tenths of a kelvin. 2931 gives 293.1 K, converted to 19.95 °C.
			measurement.addMeasurement(new MeasurementQuantity<>(Quantities.getQuantity(rawWaterTemperature * 0.1, Units.KELVIN).to(Units.CELSIUS), 1, new SemanticValueMioty(SemanticValueMioty.EnumDescription.WATER_TEMPERATURE)));
			measurement.addMeasurement(new MeasurementQuantity<>(Quantities.getQuantity(payload[offset + 1], Units.PERCENT), 0, new SemanticValueMioty(SemanticValueMioty.EnumDescription.REMAINING_BATTERY)));
		}
	}

	private static void parseStatusByte(final Measurement<ISemanticValue> measurement, final byte[] payload, final int offset, final int payloadLength) {
		// Layout 0x08, three bytes: battery at 1 and a raw status byte at 2, reported unsigned.
		if (payloadLength == 3) {
			final int statusByte = payload[offset + 2] & 0xff;
			measurement.addMeasurement(new MeasurementNumber<>(statusByte, new SemanticValueMioty(SemanticValueMioty.EnumDescription.STATUS_BYTE)));
			// The top bit of the battery byte is masked off, so 0xE4 reports 100 %.
			measurement.addMeasurement(new MeasurementQuantity<>(Quantities.getQuantity((payload[offset + 1] & 0x7f), Units.PERCENT), 0, new SemanticValueMioty(SemanticValueMioty.EnumDescription.REMAINING_BATTERY)));
		}
	}

	private static void parseAnalogInputs(final Measurement<ISemanticValue> measurement, final byte[] payload, final int offset, final int payloadLength) {
		// Layout 0x07, six bytes: battery at 1 and two 16-bit big-endian inputs at 2-3 and 4-5.
		if (payloadLength == 6) {
			final int rawAnalogInput1 = ((payload[offset + 2] & 0xff) << 8) + (payload[offset + 3] & 0xff);
			final int rawAnalogInput2 = ((payload[offset + 4] & 0xff) << 8) + (payload[offset + 5] & 0xff);
			// Scales the full 16-bit range to 0-100 %. A raw 65535 gives 100 % and 32768 gives
			// about 50.0008 %.
			measurement.addMeasurement(new MeasurementQuantity<>(Quantities.getQuantity(rawAnalogInput1 * 100.0 / 65535.0, Units.PERCENT), 1, new SemanticValueMioty(SemanticValueMioty.EnumDescription.ANALOG_INPUT_1)));
			measurement.addMeasurement(new MeasurementQuantity<>(Quantities.getQuantity(rawAnalogInput2 * 100.0 / 65535.0, Units.PERCENT), 1, new SemanticValueMioty(SemanticValueMioty.EnumDescription.ANALOG_INPUT_2)));
			measurement.addMeasurement(new MeasurementQuantity<>(Quantities.getQuantity(payload[offset + 1], Units.PERCENT), 0, new SemanticValueMioty(SemanticValueMioty.EnumDescription.REMAINING_BATTERY)));
		}
	}

	private static void parseBatteryLevel(final Measurement<ISemanticValue> measurement, final byte[] payload, final int offset, final int payloadLength) {
		// Layout 0x06 must be eight bytes long, but only the battery byte at 1 is read.
		if (payloadLength == 8) {
			measurement.addMeasurement(new MeasurementQuantity<>(Quantities.getQuantity(payload[offset + 1], Units.PERCENT), 0, new SemanticValueMioty(SemanticValueMioty.EnumDescription.REMAINING_BATTERY)));
		}
	}

	private static void parseWeather(final Measurement<ISemanticValue> measurement, final byte[] payload, final int offset, final int payloadLength) {
		// Layout 0x05 is seven bytes, or nine when a CO2 value is appended at 7-8.
		final boolean isBaseLayout = payloadLength == 7;
		final boolean hasCo2 = payloadLength == 9; // with CO2
		if (isBaseLayout || hasCo2) {
			// Temperature is read from bytes 2-3 and pressure from bytes 5-6, so byte 4 (humidity)
			// sits between them.
			final int rawTemperature = ((payload[offset + 2] & 0xff) << 8) + (payload[offset + 3] & 0xff);
			final int rawPressure = ((payload[offset + 5] & 0xff) << 8) + (payload[offset + 6] & 0xff);
			// Tenths of a kelvin shifted to Celsius. Raw 2981 gives 298.1 - 273.15 = 24.95 °C.
			DmNumber temperature = new DmNumber(rawTemperature * 0.1 - 273.15, 1);
			// Tenths of a hectopascal. Raw 10132 gives 1013.2 hPa.
			DmNumber pressure = new DmNumber(rawPressure * 0.1, 1); 
			measurement.addMeasurement(new MeasurementQuantity<>(Quantities.getQuantity(payload[offset + 1], Units.PERCENT), 0, new SemanticValueMioty(SemanticValueMioty.EnumDescription.REMAINING_BATTERY)));
			measurement.addMeasurement(new MeasurementQuantity<>(Quantities.getQuantity(temperature, Units.CELSIUS), 1, new SemanticValueMioty(SemanticValueMioty.EnumDescription.TEMPERATURE)));
			measurement.addMeasurement(new MeasurementQuantity<>(Quantities.getQuantity(payload[offset + 4], AdvUnits._RH), 0, new SemanticValueMioty(SemanticValueMioty.EnumDescription.REL_HUMIDITY)));
			measurement.addMeasurement(new MeasurementQuantity<>(Quantities.getQuantity(pressure, MetricPrefix.HECTO(Units.PASCAL)), 1, new SemanticValueMioty(SemanticValueMioty.EnumDescription.PRESSURE)));
			if (hasCo2) {
				// Big-endian parts per million. Bytes 0x01 0x90 give 400 ppm.
				final int rawCo2 = ((payload[offset + 7] & 0xff) << 8) + (payload[offset + 8] & 0xff);
				measurement.addMeasurement(new MeasurementQuantity<>(Quantities.getQuantity(rawCo2, AdvUnits.PPM), 0, new SemanticValueMioty(SemanticValueMioty.EnumDescription.CO2)));
			}
		}
	}

	private static void parsePosition(final Measurement<ISemanticValue> measurement, final byte[] payload, final int offset, final int payloadLength) {
		// Layout 0x04, eleven bytes: battery at 1, latitude at 2-5 and longitude at 6-9.
		if (payloadLength == 11) {
			// The bytes are reversed so the LSB-first reader treats payload byte 2 as the most
			// significant, which makes the field big-endian on the wire.
			final byte[] rawLatitude = new byte[]{
				payload[offset + 5],
				payload[offset + 4],
				payload[offset + 3],
				payload[offset + 2]
			};
			final byte[] rawLongitude = new byte[]{
				payload[offset + 9],
				payload[offset + 8],
				payload[offset + 7],
				payload[offset + 6],
			};
			measurement.addMeasurement(new MeasurementQuantity<>(Quantities.getQuantity(payload[offset + 1], Units.PERCENT), 0, new SemanticValueMioty(SemanticValueMioty.EnumDescription.REMAINING_BATTERY)));
			// A signed 32-bit value in units of 1e-7 degrees. Raw 0x1DCD6500 (500000000) gives
			// 50.0000000, and negative values give southern or western coordinates.
			measurement.addMeasurement(new MeasurementNumber<>(new DmNumber( (
					(double)(HexString.readLongFromByteArrayLsbFirstSigned(rawLatitude, 0))) / 1.E7, 7), new SemanticValueMioty(SemanticValueMioty.EnumDescription.WGS84_LAT)));
			measurement.addMeasurement(new MeasurementNumber<>(new DmNumber((
					(double)(HexString.readLongFromByteArrayLsbFirstSigned(rawLongitude, 0))) / 1.E7, 7), new SemanticValueMioty(SemanticValueMioty.EnumDescription.WGS84_LON)));
		}
	}

	private static void parsePowerBattery(final Measurement<ISemanticValue> measurement, final byte[] payload, final int offset, final int payloadLength) {
		// Layout 0x03 must be four bytes long; only the battery byte at 1 is reported.
		if (payloadLength == 4) {
			
				measurement.addMeasurement(new MeasurementQuantity<>(Quantities.getQuantity(payload[offset + 1], Units.PERCENT), 0, new SemanticValueMioty(SemanticValueMioty.EnumDescription.REMAINING_BATTERY)));
		}
	}

	private static void parseLight(final Measurement<ISemanticValue> measurement, final byte[] payload, final int offset, final int payloadLength) {
		// Layout 0x02, five bytes: battery at 1, whole-degree temperature at 2 and light at 3-4.
		if (payloadLength == 5) {
			measurement.addMeasurement(new MeasurementQuantity<>(Quantities.getQuantity(payload[offset + 1], Units.PERCENT), 0, new SemanticValueMioty(SemanticValueMioty.EnumDescription.REMAINING_BATTERY)));
			measurement.addMeasurement(new MeasurementQuantity<>(Quantities.getQuantity(payload[offset + 2], Units.CELSIUS), 0, new SemanticValueMioty(SemanticValueMioty.EnumDescription.TEMPERATURE)));
			// Thirteen bits: the low five bits of byte 3 form the high part. Bytes 0xE1 0x2C give
			// (1 << 8) + 44 = 300, and the maximum is 8191.
			final int rawLight = ((payload[offset + 3] & 0x1f) << 8) + (payload[offset + 4] & 0xff);
			measurement.addMeasurement(new MeasurementNumber<>(rawLight, new SemanticValueMioty(SemanticValueMioty.EnumDescription.LIGHT)));
		}
	}

	private static void parseAcceleration(final Measurement<ISemanticValue> measurement, final byte[] payload, final int offset, final int payloadLength) {
		// Layout 0x01, seven bytes: battery at 1, temperature at 2 and one signed byte per axis at
		// 4, 5 and 6.
		if (payloadLength == 7) {
			measurement.addMeasurement(new MeasurementQuantity<>(Quantities.getQuantity(payload[offset + 1], Units.PERCENT), 0, new SemanticValueMioty(SemanticValueMioty.EnumDescription.REMAINING_BATTERY)));
			measurement.addMeasurement(new MeasurementQuantity<>(Quantities.getQuantity(payload[offset + 2], Units.CELSIUS), 0, new SemanticValueMioty(SemanticValueMioty.EnumDescription.TEMPERATURE)));
			measurement.addMeasurement(new MeasurementNumber<>(payload[offset + 4], new SemanticValueMioty(SemanticValueMioty.EnumDescription.ACCELERATION_X)));
			measurement.addMeasurement(new MeasurementNumber<>(payload[offset + 5], new SemanticValueMioty(SemanticValueMioty.EnumDescription.ACCELERATION_Y)));
			measurement.addMeasurement(new MeasurementNumber<>(payload[offset + 6], new SemanticValueMioty(SemanticValueMioty.EnumDescription.ACCELERATION_Z)));
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public final <F extends AbstractFrameDescMioty> AbstractReadingData<F, ISemanticValue> postHeadParsing(final AbstractReadingData<F, ISemanticValue> readingData, final byte[] payload, final int offset, final Map<String, IDefaultPostHeadParser> defaultHeadParsers, final IReadoutDecryptSPI decrypt, final IInterpretCallable... interpretCallables) {
		// Like interpretData this returns the passed reading, but it only detects and attaches an
		// M-Bus head. Other frames are left for interpretData.
		AbstractReadingData<F, ISemanticValue> result = readingData;

		if (ArrayUtils.isNotEmpty(payload)) {
			final int payloadLength = payload.length - offset;
			if (isMBusFrame(payload,offset,payloadLength)) {
				logger.trace("M-Bus frame");
				// Attaching here makes hasWrapped true, so a later interpretData call skips the
				// M-Bus branch for this reading.
				if (mbusInterpreter != null && !readingData.hasWrapped()) {
					final byte[] otherPayload = ArrayUtils.subarray(payload, offset + 1, payload.length);
					// Unlike interpretData, only the head is interpreted and no decryption is
					// passed.
					final AbstractReadingData<AbstractFrameDescMBusRadio, ISemanticValue> rf = mbusInterpreter.interpretHead(otherPayload);
					attachMBusFrame(rf, readingData, payloadLength - 1);
				}
			} else {
				logger.trace("MIOTY frame");
			}
		}

		return result;
	}
	
	/**
	 * Links the embedded M-Bus reading under the outer reading. The outer reading afterwards
	 * reports the M-Bus identity and records where the embedded frame sits.
	 */
	private static <F extends AbstractFrameDescMioty> void attachMBusFrame(final AbstractReadingData<AbstractFrameDescMBusRadio, ISemanticValue> mbus, final AbstractReadingData<F, ISemanticValue> mioty, final int frameLength) {
		final AbstractFrameDescMBusRadio mbusFrameDesc = mbus.getFrameDescription();
		final Identifiable mbusId = mbusFrameDesc.getMeterId();
		Identifiable mbusRootId = mbusId;
		// walk up to the root of the M-Bus id chain
		for (Identifiable parent = mbusId.getParent(); parent != null; parent = parent.getParent()) {
			mbusRootId = parent;
		}
		
		final AbstractFrameDescMioty miotyFrameDesc = mioty.getFrameDescription();
		final Identifiable miotyId = miotyFrameDesc.getMeterId();
		// Hanging the outer meter id above the whole M-Bus chain keeps it as the topmost ancestor
		// of the id that replaces it below.
		mbusRootId.setParent(miotyId);
		miotyFrameDesc.setMeterId(mbusId);
		miotyFrameDesc.setMeterName(mbusFrameDesc.getMeterName());
		miotyFrameDesc.setManufacturerName(mbusFrameDesc.getManufacturerName());
		// The embedded frame starts at index 1, just after the marker, and spans frameLength
		// bytes. A 20-byte payload gives start 1 and length 19.
		miotyFrameDesc.setEmbeddedMBusFrame(new AbstractFrameDescMioty.EmbeddedFrame(1, frameLength));
		// Makes hasWrapped true, which stops both entry points from attaching a second M-Bus
		// reading and lets interpretDeviceDesc reach this one.
		mioty.setWrapped(mbus);
	}

}
