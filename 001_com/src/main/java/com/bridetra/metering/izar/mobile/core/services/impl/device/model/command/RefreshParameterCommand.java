/*
 * Compound command that reloads one parameter from its device getters and writes the result into
 * the model. The first child, appended in the constructor, is a LoggingCommand. execute runs that
 * child, reloads an EMF copy, and compares it against a null baseline, so every feature whose
 * reloaded value is non-null gets a change command and a table entry, even if it is unchanged. The
 * commands are appended to this command and executed, then parameter-specific and global listeners
 * are notified. Dependent parameters are not refreshed.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.model.command;

import com.bridetra.metering.izar.mobile.core.services.impl.device.model.command.change.ParameterChangeCommand;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.operations.ParameterAccessor;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.operations.exceptions.EnumParametersException;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.IDeviceModelInternal;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.Pair;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;

import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RefreshParameterCommand extends CompoundCommand {
    private static final Logger logger = LoggerFactory.getLogger(RefreshParameterCommand.class);
    private static final ParameterAccessor accessor = ParameterAccessor.INSTANCE;
    private static final ParameterRefresher refresher = ParameterRefresher.INSTANCE;
    /**
     * The live model object; execute changes it only through the commands it appends to this
     * compound.
     */
    private final IParameterValue parameter;
    private final IDeviceModelInternal deviceModel;

    public RefreshParameterCommand(final IDeviceModelInternal deviceModel, final IParameterValue parameter) {
        super();
        this.parameter = parameter;
        this.deviceModel = deviceModel;
        super.append(new LoggingCommand("Refresh parameter " + this.parameter.getName()));
    }

    @Override
    public void execute() {
        // Runs the children appended so far, at this point only the logging command.
        super.execute();
        IParameterValue newParameter = EcoreUtil.copy(parameter);
        try {
            newParameter = accessor.loadParameter(newParameter);
        } catch (final EnumParametersException e) {
            logger.error("No getter methods found for parameter {} . Skipping refresh.", parameter.getEnum().getUniqueId());
        } catch (final ClassCastException e) {
            logger.error("Critical exception on getter invocation.", e);
            newParameter.setValid(false);
            newParameter.setErrorMessage(EnumParameterErrorMessage.UNKNOWN_ERROR);
        }
        final List<EStructuralFeature> toRefresh = refresher.getRefreshFeatures(parameter);
        final Pair<List<ParameterChangeCommand>, Map<EStructuralFeature, Pair<Object, Object>>> changes =
                refresher.computeChanges(deviceModel, toRefresh, null, null, newParameter, parameter);
        final List<ParameterChangeCommand> commands = changes.getElt1();
        final Map<EStructuralFeature, Pair<Object, Object>> changeTable = changes.getElt2();
        // Appended to this command itself, so undoing it also reverts these changes.
        refresher.appendAllChanges(this, commands);
        refresher.notifyListeners(deviceModel, parameter, changeTable);
    }
}
