package com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.parameter;

import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.EnumParameterType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <h3>List attribute value wrapper</h3>
 * This class represents a list of values of an extensible type of primitive attributes. In order
 * to get type safe access to values the {@code AttributeListValue} class supports a
 * {@linkplain #getValue(Class) type safe getter}.
 *
 */
public final class AttributeListValue 
{
  private static final Logger LOG = LoggerFactory.getLogger(AttributeListValue.class);
  
  private final EnumParameterType type;
  
  private final List<?> value;
  
  public AttributeListValue(EnumParameterType type, List<?> value) {
    this.type = type;
    // The caller's list is copied, so later changes to it do not show here. A null list becomes an
    // empty one, so getValue() never returns null.
    this.value = (value == null) ? new ArrayList<Object>(0) : new ArrayList<Object>(value);
  }
  
  public final EnumParameterType getType() {
    return type;
  }
  
  public final List<?> getValue() {
    return Collections.unmodifiableList(value);
  }
  
  /**
   * Returns null as soon as one element is not an instance of the parameter type's class. An empty
   * list always passes. Each element must also be an instance of clazz.
   */
  public final <T> List<T> getValue(Class<T> clazz) {
    boolean typeMismatch = false;
    for (Object element : this.getValue()) {
      if (!this.getType().getClazz().isAssignableFrom(element.getClass()) || !clazz.isInstance(element)) {
        typeMismatch = true;
        break;
      }
    }
    
    if (!typeMismatch) {
      LOG.trace("Cast to {}", clazz.getName());
      return Collections.unmodifiableList((List<T>) this.getValue());
    }
    else {
      return null;
    }
  }
}
