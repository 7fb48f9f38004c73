package com.bridetra.metering.izar.module.config.advanced.api.v1r0.service;

import com.bridetra.metering.izar.annotation.MarkerTag;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.common.ConfigurationSettingsAdv;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.IDeviceHandle;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.operation.EnumDeviceDefaultOperation;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.operation.EnumDeviceOperation;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.operation.IDeviceOperationResult;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.DeviceErrorDesc;

import java.util.List;

/**
 * The manager holds all available bus workflows and operations for a device.
 */
@MarkerTag
public interface IDeviceUtilSPI {

    /**
     * Returns a list of all supported operations by the device
     *
     * @param deviceHandle The device handle of the target device
     * @return The list of all known operations, filtered by the device
     */
    List<EnumDeviceOperation> getOperations(IDeviceHandle deviceHandle);

    /**
     * Checks of an operation is supported by the device.
     *
     * @param deviceHandle The device handle of the target device
     * @param operation    The operation, which should be checked
     * @return <b>true</b> if the operation is supported, otherwise <b>false</b>
     */
    boolean isOperationSupported(IDeviceHandle deviceHandle, EnumDeviceOperation operation);

    /**
     * Checks if a default operation is supported.
     *
     * @param deviceHandle     The device handle of the target device
     * @param defaultOperation The default operation, which should be checked
     * @return <b>true</b> if the operation is supported, otherwise <b>false</b>
     */
    boolean isOperationSupported(IDeviceHandle deviceHandle, EnumDeviceDefaultOperation defaultOperation);

    /**
     * Checks if an operation is permitted in the current device state
     *
     * @param deviceHandle The device handle of the target device
     * @param operation    The operation, which should be checked
     * @return <b>true</b> if the operation is permitted, otherwise <b>false</b>
     */
    boolean isOperationPermitted(IDeviceHandle deviceHandle, EnumDeviceOperation operation);

    /**
     * Checks if a default operation is permitted in the current device state.
     *
     * @param deviceHandle     The device handle of the target device
     * @param defaultOperation The default operation, which should be checked
     * @return <b>true</b> if the operation is permitted, otherwise <b>false</b>
     */
    boolean isOperationPermitted(IDeviceHandle deviceHandle, EnumDeviceDefaultOperation defaultOperation);

    /**
     * Executes the given default operation for the target device.
     *
     * @param deviceHandle     The device handle of the target device
     * @param defaultOperation The default operation, which should be executed
     * @param taskController   The controller handles events such as cancel of the operation
     * @return The operation result of the executed workflow
     * @throws DeviceException The communication exception if the operation could not
     *                         be executed successfully
     */
    IDeviceOperationResult executeOperation(IDeviceHandle deviceHandle, EnumDeviceDefaultOperation defaultOperation,
                                            ITaskController taskController) throws DeviceException;

    /**
     * Executes the given operation for the target device.
     *
     * @param deviceHandle   The device handle of the target device
     * @param operation      The operation, which should be executed
     * @param taskController The controller handles events such as cancel of the operation
     * @return The operation result of the executed workflow
     * @throws DeviceException The communication exception if the operation could not
     *                         be executed successfully
     */
    IDeviceOperationResult executeOperation(IDeviceHandle deviceHandle, EnumDeviceOperation operation,
                                            ITaskController taskController) throws DeviceException;

    /**
     * Returns a list of all available issues of the device.
     *
     * @param deviceHandle The device handle of the target device
     * @return A list of all detected errors
     */
    List<DeviceErrorDesc> getStatus(IDeviceHandle deviceHandle);

    /**
     * Updates the configuration settings of a given device handle.
     *
     * @param deviceHandle  The device handle of the target device
     * @param configuration The new configuration settings
     */
    void setConfiguration(IDeviceHandle deviceHandle, ConfigurationSettingsAdv configuration);

    /**
     * Returns the current configuration settings of the given device handle.
     *
     * @param deviceHandle The device handle of the target device
     * @return The configuration settings of the device handle
     */
    ConfigurationSettingsAdv getConfiguration(IDeviceHandle deviceHandle);
}
