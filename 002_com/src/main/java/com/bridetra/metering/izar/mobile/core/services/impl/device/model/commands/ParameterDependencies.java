/*
 * Finds the parameters that depend on a given parameter and refreshes a parameter's model object
 * from the device. Dependents come from two sources: the transitive listenedBy graph, and the
 * parameters reading any RAM value that shares a byte with the RAM the root writes. A refresh runs
 * in a fixed order, which the command classes also follow. featuresOf picks the EMF features to
 * compare, and buildChanges diffs a baseline copy against a working copy re-read through the
 * getter. executeChanges runs the resulting ParameterChangeCommands inside the caller's
 * CompoundCommand, and applyFeatureValues hands the old/new pairs to the model's feature visitors.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.model.commands;

import com.bridetra.metering.izar.mobile.core.services.impl.device.model.commands.change.ParameterChangeCommand;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.base.DeviceAccessor;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.parameter.ParameterAccessor;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.parameter.exceptions.GetterNotFoundException;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.Pair;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.common.ParameterFeatureVisitor;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.impl.ParameterPackageImpl;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRAMByteValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRAMValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

import org.apache.commons.lang3.ArrayUtils;

public final class ParameterDependencies
{

    private static final Logger logger = LoggerFactory.getLogger(ParameterDependencies.class);

    /**
     * The single shared instance behind the private constructor; only collectDependents needs it,
     * because every other public method is static.
     */
    public static final ParameterDependencies instance = new ParameterDependencies();
    
    private static final ParameterAccessor accessor = ParameterAccessor.instance;
    
    /**
     * featuresOf checks these in this order, and the first class the parameter is an instance of
     * decides its feature set; a value matching none of them gets no features.
     */
    private static final EClass [] valueClasses = new EClass[]
    {
        ParameterPackageImpl.eINSTANCE.getPrimitiveParameterValue(),
        ParameterPackageImpl.eINSTANCE.getSingleSelectionParameterValue(),
        ParameterPackageImpl.eINSTANCE.getMultiSelectionParameterValue(),
        ParameterPackageImpl.eINSTANCE.getTableParameterValue()
    };
    
    /**
     * These are the state features of every parameter value kind, and featuresOf always lists
     * these seven first.
     */
    private static final EStructuralFeature [] valueFeatures = new EStructuralFeature [] {
        ParameterPackageImpl.eINSTANCE.getParameterValue_Active(),
        ParameterPackageImpl.eINSTANCE.getParameterValue_Changed(),
        ParameterPackageImpl.eINSTANCE.getParameterValue_ErrorMessage(),
        ParameterPackageImpl.eINSTANCE.getParameterValue_Mandatory(),
        ParameterPackageImpl.eINSTANCE.getParameterValue_ReadOnly(),
        ParameterPackageImpl.eINSTANCE.getParameterValue_Valid(),
        ParameterPackageImpl.eINSTANCE.getParameterValue_Visible()
    };
    
    private static final EClass unitClass = ParameterPackageImpl.eINSTANCE.getParameterWithUnit();
    
    /**
     * This feature is compared only when the matched class is a subtype of the unit class.
     */
    private static final EStructuralFeature unitFeature = ParameterPackageImpl.eINSTANCE.getParameterWithUnit_Unit();
    
    /**
     * These are value and selection features. featuresOf keeps only those declared directly on the
     * matched class, because getEStructuralFeatures excludes inherited features.
     */
    private static final EStructuralFeature [] selectionFeatures = new EStructuralFeature[] {
        ParameterPackageImpl.eINSTANCE.getPrimitiveParameterValue_Value(),
        ParameterPackageImpl.eINSTANCE.getSingleSelectionParameterValue_PossibleValues(),
        ParameterPackageImpl.eINSTANCE.getSingleSelectionParameterValue_Selection(),
        ParameterPackageImpl.eINSTANCE.getMultiSelectionParameterValue_PossibleValues(),
        ParameterPackageImpl.eINSTANCE.getMultiSelectionParameterValue_Selection()
    };
    
    private ParameterDependencies()
    {
        //singleton
    }

    
    /**
     * Walks listenedBy depth first, skipping a null value, the root, or one already in the set,
     * which stops endless recursion on cycles. With A listened by B, B by C and C by A, starting
     * from A yields B and C only.
     */
    private void collectListeners (Set<IParameterValue> dependent, IParameterValue root,
        IParameterValue parameterValue)
    {
        if (parameterValue != null && parameterValue != root && !dependent.contains (parameterValue))
        {
            dependent.add (parameterValue);
            for (IParameterValue next : parameterValue.getListenedBy ())
            {
                collectListeners (dependent, root, next);
            }
        }
    }
    

    /**
     * Adds to the caller's set every value that transitively listens to root, excluding root
     * itself. Values already in the set count as visited, so their own listeners are not followed
     * from them.
     */
    public final void collectDependents (Set<IParameterValue> result, IParameterValue root)
    {
        for (IParameterValue value : root.getListenedBy ())
        {
            collectListeners (result, root, value);
        }
    }

    
    /**
     * The message is built only when debug logging is on, so no string work is done otherwise.
     */
    private static void logDependencies (String prefix, IParameterValue root, Collection<IParameterValue> dependent)
    {
        if (logger.isDebugEnabled ())
        {
            StringBuilder builder = new StringBuilder ();
            builder.append (prefix).append (" dependencies of parameter") //$NON-NLS-1$
                .append (root.getName ()).append (" are ["); //$NON-NLS-1$
            for (IParameterValue d : dependent)
            {
                builder.append (d.getName ()).append (", "); //$NON-NLS-1$
            }
            builder.append (']');
            logger.debug (builder.toString ());
        }
    }

    
    /**
     * Goes from the RAM values root writes to their bytes, then to every RAM value those bytes
     * belong to, so overlapping RAM values are included. Every reader of these, except root, joins
     * result. Example: root writes X of bytes b1 and b2, b2 is also part of Y, and P reads Y; the
     * method returns X and Y, and P joins result.
     */
    public static Set<IRAMValue> collectRamDependents (Set<IParameterValue> result, IParameterValue root)
    {
        Set<IRAMValue> rams = new LinkedHashSet<> ();
        for (IRAMValue ram : root.getWritesRam ())
        {
            for (IRAMByteValue byteValue : ram.getConsistsOf ())
            {
                rams.addAll (byteValue.getPartOf ());
            }
        }
        // A parameter reading several of these RAM values appears several times in this list.
        // removeAll drops every occurrence of root, and the result set merges the remaining
        // duplicates.
        List<IParameterValue> dependent = new LinkedList<> ();
        for (IRAMValue ram : rams)
        {
            dependent.addAll (ram.getReadByParameter ());
        }
        
        dependent.removeAll (Collections.singleton (root));
        logDependencies ("RAM", root, dependent);
        
        result.addAll (dependent);
        return rams;
    }

    /**
     * Triggers a refresh read of the values of the given parameter.
     */
    public static void refreshDependents (CompoundCommand command, DeviceAccessor model, IParameterValue root,
        IEnumParameters [] writtenEnums, IEnumParameters [] changes)
    {
        logger.debug ("Refresh parameter {} with dependencies.", root.getName ()); //$NON-NLS-1$
        // The untouched copy is the diff baseline, and only the working copy is adjusted and
        // re-read, so the live root changes solely through the change commands.
        IParameterValue originalCopy = EcoreUtil.copy (root);
        IParameterValue workingCopy = EcoreUtil.copy (root);
        // Either array may be null or empty, and isNotEmpty skips the enum adjustment in both
        // cases.
        if (ArrayUtils.isNotEmpty (writtenEnums))
        {
            ParameterAccessor.addEnumParameters (model, workingCopy, writtenEnums);
        }
        if (ArrayUtils.isNotEmpty (changes))
        {
            ParameterAccessor.removeEnumParameters (model, workingCopy, changes);
        }
        try
        {
            // Without a getter, the copy keeps its copied values and the diff finds nothing. A
            // ClassCastException marks the copy invalid with UNKNOWN_ERROR, so those two features
            // become changes if they differed before.
            workingCopy = accessor.invokeGetter (workingCopy);
        }
        catch (GetterNotFoundException e)
        {
            logger.error ("No getter methods found for parameter {}. Skipping refresh.",  //$NON-NLS-1$
                workingCopy.getName (), e);
        }
        catch (ClassCastException e)
        {
            logger.error ("Critical exception on getter invocation.", e); //$NON-NLS-1$
            workingCopy.setValid (false);
            workingCopy.setErrorMessage (EnumParameterErrorMessage.UNKNOWN_ERROR);
        }
        List<EStructuralFeature> features = featuresOf (root);
        Pair<List<ParameterChangeCommand>, Map<EStructuralFeature, Pair<Object,Object>>> changedFeatures =
            buildChanges (model, features, originalCopy, workingCopy, root);
        List<ParameterChangeCommand> changeCommands = changedFeatures.getElt1 ();
        Map<EStructuralFeature, Pair<Object,Object>> featureValues = changedFeatures.getElt2        ();
        
        // The commands run before the visitors are called, so the visitors see root already
        // holding the new values.
        executeChanges (command, changeCommands);
        applyFeatureValues (model, root, featureValues);

    }


    /**
     * Returns the change commands and a map from feature to old/new pair, both in the order of
     * features; only features whose values differ appear.
     */
    public static Pair<List<ParameterChangeCommand>, Map<EStructuralFeature,Pair<Object,Object>>> buildChanges
        (DeviceAccessor model, List<EStructuralFeature> features,
        IParameterValue originalCopy, IParameterValue workingCopy, IParameterValue root)
    {
        List<ParameterChangeCommand> changeCommands = new ArrayList<> ();
        Map<EStructuralFeature, Pair<Object,Object>> featureValues = new LinkedHashMap<>();
        collectChanges (changeCommands, featureValues, model, features, originalCopy, workingCopy, root);
        return new Pair<List<ParameterChangeCommand>, Map<EStructuralFeature,Pair<Object,Object>>> (changeCommands, featureValues);
    }


    /**
     * Calls the visitors the model returns for root first, then those it returns for a null
     * parameter, passing each the same map.
     */
    public static void applyFeatureValues (DeviceAccessor model, IParameterValue root,
        Map<EStructuralFeature, Pair<Object, Object>> featureValues)
    {
        List<ParameterFeatureVisitor> visitors1 = model.getParameterValues (root);
        List<ParameterFeatureVisitor> visitors2 = model.getParameterValues ((IParameterValue) null);
        for (ParameterFeatureVisitor v : visitors1)
        {
            v.apply (root, featureValues);
        }
        for (ParameterFeatureVisitor v : visitors2)
        {
            v.apply (root, featureValues);
        }
    }


    /**
     * For a matched class, the list holds the seven common features, then the unit feature if the
     * class extends the unit class, then whichever of the five value and selection features the
     * class itself declares. An unsupported parameter is logged and gets an empty immutable list,
     * so no changes are built for it.
     */
    public static List<EStructuralFeature> featuresOf (IParameterValue root)
    {
        IParameterValue current = root;
        EClass parameterClass = null;
        for (EClass parameterType : valueClasses)
        {
            if (parameterType.isInstance (current))
            {
                parameterClass = parameterType;
                break;
            }
        }
        if (parameterClass == null)
        {
            logger.error ("Unsupported parameter type found for parameter {}", current.getName ());
        }
        else
        {
            List<EStructuralFeature> features = new ArrayList<> ();
            features.addAll (Arrays.asList (valueFeatures));
            if (unitClass.isSuperTypeOf (parameterClass))
            {
                features.add (unitFeature);
            }
            for (EStructuralFeature feature : selectionFeatures)
            {
                if (parameterClass.getEStructuralFeatures ().contains (feature))
                {
                    features.add (feature);
                }
            }
            return features;
        }
        return Collections.emptyList ();
    }

    /**
     * A null originalCopy makes every feature with a non-null new value count as a change, because
     * deepEquals of null and a value is false; arrays are compared by content. Each command
     * targets the live parameter, not a copy.
     */
    private static void collectChanges (List<ParameterChangeCommand> changeCommands,
        Map<EStructuralFeature, Pair<Object,Object>> featureValues,
        DeviceAccessor model, List<EStructuralFeature> features,
        IParameterValue originalCopy, IParameterValue workingCopy, IParameterValue target)
    {
        for (EStructuralFeature feature : features)
        {
            Object newValue = workingCopy.eGet (feature);
            Object oldValue = originalCopy == null ? null : originalCopy.eGet (feature);
            if (!Objects.deepEquals (oldValue, newValue))
            {
                changeCommands.add (new ParameterChangeCommand (
                    model.getEditingDomain (), target, feature, workingCopy.eGet (feature)));
                featureValues.put (feature, new Pair<Object,Object> (oldValue, newValue));
            }
        }
    }
    
    
    /**
     * appendAndExecute runs each command at once and keeps it in the compound, so undoing the
     * compound reverts these changes as well.
     */
    public static void executeChanges (CompoundCommand command, List<ParameterChangeCommand> changeCommands)
    {
        for (ParameterChangeCommand pcCmd : changeCommands)
        {
            command.appendAndExecute (pcCmd);
        }
    }
}
