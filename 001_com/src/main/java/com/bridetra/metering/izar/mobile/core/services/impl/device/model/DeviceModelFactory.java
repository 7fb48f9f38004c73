/*
 * Builds initialised device models for device modules. init passes the requested modules to the
 * resource loader, and createDeviceModel (or the private test helper) runs buildDeviceModel and
 * then applies user rights to the result. buildDeviceModel takes the module, RAM data names and UI
 * prefixes from the runtime data and loads the model resource found at that module's path. It then
 * passes one DeviceModelImpl through a fixed sequence of singleton loaders, initialisers, a linker
 * and injectors. The factory keeps no state of its own beyond its singleton instance and delegates
 * all the work.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.model;

import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.DeviceModelImpl;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.DeviceRuntimeDataImpl;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.DeviceStaticDataImpl;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.initialisation.BootstrapLoader;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.initialisation.DeviceModelInitialiser;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.initialisation.DeviceModelInitialiser2;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.initialisation.DeviceModelInjector;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.initialisation.DeviceModelResourceLoader;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.initialisation.MethodCacheCreationUtil;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.initialisation.ParameterLinker;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.initialisation.RamInitialiser;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.initialisation.UserRightsInitializer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumProtocolLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.iface.device.EnumDeviceModule;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.EnumUserRole;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.UserGroup;
import com.bridetra.metering.izar.module.internal.iface.device.exception.DeviceServiceInitialisationException;
import com.bridetra.metering.izar.module.internal.iface.device.identification.IDeviceRuntimeData;
import com.bridetra.metering.izar.module.internal.iface.device.iface.IDeviceModelCreationService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reachable only through INSTANCE, because the sole constructor is private.
 */
public class  DeviceModelFactory implements IDeviceModelCreationService
{
	/**
	 * SLF4J Logger for this class.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(DeviceModelFactory.class);
	
    /**
     * Singleton instance.
     */
    public static final DeviceModelFactory INSTANCE = new DeviceModelFactory();
    
