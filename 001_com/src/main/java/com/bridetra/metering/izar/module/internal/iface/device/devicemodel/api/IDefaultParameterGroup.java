package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Default Parameter Group</b></em>': a group of the
 * default parameter names (e.g. "TIME") with the parameters that it holds.
 */
public interface IDefaultParameterGroup extends EObject {

    String getName();

    List<IParameter> getParameters();
}
