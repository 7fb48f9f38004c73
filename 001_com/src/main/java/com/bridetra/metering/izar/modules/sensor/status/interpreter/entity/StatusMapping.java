package com.bridetra.metering.izar.modules.sensor.status.interpreter.entity;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.simpleframework.xml.ElementList;

/**
 * Represents a status mapping for a supported sensor or the custom mapping if no associated sensor exists.
 */
public class StatusMapping {

  /**
   * Name of the container element for objects of this type in the serialized presentation.
   */
  private static String statusMappingName = "statusMapping";

  /**
   * List of all status issue which have a definition for this sensor type.
   */
  @ElementList(name = "statusSources", entry = "statusSource", type = StatusSource.class, required = false, inline = true)
  protected StatusSourceCollection statusSources = new StatusSourceCollection();

  /**
   * Read-only view over the live sources. Later additions show up in it, but callers cannot add
   * through it.
   */
  public final Collection<StatusSource> getStatusSources() {
    return Collections.unmodifiableCollection(statusSources);
  }

  /**
   * A source whose name is already present replaces the stored one. Names compare case-sensitively
   * here.
   */
  public final void addStatusSource(StatusSource statusSource) {
    statusSources.addSource(statusSource);
  }

  /**
   * Removal is by name, so any source with the same name removes the stored one.
   */
  public final boolean removeStatusSource(StatusSource statusSource) {
    return statusSources.remove(statusSource);
  }

  /**
   * Returns the status source with the given name from the status source of the current status mapping. The returned
   * status source is not cloned. Changes to the returned status source result in changes of the current status mapping.
   * 
   * @param statusSourceName
   *          the specified name of the status source
   * @return the status source with the given name from the status source of the current status mapping or
   *         <code>null</code> if the status source is not contained in the status mapping
   */
  @SuppressWarnings("unused")
  private StatusSource getStatusSource(String statusSourceName) {
    // Exact, case-sensitive key lookup on the live map. The stored object itself is returned.
    return statusSources.getSourceMap().get(statusSourceName);
  }

  /**
   * Collects and lists all names of definitions of the active status sources of the sensor type.
   * 
   * @return lists all names of the existing definitions of the sensor type
   */
  public final Set<String> getDefinitionNames() {
    // Names from all sources are merged, so a name used in several sources appears once.
    Set<String> names = new HashSet<String>();

    for (StatusSource statusSource : statusSources) {
      for (StatusDefinition definition : statusSource.getAllDefinitions()) {
        names.add(definition.getName());
      }
    }

    return names;
  }

  /**
   * Collects and lists all category names of the existing status sources of the sensor type.
   * 
   * @return lists all names of the available categories of the sensor type
   */
  public final Set<String> getCategoryNames() {
    // Both the parallel and the exclusive definitions of each source are scanned.
    Set<String> categoryNames = new HashSet<String>();
    for (StatusSource statusSource : statusSources) {
      categoryNames.addAll(collectCategoryNames(statusSource.getParallelDefinitions()));
      categoryNames.addAll(collectCategoryNames(statusSource.getExclusiveDefinitions()));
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
  public int hashCode() {
    int hash = 5;
    // The hash comes from the source collection only, matching equals.
    hash = 97 * hash + Objects.hashCode(this.statusSources);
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
    StatusMapping other = (StatusMapping) object;
    // The size check is a quick exit before comparing the name-keyed maps.
    if (statusSources.size() != other.statusSources.size())
      return false;
    if (!statusSources.equals(other.statusSources))
      return false;
    return true;
  }

  @Override
  public String toString() {
    return "StatusMapping{" + "statusSources=" + statusSources + '}';
  }
}
