package com.bridetra.metering.izar.modules.sensor.status.interpreter.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.bridetra.metering.izar.module.internal.utils.settings.LegacySettings;

/**
 * Represents a collection of status mappings including a custom status mapping and all mappings for supported sensors
 * supported by this status interpreter.
 * 
 */
public class StatusMappings implements LegacySettings {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(StatusMappings.class);

	/**
	 * Name of the custom status mapping.
	 */
	private static String customMappingName = "custom";

	/**
	 * The status mapping that is used for the sensor type name "custom".
	 */
	@Element(name = "customStatusMapping", type = StatusMapping.class)
	private StatusMapping customStatusMapping = new StatusMapping();

	/**
	 * Contains all configured status mappings for all supported sensors.
	 */
	@ElementList(name = "sensorStatusMappings", entry = "sensorStatusMapping", type = SensorStatusMapping.class, inline = true)
	private Set<SensorStatusMapping> sensorStatusMappings = new HashSet<SensorStatusMapping>();

	/**
	 * Gets the custom status mapping.
	 *
	 * @return the custom status mapping
	 */
	@SuppressWarnings("unused")
	private StatusMapping getCustomStatusMapping() {
		return customStatusMapping;
	}

	/**
	 * Gets a list of all sensor status mappings.
	 *
	 * @return) list of all available sensor status mappings
	 */
	public final List<SensorStatusMapping> getSensorStatusMappings() {
		// Returns a snapshot copy, so callers may iterate while mappings are added or removed. The
		// order follows the HashSet and is unspecified.
		return Collections.unmodifiableList(new ArrayList<SensorStatusMapping>(sensorStatusMappings));
	}

	/**
	 * Gets a status mapping specific to the given sensor type. If no mapping for the given sensor type can be found,
	 * <code>null</code> is returned.
	 *
	 * @param sensorTypeName
	 *            the sensor type name for which the status mapping is given
	 * @return a mapping specific to the given sensor type or <code>null</code>
	 */
	@SuppressWarnings("null")
	private SensorStatusMapping findSensorStatusMapping(String sensorTypeName) {

		// A linear scan is needed because matching is case-insensitive, while the set hashes a
		// mapping by its exact sensor type. The first match is returned; addSensorStatusMapping
		// rejects a second mapping whose name differs only in case.
		for (SensorStatusMapping statusMapping : sensorStatusMappings) {
			if (statusMapping.getSensorType().equalsIgnoreCase(sensorTypeName)) {
				return statusMapping;
			}
		}

		return null;
	}

	/**
	 * Gets a status mapping that is specific to the given sensor type. For the name "custom" the custom status mapping
	 * is returned. The resulting status mapping is not cloned, i.e. any changes result in changes of the current status
	 * mappings.
	 *
	 * @param sensorTypeName
	 *            the specified sensor type name
	 * @return the status mapping specific to the given sensor type, the custom status mapping or <code>null</code> if
	 *         no matching status mapping could be found
	 */
	@SuppressWarnings("unused")
	private StatusMapping findStatusMapping(String sensorTypeName) {
		// "custom" in any letter case selects the separate custom mapping, never a sensor mapping.
		if ("custom".equalsIgnoreCase(sensorTypeName)) {
			return customStatusMapping;
		}
		return findSensorStatusMapping(sensorTypeName);
	}

	/**
	 * Adds the given sensor status mapping to the module configuration. If a mapping with the same name already exist,
	 * the given status mapping is not added.
	 *
	 * @param sensorStatusMapping
	 *            the sensor status mapping to add
	 * @return the added mapping or <code>null</code> if the given sensor status mapping could not be added
	 * @throws StatusMappingException
	 *             if the given sensor status mapping cannot be added because a mapping with the same name already
	 *             exist
	 */
	@SuppressWarnings("unused")
	public final SensorStatusMapping addSensorStatusMapping(SensorStatusMapping sensorStatusMapping) throws StatusMappingException {
		// A null or empty type and the reserved name "custom" are rejected by logging and
		// returning null. Only a duplicate name throws.
		if (sensorStatusMapping.getSensorType() == null || sensorStatusMapping.getSensorType().isEmpty()) {
			LOGGER.error("A sensor status mapping without sensor type name cannot be added.");
			return null;
		} else if ("custom".equalsIgnoreCase(sensorStatusMapping.getSensorType())) {
			LOGGER.error("A sensor status mapping with the name {} cannot be added.", customMappingName);
			return null;
		}

		// The duplicate check is case-insensitive, so "ABC" and "abc" clash. The HashSet alone
		// would accept both, since the hash uses the exact text.
		for (SensorStatusMapping statusMapping : sensorStatusMappings) {
			if (statusMapping.getSensorType().equalsIgnoreCase(sensorStatusMapping.getSensorType())) {
				String msg = "A sensor status mapping with the name " + sensorStatusMapping.getSensorType() + " is already defined. Status mapping " + sensorStatusMapping + " cannot be added.";
				LOGGER.warn(msg);
				throw new StatusMappingException(msg);
			}
		}
		// The given object itself is stored, not a copy, so later changes to it change this
		// configuration.
		sensorStatusMappings.add(sensorStatusMapping);
		return sensorStatusMapping;
	}

