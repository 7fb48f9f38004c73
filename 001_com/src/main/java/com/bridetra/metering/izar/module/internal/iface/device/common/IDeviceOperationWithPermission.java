package com.bridetra.metering.izar.module.internal.iface.device.common;

/**
 * An operation that decides itself whether it may be executed on the current device.
 */
public interface IDeviceOperationWithPermission extends IDeviceOperation {

    /**
     * @return <code>true</code> if the operation may be executed.
     */
    boolean isExecutionPermitted();
}
