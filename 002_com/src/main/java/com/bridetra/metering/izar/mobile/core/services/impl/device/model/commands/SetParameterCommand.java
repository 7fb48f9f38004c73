/*
 * Writes a new value of one parameter to the device and brings the model and the dependent
 * parameters up to date. The constructor picks the value or selection attribute from the
 * parameter's exact class. execute works on copies: it checks dates and times, applies the value,
 * calls the device setter by reflection and re-reads through the getter. It then diffs against an
 * untouched copy and runs the change commands inside this compound. After a valid write it also
 * refreshes the parameters that share written RAM or listen to the parameter, in the same
 * compound.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.model.commands;

import com.bridetra.metering.izar.mobile.core.services.impl.device.model.commands.change.ParameterChangeCommand;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.base.DeviceAccessor;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.parameter.ParameterAccessor;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.parameter.exceptions.GetterNotFoundException;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.parameter.exceptions.NullParameterValueException;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.Pair;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DatePoint;
import com.bridetra.metering.izar.module.common.api.v1r0.time.TimePoint;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.ParameterType;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.impl.ParameterPackageImpl;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRAMValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * This command sets a new PrimitveParameterValue, MultiselectionParameterValue or SingleSelectionParameterValue to
 * a parameter of the device.
 */
public class SetParameterCommand extends CompoundCommand
{
    private static final ParameterAccessor accessor = ParameterAccessor.instance;

    private static final Logger logger = LoggerFactory.getLogger(SetParameterCommand.class);

    private final DeviceAccessor model;

    /** ParameterValue that gets a new value set. */
    private final IParameterValue parameterValue;

    /** Attribute to be set. */
    private final EAttribute attribute;

    /** New value to be set. */
    private final Object newValue;

    /**
     * The classes are compared for equality rather than with isInstance, so the table value class
     * and any subclass of these three are rejected with IllegalArgumentException.
     */
    @SuppressWarnings("null")
    public SetParameterCommand(IParameterValue parameterValue, Object value, DeviceAccessor model)
    {
        this.parameterValue = parameterValue;
        this.newValue = value;
        this.model = model;
        if (parameterValue.eClass() == ParameterPackageImpl.eINSTANCE.getPrimitiveParameterValue())
        {
            attribute = ParameterPackageImpl.eINSTANCE.getPrimitiveParameterValue_Value();
        }
        else if (parameterValue.eClass() == ParameterPackageImpl.eINSTANCE.getSingleSelectionParameterValue())
        {
            attribute = ParameterPackageImpl.eINSTANCE.getSingleSelectionParameterValue_Selection();
        }
        else if (parameterValue.eClass() == ParameterPackageImpl.eINSTANCE.getMultiSelectionParameterValue())
        {
            attribute = ParameterPackageImpl.eINSTANCE.getMultiSelectionParameterValue_Selection();
        }
        else
        {
            String msg = "Cannot use unknown IParameterValue subclass " + parameterValue.eClass(); //$NON-NLS-1$
            logger.error (msg);
            throw new IllegalArgumentException (msg);
        }
        // The message step reads the current value at construction time, and it keeps the compound
        // non-empty so that CompoundCommand can execute it.
        append(new MessageCommand ("Set parameter " + parameterValue.getName() + "attribute " + attribute.getName() +
            " from " + parameterValue.eGet (attribute) + " to " + newValue));
    }