	/**
	 * Removes the given sensor status/issue mapping from the configuration.
	 *
	 * @param sensorTypeName
	 *            the name of the sensor status mapping to remove. May not be <code>null</code>.
	 */
	@SuppressWarnings("unused")
	private void removeSensorStatusMapping(String sensorTypeName) {
		// Every rejection here is logged and the call returns without throwing. The custom mapping
		// can never be removed.
		if (sensorTypeName == null) {
			LOGGER.error("The sensor type name is null. Null cannot be removed.");
			return;
		} else if ("custom".equalsIgnoreCase(sensorTypeName)) {
			LOGGER.error("Custom status mapping cannot be removed.");
			return;
		}
		SensorStatusMapping mapping = findSensorStatusMapping(sensorTypeName);
		if (mapping == null) {
			LOGGER.error("A sensor status mapping with the name {} does not exist.",sensorTypeName);
			return;
		}
		// Removes the instance that was found, which equals itself, so it is located in the set.
		sensorStatusMappings.remove(mapping);
	}

	/**
	 * Finds the status issue/source with the given name in the given status mapping.
	 *
	 * @param sensorTypeName
	 *            the sensor type name to find the status mapping. The search is case insensitive.
	 * @param statusSourceName
	 *            the specified status source name. The search is case insensitive.
	 * @return the found status source or <code>null</code> if the status source is not contained in the status mapping
	 */
	private StatusSource findStatusSource(String sensorTypeName, String statusSourceName) {

		// Stays empty when no mapping matches, and the method then returns null.
		Collection<StatusSource> sources = Collections.emptyList();

		if (!"custom".equalsIgnoreCase(sensorTypeName)) {

			// Iterates a snapshot, and the first case-insensitive type match wins.
			for (SensorStatusMapping sensorStatusMapping : getSensorStatusMappings()) {
				if (sensorStatusMapping.getSensorType().equalsIgnoreCase(sensorTypeName)) {
					sources = sensorStatusMapping.getStatusSources();
					break;
				}
			}
		} else {
			sources = customStatusMapping.getStatusSources();
		}

		// Source names are matched case-insensitively here, unlike the exact-name keys inside
		// StatusSourceCollection.
		for (StatusSource statusSource : sources) {
			if (statusSource.getName().equalsIgnoreCase(statusSourceName)) {
				return statusSource;
			}
		}

		return null;
	}

	/**
	 * Gets a list of all available status issues/source for a given status mapping type.
	 *
	 * @param sensorTypeName
	 *            the sensor type name for which the status issues/source should be found. The search is case
	 *            insensitive.
	 * @return the list with all available status issue/sources. If no status sources exist for the given status
	 *         mapping, an empty list is returned.
	 */
	@SuppressWarnings("unused")
	private Collection<StatusSource> getStatusSources(String sensorTypeName) {

		// Returns a read-only view of the live sources, or an empty list for an unknown type.
		if ("custom".equalsIgnoreCase(sensorTypeName)) {
			return customStatusMapping.getStatusSources();
		} else {

			for (SensorStatusMapping sensorStatusMapping : getSensorStatusMappings()) {
				if (sensorStatusMapping.getSensorType().equalsIgnoreCase(sensorTypeName)) {
					return sensorStatusMapping.getStatusSources();
				}
			}
		}
		return Collections.emptyList();
	}

