/*
 * Sets up the basic configuration services once per process through the singleton INSTANCE,
 * guarded by a synchronized block and an atomic flag. initialize validates the license and returns
 * silently if the basic-configuration feature is missing. Otherwise it wires a device plugin
 * mapper built from the primary connection factory, initializes the device matcher and installs a
 * parameter value transformer creator. It then records in advancedEnabled whether the advanced
 * feature is licensed.
 */
package com.bridetra.metering.izar.module.config.basic.impl;

import com.bridetra.metering.izar.license.api.Feature;
import com.bridetra.metering.izar.license.lic.License;
import com.bridetra.metering.izar.mobile.core.services.impl.device.interpreter.DevicePluginMapper;
import com.bridetra.metering.izar.mobile.core.services.impl.device.matcher.DeviceMatcherService;
import com.bridetra.metering.izar.module.common.api.v1r0.PrimaryModuleService;
import com.bridetra.metering.izar.module.common.api.v1r0.service.IConnectionFactoryService;
import com.bridetra.metering.izar.module.config.basic.impl.parameter.ParameterValueTransformerCreator;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceServiceRegistry;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <h3>Initializer static access to non static code</h3>
 * Initializes the basic configuration services once, if the license is valid.
 * 
 */
public final class BasicConfigInitializer
{
  public static final BasicConfigInitializer INSTANCE = new BasicConfigInitializer();

  /**
   * Set only by a successful initialize; until then it keeps the default false.
   */
  public boolean advancedEnabled;

  private final AtomicBoolean initialized = new AtomicBoolean(false);

  private BasicConfigInitializer()
  {

  }

  public final void initialize()
  {
    synchronized (this)
    {
      if (!this.initialized.get())
      {
        final License lic = License.getInstance();
        if (lic.validate())
        {
          // Returns without setting the flag, so a later call repeats the whole license check.
          if (!lic.hasFeature(Feature.CONFIG_BASIC))
            return;

          IConnectionFactoryService connectionFactoryService = PrimaryModuleService.INSTANCE.getConnectionFactoryService();
          DeviceServiceRegistry.INSTANCE.devicePluginMapper = new DevicePluginMapper(connectionFactoryService);
          DeviceMatcherService.INSTANCE.init(true);

          DeviceServiceRegistry.INSTANCE.devicePluginMapper = new DevicePluginMapper(connectionFactoryService);
          DeviceServiceRegistry.INSTANCE.parameterValueTransformerCreator = new ParameterValueTransformerCreator();

          this.advancedEnabled = lic.hasFeature(Feature.CONFIG_ADVANCED);
          this.initialized.set(true);
        }
        else
        {
          // With an invalid license every call throws, because the flag is never set on this path.
          throw new IllegalStateException("Invalid license");
        }
      }
    }
  }
}
