/*
 * Read-only identity of a device: hex address, version, manufacturer, model code and firmware
 * version, plus the DeviceModule it supports and its ParameterSet.
 */
package com.bridetra.metering.izar.module.internal.iface.device.descriptor;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceModule;
import com.bridetra.metering.izar.module.internal.units.parameter.ParameterSet;

public interface DeviceMetadata {

  HexString getHexAddress();

  String getVersion();

  DeviceModule getSupportedDevice();

  ParameterSet getParameterSet();

  String getManufacturer();

  String getModelCode();

  String getFirmwareVersion();
}
