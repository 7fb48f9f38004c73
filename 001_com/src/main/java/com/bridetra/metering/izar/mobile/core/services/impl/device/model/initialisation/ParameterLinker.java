/*
 * Links the runtime model using the static device service description. A map from unique id to
 * runtime parameter value is built from every tab and subgroup of the runtime screen. Each static
 * parameter, whether a service or a default parameter, is then resolved through it by the key
 * "defaultGroupName.defaultParameter". Listener relations from static context parameters are
 * copied into the runtime parameters' listenedBy lists, and RAM read and write positions are
 * resolved by name in the RAM cache and added to the runtime parameters. Static entries with blank
 * names or no runtime counterpart are skipped.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.model.initialisation;

import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.DeviceModelImpl;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.IDeviceModelInternal;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IContext;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IContextParameter;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDefaultParameterGroup;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDeviceService;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IParameter;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IRAMPosition;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IService;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.impl.DeviceModelPackageImpl;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRAMValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRamCache;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.IScreen;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.ISubGroup;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.ITab;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

/**
 * This class links parameters, default parameters and ram positions automatically within the non dynamic, static, model. 
 */
@SuppressWarnings("restriction")
public class ParameterLinker {

    private static final Logger logger = LoggerFactory.getLogger(ParameterLinker.class);

    /**
     * Only static methods are offered; the constructor is private and INSTANCE is the single
     * object.
     */
    private ParameterLinker() {
        // nothing to do
    }

    /**
     * Method to trigger the linking procedure
     * 
     * @param deviceModel
     */
    public static void linkParameters(final DeviceModelImpl deviceModel) {
        //get all service parameters, default parameters
        final Map<String, IParameterValue> parameterMap = new HashMap<>();

        //add all parameters of the UI to the map
        IScreen runtimeScreen = deviceModel.getRuntimeUiScreen();
        // Keys are enum unique ids, compared below with keys built as group name, dot, default
        // parameter name. Only runtime parameters whose unique id has exactly that form get
        // linked, and a repeated id keeps the last parameter found.
        for (ITab tab : runtimeScreen.getTabs()) {
            for (ISubGroup group : tab.getSubGroups()) {
                for (IParameterValue parameterValue : group.getParameters()) {
                    parameterMap.put(parameterValue.getEnum().getUniqueId(), parameterValue);
                }
            }
        }

        // Both steps only read the map, so their order does not matter to each other; the map must
        // be complete first.
        linkServiceListeners(deviceModel, parameterMap);
        linkRamValues(deviceModel, parameterMap);
    }

    /**
     * Links listeners on the cache parameters with the given map of known parameters.
     * 
     * @param deviceModel
     * @param parameterMap
     */
    private static void linkServiceListeners(final IDeviceModelInternal deviceModel, final Map<String, IParameterValue> parameterMap) {

        // Services and default groups are both walked, so a parameter listed in both places is
        // processed twice.
        final IDeviceService deviceService = deviceModel.getStaticDeviceModel().getDeviceService();
        //gather all parameters
        for (final IService service : deviceService.getService()) {
            // Services that are not parameters return immediately in the callee.
            linkParameterListeners(parameterMap, service);
        }
        //gather default parameters
        for (final IDefaultParameterGroup defaultGroup : deviceService.getDefaultParameters()) {
            for (final IParameter defaultParameter : defaultGroup.getParameters()) {
                linkParameterListeners(parameterMap, defaultParameter);
            }
        }
    }

