/*
 * A mioty device plugin matched by one filter string. At construction it loads three property
 * resources: meter names keyed by address, alarm definitions, and the addresses whose messages get
 * OMS post-head parsing. Status interpretation decodes the endpoint EUI-64 into a meter name,
 * device medium and device number and stores them on the frame description. interpretDeviceDesc
 * later reads the medium from there. Data interpretation sends port 0x81 payloads to a lazily
 * obtained raw M-Bus interpreter and every other payload to the default interpreter.
 */
package com.bridetra.metering.izar.module.device.plugins.mioty.bridetra.metering;

import com.bridetra.metering.izar.module.common.api.v1r0.common.EnumDeviceCategory;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.IzarInterpretationService;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.DeviceErrorDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EUI64;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMioty;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.DeviceDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.DeviceViewDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretCallable;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretMBusRaw;
import com.bridetra.metering.izar.module.readout.api.v1r0.plugin.IDevicePluginSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.plugin.IMiotyDevicePluginSPI;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.ArrayUtils;

/**
 * Device implementation.
 */
public final class MiotyDevicePluginBridetraMeteringImpl implements IMiotyDevicePluginSPI {

   /** Log Facility */
   private static final Logger logger = LoggerFactory
         .getLogger(MiotyDevicePluginBridetraMeteringImpl.class);

   /** Add all device filters */
   private static final List<DeviceFilterMioty> deviceFilters;
   static {
      // A single filter with a null second argument. The singleton list is immutable and shared by
      // every initialize call.
      deviceFilters = Collections.singletonList(new DeviceFilterMioty("94A40C", null));
   }

   /** Mapping between device medium and device category */
   private final static Map<Integer, EnumDeviceCategory> categoriesByCode;
   static {
      // The keys are the five-bit medium field decoded from EUI byte 3 in interpretStatus. Codes
      // 0, 7 to 9 and 11 to 31 are absent, and interpretStatus turns them into OTHER.
      final Map<Integer, EnumDeviceCategory> categoriesByCodeTmp = new HashMap<>();
      categoriesByCodeTmp.put(1, EnumDeviceCategory.POWER);
      categoriesByCodeTmp.put(2, EnumDeviceCategory.GAS);
      categoriesByCodeTmp.put(3, EnumDeviceCategory.WATER);
      categoriesByCodeTmp.put(4, EnumDeviceCategory.HEAT);
      categoriesByCodeTmp.put(5, EnumDeviceCategory.WEATHER);
      categoriesByCodeTmp.put(6, EnumDeviceCategory.POSITIONING);
      categoriesByCodeTmp.put(10, EnumDeviceCategory.OTHER);
      categoriesByCode = Collections.unmodifiableMap(categoriesByCodeTmp);
   }

   /**
    * Obtained lazily from the interpretation service. It stays null when that lookup throws, and
    * the next raw M-Bus payload tries the lookup again.
    */
   private IInterpretMBusRaw mbusRawInterpreter;

   /** The map with the names of the devices. */
   private final Properties deviceNames;

   /** The map with the alarm definitions of the devices. */
   private final Properties deviceAlarms;

   /** The addresses of the devices whose messages are parsed as OMS. */
   private final Set<String> omsMeterNames = new HashSet<>();

   /**
    * Each resource is read in its own try block. An IOException from one is only logged and leaves
    * that data empty, while the other resources still load.
    */
   public MiotyDevicePluginBridetraMeteringImpl() {

      // Read the file with the address and the names of the meters.
      deviceNames = new Properties();
      try (final InputStream inputStream = this.getClass().getResourceAsStream(
            "/com/bridetra/metering/izar/module/device/plugins/mioty/bridetra/metering/device-name.properties")) {
         // Keys must match the string HexString.getString produces for the first five EUI bytes,
         // as built in interpretStatus.
         deviceNames.load(inputStream);
      } catch (final IOException e) {
         logger.error("Cannot read the device name definition", e);
      }

      // Read the file with the alarm definitions of the devices.
      deviceAlarms = new Properties();
      try (final InputStream inputStream = this.getClass().getResourceAsStream(
            "/com/bridetra/metering/izar/module/device/plugins/mioty/bridetra/metering/device-alarms.properties")) {
         deviceAlarms.load(inputStream);
      } catch (final IOException e) {
         logger.error("Cannot read the device alarms definition", e);
      }

      try (final InputStream inputStream = this.getClass().getResourceAsStream(
            "/com/bridetra/metering/izar/module/device/plugins/mioty/bridetra/metering/device-OMS.properties")) {
         final Properties omsProperties = new Properties();
         omsProperties.load(inputStream);
         // Only the key names are kept and the values are ignored, so listing an address enables
         // OMS parsing whatever its value is.
         omsMeterNames.addAll(omsProperties.stringPropertyNames());
      } catch (final IOException e) {
         logger.error("Cannot read the device alarms definition", e);
      }

   }

