/*
 * Handle passed to parameter listeners, pairing an internal device with its identification.
 * Constructing it creates a ParameterListenerRegistry that at once subscribes to the device's
 * parameter changes, so device must be non-null and each new handle adds another subscription.
 */
package com.bridetra.metering.izar.module.config.basic.impl.device;

import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.common.ConfigurationSettingsAdv;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.IDeviceHandle;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.devicedata.IDeviceIdentification;
import com.bridetra.metering.izar.module.internal.iface.device.InternalDevice;

public final class DeviceHandleImpl implements IDeviceHandle {

  public final InternalDevice device;
  private final IDeviceIdentification identification;
  
  /**
   * Mutable, and left null by the constructor.
   */
  public ConfigurationSettingsAdv settings;
  public final ParameterListenerRegistry listeners;
  
  public DeviceHandleImpl(InternalDevice device, IDeviceIdentification identification) {
    this.device = device;
    this.identification = identification;
    
    listeners = new ParameterListenerRegistry(this);
  }

  @Override
  public final IDeviceIdentification getDeviceIdentification() {
    return identification;
  }
}
