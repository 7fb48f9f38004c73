package com.bridetra.metering.izar.module.config.basic.text.impl;

import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Provides static access to MeterConfig.
 * The calls are always made in this order:
 * create, initialize, readConfiguration/setConfiguration, writeConfiguration
 *
 */
public class MeterConfigStatic {


     /**
      * One instance is shared by all calls. Once it exists, the address passed to later calls is
      * ignored.
      */
     private static MeterConfig meterConfig;
     private static final String success = "Success";
     private static final String error = "STATUS\tERR";

     /**
      * Create the station when a config should be triggered, if it exists nothing happens
      *
      * @param btAdress Bluetooth address of the OptoHead
      *
      */
     private static void create(String btAdress) {
          // An IOException is rethrown unchecked with its cause, which the public methods turn
          // into their return value. An
          // invalid address throws IllegalArgumentException out of this method.
          if (meterConfig == null) {
               try {
                    meterConfig = MeterConfig.create(btAdress);
               } catch (IOException ex) {
                    throw new UncheckedIOException(ex.getMessage(), ex);
               }
          }
     }

     /**
      * Disconnect from the station
      */
     private static void disconnect() {
          try {
               meterConfig.disconnect();
          } catch (DeviceException ex) {
          }
     }

     /**
      * Connect to the station and initialize it
      *
      * @param settings Settings for the initialization
      * @return the text of the initialization
      */
     private static String initialize(String settings) {
          // Any exception triggers exactly one more attempt, and a second failure propagates.
          try {
               return meterConfig.initialize(settings);
          } catch (Exception ex) {
               // retry once
               return meterConfig.initialize(settings);
          }
     }

     /**
      * Read the config from the station
      *
      * @return Read output, includes information which are currently known to the station (Like name of configuration parameter wrong password, etc.)
      */
     private static String readConfiguration() {
          return meterConfig.readConfiguration();
     }

     /**
      * Sets the configuration at the station
      *
      * @param configuration Configuration of the station
      * @return the parameters set, or the error text
      */
     private static String setConfiguration(String configuration) {
          return meterConfig.setConfiguration(configuration);
     }

     /**
      * Write the configuration at the station
      *
      * @return an empty text, or the error text
      */
     private static String writeConfiguration() {
          return meterConfig.writeConfiguration();
     }

     /**
      * A function which does all routines for reading configurations
      *
      * @param btohAddress Bluetooth address of the OptoHead
      * @return The result of the config read operation
      */
     public static String readConfiguration(String btohAddress) {
          String output = null;
          try {
               create(btohAddress);
               initialize(null);
               output = readConfiguration();
               // Disconnect runs in finally, also when an earlier step throws.
               return output;
          } catch (Exception ex) {
               output = ex.getMessage();
               return output;
          } finally {
               if (meterConfig != null) {
                    disconnect();
               }
          }
     }

     /**
      * A function which does all routines for writing configurations
      *
      * @param btohAddress Bluetooth address of the OptoHead
      * @param parameters  Configurations which should be set at station
      * @return Operation Success or Failure String
      */
     public static String writeConfiguration(String btohAddress, String parameters) {
          try {
               create(btohAddress);
               String output = initialize(null);
               if (output.contains(error)) {
                    return output;
               }
               // Reading first fills the UID map that setConfiguration needs. A failed login,
               // parameter or write returns its error text instead of "Success".
               readConfiguration();
               output = setConfiguration(parameters);
               if (output.startsWith(error)) {
                    return output;
               }
               output = writeConfiguration();
               return output.isEmpty() ? success : output;
          } catch (Exception ex) {
               return ex.getMessage();
          } finally {
               if (meterConfig != null) {
                    disconnect();
               }
          }
     }
}