   /**
    * Fetches the raw interpreter only when it is first needed. A failure is logged and leaves the
    * field null, so a later call tries again.
    */
   private void ensureMBusInterpreter() {
      if (mbusRawInterpreter == null) {
         try {
            mbusRawInterpreter = IzarInterpretationService.INSTANCE.getDefaultReadoutInterpret()
                  .getInterpretMBusRaw();
         } catch (final Exception e) {
            logger.error("cannot instantiate the M-Bus interpretation service", e);
         }
      }
   }

   /**
    * Interpret the status.
    */
   @Override
   public <F extends AbstractFrameDescMioty> List<DeviceErrorDesc> interpretStatus(
         final AbstractReadingData<F, ISemanticValue> readingData,
         final IDevicePluginSPI.IDefaultStatusInterpreter<AbstractFrameDescMioty, ISemanticValue> defaultIntepreter,
         final IInterpretCallable... callables) {

      // Nothing is ever added, so the list returned is always empty. The method's real output is
      // what it writes to the frame description.
      final List<DeviceErrorDesc> errors = new LinkedList<>();

      final F frameDescription = readingData.getFrameDescription();
      final EUI64 eui = frameDescription.getEpEui();
      final byte[] euiBytes = eui.getAsHexString().getByteArray();
      // Bits 5 to 7 of byte 3 select the address format. For example, byte 3 = 0x24 gives 0x20 >>
      // 5 = 1, which is not decoded, while 0x04 gives 0, which is decoded.
      final int addressType = euiBytes[3] & 0x0E0;
      final int addressMid = addressType >> 5;
      if (addressMid == 0) {
         // The low five bits give the medium; byte 3 = 0x04 yields 4, which maps to HEAT.
         final int deviceMedium = euiBytes[3] & 0x01F;
         // Bytes 5 to 7 form a big-endian 24-bit number, each masked with 0xFF to undo sign
         // extension. For example, 0x01 0x02 0x03 gives 65536 + 512 + 3 = 66051. Byte 4 is not
         // part of the number.
         final int deviceNumber = ((euiBytes[5] & 0x0FF) << 16) + ((euiBytes[6] & 0x0FF) << 8)
               + (euiBytes[7] & 0x0FF);

         // the final address in hex format
         final String euiFinal = HexString.getString(new byte[]{euiBytes[0], euiBytes[1], euiBytes[2],
               euiBytes[3], euiBytes[4]});
         // The name of the meter from the device name definition
         final String meterName = deviceNames.getProperty(euiFinal);
         // meterName is null when the address is not in device-name.properties, and that null is
         // stored as is.
         frameDescription.setMeterName(meterName);

         // We calculate the device medium
         final EnumDeviceCategory deviceCategory = categoriesByCode.get(deviceMedium);
         // Unknown medium codes become OTHER rather than null.
         frameDescription
               .setDeviceMedium(deviceCategory == null ? EnumDeviceCategory.OTHER : deviceCategory);

         // and the device number
         final String meterDeviceNumber = Integer.toString(deviceNumber);
         // Stored as decimal text without leading zeros, e.g. "66051".
         frameDescription.setMeterDeviceNumber(meterDeviceNumber);
      } else {
         // For other formats, the name, medium and number are left unset on the frame description.
         logger.info("address format {} not support for device {}", addressMid, eui);
      }

      return errors;
   }

   /**
    * Interpret the device description.
    */
   @Override
   public <F extends AbstractFrameDescMioty> DeviceDesc interpretDeviceDesc(
         final AbstractReadingData<F, ISemanticValue> readingData,
         final IDevicePluginSPI.IDefaultDeviceDescInterpreter<AbstractFrameDescMioty, ISemanticValue> defaultIntepreter,
         final IInterpretCallable... callables) {
      // Follows the wrap chain to the innermost reading, whose frame description supplies the
      // manufacturer name.
      AbstractReadingData<F, ISemanticValue> current;
      current = readingData;
      while (current.hasWrapped()) {
         current = (AbstractReadingData<F, ISemanticValue>) current.getWrapped();
      }

      final String manufacturer = current.getFrameDescription().getManufacturerName();

      final DeviceDesc deviceDesc = new DeviceDesc();
      deviceDesc.setManufacturerName(manufacturer);
      // The medium is taken from the outer reading rather than the unwrapped one; that outer frame
      // description is where interpretStatus writes it.
      final EnumDeviceCategory deviceMedium = readingData.getFrameDescription().getDeviceMedium();
      deviceDesc.setDeviceMedium(deviceMedium);

      // The default interpreter is not consulted, so the description carries only the manufacturer
      // and the medium.
      return deviceDesc;
   }

