/*
 * Turns error flags and status codes carried by a metering reading into a list of DeviceErrorDesc
 * objects. describeErrors picks a decoding path by frame type. Most paths first resolve a sensor
 * type from manufacturer code and version with DeviceLookup, then build a StatusByte through
 * StatusInterpreter, and toErrorDescriptions converts the decoded StatusDefinition list. The
 * interpreter, the device lookup and a description cache keyed by sensor type are shared state of
 * the singleton INSTANCE. Replacing either definition set through its setter clears that cache.
 */
package com.bridetra.metering.izar.module.internal.readout.utils;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.DeviceErrorDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumDataType;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumErrorFlag;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumSeverity;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.AbstractMeasurementData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.Measurement;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementNumber;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementString;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.mapping.StatusInterpreter;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.mapping.StatusMappingLoader;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.control.StatusByte;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.control.mbus.MbusStatusByte;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.control.prios.PriosFrameStatus;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.Severity;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.Category;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusSource;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.SensorStatusSources;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusDefinition;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusMappings;
import com.bridetra.metering.izar.system.data.device.entity.DeviceDefinitions;
import com.bridetra.metering.izar.system.data.device.lookup.DeviceLookup;
import com.bridetra.metering.izar.system.data.device.lookup.DeviceDefinitionLoader;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.bouncycastle.util.Arrays;

/**
 * Describes error flags/codes within an {@link AbstractReadingData} instance. Requires
 * a status interpreter mapping how errors have to be described for the specific device.
 * Default instance uses mapping defined by {@link StatusMappingLoader#loadDefaultMappings()}.
 * To set definitions use {@link #setStatusDefinitions(StatusMappings)} and
 * {@link #setDeviceDefinitions(DeviceDefinitions)}.
 */
public final class ReadingErrorDescriber {

	/**
	 * UID used as the key to fetch the numeric error flags measurement from the main measurement
	 * set.
	 */
	private static final String errorFlagsUid = new SemanticValueMBus(SemanticValueMBus.EnumDescription.ERRORFLAGS).getUid();

	/**
	 * UID used to fetch the application error report measurement, which may arrive as a decimal
	 * string or as a number.
	 */
	private static final String applicationErrorReportUid = new SemanticValueMBus(SemanticValueMBus.EnumDescription.APPLICATION_ERROR_REPORT).getUid();

	/**
	 * UID of the model version measurement; for REAL_DATA_ALARM frames its value becomes the
	 * module status byte.
	 */
	private static final String modelVersionUid = new SemanticValueMBus(SemanticValueMBus.EnumDescription.MODEL_VERSION).getUid();

	private static final String priosScrFrameType = "PRIOS_SCR";

	private static final String priosFrameType = "PRIOS";

	/**
	 * Sensor type name under which communication state descriptions are cached; it serves only as
	 * a cache key, not as a mapping lookup.
	 */
	private static final String communicationStateType = "REAL_DATA_COMMUNICATION_STATE";

	private static final Logger logger = LoggerFactory.getLogger(ReadingErrorDescriber.class);

	/**
	 * Converts interpreter severities to the reading API severity; it is filled by the static
	 * block below.
	 */
	private static final Map<Severity, EnumSeverity> severityMap;

	/**
	 * Created during class initialization before the static block runs, so severityMap is still
	 * null while the constructor executes and the constructor must not use it. A failure in the
	 * constructor surfaces as an ExceptionInInitializerError when the class is first loaded.
	 */
	public static final ReadingErrorDescriber INSTANCE = new ReadingErrorDescriber();

	// -------------------------------------------------------------------------

	private final Map<String, Map<StatusDefinition, DeviceErrorDesc>> descriptionCache;
	/**
	 * Replaced rather than mutated by setStatusDefinitions; every describe method reads it at call
	 * time.
	 */
	private StatusInterpreter statusInterpreter;
	/**
	 * Maps a manufacturer code and version to a sensor type name; it is replaced by
	 * setDeviceDefinitions.
	 */
	private DeviceLookup deviceTypeResolver;

