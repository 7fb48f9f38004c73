/*
 * Process-wide singleton that lazily finds the first registered IReadoutInterpretSPI and
 * IReadoutDecryptSPI provider through ServiceLoader and caches each one. Both getters lock on the
 * instance, so concurrent first calls load at most one provider per type. Each type is looked up
 * independently on its own first request.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import java.util.Iterator;
import java.util.ServiceLoader;

@ApiBeanMarker
public final class IzarInterpretationService {

    public static final IzarInterpretationService INSTANCE = new IzarInterpretationService();
    
    private IReadoutInterpretSPI readoutInterpret;
    private IReadoutDecryptSPI readoutDecrypt;
    
    private IzarInterpretationService() {
    }
    
    public final  IReadoutInterpretSPI getDefaultReadoutInterpret() {
        synchronized (this) {
            // If no provider is registered, the field stays null and null is returned, so the next
            // call scans for providers again instead of remembering the failure.
            if (readoutInterpret == null) {
                ServiceLoader<IReadoutInterpretSPI> loader = ServiceLoader.load(IReadoutInterpretSPI.class);
                Iterator<IReadoutInterpretSPI> it = loader.iterator();
                if(it.hasNext())
                {
                    readoutInterpret = it.next();
                }
            }
        }
        
        return readoutInterpret;
    }

    public final IReadoutDecryptSPI getDefaultReadoutDecrypt() {
        synchronized (this) {
            if (readoutDecrypt == null) {
                ServiceLoader<IReadoutDecryptSPI> loader = ServiceLoader.load(IReadoutDecryptSPI.class);
                Iterator<IReadoutDecryptSPI> it = loader.iterator();
                if(it.hasNext())
                {
                    readoutDecrypt = it.next();
                }
            }
        }
        
        return readoutDecrypt;
    }
}