    /**
     * Link the listeners for a parameter, if this parameter is not a parameter the method returns.
     * 
     * @param parameterMap
     * @param service
     */
    private static void linkParameterListeners(final Map<String, IParameterValue> parameterMap, final IService service) {
        //filter for parameters
        if (service instanceof IParameter) {
            final IParameter staticParameter = (IParameter) service;

            // isAnyBlank treats null, empty and whitespace-only strings as blank; for example,
            // group "Main" with default parameter " " is skipped with an error log.
            if (staticParameter.getDefaultGroup() == null || StringUtils.isAnyBlank(staticParameter.getDefaultGroup().getName(), staticParameter.getDefaultParameter())) {
                logger.error("Skipping parameter {} which has either no default group or default name", staticParameter.getName());
                return;
            }
            //determine the name of the parameter
            final String name = staticParameter.getDefaultGroup().getName() + '.' + staticParameter.getDefaultParameter();
            // For example, group "Main" and default parameter "Volume" give the key "Main.Volume".
            final IParameterValue listenerParameter = parameterMap.get(name);
            if (listenerParameter == null) {
                logger.debug("Parameter {} is unknown.", name);
                return;
            }

            // Only contexts that are EMF instances of ContextParameter are handled, and others are
            // ignored. Each one is resolved to its runtime value, which is added to the listenedBy
            // list of this parameter's runtime value.
            for (final IContext context : staticParameter.getListenedBy()) {
                if (DeviceModelPackageImpl.eINSTANCE.getContextParameter().isInstance(context)) {
                    final IContextParameter contextParameter = (IContextParameter) context;
                    if (contextParameter.getDefaultGroup() == null || StringUtils.isAnyBlank(contextParameter.getDefaultGroup().getName(), contextParameter.getDefaultParameter())) {
                        logger.error("Skipping parameter {} which has either no default group or default name", contextParameter.getName());
                        continue;
                    }
                    final String defaultParameterName = contextParameter.getDefaultGroup().getName() + '.' + contextParameter.getDefaultParameter();
                    final IParameterValue defaultParameter = parameterMap.get(defaultParameterName);
                    if (defaultParameter == null) {
                        logger.debug("Listener {} on parameter {} is unknown", defaultParameterName, name);
                        continue;
                    }

                    // The contains check keeps listenedBy free of duplicates when the same static
                    // parameter is reached both as a service and as a default parameter.
                    if (!listenerParameter.getListenedBy().contains(defaultParameter)) {
                        listenerParameter.getListenedBy().add(defaultParameter);
                    }
                }
            }
        }
    }

    /**
     * Links the ram positions from the model with ParameterValues in map.
     * 
     * @param deviceModel
     * @param parameterMap
     */
    private static void linkRamValues(final DeviceModelImpl deviceModel, final Map<String, IParameterValue> parameterMap) {
        final IDeviceService deviceService = deviceModel.getStaticDeviceModel().getDeviceService();
        // RAM positions are resolved through this cache's name map, so the cache must already be
        // filled before linking.
        final IRamCache ramCache = deviceModel.getRamCache();

        //gather all parameters
        for (IService service : deviceService.getService()) {
            linkRamPositions(ramCache, service, parameterMap);
        }
        //gather default parameters
        for (IDefaultParameterGroup defaultGroup : deviceService.getDefaultParameters()) {
            for (IParameter defaultParameter : defaultGroup.getParameters()) {
                linkRamPositions(ramCache, defaultParameter, parameterMap);
            }
        }
    }

    /**
     * Linking the ram positions of the given service, if it is a parameter from the model
     * 
     * @param ramCache
     * @param service
     * @param parameterMap
     */
    private static void linkRamPositions(final IRamCache ramCache, final IService service, final Map<String, IParameterValue> parameterMap) {
        // The parameter test here uses the EMF metaclass from the device model package rather than
        // instanceof.
        if (DeviceModelPackageImpl.eINSTANCE.getParameter().isInstance(service)) {
            final IParameter staticParameter = (IParameter) service;

            if (staticParameter.getDefaultGroup() == null || StringUtils.isAnyBlank(staticParameter.getDefaultGroup().getName(), staticParameter.getDefaultParameter())) {
                logger.error("Parameter with old name {} has no default group and/or name", staticParameter.getName());
                return;
            }

            final String name = staticParameter.getDefaultGroup().getName() + '.' + staticParameter.getDefaultParameter();

            // A static parameter without a runtime counterpart is skipped silently, unlike in
            // listener linking, where a debug entry is logged.
            final IParameterValue dynamicParameter = parameterMap.get(name);
            if (dynamicParameter == null) {
                return;
            }

            if (service instanceof IParameter) {
                //add  all reads
                final List<IRAMPosition> reads = ((IParameter) service).getReadsRam();
                final List<IRAMPosition> writes = ((IParameter) service).getWritesRam();

                for (IRAMPosition position : reads) {
                    // Positions are matched to cached RAM values by name; a name absent from the
                    // cache is skipped without a log entry.
                    final IRAMValue ramValue = ramCache.getNameCache().get(position.getName());
                    if (ramValue == null) {
                        continue;
                    }
                    dynamicParameter.getReadsRam().add(ramValue);
                }

                //add all writes
                for (IRAMPosition position : writes) {
                    final IRAMValue ramValue = ramCache.getNameCache().get(position.getName());
                    if (ramValue == null) {
                        continue;
                    }
                    dynamicParameter.getWritesRam().add(ramValue);
                }
            }
        }
    }
    
    /**
     * Shared instance; every method is static, so it holds no state.
     */
    public static final ParameterLinker INSTANCE = new ParameterLinker();
}
