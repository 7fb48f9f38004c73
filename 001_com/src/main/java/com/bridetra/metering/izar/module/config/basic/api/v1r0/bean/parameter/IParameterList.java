/*
 * Gives access to a set of parameter outputs, either looked up by parameter or all at once.
 */
package com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import java.util.List;

@ApiBeanMarker
public interface IParameterList {

    public ConfigParamOut<?> getParameter(IParameter parameter);

    public List<ConfigParamOut<?>> getAll();

}
