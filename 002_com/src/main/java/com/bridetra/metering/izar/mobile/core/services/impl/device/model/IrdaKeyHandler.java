/*
 * Handles device operations for non-MBus devices. initialize places communication settings on the
 * application layer. openConnection reserves that layer and closeConnection releases it, reporting
 * progress to a task controller. Parameter writes and refreshes go through the model's command
 * stack, and special and default operations are handed to OperationRunner. The writeBytes,
 * writeByte and sendBytes methods turn raw status bytes into status entries and store them in the
 * DeviceContext's errors field. The handler keeps no per-device state, so every call works only on
 * the DeviceModel or descriptor it is given.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.model;

import com.bridetra.metering.izar.mobile.core.services.impl.device.model.commands.CommandStackFactory;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.commands.RefreshParameterCommand;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.commands.SetParameterCommand;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.base.DeviceAccessor;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.base.DeviceContext;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.support.OperationRunner;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.support.RamCacheCleaner;
import com.bridetra.metering.izar.module.common.api.v1r0.EnumTelegramType;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumConnectionServiceStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus.IApplicationLayerMBus;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.operation.IDeviceOperationResult;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;
import com.bridetra.metering.izar.module.internal.units.communication.DeviceCommunicationParameter;
import com.bridetra.metering.izar.module.internal.iface.device.descriptor.DeviceDescriptor;
import com.bridetra.metering.izar.module.internal.iface.device.common.DeviceOperationInstance;
import com.bridetra.metering.izar.module.internal.iface.device.operation.DeviceOperationHandler;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.setup.exception.DeviceSetupInconsistencyException;
import com.bridetra.metering.izar.module.internal.iface.device.setup.exception.EnumDeviceSetupInconsistencyReason;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.EnumDeviceOperation;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.EnumDeviceDefaultOperation;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.ISubGroup;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.ITab;
import com.bridetra.metering.izar.module.internal.sensor.status.SensorStatusService;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.core.StatusInterpreter;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusDefinition;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.model.result.InterpretationResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;

public final class IrdaKeyHandler implements DeviceOperationHandler {

	private static final Logger logger = LoggerFactory.getLogger(IrdaKeyHandler.class);
	
	/**
	 * The constructor below is private, so this is the only instance, and one instance serves
	 * every device model.
	 */
	public static final IrdaKeyHandler INSTANCE = new IrdaKeyHandler();

	private final OperationRunner operationRunner = OperationRunner.INSTANCE;

	private IrdaKeyHandler() {}

	/**
	 * Leaves the model untouched when there is no application layer or when it is an MBus layer.
	 * Any other layer gets its own settings written back, or a default-constructed settings object
	 * when it had none.
	 */
	@Override
	public final void initialize(DeviceModel deviceModel) {
		IApplicationLayer applicationLayer = deviceModel.getDeviceDescriptor().getApplicationLayer();
		if (applicationLayer == null) {
			return;
		}
		if (applicationLayer instanceof IApplicationLayerMBus) {
			return;
		}
		ConfigurationCommunicationSettings communicationSettings = applicationLayer.getParams();
		if (communicationSettings == null) {
			communicationSettings = new ConfigurationCommunicationSettings();
		}

		// Only the lookup of the device communication parameter is guarded here; any exception
		// from the descriptor or its configuration is logged and initialization continues with the
		// settings already chosen.
		try {
			final DeviceCommunicationParameter deviceCommunicationParameter = deviceModel.getDeviceDescriptor()
					.getDeviceConfiguration().getCommunicationParameter();
			if (deviceCommunicationParameter == null) {
				new DeviceCommunicationParameter();
				
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		// The settings dump is built only at debug level, so normal runs skip the string building.
		if (logger.isDebugEnabled()) {
			StringBuilder builder = new StringBuilder();
			builder.append("Use communication settings for device communication:").append("\n\t");
			builder.append("retries").append('=').append(communicationSettings.getRetries()).append("\n\t");
			builder.append("triesWakeup").append('=').append(communicationSettings.getTriesWakeUp()).append("\n\t");
			builder.append("retriesWakeUp").append('=').append(communicationSettings.getRetriesWakeUp()).append("\n\t");
			builder.append("retriesReOpen").append('=').append(communicationSettings.getRetriesReOpen()).append("\n\t");
			builder.append("timeoutNoAnswer").append('=').append(communicationSettings.getTimeoutNoAnswer())
					.append("\n\t");
			builder.append("timeoutNoDataFollows").append('=').append(communicationSettings.getTimeoutNoDataFollows())
					.append("\n\t");
			builder.append("timeoutAfterTelegram").append('=').append(communicationSettings.getTimeoutAfterTelegram())
					.append("\n\t");
			builder.append("timeoutWakeUp").append('=').append(communicationSettings.getTimeoutWakeUp())
					.append("\n\t");
			builder.append("timeoutConnect").append('=').append(communicationSettings.getTimeoutConnect());
			logger.debug(builder.toString());
		}	
		// Settings are written back even when they were read unchanged from the same layer.
		applicationLayer.setParams(communicationSettings);
	}

	/**
	 * The write is wrapped in a SetParameterCommand and run through the model's command stack
	 * rather than applied directly; dm must be a DeviceAccessor or the casts fail with
	 * ClassCastException.
	 */
	@Override
	public final <T> void setParameterValue(final DeviceModel dm, final IParameterValue parameterValue,
			final T newValue) {
		final SetParameterCommand setParameterValueCommand = new SetParameterCommand(parameterValue, newValue,
				(DeviceAccessor) dm);
		((DeviceAccessor) dm).getCommandStack().execute(setParameterValueCommand);
	}

	/**
	 * Progress is reported at 0.05, 0.1 and 0.9. The finally block marks the controller done on
	 * every path, including the early return and a thrown DeviceException. reserve is called with
	 * the layer's current params, which are the ones initialize placed there.
	 */
	public static void openConnection(final DeviceModel deviceModel,
		final @NonNull ITaskController taskController, final boolean forceStart) throws DeviceException {
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("Opening connection.");
			}
			taskController.setProgress(0.05);
			if ((deviceModel == null) || (deviceModel.getDeviceDescriptor() == null)
					|| (deviceModel.getDeviceDescriptor().getApplicationLayer() == null)) {
				logger.warn("No application layer available to close");
				return;
			}

			final IApplicationLayer appLayer = deviceModel.getDeviceDescriptor().getApplicationLayer();
			// An already reserved layer is not reserved again; the call only warns and still
			// counts as a successful open.
			if (appLayer.getStatus() == EnumConnectionServiceStatus.RESERVED) {
				logger.warn("Connection was already open.");
			} else {
				try {
					taskController.setProgress(0.1);
					appLayer.reserve(appLayer.getParams());
					taskController.setProgress(0.9);
				} catch (final IOException e) {
					logger.error("Opening connection failed.", e);
					throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_FAILED, e);
				}
				// reserve can return normally without the layer reaching RESERVED; that case fails
				// as well, with no cause attached.
				if (appLayer.getStatus() != EnumConnectionServiceStatus.RESERVED) {
					throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_FAILED);
				}
			}
			if (logger.isDebugEnabled()) {
				logger.debug("Connection is open.");
			}
		} finally {
			taskController.setDone();
		}
	}

    /**
     * With a null model or descriptor, this method marks the controller done itself, because
     * closeConnection, which would otherwise do so, is never reached.
     */
    public final void closeDeviceConnection(final DeviceModel deviceModel,
        final @NonNull ITaskController taskController) {
        if ((deviceModel == null) || (deviceModel
            .getDeviceDescriptor() == null)) {
            logger.warn("No application layer available to close");
            taskController.setDone();
            return;
        }
        closeConnection(deviceModel.getDeviceDescriptor(), taskController);
    }

	public static void closeConnection(final DeviceDescriptor<?, ?> deviceDescriptor,
			final @NonNull ITaskController taskController) {
		// Fails at once with an exception naming the parameter, before any progress is reported or
		// setDone is attempted.
		if (taskController == null) {
			throw new NullPointerException("taskController");
		}
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("Closing connection.");
			}
			taskController.setProgress(0.05);
			if ((deviceDescriptor == null) || (deviceDescriptor.getApplicationLayer() == null)) {
				logger.warn("No application layer available to close");
				return;				
			}
			final IApplicationLayer applicationLayer = deviceDescriptor.getApplicationLayer();
			// A layer that is not RESERVED is left alone; only a warning with its current status
			// is logged.
			if (applicationLayer.getStatus() != EnumConnectionServiceStatus.RESERVED) {
				logger.warn(new StringBuilder().append("Connection was not open before (State: ")
						.append(applicationLayer.getStatus()).append(")").toString());
			} else {
				taskController.setProgress(0.1);
				applicationLayer.release();
				taskController.setProgress(0.9);
				// Pauses 500 ms after release before returning. An interrupt during the pause
				// restores the thread's interrupt flag instead of dropping it, and the close still
				// finishes normally.
				try {
					Thread.sleep(500);
				} catch (final InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				applicationLayer.getStatus();
				if (logger.isDebugEnabled()) {
					logger.debug("Connection closed.");
				}
			}
		} finally {
			taskController.setDone();
		}
	}

	/**
	 * Runs one RefreshParameterCommand per parameter of each sub group of each tab, through the
	 * command stack. A parameter listed in two sub groups is refreshed twice. The model must be a
	 * DeviceAccessor.
	 */
	@Override
	public final void shutdown(final DeviceModel deviceModel) {
		final DeviceModel dm = deviceModel;

		// refresh all parameters without write them to the device

		for (final ITab tab : dm.getRuntimeModel().getTabs()) {
			for (final ISubGroup subGroup : tab.getSubGroups()) {
				for (final IParameterValue parameterValue : subGroup.getParameters()) {
					final RefreshParameterCommand refreshParameterCommand = new RefreshParameterCommand((DeviceAccessor) dm, parameterValue);
					((DeviceAccessor) dm).getCommandStack().execute(refreshParameterCommand);
				}
			}
		}
	}

	/**
	 * Collects the parameters whose isValid is false and logs each one as a warning. Returns a new
	 * list on each call, which is empty when all parameters are valid.
	 */
	@Deprecated
	@Override
	public final List<IParameterValue> getParameterValues(final DeviceModel dm) {
		final List<IParameterValue> result = new ArrayList<IParameterValue>();
		for (final IParameterValue parameterValue : dm.getRuntimeModel().getParameters()) {
			if (!parameterValue.isValid()) {
				logger.warn("Found invalid parameter which should be written: {}", parameterValue.getName());
				result.add(parameterValue);
			}
		}

		return result;
	}

	/**
	 * Only DeviceAccessor models are reset: first the command stack factory's entries are cleared,
	 * then the RAM cache. Any other implementation, including null because instanceof is false for
	 * null, is only logged as an error.
	 */
	@Override
	public final void reset(final DeviceModel deviceModel) {
		if (deviceModel instanceof DeviceAccessor) {
			final CommandStackFactory commandFactory = ((DeviceAccessor) deviceModel).getCommandStackFactory();
			commandFactory.entries.clear();
			if (deviceModel == null) {
				throw new DeviceSetupInconsistencyException(EnumDeviceSetupInconsistencyReason.DEVICEMODEL_IS_NULL, new Object[0]);
			}
			RamCacheCleaner.clear(((DeviceAccessor) deviceModel).getRamCache());
		} else {
			logger.error("Unknown IDeviceModel implementation {}", deviceModel);
		}
	}

	/**
	 * Looks up the special operation by its enum key and returns OperationRunner's result. Unlike
	 * executeDefaultOperation there is no null check, so an absent key passes null on to
	 * OperationRunner.run.
	 */
	@Override
	public final IDeviceOperationResult executeOperation(final DeviceModel deviceModel, final EnumDeviceOperation operation,
			final ITaskController controller) throws DeviceException {
		final DeviceOperationInstance operationInstance = (DeviceOperationInstance)deviceModel.getRuntimeModel()
				.getSpecialOperations().get(operation);
		return OperationRunner.run(operationInstance, controller);
	}

	/**
	 * A default operation with no registered instance is skipped with a debug message instead of
	 * failing.
	 */
	@Override
	public final void executeDefaultOperation(final DeviceModel deviceModel,
			final EnumDeviceDefaultOperation operation, final ITaskController controller) throws DeviceException {
		final DeviceOperationInstance operationInstance = (DeviceOperationInstance)deviceModel.getRuntimeModel()
				.getDefaultOperations().get(operation);
		if (operationInstance == null) {
			logger.debug("No default operation instance available for default operation: {}", operation);
			return;
		}
		OperationRunner.run(operationInstance, controller);
	}

	/**
	 * The descriptor must be a DeviceContext. The priority is written as lowercase hex (priority
	 * 26 gives "1a") and used with the meter name to resolve a status definition key. The raw
	 * bytes are then interpreted with the definitions loaded for that key.
	 */
	@Override
	public final void writeBytes(DeviceModel deviceModel, byte[] responseData) {
		final DeviceContext deviceContext = (DeviceContext)deviceModel.getDeviceDescriptor();
		final String meterName = deviceContext.meterName;
		final String priorityHex = Integer.toString(deviceContext.priority.intValue(), 16);
		final SensorStatusService statusService = SensorStatusService.INSTANCE;
		// resolve the status definition for the meter and interpret the raw bytes with it
		final String definitionKey = statusService.definitionResolver.resolve(meterName, priorityHex);
		final List<StatusDefinition> definitions;
		// isNotEmpty treats both null and "" as empty. In that case nothing is interpreted and
		// errors becomes an empty list.
		if (StringUtils.isNotEmpty(definitionKey)) {
			final InterpretationResult interpretationResult = StatusInterpreter.interpret(responseData,
					statusService.definitionLoader.load(definitionKey));
			definitions = new ArrayList<StatusDefinition>(interpretationResult.getStatusDefinitions());
		} else {
			definitions = null;
		}
		// One status entry is created per interpreted definition. The result replaces errors
		// rather than being appended to it.
		final List mbusTelegrams = new LinkedList<>();
		if (definitions != null) {
			for (final StatusDefinition definition : definitions) {
				mbusTelegrams.add(statusService.createStatus(definition, definitionKey));
			}
		}
		deviceContext.errors = mbusTelegrams;
	}

	@Override
	public final void writeByte(DeviceModel deviceModel, byte data) {
		
		DeviceContext deviceContext = (DeviceContext)deviceModel.getDeviceDescriptor();
		buildByteTelegram(deviceContext, data);
	}

	/**
	 * The single byte is hex encoded as a one-element array and interpreted as REAL_DATA with an
	 * empty extra byte array. The cast to DeviceContext happens only after interpretation, so a
	 * descriptor of another type fails after interpret has already run.
	 */
	public static void buildByteTelegram(DeviceDescriptor<?, ?> deviceDescriptor, byte result) {
		final String meterName = deviceDescriptor.getModelName();
		// Same lowercase hex form as writeBytes, so priority 10 becomes "a".
		final String priorityHex = Integer.toString(deviceDescriptor.getPriority().intValue(), 16);
		
		final List mbusTelegrams = SensorStatusService.INSTANCE.interpret(meterName, priorityHex, EnumTelegramType.REAL_DATA, HexString.getString(new byte[]{result}), new byte[0]);
		DeviceContext deviceContext = (DeviceContext)deviceDescriptor;
		deviceContext.errors = mbusTelegrams;
	}

	/**
	 * Unlike writeByte, this passes no priority and uses the PRIOS_STANDARD telegram type. The
	 * result again replaces the context's errors.
	 */
	@Override
	public final void sendBytes(DeviceModel deviceModel, byte[] data) {
		final DeviceContext deviceContext = (DeviceContext)deviceModel.getDeviceDescriptor();
		final String meterName = deviceContext.meterName;
		final List mbusTelegrams = SensorStatusService.INSTANCE.interpret(meterName, null, EnumTelegramType.PRIOS_STANDARD, HexString.getString(data), new byte[0]);
		deviceContext.errors = mbusTelegrams;
	}
}
