/*
 * Builds a lookup of the built-in parameter enums, keyed by group name and parameter name, when
 * the singleton is created. Callers then ask whether a group/name pair, or an IParameter, is one
 * of these defaults, or fetch the matching default. The map is filled once in the constructor and
 * only read afterwards.
 */
package com.bridetra.metering.izar.module.internal.iface.device;

import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameter;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.enums.EnumAddressParams;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.enums.EnumAlarmParams;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.enums.EnumDueDateParams;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.enums.EnumMeasurementParams;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.enums.EnumMeterParams;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.enums.EnumPulseParams;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.enums.EnumRadioParams;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.enums.EnumTimeParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Helper class to deal with the enum classes from java
 * The special purpose is to be able to find and differ between default parameters and extended parameters
 */
public final class ParameterEnumHelper {

    /**
     * Created eagerly, so all eight enum sets are loaded when the class is first used.
     */
    public static final ParameterEnumHelper INSTANCE = new ParameterEnumHelper();

    /**
     * Key is group name plus '.' plus parameter name, for example group "G" and name "N" give
     * "G.N".
     */
    private final Map<String, IParameter> defaultParameters = new ConcurrentHashMap<>();

    /**
     * Any enum set not listed here counts as extended, so isDefault returns false for its
     * parameters.
     */
    private ParameterEnumHelper() {
        // all default enum classes known currently in java
        addDefaultToMap(defaultParameters, EnumAddressParams.values());
        addDefaultToMap(defaultParameters, EnumAlarmParams.values());
        addDefaultToMap(defaultParameters, EnumDueDateParams.values());
        addDefaultToMap(defaultParameters, EnumMeasurementParams.values());
        addDefaultToMap(defaultParameters, EnumMeterParams.values());
        addDefaultToMap(defaultParameters, EnumPulseParams.values());
        addDefaultToMap(defaultParameters, EnumRadioParams.values());
        addDefaultToMap(defaultParameters, EnumTimeParams.values());
    }

    /**
     * Each value must implement IParameter, or the cast throws ClassCastException.
     */
    private static void addDefaultToMap(Map<String, IParameter> parameterMap, Object[] values) {
        for (Object val : values) {
            IParameter defaultParameter = (IParameter) val;
            String key = defaultParameter.getGroupName() + '.' + defaultParameter.getName();
            // If two enum values share the same key, the one added later replaces the earlier one.
            parameterMap.put(key, defaultParameter);
        }
    }

    /**
     * Builds the same key as addDefaultToMap; a null groupname becomes the text "null" in the key.
     */
    public boolean isDefault(String groupname, String name) {
        String key = groupname + '.' + name;

        return defaultParameters.containsKey(key);
    }

    /**
     * A null param throws NullPointerException when its group name is read.
     */
    public boolean isDefault(IParameter param) {
        return isDefault(param.getGroupName(), param.getName());
    }

    /**
     * Returns null when no default exists under that key.
     */
    public IParameter getDefault(String groupname, String name) {
        String key = groupname + '.' + name;

        return defaultParameters.get(key);
    }

    public IParameter getDefault(IParameter param) {
        return getDefault(param.getGroupName(), param.getName());
    }

    /**
     * Copies the values into a new list, so later reads do not depend on the map; the order is not
     * defined.
     */
    public List<IParameter> getAllParameters() {
        List<IParameter> parameterList = new ArrayList<>();
        parameterList.addAll(defaultParameters.values());

        return Collections.unmodifiableList(parameterList);
    }
}
