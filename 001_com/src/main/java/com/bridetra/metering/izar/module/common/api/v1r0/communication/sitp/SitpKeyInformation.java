package com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

/**
 * Contains all information of a key.
 * The key id is only allowed in range 0x00...0xFF.
 * The key version is only allowed in range 0x00...0xFF.
 * The key counter is only allowed in range 0x00000000...0xFFFFFFFF.
 * The key must have a length of 16 bytes.
 *
 */
@ApiBeanMarker
public final class SitpKeyInformation implements ISitpData {

   /**
    * Default integer value when the key version is invalid.
    */
   public static final Integer INVALID_KEY_VERSION = Integer.valueOf(Integer.MIN_VALUE);

   /**
    * Default long value when the key counter is invalid.
    */
   public static final Long INVALID_KEY_COUNTER = Long.valueOf(Long.MIN_VALUE);

   /**
    * Key length in bytes
    */
   private static final int KEY_BYTE_COUNT = 16;

   /**
    * Invariants: keyId is always 0..255. keyVersion is 0..255 or INVALID_KEY_VERSION. keyCounter
    * is 0..0xFFFFFFFF or INVALID_KEY_COUNTER. key is null or exactly 16 bytes.
    */
   private final int keyId;
   private final int keyVersion;
   private final long keyCounter;
   private final HexString key;

   /**
    * Constructs a copy of the given source object.
    *
    * @param srcKeyInformation
    *           the source of the copy constructor
    */
   public SitpKeyInformation(final SitpKeyInformation srcKeyInformation) {
      // A null source does not throw. It yields key id 0, the invalid version and counter markers,
      // and no key.
      if (srcKeyInformation == null) {
         this.keyId = 0x00;
         this.keyVersion = SitpKeyInformation.INVALID_KEY_VERSION.intValue();
         this.key = null;
         this.keyCounter = SitpKeyInformation.INVALID_KEY_COUNTER.longValue();
      } else {
         // No range checks are repeated here, because every instance was built through the checked
         // constructor or the null branch above.
         this.keyId = srcKeyInformation.keyId;
         this.keyVersion = srcKeyInformation.keyVersion;
         this.keyCounter = srcKeyInformation.keyCounter;
         this.key = srcKeyInformation.key == null ? null : new HexString(srcKeyInformation.key);
      }
   }

   /**
    * Constructs a sitp key information object with only the key id.
    *
    * @param keyId
    *           value of the key id, this field will be coded with a byte
    */
   public SitpKeyInformation(final int keyId) {
      // Version, key and counter are absent. They are stored as INVALID_KEY_VERSION, null and
      // INVALID_KEY_COUNTER.
      this(keyId, null, null, null);
   }

   /**
    * Constructs a filled sitp key information object without key.
    *
    * @param keyId
    *           value of the key id, this field will be coded with a byte
    * @param keyVersion
    *           value of the key version, this field will be coded with a byte
    */
   public SitpKeyInformation(final int keyId, final int keyVersion) {
      this(keyId, keyVersion, null, null);
   }

   /**
    * Constructs a filled sitp key information object without key.
    *
    * @param keyId
    *           value of the key id, this field will be coded with a byte
    * @param keyVersion
    *           value of the key version, this field will be coded with a byte
    * @param keyCounter
    *           value of the key counter, this field will be coded with a long
    */
   public SitpKeyInformation(final int keyId, final int keyVersion, final long keyCounter) {
      // The explicit boxing makes this call resolve to the private consolidated constructor rather
      // than another public overload.
      this(keyId, Integer.valueOf(keyVersion), null, Long.valueOf(keyCounter));
   }

   /**
    * Constructs a filled sitp key information object without key version.
    *
    * @param keyId
    *           value of the key id, this field will be coded with a byte
    * @param key
    *           the 16-byte length key
    */
   public SitpKeyInformation(final int keyId, final HexString key) {
      // Version and counter are stored as the invalid markers.
      this(keyId, null, key, null);
   }

   /**
    * Constructs a filled sitp key information object.
    *
    * @param keyId
    *           value of the key id, this field will be coded with a byte
    * @param keyVersion
    *           value of the key version, this field will be coded with a byte
    * @param key
    *           the 16-byte length key
    */
   public SitpKeyInformation(final int keyId, final int keyVersion, final HexString key) {
      this(keyId, keyVersion, key, null);
   }

