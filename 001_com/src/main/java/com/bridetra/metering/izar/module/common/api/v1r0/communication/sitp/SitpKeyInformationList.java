package com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * The list of all configured keys on the device.
 *
 */
@ApiBeanMarker
public final class SitpKeyInformationList implements ISitpData {

   /**
    * A TreeMap keyed by key id, so getContent iterates in ascending id order. There is at most one
    * entry per id, whatever version or counter it carries.
    */
   private final Map<Integer, SitpKeyInformation> keyByIdMap = new TreeMap<>();

   /**
    * Adds the give key in the list.
    * If the same key id is added twice, only the latest version will be stored.
    *
    * @param key
    *           the key to store
    */
   public final void addKey(final SitpKeyInformation key) {
      // put replaces any entry with the same id, so the last key added wins, not the highest
      // version. A null key throws NullPointerException.
      this.keyByIdMap.put(Integer.valueOf(key.getKeyId()), key);
   }

   /**
    * Gets the key of the same key id as the given key.
    *
    * @param key
    *           key to find
    * @return the key for this key id or null
    */
   public final SitpKeyInformation getKey(final SitpKeyInformation key) {
      return this.keyByIdMap.get(Integer.valueOf(key.getKeyId()));
   }

   /**
    * Gets the key of the give key id.
    *
    * @param keyId
    *           key id of the key to find
    * @return the key for this key id or null
    */
   public final SitpKeyInformation getKeyById(final int keyId) {
      return this.keyByIdMap.get(Integer.valueOf(keyId));
   }

   /**
    * Deletes the key by key id.
    *
    * @param key
    *           the key containing to delete
    * @return true - the key was in the list
    *         false - the key was not there -> it could not be deleted
    */
   public final boolean deleteKey(final SitpKeyInformation key) {
      return this.keyByIdMap.remove(Integer.valueOf(key.getKeyId())) != null;
   }

   /**
    * @return a sorted collection of all available keys
    */
   public final Collection<SitpKeyInformation> getContent() {
      // A read-only view backed by the map, so later addKey and deleteKey calls show through it.
      return Collections.unmodifiableCollection(keyByIdMap.values());
   }

   /**
    * Tests if the key id of the give key available in the store of keys.
    *
    * @param key
    *           key to test
    * @return true if the key id exist, otherwise false
    */
   public final boolean isAvailable(final SitpKeyInformation key) {
      return this.keyByIdMap.containsKey(Integer.valueOf(key.getKeyId()));
   }
}
