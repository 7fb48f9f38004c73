/*
 * Holds the state of a device search as a map from an address uid to one entry with its FoundType.
 * Each record method stores the probed address under its uid, replacing any earlier entry for that
 * uid. It then drops the entry of the broader address being refined (unselectId), so a collision
 * is replaced by what its narrower probes find. getCollisions and getFound build new lists by
 * filtering on type, so callers can iterate them while recording. Their order follows HashMap and
 * is unspecified.
 */
package com.bridetra.metering.izar.module.internal.protocol.mbus;

import com.bridetra.metering.izar.module.common.api.v1r0.common.Identifiable;
import com.bridetra.metering.izar.module.internal.readout.address.sensor.MbusAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DiscoveryRegistry {

    public final void recordCollision(MbusAddress selectedId, MbusAddress unselectId) {
        String key;
        entries.put(key = selectedId.getUid(), new DiscoveryEntry(selectedId, FoundType.COLLISION));
        if (unselectId != null) {
            entries.remove(unselectId.getUid());
        }
    }

    /**
     * Keys by the meter id's uid rather than by the probed address. When the id is not an
     * MbusAddress, the stored entry has a null address.
     */
    public final void recordFound(Identifiable meterId, MbusAddress unselectId) {
        String key;
        entries.put(key = meterId.getUid(), new DiscoveryEntry(meterId, FoundType.FOUND));
        if (unselectId != null) {
            entries.remove(unselectId.getUid());
        }
    }

    public final void recordFoundAddress(MbusAddress selectedId, MbusAddress unselectId) {
        String key;
        entries.put(key = selectedId.getUid(), new DiscoveryEntry(selectedId, FoundType.FOUND));
        if (unselectId != null) {
            entries.remove(unselectId.getUid());
        }
    }

    /**
     * Entries of type ERROR_GET_STANDARD are returned by neither getCollisions nor getFound.
     */
    public final void recordError(MbusAddress selectedId, MbusAddress unselectId) {
        String key;
        entries.put(key = selectedId.getUid(), new DiscoveryEntry(selectedId, FoundType.ERROR_GET_STANDARD));
        if (unselectId != null) {
            entries.remove(unselectId.getUid());
        }
    }

    public final List<MbusAddress> getCollisions() {
        List<MbusAddress> collisions = new ArrayList<MbusAddress>();
        for (DiscoveryEntry e: entries.values()) {
            if (e.getFoundType() == FoundType.COLLISION) {
                collisions.add(e.getAddress());
            }
        }
        return collisions;

    }

    public final List<MbusAddress> getFound() {
        List<MbusAddress> founds = new ArrayList<MbusAddress>();
        for (DiscoveryEntry e: entries.values()) {
            if (e.getFoundType() == FoundType.FOUND) {
                founds.add(e.getAddress());
            }
        }
        return founds;
    }

    /**
     * A null id is ignored, which suits the seed addresses the search records without a parent.
     */
    public final void removeEntry(MbusAddress unselectId) {
        if (unselectId != null) {
            entries.remove(unselectId.getUid());
        }
    }

    //====================[ data ]==
    private final Map<String, DiscoveryEntry> entries = new HashMap<String, DiscoveryEntry>();
}
