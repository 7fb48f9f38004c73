package com.bridetra.metering.izar.modules.sensor.status.interpreter.mapping;

import com.bridetra.metering.izar.modules.sensor.status.interpreter.control.ManufacturerStatusByte;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.control.SourceStatusRules;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.control.lora.LoraMeterAlarmFlags;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.control.lora.LoraMiuAlarmFlags;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.control.prios.ErrorStatus;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.control.prios.PriosFrameStatus;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.control.fixed.FixedByteStatus;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.control.mbus.BridetraMeteringStatusByte;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.control.mbus.MbusErrorFlags;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.control.mbus.MbusErrorReport;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.control.mbus.MbusStatusByte;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.SensorStatusMapping;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.SensorStatusSources;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusDefinition;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusMappings;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusSource;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusSourceCatalog;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class can be used to decode a located reportCode based on a configured sensor status mapping.
 * The mapping is determined by the sensor type.
 * 
 *
 */
public class StatusInterpreter {
    private static final Logger logger = LoggerFactory.getLogger(StatusInterpreter.class);
    
    /**
     * Resolved once in the constructor and never updated afterwards; the frame factories pass them
     * on as they are.
     */
    private final StatusSource izarFrameSource;
    private final StatusSource scrFrameSource;
    private final StatusSource rs232FrameSource;
    private final StatusSource alarmFrameSource;
    
    /**
     * Keyed by the name of each built SensorStatusSources and filled only in the constructor.
     */
    private final Map<String, SensorStatusSources> sourcesByName = new HashMap<>();
    /**
     * Union of the definition names of all mappings, so a name used by several sensor types is
     * kept once.
     */
    private final Set<String> knownStatusNames = new HashSet<>();
    
    /**
     * Builds the per-sensor lookup from the given mappings first, then resolves the fixed frame
     * sources from it.
     */
    public StatusInterpreter(StatusMappings mappings) {
        for (SensorStatusMapping mapping : mappings.getSensorStatusMappings()) {
            SensorStatusSources statusSources = new SensorStatusSources(mapping.getSensorType());
            for (StatusSource source : mapping.getStatusSources()) {
                statusSources.addStatusSource(source);
            }
            // A later mapping whose sources carry the same name replaces the earlier entry.
            sourcesByName.put(statusSources.getName(), statusSources);
            knownStatusNames.addAll(mapping.getDefinitionNames());
        }
        // Must run after the loop, because resolveSource reads sourcesByName; resolving earlier
        // would always fall back to the catalog.
        izarFrameSource = resolveSource("izar", StatusSource.Name.PRIOS_FRAME);
        scrFrameSource = resolveSource("scr", StatusSource.Name.PRIOS_SCR_FRAME);
        // The rs232 and ehz_alarmframe sensor types both use the
        // REAL_DATA_ERROR_REPORT_FRAME_STATUS source, each taken from its own sensor type.
        rs232FrameSource = resolveSource("rs232", StatusSource.Name.REAL_DATA_ERROR_REPORT_FRAME_STATUS);
        alarmFrameSource = resolveSource("ehz_alarmframe", StatusSource.Name.REAL_DATA_ERROR_REPORT_FRAME_STATUS);
    }
    
    /**
     * The catalog is consulted only when the sensor type has no mapping at all. If the type is
     * mapped, its own lookup result is returned as is, even when it lacks the named source.
     */
    private StatusSource resolveSource(String sensorType, StatusSource.Name statusSourceName) {
        SensorStatusSources statusSources = sourcesByName.get(sensorType);
        if (statusSources == null) {
            return StatusSourceCatalog.findSource(sensorType, statusSourceName);
        } else {
            return statusSources.getStatusSource(statusSourceName);
        }
    }

    /**
     * Returns null for a name that has no mapping.
     */
    public final SensorStatusSources getMapping(String name) {
        return sourcesByName.get(name);
    }
    
    /**
     * Returns a copy, so callers cannot change the known names.
     */
    private Set<String> copyKnownNames() {
        return new HashSet<>(knownStatusNames);
    }
    
    /**
     * Collects the names of all exclusive and parallel definitions of one source of one sensor
     * type. The result is an empty set when the source name is null or when the type or source is
     * not mapped. The enum is looked up by its lower-cased toString(); with the default toString,
     * PRIOS_FRAME becomes "prios_frame".
     */
    private Set<String> getNamesForSource(String name, StatusSource.Name statusSourceName) {
        if (statusSourceName == null) {
            return Collections.emptySet();
        }
        
        String statusSourceSelector = statusSourceName.toString().toLowerCase();
        SensorStatusSources statusSources = sourcesByName.get(name);
        if (statusSources != null) {
            StatusSource statusSource = statusSources.getStatusSource(statusSourceSelector);
            if (statusSource != null) {
                Set<String> result = new HashSet<>();
                for (StatusDefinition definition : statusSource.getExclusiveDefinitions()) {
                    result.add(definition.getName());
                }
                for (StatusDefinition definition : statusSource.getParallelDefinitions()) {
                    result.add(definition.getName());
                }
                return result;
            }
        }
        
        return Collections.emptySet();
    }
    
