package com.bridetra.metering.izar.module.readout.impl.java.lora;

import com.bridetra.metering.izar.module.common.api.v1r0.common.EnumDeviceCategory;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.DeviceErrorDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescLora;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.DeviceDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretCallable;
import com.bridetra.metering.izar.module.readout.api.v1r0.plugin.IDevicePluginSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.plugin.ILoraDevicePluginSPI;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * Dispatcher for functions responsible for parsing of LoRa telegrams.
 * 
 *
 */
public final class LoraPluginDispatcher {

    /**
     * The singleton instance
     */
    public static final LoraPluginDispatcher INSTANCE = new LoraPluginDispatcher();

    /**
     * Default interpreters for status, device description and data, used when no plugin matches
     * and handed to the plugins as fallback.
     */
    private final DefaultStatusInterpreter defaultStatusInterpreter = new DefaultStatusInterpreter();
    /**
     * Single shared instances, reused for every frame and handed to plugins as fallbacks.
     */
    private final DefaultDeviceDescInterpreter defaultDeviceDescInterpreter = new DefaultDeviceDescInterpreter();
    private final DefaultDataInterpreter defaultDataInterpreter = new DefaultDataInterpreter();

    /**
     * Maps manufacturer to plugin.
     */
    private Map<String, ILoraDevicePluginSPI> pluginMap = new HashMap<>();

    /**
     * Creates a new instance of {@link LoraPluginDispatcher}.
     */
    private LoraPluginDispatcher() {
        // Plugins are loaded once, with the context class loader of the thread that first
        // initializes this class.
        loadPlugins(Thread.currentThread().getContextClassLoader());

    }

    /**
     * Reloads the plugins with the current thread's context class loader.
     */
    private void reloadPlugins() {

        // Uses the class loader of the calling thread, not the one used at construction.
        final ClassLoader classLoader;
        classLoader = Thread.currentThread().getContextClassLoader();

        /*
         * map to build - will set it at the end only
         */
        final Map<String, ILoraDevicePluginSPI> newPluginMap = new HashMap<String, ILoraDevicePluginSPI>();

        /*
         * loop on service providers
         */
        for (final Iterator<ILoraDevicePluginSPI> iterPlugins = ServiceLoader.load(ILoraDevicePluginSPI.class, classLoader).iterator(); iterPlugins.hasNext();) {
            final ILoraDevicePluginSPI plugin = iterPlugins.next();

            // A plugin is mapped under every manufacturer its filters name. For a duplicate
            // manufacturer, the plugin loaded last replaces the earlier one. A plugin returning no
            // filters is never reachable.
            for (final ILoraDevicePluginSPI.DeviceFilterLora df : plugin.initialize()) {
                newPluginMap.put(df.getManufacturer(), plugin);

            }
        }

        // The map is filled completely and then swapped in with one assignment, so lookups see
        // either the old map or the full new one.
        pluginMap = newPluginMap;

    }

    /**
     * Loads the plugins with the given class loader and maps each manufacturer to its plugin.
     * 
     * @param classLoader
     * the class loader to load the plugins with
     */
    private void loadPlugins(ClassLoader classLoader) {
        /*
         * map to build - will set it at the end only
         */
        final Map<String, ILoraDevicePluginSPI> newPluginMap = new HashMap<String, ILoraDevicePluginSPI>();

        /*
         * loop on service providers
         */
        for (final Iterator<ILoraDevicePluginSPI> iterPlugins = ServiceLoader.load(ILoraDevicePluginSPI.class, classLoader).iterator(); iterPlugins.hasNext();) {
            final ILoraDevicePluginSPI plugin = iterPlugins.next();
            // map every manufacturer of the plugin's device filters to the plugin
            for (final ILoraDevicePluginSPI.DeviceFilterLora df : plugin.initialize()) {
                newPluginMap.put(df.getManufacturer(), plugin);
            }
        }
        pluginMap = newPluginMap;

    }

    /**
     * call interpret head functions
     *
     * @param data
     * reading data
     * @param telegram
     * raw frame bytes
     * @param callables
     * callbacks that may modify the parsing process
     */
    public final <T extends AbstractFrameDescLora> void interpretHeadData(final AbstractReadingData<T, ISemanticValue> data, final byte[] telegram,
                                                                          final IInterpretCallable... callables) {

        final AbstractFrameDescLora frameDescLora = data.getFrameDescription();

        List<DeviceErrorDesc> errDescList;
        DeviceDesc deviceDesc;
        final ILoraDevicePluginSPI foundPlugin;

        // In the plugin path, postHeadParsing runs after the status and before the device
        // description, so the device description can see its changes. The raw frame is passed from
        // offset 0.
        if ((foundPlugin = findPlugin(frameDescLora)) == null) {
            errDescList = defaultStatusInterpreter.interpretStatus(data, callables);
            deviceDesc = defaultDeviceDescInterpreter.interpretDeviceDesc(data, callables);
        } else {
            errDescList = foundPlugin.interpretStatus(data, defaultStatusInterpreter, callables);
            foundPlugin.postHeadParsing(data, telegram, 0, callables);
            deviceDesc = foundPlugin.interpretDeviceDesc(data, defaultDeviceDescInterpreter, callables);
        }
        // store the error descriptions
        frameDescLora.setErrorDescs(errDescList);

        // With no device description, only the medium is set. The manufacturer name from the
        // manufacturer lookup is kept. A plugin's description overwrites that name, even with
        // null.
        if (deviceDesc == null) {
            // not found - use default values
            frameDescLora.setDeviceMedium(EnumDeviceCategory.OTHER); // unknown device category or unspecified
        } else {
            // use values specified in plugin
            frameDescLora.setDeviceMedium(deviceDesc.getDeviceMedium());
            frameDescLora.setManufacturerName(deviceDesc.getManufacturerName());
        }

    }

