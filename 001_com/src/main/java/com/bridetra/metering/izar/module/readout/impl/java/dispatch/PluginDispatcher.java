/*
 * Routes decoded Mioty readings to a device plugin found through ServiceLoader, and falls back to
 * built-in default interpreters when no plugin matches. The single INSTANCE builds a lookup from
 * manufacturer code, or manufacturer plus type, to plugin. It also registers MiotyTelegramParser
 * as the handler for MPF byte 128 and protocol "OMS". Both public entry points resolve a plugin
 * with findPlugin, then gather status errors and a device description, and write them into the
 * reading's frame description. Only interpretFrameAndDecrypt interprets payload data, and its
 * default data interpreter reads mpfHandlers through INSTANCE.
 */
package com.bridetra.metering.izar.module.readout.impl.java.dispatch;

import com.bridetra.metering.izar.module.common.api.v1r0.common.EnumDeviceCategory;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.DeviceErrorDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMioty;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.DeviceDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretCallable;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.callable.IRequestMoreInfoCallable;
import com.bridetra.metering.izar.module.readout.api.v1r0.plugin.IDevicePluginSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.plugin.IMiotyDevicePluginSPI;
import com.bridetra.metering.izar.module.readout.impl.java.telegram.parser.MiotyTelegramParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

public final class PluginDispatcher {
   private static final Logger logger = LoggerFactory.getLogger(PluginDispatcher.class);
   /**
    * Created during class initialization, so plugin discovery runs once, with the context class
    * loader of whichever thread first touches this class.
    */
   public static final PluginDispatcher INSTANCE = new PluginDispatcher();
   private final DefaultStatusInterpreter statusInterpreter = new DefaultStatusInterpreter();
   private final DefaultDeviceDescInterpreter deviceDescInterpreter = new DefaultDeviceDescInterpreter();
   private final DefaultDataInterpreter dataInterpreter = new DefaultDataInterpreter();
   // keyed by "manufacturer" or "manufacturer#type"
   private Map<String, IMiotyDevicePluginSPI> pluginsByKey = new HashMap();
   /**
    * Maps an MPF byte value to its post-head parser. Only DefaultDataInterpreter reads it, and the
    * constructor fills it with the single entry 128.
    */
   private final Map<Integer, IMiotyDevicePluginSPI.IDefaultPostHeadParser> mpfHandlers = new HashMap();
   /**
    * Maps a protocol name to a parser. It is never read here and is only handed to each plugin's
    * postHeadParsing.
    */
   private final Map<String, IMiotyDevicePluginSPI.IDefaultPostHeadParser> protocolHandlers = new HashMap();

   /**
    * Plugins are discovered first, and then the shared MiotyTelegramParser is registered in both
    * handler maps.
    */
   private PluginDispatcher() {
      this.loadPlugins(Thread.currentThread().getContextClassLoader());
      this.mpfHandlers.put(128, MiotyTelegramParser.INSTANCE);
      this.protocolHandlers.put("OMS", MiotyTelegramParser.INSTANCE);
   }

   /**
    * Reads the context class loader itself and otherwise performs the same build as the overload
    * that takes a loader.
    */
   private void loadPlugins() {
      ClassLoader cl = Thread.currentThread().getContextClassLoader();
      Map<String, IMiotyDevicePluginSPI> newMap = new HashMap();
      ServiceLoader<IMiotyDevicePluginSPI> loader = ServiceLoader.load(IMiotyDevicePluginSPI.class, cl);
      Iterator it = loader.iterator();

      while(it.hasNext()) {
         IMiotyDevicePluginSPI plugin = (IMiotyDevicePluginSPI)it.next();
         Iterator filterIt = plugin.initialize().iterator();

         while(filterIt.hasNext()) {
            IMiotyDevicePluginSPI.DeviceFilterMioty filter = (IMiotyDevicePluginSPI.DeviceFilterMioty)filterIt.next();
            String key = filter.getManufacturer();
            HexString type = filter.getType();
            // The type is appended through its toString, so a manufacturer "ABC" with a type gives
            // "ABC#" followed by that text. A null type leaves the bare manufacturer key.
            key = type == null ? key : key + '#' + type;
            // put replaces earlier entries, so when two filters produce the same key, the plugin
            // the iterator returns last wins.
            newMap.put(key, plugin);
         }
      }

      // The map is built locally and assigned in one step rather than filled in place.
      this.pluginsByKey = newMap;
   }

