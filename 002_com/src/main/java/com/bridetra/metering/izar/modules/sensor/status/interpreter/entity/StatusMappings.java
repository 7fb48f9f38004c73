package com.bridetra.metering.izar.modules.sensor.status.interpreter.entity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * The Instances of this class holds all the status mapping information.
 */
public class StatusMappings {
	/**
	 * Duplicate or null entries are logged here before the caller is told by an exception or a
	 * null return.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(StatusMappings.class);

	//interpreter mapping names
	public static final String CUSTOM_STATUS_MAPPING_NAME = "custom";
	
    //elements of the status mapping
    @Element(name = "customStatusMapping", type = StatusMapping.class)
	protected StatusMapping customStatusMapping = new StatusMapping();

    /**
     * Inline list: each entry appears directly under the root as a sensorStatusMapping element,
     * with no wrapping sensorStatusMappings element.
     */
    @ElementList(name = "sensorStatusMappings", entry = "sensorStatusMapping", type = SensorStatusMapping.class, inline = true)
	protected List<SensorStatusMapping> sensorStatusMappings = new ArrayList<>();

	public StatusMappings() {
		// default constructor for the simple framework
	}

	public StatusMapping getCustomStatusMapping() {
		return customStatusMapping;
	}

    /**
     * Read-only view of the live list, so later additions show through; add entries only via
     * addSensorStatusMapping, which keeps names unique.
     */
    public List<SensorStatusMapping> getSensorStatusMappings() {
        return Collections.unmodifiableList(this.sensorStatusMappings);
    }

	/**
	 * Matches names ignoring case and returns the first match, or null when no sensor mapping has
	 * that name.
	 */
	public SensorStatusMapping getSensorStatusMapping(String sensorTypeName) {
		for (SensorStatusMapping ssm : this.sensorStatusMappings) {
			if (ssm.getSensorTypeName().equalsIgnoreCase(sensorTypeName)) {
				return ssm;
			}
		}

		return null;
	}

	/**
	 * Retrieve the StatusMapping object with the given mapping name
	 * This can return a customStatusMapping from the main structure or sensor specific one from the sensor list of status mappings
	 * @param sensorTypeName the sensor type used as mapping identifier
	 * @return The status mapping with the given name or null if there is none available
	 */
	StatusMapping getStatusMapping(String sensorTypeName) {
        if (CUSTOM_STATUS_MAPPING_NAME.equalsIgnoreCase(sensorTypeName)) {
            return this.customStatusMapping;
		}
		return getSensorStatusMapping(sensorTypeName);
	}

    /**
	 * Add a new sensor status mapping
     * @param sensorStatusMapping mapping to be added
	 */
	public SensorStatusMapping addSensorStatusMapping(SensorStatusMapping sensorStatusMapping) throws NotUniqueException {
		for (SensorStatusMapping ssm : this.sensorStatusMappings) {
			if (ssm.getSensorTypeName().equalsIgnoreCase(sensorStatusMapping.getSensorTypeName())) {
				String errorMsg = "A sensor status mapping with the name " + sensorStatusMapping.getSensorTypeName()
						+ " is already defined. Status mapping " + sensorStatusMapping + " cannot be added.";
				LOG.warn(errorMsg);
				throw new NotUniqueException(errorMsg);
			}
		}

        this.sensorStatusMappings.add(sensorStatusMapping);
		return sensorStatusMapping;
	}

	/**
	 * Get the status source with the given sensor source type and status source name.
	 *
	 * @param sensorType the source sensor type of the interpretation information.
	 * @param statusSourceName the name of the status source.
     * @return the corresponding status source or null if not found.
	 */
	public StatusSource getStatusSource(String sensorType, String statusSourceName) {

		List<StatusSource> statusSources = getStatusSources(sensorType);

		for (StatusSource statusSource : statusSources) {
			if (statusSource.getName().equalsIgnoreCase(statusSourceName)) {
				return statusSource;
			}
		}

		return null;
	}

    /**
     * An unknown sensor type gives an empty list, so lookups built on this return null instead of
     * throwing.
     */
    protected List<StatusSource> getStatusSources(String sensorType) {
        if (CUSTOM_STATUS_MAPPING_NAME.equalsIgnoreCase(sensorType)) {
            //search in custom status mapping
            return getCustomStatusMapping().getStatusSources();
        } else {
            //search in specific mapping of sensor types
            for (SensorStatusMapping ssm : getSensorStatusMappings()) {
                if (ssm.getSensorTypeName().equalsIgnoreCase(sensorType)) {
                    return ssm.getStatusSources();
                }
            }
        }

        return Collections.emptyList();
    }

