package com.bridetra.metering.izar.modules.sensor.status.interpreter.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Sum of all status issue
 * 
 */
public final class SensorStatusSources {

  private String name; //sensor type name

  /**
   * Keyed by the exact, case-sensitive StatusSource name. A later source with the same name
   * replaces the earlier one.
   */
  private Map<String,StatusSource> sensorStatusSources = new HashMap<String,StatusSource>();

  /**
   * Creates a sensor status issue with the given type name.
   * 
   * @param name
   *          the type name of the sensor
   */
  public SensorStatusSources(String name) {
    this.name = name;
  }

  public final String getName() {
    return name;
  }

  /**
   * Looks up the lower-cased enum text. A source is found this way only if it was added under an
   * all-lowercase name.
   */
  public final StatusSource getStatusSource(StatusSource.Name statusSourceName) {
    return getStatusSource(statusSourceName.toString().toLowerCase());
  }

  public final StatusSource getStatusSource(String sourceName) {
    return sensorStatusSources.get(sourceName);
  }

  public final void addStatusSource(StatusSource statusSource) {
    // The name is stored as given, not lower-cased.
    sensorStatusSources.put(statusSource.getName(), statusSource);
  }

  /**
   * Collects the category names of all parallel and exclusive definitions of all status sources.
   * 
   * @return set that contains all contained category names
   */
  private Set<String> getCategoryNames() {
    // Parallel and exclusive definitions of every source are merged, and a category name used in
    // several places appears once.
    Set<String> categoryNames = new HashSet<String>();
    for (StatusSource source : sensorStatusSources.values()) {
      categoryNames.addAll(collectCategoryNames(source.getParallelDefinitions()));
      categoryNames.addAll(collectCategoryNames(source.getExclusiveDefinitions()));
    }

    return categoryNames;
  }

  /**
   * Collects all category names from the given definitions.
   * 
   * @param definitions
   *          the definitions to collect the category names
   * @return set that contains all contained category names
   */
  private static Set<String> collectCategoryNames(List<StatusDefinition> definitions) {
    Set<String> categoryNames = new HashSet<String>();

    for (StatusDefinition definition : definitions) {
      for (Category category : definition.getCategories()) {
        categoryNames.add(category.getName());
      }
    }
    return categoryNames;
  }

  @Override
  public final int hashCode() {
    // Both fields compared in equals feed the hash.
    int hash = 3;
    hash = 31 * hash + Objects.hashCode(name);
    hash = 31 * hash + Objects.hashCode(sensorStatusSources);
    return hash;
  }

  @Override
  public final boolean equals(Object object) {
    if (this == object)
      return true;
    if (object == null)
      return false;
    if (getClass() != object.getClass())
      return false;
    SensorStatusSources other = (SensorStatusSources) object;
    if (!Objects.equals(name, other.name))
      return false;
    if (!Objects.equals(sensorStatusSources, other.sensorStatusSources))
      return false;
    return true;
  }

  @Override
  public final String toString() {
    return "{" + name + ", sensorStatusSources=" + sensorStatusSources + '}';
  }
}
