/*
 * Dispatches parameter-change events from one internal device to listeners registered through the
 * device handle. The constructor subscribes this registry to every change of the handle's device.
 * addListener files each listener either under a specific parameter, after checking that the
 * parameter's value can be read, or under the null key for all parameters. onParameterChanged
 * turns each changed structural feature into a ParameterAttribute and wraps old and new values in
 * typed wrappers for value-carrying attributes. It then calls matching listeners for that
 * parameter first and catch-all listeners after them.
 */
package com.bridetra.metering.izar.module.config.basic.impl.device;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.Pair;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.parameter.AttributeListValue;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.parameter.AttributeValue;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.parameter.IParameterListener;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.parameter.ParameterAttribute;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.ParameterRuntimeException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.EnumParameterType;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameter;
import com.bridetra.metering.izar.module.config.basic.impl.parameter.ParameterConverter;
import com.bridetra.metering.izar.module.internal.iface.device.common.IParameterChangeListener;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.ParameterType;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.impl.ParameterPackageImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EStructuralFeature;

public class ParameterListenerRegistry implements IParameterChangeListener {
  
  private static final Logger LOG = LoggerFactory.getLogger(ParameterListenerRegistry.class);
  
  private final DeviceHandleImpl handle;
  
  /**
   * A registry of all listeners registered for a parameter value.<br>
   * For a particular parameter the key is the parameter, for any parameter the key is
   * {@code null}.
   */
  public final Map<IParameter, List<ListenerRegistration>> listenersByParameter;
  
  /**
   * Called from the DeviceHandleImpl constructor, so handle.device is already assigned when the
   * subscription is made.
   */
  ParameterListenerRegistry(DeviceHandleImpl handle) {
    // Both fields are set before the registry hands itself to the device, so a callback never
    // finds them null.
    listenersByParameter = new HashMap<IParameter, List<ListenerRegistration>>();
    
    this.handle = handle;
    this.handle.device.addParameterChangeListener(this, null);
  }

  /**
   * Registers a listener for a particular attribute or all attributes on a certain parameter.
   * @param parameter the parameter for which the listener should be called. If {@code null} the
   * listener is called for all parameters.
   * @param listener the listener to call.
   * @param attributes the attributes for which the listener should be called. If the list is
   * empty, the listener is called for all attributes.
   * @return {@code true} if successfully registered
   */
  public final boolean addListener(IParameter parameter, IParameterListener listener,
                                   ParameterAttribute<?>... attributes) {
    IParameterValue parameterValue;
    List<ListenerRegistration> registrations;
    
    if (parameter == null) {
      parameterValue = null;
      registrations = listenersByParameter.get(null);
    }
    else {
      // Reading the value confirms the parameter is available on this device; on a
      // ParameterRuntimeException the error is logged and false is returned without registering
      // anything.
      try {
        parameterValue = ParameterConverter.INSTANCE.readParameterValue(handle, parameter);
      }
      catch (ParameterRuntimeException ex) {
        LOG.error(ex.getMessage(), ex);
        return false;
      }
      registrations = listenersByParameter.get(parameter);
    }
    
    // The key of a new list follows parameterValue rather than parameter: when parameterValue is
    // null, the list is filed under the catch-all null key.
    if (registrations == null) {
      registrations = new LinkedList<ListenerRegistration>();
      if (parameterValue == null) {
        listenersByParameter.put(null, registrations);
      }
      else {
        listenersByParameter.put(parameter, registrations);
      }
    }
    
    final ListenerRegistration registration;
    if (parameterValue == null) {
      registration = new ListenerRegistration(null, listener, attributes);
    }
    else {
      registration = new ListenerRegistration(parameterValue.getName(), listener, attributes);
    }
    
    // LinkedList.add returns true, and duplicates are kept, so a listener registered twice is
    // called twice per matching change.
    if (registrations.add(registration)) {
      return true;
    }
    
    return false;
  }
  
