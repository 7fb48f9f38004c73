/*
 * Identifies a Prios meter over a Bluetooth optical head and turns its replies into a ScanResult.
 * The overrides plug into LayerScanner: configure sets the Prios protocol and timing, createLayer
 * builds the Prios application layer, and sendAndRead runs the live exchange. readReplies requests
 * the standard reply and then the production number, reading after each request. Both payloads go
 * to parseStandardReplies, which picks reply type A or B by length and maps the fields.
 * scanTelegram feeds telegrams that were already received through the same parser without
 * communicating.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.prios;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumProtocolLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumScanTimingSelection;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ReceiveData;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.EnumOpticalHead;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationPrios;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.prios.ProductionNumberTelegram;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.prios.StandardReplyA;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.prios.StandardReplyB;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.service.IConnectionFactoryService;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.exception.ScanException;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.exception.ScanFatalException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;
import com.bridetra.metering.izar.module.internal.utils.scan.ScanResult;

import java.io.IOException;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The scanner class for Prios devices.
 */
public final class PriosScanner extends LayerScanner {
   private static final Logger log = LoggerFactory.getLogger(PriosScanner.class);

   private final IConnectionFactoryService connectionFactory;

   public PriosScanner(final IConnectionFactoryService connectionFactory) {
      this.connectionFactory = connectionFactory;
   }

   /**
    * FAST makes one wake-up attempt with short timeouts; SLOW makes three attempts with longer
    * timeouts and a connect timeout of 20000. Neither timing allows any retry or reopen.
    */
   @Override
   protected final void configure(final ConfigurationCommunicationSettings settings, final EnumScanTimingSelection timing) {
      settings.setProtocolLayer(EnumProtocolLayer.PRIOS);

      if (EnumScanTimingSelection.FAST == timing) {
         settings.setTriesWakeUp(1);
         settings.setRetries(0);
         settings.setRetriesWakeUp(0);
         settings.setRetriesReOpen(0);

         settings.setTimeoutNoAnswer(1500);
         settings.setTimeoutNoDataFollows(400);
         settings.setTimeoutAfterTelegram(400);
         settings.setTimeoutWakeUp(1500);
         settings.setTimeoutConnect(1100);
      } else if (EnumScanTimingSelection.SLOW == timing) {
         settings.setTriesWakeUp(3);
         settings.setRetries(0);
         settings.setRetriesWakeUp(0);
         settings.setRetriesReOpen(0);

         settings.setTimeoutNoAnswer(2000);
         settings.setTimeoutNoDataFollows(1000);
         settings.setTimeoutAfterTelegram(500);
         settings.setTimeoutWakeUp(2000);
         settings.setTimeoutConnect(20000);
      } else {
         // Any other timing, including null, sets only the protocol layer and leaves the remaining
         // settings as they were.
         log.warn("Unknown timing setting selected: {}", timing);
      }
   }

   /**
    * Asks the factory for a Prios-typed application layer built from the given settings.
    */
   private IApplicationPrios createPriosLayer(final ConfigurationCommunicationSettings settings) {
      return this.connectionFactory.createAppLayer(IApplicationPrios.class, null, settings);
   }

   private ScanResult<IApplicationPrios> parseStandardReplies(@NonNull final byte[] mainTelegramData, @NonNull final byte[] additionalTelegramData, final IApplicationPrios prios) throws ScanException {
      try {
         final ProductionNumberTelegram productionNumberTelegram = new ProductionNumberTelegram(additionalTelegramData);
         ScanResult<IApplicationPrios> result;

         // A 14-byte reply is a standard reply A, a 12-byte reply a standard reply B
         if (mainTelegramData.length == 14) {
            final StandardReplyA standardReply = new StandardReplyA(mainTelegramData);

            // Create the scan result
            result = buildResultA(standardReply, productionNumberTelegram, prios);
         } else if (mainTelegramData.length == 12) {
            final StandardReplyB standardReply = new StandardReplyB(mainTelegramData);
            // Create the scan result
            result = buildResultB(standardReply, productionNumberTelegram, prios);
         } else {
            log.info("Unknown Prios Standard reply detected");
            throw new ScanException(EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR);
         }

         return result;
      } catch (IOException e) {
         throw new ScanException(EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR, e);
      }
   }

   /**
    * Each single-byte field is wrapped in a one-element array so HexString.getString can format it
    * like the multi-byte fields. Reply A has no sub-version or patch-version, so the two slots
    * after the base ID stay null. The slot after the production number is also null.
    */
   private static ScanResult<IApplicationPrios> buildResultA(final StandardReplyA standardReply, final ProductionNumberTelegram productionNumberTelegram,
                                                             final IApplicationPrios prios) {
      final String deviceProducer = HexString.getString(new byte[] { standardReply.getRadioModuleType() });
      final String deviceManufacturer = HexString.getString(standardReply.getManufacturer());
      final String deviceVersion = HexString.getString(new byte[] { standardReply.getGenerationOfMeter() });
      final String deviceBaseID = HexString.getString(new byte[] { standardReply.getMainVersion() });
      final String deviceMedium = HexString.getString(new byte[] { standardReply.getMedium() });
      final String deviceSerial = HexString.getString(standardReply.getSerialNumber());
      final String deviceProductionNumber = HexString.getString(productionNumberTelegram.getProductionNumber());
      final HexString responseData = new HexString(standardReply.getTelegramBytes());

      // @formatter:off
         return new ScanResult<>(
            EnumOpticalHead.BLUETOOTH,  //
            EnumProtocolLayer.PRIOS,    //
            deviceVersion,              //
            deviceProducer,             //
            deviceManufacturer,         //
            deviceBaseID,               //
            null,                       //
            null,                       //
            deviceSerial,               //
            deviceMedium,               //
            deviceProductionNumber,     //
            null,                       //
            prios,                      //
            responseData                //
         );
         // @formatter:on
   }

