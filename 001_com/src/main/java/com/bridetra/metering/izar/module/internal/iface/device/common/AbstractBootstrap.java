package com.bridetra.metering.izar.module.internal.iface.device.common;

import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementors can register an Object with a type signature, which will be
 * injectable for all Bootstrap-Operations of a given device model.
 */
public abstract class AbstractBootstrap {
    /**
     * Keyed by type token, so each type holds at most one injectable object.
     */
    private final Map<Class<?>, Object> injectionObjects = new HashMap<>();

    /**
     * This method will be called after a parameter has been loaded into the model. used e.g. for post-processing of
     * parameters after loading them (i.e. parameter enhancement). Called on the Model after every load-call
     *
     * <strong>NOTE:</strong><br>only allowed to call getter and setter methods on the model which do not trigger
     * a physical read/write from/to the slave!
     *
     * @param model Reference to the current IDeviceModel instance
     */
    public abstract void onModelLoaded(final IDeviceModel model);

    /**
     * Register an Object of a given type signature.
     *
     * @param typeToken type-token, Class instance of the type this object
     *        can be used for in dependency injection
     * @param instance the instance
     */
    protected final <V> void registerInjectionObjects(final Class<V> typeToken, final V instance) {
        // Registering the same type again replaces the earlier instance without warning.
        injectionObjects.put(typeToken, instance);
    }

    /**
     * Get all registered classes for dependency injection.
     *
     * @return unmodifiable map of injection objects
     */
    public final Map<Class<?>, Object> getInjectionObjects() {
        // This is a read-only view, not a copy. Later registrations show through a map obtained
        // earlier, and writes through it throw UnsupportedOperationException.
        return Collections.unmodifiableMap(injectionObjects);
    }
}
