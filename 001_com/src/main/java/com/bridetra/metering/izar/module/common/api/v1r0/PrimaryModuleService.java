/*
 * Holds one process-wide set of primary module services, each loaded lazily through ServiceLoader
 * on first request and then cached. Every getter and override synchronizes on the single instance,
 * so loading and replacing a service cannot interleave. The search service, management service and
 * OS helper can be replaced through the override methods. The two connection factory services can
 * only come from ServiceLoader.
 */
package com.bridetra.metering.izar.module.common.api.v1r0;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.hw.IPrimaryModuleMngService;
import com.bridetra.metering.izar.module.common.api.v1r0.hw.IPrimaryModuleSearchService;
import com.bridetra.metering.izar.module.common.api.v1r0.service.IConnectionFactoryService;
import com.bridetra.metering.izar.module.common.api.v1r0.service.IOSHelper;
import com.bridetra.metering.izar.module.common.api.v1r0.service.IPhysicalConnectionFactoryService;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * Lazily loads the primary module services via {@link ServiceLoader} and allows
 * overriding some of them.
 */
@ApiBeanMarker
public final class PrimaryModuleService {

  /**
   * Created eagerly when the class loads; the private constructor keeps it the only instance.
   */
  public static final PrimaryModuleService INSTANCE = new PrimaryModuleService();

  /**
   * Each service field stays null until a provider is found or an override sets it.
   */
  private IPrimaryModuleSearchService primaryModuleSearchService;
  private IPrimaryModuleMngService primaryModuleMngService;
  private IConnectionFactoryService connectionFactoryService;
  private IPhysicalConnectionFactoryService physicalConnectionFactoryService;
  private IOSHelper osHelper;

  private PrimaryModuleService() {
  }

  public final IPrimaryModuleSearchService getDefaultPrimaryModuleSearchService() {
    final IPrimaryModuleSearchService result;
    synchronized (this) {
      if (primaryModuleSearchService == null) {
        // Only the first provider the ServiceLoader yields is used. When none is registered, the
        // field stays null, null is returned, and the lookup is repeated on the next call.
        final Iterator<IPrimaryModuleSearchService> iterator = ServiceLoader
            .load(IPrimaryModuleSearchService.class).iterator();
        if (iterator.hasNext()) {
          primaryModuleSearchService = iterator.next();
        }
      }
      // Copying into result inside the lock returns the value as of this call, even if an override
      // runs right afterwards.
      result = primaryModuleSearchService;
    }
    return result;
  }

  public final IPrimaryModuleMngService getDefaultPrimaryModuleMngService() {
    final IPrimaryModuleMngService result;
    synchronized (this) {
      if (primaryModuleMngService == null) {
        final Iterator<IPrimaryModuleMngService> iterator = ServiceLoader
            .load(IPrimaryModuleMngService.class).iterator();
        if (iterator.hasNext()) {
          primaryModuleMngService = iterator.next();
        }
      }
      result = primaryModuleMngService;
    }
    return result;
  }

  /**
   * This service has no override method, so only a ServiceLoader provider can fill it.
   */
  public final IConnectionFactoryService getConnectionFactoryService() {
    final IConnectionFactoryService result;
    synchronized (this) {
      if (connectionFactoryService == null) {
        final Iterator<IConnectionFactoryService> iterator = ServiceLoader
            .load(IConnectionFactoryService.class).iterator();
        if (iterator.hasNext()) {
          connectionFactoryService = iterator.next();
        }
      }
      result = connectionFactoryService;
    }
    return result;
  }

  public final IPhysicalConnectionFactoryService getPhysicalConnectionFactoryService() {
    final IPhysicalConnectionFactoryService result;
    synchronized (this) {
      if (physicalConnectionFactoryService == null) {
        final Iterator<IPhysicalConnectionFactoryService> iterator = ServiceLoader
            .load(IPhysicalConnectionFactoryService.class).iterator();
        if (iterator.hasNext()) {
          physicalConnectionFactoryService = iterator.next();
        }
      }
      result = physicalConnectionFactoryService;
    }
    return result;
  }

  public final IOSHelper getDefaultOSHelperSPI() {
    final IOSHelper result;
    synchronized (this) {
      if (osHelper == null) {
        final Iterator<IOSHelper> iterator = ServiceLoader.load(IOSHelper.class).iterator();
        if (iterator.hasNext()) {
          osHelper = iterator.next();
        }
      }
      result = osHelper;
    }
    return result;
  }

  /**
   * Replaces the cached search service for all later getter calls; passing null makes the next
   * getter fall back to ServiceLoader.
   */
  public final void overridePrimaryModuleSearchServiceImpl(final IPrimaryModuleSearchService searchService) {
    synchronized (this) {
      primaryModuleSearchService = searchService;
    }
  }

  public final void overridePrimaryModuleMngServiceImpl(final IPrimaryModuleMngService mngService) {
    synchronized (this) {
      primaryModuleMngService = mngService;
    }
  }

  /**
   * The parameter shadows the field, hence the explicit this.
   */
  public final void overrideOsHelperServiceImpl(final IOSHelper osHelper) {
    synchronized (this) {
      this.osHelper = osHelper;
    }
  }

}
