/*
 * Immutable description of a device error identified by its code: equality and hash use errorCode
 * only, while flags, severity and source are payload. For example, two instances with code "E1"
 * but different severities are equal, so a HashSet keeps just the first one added.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.bean.common;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

@ApiBeanMarker
public class DeviceErrorDesc
{
    private final String errorCode;
    private final Set<EnumErrorFlag> errorFlags;
    private final EnumSeverity severity;
    private final String errorSource;

    public DeviceErrorDesc(String errorCode, Set<EnumErrorFlag> errorFlags, EnumSeverity severity, String errorSource)
    {
        // A null code is rejected because hashCode and equals dereference it unconditionally.
        if (errorCode == null)
        {
            throw new IllegalArgumentException("ErrorCode has to be not null !");
        }

        this.errorCode = errorCode;
        
        // Flags are copied into a fresh EnumSet, so later changes to the caller's set don't leak
        // in, and a null set becomes empty. Severity and source are not checked and may be null.
        final Set<EnumErrorFlag> nFlags = EnumSet.noneOf(EnumErrorFlag.class);
        if (errorFlags != null)
        {
            nFlags.addAll(errorFlags);
        }
        
        this.errorFlags = Collections.unmodifiableSet(nFlags);
        this.severity = severity;
        this.errorSource = errorSource;
    }

    public String getErrorCode()
    {
        return errorCode;
    }

    public Set<EnumErrorFlag> getErrorFlags()
    {
        return Collections.unmodifiableSet(errorFlags);
    }

    public EnumSeverity getSeverity()
    {
        return severity;
    }

    public String getErrorSource()
    {
        return errorSource;
    }
    
    @Override
    public int hashCode()
    {
        return errorCode.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        
        final DeviceErrorDesc that = (DeviceErrorDesc) obj;
        return this.errorCode.equals(that.errorCode);
    }
}
