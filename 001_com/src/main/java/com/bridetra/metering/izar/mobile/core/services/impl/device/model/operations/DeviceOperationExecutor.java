/*
 * Runs device operations against a device model without ever executing the instance it is given.
 * execute uses only that instance's class: createOperation builds a new instance through the
 * initialiser and fills it from the model through the injector, and default operations also get
 * the model set on them. If the new instance implements the permission interface and refuses, an
 * empty result comes back and the operation does not run. Otherwise it runs under the task
 * controller, and its result is returned if it offers one, else an empty result.
 * isExecutionPermitted performs the same permission check without running anything, and the
 * private helpers find an operation on the model's UI screen or in a UI operation and pass it to
 * execute.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.model.operations;

import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.IDeviceModelInternal;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.initialisation.DeviceModelInitialiser;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.initialisation.DeviceModelInjector;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.operation.IDeviceOperationResult;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceRuntimeException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.common.AbstractDeviceDefaultOperation;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceOperation;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceOperationWithPermission;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceOperationWithResult;
import com.bridetra.metering.izar.module.internal.iface.device.common.operationresult.OperationResultEmpty;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.EnumDeviceDefaultOperation;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.IOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DeviceOperationExecutor {
    private static final Logger LOG = LoggerFactory.getLogger(DeviceOperationExecutor.class);
    /**
     * Shared instance: the private constructor leaves this field as the only way to get one, and
     * the class has no mutable fields, so callers share no per-call state through it.
     */
    public static final DeviceOperationExecutor INSTANCE = new DeviceOperationExecutor();

    private DeviceOperationExecutor() {
    }

    // Creates a fresh operation instance with its dependencies injected from the device model
    private static <O extends IDeviceOperation> O createOperation(IDeviceModel model, Class<O> operationClass) {
        // The instance is built from the class alone, so nothing set on an earlier instance of
        // that class carries over. The cast for the injector requires the model to be an
        // IDeviceModelInternal; any other IDeviceModel makes it throw ClassCastException.
        IDeviceOperation operation = DeviceModelInitialiser.createOperation(operationClass);
        DeviceModelInjector.INSTANCE.injectOperation((IDeviceModelInternal) model, operation);
        // Only default operations get the model reference directly; other operations see the model
        // only through what the injector supplies.
        if (operation instanceof AbstractDeviceDefaultOperation) {
            ((AbstractDeviceDefaultOperation) operation).setDeviceModel(model);
        }

        // Unchecked cast that relies on the initialiser returning an instance of the requested
        // class.
        return (O) operation;
    }

    private void executeDefaultOperation(EnumDeviceDefaultOperation defaultOperation, IDeviceModel model, ITaskController controller) throws DeviceException {
        IDeviceOperation operation;
        // A missing entry in the screen's default-operation map is not an error: the task is
        // marked done so anything waiting on the controller is released, and nothing runs.
        if ((operation = model.getRuntimeUiScreen().getDefaultOperations().get(defaultOperation)) == null) {
            LOG.info("No implementation available for default operation {}", defaultOperation.getLiteral());
            controller.setDone();
        } else {
            // The mapped instance only names the class to run; execute builds and injects a new
            // one.
            this.execute(operation, model, controller);
        }
    }

    private void executeOperation(IOperation uiOperation, IDeviceModel model, ITaskController controller) throws DeviceException {
        if (uiOperation == null) {
            LOG.error("No operation given");
            throw new DeviceRuntimeException(EnumDeviceErrorMessage.UNKNOWN_OPERATION);
        } else if (model == null) {
            throw new DeviceRuntimeException(EnumDeviceErrorMessage.DEVICE_HANDLE_NULL);
        } else {
            IDeviceOperation operation;
            // Unlike a missing default operation, a UI operation that carries no implementation is
            // treated as an error.
            if ((operation = uiOperation.getOperation()) == null) {
                LOG.error("No implementation available for operation {}", uiOperation);
                throw new DeviceRuntimeException(EnumDeviceErrorMessage.UNKNOWN_OPERATION);
            } else {
                this.execute(operation, model, controller);
            }
        }
    }

    /**
     * A null operation or model raises the unchecked DeviceRuntimeException; a DeviceException can
     * only come from the operation's own execute.
     */
    public final IDeviceOperationResult execute(IDeviceOperation operation, IDeviceModel model, ITaskController controller) throws DeviceException {
        if (operation == null) {
            throw new DeviceRuntimeException(EnumDeviceErrorMessage.UNKNOWN_OPERATION);
        } else if (model == null) {
            throw new DeviceRuntimeException(EnumDeviceErrorMessage.DEVICE_HANDLE_NULL);
        } else {
            Class operationClass = operation.getClass();
            IDeviceOperation newOperation;
            // Permission is asked of the new, injected instance, so the check can rely on injected
            // dependencies. A refusal returns an empty result without running the operation or
            // touching the controller.
            if ((newOperation = createOperation(model, operationClass)) instanceof IDeviceOperationWithPermission
                    && !((IDeviceOperationWithPermission) newOperation).isExecutionPermitted()) {
                LOG.info("Execution of operation {} not permitted by device", operationClass.getName());
                return new OperationResultEmpty();
            }

            newOperation.execute(controller);
            // Operations that do not implement the result interface yield a new
            // OperationResultEmpty instead.
            if (newOperation instanceof IDeviceOperationWithResult) {
                return ((IDeviceOperationWithResult) newOperation).getResult();
            }

            return new OperationResultEmpty();
        }
    }

    /**
     * Answers the same permission question as execute without running anything. Each call on a
     * permission-checking class builds and injects one throwaway instance, so the model must meet
     * the same precondition as in createOperation.
     */
    public final boolean isExecutionPermitted(IDeviceOperation operation, IDeviceModel model) {
        if (operation == null) {
            throw new DeviceRuntimeException(EnumDeviceErrorMessage.UNKNOWN_OPERATION);
        } else if (model == null) {
            throw new DeviceRuntimeException(EnumDeviceErrorMessage.DEVICE_HANDLE_NULL);
        } else {
            Class operationClass = operation.getClass();
            Class[] interfaces = operationClass.getInterfaces();
            boolean hasPermissionCheck = IDeviceOperationWithPermission.class.isAssignableFrom(operationClass);
            int length = interfaces.length;

            // The permission interface is found whether it is declared directly, through a
            // superclass or through a subinterface.
            for (int i = 0; i < length; ++i) {
                Class implementedInterface = interfaces[i];
                if (implementedInterface.equals(IDeviceOperationWithPermission.class)) {
                    hasPermissionCheck = true;
                    break;
                }
            }

            boolean permitted;
            // Classes without the permission interface count as permitted, and no instance is
            // created for them.
            if (hasPermissionCheck) {
                IDeviceOperationWithPermission permissionOperation = (IDeviceOperationWithPermission) createOperation(model, operationClass);
                permitted = permissionOperation.isExecutionPermitted();
            } else {
                permitted = true;
            }

            return permitted;
        }
    }
}
