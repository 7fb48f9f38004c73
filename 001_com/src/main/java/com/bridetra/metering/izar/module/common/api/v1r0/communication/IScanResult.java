package com.bridetra.metering.izar.module.common.api.v1r0.communication;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.EnumOpticalHead;

/**
 * Result of finding a device: which optical head and protocol layer worked, plus the device's
 * identity fields as strings.
 */
@ApiBeanMarker
public interface IScanResult {

  /**
   * @return the EnumOpticalHead that was used to talk to the device
   */
  EnumOpticalHead getOpticalHead();

  /**
   * @return the used protocol layer
   */
  EnumProtocolLayer getProtocolLayer();

  /**
   * @return the generation or radio module type
   */
  String getGenerationOrRadioModuleType();

  /** @return the Manufacturer */
  String getManufacturer();

  /** @return the MainVersion */
  String getMainVersion();

  /** @return the SubVersion */
  String getSubVersion();

  /** @return the PatchVersion */
  String getPatchVersion();

  /** @return the SerialNumber */
  String getSerialNumber();

  /** @return the Medium */
  String getMedium();

  /** @return the FabricationNumber */
  String getFabricationNumber();

  /**
   * Ends the connection this result holds; getApplicationLayer() gives the layer used to talk to
   * the device.
   */
  void disconnect();

  /**
   * @return the application layer to communicate with the device
   */
  IApplicationLayer getApplicationLayer();

}