	/**
	 * Adds the given status issue/source to the given status mapping. If a status source with the same name already
	 * exists in the given status mapping, the status source is not added!
	 *
	 * @param sensorTypeName
	 *            the sensor type name to which the status source should be added
	 * @param statusSource
	 *            the status source to add
	 * @return the status source that was added to the given status mapping or <code>null</code> if the status source
	 *         could not be added
	 * @throws StatusMappingException
	 *             if the status source cannot be added because a status source with the same name already exists
	 *             in the given mapping
	 */
	@SuppressWarnings("unused")
	private StatusSource addStatusSource(String sensorTypeName, StatusSource statusSource) throws StatusMappingException {
		// A null source is logged and gives null, while a name clash throws.
		if (statusSource == null) {
			LOGGER.error("A null status source cannot be added.");
			return null;
		}

		// The case-insensitive check runs first because the collection keys by exact name and
		// would keep "Abc" beside "abc". For an unknown sensor type no source is found, so control
		// reaches the null mapping check below, which returns null.
		StatusSource existing = findStatusSource(sensorTypeName, statusSource.getName());
		if (existing != null) {
			String msg = "A status source with the name " + existing.getName() + " is already defined. Status source " + sensorTypeName + " cannot be added.";
			LOGGER.info(msg);
			throw new StatusMappingException(msg);
		}

		StatusMapping statusMapping = findStatusMapping(sensorTypeName);
		if (statusMapping == null) {
			LOGGER.error("A status mapping with the name {} does not exist.",sensorTypeName);
			return null;
		}
		// Stores the given object itself.
		statusMapping.addStatusSource(statusSource);
		return statusSource;
	}

	/**
	 * Updates the given status source in the given status mapping. If a status source with the same name already exist
	 * in the given status mapping, the existing status source is replaced by the given status source!
	 *
	 * @param sensorTypeName
	 *            the sensor type name to which the status source should be added
	 * @param statusSource
	 *            the status source to add
	 * @return the given status source or <code>null</code> if the status mapping does not exist
	 */
	@SuppressWarnings("unused")
	private StatusSource updateStatusSource(String sensorTypeName, StatusSource statusSource) {
		// Unlike addStatusSource, a null source throws here.
		if (statusSource == null) {
			throw new IllegalArgumentException("A null status source cannot be updated.");
		}

		StatusMapping statusMapping = findStatusMapping(sensorTypeName);
		if (statusMapping == null) {
			LOGGER.error("A status mapping with the name {} does not exist.",sensorTypeName);
			return null;
		}

		// The existing source is found case-insensitively and removed under its own name before
		// the add. A replacement whose name differs only in case therefore does not leave both
		// entries.
		StatusSource status_source = findStatusSource(sensorTypeName, statusSource.getName());
		if (status_source != null) {
			statusMapping.removeStatusSource(status_source);
		}
		statusMapping.addStatusSource(statusSource);
		return statusSource;
	}

	/**
	 * Removes a status source with the given name from the given sensor status mapping.
	 *
	 * @param sensorTypeName
	 *            the sensor type name that should be removed. The search is case insensitive.
	 * @param statusSourceName
	 *            the name of the status source to remove.
	 */
	@SuppressWarnings("unused")
	private void removeStatusSource(String sensorTypeName, String statusSourceName) {
		// The mapping lookup is reached only after a source was found in a mapping of this type.
		StatusSource statusSource = findStatusSource(sensorTypeName, statusSourceName);
		if (statusSource != null) {
			StatusMapping statusMapping = findStatusMapping(sensorTypeName);
			statusMapping.removeStatusSource(statusSource);
		} else {
			LOGGER.warn("The status source with the name {} is not defined. It cannot be removed.",statusSourceName);
		}
	}

	/**
	 * Returns the status definition with the given name in the respective status source and status mapping.
	 * A <code>null</code> value is returned if a matching status definition cannot be found.
	 *
	 *
	 * @param sensorTypeName
	 *            the specified name of the status mapping to which the status definition should be added. The search is
	 *            case insensitive.
	 * @param statusSourceName
	 *            the specified name of the status source to which the status definition belongs
	 * @param statusDefinitionName
	 *            the name of the status definition that should be found
	 * @return the matching status definition or <code>null</code>
	 */
	@SuppressWarnings("unused")
	private StatusDefinition findStatusDefinition(String sensorTypeName, String statusSourceName, String statusDefinitionName) {
		// A null or empty name gives null with a warning. A missing source gives null without one.
		if ((statusDefinitionName == null) || (statusDefinitionName.isEmpty())) {
			LOGGER.warn("Status definition name is not specified.");
			return null;
		}

		StatusSource statusSource = findStatusSource(sensorTypeName, statusSourceName);
		if (statusSource == null) {
			return null;
		}
		// Searches all definitions of the source and returns the first case-insensitive name
		// match.
		List<StatusDefinition> definitions = statusSource.getAllDefinitions();

		for (StatusDefinition definition : definitions) {
			if (statusDefinitionName.equalsIgnoreCase(definition.getName())) {
				return definition;
			}
		}

		return null;
	}

