/*
 * Reads the sensor status mappings from an XML resource on the classpath through
 * XmlSerializerUtil. It can also turn them into SensorStatusSources keyed by name. Each public
 * method loads and parses the resource again on every call, and nothing is cached.
 */
package com.bridetra.metering.izar.modules.sensor.status.interpreter.mapping;

import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.SensorStatusMapping;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.SensorStatusSources;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusMappings;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusSource;
import com.bridetra.metering.izar.system.data.utils.XmlSerializerUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class loads a set of configured sensor reportCode mappings.
 *
 *
 */
public final class StatusMappingLoader {
    private static final Logger logger = LoggerFactory.getLogger(StatusMappingLoader.class);
    private static String resourcePath = "/config/status_mappings_v2r0.xml";

    private StatusMappingLoader() {

    }

    public static StatusMappings loadDefaultMappings() {
        return loadMappings("/config/status_mappings_v2r0.xml");
    }

    /**
     * Serializes the mappings to XML in memory and returns a stream over those bytes, so they can
     * be read back as if from a resource.
     */
    private static InputStream toInputStream(StatusMappings mappings) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        XmlSerializerUtil.write(mappings, os);
        return new ByteArrayInputStream(os.toByteArray());
    }

    private static StatusMappings loadMappings(String path) {
        // The resource is found relative to this class's loader, and try-with-resources closes the
        // stream after parsing. Only an IOException is logged and rethrown as the unchecked
        // StatusMappingException.
        try (InputStream is = StatusMappingLoader.class.getResourceAsStream(path)) {
            return XmlSerializerUtil.read(StatusMappings.class, is);
        } catch (IOException e) {
            logger.error("The default status mappings cannot be loaded.", e);
            throw new StatusMappingException("The default status mappings cannot be loaded.", e);
        }
    }

    /**
     * Because the resource is loaded again on each call, every caller gets its own new map.
     */
    public static Map<String, SensorStatusSources> getMappingsByName() {
        StatusMappings mappings = loadMappings("/config/status_mappings_v2r0.xml");
        return buildMappings(mappings);
    }

    /**
     * Each mapping gets one SensorStatusSources filled with all of its status sources, stored
     * under that object's name. If two mappings give the same name, HashMap.put keeps the later
     * one and drops the earlier.
     */
    private static Map<String, SensorStatusSources> buildMappings(StatusMappings mappings) {
        Map<String, SensorStatusSources> sourcesBySensorType = new HashMap<>();
        for (SensorStatusMapping mapping : mappings.getSensorStatusMappings()) {
            SensorStatusSources statusSources = new SensorStatusSources(mapping.getSensorType());
            for (StatusSource source : mapping.getStatusSources()) {
                statusSources.addStatusSource(source);
            }
            sourcesBySensorType.put(statusSources.getName(), statusSources);
        }
        return sourcesBySensorType;
    }

    @SuppressWarnings("serial")
    public static final class StatusMappingException extends RuntimeException {
        private static final long serialVersionUID = -6705866449299142656L;

        /**
         * Keeps the original cause, so its stack trace stays in the log and in whatever the caller
         * catches.
         */
        public StatusMappingException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
