/*
 * Walks the runtime UI tree of a handle's device model from the screen down to its tabs and then
 * each tab's sub groups. At each level the operations are passed to
 * ParameterConverter.operationEnumOf. Sub-group parameters are looked up through
 * defaultParameterOf, and an error is logged when no API parameter matches. Tabs, sub groups and
 * parameters that are not user visible are skipped with a debug log, along with everything below
 * them.
 */
package com.bridetra.metering.izar.module.config.basic.impl.service;

import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.IDeviceHandle;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameter;
import com.bridetra.metering.izar.module.config.basic.impl.ConfigBasicBootstrap;
import com.bridetra.metering.izar.module.config.basic.impl.converter.ParameterConverter;
import com.bridetra.metering.izar.module.config.dminternal.api.v1r0.bean.profile.IDeviceProfileHandle;
import com.bridetra.metering.izar.module.config.dminternal.api.v1r0.service.IDeviceUIProviderSPI;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.IOperation;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.IScreen;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.ISubGroup;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.ITab;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation for {@link IDeviceUIProviderSPI}.
 *
 */
public class DeviceUIProviderImplV1R0 implements IDeviceUIProviderSPI {

    /**
     * Default logger for this class.
     */
    private static final Logger logger = LoggerFactory.getLogger(DeviceUIProviderImplV1R0.class);

    /**
     * Access to parameter mapper.
     */
    private static final ParameterConverter parameterMapper = ParameterConverter.INSTANCE;

    /**
     * Default constructor.
     */
    public DeviceUIProviderImplV1R0() {
        // Runs the module bootstrap on every construction, before visitUi can be called on the
        // instance.
        ConfigBasicBootstrap.INSTANCE.initialize();
    }

    /**
     * Process the passed operations.
     *
     * @param deviceHandle The current device handle.
     * @param operations   The container which holds a set of operation objects.
     */
    private static void processOperations(final IDeviceHandle deviceHandle, final List<IOperation> operations,
            final IDeviceProfileHandle deviceProfileHandle) {

        // Operations are converted in list order; an empty list does nothing, and a null list
        // throws NullPointerException in the loop.
        for (final IOperation operation : operations) {
            parameterMapper.operationEnumOf(operation);
        }
    }

    /**
     * Process the passed parameters.
     *
     * @param deviceHandle The current device handle.
     * @param parameters   The container which holds a set of parameter objects.
     */
    private static void processParameters(final IDeviceHandle deviceHandle, final IDeviceProfileHandle deviceProfileHandle,
            final List<IParameterValue> parameters) {
        for (final IParameterValue parameterValue : parameters) {
            // Visibility is checked first, so hidden parameters never reach the converter.
            if (parameterValue.isUserVisible()) {
                final IParameter parameter = parameterMapper.defaultParameterOf(parameterValue);
                // A null result means the model parameter has no API counterpart; it is logged and
                // the loop moves on to the next parameter.
                if (parameter == null) {
                    logger.error("Model parameter {} not found in API", parameterValue.getEnum().getUniqueId());
                }
            } else {
                // A hidden parameter is only logged at debug level, and processing continues with
                // the next one.
                logger.debug("Did not add parameter {} because it was restricted by license level.",
                        parameterValue.getEnum().getUniqueId());
            }
        }
    }

    /**
     * Process the passed sub groups.
     *
     * @param deviceHandle The current device handle.
     * @param subGroups    The container which holds a set of sub group objects.
     */
    private static void processSubGroups(final IDeviceHandle deviceHandle, final IDeviceProfileHandle deviceProfileHandle, final List<ISubGroup> subGroups) {
        // For each visible sub group its operations are processed before its parameters.
        for (final ISubGroup subGroup : subGroups) {
            if (subGroup.isUserVisible()) {
                final ISubGroup subGroupToBeAdded = subGroup;
                final String translationKey = subGroupToBeAdded.getTranslationKey();

                processOperations(deviceHandle, subGroupToBeAdded.getOperations(), deviceProfileHandle);

                processParameters(deviceHandle, deviceProfileHandle, subGroupToBeAdded.getParameters());
            } else {
                logger.debug("Did not add ISubGroup {} because it was restricted by license level.", subGroup.getName());
            }
        }
    }

    /**
     * Visit the current UI object model.
     * 
     * @param deviceHandle The current device handle.
     */
    @Override
    public void visitUi(final IDeviceHandle deviceHandle, final IDeviceProfileHandle deviceProfileHandle) {
        // The device model is obtained from the handle through the converter, and everything below
        // is read from it.
        final IDeviceModel deviceObjectModel = parameterMapper.modelOf(deviceHandle);

        // visit screen
        final IScreen screen = deviceObjectModel.getRuntimeUiScreen();
        // A model with no runtime UI screen is skipped entirely, with nothing logged.
        if (screen != null) {
            // Screen-level operations are handled before any tab.
            processOperations(deviceHandle, screen.getOperations(), deviceProfileHandle);

            // visit tabs
            for (final ITab tab : screen.getTabs()) {
                // A hidden tab is skipped along with all of its operations and sub groups.
                if (tab.isUserVisible()) {
                    final ITab tabToBeAdded = tab;
                    final String translationKey = tabToBeAdded.getTranslationKey();

                    // Tab-level operations are processed before the tab's sub groups.
                    processOperations(deviceHandle, tabToBeAdded.getOperations(), deviceProfileHandle);

                    // visit subGroups
                    processSubGroups(deviceHandle, deviceProfileHandle, tab.getSubGroups());

                } else {
                    logger.debug("Did not add ITab {} because it was restricted by license level.", tab.getName());
                }
            }
        }
    }
}