	static {
		// Any Severity constant not put here maps to null, and that null then becomes the severity
		// of a created description.
		EnumMap<Severity, EnumSeverity> map = new EnumMap<Severity, EnumSeverity>(Severity.class);
		map.put(Severity.HIGH, EnumSeverity.ALARM);
		map.put(Severity.MEDIUM, EnumSeverity.ERROR);
		map.put(Severity.LOW, EnumSeverity.INFO);
		severityMap = Collections.unmodifiableMap(map);
	}

	/**
	 * Little-endian split, where byte 0 holds the lowest 8 bits. For 0x0302 the result is {0x02,
	 * 0x03, 0, 0, 0, 0, 0, 0}, so the first two bytes are the low 16 bits of the value.
	 */
	private static byte[] longToBytes(long value) {
		byte[] result = new byte[8];
		result[0] = (byte) (value);
		result[1] = (byte) (value >> 8);
		result[2] = (byte) (value >> 16);
		result[3] = (byte) (value >> 24);
		result[4] = (byte) (value >> 32);
		result[5] = (byte) (value >> 40);
		result[6] = (byte) (value >> 48);
		result[7] = (byte) (value >> 56);

		return result;
	}

	/**
	 * Loads the default status mappings and device definitions so INSTANCE works without any
	 * setter being called.
	 */
	private ReadingErrorDescriber() {
		this.descriptionCache = new HashMap<String, Map<StatusDefinition, DeviceErrorDesc>>();
		// load default mapping and definition
		this.statusInterpreter = new StatusInterpreter(StatusMappingLoader.loadDefaultMappings());
		try {
			this.deviceTypeResolver = new DeviceLookup(DeviceDefinitionLoader.load());
		}
		catch (IOException ex) {
			// An IOException from loading is rethrown unchecked, so construction fails instead of
			// leaving deviceTypeResolver null.
			throw new IllegalStateException("Cannot load default device definitions.", ex);
		}
	}

	/**
	 * Sets the status mapping and clears cached descriptions.
	 *
	 * @param statusDefinition the status mapping
	 */
	public final void setStatusDefinitions(StatusMappings statusDefinition) {
		this.statusInterpreter = new StatusInterpreter(statusDefinition);
		// Cleared because the cached descriptions were produced under the previous mapping.
		this.descriptionCache.clear();
	}

	/**
	 * Sets the device definitions and clears cached descriptions.
	 *
	 * @param deviceDefinition the device definition
	 */
	public final void setDeviceDefinitions(DeviceDefinitions deviceDefinition) {
		this.deviceTypeResolver = new DeviceLookup(deviceDefinition);
		// Cached entries are keyed by sensor type names that came from the old lookup, so they are
		// dropped.
		this.descriptionCache.clear();
	}

	// public-api -----------------------------------------------------------

