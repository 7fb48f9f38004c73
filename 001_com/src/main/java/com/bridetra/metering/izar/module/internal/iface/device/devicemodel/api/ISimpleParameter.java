package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api;

/**
 * A representation of the model object '<em><b>Simple Parameter</b></em>': a parameter bound to the
 * simple value classes of its module.
 */
public interface ISimpleParameter extends IParameter {

}
