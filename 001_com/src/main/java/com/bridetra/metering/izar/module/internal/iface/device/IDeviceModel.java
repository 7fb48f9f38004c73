package com.bridetra.metering.izar.module.internal.iface.device;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceModelListener;
import com.bridetra.metering.izar.module.internal.iface.device.identification.IDeviceRuntimeData;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.IScreen;

/**
 * Stand alone Service interface
 *
 */
public interface IDeviceModel {

    /**
     * @return ui model of visualization
     */
    @SuppressWarnings("squid:S1452")
    IScreen getRuntimeUiScreen();

    /**
     * Get the device module.
     *
     * @return Enum element, which indicate the type of device model.
     */
    EnumDeviceModule getDeviceModule();

    /**
     * Get the runtime defined data (i.e.) readout-Data, ram-data (parameters) ...
     * @return IDeviceRuntimeData interface containing all device related data objects.
     */
    @SuppressWarnings("squid:S1452")
    IDeviceRuntimeData<? extends IApplicationLayer, ?> getDeviceRuntimeData();

    /**
     * Add a ModelListener on a specific element
     * @param deviceModelListener the Listener implementation
     * @param runtimeModel the parameter value to be listened on
     */
    void addListener(final IDeviceModelListener deviceModelListener, final IParameterValue runtimeModel);

    /**
     * Remove a ModelListener from a specific element
     * Note: see addListener
     * @param deviceModelListener the Listener implementation
     * @param runtimeModel the parameter value that was listened on
     */
    void removeListener(final IDeviceModelListener deviceModelListener, final IParameterValue runtimeModel);

}
