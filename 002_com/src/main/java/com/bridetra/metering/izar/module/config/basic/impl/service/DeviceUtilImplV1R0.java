/*
 * Exposes configuration and operations of a metering device through the device utility service,
 * working on the device model held inside a DeviceHandleImpl, which every method casts the handle
 * to or resolves it from. Settings are copied into the model's descriptor by setConfiguration and
 * read back from it by getConfiguration, which also refreshes the settings object the handle
 * keeps. Default operations are licence-checked, mapped to the UI-model enum and run through the
 * shared operation handler, with reset and shutdown steps after some of them. Model operations
 * must appear somewhere in the device screen tree, then the communication channel is reserved
 * before the handler executes them.
 */
package com.bridetra.metering.izar.module.config.basic.impl.service;

import com.bridetra.metering.izar.license.api.Feature;
import com.bridetra.metering.izar.license.lic.License;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.base.DeviceContext;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.DeviceModelOperations;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumConnectionServiceStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.common.ConfigurationSettingsAdv;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.IDeviceHandle;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.operation.EnumDeviceDefaultOperation;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.operation.EnumDeviceOperation;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.operation.IDeviceOperationResult;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.service.IDeviceUtilSPI;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceRuntimeException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;
import com.bridetra.metering.izar.module.config.basic.impl.BasicConfigInitializer;
import com.bridetra.metering.izar.module.config.basic.impl.device.DeviceHandleImpl;
import com.bridetra.metering.izar.module.config.basic.impl.mapping.UiModelMapper;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.descriptor.DeviceDescriptor;
import com.bridetra.metering.izar.module.internal.iface.device.operation.DeviceOperationHandler;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.IOperation;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.IScreen;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.ISubGroup;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.ITab;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.DeviceErrorDesc;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DeviceUtilImplV1R0
    implements IDeviceUtilSPI
{
    private static final Logger LOG = LoggerFactory.getLogger(DeviceUtilImplV1R0.class);

    /**
     * Every device call in this class goes through this one shared handler instance, so model
     * state it keeps is shared with other users of DeviceModelOperations.
     */
    private final DeviceOperationHandler deviceServiceUtil = DeviceModelOperations.INSTANCE;

    /**
     * Runs the basic-config initializer on every construction, before any service method can be
     * called.
     */
    public DeviceUtilImplV1R0()
    {
        //
        // API-specific initialization
        //
        BasicConfigInitializer.INSTANCE.initialize();
    }

    /**
     * The handle must be a DeviceHandleImpl whose descriptor is a DeviceContext, otherwise the
     * casts throw ClassCastException. Unset flags write null rather than leaving old values, so
     * credentials from an earlier call never survive a later call that turns them off.
     */
    @Override
    public void setConfiguration(final IDeviceHandle handle, final ConfigurationSettingsAdv setting)
    {
        final DeviceModel deviceModel = ((DeviceHandleImpl)handle).deviceModel;
        final DeviceContext deviceDescriptor = (DeviceContext)deviceModel.getDescriptor();
        // set password
        if(setting.isPasswordSet())
        {
            deviceDescriptor.password = setting.getPassword();
        }
        else
        {
            deviceDescriptor.password = null;
        }
        // set keys
        if (setting.isSetWritePasswords())
        {
            // Keys are passed in the order optical password, realdata key, openmetering key.
            deviceDescriptor.setPasswords(setting.getWriteOpticalPassword(), setting.getWriteRealdataPriosKey(), setting.getWriteOpenmeteringKey());
        }
        else
        {
            deviceDescriptor.setPasswords(null, null, null);
        }
        deviceDescriptor.resetAlarmsOnWrite = setting.isResetAlarmsOnWrite();
        deviceDescriptor.syncTimeOnWrite = setting.isSyncTimeOnWrite();
        ((DeviceHandleImpl)handle).setting = setting;
    }

    /**
     * Does not build a new object: it updates and returns the same settings instance stored on the
     * handle by setConfiguration.
     */
    @Override
    public ConfigurationSettingsAdv getConfiguration(final IDeviceHandle handle)
    {
        final DeviceDescriptor deviceDescriptor = ((DeviceHandleImpl)handle).deviceModel.getDescriptor();
        final ConfigurationSettingsAdv setting = ((DeviceHandleImpl)handle).setting;
        final HexString address = deviceDescriptor.getHexId();
        // Only a non-null id with at least one byte replaces the password; an empty or missing id
        // keeps whatever password the stored settings already had.
        if (address != null && address.getByteCount() > 0)
        {
            setting.setPassword(address);
        }
        if (deviceDescriptor.isWritable())
        {
            try
            {
                // Reading the keys can throw DeviceException; the catch logs it and falls back to
                // unset write passwords, so this method never propagates that exception.
                setting.setWritePasswords(deviceDescriptor.getKeyA(), deviceDescriptor.getKeyB(),
                        deviceDescriptor.getKeyC());
            }
            catch (final DeviceException e)
            {
                LOG.error("Could not read settings", e);
                setting.unsetWritePasswords();
            }
        }
        else
        {
            setting.unsetWritePasswords();
        }
        // Both write flags are derived from descriptor state (isReadable and isEnabled), the same
        // two flags WRITE_CONFIGURATION checks to decide on its alarm reset and date sync.
        setting.setResetAlarmsOnWrite(deviceDescriptor.isReadable());
        setting.setSyncTimeOnWrite(deviceDescriptor.isEnabled());
        return setting;
    }

    @Override
    public void executeOperation(final IDeviceHandle handle, final EnumDeviceDefaultOperation operation,
            final ITaskController taskController) throws DeviceException
    {
        // The licence check comes first, so an unlicensed call fails with an unchecked
        // IllegalStateException before the handle is even cast.
        if (!License.getInstance().hasFeature(Feature.CONFIG_BASIC))
        {
            throw new IllegalStateException("Feature not licensed!");
        }

        final DeviceModel deviceModel = ((DeviceHandleImpl)handle).deviceModel;
        // The switch runs on the UI-model enum, so each API value reaches the case its mapped
        // value selects.
        final com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.EnumDeviceDefaultOperation defaultOperation = UiModelMapper.toUiDefaultOperation(operation);
        switch (defaultOperation)
        {
        case INITIALIZE:
            // Initialisation of the model happens before the INITIALIZE default operation itself
            // is sent.
            deviceServiceUtil.initialize(deviceModel);
            deviceServiceUtil.executeDefaultOperation(deviceModel, defaultOperation, taskController);
            break;
        case LOGIN:
            deviceServiceUtil.executeDefaultOperation(deviceModel, defaultOperation, taskController);
            break;
        case SHUTDOWN:
            deviceServiceUtil.executeDefaultOperation(deviceModel, defaultOperation, taskController);
            break;        
        case READ_CONFIGURATION:
            deviceServiceUtil.executeDefaultOperation(deviceModel, defaultOperation, taskController);
            // After a read the model is reset and then shut down; LOGIN and SHUTDOWN skip both
            // steps.
            deviceServiceUtil.reset(deviceModel);
            deviceServiceUtil.shutdown(deviceModel);
            break;
        case WRITE_CONFIGURATION:            
            // The write runs only when this list is empty; a non-empty list is turned into error
            // parameters and thrown, so nothing is written in that case.
            final List<IParameterValue> parameterValues = deviceServiceUtil.getParameterValues(deviceModel);
            if (parameterValues.isEmpty())
            {
                deviceServiceUtil.executeDefaultOperation(deviceModel, defaultOperation, taskController);
                // Order is write, optional alarm reset, optional date sync, then reset and
                // shutdown. For example a descriptor that is readable but not enabled sends
                // WRITE_CONFIGURATION then RESET_ALARMS, with no SYNC_DATE.
                if(deviceModel.getDescriptor().isReadable())
                {
                    deviceServiceUtil.executeDefaultOperation(deviceModel,UiModelMapper.toUiDefaultOperation(EnumDeviceDefaultOperation.RESET_ALARMS), taskController);
                }
                if(deviceModel.getDescriptor().isEnabled())
                {
                    deviceServiceUtil.executeDefaultOperation(deviceModel,UiModelMapper.toUiDefaultOperation(EnumDeviceDefaultOperation.SYNC_DATE), taskController);
                }
                
                deviceServiceUtil.reset(deviceModel);
                deviceServiceUtil.shutdown(deviceModel);
            }
            else
            {
                final List<Object> parameterErrors = new ArrayList<>(parameterValues.size());
                for (final IParameterValue parameterValue : parameterValues)
                {
                    parameterErrors.add(UiModelMapper.toErrorParameter(parameterValue));
                }
                // The error carries one mapped entry per parameter value, in list order.
                throw new DeviceException(EnumDeviceErrorMessage.OPERATION_EXECUTION_FAILED, parameterErrors.toArray());
            }
            break;
        default:
            // Any other default operation is followed by shutdown only, without the reset used
            // after read and write.
            deviceServiceUtil.executeDefaultOperation(deviceModel, defaultOperation, taskController);
            deviceServiceUtil.shutdown(deviceModel);
            break;
        }
    }

    @Override
    public IDeviceOperationResult executeOperation(final IDeviceHandle handle, final EnumDeviceOperation operation,
            final ITaskController taskController) throws DeviceException
    {
        // Resolves the model through the mapper instead of a direct cast, and no licence check is
        // made on this path.
        final DeviceModel deviceModel = UiModelMapper.toDeviceModel(handle);
        final com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.EnumDeviceOperation modelOperation = UiModelMapper.toModelOperation(operation);

        // check if operation is a valid device operation 
        boolean validOperation = false;
        // An operation is valid if its ID matches one at screen level, in any tab, or in any tab
        // sub-group; == suffices because the IDs are enum constants.
        final IScreen screen = deviceModel.getScreen();
        for (final IOperation deviceOperation : screen.getOperations())
        {
            if (modelOperation == deviceOperation.getID())
            {
                validOperation = true;
                break;
            }
        }
        if (!validOperation)
        {
            for (final ITab tab : screen.getTabs())
            {
                for (final IOperation deviceOperation : tab.getOperations())
                {
                    if (modelOperation == deviceOperation.getID())
                    {
                        validOperation = true;
                        break;
                    }
                }
                if (!validOperation)
                {
                    for (final ISubGroup subGroup : tab.getSubGroups())
                    {
                        for (final IOperation deviceOperation : subGroup.getOperations())
                        {
                            if (modelOperation == deviceOperation.getID())
                            {
                                validOperation = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (!validOperation)
        {
            // Unknown operations fail with an unchecked exception before any channel is touched.
            throw new DeviceRuntimeException(EnumDeviceErrorMessage.UNKNOWN_OPERATION);
        }

        // reserve communication channel
        final IApplicationLayer layer = deviceModel.getDescriptor().getApplicationLayer();
        // With no application layer the method returns null without executing, so callers must
        // accept a null result.
        if(layer==null)
        {
            return null;
        }
        final ConfigurationCommunicationSettings params = layer.getParams();
        final EnumConnectionServiceStatus status = layer.getStatus();       
        try
        {
            // No breaks on purpose: ERROR and EXTERNAL_RESERVED release the channel and fall
            // through to reserve it again, NOT_RESERVED only reserves, and any other status leaves
            // the channel as it is.
            switch (status)
            {
            case ERROR:
            case EXTERNAL_RESERVED:
                layer.release();
            case NOT_RESERVED:
                layer.reserve(params);
            }
        }
        catch (final IOException e)
        {
            // I/O failures while releasing or reserving are wrapped in the checked
            // DeviceException.
            throw new DeviceException(e);
        }

        // execute operation
        return deviceServiceUtil.executeOperation(deviceModel, modelOperation, taskController);
    }

    /**
     * Walks the screen tree in the same order the validation does: screen operations, then for
     * each tab its own operations followed by those of its sub-groups. Duplicates are kept, and 10
     * is only the starting capacity.
     */
    @Override
    public List<EnumDeviceOperation> getOperations(final IDeviceHandle handle)
    {
        final List<EnumDeviceOperation> operations = new ArrayList<>(10);
        final DeviceModel deviceModel = ((DeviceHandleImpl)handle).deviceModel;
        final IScreen screen = deviceModel.getScreen();
        for (final IOperation operation : screen.getOperations())
        {
            operations.add(UiModelMapper.toDeviceOperation(operation));
        }        
        for (final ITab tab : screen.getTabs())
        {
            for (final IOperation operation : tab.getOperations())
            {
                operations.add(UiModelMapper.toDeviceOperation(operation));
            }            
            for (final ISubGroup subGroup : tab.getSubGroups())
            {
                for (final IOperation operation : subGroup.getOperations())
                {
                    operations.add(UiModelMapper.toDeviceOperation(operation));
                }
            }
        }
        return operations;
    }

    @Override
    public boolean isOperationSupported(final IDeviceHandle handle, final EnumDeviceOperation operation)
    {
        // Rebuilds the full list on each call and matches with equals, so the cost grows with the
        // number of operations on the screen.
        return getOperations(handle).contains(operation);
    }

    @Override
    public List<DeviceErrorDesc> getStatus(final IDeviceHandle handle)
    {
        final DeviceDescriptor deviceDescriptor = ((DeviceHandleImpl)handle).deviceModel.getDescriptor();
        // Returns the descriptor's own list of error descriptions as it is, with no copy made
        // here.
        return deviceDescriptor.getErrorDescriptions();
    }
   
}
