/*
 * Lazily finds and caches one implementation for each of three service interfaces: profile
 * handling, device UI drawing and profile storage. Each getter looks the implementation up through
 * java.util.ServiceLoader on first request. Each getter locks the one shared instance, loads the
 * service only while its cached field is still null, and returns the cached value.
 */
package com.bridetra.metering.izar.module.config.dminternal.api.v1r0;

import com.bridetra.metering.izar.module.config.dminternal.api.v1r0.service.IDeviceProfileSPI;
import com.bridetra.metering.izar.module.config.dminternal.api.v1r0.service.IDeviceProfileStorageSPI;
import com.bridetra.metering.izar.module.config.dminternal.api.v1r0.service.IDeviceUIProviderSPI;

import java.util.Iterator;
import java.util.ServiceLoader;

public final class ServiceLocator
{

    /**
     * The constructor is private, so this is the only instance, and all callers share its cached
     * services.
     */
    public  static final ServiceLocator  INSTANCE = new ServiceLocator();

    private IDeviceProfileSPI  profileSpi;
    private IDeviceUIProviderSPI uiProvider;
    private IDeviceProfileStorageSPI profileStorage;

    private ServiceLocator()
    {
        super();
    }

    public IDeviceUIProviderSPI getUiProvider()
    {
        // Locking the instance stops two threads that call at the same time from each loading an
        // implementation. If no implementation is found, the field stays null, so every later call
        // runs the lookup again.
        synchronized (this)
        {
            if (this.uiProvider == null)
            {
                this.uiProvider = ServiceLocator.loadService(IDeviceUIProviderSPI.class);
            }
            return this.uiProvider;
        }
    }

    public IDeviceProfileSPI getProfileSpi()
    {
        synchronized (this)
        {
            if (this.profileSpi == null)
            {
                this.profileSpi = ServiceLocator.loadService(IDeviceProfileSPI.class);
            }
            return this.profileSpi;
        }
    }

    public IDeviceProfileStorageSPI getProfileStorage()
    {
        synchronized (this)
        {
            if (this.profileStorage == null)
            {
                this.profileStorage = ServiceLocator.loadService(IDeviceProfileStorageSPI.class);
            }
            return this.profileStorage;
        }
    }

    /** Returns the first implementation found by the {@link ServiceLoader}, or null if there is none. */
    private static <T> T loadService(final Class<T> service)
    {
        final ServiceLoader<T> loader = ServiceLoader.load(service);
        final Iterator<T> iterator = loader.iterator();

        if (iterator.hasNext())
        {
            return iterator.next();
        }
        else
        {
            return null;
        }
    }
}
