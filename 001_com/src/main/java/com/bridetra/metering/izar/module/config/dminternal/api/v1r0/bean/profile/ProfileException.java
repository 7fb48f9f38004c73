/*
 * Checked exception declared by the profile storage operations, such as store, delete, import and
 * export. It carries an EnumProfileErrorMessage reason and can also carry the underlying cause.
 */
package com.bridetra.metering.izar.module.config.dminternal.api.v1r0.bean.profile;

import com.bridetra.metering.izar.module.common.api.v1r0.exception.GeneralException;

public final class ProfileException extends GeneralException
{

    private static final long serialVersionUID = 4546644307656402783L;

    public ProfileException(EnumProfileErrorMessage reason)
    {
        super(reason);
    }

    public ProfileException(EnumProfileErrorMessage reason, Throwable cause)
    {
        super(reason, cause);
    }
}
