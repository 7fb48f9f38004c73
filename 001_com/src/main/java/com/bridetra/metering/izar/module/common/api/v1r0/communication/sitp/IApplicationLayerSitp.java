package com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

import java.io.IOException;

/**
 * Application layer for the SITP communication, including raw SITP commands.
 */
@ApiBeanMarker
public interface IApplicationLayerSitp extends IApplicationLayer {

   /**
    * Reads the device identification.
    *
    * @throws IOException
    *            if the communication fails
    */
   void readDeviceIdentification() throws IOException;

   /**
    * Reads all configured key descriptions from slave device.
    *
    * @return list of all available keys
    * @throws IOException
    *            if the communication to the slave device fails
    */
   SitpKeyInformationList keyReadActive() throws IOException;

   /**
    * Reads all configured key descriptions with key counters from slave device.
    *
    * @return list of all available keys
    * @throws IOException
    *            if the communication to the slave device fails
    */
   SitpKeyInformationList keyReadActiveWithCounters() throws IOException;

   /**
    * Add a new key to the slave device.
    *
    * @param keyId
    *           key id
    * @param keyVersion
    *           new version of the key
    * @param key
    *           new key
    * @return resulting status
    * @throws IOException
    *            if the communication to the slave device fails
    */
   EnumSitpStatus keySetNew(int keyId, int keyVersion, HexString key) throws IOException;

   /**
    * Enable / disable a key version.
    *
    * @param keyId
    *           key id
    * @param keyVersionToActivate
    *           key version to enable
    * @param keyVersionToDeactivate
    *           key version to disable
    * @return resulting status
    * @throws IOException
    *            if the communication to the slave device fails
    */
   EnumSitpStatus keyActivateDeactivate(int keyId, int keyVersionToActivate, int keyVersionToDeactivate)
         throws IOException;

   /**
    * Reset the key version.
    *
    * @param keyId
    *           key id
    * @return resulting status
    * @throws IOException
    *            if the communication to the slave device fails
    */
   EnumSitpStatus keyResetVersion(int keyId) throws IOException;

   /**
    * Delete a key specified by key id and version.
    *
    * @param keyId
    *           key id
    * @param keyVersion
    *           key version to delete
    * @return resulting status
    * @throws IOException
    *            if the communication to the slave device fails
    */
   EnumSitpStatus keyDelete(int keyId, int keyVersion) throws IOException;

   /**
    * Send a raw sitp telegram.
    *
    * @param data
    *           package data associated to the specified sitp telegram
    * @param funcCode
    *           func code of the sitp telegram
    * @throws IOException
    *            if the communication fails
    */
   void writeRaw(final byte[] data, final Integer... funcCode) throws IOException;

   /**
    * Read a raw sitp telegram.
    *
    * @return telegram
    *
    * @throws IOException
    *            if the communication fails
    */
   Object readRaw() throws IOException;

   /**
    * Returns an IApplicationLayer apart from the SITP-specific methods above. The interface puts
    * no rule on whether this is the same instance or another layer. Unlike the other methods here,
    * it declares no IOException.
    */
   IApplicationLayer getApplicationlayer();
}