    /**
     * Private constructor.
     */
    private DeviceModelFactory()
    {
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void init(EnumDeviceModule... enumDeviceModules)
    {
        // The varargs array is forwarded unchanged, so a call with no arguments passes an empty
        // array rather than null.
        DeviceModelResourceLoader.INSTANCE.loadModels(enumDeviceModules);
    }
    
    /**
     * Creates a device model for a fixed test device of the given module.
     */
    private IDeviceModel createTestDeviceModel(EnumDeviceModule module, UserGroup group, EnumUserRole role)
        throws DeviceServiceInitialisationException
    {
        // Static data is built from fixed placeholder values for the given module. Only the last
        // argument varies: it is true when a role is supplied and false when role is null.
        DeviceStaticDataImpl staticData = new DeviceStaticDataImpl(255, null,  new HexString(new int[]{0xff, 0xff}), 255, 255, 255, "Test device", "com.example.test", "test", "ZZZ", module, null, EnumProtocolLayer.HY_GROUP_IRDA, null, false, null, null, role != null);
        
        DeviceRuntimeDataImpl runtimeData = new DeviceRuntimeDataImpl();
        // The group is stored on the runtime data before the build, and the same group is later
        // passed to applyUserRights.
        runtimeData.setAvailableUserGroup(group);
        runtimeData.setStaticData(staticData);
        
        // buildDeviceModel already stores runtimeData on the model, so this path makes no separate
        // setDeviceRuntimeData call.
        DeviceModelImpl model = buildDeviceModel(runtimeData);
        // Rights are applied only after every initialisation step has finished on the model.
        UserRightsInitializer.INSTANCE.applyUserRights(model, group, role);
        
        return model;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IDeviceModel createDeviceModel(IDeviceRuntimeData<? extends IApplicationLayer, ?> deviceRuntimeData)
        throws DeviceServiceInitialisationException
    {
        DeviceModelImpl deviceModel = buildDeviceModel(deviceRuntimeData);
        deviceModel.setDeviceRuntimeData(deviceRuntimeData);
        // Both the group and the role are read from the caller's runtime data, not passed in
        // separately.
        UserRightsInitializer.INSTANCE.applyUserRights(deviceModel, deviceRuntimeData.getAvailableUserGroup(), deviceRuntimeData.getUserRole());
        return deviceModel;
    }

	/**
	 * Builds and initialises the device model for the given runtime data.
	 *
	 * @param deviceRuntimeData the runtime data of the device
	 * @return the initialised device model
	 * @throws DeviceServiceInitialisationException if the model cannot be initialised
	 */
	private static DeviceModelImpl buildDeviceModel(IDeviceRuntimeData<?, ?> deviceRuntimeData) throws DeviceServiceInitialisationException
	{
		// getStaticData() is dereferenced three times here, so runtime data without static data
		// fails at this point with a NullPointerException.
		final EnumDeviceModule enumDeviceModule = deviceRuntimeData.getStaticData().getEnumDeviceModule();
		final List<String> ramDataNames = deviceRuntimeData.getStaticData().getRamDataNames();
		final String uiScreenPrefix = deviceRuntimeData.getStaticData().getUiScreenPrefix();
		final String runtimeUiPrefix = deviceRuntimeData.getRuntimeUiPrefix();
		// The resource location is chosen by module alone; the runtime data's other fields do not
		// affect which model file is loaded.
		final String modelPath = DeviceModelResourceLoader.INSTANCE.getModelPath(enumDeviceModule);
		
		final DeviceModelImpl deviceModel = new DeviceModelImpl();
		
		// Register enum module
		deviceModel.setDeviceModule(enumDeviceModule);
		// The runtime data is attached to the model before any loading step runs.
		deviceModel.setDeviceRuntimeData(deviceRuntimeData);
		
		// Load and initialise the model
		LOGGER.info("Loading modelPath {}", modelPath);
		// Every step below mutates this same deviceModel instance in the order written.
		DeviceModelResourceLoader.INSTANCE.loadDeviceModel(deviceModel, modelPath);
		DeviceModelInitialiser.INSTANCE.loadEnumClasses(deviceModel);
		DeviceModelInitialiser.INSTANCE.loadAnnotations(deviceModel);
		DeviceModelInitialiser.INSTANCE.loadRamData(deviceModel);
		DeviceModelInitialiser.INSTANCE.loadSimpleValues(deviceModel);
		// RAM device data is loaded by the names listed in the static data, after the model's own
		// RAM data has been loaded.
		RamInitialiser.INSTANCE.loadDeviceData(deviceModel, ramDataNames);
		// A UI definition is selected from the static and runtime prefixes, and loadUi runs only
		// after that selection.
		DeviceModelInitialiser2.INSTANCE.selectUIDefinition(deviceModel, uiScreenPrefix, runtimeUiPrefix);
		DeviceModelInitialiser2.INSTANCE.loadUi(deviceModel);
		
		// Parameters are linked once data and UI are both loaded, and before operations are
		// registered and parameters bound.
		ParameterLinker.INSTANCE.linkParameters(deviceModel);
		
		// Load operations
		DeviceModelInitialiser.INSTANCE.registerDefaultOperations(deviceModel);
		DeviceModelInitialiser.INSTANCE.registerOperations(deviceModel);
		DeviceModelInitialiser.INSTANCE.bindParameters(deviceModel);
		// The command listener is registered after operations and parameter bindings are in place.
		RamInitialiser.INSTANCE.registerCommandListener(deviceModel);
		
		// Perform dependency injection:
		// 1. The MethodCache
		// 2. Then all the other beans
		MethodCacheCreationUtil.INSTANCE.registerAnnotatedMethods(deviceModel);
		// Bootstrap loading and object injection follow the method cache registration, as the
		// comment above requires.
		BootstrapLoader.INSTANCE.loadBootstrap(deviceModel);
		BootstrapLoader.INSTANCE.injectObjects(deviceModel);
		DeviceModelInjector.INSTANCE.injectDependencies(deviceModel);
		
		// User rights are not applied here; each caller applies them to the returned model.
		return deviceModel;
	}
}
