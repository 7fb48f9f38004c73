package com.bridetra.metering.izar.module.internal.iface.device.common;

import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.operation.IDeviceOperationResult;

/**
 * An operation that hands back a result after it was executed.
 *
 * @param <R> the type of the result
 */
public interface IDeviceOperationWithResult<R extends IDeviceOperationResult> extends IDeviceOperation {

    /**
     * @return the result of the last execution.
     */
    R getResult();
}
