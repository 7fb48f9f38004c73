/*
 * Chooses, for each M-Bus reading, either a device plugin found through ServiceLoader or a
 * built-in default. The chosen code decodes the body, the extended link layer, the status errors
 * and the device description. The resulting medium, manufacturer name and error list are then
 * written back onto the frame description. Plugins are indexed once, when the INSTANCE singleton
 * is built, under keys made from each filter's manufacturer, optional version and optional medium.
 * findPlugin rebuilds that kind of key from the frame and falls back from the most to the least
 * specific form. Plugins receive the default interpreters as arguments so they can delegate to
 * them.
 */
package com.bridetra.metering.izar.module.readout.impl.java.mbusinterpret;

import com.bridetra.metering.izar.module.common.api.v1r0.common.EnumDeviceCategory;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.readout.utils.ReadingErrorDescriber;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.DeviceErrorDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusRadio;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.DeviceDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretCallable;
import com.bridetra.metering.izar.module.readout.api.v1r0.plugin.IDevicePluginSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.plugin.IMBusDevicePluginSPI;
import com.bridetra.metering.izar.module.readout.impl.java.radio.FrameParser;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusMappings;
import com.bridetra.metering.izar.system.data.device.entity.DeviceDefinitions;
import com.bridetra.metering.izar.system.data.devicetype.entity.EnumMBusDeviceType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

public final class DevicePluginRegistry {
    /**
     * Eager singleton. Building it scans plugins during class initialization, so the plugin set
     * reflects the context class loader of whichever thread first uses this class.
     */
    public static final DevicePluginRegistry INSTANCE = new DevicePluginRegistry();
    private final DefaultStatusInterpreter statusInterpreter;
    private final DefaultDeviceDescInterpreter deviceDescInterpreter;
    private final DefaultDataInterpreter dataInterpreter;
    private final DefaultExtendedLinkLayerInterpreter linkLayerInterpreter;
    /**
     * Maps the hex string of each EnumMBusDeviceType value to its device category. It is filled in
     * the constructor and read by DefaultDeviceDescInterpreter to resolve a frame's medium byte
     * string.
     */
    private final Map<String, EnumDeviceCategory> categoryByMedium;
    /**
     * Maps lookup keys to plugins. loadPlugins and reloadPlugins replace the whole map rather than
     * editing it, so a lookup sees either the old set or the new set.
     */
    private Map<String, IMBusDevicePluginSPI> pluginsByKey;

    private DevicePluginRegistry() {
        this.statusInterpreter = new DefaultStatusInterpreter();
        // The description interpreter keeps a reference to this registry but reads
        // categoryByMedium only while interpreting, so it sees the map filled further down in this
        // constructor.
        this.deviceDescInterpreter = new DefaultDeviceDescInterpreter();
        this.dataInterpreter = new DefaultDataInterpreter();
        this.linkLayerInterpreter = new DefaultExtendedLinkLayerInterpreter();
        this.categoryByMedium = new HashMap();
        this.pluginsByKey = new HashMap();
        loadPlugins(Thread.currentThread().getContextClassLoader());
        for (EnumMBusDeviceType enumMBusDeviceType : EnumMBusDeviceType.values()) {
            this.categoryByMedium.put(HexString.getString(enumMBusDeviceType.getHexValue()), enumMBusDeviceType.getMedium());
        }
    }

    /**
     * Merges errors into the frame: the existing error list is copied, the new errors are appended
     * and the combined list is set, so earlier errors are kept and come first. With no description
     * the medium falls back to OTHER and the manufacturer name is left unchanged; otherwise both
     * come from the description.
     */
    private static <T extends AbstractFrameDescMBus> void applyDeviceInfo(T frameDesc, DeviceDesc desc, List<DeviceErrorDesc> errors) {
        ArrayList<DeviceErrorDesc> existingErrors = new ArrayList<>(frameDesc.getErrorDesc());
        existingErrors.addAll(errors);
        frameDesc.setErrorDescs(existingErrors);
        if (desc == null) {
            frameDesc.setDeviceMedium(EnumDeviceCategory.OTHER);
            return;
        }
        frameDesc.setDeviceMedium(desc.getDeviceMedium());
        frameDesc.setManufacturerName(desc.getManufacturerName());
    }

