package com.evnevan.device.module.test;

import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.common.AbstractBootstrap;

/**
 * Registers the meter memory for injection into the operations of the test module.
 */
public final class Bootstrap extends AbstractBootstrap {

  @Override
  public void onModelLoaded(final IDeviceModel model) {
    registerInjectionObjects(MeterMemory.class, new MeterMemory((byte[]) model.getDeviceRuntimeData().getCreationItem()));
  }
}
