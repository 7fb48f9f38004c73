/*
 * Brings the model copy of a parameter value up to date with what the device accessor reports, and
 * finds which other parameters must be refreshed after one changes. refreshParameter works on EMF
 * copies: it applies RAM and context change methods, reloads the copy through ParameterAccessor,
 * and compares selected features of the old and new copies. Each difference becomes a
 * ParameterChangeCommand that is executed as it is appended to the caller's CompoundCommand, and
 * only then are listeners told about the differences. The compared features depend on the concrete
 * parameter class. Dependents come from two sources: parameters reading RAM that shares bytes with
 * RAM the parameter writes, and the transitive getListenedBy graph.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.model.command;

import com.bridetra.metering.izar.mobile.core.services.impl.device.model.command.change.ParameterChangeCommand;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.operations.ParameterAccessor;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.operations.exceptions.EnumParametersException;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.IDeviceModelInternal;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.Pair;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceModelListener;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.impl.ParameterPackageImpl;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRAMByteValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRAMValue;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.ArrayUtils;

public final class ParameterRefresher
{
    /**
     * Shared instance; only the listener-graph methods are instance methods, and callers reach the
     * static methods through it as well.
     */
    public static final ParameterRefresher INSTANCE = new ParameterRefresher();

    private static final Logger logger = LoggerFactory.getLogger(ParameterRefresher.class);

    private static final ParameterAccessor accessor = ParameterAccessor.INSTANCE;

    /**
     * Checked in this order by getParameterClass, and the first class whose isInstance matches is
     * used.
     */
    private static final EClass[] parameterClasses = {
            ParameterPackageImpl.eINSTANCE.getPrimitiveParameterValue(),
            ParameterPackageImpl.eINSTANCE.getSingleSelectionParameterValue(),
            ParameterPackageImpl.eINSTANCE.getMultiSelectionParameterValue()
                                                     };

    /**
     * Compared for every supported parameter class, whatever its type.
     */
    private static final EStructuralFeature[] parameterFeatures = {
            ParameterPackageImpl.eINSTANCE.getParameterValue_Active(),
            ParameterPackageImpl.eINSTANCE.getParameterValue_ErrorMessage(),
            ParameterPackageImpl.eINSTANCE.getParameterValue_ReadOnly(),
            ParameterPackageImpl.eINSTANCE.getParameterValue_Valid(),
            ParameterPackageImpl.eINSTANCE.getParameterValue_Visible(),
            ParameterPackageImpl.eINSTANCE.getParameterValue_UserVisible(),
            ParameterPackageImpl.eINSTANCE.getParameterValue_UserWriteable()
                                                    };

    private static final EClass unitParameterClass = ParameterPackageImpl.eINSTANCE.getParameterWithUnit();

    /**
     * Added to the compared features only when the class is ParameterWithUnit or a subtype of it.
     */
    private static final EStructuralFeature unitFeature = ParameterPackageImpl.eINSTANCE.getParameterWithUnit_Unit();

    /**
     * Each feature is compared only when the examined class declares it itself, because
     * getEStructuralFeatures lists only locally declared features, not inherited ones.
     */
    private static final EStructuralFeature[] selectionFeatures = {
            ParameterPackageImpl.eINSTANCE.getPrimitiveParameterValue_Value(),
            ParameterPackageImpl.eINSTANCE.getSingleSelectionParameterValue_PossibleValues(),
            ParameterPackageImpl.eINSTANCE.getSingleSelectionParameterValue_Selection(),
            ParameterPackageImpl.eINSTANCE.getMultiSelectionParameterValue_PossibleValues(),
            ParameterPackageImpl.eINSTANCE.getMultiSelectionParameterValue_Selection()
                                                     };

    private ParameterRefresher() {
    }

    /**
     * Depth-first walk of getListenedBy. A listener whose add returns false was already visited,
     * so its subtree is not walked again, and cycles end. The start parameter is never added, even
     * when a cycle leads back to it. Example: A is listened by B, B by C and C by A; collecting
     * for A gives {B, C}.
     */
    private void addDependentParameters(Set<IParameterValue> collection, final IParameterValue parameter, final IParameterValue listener) {
        if (listener != null && listener != parameter) {
            final boolean changed = collection.add(listener);
            if (changed) {
                for (final IParameterValue value : listener.getListenedBy()) {
                    addDependentParameters(collection, parameter, value);
                }
            }
        }
    }

    /**
     * Adds to the caller's set rather than a new one. A parameter already in the set blocks the
     * walk through its own listeners, so entries added earlier, such as RAM dependents, are not
     * expanded here.
     */
    public final void collectDependents(final Set<IParameterValue> dependents, final IParameterValue parameter) {
        for (final IParameterValue listener : parameter.getListenedBy()) {
            addDependentParameters(dependents, parameter, listener);
        }
    }

    private static void logDependencies(String depName, final IParameterValue parameter, final Collection<IParameterValue> listener) {
        // The string is built only when debug logging is on.
        if (logger.isDebugEnabled()) {
            final StringBuilder sb = new StringBuilder();
            sb.append(depName).append(" dependencies of parameter").append(parameter.getEnum().getUniqueId()).append(" are [");
            for (final IParameterValue dep : listener) {
                sb.append(dep.getEnum().getUniqueId()).append(", ");
            }
            sb.append(']');
            logger.debug(sb.toString());
        }
    }

    /**
     * Fills dependents with the readers and returns the RAM set so callers can pass the enums of
     * that set on as RAM parameters. Example: the parameter writes R1 made of bytes b1 and b2, and
     * b2 is also part of R2; every RAM value listed by b1 and b2, including R2, ends up in the
     * set, and all of their readers are added.
     */
    public static Set<IRAMValue> collectRamDependents(final Set<IParameterValue> dependents, final IParameterValue parameter) {
        //First: Collect all RAM parameters sharing bytes with the RAM written by the triggered parameter change
        final Set<IRAMValue> dependentRam = new LinkedHashSet<>();

        for (final IRAMValue ramParameter : parameter.getWritesRam()) {
            for (IRAMByteValue ramByteValue : ramParameter.getConsistsOf()) {
                dependentRam.addAll(ramByteValue.getPartOf());
            }
        }
        //Second: For each of these RAM parameters, get a list of all other parameters reading them
        List<IParameterValue> deps = new LinkedList<>();
        for (final IRAMValue ramParameter : dependentRam) {
            deps.addAll(ramParameter.getReadByParameter());
        }
        // The list can hold the same parameter several times, one for each shared RAM value.
        // removeAll with a singleton drops every occurrence of the parameter itself, not just the
        // first.
        deps.removeAll(Collections.singleton(parameter));
        logDependencies("RAM", parameter, deps);
        // The caller's set removes duplicate readers here.
        dependents.addAll(deps);
        return dependentRam;
    }

    public static void refreshParameter(final CompoundCommand command, final IDeviceModelInternal deviceModel, final IParameterValue parameter,
            final IEnumParameters[] ramParameter, final IEnumParameters[] contextParameters) {
        logger.debug("Refresh parameter {} with dependencies.", parameter.getEnum().getUniqueId());
        // The live parameter is only changed through the commands appended below.
        // originalParameter is copied before any change method runs, so it stays the baseline for
        // the comparison.
        IParameterValue originalParameter = EcoreUtil.copy(parameter);
        IParameterValue newParameter = EcoreUtil.copy(parameter);
        // The accessor's change methods run only on the working copy, and only when the arrays are
        // non-empty.
        if (ArrayUtils.isNotEmpty(ramParameter)) {
            ParameterAccessor.invokeRamChangeMethods(deviceModel, newParameter, ramParameter);
        }
        if (ArrayUtils.isNotEmpty(contextParameters)) {
            ParameterAccessor.invokeContextChangeMethods(deviceModel, newParameter, contextParameters);
        }

        try {
            newParameter = accessor.loadParameter(newParameter);
        } catch (final EnumParametersException e1) {
            logger.error("No getter methods found for parameter {}. Skipping refresh.", newParameter.getName(), e1);
        } catch (final ClassCastException e) {
            logger.error("Critical exception on getter invocation.", e);
            // Marking the copy invalid makes Valid and ErrorMessage show up as differences, so the
            // live parameter receives the error through commands.
            newParameter.setValid(false);
            newParameter.setErrorMessage(EnumParameterErrorMessage.UNKNOWN_ERROR);
        }
        final Pair<List<ParameterChangeCommand>, Map<EStructuralFeature, Pair<Object, Object>>> changes =
                computeChanges(deviceModel, getRefreshFeatures(parameter), originalParameter, null, newParameter, parameter);
        final List<ParameterChangeCommand> commands = changes.getElt1();
        final Map<EStructuralFeature, Pair<Object, Object>> changeTable = changes.getElt2();
        // The commands are executed before notification, so listeners see a model that is already
        // updated.
        appendAllChanges(command, commands);
        notifyListeners(deviceModel, parameter, changeTable);
    }

    /**
     * Compares newParam against oldParam and then, if given, against oldParam2. A feature that
     * differs from both gets two commands with the same new value. The map keeps the pair from the
     * second comparison, because put overwrites the first. The LinkedHashMap keeps entries in the
     * order of the features.
     */
    public static Pair<List<ParameterChangeCommand>, Map<EStructuralFeature, Pair<Object, Object>>> computeChanges(IDeviceModelInternal deviceModel,
            List<EStructuralFeature> toRefresh, IParameterValue oldParam, IParameterValue oldParam2, IParameterValue newParam, IParameterValue parameter) {
        final List<ParameterChangeCommand> commands = new ArrayList<>();
        final Map<EStructuralFeature, Pair<Object, Object>> changeTable = new LinkedHashMap<>();
        collectChanges(commands, changeTable, deviceModel, toRefresh, oldParam, newParam, parameter);
        if (oldParam2 != null) {
            collectChanges(commands, changeTable, deviceModel, toRefresh, oldParam2, newParam, parameter);
        }
        return new Pair<>(commands, changeTable);
    }

    /**
     * Listeners registered for this parameter run first, then the global ones from
     * getListeners(null); all of them receive the same map instance.
     */
    public static void notifyListeners(IDeviceModelInternal deviceModel, IParameterValue parameter, Map<EStructuralFeature, Pair<Object, Object>> changeTable) {
        final List<IDeviceModelListener> listeners = deviceModel.getListeners(parameter);
        final List<IDeviceModelListener> globalListeners = deviceModel.getListeners(null);
        for (final IDeviceModelListener listener : listeners) {
            listener.onParameterChange(deviceModel, parameter, changeTable);
        }
        for (final IDeviceModelListener listener : globalListeners) {
            listener.onParameterChange(deviceModel, parameter, changeTable);
        }
    }

    public static List<EStructuralFeature> getRefreshFeatures(IParameterValue parameter) {
        final EClass typeClass = getParameterClass(parameter);
        if (typeClass != null) {
            return getFeaturesOf(typeClass);
        } else {
            // An unsupported class yields no features, so no commands and an empty change table
            // follow.
            return Collections.emptyList();
        }
    }

    /**
     * With a null oldValue the left side is null, so every feature whose new value is non-null
     * counts as changed. Objects.deepEquals compares arrays element by element. Example: Valid is
     * true before and false after; a command setting false is added and the table maps Valid to
     * (true, false).
     */
    private static void collectChanges(List<ParameterChangeCommand> commands, Map<EStructuralFeature, Pair<Object, Object>> changeTable, IDeviceModelInternal deviceModel,
            List<EStructuralFeature> features, IParameterValue oldValue, IParameterValue newValue, IParameterValue associatedParameter) {
        for (final EStructuralFeature feature : features) {
            final Object rightValue = newValue.eGet(feature);
            final Object leftValue = oldValue == null ? null : oldValue.eGet(feature);
            if (!Objects.deepEquals(leftValue, rightValue)) {
                commands.add(new ParameterChangeCommand(deviceModel.getUiEditingDomain(), associatedParameter, feature, newValue.eGet(feature)));
                changeTable.put(feature, new Pair<>(leftValue, rightValue));
            }
        }
    }

    private static EClass getParameterClass(IParameterValue mValue) {
        EClass typeClass = null;
        for (final EClass cls : parameterClasses) {
            if (cls.isInstance(mValue)) {
                typeClass = cls;
                break;
            }
        }
        // An unsupported class is only logged here; the null return is handled by
        // getRefreshFeatures.
        if (typeClass == null) {
            logger.error("Unsupported parameter type found for parameter {}", mValue.getEnum().getUniqueId());
        }
        return typeClass;
    }

    public static void appendAllChanges(final CompoundCommand parent, final List<ParameterChangeCommand> list) {
        for (ParameterChangeCommand command : list) {
            // appendAndExecute runs each command as it is added, so the model changes during this
            // loop and the changes become part of the parent's undo.
            parent.appendAndExecute(command);
        }
    }

    /**
     * A new list on each call. Example: for SingleSelectionParameterValue it holds the seven
     * common features, plus Unit if the class is a ParameterWithUnit, plus that class's
     * PossibleValues and Selection.
     */
    private static List<EStructuralFeature> getFeaturesOf(EClass instancesExamined) {
        List<EStructuralFeature> compare = new ArrayList<>();
        compare.addAll(Arrays.asList(parameterFeatures));
        if (unitParameterClass.isSuperTypeOf(instancesExamined)) {
            compare.add(unitFeature);
        }
        for (final EStructuralFeature feature : selectionFeatures) {
            if (instancesExamined.getEStructuralFeatures().contains(feature)) {
                compare.add(feature);
            }
        }
        return compare;
    }
}
