package com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.prios;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import java.io.IOException;

/**
 * Prios optical head response to a {@link PriosRequest#READING_STANDARD_REPLY} command.
 *
 */
@ApiBeanMarker
public final class StandardReplyA extends AbstractPriosTelegram {

   /**
    * 14 bytes telegram length
    */
   public static final int TELLENGTH = 14;

   /**
    * Fixed offsets of the 14-byte telegram: 0 radio module type, 1 main version, 2-3 manufacturer,
    * 4 generation, 5 medium, 6-9 serial number, 10 CI field, 11 repetition period, 12-13 alarms.
    */
   private final byte radioModuleType;
   private final byte mainVersion;
   private final byte[] manufacturer = new byte[2];
   private final byte generationOfMeter;
   private final byte medium;
   private final byte[] serialNumber = new byte[4];
   private final byte ciField;
   private final byte repetitionPeriod;
   private final byte[] alarms = new byte[2];

   public StandardReplyA(final byte[] telegramBytes) throws IOException {
      // The superclass rejects any array that is not exactly 14 bytes, so indices 0..13 below are
      // always in range.
      super(telegramBytes, TELLENGTH);
      this.radioModuleType = telegramBytes[0];
      this.mainVersion = telegramBytes[1];
      this.manufacturer[0] = telegramBytes[2];
      this.manufacturer[1] = telegramBytes[3];
      this.generationOfMeter = telegramBytes[4];
      this.medium = telegramBytes[5];
      // The serial number is stored byte-reversed: telegram byte 9 becomes index 0 and byte 6
      // becomes index 3.
      this.serialNumber[0] = telegramBytes[9];
      this.serialNumber[1] = telegramBytes[8];
      this.serialNumber[2] = telegramBytes[7];
      this.serialNumber[3] = telegramBytes[6];
      this.ciField = telegramBytes[10];
      this.repetitionPeriod = telegramBytes[11];
      // The alarm bytes are swapped: telegram byte 13 becomes index 0 and byte 12 becomes index 1.
      // The manufacturer bytes above keep telegram order.
      this.alarms[0] = telegramBytes[13];
      this.alarms[1] = telegramBytes[12];
   }

   /**
    * @return 16 bits alarm field, in reversed order of the telegram bytes
    */
   public final byte[] getAlarms() {
      return this.alarms.clone();
   }

   /**
    * @return 8 bits CI field
    */
   public final byte getCiField() {
      return this.ciField;
   }

   /**
    * @return 8 bits medium field
    */
   public final byte getMedium() {
      return this.medium;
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
    * @return 8 bits radio module type
    */
   public final byte getRadioModuleType() {
      return this.radioModuleType;
   }

   /**
    * @return 8 bits repetition period
    */
   public final byte getRepetitionPeriod() {
      return this.repetitionPeriod;
   }

   /**
    * @return 32 bits serial number, in reversed order of the telegram bytes
    */
   public final byte[] getSerialNumber() {
      return this.serialNumber.clone();
   }

}