	/**
	 * Describes error flags/codes within an {@link AbstractReadingData} instance.
	 *
	 * @param data the reading to be described
	 * @return list of descriptions of device errors; can be empty at least
	 */
	public final <F extends AbstractFrameDescMBus> List<DeviceErrorDesc> describeErrors(AbstractReadingData<F, ISemanticValue> data) {
		// Starts as an immutable empty list. Only the OPEN_METERING_ERROR branch appends, and it
		// first replaces this with the mutable list from describeFallbackErrors.
		List<DeviceErrorDesc> list = Collections.emptyList();
		F frame = data.getFrameDescription();

		switch (frame.getFrameType()) {
			case PRIOS_SHORT:
			case PRIOS_STANDARD:
			case PRIOS_LONG:
				String errorFlagBytes = frame.getErrorFlagBytes();
				// Frames without error flag bytes yield the empty list instead of parsing an empty
				// string.
				if (errorFlagBytes != null && !errorFlagBytes.isEmpty()) {
					// The frame version is rendered as a string so it can be matched with the
					// manufacturer code by the device lookup.
					list = describePriosFrame(errorFlagBytes, frame.getManufacturer(), HexString.getString(frame.getVersion()));
				}
				break;
			case PRIOS_SCR:
				errorFlagBytes = frame.getErrorFlagBytes();
				if (errorFlagBytes != null && !errorFlagBytes.isEmpty()) {
					// SCR frames use one fixed interpretation, with no manufacturer or version
					// lookup.
					list = describePriosScrFrame(errorFlagBytes);
				}
				break;
			case REAL_DATA_ALARM:
				Byte status = null;
				// The model version is read from the current main measurement set and narrowed to
				// a byte; a decimal string "300" gives 300, which the cast turns into 44.
				Measurement metaMeasurement = data.getMeasurementsCurrent(data.getMainMeasurementSource());
				if (metaMeasurement != null) {
					AbstractMeasurementData model = metaMeasurement.getMeasurement(modelVersionUid);
					if (model != null && model.getType() == EnumDataType.STRING) {
						status = (byte) Integer.parseInt(((MeasurementString) model).getValue());
					}
					else if (model != null && model.getType() == EnumDataType.NUMBER) {
						status = (byte) ((MeasurementNumber) model).getValue().intValue();
					}
				}

				// Without a model version there is no status byte, so nothing is described even
				// when error flags exist.
				if (status == null) {
					list = Collections.emptyList();
				}
				else {
					// Error flags arrive as eight little-endian bytes or null;
					// describeCommunicationState treats null as empty.
					byte[] bytes = extractErrorFlagBytes(data);
					list = describeCommunicationState(status, bytes);
				}
				break;
			case OPEN_METERING_ERROR:
				byte[] bytes = null;
				Measurement mainMeasurement = data.getMeasurementsCurrent(data.getMainMeasurementSource());
				if (mainMeasurement != null) {
					AbstractMeasurementData errorFlags = mainMeasurement.getMeasurement(applicationErrorReportUid);
					if (errorFlags != null && errorFlags.getType() == EnumDataType.STRING) {
						// The report string is parsed as decimal and then converted through
						// HexString.
						int value = Integer.parseInt(((MeasurementString) errorFlags).getValue());
						bytes = new HexString(new int[] {value}).getByteArray();
					}
					else if (errorFlags != null && errorFlags.getType() == EnumDataType.NUMBER) {
						// Only the lowest byte is kept, so 0x1234 becomes {0x34}.
						long value = ((MeasurementNumber) errorFlags).getValue().longValue();
						bytes = new byte[] {(byte) value};
					}
				}

				F frameDesc = data.getFrameDescription();
				String manufacturerCode = frameDesc.getManufacturer();
				String version = HexString.getString(frameDesc.getVersion());
				// The header error byte and the error flags measurement are described first. The
				// result is a LinkedList, so the addAll below can append to it.
				list = describeFallbackErrors(data);
				String sensorType = deviceTypeResolver.getAlarmType(manufacturerCode, version);
				// With no sensor type or no mapping, the bytes are still decoded, with a null
				// source and a null cache key.
				SensorStatusSources statusSource = sensorType != null ? statusInterpreter.getMapping(sensorType) : null;
				List<DeviceErrorDesc> deviceErrors = statusSource != null ? toErrorDescriptions(StatusInterpreter.createMbusFrame(bytes, statusSource), sensorType)
					: toErrorDescriptions(StatusInterpreter.createMbusFrame(bytes, null), null);
				list.addAll(deviceErrors);
				break;
			default:
				// Other frame types combine the header error byte with the error flags
				// measurement.
				list = describeFallbackErrors(data);
				break;
		}

		return list;
	}

