/*
 * Base for extensions that get the loaded IDeviceModel through onModelLoaded and that collect
 * objects keyed by class, which callers read back through an unmodifiable map.
 */
package com.bridetra.metering.izar.module.internal.iface.device.common;

import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class DeviceModelExtension {

  private final Map<Class<?>, Object> injectionObjects = new HashMap<>();

  public abstract void onModelLoaded(IDeviceModel model);

  /**
   * Registering the same class twice replaces the earlier object; V ties each object to its key's
   * type.
   */
  public final <V> void registerInjectionObjects(Class<V> clazz, V object) {
    this.injectionObjects.put(clazz, object);
  }

  public final Map<Class<?>, Object> getInjectionObjects() {
    return Collections.unmodifiableMap(this.injectionObjects);
  }
}
