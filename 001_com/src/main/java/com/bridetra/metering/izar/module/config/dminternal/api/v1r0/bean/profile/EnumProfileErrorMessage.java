package com.bridetra.metering.izar.module.config.dminternal.api.v1r0.bean.profile;

import com.bridetra.metering.izar.module.common.api.v1r0.exception.IEnumErrorCode;

/**
 * Error codes of the device profiles.
 */
public enum EnumProfileErrorMessage implements IEnumErrorCode<EnumProfileErrorMessage>
{
    INITIALIZATION
}