    /**
     * Rebuilds the plugin index with the current thread's context class loader, using the same
     * keying as loadPlugins. The new map is swapped in only after every provider has been
     * initialized.
     */
    private void reloadPlugins() {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        Map<String, IMBusDevicePluginSPI> newPlugins = new HashMap<>();
        ServiceLoader<IMBusDevicePluginSPI> loader = ServiceLoader.load(IMBusDevicePluginSPI.class, classLoader);
        Iterator<IMBusDevicePluginSPI> it = loader.iterator();
        while (it.hasNext()) {
            IMBusDevicePluginSPI plugin = it.next();
            for (IMBusDevicePluginSPI.DeviceFilterMBus filter : plugin.initialize()) {
                String key = filter.getManufacturer().toString();
                HexString version = filter.getVersion();
                if (version != null) {
                    HexString medium = filter.getMedium();
                    if (medium == null) {
                        key = key + version;
                    } else {
                        key = (key + version) + medium;
                    }
                }
                newPlugins.put(key, plugin);
            }
        }
        this.pluginsByKey = newPlugins;
    }

    /**
     * Registers each IMBusDevicePluginSPI provider visible to the given loader under one key per
     * filter returned by initialize(). A filter with no version is keyed by manufacturer alone,
     * and its medium is then ignored; a filter with a version is keyed by manufacturer plus
     * version, plus medium when present. Example: filters (M, V, medium X) and (M, no version)
     * give the keys MVX and M. When two filters produce the same key, the plugin met later
     * replaces the earlier one.
     */
    private void loadPlugins(ClassLoader classLoader) {
        Map<String, IMBusDevicePluginSPI> newPlugins = new HashMap<>();
        ServiceLoader<IMBusDevicePluginSPI> loader = ServiceLoader.load(IMBusDevicePluginSPI.class, classLoader);
        Iterator<IMBusDevicePluginSPI> it = loader.iterator();
        while (it.hasNext()) {
            IMBusDevicePluginSPI plugin = it.next();
            for (IMBusDevicePluginSPI.DeviceFilterMBus filter : plugin.initialize()) {
                String key = filter.getManufacturer().toString();
                HexString version = filter.getVersion();
                if (version != null) {
                    HexString medium = filter.getMedium();
                    if (medium == null) {
                        key = key + version;
                    } else {
                        key = (key + version) + medium;
                    }
                }
                newPlugins.put(key, plugin);
            }
        }
        this.pluginsByKey = newPlugins;
    }

    /**
     * Runs only the status and device-description steps, through the matched plugin or the
     * defaults, and stores the outcome on the frame description; the frame body is not parsed
     * here.
     */
    public final <T extends AbstractFrameDescMBus> void interpretStatusAndDesc(AbstractReadingData<T, ISemanticValue> reading, IInterpretCallable... iInterpretCallableArr) {
        DeviceDesc deviceDesc;
        List<DeviceErrorDesc> statusErrors;
        T frameDesc = reading.getFrameDescription();
        IMBusDevicePluginSPI plugin = findPlugin(frameDesc);
        if (plugin == null) {
            statusErrors = statusInterpreter.interpretStatus(reading, iInterpretCallableArr);
            deviceDesc = this.deviceDescInterpreter.interpretDeviceDesc(reading, iInterpretCallableArr);
        } else {
            statusErrors = plugin.interpretStatus(reading, statusInterpreter, iInterpretCallableArr);
            deviceDesc = plugin.interpretDeviceDesc(reading, this.deviceDescInterpreter, iInterpretCallableArr);
        }
        applyDeviceInfo(frameDesc, deviceDesc, statusErrors);
    }

