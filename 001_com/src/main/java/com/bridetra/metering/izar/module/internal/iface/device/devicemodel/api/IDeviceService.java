package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Device Service</b></em>': the parameters and operations
 * of a device.
 */
public interface IDeviceService extends EObject {

    /**
     * @return the contained services (parameters and operations).
     */
    List<IService> getService();

    /**
     * @return the contained groups of default parameters.
     */
    List<IDefaultParameterGroup> getDefaultParameters();
}
