package com.bridetra.metering.izar.module.config.basic.impl.device;

import com.bridetra.metering.izar.module.common.api.v1r0.exception.IEnumErrorCode;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.ConfigParamOut;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.EnumParameterMultiplicity;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.EnumParameterType;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameter;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameterList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.measure.Unit;

/**
 * Basic implementation for <code>IParameterList</code>. Parameters are keyed by group
 * name and name.
 */
public final class ParameterListImpl implements IParameterList {

    /**
     * Keyed by group name, a dot and the name, so a second parameter with the same key replaces
     * the first. Dots in names can collide: group "a.b" with name "c" and group "a" with name
     * "b.c" both give "a.b.c".
     */
    private final Map<String, ConfigParamOut<?>> parameters;

    /**
     * Constructor.
     */
    public ParameterListImpl() {
        this.parameters = new HashMap<String, ConfigParamOut<?>>();
    }

    /**
     * Add a certain parameter to the list.
     * 
     * @param parameter The parameter to add.
     * @param type The type.
     * @param multiplicity The multiplicity.
     */
    public void addParameter(final IParameter parameter,
                             final EnumParameterType type,
                             final EnumParameterMultiplicity multiplicity) {
        final ConfigParamOutImpl<?> configParamOut;
        // Entry carrying only parameter, type and multiplicity; retrievable is false and every
        // other field is null.
        configParamOut = new ConfigParamOutImpl<Object>(parameter, type, multiplicity,
            null, false, null, null, null, null, null);
        parameters.put(parameter.getGroupName() + "." + parameter.getName(), configParamOut);
    }

    /**
     * Add a certain parameter to the list.
     * 
     * @param outParamImpl The parameter to add.
     */
    public <T> void addParameter(final ConfigParamOut<T> outParamImpl) {
        // The key comes from the bean's own parameter, so a bean with a null parameter throws
        // NullPointerException here.
        final IParameter parameter = outParamImpl.getParameter();
        parameters.put(parameter.getGroupName() + "." + parameter.getName(), outParamImpl);
    }

    /**
     * Add a certain parameter to the list.
     * 
     * @param parameter The parameter to add.
     * @param type The type.
     * @param multiplicity The multiplicity.
     * @param retrievable Whether the parameter is retrievable.
     * @param compareByEquals Whether the parameter is compared by equals.
     * @param visible Whether the parameter is visible.
     * @param value The value.
     * @param possibleValues The possible values.
     * @param unit The unit.
     * @param errorCode The error code.
     */
    public <T> void addParameter(final IParameter parameter,
                                 final EnumParameterType type,
                                 final EnumParameterMultiplicity multiplicity,
                                 final boolean retrievable,
                                 final boolean compareByEquals,
                                 final boolean visible,
                                 final T value,
                                 final List<? extends T> possibleValues,
                                 final Unit<?> unit,
                                 final IEnumErrorCode<?> errorCode) {
        final ConfigParamOutImpl<T> configParamOut;
        configParamOut = new ConfigParamOutImpl<T>(parameter, type, multiplicity, value,
            retrievable, visible, compareByEquals, possibleValues, unit, errorCode);
        parameters.put(parameter.getGroupName() + "." + parameter.getName(), configParamOut);
    }

    @Override
    public List<ConfigParamOut<?>> getAll() {
        final ArrayList<ConfigParamOut<?>> all;
        // A snapshot of the values: later additions do not show up in the returned list, and its
        // order follows the hash map, not insertion.
        all = new ArrayList<ConfigParamOut<?>>(parameters.size());
        all.addAll(parameters.values());
        return Collections.unmodifiableList(all);
    }

    @Override
    public ConfigParamOut<?> getParameter(final IParameter parameter) {
        // Returns null when no parameter with this group and name was added.
        return parameters.get(parameter.getGroupName() + "." + parameter.getName());
    }

}