    /**
     * Returns null before any lookup when the frame lacks an M field or medium byte, or has
     * version 0, so such frames always use the defaults even if a manufacturer-only plugin exists.
     * Otherwise it tries manufacturer plus version plus medium, then manufacturer plus version,
     * then manufacturer alone. For example, a plugin registered only for manufacturer M matches
     * every version and medium of M. A key matches only when the text built here equals the text
     * built at registration.
     */
    private IMBusDevicePluginSPI findPlugin(AbstractFrameDescMBus frameDesc) {
        if (frameDesc.getMField() == null || frameDesc.getMediumByte() == null || frameDesc.getVersion() == 0) {
            return null;
        }
        String mField = HexString.getString(frameDesc.getMField());
        String medium = frameDesc.getMediumByte();
        String version = HexString.getString(frameDesc.getVersion());
        String key = mField + version + medium;
        IMBusDevicePluginSPI plugin = this.pluginsByKey.get(key);
        if (plugin == null) {
            String shortKey = mField + version;
            plugin = this.pluginsByKey.get(shortKey);
            if (plugin == null) {
                plugin = this.pluginsByKey.get(mField);
            }
        }
        return plugin;
    }

    /**
     * Full interpretation: when no plugin matches, the default parser decodes the body before the
     * status and description steps. Returns whether a plugin handled the reading.
     */
    public final <T extends AbstractFrameDescMBus> boolean interpretData2(AbstractReadingData<T, ISemanticValue> reading, byte[] data, int offset, IReadoutDecryptSPI decrypt, IInterpretCallable... callbacks) {
        return interpretDataInternal(reading, data, offset, decrypt, false, callbacks);
    }

    /**
     * Body decoding comes first, so the status and description steps run on the reading it has
     * filled. skipDefault suppresses only the default body parser: a matched plugin's
     * interpretData is always called and receives the default parser to delegate to. The result is
     * true exactly when a plugin was found.
     */
    private <T extends AbstractFrameDescMBus> boolean interpretDataInternal(AbstractReadingData<T, ISemanticValue> reading, byte[] data, int offset, IReadoutDecryptSPI decrypt, boolean skipDefault, IInterpretCallable... callbacks) {
        DeviceDesc deviceDesc;
        List<DeviceErrorDesc> statusErrors;
        boolean hasPlugin;
        T frame = reading.getFrameDescription();
        IMBusDevicePluginSPI plugin = findPlugin(frame);
        if (plugin == null) {
            if (!skipDefault) {
                this.dataInterpreter.interpretData(reading, data, offset, decrypt, callbacks);
            }
            statusErrors = statusInterpreter.interpretStatus(reading, callbacks);
            deviceDesc = this.deviceDescInterpreter.interpretDeviceDesc(reading, callbacks);
            hasPlugin = false;
        } else {
            plugin.interpretData(reading, data, offset, decrypt, this.dataInterpreter, callbacks);
            statusErrors = plugin.interpretStatus(reading, statusInterpreter, callbacks);
            deviceDesc = plugin.interpretDeviceDesc(reading, this.deviceDescInterpreter, callbacks);
            hasPlugin = true;
        }
        applyDeviceInfo(frame, deviceDesc, statusErrors);
        return hasPlugin;
    }

    /**
     * Decodes the extended link layer from offset for the given CI value, using the plugin or
     * FrameParser.parseHeader. Returns whatever int the chosen interpreter reports.
     */
    public final <T extends AbstractFrameDescMBusRadio> int interpretExtendedLinkLayer2(AbstractReadingData<T, ISemanticValue> reading, byte[] data, int offset, int ci, IReadoutDecryptSPI decrypt) {
        IMBusDevicePluginSPI plugin = findPlugin(reading.getFrameDescription());
        if (plugin == null) {
            return this.linkLayerInterpreter.interpretExtendedLinkLayer(reading, data, offset, ci, decrypt);
        }
        return plugin.interpretExtendedLinkLayer(reading, data, offset, ci, decrypt, this.linkLayerInterpreter);
    }

    /**
     * Same path as interpretData2 with skipDefault set. A matched plugin still decodes the body,
     * but without a plugin only status and description are computed.
     */
    public final <T extends AbstractFrameDescMBus> boolean interpretDataOnly(AbstractReadingData<T, ISemanticValue> reading, byte[] data, int offset, IReadoutDecryptSPI decrypt, IInterpretCallable... callbacks) {
        return interpretDataInternal(reading, data, offset, decrypt, true, callbacks);
    }

    private int pluginCount() {
        return this.pluginsByKey.size();
    }

    public final class DefaultDeviceDescInterpreter implements IDevicePluginSPI.IDefaultDeviceDescInterpreter<AbstractFrameDescMBus, ISemanticValue> {
        private DevicePluginRegistry registry;

