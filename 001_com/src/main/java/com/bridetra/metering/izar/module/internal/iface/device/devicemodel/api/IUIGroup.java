package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>UI Group</b></em>': a tab, or a sub group of a tab.
 */
public interface IUIGroup extends EObject {

    String getName();

    List<IUIGroup> getSubGroups();

    List<IUIParameter> getUIParameter();

    List<IUIOperation> getUIOperations();
}
