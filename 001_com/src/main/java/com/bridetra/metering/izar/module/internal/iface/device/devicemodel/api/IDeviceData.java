package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Device Data</b></em>': one named set of data
 * definitions (RAM ranges, configuration commands) of a device.
 */
public interface IDeviceData extends EObject {

    String getName();

    /**
     * @return the contained data definitions.
     */
    List<IData> getData();
}
