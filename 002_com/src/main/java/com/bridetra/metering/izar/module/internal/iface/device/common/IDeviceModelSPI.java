package com.bridetra.metering.izar.module.internal.iface.device.common;

import com.bridetra.metering.izar.license.api.Feature;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceModule;

import java.util.Set;

/**
 * Service interface through which a device model declares the device it serves, the matcher IDs
 * that select it, its communication parameters and the license feature that gates its use.
 */
public interface IDeviceModelSPI {

  /**
   * Return device supported with this device model.
   */
  DeviceModule getSupportedDevice();

  /**
   * Return set of supported matcher ID's for this device model.
   * 
   * @return A set of supported matcher ID's
   */
  Set<String> getSupportedMatchers();

  /**
   * Return the supported communication parameter sets for this device model.
   * 
   * @return The supported communication parameter sets
   */
  String getSupportedComParams();

  /**
   * Return license feature which must be available to be able to use devices with this device model.
   * 
   * @return The required license feature
   */
  Feature getRequiredFeature();
}