	/**
	 * Gathers descriptions from two independent sources, either of which may be absent: the hex
	 * error byte in the frame header and the numeric error flags measurement.
	 */
	private <F extends AbstractFrameDescMBus> List<DeviceErrorDesc> describeFallbackErrors(AbstractReadingData<F, ISemanticValue> data) {
		List<DeviceErrorDesc> list = new LinkedList<DeviceErrorDesc>();

		F frame = data.getFrameDescription();
		String manufacturerCode = frame.getManufacturer();
		String version = HexString.getString(frame.getVersion());

		String errorFlagBytes = frame.getErrorFlagBytes();
		if (errorFlagBytes != null && !errorFlagBytes.isEmpty()) {
			// The hex string is parsed in base 16 and truncated to a byte: "0A" gives 10, while
			// "1FF" gives 511 and then 0xFF.
			byte status = (byte) Integer.parseInt(frame.getErrorFlagBytes(), 16);
			list.addAll(describeStatusByte(status, manufacturerCode, version));
		}

		byte[] bytes = extractErrorFlagBytes(data);
		if (bytes != null) {
			// Both sources go through the same manufacturer and version lookup, so an unresolved
			// device yields nothing from either.
			list.addAll(describeStatusBytes(bytes, manufacturerCode, version));
		}

		return list;
	}

	/**
	 * Describes data of one status byte, filtering it using definition resolved
	 * from the manufacturer code and version.
	 *
	 * @param status device status byte
	 * @param manufacturer the manufacturer code
	 * @param version the version (i.e. "0x3C" or "60")
	 * @return list contains {@link DeviceErrorDesc}; can be empty at least
	 */
	public final List<DeviceErrorDesc> describeStatusByte(byte status, String manufacturer, String version) {
		List<DeviceErrorDesc> list = Collections.emptyList();
		SensorStatusSources statusSource;

		// An unresolved or empty sensor type returns the immutable empty list.
		String sensorType = deviceTypeResolver.getAlarmType(manufacturer, version);
		if (sensorType != null && !sensorType.isEmpty()) {

			statusSource = statusInterpreter.getMapping(sensorType);
			// Unlike describeStatusBytes, a missing mapping does not end decoding here: the
			// generic undefined source is used instead and an error is logged.
			if (statusSource == null) {
				statusSource = MbusStatusByte.undefinedStatusSource;
				logger.error("There is no sensor type definition for \"{}\". "
					+ "Using sensor type \"{}\".", sensorType, MbusStatusByte.undefinedStatusSource.getName());
			}

			// The cache key is the name of the source actually used, so fallback descriptions are
			// cached under the undefined source's name.
			list = toErrorDescriptions(StatusInterpreter.createBridetraMeteringStatus(status, statusSource), statusSource.getName());
		}

		return list;
	}

	/**
	 * Performs the same decoding as describeStatusByte but with a mapping supplied by the caller
	 * and no lookup.
	 */
	private List<DeviceErrorDesc> describeStatusByteForSource(byte status, SensorStatusSources statusSource) {
		return toErrorDescriptions(StatusInterpreter.createBridetraMeteringStatus(status, statusSource), statusSource.getName());
	}

	/**
	 * Describes status bytes using the mapping resolved from the manufacturer
	 * code and version.
	 *
	 * @param bytes manufacturer specific status bytes container
	 * @return list contains {@link DeviceErrorDesc}; can be empty at least
	 */
	public final List<DeviceErrorDesc> describeStatusBytes(byte[] bytes, String manufacturer, String version) {
		List<DeviceErrorDesc> list = Collections.emptyList();

		// Returns empty when either the sensor type or its mapping is missing; otherwise the bytes
		// are decoded as an M-Bus record.
		String sensorType = deviceTypeResolver.getAlarmType(manufacturer, version);
		if (sensorType != null && !sensorType.isEmpty()) {
			SensorStatusSources statusSource = statusInterpreter.getMapping(sensorType);
			if (statusSource == null) {
				list = Collections.emptyList();
			}
			else {
				list = toErrorDescriptions(StatusInterpreter.createMbusRecord(bytes, statusSource), statusSource.getName());
			}
		}
		return list;
	}
	
