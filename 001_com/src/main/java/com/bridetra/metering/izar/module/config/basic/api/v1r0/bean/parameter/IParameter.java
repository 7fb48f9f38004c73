/*
 * Marks configuration parameters without adding members to IConfigParam, whose getGroupName and
 * getName each parameter enum implements.
 */
package com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.IConfigParam;

@ApiBeanMarker
public interface IParameter extends IConfigParam {

}
