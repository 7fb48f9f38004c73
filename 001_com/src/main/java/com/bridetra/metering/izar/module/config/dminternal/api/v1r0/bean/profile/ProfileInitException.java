/*
 * Unchecked exception whose reason is always EnumProfileErrorMessage.INITIALIZATION, and the
 * second constructor also keeps the underlying cause. Because it is a runtime exception, callers
 * do not have to declare it.
 */
package com.bridetra.metering.izar.module.config.dminternal.api.v1r0.bean.profile;

import com.bridetra.metering.izar.module.common.api.v1r0.exception.GeneralRuntimeException;

public final class ProfileInitException extends GeneralRuntimeException
{

    private static final long serialVersionUID = 4546644207656402783L;

    public ProfileInitException()
    {
        super(EnumProfileErrorMessage.INITIALIZATION);
    }

    public ProfileInitException(Throwable cause)
    {
        super(EnumProfileErrorMessage.INITIALIZATION, cause);
    }
}