	/**
	 * Describes data within that frame type.
	 * The view of the Lora frame is fixed and does not depend on the manufacturer/version.
	 *
	 * @param bytes payload as bytes
	 * @return list contains {@link DeviceErrorDesc}; can be empty at least
	 */
	public final List<DeviceErrorDesc> describeLoraFrame(byte[] bytes) {
		// config/status_mappings_v2r0.xml defines this sensor type.
		SensorStatusSources statusSource = statusInterpreter.getMapping("izar_usa_lora");
		// The mapping is chosen by a fixed sensor type name, whatever the manufacturer or version.
		return toErrorDescriptions(StatusInterpreter.createStatus(bytes, statusSource), statusSource.getName());
	}
	
	/**
	 * Describes data within that container.
	 * Can be used to store sensor specific status bytes.
	 *
	 * @param bytes payload as bytes
	 * @return list contains {@link DeviceErrorDesc}; can be empty at least
	 */
	public final List<DeviceErrorDesc> describeStatusBytesWithSource(byte[] bytes, SensorStatusSources sensorType, StatusSource statusSource) {
		// Performs no lookup: the caller chooses both the sensor mapping and the status source,
		// and descriptions are cached under the mapping's name.
		return toErrorDescriptions(StatusInterpreter.createSourcedStatusRecord(bytes, sensorType, statusSource), sensorType.getName());
	}
	
	/**
	 * Describes manufacturer specific status bytes using the mapping resolved
	 * from the manufacturer code and version.
	 *
	 * @param bytes a data payload
	 * @return list contains {@link DeviceErrorDesc}; can be empty at least
	 */
	private List<DeviceErrorDesc> describeBytesByManufacturer(byte[] bytes, String manufacturer, String version) {
		List<DeviceErrorDesc> list = Collections.emptyList();

		// Uses the same lookup rules as describeStatusBytes, but decodes the bytes as
		// manufacturer-specific status.
		String sensorType = deviceTypeResolver.getAlarmType(manufacturer, version);
		if (sensorType != null && !sensorType.isEmpty()) {
			SensorStatusSources statusSource = statusInterpreter.getMapping(sensorType);
			if (statusSource == null) {
				list = Collections.emptyList();
			}
			else {
				list = toErrorDescriptions(StatusInterpreter.createManufacturerStatus(bytes, statusSource), statusSource.getName());
			}
		}

		return list;
	}

	/**
	 * Decodes the bytes as an M-Bus frame using the reading's manufacturer and version, the same
	 * way as the OPEN_METERING_ERROR branch.
	 */
	private <F extends AbstractFrameDescMBus> List<DeviceErrorDesc> describeReadingBytes(AbstractReadingData<F, ISemanticValue> data, byte[] bytes) {
		F frameDesc = data.getFrameDescription();
		String manufacturerCode = frameDesc.getManufacturer();
		String version = HexString.getString(frameDesc.getVersion());

		String sensorType = deviceTypeResolver.getAlarmType(manufacturerCode, version);
		SensorStatusSources statusSource = sensorType != null ? statusInterpreter.getMapping(sensorType) : null;
		List<DeviceErrorDesc> deviceErrors = statusSource != null ? toErrorDescriptions(StatusInterpreter.createMbusFrame(bytes, statusSource), sensorType)
			: toErrorDescriptions(StatusInterpreter.createMbusFrame(bytes, null), null);
		return deviceErrors;
	}

	private List<DeviceErrorDesc> describeCommunicationState(byte status, byte[] bytes) {
		List<DeviceErrorDesc> list = Collections.emptyList();

		// At least two bytes are needed; null or shorter input yields the empty list.
		if (bytes == null || bytes.length < 2) {
			list = Collections.emptyList();
		}
		else {
			// Only the first two bytes are passed; with input from longToBytes these are the low
			// 16 bits of the flags. This Arrays is the Bouncy Castle utility, whose copyOfRange
			// returns a new array.
			byte[] b = Arrays.copyOfRange(bytes, 0, 2);
			list = toErrorDescriptions(statusInterpreter.createModuleStatus(status, b), communicationStateType);
		}

		return list;
	}

