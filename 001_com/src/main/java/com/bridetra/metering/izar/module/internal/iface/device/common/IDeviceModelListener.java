package com.bridetra.metering.izar.module.internal.iface.device.common;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.Pair;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;

import java.util.Map;

import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * DeviceModel listener interface for changes of fields in the device's raw structure
 *
 */
public interface IDeviceModelListener {
    /**
     * The EStructuralFeatures of the registered feature have been changed.
     *
     * @param deviceModel the model of the device
     * @param rawAreaModel the changed parameter value
     * @param featureMap the changed features with their old and new values
     */
    void onParameterChange(final IDeviceModel deviceModel,
                           final IParameterValue rawAreaModel,
                           final Map<EStructuralFeature, Pair<Object, Object>> featureMap);
}
