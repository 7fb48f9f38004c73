package com.bridetra.metering.izar.mobile.core.services.impl.device.model.initialisation;

import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.DeviceModelImpl;
import com.bridetra.metering.izar.module.internal.iface.device.common.AbstractBootstrap;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

/**
 * Treats the Bootstrap class of a device.
 * 
 */
@SuppressWarnings("restriction")
public final class BootstrapLoader {

    private static final Logger logger = LoggerFactory.getLogger(BootstrapLoader.class);

    /**
     * Name of the class that holds all bootstrap methods (to be loaded).
     */
    private static String bootstrapClassName = "Bootstrap";

    private BootstrapLoader() {
    }

    /**
     * Load and attach the bootstrap object as defined by the file 'Bootstrap.java'. If no bootstrap file can be found, nothing is done.
     * 
     * @param deviceModel
     */
    public final void loadBootstrap(final DeviceModelImpl deviceModel) {
        // The bootstrap class is looked up as <packageName>.Bootstrap of the static device model.
        final String basePackage = deviceModel.getStaticDeviceModel().getPackageName();
        final Class<?> bootstrapClass = findBootstrapClass(basePackage);
        if (bootstrapClass != null) {
            try {
                // newInstance needs an accessible no-argument constructor. On failure the error is
                // logged and no bootstrap is set. The cast holds because findBootstrapClass only
                // returns direct subclasses of AbstractBootstrap.
                deviceModel.setBootstrap((AbstractBootstrap) bootstrapClass.newInstance());
            } catch (InstantiationException | IllegalAccessException e) {
                logger.error("Could not load existing bootstrap class " + bootstrapClass.getName(), e);
            }
        }
    }

    /**
     * Inject dynamic objects of the device.
     * 
     * @param deviceModel
     */
    public static void injectObjects(final DeviceModelImpl deviceModel) {
        // Without a bootstrap nothing is injected and the additional object cache stays as it is.
        final AbstractBootstrap bootstrap = deviceModel.getObjectCache().getBootstrap();
        if (bootstrap != null) {
            // Runs before the injection objects are read, so the bootstrap can fill its injection
            // map from the loaded model.
            bootstrap.onModelLoaded(deviceModel);

            // The guard avoids building the joined string when debug logging is off.
            if (logger.isDebugEnabled()) {
                logger.debug("Injecting objects: {}", StringUtils.join(bootstrap.getInjectionObjects().entrySet().iterator(), "\n"));
            }

            // loop over the injected entries of the bootstrap class and add them to the additional object cache
            for (final Map.Entry<Class<?>, Object> injectEntry : bootstrap.getInjectionObjects().entrySet()) {
                // check if key and value both not null
                if (injectEntry.getKey() != null && injectEntry.getValue() != null) {
                    // add it to the additional object map
                    deviceModel.getAdditionalObjectCache().put(injectEntry.getKey(), injectEntry.getValue());
                } else if (injectEntry.getKey() == null) {
                    // write a log output
                    logger.error("Injection object with null key ignored. Value is {}", injectEntry.getValue());
                } else if (injectEntry.getValue() == null) {
                    // write a log output
                    logger.error("Injection object with null value ignored. Key is {}", injectEntry.getKey());
                }
            }
        }
    }

    /**
     * Loads the class 'basePackage.Bootstrap' if it directly extends {@link AbstractBootstrap}.
     * 
     * @param basePackage
     * @return
     */
    private static Class<?> findBootstrapClass(final String basePackage) {
        try {
            final Class<?> aClass = Class.forName(basePackage + ".Bootstrap");
            // Only a direct subclass is accepted. A Bootstrap extending an intermediate subclass
            // of AbstractBootstrap yields null, just like an unrelated class.
            if (!aClass.getSuperclass().equals(AbstractBootstrap.class)) {
                return null;
            }
            return aClass;
        } catch (ClassNotFoundException classException) {
            // A missing bootstrap is a normal case, so it is logged at info level.
            logger.info("No bootstrap class found.");
            return null;
        }
    }

    public static final BootstrapLoader INSTANCE = new BootstrapLoader();
}