	/**
	 * Lists all existing status definitions of the configuration.
	 *
	 * @return list of all existing status definitions
	 */
	@SuppressWarnings("unused")
	private Set<String> getDefinitionNames() {
		Set<String> statusDefinitions = new HashSet<String>();

		statusDefinitions.addAll(customStatusMapping.getDefinitionNames());

		for (StatusMapping statusMapping : sensorStatusMappings) {
			statusDefinitions.addAll(statusMapping.getDefinitionNames());
		}

		return statusDefinitions;
	}

	/**
	 * Adds a status definition to the given type of the given status source of the given status mapping. If a status
	 * definition with the same name already exists in the given status source, the status definition is not added.
	 *
	 * @param sensorTypeName
	 *            the specified name of the status mapping to which the status definition should be added. The search is
	 *            case insensitive.
	 * @param statusSourceName
	 *            the specified name of the status source to which the status definition belongs
	 * @param statusDefinitionType
	 *            the type of the added status definition
	 * @param statusDefinition
	 *            the definition to add
	 * @return the added status definition
	 * @throws StatusMappingException
	 *             if the status definition cannot be added because a status definition with the same name already
	 *             exist
	 */
	@SuppressWarnings("unused")
	private StatusDefinition addStatusDefinition(String sensorTypeName, String statusSourceName, StatusSource.StatusDefinitionType statusDefinitionType, StatusDefinition statusDefinition)
			throws StatusMappingException {

		// Argument errors throw IllegalArgumentException. Only a name clash throws
		// StatusMappingException.
		if (statusDefinitionType == null) {
			throw new IllegalArgumentException("Status definition type is not defined. Status definition update not possible.");
		}
		if (statusDefinition == null) {
			LOGGER.error("A null status definition cannot be added.");
			throw new IllegalArgumentException("A null status definition cannot be added.");
		}

		StatusSource statusSource = findStatusSource(sensorTypeName, statusSourceName);

		if (statusSource == null) {
			LOGGER.error("The status source to add the status definition is not defined.");
			throw new IllegalArgumentException("The status source to add the status definition is not defined.");
		} else if (statusDefinitionType == StatusSource.StatusDefinitionType.PARALLEL) {
			// Duplicates are checked only within the chosen type, so a name may exist once as
			// parallel and once as exclusive.
			StatusDefinition parallelDefinition = findParallelDefinition(sensorTypeName, statusSourceName, statusDefinition.getName());

			if (parallelDefinition != null) {
				String msg = "A parallel status definition with the name " + parallelDefinition.getName() + " is already defined. Status definition " + statusDefinition + " cannot be added.";
				LOGGER.warn(msg);
				throw new StatusMappingException(msg);
			}

			statusSource.addParallelDefinition(statusDefinition);
		} else {
			StatusDefinition exclusiveDefinition = findExclusiveDefinition(sensorTypeName, statusSourceName, statusDefinition.getName());

			if (exclusiveDefinition != null) {
				String msg = "A exclusive status definition with the name " + exclusiveDefinition.getName() + " is already defined. Status definition " + statusDefinition + " cannot be added.";
				LOGGER.warn(msg);
				throw new StatusMappingException(msg);
			}
			statusSource.addExclusiveDefinition(statusDefinition);
		}

		return statusDefinition;
	}

