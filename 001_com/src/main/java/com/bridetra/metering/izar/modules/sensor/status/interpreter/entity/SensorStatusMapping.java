package com.bridetra.metering.izar.modules.sensor.status.interpreter.entity;

import java.util.Objects;

import org.simpleframework.xml.Attribute;

/**
 * Implements a sensor type that is supported by the status interpreter module. Contains all status sources and
 * definitions of a sensor.
 */
public final class SensorStatusMapping extends StatusMapping {

  /**
   * Name of the container element for objects of this type in the serialized presentation.
   */
  private static String sensorStatusMappingName = "sensorStatusMapping";

  /**
   * The unique sensor type name of this mapping.
   */
  @Attribute(name = "sensorType")
  private final String sensorType;

  /**
   * Creates a sensor status mapping with empty status issue
   * 
   */
  public SensorStatusMapping(@Attribute(name = "sensorType") final String sensorType) {
    // The sensor type is fixed at construction. The @Attribute parameter lets the XML serializer
    // supply it when reading.
    this.sensorType = sensorType;
  }

  public final String getSensorType() {
    return this.sensorType;
  }

  /**
   * Only the sensor type feeds the hash. Changing the sources of a mapping held in a HashSet
   * therefore leaves it in the same bucket, and equal mappings still hash alike.
   */
  @Override
  public final int hashCode() {
    int hash = 7;
    hash = 71 * hash + Objects.hashCode(this.sensorType);
    return hash;
  }

  @Override
  public final boolean equals(Object object) {
    if (this == object)
      return true;
    if (object == null)
      return false;
    if (super.getClass() != object.getClass())
      return false;
    SensorStatusMapping other = (SensorStatusMapping) object;
    // The type is compared first, then the sources, keyed by name.
    if (!Objects.equals(this.sensorType, other.sensorType))
      return false;
    if (statusSources.size() != other.statusSources.size())
      return false;
    if (!statusSources.equals(other.statusSources))
      return false;
    return true;
  }

  @Override
  public final String toString() {
    return "SensorStatusMapping{" + "sensorTypeName=" + this.sensorType + '}';
  }
}