        @Override // com.bridetra.metering.izar.module.readout.api.v1r0.plugin.IDevicePluginSPI.IDefaultDeviceDescInterpreter
        public final <F extends AbstractFrameDescMBus> DeviceDesc interpretDeviceDesc(AbstractReadingData<F, ISemanticValue> abstractReadingData, IInterpretCallable... iInterpretCallableArr) {
            AbstractFrameDescMBus abstractFrameDescMBus = abstractReadingData.getFrameDescription();
            // The frame's medium byte string is looked up directly in the map; an unknown or null
            // value yields OTHER.
            EnumDeviceCategory medium = this.registry.categoryByMedium.get(abstractFrameDescMBus.getMediumByte());
            DeviceDesc deviceDesc = new DeviceDesc();
            if (medium == null) {
                medium = EnumDeviceCategory.OTHER;
            }
            deviceDesc.setDeviceMedium(medium);
            deviceDesc.setManufacturerName(abstractFrameDescMBus.getManufacturerName());
            return deviceDesc;
        }

        public DefaultDeviceDescInterpreter() {
            this.registry = DevicePluginRegistry.this;
        }
    }

    /**
     * Default body decoder. It hands the data from pos onward to FrameParser, which fills the
     * given reading in place, and returns that same reading.
     */
    public static final class DefaultDataInterpreter implements IDevicePluginSPI.IDefaultDataInterpreter<AbstractFrameDescMBus, ISemanticValue> {
        @Override // com.bridetra.metering.izar.module.readout.api.v1r0.plugin.IDevicePluginSPI.IDefaultDataInterpreter
        public final <F extends AbstractFrameDescMBus> AbstractReadingData<F, ISemanticValue> interpretData(AbstractReadingData<F, ISemanticValue> abstractReadingData, byte[] data, int pos, IReadoutDecryptSPI iReadoutDecryptSPI, IInterpretCallable... iInterpretCallableArr) {
            FrameParser.INSTANCE.parseBody(data, pos, abstractReadingData, abstractReadingData.getFrameDescription(), iReadoutDecryptSPI, iInterpretCallableArr);
            return abstractReadingData;
        }
    }

    public static final class DefaultExtendedLinkLayerInterpreter implements IMBusDevicePluginSPI.IDefaultExtendedLinkLayerInterpreter<ISemanticValue> {
        @Override // com.bridetra.metering.izar.module.readout.api.v1r0.plugin.IMBusDevicePluginSPI.IDefaultExtendedLinkLayerInterpreter
        public final <F extends AbstractFrameDescMBus> int interpretExtendedLinkLayer(AbstractReadingData<F, ISemanticValue> abstractReadingData, byte[] data, int pos, int ci, IReadoutDecryptSPI iReadoutDecryptSPI) {
            return FrameParser.INSTANCE.parseHeader(abstractReadingData, data, pos, ci, iReadoutDecryptSPI);
        }
    }

    /**
     * Default status step. The descriptions come from the shared ReadingErrorDescriber singleton,
     * so they depend on whatever mappings the static configure methods last stored there.
     */
    public static final class DefaultStatusInterpreter implements IDevicePluginSPI.IDefaultStatusInterpreter<AbstractFrameDescMBus, ISemanticValue> {
        @Override // com.bridetra.metering.izar.module.readout.api.v1r0.plugin.IDevicePluginSPI.IDefaultStatusInterpreter
        public final <F extends AbstractFrameDescMBus> List<DeviceErrorDesc> interpretStatus(AbstractReadingData<F, ISemanticValue> abstractReadingData, IInterpretCallable... iInterpretCallableArr) {
            return ReadingErrorDescriber.INSTANCE.describeErrors(abstractReadingData);
        }

        /**
         * Stores the status mappings on the process-wide describer, which affects every later
         * default status interpretation.
         */
        public static void configureStatus(StatusMappings statusMappings) {
            ReadingErrorDescriber.INSTANCE.setStatusDefinitions(statusMappings);
        }

        public static void configureDefinitions(DeviceDefinitions deviceDefinitions) {
            ReadingErrorDescriber.INSTANCE.setDeviceDefinitions(deviceDefinitions);
        }
    }
}
