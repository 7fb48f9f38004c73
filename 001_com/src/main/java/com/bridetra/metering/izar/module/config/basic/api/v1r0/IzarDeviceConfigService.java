/*
 * Gives the whole process one shared IDeviceConfigSPI implementation, found through the Java
 * ServiceLoader on first request and kept in the singleton INSTANCE. The private constructor makes
 * INSTANCE the only object, so every caller reaches the provider through
 * getDefaultDeviceConfigService.
 */
package com.bridetra.metering.izar.module.config.basic.api.v1r0;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.service.IDeviceConfigSPI;

import java.util.Iterator;
import java.util.ServiceLoader;

@ApiBeanMarker
public final class IzarDeviceConfigService {

    public static final IzarDeviceConfigService INSTANCE = new IzarDeviceConfigService();

    private IDeviceConfigSPI deviceConfigService;

    private IzarDeviceConfigService() {
        // NOP
    }

    /**
     * Returns the first provider the loader's iterator yields, or null when none is registered.
     */
    private <T> T loadService(Class<T> clazz) {
        ServiceLoader<T> loader = ServiceLoader.load(clazz);
        Iterator<T> it = loader.iterator();
        if (it.hasNext()) {
            // the first provider found is used
            return it.next();
        }
        return null;
    }

    public final IDeviceConfigSPI getDefaultDeviceConfigService() {
        synchronized (this) {
            // A null result is not stored as found, so later calls with no provider repeat the
            // lookup; the lock on this keeps two threads from loading at the same time.
            if (this.deviceConfigService == null) {
                this.deviceConfigService = loadService(IDeviceConfigSPI.class);
            }
            return this.deviceConfigService;
        }
    }

}
