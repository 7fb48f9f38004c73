/*
 * Singleton service that works on a device model: it copies retry and timeout defaults into the
 * model's communication layer, reserves and releases that layer, and reads RAM values and RAM
 * range metadata. Parameter refreshes and writes go through the model's UI command stack, and
 * default and special operations run through one shared DeviceOperationExecutor. Settings applied
 * by updateConnectionSettings take effect when openConnection reserves the layer with its current
 * getParams(). The connection methods report progress on the ITaskController and call setDone in
 * finally blocks. Status setters turn raw status bytes into DeviceErrorDesc lists on the runtime
 * data, and saveReadoutRamState and readLastReadoutRamData keep a copy of the readout RAM on that
 * same runtime data.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.model;

import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.DeviceModelImpl;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.DeviceRuntimeDataImpl;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.IDeviceModelInternal;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.command.RefreshParameterCommand;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.command.SetParameterCommand;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.initialisation.DeviceModelInitialiser;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.operations.DeviceOperationExecutor;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.operations.RamAccessor;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.Pair;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumConnectionServiceStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus.IApplicationLayerMBus;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.operation.IDeviceOperationResult;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceRuntimeException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceOperation;
import com.bridetra.metering.izar.module.internal.iface.device.common.IGenericRamData;
import com.bridetra.metering.izar.module.internal.iface.device.common.IReadonlyRamData;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.EnumDeviceOperation;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.EnumUserRole;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IData;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDeviceData;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IRAMData;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.device.exception.DeviceServiceInitialisationException;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.EnumRamErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.RamDataException;
import com.bridetra.metering.izar.module.internal.iface.device.identification.IDeviceRuntimeData;
import com.bridetra.metering.izar.module.internal.iface.device.iface.IDeviceServiceUtil;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRAMValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.EnumDeviceDefaultOperation;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.ISubGroup;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.ITab;
import com.bridetra.metering.izar.module.internal.readout.utils.ReadingErrorDescriber;
import com.bridetra.metering.izar.module.internal.utils.settings.RetryTimeoutSettings;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.DeviceErrorDesc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

/**
 * Implementation of the {@link IDeviceServiceUtil} to execute operations, open/close the
 * connections, read/write ram values and to refresh values in the UI.
 */
public final class DeviceServiceUtilImpl implements IDeviceServiceUtil {

