/*
 * Picks status definitions from a status source by comparing each definition's value with a given
 * name, without looking at any status bits. Every parallel definition whose value equals the name
 * is kept, in list order. Then only the first exclusive definition with an equal value is added.
 */
package com.bridetra.metering.izar.modules.sensor.status.interpreter.control;

import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusDefinition;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a simple reportCode flag matcher. It selects the status definitions whose value equals the passed name;
 * of the exclusive definitions only the first match is taken.
 *
 *
 */
public class StatusFlagMatcher {
    private static final Logger logger = LoggerFactory.getLogger(StatusFlagMatcher.class);

    /**
     * Returns an empty list for a null or empty name, a null source, or a source with no
     * definitions. Calling equals on the name means a definition with a null value just fails to
     * match. Example: name "a", parallel values a, b, a and exclusive values a, a give three
     * results: the two parallel "a" entries, then the first exclusive "a".
     */
    public static List<StatusDefinition> matchFlags(String name, StatusSource source) {
        if (name == null || name.isEmpty()) {
            return Collections.emptyList();
        } else if (source == null) {
            logger.warn("There are is status source definition for the status {}", name);
            return Collections.emptyList();
        } else {
            List<StatusDefinition> parallel = source.getParallelDefinitions();
            List<StatusDefinition> exclusive = source.getExclusiveDefinitions();

            if (parallel.isEmpty() && exclusive.isEmpty()) {
                return Collections.emptyList();
            }

            List<StatusDefinition> result = new ArrayList<>();

            for (StatusDefinition statusDefinition : parallel) {
                if (name.equals(statusDefinition.getValue())) {
                    result.add(statusDefinition);
                }
            }

            for (StatusDefinition statusDefinition : exclusive) {
                if (name.equals(statusDefinition.getValue())) {
                    result.add(statusDefinition);
                    // Stopping here keeps at most one exclusive definition in the result.
                    break;
                }
            }

            return result;
        }
    }
}