	/**
	 * Container. Decodes PRIOS frame error flags.
	 *
	 * @param errorFlagBytes error bytes as HEX string
	 * @return list contains {@link DeviceErrorDesc}; can be empty at least
	 */
	public final List<DeviceErrorDesc> describePriosFrame(String errorFlagBytes, String manufacturer, String version) {
		// A zero byte is prefixed before conversion, so "A1B2" becomes {0x00, 0xA1, 0xB2} and the
		// decoders see the flags shifted by one byte.
		byte[] byteArray = HexString.getByteArray("00" + errorFlagBytes);
		StatusByte statusByte;
		// An unresolved or empty sensor type falls back to the interpreter's generic frame status.
		String sensorType = deviceTypeResolver.getAlarmType(manufacturer, version);
		if (sensorType != null && !sensorType.isEmpty()) {
			SensorStatusSources sensorStatusSources = this.statusInterpreter.getMapping(sensorType);
			if (sensorStatusSources == null) {
				sensorStatusSources = new SensorStatusSources("izar");
			}
			// A dedicated PriosFrameStatus is used only when the resolved mapping defines a
			// "prios_frame" source; otherwise the generic frame status decodes the bytes.
			statusByte = (sensorStatusSources == null || sensorStatusSources.getStatusSource("prios_frame") == null)
				? this.statusInterpreter.createFrameStatus(byteArray)
				: new PriosFrameStatus(sensorStatusSources, byteArray);
		}
		else {
			statusByte = this.statusInterpreter.createFrameStatus(byteArray);
		}
		// Every PRIOS result shares one cache key, whatever the sensor type.
		return toErrorDescriptions(statusByte, "PRIOS");
	}

	/**
	 * Container. Decodes PRIOS SCR frame error flags.
	 *
	 * @param errorFlagBytes error bytes as HEX string
	 * @return list contains {@link DeviceErrorDesc}; can be empty at least
	 */
	public final List<DeviceErrorDesc> describePriosScrFrame(String errorFlagBytes) {
		// The string is parsed as hex and cut to one byte: "8F" gives 143, which is stored as the
		// byte -113.
		byte status = (byte) Integer.parseInt(errorFlagBytes, 16);
		return toErrorDescriptions(statusInterpreter.createScrStatus(status), "PRIOS_SCR");
	}

	/**
	 * Converts status byte to list of {@link DeviceErrorDesc}.
	 *
	 * @param statusByte the status byte instance
	 * @return list contains {@link DeviceErrorDesc}; can be empty at least
	 */
	public final List<DeviceErrorDesc> toErrorDescriptions(StatusByte statusByte, String sensorType) {
		// A null list of decoded definitions yields an empty result; the returned list is always a
		// new mutable LinkedList.
		List<StatusDefinition> statusDefs = statusByte.decodeFlags();
		StatusSource statusSource = statusByte.getSource();
		// Descriptions whose status byte has no source carry an empty source name.
		String sourceName = statusSource == null ? "" : statusSource.getName();
		List<DeviceErrorDesc> list = new LinkedList<DeviceErrorDesc>();

		if (statusDefs != null) {

			for (StatusDefinition statusDef : statusDefs) {
				list.add(getOrCreateDescription(statusDef, sensorType, sourceName));
			}
		}
		return list;
	}

	// private -----------------------------------------------------------------

	private DeviceErrorDesc getOrCreateDescription(StatusDefinition statusDef, String sensorType, String sourceName) {
		// The cache has two levels, sensor type and then StatusDefinition. HashMap accepts a null
		// sensor type as a key, so all unresolved lookups share one bucket. The source name is not
		// part of the key: a description first created with one source name is returned unchanged
		// to later calls that pass another.
		Map<StatusDefinition, DeviceErrorDesc> statusDeviceMap = descriptionCache.get(sensorType);
		if (statusDeviceMap == null) {
			statusDeviceMap = new HashMap<StatusDefinition, DeviceErrorDesc>();
			descriptionCache.put(sensorType, statusDeviceMap);
		}

		DeviceErrorDesc des = statusDeviceMap.get(statusDef);
		if (des == null) {
			// Lookup relies on StatusDefinition's equals and hashCode, because it serves as a
			// HashMap key.
			des = createDescription(statusDef, sourceName);
			statusDeviceMap.put(statusDef, des);
		}
		return des;
	}

