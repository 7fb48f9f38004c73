package com.bridetra.metering.izar.module.config.basic.impl.device;

import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameter;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;

/**
 * The parameter definition of a parameter value that has no default parameter. Group and name are
 * taken from its unique name "GROUP.NAME".
 */
public final class ValueParameter implements IParameter {

    private final String groupName;

    private final String name;

    public ValueParameter(final IParameterValue parameterValue) {
        final String uniqueName = String.valueOf(parameterValue.getName());
        final int separator = uniqueName.indexOf('.');
        this.groupName = separator < 0 ? "" : uniqueName.substring(0, separator);
        this.name = uniqueName.substring(separator + 1);
    }

    @Override
    public String getGroupName() {
        return groupName;
    }

    @Override
    public String getName() {
        return name;
    }
}