    /**
     * Executes this command.
     *
     * In case of date settings, the new value is checked:
     * only accept real dates in range YEAR >= 2000
     */
    @Override
    public final void execute()
    {
        try
        {
            // The working copy receives the write and the re-read, while the original copy stays
            // as the baseline for the later diff.
            IParameterValue workingCopy = EcoreUtil.copy(parameterValue);
            IParameterValue originalCopy = EcoreUtil.copy(parameterValue);
            if (logger.isDebugEnabled ())
            {
                logger.debug ("Set model ParameterValue {} from {} to {}.", workingCopy.getName(), workingCopy.eGet (attribute), newValue); //$NON-NLS-1$
            }
            // The range check uses the live parameter's type; when it fails, no setter is called
            // and the copy is marked out of range below.
            if (areValuesInRange (parameterValue, newValue))
            {
                // applyValue returns the copy that replaces workingCopy, and the device write is
                // attempted only if that copy is still valid.
                workingCopy = accessor.applyValue(workingCopy, newValue);
                try
                {
                    if (workingCopy.isValid())
                    {
                        // Execute the write on the device, but only if previous steps have
                        // no error. This implies that workingCopy.isValid is true.
                        if (newValue == null)
                        {
                            // A null value gets this far only for types the range check ignores,
                            // because DATE and TIME reject null. The exception jumps to the outer
                            // catch, so nothing else runs, not even the message step.
                            throw new NullParameterValueException (workingCopy);
                        }
                        // The enum is used only for logging and for the exception thrown when no
                        // setter exists.
                        IEnumParameters parameterEnum = ParameterAccessor.getParameterEnum (workingCopy);
                        Method parameterSetterMethod = workingCopy.getParameterSetterMethod ();
                        Method rawSetterMethod = workingCopy.getRawSetterMethod ();
                        // The parameter setter is preferred, the raw setter is the fallback
                        if (parameterSetterMethod == null)
                        {
                            // With neither setter, the exception is caught below; the copy stays
                            // valid, so the getter re-read still runs.
                            if (rawSetterMethod == null)
                            {
                                throw new GetterNotFoundException (parameterEnum);
                            }
                            ParameterAccessor.logger.debug ("Try to set parameter value: {}={}", parameterEnum, newValue); //$NON-NLS-1$
                            Object rawInvocationObject = workingCopy.getRawInvocationObject ();
                            // setAccessible lets reflection call a non-public setter, and the
                            // invoker returns the copy that replaces workingCopy.
                            rawSetterMethod.setAccessible (true);
                            workingCopy = accessor.methodInvoker.invoke (workingCopy, rawSetterMethod,
                                rawInvocationObject, newValue, true);
                        }
                        else
                        {
                            ParameterAccessor.logger.debug ("Try to set parameter value: {}={}", parameterEnum, newValue); //$NON-NLS-1$
                            Object invocationObject = workingCopy.getInvocationObject ();
                            parameterSetterMethod.setAccessible (true);
                            workingCopy = accessor.methodInvoker.invoke (workingCopy, parameterSetterMethod,
                                invocationObject, newValue, false);
                        }
                    }
                }
                catch (GetterNotFoundException e)
                {
                    logger.error ("No method available to set parameter {} . Only set value in model.", workingCopy.getName(), e); //$NON-NLS-1$
                }
            }
            else
            {
                workingCopy.setValid (false);
                workingCopy.setErrorMessage (EnumParameterErrorMessage.VALUE_OUT_OF_RANGE);
            }

            // The flag is captured before the re-read, so a ClassCastException in the getter does
            // not change the branches taken at the three checks below.
            boolean isValid = workingCopy.isValid ();
                        
            // This runs the commands appended so far, which is the message step; the change
            // commands run as they are appended.
            super.execute();
            
            if (isValid)
            {
                try
                {
                    // The re-read replaces the copy with the values the getter returns after the
                    // write, and the diff then compares those values.
                    workingCopy = accessor.invokeGetter (workingCopy);
                }
                catch (GetterNotFoundException e)
                {
                    logger.error ("No getter methods found for parameter {}. Skipping refresh.", //$NON-NLS-1$
                        parameterValue.getName (), e);
                }
                catch (ClassCastException e)
                {
                    logger.error ("Critical exception on getter invocation.", e); //$NON-NLS-1$
                    workingCopy.setValid (false);
                    workingCopy.setErrorMessage (EnumParameterErrorMessage.UNKNOWN_ERROR);
                }
            }
            else
            {
                // On failure, the rejected value is put into the copy, so the diff still writes it
                // into the model together with the invalid state and the error message.
                workingCopy.eSet (attribute, newValue);
            }
            List<EStructuralFeature> features = ParameterDependencies.instance.featuresOf (parameterValue);
            Pair<List<ParameterChangeCommand>, Map<EStructuralFeature, Pair<Object,Object>>> changedFeatures =
                ParameterDependencies.instance.buildChanges (model, features, originalCopy, workingCopy, parameterValue);
            List<ParameterChangeCommand> changeCommands = changedFeatures.getElt1 ();
            Map<EStructuralFeature, Pair<Object,Object>> featureValues = changedFeatures.getElt2        ();

            ParameterDependencies.instance.executeChanges (this, changeCommands);
            
            // Visitors are not told about the value or selection change of a failed write,
            // although its change command has already run.
            if (!isValid)
            {
                featureValues.remove (ParameterPackageImpl.eINSTANCE.getPrimitiveParameterValue_Value ());
                featureValues.remove (ParameterPackageImpl.eINSTANCE.getSingleSelectionParameterValue_Selection ());
                featureValues.remove (ParameterPackageImpl.eINSTANCE.getMultiSelectionParameterValue_Selection ());
            }
            
            ParameterDependencies.instance.applyFeatureValues (model, parameterValue, featureValues);

            if (isValid)
            {
                // Collect parameters that are dependent from value.
                Set<IParameterValue> dependencies = new LinkedHashSet<>();
                // RAM dependents are collected first, and their RAM enums form writtenEnums for
                // every refresh. For example, two RAM values that share bytes give a two-element
                // array in set order.
                Set<IRAMValue> ramDependencies = ParameterDependencies.collectRamDependents (dependencies, parameterValue);
                IEnumParameters [] writtenEnums = new IEnumParameters [ramDependencies.size ()];
                int i = 0;
                for (IRAMValue ramDependency : ramDependencies)
                {
                    writtenEnums [i++] = ramDependency.getEnum ();
                }

                // Listener dependents are added next; a parameter already found through RAM is not
                // expanded further by this walk.
                ParameterDependencies.instance.collectDependents (dependencies, parameterValue);
                dependencies.remove (parameterValue);
                
                for (IParameterValue dependent : dependencies)
                {
                    // Each dependent is refreshed into this compound, with the written parameter's
                    // enum passed as the changes array.
                    ParameterDependencies.refreshDependents (
                        this, model, dependent, writtenEnums, new IEnumParameters [] { parameterValue.getEnum () });
                }
            }
        }
        catch (NullParameterValueException e)
        {
            // Only the null value case lands here; it is logged, and the method returns before the
            // message step or any model change.
            logger.error ("Cannot set value null to parameter {}", e.parameterValue.getName(), e);
        }
    }
    