   /**
    * Calls initialize() once on every IMiotyDevicePluginSPI service visible to cl, and maps each
    * filter it returns to that plugin.
    */
   private void loadPlugins(ClassLoader cl) {
      Map<String, IMiotyDevicePluginSPI> newMap = new HashMap();
      ServiceLoader<IMiotyDevicePluginSPI> loader = ServiceLoader.load(IMiotyDevicePluginSPI.class, cl);
      Iterator it = loader.iterator();

      while(it.hasNext()) {
         IMiotyDevicePluginSPI plugin = (IMiotyDevicePluginSPI)it.next();
         Iterator filterIt = plugin.initialize().iterator();

         while(filterIt.hasNext()) {
            IMiotyDevicePluginSPI.DeviceFilterMioty filter = (IMiotyDevicePluginSPI.DeviceFilterMioty)filterIt.next();
            String key = filter.getManufacturer();
            HexString type = filter.getType();
            key = type == null ? key : key + '#' + type;
            newMap.put(key, plugin);
         }
      }

      this.pluginsByKey = newMap;
   }

   /**
    * Interprets the header side only, with no data decoding. In the fallback branch the error list
    * is empty and the device description is null, so the medium becomes OTHER.
    */
   public final <T extends AbstractFrameDescMioty> void interpretFrame(AbstractReadingData<T, ISemanticValue> dr, byte[] raw, IInterpretCallable... callables) {
      AbstractFrameDescMioty desc = dr.getFrameDescription();
      List<DeviceErrorDesc> errors = null;
      DeviceDesc devDesc = null;
      IMiotyDevicePluginSPI plugin = this.findPlugin(desc, callables);
      if (plugin == null) {
         errors = this.statusInterpreter.interpretStatus(dr, callables);
         devDesc = this.deviceDescInterpreter.interpretDeviceDesc(dr, callables);
      } else {
         errors = plugin.interpretStatus(dr, this.statusInterpreter, callables);
         // Runs with a null decrypter, so a plugin's post-head parsing here has no way to decrypt.
         plugin.postHeadParsing(dr, raw, 0, this.protocolHandlers, null, callables);
         devDesc = plugin.interpretDeviceDesc(dr, this.deviceDescInterpreter, callables);
      }

      desc.setErrorDescs(errors);
      // The default interpreter always returns null. In that case the medium is set to OTHER and
      // the manufacturer name is left untouched.
      if (devDesc == null) {
         desc.setDeviceMedium(EnumDeviceCategory.OTHER);
      } else {
         desc.setDeviceMedium(devDesc.getDeviceMedium());
         desc.setManufacturerName(devDesc.getManufacturerName());
      }

   }

   // returns true when a plugin handled the frame
   public final <T extends AbstractFrameDescMioty> boolean interpretFrameAndDecrypt(AbstractReadingData<T, ISemanticValue> dr, byte[] raw, IReadoutDecryptSPI decrypter, IInterpretCallable... callables) {
      // The steps run in a fixed order in both branches: data first, then status, then device
      // description. The plugin branch also runs post-head parsing before the device description.
      AbstractFrameDescMioty desc = dr.getFrameDescription();
      List<DeviceErrorDesc> errors = null;
      DeviceDesc devDesc = null;
      boolean handledByPlugin = false;
      IMiotyDevicePluginSPI plugin = this.findPlugin(desc, callables);
      if (plugin == null) {
         // The fallback decodes only when the frame carries an MPF byte registered in mpfHandlers;
         // otherwise the reading is left as it was.
         this.dataInterpreter.interpretData(dr, raw, 0, decrypter, callables);
         errors = this.statusInterpreter.interpretStatus(dr, callables);
         devDesc = this.deviceDescInterpreter.interpretDeviceDesc(dr, callables);
      } else {
         plugin.interpretData(dr, raw, 0, decrypter, this.dataInterpreter, callables);
         errors = plugin.interpretStatus(dr, this.statusInterpreter, callables);
         plugin.postHeadParsing(dr, raw, 0, this.protocolHandlers, decrypter, callables);
         devDesc = plugin.interpretDeviceDesc(dr, this.deviceDescInterpreter, callables);
         handledByPlugin = true;
      }

      desc.setErrorDescs(errors);
      if (devDesc == null) {
         desc.setDeviceMedium(EnumDeviceCategory.OTHER);
      } else {
         desc.setDeviceMedium(devDesc.getDeviceMedium());
         desc.setManufacturerName(devDesc.getManufacturerName());
      }

      return handledByPlugin;
   }