	/**
	 * Updates the status definition of the given type of the given status source of the given status mapping. If a
	 * status definition with the same name already exists in the given status source, the existing status definition is
	 * replaced by the given status definition.
	 *
	 * @param sensorTypeName
	 *            the specified name of the status mapping to which the status definition should be added. The search is
	 *            case insensitive.
	 * @param statusSourceName
	 *            the specified name of the status source to which the status definition belongs
	 * @param statusDefinitionType
	 *            the type of the updated status definition
	 * @param statusDefinition
	 *            the definition to update
	 * @return the updated status definition
	 */
	@SuppressWarnings("unused")
	private StatusDefinition updateStatusDefinition(String sensorTypeName, String statusSourceName, StatusSource.StatusDefinitionType statusDefinitionType, StatusDefinition statusDefinition) {

		if (statusDefinitionType == null) {
			throw new IllegalArgumentException("Status definition type is not defined. Status definition update not possible.");
		}
		if (statusDefinition == null) {
			throw new IllegalArgumentException("The status definition that should be updated is null. Update not possible.");
		}

		StatusSource statusSource = findStatusSource(sensorTypeName, statusSourceName);
		if (statusSource == null) {
			LOGGER.error("The status source to update the status definition is not defined.");
			throw new IllegalArgumentException("The status source to update the status definition is not defined.");
		}

		// The old definition is looked up among all definitions of the source and removed whatever
		// its type. An update can therefore move a definition between parallel and exclusive.
		StatusDefinition previousStatusDefinition = findStatusDefinition(sensorTypeName, statusSourceName, statusDefinition.getName());
		if (previousStatusDefinition != null) {
			// Removing first keeps only the new definition under this name.
			statusSource.removeDefinition(previousStatusDefinition);
		}

		if (statusDefinitionType == StatusSource.StatusDefinitionType.PARALLEL) {
			statusSource.addParallelDefinition(statusDefinition);
		} else {
			statusSource.addExclusiveDefinition(statusDefinition);
		}
		return statusDefinition;
	}

	/**
	 * Removes a status definition with the given name from the given status source and status mapping.
	 *
	 * @param sensorTypeName
	 *            the name of the status definition which should be removed.
	 * @param statusSourceName
	 *            the name of the status source to which the status definition belongs
	 * @param statusDefinitionName
	 *            the name of the status definition that should be removed
	 */
	@SuppressWarnings("unused")
	private void removeStatusDefinition(String sensorTypeName, String statusSourceName, String statusDefinitionName) {
		// Lookup is case-insensitive. A missing source or definition only logs a warning.
		StatusDefinition statusDefinition = findStatusDefinition(sensorTypeName, statusSourceName, statusDefinitionName);

		if (statusDefinition != null) {
			// A definition was found, so its source exists here.
			StatusSource statusSource = findStatusSource(sensorTypeName, statusSourceName);
			statusSource.removeDefinition(statusDefinition);
		} else {
			LOGGER.warn("The status definition with the name {} is not defined. It cannot be removed.",statusDefinitionName);
		}
	}