    /**
     * Checks time and date values for validity: dates have to be real dates with a year >= 2000,
     * values of another type than the parameter type are rejected.
     */
    private static boolean areValuesInRange (IParameterValue workingCopy, Object value)
    {
        boolean result = true;
        ParameterType parameterType = workingCopy.getType ();
        switch (parameterType)
        {
        // A date must be a valid DatePoint from year 2000 on, and it must survive a round trip
        // through Calendar with the same year, month and day, so a day the conversion moves
        // elsewhere fails.
        case DATE:
            result = value instanceof DatePoint;
            if (result)
            {
                DatePoint date = (DatePoint) value;
                result &= !date.isInvalid() && date.getYear() >= 2000;
                if (result)
                {
                    Calendar cal = date.toCalendar ();
                    DatePoint validatedDate = new DatePoint(cal);
                    result &= date.getYear() == validatedDate.getYear();
                    result &= date.getMonth() == validatedDate.getMonth();
                    result &= date.getDay() == validatedDate.getDay();
                }
            }
            break;
        // Each field is checked against its clock range: 23:59:59 passes, while 24:00:00 and
        // 12:60:00 fail.
        case TIME:
            result = value instanceof TimePoint;
            if (result)
            {
                TimePoint time = (TimePoint) value;
                result &= time.getHour() >= 0 && time.getHour() <= 23;
                result &= time.getMinute() >= 0 && time.getMinute() <= 59;
                result &= time.getSecond() >= 0 && time.getSecond() <= 59;
            }
            break;
        // Every other type passes unchecked, null included.
        default:
            break;
        }
        return result;
    }
}