    /**
	 * Add a new status mapping
	 *
	 * @param sensorType the sensor type to add the status source.
	 * @param statusSource status source that should be added.
     * @return the added status source.
	 */
	public StatusSource addStatusSource(String sensorType, StatusSource statusSource) throws NotUniqueException {
		if (statusSource == null) {
			LOG.error("A null status source cannot be added.");
			return null;
		}

		// Uniqueness is checked only within this sensor type, ignoring case; the same source name
		// may exist under other sensor types.
		StatusSource existingStatusSource = this.getStatusSource(sensorType, statusSource.getName());
		if (existingStatusSource != null) {
			String errorMsg = "A status source with the name " + existingStatusSource.getName()
					+ " is already defined. Status source " + sensorType + " cannot be added.";
			LOG.warn(errorMsg);
			throw new NotUniqueException(errorMsg);
		}

		StatusMapping statusMapping = getStatusMapping(sensorType);
		if (statusMapping == null) {
			LOG.error("The status mapping to add the status source is not defined.");
			throw new IllegalArgumentException("The status mapping to add the status source is not defined.");
		}
		statusMapping.addStatusSource(statusSource);

        return statusSource;
	}

	/**
	 * Update the status source.
	 * 
	 * @param sensorType the sensor type to add the status source.
	 * @param statusSource status source that should be added.
     * @return the added status source.
	 */
	public StatusSource updateStatusSource(String sensorType, StatusSource statusSource) {
		if (statusSource == null) {
			throw new IllegalArgumentException("A null status source cannot be updated.");
		}

		StatusMapping statusMapping = getStatusMapping(sensorType);
		if (statusMapping == null) {
			throw new IllegalArgumentException("The status mapping to update the status source is not defined.");
		}
		StatusSource existingStatusSource = this.getStatusSource(sensorType, statusSource.getName());
		if (existingStatusSource != null) {
			statusMapping.removeStatusSource(existingStatusSource);
		}

		statusMapping.addStatusSource(statusSource);

		return statusSource;
	}

	/**
	 * Remove the status mapping with the given name from the sensor type mapping.
	 *
	 * @param sensorType the sensor type to remove the status source.
	 * @param statusSourceName the name of the status source to remove.
	 */
	public void removeStatusSource(String sensorType, String statusSourceName) {

        StatusSource statusSource = getStatusSource(sensorType, statusSourceName);
		if (statusSource != null) {
            StatusMapping statusMapping = getStatusMapping(sensorType);
            statusMapping.removeStatusSource(statusSource);
        } else {
            LOG.warn("The status source with the name {} is not defined. It cannot be removed.", statusSourceName);
        }
	}

	/**
	 * Get the status definition with the given sensor, status source and status definition name.
	 *
	 * @param sensorType the sensor type of the status definition.
	 * @param statusSourceName the name of the status source.
	 * @param statusDefinitionName the name of the status definition.
     * @return the corresponding status definition or null if not found.
	 */
	public StatusDefinition getStatusDefinition(String sensorType, String statusSourceName, String statusDefinitionName) {

		// Checked before the source lookup so that a null or empty name returns null without
		// searching.
		if (statusDefinitionName == null || statusDefinitionName.isEmpty()) {
			LOG.warn("Status definition name is not specified.");
			return null;
		}

		StatusSource statusSource = getStatusSource(sensorType, statusSourceName);
		if (statusSource == null) {
			return null;
		}
		// getStatusDefs lists parallel definitions before exclusive ones, so a parallel definition
		// wins when both kinds share the name.
		for (StatusDefinition statusDef : statusSource.getStatusDefs()) {
			if (statusDefinitionName.equalsIgnoreCase(statusDef.getName())) {
				return statusDef;
			}
		}

		return null;
	}

	/**
	 * get the set of unique status definition names of all status mappings
	 *
	 * @return set of status definition names.
	 */
	public Set<String> getStatusDefinitionNames() {
        Set<String> statusDefinitionNames = new HashSet<>();

		// add all status definition from the custom mapping
		Set<String> customStatusDefs = this.customStatusMapping.getStatusDefinitionNames();

        statusDefinitionNames.addAll(customStatusDefs);

        //add all status definitions from all mappings to the result
        //use a set to avoid duplicates, e.g because a definition is used in different mappings
        for (StatusMapping mapping : this.sensorStatusMappings) {
            Set<String> statusDefs = mapping.getStatusDefinitionNames();
            statusDefinitionNames.addAll(statusDefs);
        }

		return statusDefinitionNames;
	}

