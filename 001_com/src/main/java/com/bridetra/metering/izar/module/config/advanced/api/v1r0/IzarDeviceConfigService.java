/*
 * Acts as one shared access point that finds the device scan, factory, device util and parameter
 * util service implementations through Java's ServiceLoader. Each getter loads its service on the
 * first call and caches it in its own field, so later calls return the same object. The getters
 * are synchronized on the single INSTANCE, so concurrent first calls do not run the lookup twice.
 */
package com.bridetra.metering.izar.module.config.advanced.api.v1r0;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.service.IDeviceFactorySPI;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.service.IDeviceScanSPI;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.service.IDeviceUtilSPI;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.service.IParameterUtilSPI;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * IZAR Service with the central access point to all actual IZAR Device Model services.
 * 
 * The services are looked up lazily with the Java Service Loader; the first implementation found is used.
 *
 */
@ApiBeanMarker
public final class IzarDeviceConfigService {

	public static final IzarDeviceConfigService INSTANCE = new IzarDeviceConfigService();

	/**
	 * Returns the first provider the ServiceLoader iterator yields for the given interface, or
	 * null when none is registered. The lookup uses the current thread's context class loader.
	 */
	private <T> T loadService(Class<T> clazz) {

		ServiceLoader<T> serviceLoader = ServiceLoader.load(clazz);

		Iterator<T> iterator = serviceLoader.iterator();
		if (iterator.hasNext()) {
			return iterator.next();
		}

		return null;
	}

	private IDeviceScanSPI deviceScanSPI;

	public synchronized IDeviceScanSPI getDefaultDeviceScanService() {
		// A null result is not kept as an answer, so while no provider exists, each call repeats
		// the lookup and returns null again.
		if (this.deviceScanSPI == null) {
			this.deviceScanSPI = loadService(IDeviceScanSPI.class);
		}
		return deviceScanSPI;
	}

	private IDeviceFactorySPI deviceModelFactorySPI;

	public synchronized IDeviceFactorySPI getDefaultDeviceFactoryService() {
		if (this.deviceModelFactorySPI == null) {
			this.deviceModelFactorySPI = loadService(IDeviceFactorySPI.class);
		}
		return deviceModelFactorySPI;
	}

	private IDeviceUtilSPI deviceModelUtilSPI;

	public synchronized IDeviceUtilSPI getDefaultDeviceUtilService() {
		if (this.deviceModelUtilSPI == null) {
			this.deviceModelUtilSPI = loadService(IDeviceUtilSPI.class);
		}
		return deviceModelUtilSPI;
	}

	private IParameterUtilSPI parameterUtilSPI;

	public synchronized IParameterUtilSPI getDefaultParameterUtilService() {
		if (this.parameterUtilSPI == null) {
			this.parameterUtilSPI = loadService(IParameterUtilSPI.class);
		}
		return parameterUtilSPI;
	}

	private IzarDeviceConfigService() {
		// hide the public constructor
	}
}
