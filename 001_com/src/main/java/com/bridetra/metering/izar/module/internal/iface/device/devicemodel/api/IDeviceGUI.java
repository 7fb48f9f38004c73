package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Device GUI</b></em>'.
 */
public interface IDeviceGUI extends EObject {

    List<IUIDefinition> getUIDefinition();
}
