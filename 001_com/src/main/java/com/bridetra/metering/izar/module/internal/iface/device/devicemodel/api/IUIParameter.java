package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>UI Parameter</b></em>': a parameter shown on a screen,
 * with the rights needed to read and write it.
 */
public interface IUIParameter extends EObject {

    String getName();

    IParameter getParameter();

    ArrayType getArray();

    UserGroup getReadPermission();

    UserGroup getWritePermission();
}
