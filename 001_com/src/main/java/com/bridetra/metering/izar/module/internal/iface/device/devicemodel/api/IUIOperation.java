package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>UI Operation</b></em>': an operation offered on a screen,
 * with the right needed to execute it.
 */
public interface IUIOperation extends EObject {

    IOperation getDeviceOperation();

    boolean isLongRunning();

    UserGroup getExecutePermission();
}
