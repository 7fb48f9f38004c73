package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Context</b></em>': something that listens on parameters.
 */
public interface IContext extends EObject {

}
