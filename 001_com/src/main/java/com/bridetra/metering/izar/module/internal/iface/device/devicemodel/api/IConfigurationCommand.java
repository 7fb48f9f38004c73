package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Configuration Command</b></em>'.
 */
public interface IConfigurationCommand extends EObject {

}
