package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>UI Definition</b></em>': one screen layout of a device.
 */
public interface IUIDefinition extends EObject {

    String getName();

    List<IUIGroup> getUIGroups();

    List<IUIOperation> getUIOperations();
}