   /**
    * Fills the same constructor slots as reply A, and the medium byte lands in the same slot in
    * both. Unlike A, this fills the two slots after the base ID with the sub-version and
    * patch-version, and passes the constant "00" where A passes null. The radio module type fills
    * both the producer slot and the version slot.
    */
   private static ScanResult<IApplicationPrios> buildResultB(final StandardReplyB standardReply, final ProductionNumberTelegram productionNumberTelegram,
                                                             final IApplicationPrios prios) {
      final String deviceProducer = HexString.getString(new byte[] { standardReply.getRadioModuleType() });
      final String deviceManufacturer = HexString.getString(standardReply.getManufacturer());
      final String deviceVersion = HexString.getString(new byte[] { standardReply.getRadioModuleType() });
      final String deviceBaseID = HexString.getString(new byte[] { standardReply.getMainVersion() });
      final String deviceMedium = HexString.getString(new byte[] { standardReply.getSubVersion() });
      final String deviceCarrierData = HexString.getString(new byte[] { standardReply.getPatchVersion() });
      final String deviceSerial = HexString.getString(standardReply.getSerialNumber());
      final String manufactureId = HexString.getString(new byte[] { standardReply.getMedium() });
      final HexString responseData = new HexString(standardReply.getTelegramBytes());
      final String deviceProductionNumber = HexString.getString(productionNumberTelegram.getProductionNumber());

      // @formatter:off
         return new ScanResult<>(
            EnumOpticalHead.BLUETOOTH,  //
            EnumProtocolLayer.PRIOS,    //
            deviceVersion,              //
            deviceProducer,             //
            deviceManufacturer,         //
            deviceBaseID,               //
            deviceMedium,               //
            deviceCarrierData,          //
            deviceSerial,               //
            manufactureId,              //
            deviceProductionNumber,     //
            "00",                       //
            prios,                      //
            responseData                //
         );
         // @formatter:on
   }

   /**
    * The two request/read pairs run strictly in order, each read following its own request. An
    * IOException becomes a ScanException and a RuntimeException a ScanFatalException, both logged
    * with COMMUNICATION_FAILED. A read that returns null or anything other than ReceiveData ends
    * the scan with COMMUNICATION_DATA_ERROR before the next request is sent.
    */
   private ScanResult<IApplicationPrios> readReplies(final IApplicationPrios prios) throws ScanException, ScanFatalException {
      Object standardReplyReceiveData;
      try {
         prios.sendStandardReply();
         standardReplyReceiveData = prios.read();
      } catch (IOException e) {
         log.error(e.getMessage(), e);
         throw new ScanException(EnumDeviceErrorMessage.COMMUNICATION_FAILED, e);
      } catch (RuntimeException e) {
         log.error(e.getMessage(), e);
         throw new ScanFatalException(EnumDeviceErrorMessage.COMMUNICATION_FAILED, e);
      }

      if (!(standardReplyReceiveData instanceof ReceiveData)) {
         log.warn("No valid data received for standard reply");
         throw new ScanException(EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR);
      }

      Object productionNumberReceiveData;
      try {
         prios.sendReadProductionNumber();
         productionNumberReceiveData = prios.read();
      } catch (IOException e) {
         log.error(e.getMessage(), e);
         throw new ScanException(EnumDeviceErrorMessage.COMMUNICATION_FAILED, e);
      } catch (RuntimeException e) {
         log.error(e.getMessage(), e);
         throw new ScanFatalException(EnumDeviceErrorMessage.COMMUNICATION_FAILED, e);
      }

      if (!(productionNumberReceiveData instanceof ReceiveData)) {
         log.warn("No valid data received for production number reply");
         throw new ScanException(EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR);
      }

      // Both instanceof checks have passed, so the casts hold, and the raw payloads go to the same
      // parser that scanTelegram uses.
      final ScanResult<IApplicationPrios> result = parseStandardReplies(((ReceiveData) standardReplyReceiveData).getData(),
            ((ReceiveData) productionNumberReceiveData).getData(), prios);

      return result;
   }

   /**
    * The layer is cast to IApplicationPrios, so a layer of another type fails with a
    * ClassCastException. Parse errors arrive as ScanException, because the parser converts
    * IOException itself.
    */
   @Override
   public final ScanResult scanTelegram(final @NonNull byte[] mainTelegramData, final @NonNull byte[] additionalTelegramData,
                                        final IApplicationLayer layer) throws IOException, ScanException {
      return parseStandardReplies(mainTelegramData, additionalTelegramData, (IApplicationPrios) layer);
   }

   @Override
   protected final IApplicationLayer createLayer(final ConfigurationCommunicationSettings settings) throws ScanFatalException {
      return createPriosLayer(settings);
   }

   /**
    * The cast assumes the layer came from createLayer, which always returns a Prios layer.
    */
   @Override
   protected final ScanResult sendAndRead(final IApplicationLayer layer) throws ScanException, ScanFatalException {
      return readReplies((IApplicationPrios) layer);
   }
}