    /**
     * call interpret full functions
     * 
     * @param data
     * reading data
     * @param telegram
     * the (decrypted) payload bytes
     * @param decryptSPI
     * the decryptor, may be <code>null</code>
     * @param callables
     * callbacks that may modify the parsing process
     * @return <code>true</code> if a plugin interpreted the data
     */
    public final <T extends AbstractFrameDescLora> boolean interpretFullData(final AbstractReadingData<T, ISemanticValue> data, final byte[] telegram,
                                                                             final IReadoutDecryptSPI decryptSPI,
                                                                             final IInterpretCallable... callables) {
        final AbstractFrameDescLora frameDescLora = data.getFrameDescription();
        List<DeviceErrorDesc> errDescList;
        DeviceDesc deviceDesc;

        final ILoraDevicePluginSPI foundPlugin;

        boolean foundInterpreter = false;

        // The default interpreters run here but the method still returns false, so only a plugin
        // match counts as interpreted.
        if ((foundPlugin = findPlugin(frameDescLora)) == null) {
            // default interpretation
            defaultDataInterpreter.interpretData(data, telegram, 0, decryptSPI, callables);
            errDescList = defaultStatusInterpreter.interpretStatus(data, callables);
            deviceDesc = defaultDeviceDescInterpreter.interpretDeviceDesc(data, callables);
        } else {
            // plugin interpretation
            foundInterpreter = true;
            // The payload starts at offset 0. The data is interpreted before the status and device
            // description are read.
            foundPlugin.interpretData(data, telegram, 0, decryptSPI, defaultDataInterpreter, callables);
            errDescList = foundPlugin.interpretStatus(data, defaultStatusInterpreter, callables);

            deviceDesc = foundPlugin.interpretDeviceDesc(data, defaultDeviceDescInterpreter, callables);
        }
        // store the error descriptions
        frameDescLora.setErrorDescs(errDescList);

        if (deviceDesc == null) {
            // not found - use default values
            frameDescLora.setDeviceMedium(EnumDeviceCategory.OTHER); // unknown device category or unspecified
        } else {
            // use values specified in plugin
            frameDescLora.setDeviceMedium(deviceDesc.getDeviceMedium());
            frameDescLora.setManufacturerName(deviceDesc.getManufacturerName());
        }
        return foundInterpreter;
    }

    /**
     * Finds the plugin for the given frame description.
     * 
     * @param eui64FrameDesc
     * the frame description to find the plugin for
     * @return
     * the plugin, or <code>null</code> if there is no suitable plugin
     */
    private ILoraDevicePluginSPI findPlugin(final AbstractFrameDescLora eui64FrameDesc) {

        // Exact lookup by manufacturer code. Returns null when no plugin registered that code.
        final String manufacturerCode = eui64FrameDesc.getManufacturerCode();
        return pluginMap.get(manufacturerCode);

    }

    /**
     * Default status interpreter, returns an empty list.
     * 
     *
     */
    public static final class DefaultStatusInterpreter implements IDevicePluginSPI.IDefaultStatusInterpreter<AbstractFrameDescLora, ISemanticValue> {

        /**
         * Returns a new list on every call, so error lists are never shared between frames.
         */
        @Override
        public final <F extends AbstractFrameDescLora> List<DeviceErrorDesc> interpretStatus(AbstractReadingData<F, ISemanticValue> data,
                                                                                       IInterpretCallable... callables) {
            // dummy for default - to be overridden
            return new LinkedList<DeviceErrorDesc>();
        }

    }

    /**
     * returns null if no default value is provided - unknown
     * 
     *
     */
    public static final class DefaultDeviceDescInterpreter implements IDevicePluginSPI.IDefaultDeviceDescInterpreter<AbstractFrameDescLora, ISemanticValue> {

        @Override
        public final <F extends AbstractFrameDescLora> DeviceDesc interpretDeviceDesc(AbstractReadingData<F, ISemanticValue> data,
                                                                                IInterpretCallable... callables) {
            // Null makes the dispatcher set the medium to OTHER and keep the manufacturer name.
            return null;
        }

    }

    /**
     * DefaultDataInterpreter only returns the data object.
     * 
     *
     */
    public static final class DefaultDataInterpreter implements IDevicePluginSPI.IDefaultDataInterpreter<AbstractFrameDescLora, ISemanticValue> {

        /**
         * default data interpreter that simply returns the given data without interpretation
         * 
         * @param data
         * the reading data
         * @return the input data provided
         */
        @Override
        public final <F extends AbstractFrameDescLora> AbstractReadingData<F, ISemanticValue> interpretData(AbstractReadingData<F, ISemanticValue> data,
                                                                                                      byte[] data2, int frameOffset,
                                                                                                      IReadoutDecryptSPI decryptSPI,
                                                                                                      IInterpretCallable... callables) {
            // The payload bytes are ignored, and the data is returned unchanged.
            return data;
        }

    }

    /**
     * Gets the number of plugins.
     * 
     * @return the number of plugins
     */
    private int pluginCount() {
        // Counts manufacturer entries, not distinct plugins. A plugin registered for several
        // manufacturers is counted once per manufacturer.
        return pluginMap.size();
    }

}
