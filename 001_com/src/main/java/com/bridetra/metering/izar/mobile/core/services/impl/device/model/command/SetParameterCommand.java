/*
 * Sets the value or selection of one parameter and carries out what follows from it. The
 * constructor picks the value feature from the exact EClass of the target. execute first checks
 * DATE and TIME values locally. It then has ParameterAccessor validate the value, write it and
 * reload it, all on EMF copies. The result is compared against both the original and a copy
 * holding the requested value. The resulting commands are appended to this compound and run, and
 * listeners are notified. When the value was valid, parameters that share RAM with it or listen to
 * it are refreshed through ParameterRefresher, with their commands added to this same compound, so
 * one undo reverts everything.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.model.command;

import com.bridetra.metering.izar.mobile.core.services.impl.device.model.command.change.ParameterChangeCommand;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.operations.ParameterAccessor;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.operations.exceptions.EnumParametersException;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.operations.exceptions.ParameterValueException;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.IDeviceModelInternal;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.Pair;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DatePoint;
import com.bridetra.metering.izar.module.common.api.v1r0.time.TimePoint;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.ParameterType;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.impl.ParameterPackageImpl;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRAMValue;

import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetParameterCommand extends CompoundCommand {
    private static final ParameterAccessor accessor = ParameterAccessor.INSTANCE;
    private static final Logger logger = LoggerFactory.getLogger(SetParameterCommand.class);

    /**
     * Inclusive bounds used by isValidDate and isValidTime; years below 2000 are rejected.
     */
    private static final int MIN_YEAR = 2000;
    private static final int MAX_HOUR = 23;
    private static final int MAX_MINUTE_SECOND = 59;

    private final IParameterValue parameter;
    private final IDeviceModelInternal deviceModel;
    /**
     * Chosen by exact EClass equality, so a subclass of the three supported classes falls into the
     * exception branch.
     */
    private final EAttribute valueFeature;
    private final Object newValue;

    public SetParameterCommand(IParameterValue target, Object newValue, IDeviceModelInternal deviceModel) {
        this.parameter = target;
        this.deviceModel = deviceModel;
        this.newValue = newValue;
        if (target.eClass() == ParameterPackageImpl.eINSTANCE.getPrimitiveParameterValue()) {
            valueFeature = ParameterPackageImpl.eINSTANCE.getPrimitiveParameterValue_Value();
        } else if (target.eClass() == ParameterPackageImpl.eINSTANCE.getSingleSelectionParameterValue()) {
            valueFeature = ParameterPackageImpl.eINSTANCE.getSingleSelectionParameterValue_Selection();
        } else if (target.eClass() == ParameterPackageImpl.eINSTANCE.getMultiSelectionParameterValue()) {
            valueFeature = ParameterPackageImpl.eINSTANCE.getMultiSelectionParameterValue_Selection();
        } else {
            String msg = "Cannot use unknown IParameterValue subclass " + target.eClass();
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        }
        // The logged old value is the one read at construction time, not at execution.
        this.append(new LoggingCommand(
                "Set parameter " + parameter.getEnum().getUniqueId() + "attribute " + valueFeature.getName() + " from " + target.eGet(valueFeature) + " to "
                        + this.newValue));
    }

    @Override
    public final void execute() {
        try {
            //Set value
            IParameterValue workingParameter = EcoreUtil.copy(parameter);
            workingParameter.eSet(valueFeature, newValue);
            IParameterValue newParameter = EcoreUtil.copy(parameter);
            IParameterValue originalParameter = EcoreUtil.copy(parameter);

            //Set model parameter value
            if (logger.isDebugEnabled()) {
                logger.debug("Set model ParameterValue {} from {} to {}.", newParameter.getEnum().getUniqueId(), newParameter.eGet(valueFeature), newValue);
            }
            // Only DATE and TIME values are checked here; other types go straight to the
            // accessor's validation.
            if (isValidValue(parameter, newValue)) {
                newParameter = accessor.validateParameter(newParameter, newValue);
                try {
                    if (newParameter.isValid()) {
                        // The value is written to the device side only when the accessor's
                        // validation left the copy valid.
                        newParameter = accessor.setParameter(newParameter, newValue);
                    }
                } catch (final EnumParametersException e) {
                    logger.error("No method available to set parameter {} . Only set value in model.", newParameter.getName(), e);
                }
            } else {
                // A value that fails the local check never reaches the accessor.
                newParameter.setValid(false);
                newParameter.setErrorMessage(EnumParameterErrorMessage.VALUE_OUT_OF_RANGE);
            }
            // Captured before the reload, which may itself mark the copy invalid; the notification
            // and dependent handling below follow this earlier result.
            boolean valid = newParameter.isValid();
            // Runs the logging command appended in the constructor, the only child at this point.
            super.execute();
            if (valid) {
                try {
                    newParameter = accessor.loadParameter(newParameter);
                } catch (final EnumParametersException e1) {
                    logger.error("No getter methods found for parameter {}. Skipping refresh.", parameter.getName(), e1);
                } catch (final ClassCastException e) {
                    logger.error("Critical exception on getter invocation.", e);
                    newParameter.setValid(false);
                    newParameter.setErrorMessage(EnumParameterErrorMessage.UNKNOWN_ERROR);
                }
            } else {
                // The rejected value is put on the copy, so a command writes it into the model
                // together with the invalid flag and error message.
                newParameter.eSet(valueFeature, newValue);
            }
            final List<EStructuralFeature> toRefresh = ParameterRefresher.INSTANCE.getRefreshFeatures(parameter);
            final Pair<List<ParameterChangeCommand>, Map<EStructuralFeature, Pair<Object, Object>>> changes =
                    ParameterRefresher.INSTANCE.computeChanges(deviceModel, toRefresh, originalParameter, workingParameter, newParameter, parameter);
            final List<ParameterChangeCommand> commands = changes.getElt1();
            final Map<EStructuralFeature, Pair<Object, Object>> changeTable = changes.getElt2();
            ParameterRefresher.INSTANCE.appendAllChanges(this, commands);
            // A value feature missing from the table is simply not removed, so the three removals
            // work for any parameter class.
            if (!valid) {
                //Invalid values: leave the value features out of the notification
                changeTable.remove(ParameterPackageImpl.eINSTANCE.getPrimitiveParameterValue_Value());
                changeTable.remove(ParameterPackageImpl.eINSTANCE.getSingleSelectionParameterValue_Selection());
                changeTable.remove(ParameterPackageImpl.eINSTANCE.getMultiSelectionParameterValue_Selection());
            }
            ParameterRefresher.INSTANCE.notifyListeners(deviceModel, parameter, changeTable);
            //Refresh dependent parameters
            if (valid) {
                // LinkedHashSet keeps RAM readers ahead of listeners, so they are refreshed first.
                // Parameters already present are skipped by collectDependents' walk.
                final Set<IParameterValue> dependencies = new LinkedHashSet<>();
                final Set<IRAMValue> dependentRam = ParameterRefresher.INSTANCE.collectRamDependents(dependencies, parameter);
                // Holds the enums of the dependent RAM values, in the order of the set.
                IEnumParameters[] ramParameter = new IEnumParameters[dependentRam.size()];
                int i = 0;
                for (final IRAMValue ramValue : dependentRam) {
                    ramParameter[i++] = ramValue.getEnum();
                }
                ParameterRefresher.INSTANCE.collectDependents(dependencies, parameter);
                dependencies.remove(parameter);
                for (final IParameterValue dependent : dependencies) {
                    // Each dependent is refreshed with this parameter's enum as context, and its
                    // commands are appended and executed into this compound.
                    ParameterRefresher.INSTANCE.refreshParameter(this, deviceModel, dependent, ramParameter, new IEnumParameters[] { parameter.getEnum() });
                }
            }
        } catch (final ParameterValueException e) {
            logger.error("Cannot set value null to parameter {}", e.getValue().getName(), e);
        }
    }

    /**
     * A date passes only if it is a DatePoint, is not marked invalid, has a year of at least
     * MIN_YEAR, and keeps its year, month and day after conversion to Calendar and back into a
     * DatePoint. A null value or another type fails the instanceof check before any cast.
     */
    private static boolean isValidDate(final Object value) {
        boolean valid = true;
        valid &= value instanceof DatePoint;
        if (valid) {
            final DatePoint dp = (DatePoint) value;
            valid &= !dp.isInvalid() && dp.getYear() >= MIN_YEAR;
            if (valid) {
                final Calendar caTest = dp.toCalendar();
                final DatePoint dpTest = new DatePoint(caTest);
                valid &= dp.getYear() == dpTest.getYear();
                valid &= dp.getMonth() == dpTest.getMonth();
                valid &= dp.getDay() == dpTest.getDay();
            }
        }
        return valid;
    }

    /**
     * The inclusive ranges are 0–23 for hours and 0–59 for minutes and seconds. Example: 23:59:59
     * passes and 24:00:00 fails. Null fails the instanceof check.
     */
    private static boolean isValidTime(final Object value) {
        boolean valid = true;
        valid &= value instanceof TimePoint;
        if (valid) {
            final TimePoint tp = (TimePoint) value;
            valid &= tp.getHour() >= 0 && tp.getHour() <= MAX_HOUR;
            valid &= tp.getMinute() >= 0 && tp.getMinute() <= MAX_MINUTE_SECOND;
            valid &= tp.getSecond() >= 0 && tp.getSecond() <= MAX_MINUTE_SECOND;
        }
        return valid;
    }

    /**
     * Returns true for every type other than DATE and TIME, leaving those to the accessor's
     * validateParameter.
     */
    private static boolean isValidValue(final IParameterValue parameterValue, final Object value) {
        final ParameterType type = parameterValue.getType();
        switch (type) {
            case DATE:
                return isValidDate(value);
            case TIME:
                return isValidTime(value);
            default:
                return true;
        }
    }
}
