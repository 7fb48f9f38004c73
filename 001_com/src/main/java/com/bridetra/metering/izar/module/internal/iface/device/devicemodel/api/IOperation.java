package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api;

/**
 * A representation of the model object '<em><b>Operation</b></em>': an operation service of a device.
 */
public interface IOperation extends IService {

    EnumDeviceOperation getDefaultOperation();

    /**
     * @return the suffix of the operation class name, or <code>null</code>.
     */
    String getSuffix();
}
