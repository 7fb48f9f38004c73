/*
 * Deprecated twin of IzarInterpretationService with the same lazy, synchronized ServiceLoader
 * lookup and caching. It keeps its own INSTANCE and fields, and each ServiceLoader.load
 * instantiates providers afresh, so the two services hand out separate implementation objects
 * rather than sharing one.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import java.util.Iterator;
import java.util.ServiceLoader;

@Deprecated
@ApiBeanMarker
public final class IzarReadoutService {

    public static final IzarReadoutService INSTANCE = new IzarReadoutService();
    
    private IReadoutInterpretSPI readoutInterpret;
    private IReadoutDecryptSPI readoutDecrypt;
    
    private IzarReadoutService() {
    }
    
    public final  IReadoutInterpretSPI getDefaultReadoutInterpret() {
        synchronized (this) {
            if (readoutInterpret == null) {
                ServiceLoader<IReadoutInterpretSPI> loader = ServiceLoader.load(IReadoutInterpretSPI.class);
                Iterator<IReadoutInterpretSPI> it = loader.iterator();
                // Only the first provider the iterator yields is used and any further registered
                // implementations are ignored; a null result leads to another lookup on the next
                // call.
                if(it.hasNext())
                {
                    readoutInterpret = it.next();
                }
            }
        }
        
        return readoutInterpret;
    }

    /**
     * @deprecated Renamed to IzarInterpretationService
     */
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
