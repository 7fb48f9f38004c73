/*
 * Exposes device configuration operations on device handles by unwrapping each handle to its
 * internal device model and passing the work to the shared device service singleton. Default
 * operations such as initialize, read, write and shutdown are first converted to internal enums
 * and then run with per-operation follow-up steps. Non-default operations are checked against the
 * operations listed on the model's runtime UI screen before the application layer is reserved.
 * Configuration settings live on the handle, and passwords and write keys are mirrored into the
 * model's runtime data. Operation lists and permission checks come from the same screen tree and
 * from the device service.
 */
package com.bridetra.metering.izar.module.config.basic.impl.service;

import com.bridetra.metering.izar.license.api.Feature;
import com.bridetra.metering.izar.license.api.LicenseService;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.DeviceModelImpl;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.DeviceRuntimeDataImpl;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.command.RamValueCache;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.DeviceServiceUtilImpl;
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
import com.bridetra.metering.izar.module.config.basic.impl.ConfigBasicBootstrap;
import com.bridetra.metering.izar.module.config.basic.impl.converter.DefaultOperationListener;
import com.bridetra.metering.izar.module.config.basic.impl.converter.ParameterConverter;
import com.bridetra.metering.izar.module.config.basic.impl.device.DeviceHandle;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.annotations.IDeviceAnnotations;
import com.bridetra.metering.izar.module.internal.iface.device.common.AbstractBootstrap;
import com.bridetra.metering.izar.module.internal.iface.device.common.operationresult.OperationResultEmpty;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDevice;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IUIDefinition;
import com.bridetra.metering.izar.module.internal.iface.device.identification.IDeviceRuntimeData;
import com.bridetra.metering.izar.module.internal.iface.device.iface.IDeviceServiceUtil;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.IOperation;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.IScreen;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.ISubGroup;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.ITab;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.DeviceErrorDesc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DeviceUtilImplV1R0 implements IDeviceUtilSPI {

	private static final Logger logger = LoggerFactory.getLogger(DeviceUtilImplV1R0.class);

	/**
	 * Every construction runs the bootstrap initialize again, so the bootstrap runs before any
	 * device operation handled by this instance.
	 */
	public DeviceUtilImplV1R0() {
		ConfigBasicBootstrap.INSTANCE.initialize();
	}

	/**
	 * Every instance shares the same device service singleton; this class keeps no per-device
	 * state of its own.
	 */
	private final IDeviceServiceUtil deviceService = DeviceServiceUtilImpl.INSTANCE;

	/**
	 * Only this entry point checks the license; it does so inside the try, so setDone in the
	 * finally still runs when the check throws IllegalStateException. The result stays an
	 * OperationResultEmpty for INITIALIZE, SHUTDOWN, READ_CONFIGURATION and WRITE_CONFIGURATION,
	 * because their service results are discarded. For the CHECK_*, SYNC_DATE, LOGIN and
	 * RESET_ALARMS operations, and for every other operation, the service result is returned. The
	 * unchecked casts require aDevice to be a DeviceHandle whose model is a DeviceModelImpl.
	 */
	@Override
	public final IDeviceOperationResult executeOperation(IDeviceHandle aDevice, EnumDeviceDefaultOperation aOperation,
			ITaskController aExecutionListener) throws DeviceException {
		if (aExecutionListener == null) {
			aExecutionListener = new DefaultOperationListener();
		}
		IDeviceOperationResult result = new OperationResultEmpty();
		try {
			checkFeatureLicensed();
			DeviceModelImpl model = (DeviceModelImpl) ((DeviceHandle) aDevice).getDeviceModel();
			EnumDeviceDefaultOperation defaultOperation = aOperation;
			com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.EnumDeviceDefaultOperation operation = ParameterConverter.INSTANCE
					.toInternalDefaultOperation(defaultOperation);
			logger.info("Execute default operation {}", defaultOperation);

			// Each branch hands the service a subtask of weight 1. The parent listener is marked
			// done afterwards whatever happens.
			switch (operation) {
			case INITIALIZE:
				// Connection settings are pushed into the model before initialization, so the
				// operation runs with the current settings.
				this.deviceService.updateConnectionSettings(model);
				this.deviceService.executeOperation(model, operation, aExecutionListener.createSubTask(1D));
				break;

			case SHUTDOWN:
				ITaskController currentExeListener = aExecutionListener.createSubTask(1D);
				this.executeAndReset(aDevice, model, operation, currentExeListener);
				break;

			case READ_CONFIGURATION:
				this.deviceService.executeOperation(model, operation, aExecutionListener.createSubTask(1D));
				// After a readout, pending changes are discarded and the parameter values are
				// rebuilt from the data just read, so the model matches the device.
				this.deviceService.resetChanges(model);
				this.deviceService.refreshParameterValues(model);
				/*
				 * set RAM state to new state after readout
				 */
				this.deviceService.saveReadoutRamState(model);
				break;

			case WRITE_CONFIGURATION:
				this.writeConfiguration(aDevice, model, operation, aExecutionListener.createSubTask(1D));
				// This step is reached only if writeConfiguration did not throw, so the saved RAM
				// state reflects a completed write.
				this.deviceService.saveReadoutRamState(model);
				break;

			case CHECK_FOR_SAME_DEVICE:
			case CHECK_FOR_SAME_TYPE:
			case SYNC_DATE:
			case LOGIN:
			case RESET_ALARMS:
				result = this.deviceService.executeOperation(model, operation, aExecutionListener.createSubTask(1D));
				break;

			// Operations not listed above also refresh the parameter values, because they may
			// change device data. The CHECK_*, SYNC_DATE, LOGIN and RESET_ALARMS group skips that
			// refresh.
			default:
				result = this.deviceService.executeOperation(model, operation, aExecutionListener.createSubTask(1D));
				this.deviceService.refreshParameterValues(model);
				break;
			}
		}

		finally {
			aExecutionListener.setDone();
		}

		return result;
	}

	/**
	 * Runs the shutdown and then tears down the handle and the model even if the operation throws.
	 * A null model or operation returns at once without disposing anything. Afterwards the
	 * dispatcher is disposed and the settings, runtime data, screen, listeners, static model and
	 * RAM caches are nulled or emptied. Methods here that read the screen or runtime data then
	 * find them null.
	 */
	private void executeAndReset(IDeviceHandle aDevice, DeviceModelImpl model,
			com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.EnumDeviceDefaultOperation operation,
			ITaskController currentExeListener) throws DeviceException {
		if ((model == null) || (operation == null)) {
			return;
		}
		try {
			this.deviceService.executeOperation(model, operation, currentExeListener);
		}
		finally {
			((DeviceHandle) aDevice).getDispatcher().dispose();
			((DeviceHandle) aDevice).setConfigurationSettings(null);
			if (model.getListenerMap() != null) {
				model.getListenerMap().clear();
			}
			model.setListeners((Map) null);
			model.setDeviceRuntimeData(null);
			model.setAnnotations((IDeviceAnnotations) null);
			model.setBootstrap((AbstractBootstrap) null);
			model.setRamCommandListener((RamValueCache) null);
			model.setRuntimeUiScreen((IScreen) null);
			model.setParametersEnumClass(null);
			model.setRamEnumClass(null);
			model.setStaticDeviceModel((IDevice) null);
			model.setUiDefinition((IUIDefinition) null);
			// The RAM cache object itself stays on the model; only its maps and collections are
			// emptied.
			if (model.getRamCache() != null) {
				model.getRamCache().getEnumCache().clear();
				model.getRamCache().getLoadedDeviceDataNames().clear();
				model.getRamCache().getNameCache().clear();
				model.getRamCache().getNameToRolesRead().clear();
				model.getRamCache().getNameToRolesWrite().clear();
				model.getRamCache().getOffsetRAMByteValueCache().clear();
				model.getRamCache().getRAMValues().clear();
			}
		}
	}

	/**
	 * Any operation found anywhere in the screen tree is accepted, whether or not it is
	 * user-executable, so it can run even when getOperations does not list it. If the model has no
	 * application layer, the method returns null and executes nothing.
	 */
	@Override
	public final IDeviceOperationResult executeOperation(IDeviceHandle aDevice, EnumDeviceOperation aOperation,
			ITaskController aExecutionListener) throws DeviceException {
		IDeviceOperationResult result = null;

		IDeviceModel model = ParameterConverter.INSTANCE.modelOf(aDevice);
		com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.EnumDeviceOperation operation = ParameterConverter.INSTANCE
				.toInternalOperation(aOperation);
		logger.info("Execute non-default operation {}", aOperation);

		/**
		 * check if the selected operation is associated with this device type
		 */

		boolean found = false;
		// The search covers the root screen first, then each tab's own operations, then the
		// operations of its subgroups. Subgroups are skipped for a tab once a match is found.
		IScreen rootScreen = model.getRuntimeUiScreen();
		for (IOperation op : rootScreen.getOperations()) {
			if (operation == op.getID()) {
				found = true;
				break;
			}
		}

		if (!found) {
			for (ITab tab : rootScreen.getTabs()) {
				for (IOperation op : tab.getOperations()) {
					if (operation == op.getID()) {
						found = true;
						break;
					}
				}
				if (!found) {
					for (ISubGroup sg : tab.getSubGroups()) {
						for (IOperation op : sg.getOperations()) {
							if (operation == op.getID()) {
								found = true;
								break;
							}
						}
					}
				}
			}
		}

		// The exception is thrown before the application layer is touched, so an unknown operation
		// leaves the connection unchanged.
		if (!found) {
			throw new DeviceRuntimeException(EnumDeviceErrorMessage.UNKNOWN_OPERATION);
		}

		IApplicationLayer layer = model.getDeviceRuntimeData().getApplicationLayer();
		if (layer == null) {
			return result;
		}

		ConfigurationCommunicationSettings conf = layer.getParams();
		EnumConnectionServiceStatus status = layer.getStatus();
		try {
			// ERROR and EXTERNAL_RESERVED release the layer and reserve it again with its current
			// parameters. NOT_RESERVED only reserves it. Any other status uses the layer as it is.
			// An IOException from release or reserve is wrapped in a DeviceException.
			switch (status) {
			case ERROR:
			case EXTERNAL_RESERVED:
				layer.release();
				layer.reserve(conf);
				break;

			case NOT_RESERVED:
				layer.reserve(conf);
				break;

			default:
				break;
			}
		}
		catch (IOException e) {
			throw new DeviceException(e);
		}

		result = this.deviceService.executeOperation(model, operation, aExecutionListener);
		return result;
	}

	/**
	 * Returns the settings object stored on the handle and updates it in place from the runtime
	 * data. When the runtime data is null, that object is returned unchanged and may itself be
	 * null. Repeated calls therefore change the object that setConfiguration stored.
	 */
	@Override
	public final ConfigurationSettingsAdv getConfiguration(IDeviceHandle aDevice) {
		IDeviceModel model = ((DeviceHandle) aDevice).getDeviceModel();
		IDeviceRuntimeData ref = model.getDeviceRuntimeData();
		ConfigurationSettingsAdv configuration = ((DeviceHandle) aDevice).getConfigurationSettings();
		if (ref != null) {
			HexString pwd = ref.getCommunicationPassword();
			// An empty password, such as one of zero bytes, never overwrites the stored setting,
			// so the previously configured password stays in place.
			if ((pwd != null) && (pwd.getByteCount() > 0)) {
				configuration.setPassword(pwd);
			}
			boolean writePasswords = ref.isWritePasswords();
			if (writePasswords) {
				try {
					configuration.setWritePasswords(ref.getWriteOpticalPassword(), ref.getWriteRealdataPriosKey(),
							ref.getWriteOpenMeteringKey());
				}
				catch (DeviceException e) {
					logger.error("Could not read settings", e);
					// A failure while reading any key clears all write passwords instead of
					// keeping a partial set.
					configuration.unsetWritePasswords();
				}
			} else {
				configuration.unsetWritePasswords();
			}
		}
		return configuration;
	}

	/**
	 * Collects only user-executable operations, walking the root screen, then each tab, then that
	 * tab's subgroups. An operation reachable in several places is added once per place. The
	 * capacity of 10 is only a starting size.
	 */
	@Override
	public final List<EnumDeviceOperation> getOperations(IDeviceHandle aDevice) {
		List<EnumDeviceOperation> users = new ArrayList<>(10);

		IDeviceModel model = ((DeviceHandle) aDevice).getDeviceModel();
		IScreen screen = model.getRuntimeUiScreen();
		for (IOperation op : screen.getOperations()) {
			if (op.isUserExecutable()) {
				users.add(ParameterConverter.INSTANCE.operationEnumOf(op));
			}
		}

		for (ITab tab : screen.getTabs()) {
			for (IOperation op : tab.getOperations()) {
				if (op.isUserExecutable()) {
					users.add(ParameterConverter.INSTANCE.operationEnumOf(op));
				}
			}
			for (ISubGroup sg : tab.getSubGroups()) {
				for (IOperation op : sg.getOperations()) {
					if (op.isUserExecutable()) {
						users.add(ParameterConverter.INSTANCE.operationEnumOf(op));
					}
				}
			}
		}
		return users;
	}

	@Override
	public final List<DeviceErrorDesc> getStatus(IDeviceHandle aDevice) {
		IDeviceModel model = ((DeviceHandle) aDevice).getDeviceModel();
		IDeviceRuntimeData ref = model.getDeviceRuntimeData();
		return ref.getStatus();
	}

	/**
	 * Support here means being listed by getOperations, so existing operations that are not
	 * user-executable report false.
	 */
	@Override
	public final boolean isOperationSupported(IDeviceHandle aDevice, EnumDeviceOperation aOperation) {
		return getOperations(aDevice).contains(aOperation);
	}

	@Override
	public final boolean isOperationSupported(IDeviceHandle aDevice, EnumDeviceDefaultOperation aOperation) {
		com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.EnumDeviceDefaultOperation operation = ParameterConverter.INSTANCE
				.toInternalDefaultOperation(aOperation);
		// A default operation counts as supported when the service finds a matching operation on
		// the model.
		return null != this.deviceService.getOperation(((DeviceHandle) aDevice).getDeviceModel(), operation);
	}

	/**
	 * The runtime data is updated before the handle stores aSettings. Without a password set, the
	 * communication password is cleared to null, and the write keys are always copied, whatever
	 * their values. The cast requires the runtime data to be a DeviceRuntimeDataImpl.
	 */
	@Override
	public final void setConfiguration(IDeviceHandle aDevice, ConfigurationSettingsAdv aSettings) {
		IDeviceModel model = ((DeviceHandle) aDevice).getDeviceModel();
		DeviceRuntimeDataImpl ref = (DeviceRuntimeDataImpl) model.getDeviceRuntimeData();
		if (aSettings.isPasswordSet()) {
			ref.setCommunicationPassword(aSettings.getPassword());
		} else {
			ref.setCommunicationPassword(null);
		}
		ref.setWriteKeys(aSettings.getWriteOpticalPassword(), aSettings.getWriteRealdataPriosKey(), aSettings.getWriteOpenmeteringKey());
		((DeviceHandle) aDevice).setConfigurationSettings(aSettings);
	}

	private void writeConfiguration(IDeviceHandle aDevice, IDeviceModel aModel,
			com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.EnumDeviceDefaultOperation aOperation,
			ITaskController aExecutionListener) throws DeviceException {

		// Validation comes before anything is sent. If any parameter is invalid, nothing is
		// written and a DeviceException is thrown whose arguments are the converted invalid
		// parameters. For example, two invalid values produce a two-element argument array.
		List<IParameterValue> list = this.deviceService.findInvalidParameters(aModel);
		if ((list != null) && !list.isEmpty()) {
			List<Object> defaultParameters = new ArrayList<>(list.size());
			for (IParameterValue val : list) {
				defaultParameters.add(ParameterConverter.INSTANCE.defaultParameterOf(val));
			}
			throw new DeviceException(EnumDeviceErrorMessage.OPERATION_EXECUTION_FAILED, defaultParameters.toArray());
		}
		this.deviceService.executeOperation(aModel, aOperation, aExecutionListener);
		// In mass configuration, pending changes and values are kept after the write, so the same
		// edits can be written again. Otherwise they are reset and refreshed as after a readout.
		// The getConfiguration call also copies the runtime passwords into the handle's settings.
		if (!getConfiguration(aDevice).isMassConfig()) {
			this.deviceService.resetChanges(aModel);
			this.deviceService.refreshParameterValues(aModel);
		}
	}

	private static ITaskController orDefaultController(ITaskController aExecutionListener) {
		return aExecutionListener == null ? new DefaultOperationListener() : aExecutionListener;
	}

	/**
	 * This method prevents access by disabled feature.
	 */
	private static void checkFeatureLicensed() {
		// Throws an unchecked exception, not a DeviceException, so callers see it outside the
		// declared exception type.
		if (!LicenseService.getInstance().hasFeature(Feature.CONFIG_BASIC)) {
			throw new IllegalStateException("Feature not licensed!");
		}
	}

	/**
	 * Permission is decided entirely by the device service for the model and the converted
	 * internal operation. This class does not check whether the operation appears on the screen.
	 */
	@Override
	public final boolean isOperationPermitted(IDeviceHandle aDevice, EnumDeviceOperation aOperation) {
		IDeviceModel model = ParameterConverter.INSTANCE.modelOf(aDevice);
		com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.EnumDeviceOperation innerOperation = ParameterConverter.INSTANCE
				.toInternalOperation(aOperation);
		return this.deviceService.isOperationExecutionPermitted(model, innerOperation);
	}

	@Override
	public final boolean isOperationPermitted(IDeviceHandle aDevice, EnumDeviceDefaultOperation aOperation) {
		IDeviceModel model = ParameterConverter.INSTANCE.modelOf(aDevice);
		com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.EnumDeviceDefaultOperation innerOperation = ParameterConverter.INSTANCE
				.toInternalDefaultOperation(aOperation);
		return this.deviceService.isOperationExecutionPermitted(model, innerOperation);
	}
}