	/**
	 * Add a new status definition to the status mapping.
	 *
	 * @param sensorType           The sensor type to add the status definition.
	 * @param statusSourceName     The name of the status source to add the status definition.
	 * @param statusDefinitionType The type of the status definition to add the status definition. If the status definition
	 *                             type is not defined the status definition cannot be added.
	 * @param statusDefinition     the status definition to add.
     * @return the added status definition
	 */
	public StatusDefinition addStatusDefinition(String sensorType, String statusSourceName,
                                                StatusSource.StatusDefinitionType statusDefinitionType, StatusDefinition statusDefinition) throws NotUniqueException {

		if (statusDefinitionType == null) {
			throw new IllegalArgumentException("Status definition type is not defined. Status definition update not possible.");
		}

		if (statusDefinition == null) {
			LOG.error("A null status definition cannot be added.");
			throw new IllegalArgumentException("A null status definition cannot be added.");
		}

		StatusSource statusSource = getStatusSource(sensorType, statusSourceName);
		if (statusSource == null) {
			LOG.error("The status source to add the status definition is not defined.");
			throw new IllegalArgumentException("The status source to add the status definition is not defined.");
		}

		// Any type other than PARALLEL is treated as EXCLUSIVE.
		if (statusDefinitionType == StatusSource.StatusDefinitionType.PARALLEL) {
			StatusDefinition parallelStatusDefinition = getParallelStatusDefinition(sensorType, statusSourceName, statusDefinition.getName());

			if (parallelStatusDefinition != null) {
				String errorMsg = "A parallel status definition with the name " + parallelStatusDefinition.getName()
						+ " is already defined. Status definition " + statusDefinition + " cannot be added.";

				LOG.warn(errorMsg);

				throw new NotUniqueException(errorMsg);
			}

			statusSource.addParallelStatusDef(statusDefinition);
		} else {
			StatusDefinition exclusiveStatusDefinition = getExclusiveStatusDefinition(sensorType, statusSourceName, statusDefinition.getName());

			if (exclusiveStatusDefinition != null) {
				String errorMsg = "A exclusive status definition with the name "	+ exclusiveStatusDefinition.getName()
						+ " is already defined. Status definition " + statusDefinition	+ " cannot be added.";

				LOG.warn(errorMsg);

				throw new NotUniqueException(errorMsg);
			}

			statusSource.addExclusiveStatusDef(statusDefinition);
		}

        return statusDefinition;
	}

	/**
	 * Update the status definition.
	 *
	 * @param sensorType           The sensor type to update the status definition.
	 * @param statusSourceName     The name of the status source to update the status definition.
	 * @param statusDefinitionType The type of the status definition to update. If the status definition
	 *                             type is not defined the status definition cannot be updated.
	 * @param newStatusDefinition  the status definition to update.
     * @return the updated status definition.
	 */
	public StatusDefinition updateStatusDefinition(String sensorType, String statusSourceName,
                                                   StatusSource.StatusDefinitionType statusDefinitionType, StatusDefinition newStatusDefinition) {

		if (statusDefinitionType == null) {
			throw new IllegalArgumentException("Status definition type is not defined. Status definition update not possible.");
		}

		if (newStatusDefinition == null) {
			throw new IllegalArgumentException("The status definition that should be updated is null. Update not possible.");
		}

		StatusSource statusSource = getStatusSource(sensorType, statusSourceName);
		if (statusSource == null) {
			throw new IllegalArgumentException("The status source to update the status definition is not defined.");
		}
		// A null or empty name finds nothing, so nothing is removed and the new definition is only
		// added.
		StatusDefinition existingStatusDef = this.getStatusDefinition(sensorType, statusSourceName, newStatusDefinition.getName());
		if (existingStatusDef != null) {
			statusSource.removeStatusDef(existingStatusDef);
		}

		if (statusDefinitionType == StatusSource.StatusDefinitionType.PARALLEL) {
			statusSource.addParallelStatusDef(newStatusDefinition);
		} else {
			statusSource.addExclusiveStatusDef(newStatusDefinition);
		}

        return newStatusDefinition;
	}

	/**
	 * Removes the status definition with the given name for the given sensor type.
	 *
	 * @param sensorType the source sensor type to remove the status definition.
	 * @param statusSourceName the name of the status source from which the status definition should be removed.
	 * @param statusDefinitionName the name of the status definition.
	 */
	public void removeStatusDefinition(String sensorType, String statusSourceName, String statusDefinitionName) {

        StatusDefinition statusDefinition = this.getStatusDefinition(sensorType, statusSourceName, statusDefinitionName);
		if (statusDefinition != null) {
            StatusSource statusSource = getStatusSource(sensorType, statusSourceName);
            statusSource.removeStatusDef(statusDefinition);
        } else {
            LOG.warn("The status definition with the name {} is not defined. It cannot be removed.", statusDefinitionName);
        }
	}