   /**
    * Provide the view description. In this view description the interpretation service interprets depending on the
    * readout-processors.
    */
   @Override
   public <F extends AbstractFrameDescMioty> DeviceViewDesc getViewDesc(
         final AbstractReadingData<F, ISemanticValue> readingData,
         final IDevicePluginSPI.IDefaultViewDescGetter<AbstractFrameDescMioty, ISemanticValue> defaultViewDescGetter,
         final IInterpretCallable... callables) {
      return defaultViewDescGetter.getViewDesc(readingData, callables);
   }

   /**
    * Interpret the application data payload.
    */
   @Override
   public <F extends AbstractFrameDescMioty> AbstractReadingData<F, ISemanticValue> interpretData(
         final AbstractReadingData<F, ISemanticValue> readingData,
         final byte[] readoutData,
         final int offset,
         final IReadoutDecryptSPI decryptInstance,
         final IDevicePluginSPI.IDefaultDataInterpreter<AbstractFrameDescMioty, ISemanticValue> defaultIntepreter,
         final IInterpretCallable... callables) {

      // A null or empty payload skips all interpretation, and the reading is returned unchanged.
      if (ArrayUtils.isNotEmpty(readoutData)) {
         final Integer port = readingData.getFrameDescription().getMpfByte();
         // Port 0x81 marks raw M-Bus data. A null port or any other value goes to the default
         // interpreter.
         if (port != null && port.intValue() == 0x81) {
            // the payload is raw M-Bus data
            if (mbusRawInterpreter == null) {
               try {
                  mbusRawInterpreter = IzarInterpretationService.INSTANCE
                        .getDefaultReadoutInterpret().getInterpretMBusRaw();
               } catch (final Exception e) {
                  logger.error("cannot instantiate the M-Bus interpretation service", e);
               }
            }
            // Copies from offset to the end so the raw interpreter receives only the payload. An
            // offset past the array end makes copyOfRange throw.
            final byte[] mbusRaw = Arrays.copyOfRange(readoutData, offset, readoutData.length);
            // If the service lookup failed, the payload is left uninterpreted apart from the
            // logged error.
            if (mbusRawInterpreter != null) {
               mbusRawInterpreter.interpretRawVdbData(mbusRaw, readingData);
            }
         } else {
            // The return value is discarded, and the method returns readingData. Only changes made
            // to readingData in place reach the caller.
            defaultIntepreter.interpretData(readingData, readoutData, offset, decryptInstance,
                  callables);
         }
      }

      // Returns the same object that was passed in, whichever branch ran.
      return readingData;
   }

   @Override
   public List<DeviceFilterMioty> initialize() {
      return deviceFilters;
   }

   @Override
   public <F extends AbstractFrameDescMioty> AbstractReadingData<F, ISemanticValue> postHeadParsing(
         final AbstractReadingData<F, ISemanticValue> readingData,
         final byte[] readoutData,
         final int offset,
         final Map<String, IMiotyDevicePluginSPI.IDefaultPostHeadParser> defaultPostHeadParserMap,
         final IReadoutDecryptSPI decryptInstance,
         final IInterpretCallable... callables) {

      // Without a decryptor, no OMS post-head parsing happens at all.
      if (decryptInstance != null) {

         final F frameDescription = readingData.getFrameDescription();
         final EUI64 eui = frameDescription.getEpEui();
         final byte[] euiBytes = eui.getAsHexString().getByteArray();
         final int addressType = euiBytes[3] & 0x0E0;
         final int addressMid = addressType >> 5;

         // For address formats other than 0, the address keeps this default instead of being built
         // from the EUI.
         String omsAddress = "";

         if (addressMid == 0) {
            // the final address in hex format
            omsAddress = HexString.getString(new byte[]{euiBytes[0], euiBytes[1], euiBytes[2], euiBytes[3],
                  euiBytes[4]});
         }
         // Uses the same five-byte address string that interpretStatus uses for the name lookup,
         // so one key format serves both property files.
         if (omsMeterNames.contains(omsAddress)) {
            final Integer port = frameDescription.getMpfByte();
            final IDefaultPostHeadParser omsParser = defaultPostHeadParserMap
                  .get("OMS");
            // The OMS parser runs only when the frame has no MPF byte and the map holds an "OMS"
            // entry; otherwise the reading passes through untouched.
            if (port == null && omsParser != null) {
               omsParser.parsePostHead(readingData, readoutData, offset, decryptInstance);
            }
         }

      }
      // Returns the same reading object in every case.
      return readingData;
   }
}
