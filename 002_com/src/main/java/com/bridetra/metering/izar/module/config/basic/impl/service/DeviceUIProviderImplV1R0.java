package com.bridetra.metering.izar.module.config.basic.impl.service;

import com.bridetra.metering.izar.module.config.marker.UiProvider;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.IDeviceHandle;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameter;
import com.bridetra.metering.izar.module.config.basic.impl.BasicConfigInitializer;
import com.bridetra.metering.izar.module.config.basic.impl.mapping.UiModelMapper;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceModel;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.IOperation;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.IScreen;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.ISubGroup;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.ITab;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

/**
 * Walks the UI of a device and maps its visible operations and parameters through the shared
 * UiModelMapper.
 */
public class DeviceUIProviderImplV1R0 implements UiProvider {

	private static final Logger LOG = LoggerFactory.getLogger(DeviceUIProviderImplV1R0.class);
	/**
	 * All calls share the single UiModelMapper instance.
	 */
	private static final UiModelMapper MODEL_HELPER = UiModelMapper.INSTANCE;

	/**
	 * Constructor
	 */
	public DeviceUIProviderImplV1R0() {
		BasicConfigInitializer.INSTANCE.initialize();
	}

	/**
	 * Iterates through the current ui of the device and handles its visible
	 * tabs, subgroups, operations and parameters.
	 *
	 * @param deviceHandle
	 *            handle of the device to search UI
	 * @param visitor
	 *            visitor object to visit UI elements
	 */
	public void visitUi(final IDeviceHandle deviceHandle, final Visitor visitor) {
		final DeviceModel model = MODEL_HELPER.mapDeviceModel(deviceHandle);
		final IScreen screen = model.getScreen();

		// With no screen nothing is visited. Screen-level operations are handled before any tab.
		if (screen != null) {
			// handle all screen operations
			handleOperations(deviceHandle, screen.getOperations(), visitor);
			for (final ITab tab : screen.getTabs()) {
				// A hidden tab is skipped together with its operations and subgroups, and only
				// logged at debug level.
				if (tab.isUserVisible()) {
					tab.getTranslationKey();
					// handle all tab operations
					handleOperations(deviceHandle, tab.getOperations(), visitor);
					handleGroups(deviceHandle, visitor, tab.getSubGroups());
				} else {
					LOG.debug("Did not add ITab {} because it was restricted by license level.", tab.getName());
				}
			}
		}
	}

	/**
	 * Handles the operations and parameters of the visible subgroups
	 *
	 * @param deviceHandle
	 *            reference to the device handle
	 * @param visitor
	 *            visitor instance for device setup UI
	 * @param iSubGroups
	 *            list of subgroups to handle
	 */
	private static void handleGroups(final IDeviceHandle deviceHandle, final Visitor visitor, final List<ISubGroup> iSubGroups) {
		// Hidden subgroups are skipped the same way, with their operations and parameters.
		for (final ISubGroup group : iSubGroups) {
			if (group.isUserVisible()) {

				final String translationKeyTabText = group.getTranslationKey();

				// handle all group operations
				handleOperations(deviceHandle, group.getOperations(), visitor);

				handleParameters(deviceHandle, visitor, group.getParameters());

			} else {
				LOG.debug("Did not add ISubGroup {} because it was restricted by license level.", group.getName());
			}

		}
	}

	/**
	 * Maps the operations through the model helper
	 *
	 * @param deviceHandle
	 *            reference to the device handle
	 * @param visitor
	 *            visitor instance for device setup UI
	 * @param operations
	 *            list of operations to handle
	 */
	private static void handleOperations(final IDeviceHandle deviceHandle, final List<IOperation> operations, final Visitor visitor) {
		// Operations have no visibility check here, unlike tabs, subgroups and parameters.
		for (final IOperation operation : operations) {
			MODEL_HELPER.mapOperation(operation);

		}
	}

	/**
	 * Maps the visible parameters to their API parameters
	 *
	 * @param deviceHandle
	 *            reference to the device handle
	 * @param visitor
	 *            visitor instance for device setup UI
	 * @param parameters
	 *            list of parameters to handle
	 */
	private static void handleParameters(final IDeviceHandle deviceHandle, final Visitor visitor, final List<IParameterValue> parameters) {
		for (final IParameterValue parameterValue : parameters) {
			// Hidden parameters are skipped and logged at debug level.
			if (parameterValue.isUserVisible()) {
				final IParameter parameterAPI = MODEL_HELPER.mapParameter(parameterValue);
				// A parameter the mapper cannot resolve is logged as an error, and the loop
				// continues with the next one.
				if (parameterAPI == null) {
					LOG.error("Model parameter {} not found in API", parameterValue.getName());
				}

			} else {
				LOG.debug("Did not add parameter {} because it was restricted by license level.", parameterValue.getName());
			}
		}
	}

}