	/**
	 * Creates {@link DeviceErrorDesc} from status definition with given source
	 * name.
	 */
	private static DeviceErrorDesc createDescription(StatusDefinition statusDef, String sourceName) {
		// Categories whose names are not known error flag codes are dropped, so a definition with
		// no matching category gets an empty flag set.
		Set<EnumErrorFlag> errorFlags = EnumSet.noneOf(EnumErrorFlag.class);
		for (Category cat : statusDef.getCategories()) {
			EnumErrorFlag errorFlag = EnumErrorFlag.getFromCode(cat.getName());
			if (errorFlag != null) {
				errorFlags.add(errorFlag);
			}
		}

		// Severity is translated through severityMap; an unmapped severity gives null.
		return new DeviceErrorDesc(statusDef.getName(), errorFlags, severityMap.get(statusDef.getSeverity()), sourceName);
	}

	/**
	 * Returns the error flags number as eight little-endian bytes. It returns null when there is
	 * no main measurement, when that measurement is missing, or when it is not numeric.
	 */
	private static <F extends AbstractFrameDescMBus> byte[] extractErrorFlagBytes(AbstractReadingData<F, ISemanticValue> data) {
		Measurement mainMeasurement = data.getMeasurementsCurrent(data.getMainMeasurementSource());
		if (mainMeasurement != null) {
			AbstractMeasurementData errorFlags = mainMeasurement.getMeasurement(errorFlagsUid);
			if (errorFlags != null && errorFlags.getType() == EnumDataType.NUMBER) {
				long value = ((MeasurementNumber) errorFlags).getValue().longValue();
				return longToBytes(value);
			}
		}
		else {
			return null;
		}
		return null;
	}

	/**
	 * Extracts the same way as the OPEN_METERING_ERROR branch: a decimal string goes through
	 * HexString, and a number keeps only its lowest byte.
	 */
	private static <F extends AbstractFrameDescMBus> byte[] extractApplicationErrorBytes(AbstractReadingData<F, ISemanticValue> data) {
		Measurement mainMeasurement = data.getMeasurementsCurrent(data.getMainMeasurementSource());
		if (mainMeasurement != null) {
			AbstractMeasurementData errorFlags = mainMeasurement.getMeasurement(applicationErrorReportUid);
			if (errorFlags != null && errorFlags.getType() == EnumDataType.STRING) {
				int value = Integer.parseInt(((MeasurementString) errorFlags).getValue());
				return new HexString(new int[] {value}).getByteArray();
			}
			else if (errorFlags != null && errorFlags.getType() == EnumDataType.NUMBER) {
				long value = ((MeasurementNumber) errorFlags).getValue().longValue();
				return new byte[] {(byte) value};
			}
		}
		return null;
	}

	/**
	 * Extracts the same way as the REAL_DATA_ALARM branch, narrowing the value to a byte. It
	 * returns null when the value is absent or of another type.
	 */
	private static <F extends AbstractFrameDescMBus> Byte extractModelVersion(AbstractReadingData<F, ISemanticValue> data) {
		Measurement mainMeasurement = data.getMeasurementsCurrent(data.getMainMeasurementSource());
		if (mainMeasurement != null) {
			AbstractMeasurementData model = mainMeasurement.getMeasurement(modelVersionUid);
			if (model != null && model.getType() == EnumDataType.STRING) {
				return (byte) Integer.parseInt(((MeasurementString) model).getValue());
			}
			else if (model != null && model.getType() == EnumDataType.NUMBER) {
				return (byte) ((MeasurementNumber) model).getValue().intValue();
			}
		}
		return null;
	}

}
