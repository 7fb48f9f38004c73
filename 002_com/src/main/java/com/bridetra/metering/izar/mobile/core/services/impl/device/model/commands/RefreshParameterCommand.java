/*
 * A compound EMF command that re-reads one parameter from the device and pushes every re-read
 * feature into the model. Construction appends a debug message step. execute runs that step and
 * invokes the getter on a copy. It then uses the ParameterDependencies steps to build change
 * commands, run them inside this compound and notify the feature visitors.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.model.commands;

import com.bridetra.metering.izar.mobile.core.services.impl.device.model.commands.change.ParameterChangeCommand;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.base.DeviceAccessor;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.parameter.ParameterAccessor;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.parameter.exceptions.GetterNotFoundException;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.Pair;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Refreshes the values of a given {@link IParameterValue} from the corresponding
 * device.
 */
public class RefreshParameterCommand extends CompoundCommand
{
    private static final Logger logger = LoggerFactory.getLogger(RefreshParameterCommand.class);
    private static final ParameterAccessor accessor = ParameterAccessor.instance;
    private static final ParameterDependencies dependencies = ParameterDependencies.instance;

    /**
     * Parameter that gets refreshed.
     */
    private final IParameterValue parameterValue;

    private final DeviceAccessor model;

    public RefreshParameterCommand(DeviceAccessor model, IParameterValue parameterValue)
    {
        this.parameterValue = parameterValue;
        this.model = model;
        // CompoundCommand.prepare fails on an empty list, so this message step keeps the command
        // executable; a null parameterValue throws here.
        super.append(new MessageCommand("Refresh parameter "
            + this.parameterValue.getName()));
    }

    @Override
    public void execute() {
        // This runs only the commands appended so far, which is the message step; the change
        // commands are executed later, as they are appended.
        super.execute();
        IParameterValue workingCopy = EcoreUtil.copy(parameterValue);
        try
        {
            // Without a getter, the copy keeps the model's current values; a ClassCastException
            // marks the copy invalid with UNKNOWN_ERROR.
            workingCopy = accessor.invokeGetter(workingCopy);
        }
        catch (GetterNotFoundException e)
        {
            logger.error("No getter methods found for parameter " //$NON-NLS-1$
                    + parameterValue.getName() + ". Skipping refresh."); //$NON-NLS-1$
        }
        catch (ClassCastException e)
        {
            logger.error ("Critical exception on getter invocation.", e); //$NON-NLS-1$
            workingCopy.setValid (false);
            workingCopy.setErrorMessage (EnumParameterErrorMessage.UNKNOWN_ERROR);
        }
        List<EStructuralFeature> features = dependencies.featuresOf (parameterValue);
        Pair<List<ParameterChangeCommand>, Map<EStructuralFeature, Pair<Object,Object>>> changedFeatures =
            dependencies.buildChanges (model, features, null, workingCopy, parameterValue);
        List<ParameterChangeCommand> changeCommands = changedFeatures.getElt1 ();
        Map<EStructuralFeature, Pair<Object,Object>> featureValues = changedFeatures.getElt2        ();
        
        dependencies.executeChanges (this, changeCommands);
        dependencies.applyFeatureValues (model, parameterValue, featureValues);
    }
}
