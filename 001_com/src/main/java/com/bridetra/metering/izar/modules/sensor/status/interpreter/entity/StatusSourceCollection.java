/*
 * Stores status sources in a HashMap keyed by each source's name, so a name holds only one source
 * and adding another with that name replaces it. The Collection methods accept either a
 * StatusSource, matched by its name alone, or a plain String name, and treat any other object as
 * absent. Iteration, toArray and size all go through the map, so element order follows the HashMap
 * rather than insertion order. Equality and hash code rest on the map, so they compare both the
 * names and the sources held.
 */
package com.bridetra.metering.izar.modules.sensor.status.interpreter.entity;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Collection of status sources keyed by their names.
 */
public final class StatusSourceCollection implements Collection<StatusSource> {

  private final Map<String,StatusSource> sourceMap = new HashMap<String,StatusSource>();

  /**
   * Always returns true, even when an earlier source with the same name is replaced.
   */
  public final boolean addSource(StatusSource source) {
    sourceMap.put(source.getName(), source);
    return true;
  }

  @Override
  public final boolean addAll(Collection<? extends StatusSource> sources) {
    for (StatusSource source : sources) {
      sourceMap.put(source.getName(), source);
    }
    return true;
  }

  @Override
  public final boolean contains(Object o) {
    if (o instanceof StatusSource) {
      return sourceMap.containsKey(((StatusSource) o).getName());
    } else if (o instanceof String) {
      return sourceMap.containsKey(o);
    }
    return false;
  }

  @Override
  public final boolean containsAll(Collection<?> collection) {
    // The non-short-circuit AND checks every element; an empty argument yields true.
    boolean result = true;
    for (Object o : collection) {
      result &= this.contains(o);
    }
    return result;
  }

  @Override
  public final Iterator<StatusSource> iterator() {
    return sourceMap.values().iterator();
  }

  @Override
  public final boolean removeAll(Collection<?> collection) {
    // True as soon as any single element removed an entry.
    boolean result = false;
    for (Object o : collection) {
      result |= this.remove(o);
    }
    return result;
  }

  @Override
  public final boolean retainAll(Collection<?> collection) {
    Set<String> assigned = new HashSet<String>();
    for (Object o : collection) {
      if (o instanceof StatusSource) {
        assigned.add(((StatusSource) o).getName());
      } else if (o instanceof String) {
        assigned.add((String) o);
      }
    }
    // Works on a copy of the key set so that removing entries does not disturb the loop; for
    // example, keys {a, b} retained against ["a"] removes b and returns true.
    Set<String> sources = new HashSet<String>(sourceMap.keySet());
    sources.removeAll(assigned);
    boolean result = false;
    for (String s : sources) {
      result |= sourceMap.remove(s) != null;
    }
    return result;
  }

  @Override
  public final Object[] toArray() {
    return sourceMap.values().toArray();
  }

  @SuppressWarnings({"unchecked", "SuspiciousToArrayCall"})
  @Override
  public final <T> T[] toArray(T[] array) {
    return sourceMap.values().toArray(array);
  }

  @Override
  public final boolean add(StatusSource source) {
    return addSource(source);
  }

  @Override
  public final void clear() {
    sourceMap.clear();
  }

  @Override
  public final boolean isEmpty() {
    return sourceMap.isEmpty();
  }

  @Override
  public final boolean remove(Object o) {
    if (o instanceof StatusSource) {
      if (sourceMap.remove(((StatusSource) o).getName()) != null) {
        return true;
      }
    } else if (o instanceof String) {
      if (sourceMap.remove(o) != null) {
        return true;
      }
    }
    return false;
  }

  @Override
  public final int size() {
    return sourceMap.size();
  }

  /**
   * Returns the live map, not a copy; StatusMapping reads it to look up a source by its exact,
   * case-sensitive name.
   */
  protected final Map<String,StatusSource> getSourceMap() {
    return sourceMap;
  }

  @Override
  public final int hashCode() {
    int hash = 1;
    hash = 31 * hash + this.sourceMap.hashCode();
    return hash;
  }

  @Override
  public final boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null) {
      return false;
    }
    if (getClass() != object.getClass()) {
      return false;
    }
    final StatusSourceCollection other = (StatusSourceCollection)object;
    return this.sourceMap.equals(other.sourceMap);
  }
}