    /**
     * Same as getNamesForSource, but the source name is given as a string and is used without
     * lower-casing.
     */
    private Set<String> getNamesForSourceName(String name, String statusSourceName) {
        SensorStatusSources statusSources = sourcesByName.get(name);
        if (statusSources != null) {
            StatusSource statusSource = statusSources.getStatusSource(statusSourceName);
            if (statusSource != null) {
                Set<String> result = new HashSet<>();
                for (StatusDefinition definition : statusSource.getExclusiveDefinitions()) {
                    result.add(definition.getName());
                }
                for (StatusDefinition definition : statusSource.getParallelDefinitions()) {
                    result.add(definition.getName());
                }
                return result;
            }
        }
        return Collections.emptySet();
    }
    
    private static SourceStatusRules createSourceRules(String sourceName, String statusSourceName) {
        return new SourceStatusRules(sourceName, statusSourceName);
    }

    // -------------------------------------------------------------------------------------------
    // Factory methods based on sensor status sources
    // -------------------------------------------------------------------------------------------
    
    public static ManufacturerStatusByte createManufacturerStatus(byte[] data, SensorStatusSources statusSources) {
        // The static factories forward their arguments unchanged to the status constructors and
        // need no interpreter instance.
        return new ManufacturerStatusByte(data, statusSources);
    }

    public static MbusStatusByte createMbusStatus(byte data, SensorStatusSources statusSources) {
        return new MbusStatusByte(data, statusSources);
    }

    public static BridetraMeteringStatusByte createBridetraMeteringStatus(byte data, SensorStatusSources statusSources) {
        return new BridetraMeteringStatusByte(data, statusSources);
    }
    
    // -------------------------------------------------------------------------------------------
    // Factory methods for specific MBUS frames
    // -------------------------------------------------------------------------------------------
    public static MbusErrorFlags createMbusRecord(byte[] data, SensorStatusSources statusSources) {
        return new MbusErrorFlags(data, statusSources);
    }
    
    public static MbusErrorReport createMbusFrame(byte[] data, SensorStatusSources statusSources) {
        return new MbusErrorReport(data, statusSources);
    }
    
    // -------------------------------------------------------------------------------------------
    // Factory methods for specific MIU status frames
    // -------------------------------------------------------------------------------------------
    /**
     * Creates a status without any source configuration.
     * @param data Sequence of bytes containing the reportCode information to check and to decode.
     */
    private static LoraMiuAlarmFlags createPlainStatus(byte[] data) {
        return new LoraMiuAlarmFlags(data);
    }

    /**
     * Creates a reportCode based on the passed data and the passed status sources.
     * @param data Sequence of bytes containing the reportCode information to check and to decode.
     * @param statusSources Status sources to be used for reportCode interpretation.
     */
    public static LoraMiuAlarmFlags createStatus(byte[] data, SensorStatusSources statusSources) {
        return new LoraMiuAlarmFlags(data, statusSources);
    }
    
    // -------------------------------------------------------------------------------------------
    // Factory methods for specific LORA meter status frames
    // -------------------------------------------------------------------------------------------
    private static LoraMeterAlarmFlags createStatusRecord(byte[] data, SensorStatusSources statusSources) {
        return new LoraMeterAlarmFlags(data, statusSources);
    }
    
    public static LoraMeterAlarmFlags createSourcedStatusRecord(byte[] data, SensorStatusSources statusSources, StatusSource packetStatusSource) {
        // The packet status source is passed in next to the sensor sources rather than looked up
        // from them.
        return new LoraMeterAlarmFlags(data, statusSources, packetStatusSource);
    }
    
    // -------------------------------------------------------------------------------------------
    // Factory methods for specific IZAR frames
    // -------------------------------------------------------------------------------------------
    public final PriosFrameStatus createFrameStatus(byte[] data) {
        // Always uses the source resolved for the izar sensor type at construction and ignores any
        // per-sensor configuration.
        return new PriosFrameStatus(izarFrameSource, data);
    }
    
    /**
     * Creates the reportCode for the passed data and uses the configured prios_frame source if it exists inside the status sources.
     * As a fallback the default prios frame source is used if no prios frame source is defined.
     * @param data the data to extract the reportCode from.
     * @param statusSources provides the source definitions for decoding.
     * @return the representation of the farame status.
     */
    public final PriosFrameStatus createPriosFrameStatus(byte[] data, SensorStatusSources statusSources) {
        // A null statusSources, or one without a "prios_frame" entry, falls back to the izar frame
        // source.
        if (statusSources != null && statusSources.getStatusSource("prios_frame") != null) {
            return new PriosFrameStatus(statusSources, data);
        } else {
            return createFrameStatus(data);
        }
    }
    
    /**
     * Creates the status of the passed byte based on the configured SCR frame source.
     * @param data byte to interpret.
     * @return The reportCode of the passed byte.
     */
    public final ErrorStatus createScrStatus(byte data) {
        return new ErrorStatus(scrFrameSource, data);
    }
    
    /**
     * Creates a frame reportCode based on a known module type.
     * @param type Module type byte that indicates the source of the frame.
     * @param data Bytes of the frame to check and decode.
     */
    public final FixedByteStatus createModuleStatus(byte type, byte[] data) {
        // The type byte is signed: case -118 is unsigned 0x8A (138), and 96 to 100 are 0x60 to
        // 0x64.
        switch (type) {
            case -118:
                return new FixedByteStatus(type, data, alarmFrameSource);
            case 96:
            case 97:
            case 98:
            case 99:
            case 100:
                return new FixedByteStatus(type, data, rs232FrameSource);
            default:
                // An unknown type still returns a status object, built without a source, and only
                // logs a warning instead of throwing.
                logger.warn("The passed mudule type {} is not known. Status cannot be determined.", type);
                return new FixedByteStatus(type, data);
        }
    }
}
