/*
 * Base listener that maps EMF features to a caller-chosen value of type V. Its init method sends
 * every registered feature to onParameterChange once as an initial change.
 */
package com.bridetra.metering.izar.module.internal.iface.device.common;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.Pair;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Abstract device model listener implementation
 */
public abstract class AbstractDeviceModelListener<V> implements IDeviceModelListener {

    /**
     * One value per feature; adding a feature again replaces its earlier value.
     */
    private final Map<EStructuralFeature, V> features = new HashMap<>();

    protected final V getFeature(final EStructuralFeature feature) {
        return features.get(feature);
    }

    protected void addFeature(final EStructuralFeature feature, final V param) {
        features.put(feature, param);
    }

    /**
     * Initialize the listener with the current values of all registered features (old value is null).
     */
    public final void init(final IDeviceModel deviceModel, final IParameterValue runtimeModel) {
        // Each entry pairs null, as the old value, with the feature's current value read through
        // eGet.
        final Map<EStructuralFeature, Pair<Object, Object>> values = new HashMap<>();
        for (final EStructuralFeature feature : features.keySet()) {
            values.put(feature, new Pair<>(null, runtimeModel.eGet(feature)));
        }
        // Called even when no features were added, in which case the map is empty.
        onParameterChange(deviceModel, runtimeModel, values);
    }
}