  @Override
  public final void onParameterChanged(IParameterValue iParameterValue,
                                 Map<EStructuralFeature, Pair<Object, Object>> map) {
    // Skips conversion unless the map holds a key equal to the value's default parameter, or a
    // catch-all entry exists.
    if (listenersByParameter.containsKey(iParameterValue.getDefaultParameter()) ||
        listenersByParameter.containsKey(null)) {
      IParameter parameter = ParameterConverter.INSTANCE.getParameter(iParameterValue);
      // Values that cannot be mapped to an IParameter reach no listener, not even catch-all ones.
      if (parameter == null) {
        return;
      }
      
      // Each changed feature is dispatched separately, so one event with three changed features
      // can call the same listener three times.
      for (Map.Entry<EStructuralFeature, Pair<Object, Object>> entry : map.entrySet()) {
        final ParameterAttribute<?> attribute = ParameterConverter.INSTANCE.getAttribute(entry.getKey());
        
        final Object oldValueObject = entry.getValue().getElt1();
        final Object newValueObject = entry.getValue().getElt2();
        
        final Object oldValue;
        final Object newValue;
        
        // These attributes hold lists, so both sides become AttributeListValue of the parameter's
        // type, and a null list turns into an empty one.
        if (attribute == ParameterAttribute.VALUE_MULTI_SELECTION ||
            attribute == ParameterAttribute.POSSIBLE_VALUES) {
          final EnumParameterType type = getParameterType(iParameterValue);
          oldValue = new AttributeListValue(type, (List<?>) oldValueObject);
          newValue = new AttributeListValue(type, (List<?>) newValueObject);
        }
        else if (attribute == ParameterAttribute.VALUE_PRIMITIVE ||
            attribute == ParameterAttribute.VALUE_SINGLE_SELECTION) {
          // Single values are wrapped in AttributeValue carrying the parameter's type.
          final EnumParameterType type = getParameterType(iParameterValue);
          oldValue = new AttributeValue(type, oldValueObject);
          newValue = new AttributeValue(type, newValueObject);
        }
        else {
          // Any other attribute is passed through unwrapped.
          oldValue = oldValueObject;
          newValue = newValueObject;
        }
        
        // An empty attribute list matches every attribute; a listener registered only for
        // VALUE_PRIMITIVE is skipped when just POSSIBLE_VALUES changes.
        if (listenersByParameter.containsKey(parameter)) {
          for (final ListenerRegistration listener : listenersByParameter.get(parameter)) {
            if (listener.attributes.isEmpty() || listener.attributes.contains(attribute)) {
              listener.listener.changedParameter(
                handle, parameter, attribute, oldValue, newValue);
            }
          }
        }
        
        if (listenersByParameter.containsKey(null)) {
          for (final ListenerRegistration listener : listenersByParameter.get(null)) {
            if (listener.attributes.isEmpty() || listener.attributes.contains(attribute)) {
              listener.listener.changedParameter(
                  handle, parameter, attribute, oldValue, newValue);
            }
          }
        }
      }
    }
  }
  
  /**
   * Reads the type feature of the underlying model object through EMF's generic eGet and maps it
   * to the public EnumParameterType.
   */
  private static EnumParameterType getParameterType(IParameterValue value) {
    final ParameterType eType =
        (ParameterType) value.eGet(ParameterPackageImpl.eINSTANCE.getParameterValue_Type());
    return ParameterConverter.INSTANCE.toParameterType(eType);
  }
  
  /**
   * Pairs a listener with its attribute filter; Arrays.asList wraps the varargs array, so a call
   * with no attributes yields an empty list, meaning all attributes.
   */
  public static final class ListenerRegistration {
    public final IParameterListener listener;
    final List<ParameterAttribute<?>> attributes;
  
    public ListenerRegistration(String name, IParameterListener listener, ParameterAttribute<?>... attributes) {
      this.listener = listener;
      this.attributes = Arrays.asList(attributes);
    }
  }
}
