package com.bridetra.metering.izar.modules.sensor.status.interpreter.control;

import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusDefinition;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusSource;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The source rules object defines the rules that can be used for interpreting a status bit container for a specific sensor.
 * 
 *
 */
public final class SourceStatusRules {
    private static final Map<String, StatusSource> sourcesByName = new HashMap<>();

    private final String statusName;
    private final StatusSource source;
    private final StatusFlagMatcher matcher = new StatusFlagMatcher();

    /**
     * Creates the source rules based on the given sensor type and the name of the reportCode source within the
     * sensor specific source. 
     * @param sensorType Sensor type of the rule definitions to use.
     * @param statusSourceName Name of the sensor specific status source within the given sensor statuses.
     */
    public SourceStatusRules(String sensorType, String statusSourceName) {
        super();

        // statusName holds the sensor type. source is null when statusSourceName has no entry in
        // sourcesByName.
        this.statusName = sensorType;
        this.source = sourcesByName.get(statusSourceName);
    }

    /**
     * Without a source there is nothing to match against, so the result is an empty list.
     * Otherwise the sensor type is matched against the definition values.
     */
    private List<StatusDefinition> findMatches() {
        if (this.source == null) {
            return Collections.emptyList();
        } else {
            return StatusFlagMatcher.matchFlags(statusName, source);
        }
    }
}