	/**
	 * Get the parallel status definitions of the status source for the given sensorType
	 *
	 * @param sensorType the sensor type to search for the status definitions.
	 * @param statusSourceName the status source to search for the status definitions.
     * @return the list of parallel status definitions that is mapped to the given sensor type and status source
	 */
	public List<StatusDefinition> getParallelStatusDefinitions(String sensorType, String statusSourceName) {
        StatusSource statusSource = getStatusSource(sensorType, statusSourceName);

        if (statusSource != null) {
            return statusSource.getParallelStatusDefs();
        }

		return Collections.emptyList();
	}

    /**
     * Get the parallel status definition with the given name that is mapped to the given sensorType and
     * status source
     *
     * @param sensorType         the sensor type to search for the status definitions.
     * @param statusSourceName   the status source to search for the status definitions.
     * @param statusDefinitionName the status definition name to be searched
     * @return the status definition if found, null otherwise
     */
	public StatusDefinition getParallelStatusDefinition(String sensorType, String statusSourceName, String statusDefinitionName) {
        StatusSource statusSource = getStatusSource(sensorType, statusSourceName);

        if (statusSource != null) {
            List<StatusDefinition> parallelStatusDefinitions = statusSource.getParallelStatusDefs();
            for (StatusDefinition statusDefinition : parallelStatusDefinitions) {
                if (statusDefinition.getName().equalsIgnoreCase(statusDefinitionName)) {
                    return statusDefinition;
                }
            }
        }

		return null;
	}

	/**
	 * get the exclusive status definitions
     * @param sensorType the sensor type to search for the status definitions.
     * @param statusSourceName the status source to search for the status definitions.
     * @return the list of fitting status definitions
	 */
	public List<StatusDefinition> getExclusiveStatusDefinitions(String sensorType, String statusSourceName) {
        StatusSource statusSource = getStatusSource(sensorType, statusSourceName);

        if (statusSource != null) {
            return statusSource.getExclusiveStatusDefs();
        }

        return Collections.emptyList();
    }

    /**
     * Get the exclusive status definition with the given name that is mapped to the given sensorType and
     * status source
     *
     * @param sensorType         the sensor type to search for the status definitions.
     * @param statusSourceName   the status source to search for the status definitions.
     * @param statusDefinitionName the status definition name to be searched
     * @return the status definition if found, null otherwise
     */
    public StatusDefinition getExclusiveStatusDefinition(String sensorType, String statusSourceName, String statusDefinitionName) {
        StatusSource statusSource = getStatusSource(sensorType, statusSourceName);

        if (statusSource != null) {
            List<StatusDefinition> statusDefinitions = statusSource.getExclusiveStatusDefs();
            for (StatusDefinition statusDefinition : statusDefinitions) {
                if (statusDefinition.getName().equalsIgnoreCase(statusDefinitionName)) {
                    return statusDefinition;
                }
            }
        }

        return null;
	}

	/**
	 * get the set of unique category names of all status mappings
	 *
	 * @return unmodifiable set of category names.
	 */
	public Set<String> getCategoryNames() {
        Set<String> categoryNames = new HashSet<>();

		for (SensorStatusMapping mapping : this.sensorStatusMappings) {
			for (StatusSource statusSource : mapping.getStatusSources()) {
				Set<String> moduleCategoryNames = statusSource.getCategoryNames();
                categoryNames.addAll(moduleCategoryNames);
			}
		}

		// add the categories of the custom status mapping
        for (StatusSource statusSource : this.customStatusMapping.getStatusSources()) {
            Set<String> moduleCategoryNames = statusSource.getCategoryNames();
            categoryNames.addAll(moduleCategoryNames);
        }

        return Collections.unmodifiableSet(categoryNames);
	}

	/**
	 * Uses the same two fields as equals. Lists compare in order, so the same sensor mappings in a
	 * different order are not equal.
	 */
	@Override
	public int hashCode() {
		int hash = 7;
        hash = 17 * hash + Objects.hashCode(this.customStatusMapping);
		hash = 17 * hash + Objects.hashCode(this.sensorStatusMappings);
		return hash;
	}

    @Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}

        StatusMappings other = (StatusMappings) obj;
		if (!Objects.equals(this.customStatusMapping, other.customStatusMapping)) {
			return false;
		}
		if (!Objects.equals(this.sensorStatusMappings, other.sensorStatusMappings)) {
			return false;
		}
		return true;
	}

	@Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("StatusMappings{");
        sb.append("customStatusMapping=").append(customStatusMapping);
        sb.append(", sensorStatusMappings=").append(sensorStatusMappings);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Exception thrown when there is an attempt to add a module, status source or status definition with name already in the status mapping.
     */
	public static class NotUniqueException extends Exception {
       private static final long serialVersionUID = 644072417677998917L;
		
        private NotUniqueException(String msg) {
            super(msg);
        }
	}

}
