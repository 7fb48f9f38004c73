package com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api;

import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceOperation;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.EnumDeviceOperation;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;

import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Screen</b></em>': the runtime UI of a device model with
 * its tabs, operations and parameter values, and the operation instances of the device module.
 */
public interface IScreen extends EObject {

    List<IOperation> getOperations();

    List<ITab> getTabs();

    /**
     * @return every parameter value of the screen, once each.
     */
    List<IParameterValue> getParameters();

    Map<EnumDeviceDefaultOperation, IDeviceOperation> getDefaultOperations();

    Map<EnumDeviceOperation, IDeviceOperation> getSpecialOperations();
}