	/**
	 * Gets a list of all parallel definitions of the given definition source that are contained in the sensor status
	 * mapping type with the given name in the configuration. If a status source that match the given name cannot be
	 * found, an empty status definition list is returned.
	 *
	 * @param sensorTypeName
	 *            the name of the status mapping in which the status definitions should be found. The search is case
	 *            insensitive.
	 * @param statusSourceName
	 *            the name of the status source from which all parallel status definitions should be collected
	 * @return a list of all available parallel status definitions or an empty status definition list if the list is
	 *         empty
	 */
	@SuppressWarnings("unused")
	private List<StatusDefinition> getParallelDefinitions(String sensorTypeName, String statusSourceName) {
		// A missing sensor type or source gives an empty, immutable list.
		StatusSource statusSource = findStatusSource(sensorTypeName, statusSourceName);
		if (statusSource != null) {
			return statusSource.getParallelDefinitions();
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * Finds the parallel status definition with the given name in the given sensor type, status source and sensor
	 * mapping in the configuration. The search is case insensitive. If a status definition that match the given name
	 * cannot be found, <code>null</code> is returned.
	 *
	 * @param sensorTypeName
	 *            the name of the status mapping in which the status definition should be found
	 * @param statusSourceName
	 *            the name of the status source in which the status definition should be found
	 * @param statusDefinitionName
	 *            the name of the status definition that should be found
	 * @return the found status definition or <code>null</code> if no status definition exist that match the
	 *         given name
	 */
	@SuppressWarnings("unused")
	private StatusDefinition findParallelDefinition(String sensorTypeName, String statusSourceName, String statusDefinitionName) {
		// Returns the first case-insensitive name match. Exclusive definitions are not searched.
		StatusSource statusSource = findStatusSource(sensorTypeName, statusSourceName);

		if (statusSource != null) {
			List<StatusDefinition> definitions = statusSource.getParallelDefinitions();

			for (StatusDefinition definition : definitions) {
				if (definition.getName().equalsIgnoreCase(statusDefinitionName)) {
					return definition;
				}
			}
		}

		return null;
	}

	/**
	 * Gets a list of all exclusive definitions of the given definition source that are contained in the sensor status
	 * mapping type with the given name in the configuration. If a status source that match the given name cannot be
	 * found, an empty status definition list is returned.
	 *
	 * @param sensorTypeName
	 *            the name of the status mapping in which the status definitions should be found. The search is case
	 *            insensitive.
	 * @param statusSourceName
	 *            the name of the status source from which all exclusive status definitions should be collected
	 * @return a list of all available exclusive status definitions or an empty status definition list if the list is
	 *         empty
	 */
	@SuppressWarnings("unused")
	private List<StatusDefinition> getExclusiveDefinitions(String sensorTypeName, String statusSourceName) {
		StatusSource statusSource = findStatusSource(sensorTypeName, statusSourceName);
		if (statusSource != null) {
			return statusSource.getExclusiveDefinitions();
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * Finds the exclusive status definition with the given name in the given sensor type, status source and sensor
	 * mapping in the configuration. The search is case insensitive. If a status definition that match the given name
	 * cannot be found, <code>null</code> is returned.
	 *
	 * @param sensorTypeName
	 *            the name of the status mapping in which the status definition should be found
	 * @param statusSourceName
	 *            the name of the status source in which the status definition should be found
	 * @param statusDefinitionName
	 *            the name of the status definition that should be found
	 * @return the found status definition or <code>null</code> if no status definition exist that match the
	 *         given name
	 */
	@SuppressWarnings("unused")
	private StatusDefinition findExclusiveDefinition(String sensorTypeName, String statusSourceName, String statusDefinitionName) {
		// Returns the first case-insensitive name match. Parallel definitions are not searched.
		StatusSource statusSource = findStatusSource(sensorTypeName, statusSourceName);
		if (statusSource != null) {
			List<StatusDefinition> definitions = statusSource.getExclusiveDefinitions();

			for (StatusDefinition definition : definitions) {
				if (definition.getName().equalsIgnoreCase(statusDefinitionName)) {
					return definition;
				}
			}
		}

		return null;
	}

	/**
	 * Lists all names of the status category types of all status mapping in the configuration. If there is no status
	 * mapping, the result is an empty list.
	 *
	 * @return list of all available status category type names
	 */
	@SuppressWarnings("unused")
	private Set<String> getAllNames() {
		// Collects from all sensor mappings and the custom mapping. Duplicates collapse, and the
		// result cannot be modified.
		Set<String> categories = new HashSet<String>();

		for (StatusMapping statusMapping : sensorStatusMappings) {
			for (StatusSource statusSource : statusMapping.getStatusSources()) {
				categories.addAll(statusSource.getCategoryNames());
			}
		}

		for (StatusSource statusSource : customStatusMapping.getStatusSources()) {
			categories.addAll(statusSource.getCategoryNames());
		}

		return Collections.unmodifiableSet(categories);
	}

	@Override
	public int hashCode() {
		int hash = 7;
		hash = 17 * hash + Objects.hashCode(this.customStatusMapping);
		// Each element hashes by its sensor type only, so the set hash depends on the types.
		hash = 17 * hash + Objects.hashCode(this.sensorStatusMappings);
		return hash;
	}

	@Override
	public boolean equals(Object object) {
		if (this == object)
			return true;
		if (object == null)
			return false;
		if (getClass() != object.getClass())
			return false;
		StatusMappings other = (StatusMappings) object;
		if (!Objects.equals(this.customStatusMapping, other.customStatusMapping))
			return false;

		// For sets, equal size plus containsAll means both hold the same mappings.
		if (sensorStatusMappings.size() != other.sensorStatusMappings.size())
			return false;

		if (!sensorStatusMappings.containsAll(other.sensorStatusMappings))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "StatusMappings{" + "customStatusMapping=" + customStatusMapping + ", sensorStatusMappings=" + sensorStatusMappings + '}';
	}

	/**
	 * An exception that occurs if the status mapping configuration contains ambiguous mapping names.
	 */
	public final static class StatusMappingException extends Exception {

		private static final long serialVersionUID = 644072417677998917L;

		/**
		 * Initializes this exception with the specified detail message.
		 *
		 * @param msg
		 *            the detail message
		 */
		private StatusMappingException(String msg) {
			// The constructor is private, so only StatusMappings creates this exception.
			super(msg);
		}

	}

}
