package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api;

/**
 * A representation of the model object '<em><b>Context Parameter</b></em>': a parameter bound to its own
 * context class of the module.
 */
public interface IContextParameter extends IParameter, IContext {

}