    /**
     * Shared instance; the constructor is private, so callers use this field instead of creating
     * their own.
     */
    public static final DeviceServiceUtilImpl INSTANCE = new DeviceServiceUtilImpl();

    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceServiceUtilImpl.class);

    /**
     * Warning logged by openConnection and both closeConnection overloads when there is no model,
     * runtime data or application layer to act on.
     */
    private static final String NO_APPLICATION_LAYER_MESSAGE = "No application layer available to close";
    /**
     * Runs and permission-checks every operation this class resolves from the model's runtime UI
     * screen.
     */
    private final DeviceOperationExecutor operationExecutor;

    private DeviceServiceUtilImpl() {
        this.operationExecutor = DeviceOperationExecutor.INSTANCE;
    }

    /**
     * Copies the static data's default retry and timeout values into the layer's
     * ConfigurationCommunicationSettings. Models without a layer, and models whose layer is an
     * IApplicationLayerMBus, are returned from unchanged, so their parameters are never
     * overwritten here.
     */
    @Override
    public void updateConnectionSettings(final IDeviceModel deviceModel) {
        IApplicationLayer applicationLayer =
                deviceModel.getDeviceRuntimeData().getApplicationLayer();
        if (applicationLayer == null
                || (applicationLayer instanceof IApplicationLayerMBus)) {
            return;
        }
        ConfigurationCommunicationSettings settings = applicationLayer.getParams();
        // A layer without settings gets a new object, so the setParams call at the end always has
        // something to install.
        if (settings == null) {
            settings = new ConfigurationCommunicationSettings();
        }

        // Any exception here, such as a null static data or a null Integer unboxed by intValue(),
        // is only logged. Fields copied before the failure keep their new values, the rest keep
        // their old ones, and the partly updated settings are still installed below.
        try {
            RetryTimeoutSettings rts =
                    deviceModel.getDeviceRuntimeData().getStaticData().
                            getDefaultCommunicationProperties();
            // Missing communication properties fall back to whatever a new RetryTimeoutSettings
            // holds by default.
            if (rts == null) {
                rts = new RetryTimeoutSettings();
            }

            settings.setRetries(rts.getRetries().intValue());
            settings.setTriesWakeUp(rts.getTriesWakeup().intValue());
            settings.setRetriesWakeUp(rts.getRetriesWakeUp().intValue());
            settings.setRetriesReOpen(rts.getRetriesReOpen().intValue());
            settings.setTimeoutNoAnswer(rts.getTimeoutNoAnswer().intValue());
            settings.setTimeoutNoDataFollows(rts.getTimeoutNoDataFollows().intValue());
            settings.setTimeoutAfterTelegram(rts.getTimeoutAfterTelegram().intValue());
            settings.setTimeoutWakeUp(rts.getTimeoutWakeUp().intValue());
            settings.setTimeoutConnect(rts.getTimeoutConnect().intValue());
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        // The multi-line dump is built only when debug logging is on, so normal runs skip the
        // string building.
        if (LOGGER.isDebugEnabled()) {
            StringBuilder msg = new StringBuilder("Use communication settings for device communication:");
            msg.append("\n\t").
                    append("retries").append('=').append(settings.getRetries()).
                    append("\n\t").
                    append("triesWakeup").append('=').append(settings.getTriesWakeUp()).
                    append("\n\t").
                    append("retriesWakeUp").append('=').append(settings.getRetriesWakeUp()).
                    append("\n\t").
                    append("retriesReOpen").append('=').append(settings.getRetriesReOpen()).
                    append("\n\t").
                    append("timeoutNoAnswer").append('=').append(settings.getTimeoutNoAnswer()).
                    append("\n\t").
                    append("timeoutNoDataFollows").append('=').append(settings.getTimeoutNoDataFollows()).
                    append("\n\t").
                    append("timeoutAfterTelegram").append('=').append(settings.getTimeoutAfterTelegram()).
                    append("\n\t").
                    append("timeoutWakeUp").append('=').append(settings.getTimeoutWakeUp()).
                    append("\n\t").
                    append("timeoutConnect").append('=').append(settings.getTimeoutConnect());

            LOGGER.debug(msg.toString());
        }
        // Installed even when the copy above failed part way, so the layer always receives the
        // settings object that was worked on.
        applicationLayer.setParams(settings);
    }

    /**
     * Progress moves from 0.05 to 0.1 to 0.9, and the finally block marks the controller done on
     * every path, including the early return and both thrown DeviceExceptions.
     */
    @Override
    public void openConnection(IDeviceModel deviceModel, @NonNull final ITaskController taskController, final boolean alwaysReopen)
            throws DeviceException {
        try {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Opening connection.");
            }
            taskController.setProgress(0.05);

            // A missing model, runtime data or layer only logs a warning and returns normally. The
            // caller cannot tell this case from a successful open.
            if (deviceModel == null
                    || deviceModel.getDeviceRuntimeData() == null
                    || deviceModel.getDeviceRuntimeData().getApplicationLayer() == null) {
                LOGGER.warn(NO_APPLICATION_LAYER_MESSAGE);
                return;
            }
            IApplicationLayer mbus = deviceModel.getDeviceRuntimeData().getApplicationLayer();

            // With alwaysReopen false, a layer already in RESERVED state is left alone. With
            // alwaysReopen true, reserve is called again even on a reserved layer.
            if (!alwaysReopen && mbus.getStatus() == EnumConnectionServiceStatus.RESERVED) {
                LOGGER.warn("Connection was already open.");
            } else {
                try {
                    taskController.setProgress(0.1);
                    // Reserves with the layer's own current parameters, which is where
                    // updateConnectionSettings placed the retry and timeout values.
                    mbus.reserve(mbus.getParams());
                    taskController.setProgress(0.9);
                } catch (final IOException e) {
                    LOGGER.error("Opening connection failed.", e);
                    throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_FAILED, e);
                }

                // A reserve call that returns without error but leaves the layer in a state other
                // than RESERVED is also treated as a failed open.
                if (mbus.getStatus() != EnumConnectionServiceStatus.RESERVED) {
                    throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_FAILED);
                }
            }
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Connection is open.");
            }
        } finally {
            taskController.setDone();
        }
    }

    @Override
    public void closeConnection(final IDeviceModel deviceModel, @NonNull final ITaskController taskController) {
        // The delegate marks the controller done itself. The else branch must call setDone
        // directly, because the delegate is not reached there.
        if (deviceModel != null && deviceModel.getDeviceRuntimeData() != null) {
            this.closeConnection(deviceModel.getDeviceRuntimeData(), taskController);
        } else {
            LOGGER.warn(NO_APPLICATION_LAYER_MESSAGE);
            taskController.setDone();
        }
    }

    @Override
    public void closeConnection(final IDeviceRuntimeData<?, ?> runtimeData, @NonNull final ITaskController taskController) {
        try {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Closing connection.");
            }
            taskController.setProgress(0.05);

            if (runtimeData == null || runtimeData.getApplicationLayer() == null) {
                LOGGER.warn(NO_APPLICATION_LAYER_MESSAGE);
                return;
            }

            IApplicationLayer mbus = runtimeData.getApplicationLayer();
            // Only NOT_RESERVED skips the release. Any other state, RESERVED or not, leads to a
            // release call.
            if (mbus.getStatus() == EnumConnectionServiceStatus.NOT_RESERVED) {
                LOGGER.warn("Connection was not open before (State: {})", mbus.getStatus());
            } else {
                taskController.setProgress(0.1);
                mbus.release();
                taskController.setProgress(0.9);
                // Unlike a failed open, a layer that stays reserved after release only produces a
                // warning and no exception.
                if (mbus.getStatus() != EnumConnectionServiceStatus.NOT_RESERVED) {
                    LOGGER.warn("Layer should be closed, but is not reserved");
                }
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Connection closed.");
                }
            }
        } finally {
            taskController.setDone();
        }
    }

    @Override
    public HexString getRamValue(final IDeviceModel deviceModel, final String name) {
        // Looks the RAM value up by its name in the RAM cache's name index and wraps its raw value
        // in a HexString. The model must be an IDeviceModelInternal for the cast to succeed.
        IRAMValue value = ((IDeviceModelInternal) deviceModel).getRamCache().getNameCache().get(name);
        return new HexString(value.getValue());
    }

    @Override
    public void refreshParameterValue(final IDeviceModel deviceModel, final IParameterValue parameterValue) {
        // Refreshes only this parameter, without its listensOn dependencies, by pushing a command
        // onto the model's UI command stack.
        RefreshParameterCommand command = new RefreshParameterCommand((IDeviceModelInternal) deviceModel, parameterValue);
        ((IDeviceModelInternal) deviceModel).getUiCommandStack().execute(command);
    }

    @Override
    public void refreshParameterValues(final IDeviceModel deviceModel) {
        // One list is shared across the whole walk of tabs, sub-groups and parameters. As a
        // result, each parameter enum is refreshed at most once, even when it appears in several
        // sub-groups or is reached as a dependency.
        final List<IEnumParameters> refreshed = new ArrayList<>(100);
        for (ITab tab : deviceModel.getRuntimeUiScreen().getTabs()) {
            for (ISubGroup subGroup : tab.getSubGroups()) {
                for (IParameterValue param : subGroup.getParameters()) {
                    refreshWithDependencies(deviceModel, param, refreshed);
                }
            }
        }
    }

    /**
     * Depth-first refresh. The parameter's enum is recorded before recursing into getListensOn(),
     * which stops dependency cycles. Dependencies execute their commands before the parameter that
     * listens on them. For example, if A listens on B and B listens on A: A is marked, B is
     * marked, the recursion back to A is skipped, B executes, then A executes.
     */
    private static void refreshWithDependencies(IDeviceModel dm, IParameterValue parameterValue, List<IEnumParameters> refreshed) {
        // Lookup is a linear contains() on a list, so the cost grows with the number of parameters
        // already refreshed.
        if (!refreshed.contains(parameterValue.getEnum())) {
            RefreshParameterCommand command = new RefreshParameterCommand((IDeviceModelInternal) dm, parameterValue);
            // Marked before the recursion below, so a cycle back to this parameter stops at the
            // contains check.
            refreshed.add(parameterValue.getEnum());

            if (!parameterValue.getListensOn().isEmpty()) {
                for (IParameterValue pv : parameterValue.getListensOn()) {
                    refreshWithDependencies(dm, pv, refreshed);
                }
            }

            ((IDeviceModelInternal) dm).getUiCommandStack().execute(command);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> void setParameterValue(final IDeviceModel deviceModel,
                                             final IParameterValue parameterValue,
                                             final T value) {
        // The write goes through the UI command stack, like a refresh, instead of setting the
        // value on the parameter directly.
        SetParameterCommand command = new SetParameterCommand(parameterValue, value, (IDeviceModelInternal) deviceModel);
        ((IDeviceModelInternal) deviceModel).getUiCommandStack().execute(command);
    }

    @Override
    public IDeviceOperationResult executeOperation(final IDeviceModel deviceModel,
                                                   final EnumDeviceOperation operation, final ITaskController taskController)
            throws DeviceException {
        // Resolves the operation from the screen's special operations map. The lookup result is
        // passed to the executor unchecked.
        IDeviceOperation deviceOperation = getSpecialOperation(deviceModel, operation);
        return this.operationExecutor.execute(deviceOperation, deviceModel, taskController);
    }

    @Override
    public IDeviceOperationResult executeOperation(final IDeviceModel deviceModel,
                                                   final EnumDeviceDefaultOperation defaultOperation,
                                                   final ITaskController taskController) throws DeviceException {
        // A missing default operation is not an error. The controller is marked done here, because
        // the executor never sees it, and null is returned.
        IDeviceOperation deviceOperation = getOperation(deviceModel, defaultOperation);
        IDeviceOperationResult result = null;
        if (deviceOperation == null) {
            LOGGER.debug("No default operation instance available for default operation: {}", defaultOperation);
            taskController.setDone();
        } else {
            result = this.operationExecutor.execute(deviceOperation, deviceModel, taskController);
        }
        return result;
    }

    private static IDeviceOperation getSpecialOperation(final IDeviceModel deviceModel, final EnumDeviceOperation type) {
        // Unlike getOperation, this dereferences the runtime UI screen and its special operations
        // map without null checks.
        return deviceModel.getRuntimeUiScreen().getSpecialOperations().get(type);
    }

    @Override
    public IDeviceOperation getOperation(final IDeviceModel deviceModel, final EnumDeviceDefaultOperation type) {
        // Each missing level (model, runtime UI screen, default operations map) yields null
        // instead of an exception.
        if (deviceModel == null) {
            return null;
        }
        if (deviceModel.getRuntimeUiScreen() == null) {
            return null;
        }
        if (deviceModel.getRuntimeUiScreen().getDefaultOperations() == null) {
            return null;
        }
        return deviceModel.getRuntimeUiScreen().getDefaultOperations().get(type);
    }

    @Deprecated
    @Override
    public <O extends IDeviceOperation> O findOperationInstance(final IDeviceModel deviceModel,
                                                                final Class<O> operationClass) {
        // The model argument is ignored. The initialiser creates a new instance of the given
        // class, which is cast without checking.
        return (O) DeviceModelInitialiser.INSTANCE.createOperation(operationClass);
    }

    @Deprecated
    @Override
    public IDeviceOperation findOperationInstance(final IDeviceModel currentModel,
                                                  final String operationClassName) {
        IDeviceOperation retval = null;
        try {
            // Loads the class by its fully qualified name. An unknown class or a
            // ClassCastException is logged at warn level, the stack trace goes to trace, and null
            // is returned.
            Class operationClass = Class.forName(operationClassName);
            retval = DeviceModelInitialiser.INSTANCE.createOperation(operationClass);
        } catch (ClassNotFoundException | ClassCastException e) {
            LOGGER.warn("Operation not found : %{}", operationClassName);
            LOGGER.trace(e.getMessage(), e);
        }
        return retval;
    }

    @Deprecated
    @Override
    public List<IParameterValue> findInvalidParameters(final IDeviceModel deviceModel) {
        final List<IParameterValue> retval = new ArrayList<>();
        // Collects, in screen order, every parameter whose isValid() is false, logging each one's
        // unique id.
        for (IParameterValue pv : deviceModel.getRuntimeUiScreen().getParameters()) {
            if (!pv.isValid()) {
                LOGGER.warn("Found invalid parameter which should be written: {}", pv.getEnum().getUniqueId());
                retval.add(pv);
            }
        }
        return retval;
    }

    @Override
    public void resetChanges(final IDeviceModel deviceModel) {
        // Clears the recorded RAM commands first, then the pending modifications in the RAM cache.
        // Models that are not IDeviceModelInternal are only logged and left unchanged.
        if (deviceModel instanceof IDeviceModelInternal) {
            ((IDeviceModelInternal) deviceModel).getRamCommandListener().clear();
            if (deviceModel == null) {
                throw new RamDataException(EnumRamErrorMessage.DEVICEMODEL_IS_NULL);
            }
            RamAccessor.clearModifications(((IDeviceModelInternal) deviceModel).getRamCache());
        } else {
            LOGGER.error("Unknown IDeviceModel implementation {}", deviceModel);
        }
    }

    @Override
    public List<String> getRamRangeNames(final IDeviceModel deviceModel) {
        // Returns an empty list instead of throwing when the static model defines no device data.
        final List<IDeviceData> deviceDatas = ((IDeviceModelInternal) deviceModel).getStaticDeviceModel().getDeviceData();
        if (deviceDatas == null || deviceDatas.isEmpty()) {
            LOGGER.error("Ram is not defined");
            return Collections.emptyList();
        }
        IDeviceData deviceData = null;
        // Names of the device data actually loaded into the RAM cache. Their order decides which
        // static entry is chosen below.
        List<String> deviceDataNames = ((DeviceModelImpl)deviceModel).getRamCache().getLoadedDeviceDataNames();

        //search over loaded data names
        searchForDeviceData:
        for (String dataName : deviceDataNames) {
            // The outer loop runs over the loaded names, so the first loaded name with a static
            // match wins. For example, loaded ["B", "A"] with static [A, B] selects B.
            for (IDeviceData dd : deviceDatas) {
                if (StringUtils.equals(dataName, dd.getName())) {
                    deviceData = dd;
                    break searchForDeviceData;
                }
            }
        }
        // When no loaded name matches, the first static device data entry is used. The loaded
        // names in the log message are joined without a separator.
        if (deviceData == null) {
            String loadedDataNames = StringUtils.join(deviceDataNames.toArray());
            LOGGER.error("DeviceData with name(s) {} not found. Using default.", loadedDataNames);
            deviceData = deviceDatas.get(0);
        }

        // Returns the names of every data entry in the chosen device data, not only those that are
        // IRAMData.
        final List<String> retval = new ArrayList<>(deviceData.getData().size());
        for (IData data : deviceData.getData()) {
            retval.add(data.getName());
        }
        return retval;
    }

    @Override
    public List<EnumUserRole> getRamRangeRolesReading(final IDeviceModel deviceModel, final String rangeName) {
        // Throws DeviceRuntimeException for an unknown range name, as getRamRangeData does.
        return getRamRangeData(deviceModel, rangeName).getReadRoles();
    }

    @Override
    public List<EnumUserRole> getRamRangeRolesWriting(final IDeviceModel deviceModel, final String rangeName) {
        return getRamRangeData(deviceModel, rangeName).getWriteRoles();
    }

    @Override
    public Pair<Integer, Integer> getRamRangeBounds(final IDeviceModel deviceModel, final String rangeName) {
        // elt1 holds the start address and elt2 the end address. saveReadoutRamState treats the
        // end address as inclusive.
        IRAMData data = getRamRangeData(deviceModel, rangeName);
        Pair<Integer, Integer> retval = new Pair<>();
        retval.setElt1(data.getRAMStartAddress());
        retval.setElt2(data.getRAMEndAddress());
        return retval;
    }

    /**
     * Collects every static device data entry whose name is among the loaded names, in loaded-name
     * order. It returns the first entry in those that has the requested name and is IRAMData.
     * There is no first-entry fallback here: with no loaded match it throws INTERNAL_ERROR
     * carrying the range name.
     */
    private static IRAMData getRamRangeData(final IDeviceModel deviceModel, final String rangeName) {
        final List<IDeviceData> deviceDatas = ((IDeviceModelInternal) deviceModel).getStaticDeviceModel().getDeviceData();
        if (deviceDatas == null || deviceDatas.isEmpty()) {
            LOGGER.error("Ram is not defined");
            throw new DeviceRuntimeException(EnumDeviceErrorMessage.INTERNAL_ERROR, rangeName);
        }

        List<IDeviceData> deviceData = new ArrayList<>(4);
        List<String> deviceDataNames = ((DeviceModelImpl)deviceModel).getRamCache().getLoadedDeviceDataNames();
        for (String dataName : deviceDataNames) {
            for (IDeviceData dd : deviceDatas) {
                if (StringUtils.equals(dataName, dd.getName())) {
                    deviceData.add(dd);
                    // Stops at the first static entry per loaded name, so each loaded name adds at
                    // most one device data entry.
                    break;
                }
            }
        }

        for (IDeviceData data : deviceData) {
            for (IData d : data.getData()) {
                // An entry with the right name that is not IRAMData is skipped, and the search
                // continues.
                if (StringUtils.equals(rangeName, d.getName()) && d instanceof IRAMData) {
                    return (IRAMData) d;
                }
            }
        }
        throw new DeviceRuntimeException(EnumDeviceErrorMessage.INTERNAL_ERROR, rangeName);
    }

    @Override
    public void setStatusByInfoCode(final IDeviceModel model, final byte[] statusBytes) {
        DeviceRuntimeDataImpl runtime = (DeviceRuntimeDataImpl) model.getDeviceRuntimeData();
        String manId = runtime.getDeviceManufacturerLetterCode();
        // Generation is rendered as unpadded lowercase hexadecimal. For example, generation 10
        // becomes "a" and 26 becomes "1a".
        String deviceGen = Integer.toString(runtime.getDeviceGeneration(), 16);

        List<DeviceErrorDesc> status = ReadingErrorDescriber.INSTANCE.describeStatusBytes(statusBytes, manId, deviceGen);
        // Replaces the runtime status with the decoded descriptions. The runtime data must be a
        // DeviceRuntimeDataImpl for the cast to succeed.
        runtime.setStatus(status);
    }

    @Override
    public void setStatusByMBusStatusByte(final IDeviceModel model, final byte statusByte) {
        DeviceRuntimeDataImpl runtime = (DeviceRuntimeDataImpl) model.getDeviceRuntimeData();
        // Delegates to the runtime-data overload, so both entry points decode the single status
        // byte in the same way.
        this.setStatusByMBusStatusByte(runtime, statusByte);
    }

    @Override
    public void setStatusByMBusStatusByte(final IDeviceRuntimeData<?, ?> model, final byte statusByte) {
        DeviceRuntimeDataImpl runtime = (DeviceRuntimeDataImpl) model;
        String manId = runtime.getDeviceManufacturerLetterCode();
        String deviceGen = Integer.toString(runtime.getDeviceGeneration(), 16);

        List<DeviceErrorDesc> status = ReadingErrorDescriber.INSTANCE.describeStatusByte(statusByte, manId, deviceGen);
        runtime.setStatus(status);
    }

    @Override
    public void setStatusByPriosBytes(final IDeviceModel model, final byte[] statusByteArray) {
        DeviceRuntimeDataImpl runtime = (DeviceRuntimeDataImpl) model.getDeviceRuntimeData();
        String manId = runtime.getDeviceManufacturerLetterCode();
        // The radio module type, not the generation, is passed in unpadded lowercase hexadecimal.
        String radioModule = Integer.toString(runtime.getDeviceRadioModuleType(), 16);

        // The byte array is converted to a HexString string before being described.
        List<DeviceErrorDesc> status = ReadingErrorDescriber.INSTANCE.describePriosFrame(HexString.getString(statusByteArray), manId, radioModule);
        runtime.setStatus(status);
    }

    @Override
    public void setStatusByScrBytes(final IDeviceModel model, final byte scrByte) {
        DeviceRuntimeDataImpl runtime = (DeviceRuntimeDataImpl) model.getDeviceRuntimeData();
        List<DeviceErrorDesc> status =
                ReadingErrorDescriber.INSTANCE.describePriosScrFrame(HexString.getString(new byte[]{scrByte}));
        runtime.setStatus(status);
    }

    @Override
    public void saveReadoutRamState(final IDeviceModel model) throws DeviceException {
        try {
            DeviceModelImpl dummyDm;
            // Builds a second model from the same runtime data and copies every RAM range of the
            // live model into it. The stored readout RAM therefore belongs to a separate model
            // instance.
            DeviceRuntimeDataImpl runtime = (DeviceRuntimeDataImpl) model.getDeviceRuntimeData();

            dummyDm = (DeviceModelImpl) DeviceModelFactory.INSTANCE.createDeviceModel(runtime);

            IGenericRamData dummyRam = (IGenericRamData) dummyDm.getObjectCache().getPrimaryObject();
            IGenericRamData ram = (IGenericRamData) ((DeviceModelImpl) model).getObjectCache().getPrimaryObject();

            for (String range : this.getRamRangeNames(model)) {
                Pair<Integer, Integer> bounds = this.getRamRangeBounds(model, range);
                int start = bounds.getElt1();
                // Inclusive bounds: a range from 0x100 to 0x1FF gives a length of 0x1FF - 0x100 +
                // 1 = 256 bytes.
                int length = bounds.getElt2() - start + 1;

                byte[] data = ram.readRam(start, length);
                dummyRam.writeRam(start, data);
            }

            // The copy is stored on the runtime data, where readLastReadoutRamData looks for it.
            runtime.setLastReadoutRamData(dummyRam);
        } catch (DeviceServiceInitialisationException e) {
            // Model creation failures keep their own error code when they are rethrown as a
            // DeviceException.
            throw new DeviceException(e.getErrorCode(), e);
        }
    }

    /**
     * Returns the stored readout RAM. When none is stored, it builds a temporary model from the
     * same runtime data, runs READ_CONFIGURATION on it with a sub-task of weight 1.0, and saves
     * that model's RAM state. It then reads the stored value again from the original model's
     * runtime data. The controller is marked done in every case.
     */
    @SuppressWarnings("unchecked")
    public <E extends IEnumParameters> IReadonlyRamData<E> readLastReadoutRamData(final IDeviceModel model,
            final ITaskController taskController) throws DeviceException {
        IReadonlyRamData<E> data;
        try {
            data = (IReadonlyRamData<E>) model.getDeviceRuntimeData().getLastReadoutRamData();
            if (data == null) {
                IDeviceModel tmpModel = DeviceModelFactory.INSTANCE.createDeviceModel(model.getDeviceRuntimeData());
                // The operation's result is not checked. If READ_CONFIGURATION has no default
                // operation, the executeOperation overload returns null and the save still runs.
                this.executeOperation(tmpModel, EnumDeviceDefaultOperation.READ_CONFIGURATION, taskController.createSubTask(1.0));
                this.saveReadoutRamState(tmpModel);
                data = (IReadonlyRamData<E>) model.getDeviceRuntimeData().getLastReadoutRamData();
            }
        } catch (DeviceServiceInitialisationException e) {
            LOGGER.error("Could not create copy of device model for log readout", e);
            // A model creation failure is reported as SERVICE_CREATION_FAILED, without the
            // original exception as the cause.
            throw new DeviceException(EnumDeviceErrorMessage.SERVICE_CREATION_FAILED);
        } finally {
            taskController.setDone();
        }

        return data;
    }

    @Override
    public boolean isOperationExecutionPermitted(final IDeviceModel deviceModel, final EnumDeviceDefaultOperation defaultOperation) {
        // The resolved operation may be null when the model has no such default operation. The
        // executor alone decides what that means for permission.
        IDeviceOperation deviceOperation = getOperation(deviceModel, defaultOperation);
        return this.operationExecutor.isExecutionPermitted(deviceOperation, deviceModel);
    }

    @Override
    public boolean isOperationExecutionPermitted(final IDeviceModel deviceModel, final EnumDeviceOperation type) {
        // Same check for special operations. Unlike getOperation, this lookup is not
        // null-tolerant.
        IDeviceOperation deviceOperation = getSpecialOperation(deviceModel, type);
        return this.operationExecutor.isExecutionPermitted(deviceOperation, deviceModel);
    }
}