   /**
    * Takes MIOTY_TYPE from every IRequestMoreInfoCallable. Each match overwrites the previous
    * value, even with "", so the last one wins. An exception is logged and keeps the value found
    * so far. Example: manufacturer "XYZ" and MIOTY_TYPE " 01 " are trimmed to "01", then "XYZ#01"
    * is tried before falling back to "XYZ".
    */
   private IMiotyDevicePluginSPI findPlugin(AbstractFrameDescMioty desc, IInterpretCallable... callables) {
      String miotyType = "";
      if (callables != null) {
         IInterpretCallable[] callableArray = callables;
         int count = callables.length;

         for(int i = 0; i < count; ++i) {
            IInterpretCallable callable = callableArray[i];
            if (callable instanceof IRequestMoreInfoCallable) {
               try {
                  miotyType = StringUtils.trimToEmpty((String)((IRequestMoreInfoCallable)callable).getMoreInformation(desc).get("MIOTY_TYPE"));
               } catch (Exception e) {
                  logger.warn("Error while extracting the MIOTY meta data", e);
               }
            }
         }
      }

      String manufacturerCode = desc.getManufacturerCode();
      IMiotyDevicePluginSPI plugin = null;
      // Without a type, only the manufacturer key is tried, so plugins registered for a
      // manufacturer plus type are never reached.
      if (StringUtils.isNotEmpty(miotyType)) {
         plugin = this.pluginsByKey.get(manufacturerCode + '#' + miotyType);
         if (plugin == null) {
            plugin = this.pluginsByKey.get(manufacturerCode);
         }
      } else {
         plugin = this.pluginsByKey.get(manufacturerCode);
      }

      return plugin;
   }

   /**
    * Counts distinct keys, not plugins, because one plugin registers one key per filter.
    */
   private int pluginCount() {
      return this.pluginsByKey.size();
   }

   public static final class DefaultStatusInterpreter implements IDevicePluginSPI.IDefaultStatusInterpreter<AbstractFrameDescMioty, ISemanticValue> {
      @Override
      public final <F extends AbstractFrameDescMioty> List<DeviceErrorDesc> interpretStatus(AbstractReadingData<F, ISemanticValue> dr, IInterpretCallable... callables) {
         // Returns a new empty list on every call, so callers can add to it without affecting
         // other readings.
         return new LinkedList();
      }
   }

   public static final class DefaultDeviceDescInterpreter implements IDevicePluginSPI.IDefaultDeviceDescInterpreter<AbstractFrameDescMioty, ISemanticValue> {
      @Override
      public final <F extends AbstractFrameDescMioty> DeviceDesc interpretDeviceDesc(AbstractReadingData<F, ISemanticValue> dr, IInterpretCallable... callables) {
         // Always null, which both public entry points turn into medium OTHER.
         return null;
      }
   }

   public static final class DefaultDataInterpreter implements IDevicePluginSPI.IDefaultDataInterpreter<AbstractFrameDescMioty, ISemanticValue> {
      @Override
      public final <F extends AbstractFrameDescMioty> AbstractReadingData<F, ISemanticValue> interpretData(AbstractReadingData<F, ISemanticValue> dr, byte[] raw, int offset, IReadoutDecryptSPI decrypter, IInterpretCallable... callables) {
         // A null reading is returned as null. The parser is looked up through INSTANCE because
         // this static nested class has no enclosing instance. A missing MPF byte or an
         // unregistered value returns the reading unchanged.
         if (dr != null) {
            F desc = dr.getFrameDescription();
            Integer mpf = desc.getMpfByte();
            if (mpf != null) {
               IMiotyDevicePluginSPI.IDefaultPostHeadParser mpfParser = PluginDispatcher.INSTANCE.mpfHandlers.get(mpf);
               if (mpfParser != null) {
                  mpfParser.parsePostHead(dr, raw, offset, decrypter);
               }
            }
         }

         return dr;
      }
   }
}