   /**
    * Constructs a filled sitp key information object.
    *
    * @param keyId
    *           value of the key id, this field will be coded with a byte
    * @param keyVersion
    *           value of the key version, this field will be coded with a byte
    * @param key
    *           the 16-byte length key
    * @param keyCounter
    *           value of the key counter, this field will be coded with a long
    */
   public SitpKeyInformation(final int keyId, final int keyVersion, final HexString key, final long keyCounter) {
      // With unboxed int and long arguments this call would resolve to this same constructor. The
      // explicit boxing selects the private one.
      this(keyId, Integer.valueOf(keyVersion), key, Long.valueOf(keyCounter));
   }

   /**
    * Consolidated constructor.
    *
    * @param keyId
    *           value of the key id, this field will be coded with a byte
    * @param keyVersion
    *           value of the key version, this field will be coded with a byte
    * @param key
    *           the 16-byte length key
    * @param keyCounter
    *           value of the key counter, this field will be coded with a long
    */
   private SitpKeyInformation(final int keyId, final Integer keyVersion, final HexString key, final Long keyCounter) {
      // The range is checked before masking, so the mask never alters an accepted value. For
      // example, -1 or 256 are rejected rather than wrapped to 0xFF or 0x00.
      if (keyId > 0xFF || keyId < 0x00) {
         throw new IllegalArgumentException("Key id is only allowed in range 0x00...0xFF");
      }
      this.keyId = keyId & 0xFF;
      if (keyVersion != null && (keyVersion.intValue() > 0xFF || keyVersion.intValue() < 0x00)) {
         throw new IllegalArgumentException("Key id is only allowed in range 0x00...0xFF");
      }
      // A null version means absent. It is stored as Integer.MIN_VALUE, which lies outside 0..255
      // and so never collides with a real version.
      if (keyVersion == null) {
         this.keyVersion = SitpKeyInformation.INVALID_KEY_VERSION.intValue();
      } else {
         this.keyVersion = keyVersion.intValue() & 0xFF;
      }
      // A null key is accepted and stored as null. Any non-null key must be exactly 16 bytes.
      if (key != null && key.getByteCount() != SitpKeyInformation.KEY_BYTE_COUNT) {
         throw new IllegalArgumentException("Key must have length of " + SitpKeyInformation.KEY_BYTE_COUNT + " bytes, but has " + key
               .getByteCount());
      }
      this.key = key;
      // The null test comes first, because the comparisons unbox the Long. The counter is a long
      // so the full unsigned 32-bit range fits: 0xFFFFFFFFL (4294967295) is accepted and
      // 0x100000000L is rejected.
      if ((keyCounter != null) && (keyCounter > 0xFFFFFFFFL || keyCounter < 0x00000000L)) {
         throw new IllegalArgumentException("Key counter must be in range of 0x00000000...0xFFFFFFFF");
      } else if (keyCounter == null) {
         this.keyCounter = SitpKeyInformation.INVALID_KEY_COUNTER.longValue();
      } else {
         this.keyCounter = keyCounter.longValue();
      }
   }

   /**
    * @return the key version
    */
   public final int getKeyVersion() {
      // Returns INVALID_KEY_VERSION when no version was given.
      return this.keyVersion;
   }

   /**
    * @return the keyCounter
    */
   public final long getKeyCounter() {
      // Returns INVALID_KEY_COUNTER when no counter was given.
      return this.keyCounter;
   }

   /**
    * @return the key
    */
   public final HexString getKey() {
      // May be null.
      return this.key;
   }

   /**
    * @return the keyId
    */
   public final int getKeyId() {
      return this.keyId;
   }

   /**
    * All four fields take part, consistent with equals. Two objects with the same id but different
    * versions therefore differ here, although SitpKeyInformationList treats them as the same
    * entry.
    */
   @Override
   public final int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((this.key == null) ? 0 : this.key.hashCode());
      result = prime * result + (int) (this.keyCounter ^ (this.keyCounter >>> 32));
      result = prime * result + this.keyId;
      result = prime * result + this.keyVersion;
      return result;
   }

   @Override
   public final boolean equals(final Object obj) {
      if (this == obj) {
         return true;
      }
      if (obj == null) {
         return false;
      }
      if (getClass() != obj.getClass()) {
         return false;
      }
      final SitpKeyInformation other = (SitpKeyInformation) obj;
      if (this.key == null) {
         if (other.key != null) {
            return false;
         }
      } else {
         if (!this.key.equals(other.key)) {
            return false;
         }
      }
      if (this.keyCounter != other.keyCounter) {
         return false;
      }
      if (this.keyId != other.keyId) {
         return false;
      }
      if (this.keyVersion != other.keyVersion) {
         return false;
      }
      return true;
   }
}
