package com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.prios;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import java.io.IOException;

/**
 * Prios optical head response to a {@link PriosRequest#READING_STANDARD_REPLY} command.
 *
 */
@ApiBeanMarker
public final class StandardReplyB extends AbstractPriosTelegram {

   /**
    * 12 bytes telegram length
    */
   public static final int TELLENGTH = 12;

   /**
    * Fixed offsets of the 12-byte telegram: 0 radio module type, 1 main, 2 sub and 3 patch
    * version, 4-5 manufacturer, 6 generation, 7 medium, 8-11 serial number. It has no CI field,
    * repetition period or alarms, unlike StandardReplyA.
    */
   private final byte radioModuleType;
   private final byte mainVersion;
   private final byte subVersion;
   private final byte patchVersion;
   private final byte[] manufacturer = new byte[2];
   private final byte generationOfMeter;
   private final byte medium;
   private final byte[] serialNumber = new byte[4];

   public StandardReplyB(final byte[] telegramBytes) throws IOException {
      // The superclass rejects any array that is not exactly 12 bytes, so indices 0..11 below are
      // always in range.
      super(telegramBytes, TELLENGTH);
      this.radioModuleType = telegramBytes[0];
      this.mainVersion = telegramBytes[1];
      this.subVersion = telegramBytes[2];
      this.patchVersion = telegramBytes[3];
      this.manufacturer[0] = telegramBytes[4];
      this.manufacturer[1] = telegramBytes[5];
      this.generationOfMeter = telegramBytes[6];
      this.medium = telegramBytes[7];
      // The serial number is stored byte-reversed: telegram byte 11 becomes index 0 and byte 8
      // becomes index 3.
      this.serialNumber[0] = telegramBytes[11];
      this.serialNumber[1] = telegramBytes[10];
      this.serialNumber[2] = telegramBytes[9];
      this.serialNumber[3] = telegramBytes[8];
   }

   /**
    * @return 8 bits generation of the meter
    */
   public final byte getGenerationOfMeter() {
      return this.generationOfMeter;
   }

   /**
    * @return 8 bits main version
    */
   public final byte getMainVersion() {
      return this.mainVersion;
   }

   /**
    * @return 16 bits manufacturer identification, in the order of the telegram bytes
    */
   public final byte[] getManufacturer() {
      return this.manufacturer.clone();
   }

   /**
    * @return 8 bits medium field
    */
   public final byte getMedium() {
      return this.medium;
   }

   /**
    * @return 8 bits patch version
    */
   public final byte getPatchVersion() {
      return this.patchVersion;
   }

   /**
    * @return 8 bits radio module type
    */
   public final byte getRadioModuleType() {
      return this.radioModuleType;
   }

   /**
    * @return 32 bits serial number, in reversed order of the telegram bytes
    */
   public final byte[] getSerialNumber() {
      return this.serialNumber.clone();
   }

   /**
    * @return 8 bits sub version
    */
   public final byte getSubVersion() {
      return this.subVersion;
   }
}
