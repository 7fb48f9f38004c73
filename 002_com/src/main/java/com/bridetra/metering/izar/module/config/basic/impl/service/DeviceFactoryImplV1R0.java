/*
 * Builds configurable device handles from scan results. The scan result is cast to
 * DeviceDataSource and turned into a runtime descriptor. If that descriptor has an identity, a
 * ModelAccessor is loaded from the device module's model path and filled by a fixed chain of
 * assembler, binder, linker and injector calls. The accessor is then wrapped in a DeviceHandleImpl
 * together with an identification, and the advanced settings are applied to it. Without an
 * identity, no handle is built, a reserved application layer is released and null is returned.
 */
package com.bridetra.metering.izar.module.config.basic.impl.service;

import com.bridetra.metering.izar.mobile.core.services.impl.device.interpreter.DeviceIdentifier;
import com.bridetra.metering.izar.mobile.core.services.impl.device.matcher.DeviceMatcherService;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.DeviceMetaDataFactory;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.DeviceModulesHelper;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.base.DeviceInfo;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.runtime.ModelAccessor;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.wiring.DeviceInjector;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.wiring.DeviceModelLoader;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.wiring.ModelAssembler;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.wiring.ModelBinder;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.wiring.ModelLinker;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.wiring.ModelNameBinder;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.wiring.ModelSerialBinder;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.wiring.ParameterMethodBinder;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumConnectionServiceStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IScanResult;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.IzarDeviceConfigService;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.common.ConfigurationSettingsAdv;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.IDeviceHandle;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.service.IDeviceFactorySPI;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.devicedata.IDeviceIdentification;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceRuntimeException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;
import com.bridetra.metering.izar.module.config.basic.impl.BasicConfigInitializer;
import com.bridetra.metering.izar.module.config.basic.impl.device.DeviceHandleImpl;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceModule;
import com.bridetra.metering.izar.module.internal.iface.device.descriptor.DeviceDescriptor;
import com.bridetra.metering.izar.module.internal.iface.device.descriptor.DeviceMetadata;
import com.bridetra.metering.izar.module.internal.iface.device.exception.DeviceCreationException;
import com.bridetra.metering.izar.module.internal.units.format.DeviceDataSource;

public class DeviceFactoryImplV1R0 implements IDeviceFactorySPI {

	/**
	 * Constructor
	 */
	public DeviceFactoryImplV1R0() {
		// Every instance runs the shared basic-config initialization before any scan result is
		// handled.
		BasicConfigInitializer.INSTANCE.initialize();
	}

	@Override
	public IDeviceHandle createDeviceHandle(final IScanResult scanResult) {
		ConfigurationSettingsAdv configurationSettingsAdvanced = new ConfigurationSettingsAdv();
		// Delegates with a freshly constructed ConfigurationSettingsAdv, so the handle receives
		// whatever values that object holds by default when setConfiguration runs.
		return createDeviceHandle(scanResult, configurationSettingsAdvanced);
	}

	@Override
	public boolean isDeviceConfigurable(final IScanResult scanResult) {
		boolean deviceConfigurable = false;
		// The cast requires the IScanResult to be a DeviceDataSource; any other implementation
		// throws ClassCastException here, and the same holds in createDeviceHandle.
		final DeviceDataSource deviceDataSource = (DeviceDataSource) scanResult;
		final DeviceInfo deviceInfo = DeviceMatcherService.INSTANCE.searchDeviceProperties(deviceDataSource);
		// The result is true exactly when the matcher returns a non-null DeviceInfo; the info
		// itself is not kept.
		if (deviceInfo != null) {
			deviceConfigurable = true;
		}
		return deviceConfigurable;
	}

	@Override
	public IDeviceHandle createDeviceHandle(final IScanResult scanResult, final ConfigurationSettingsAdv settings) {
		// Stays null unless the identity branch runs, so callers must handle a null handle.
		IDeviceHandle deviceHandle = null;
		final DeviceDataSource deviceDataSource = (DeviceDataSource) scanResult;

		// temporary communication settings
		final ConfigurationCommunicationSettings configurationCommunicationSettings = new ConfigurationCommunicationSettings();
		// The descriptor is built with a new ConfigurationCommunicationSettings, not from the
		// caller's settings; those settings are used only later in setConfiguration.
		final DeviceDescriptor drd = DeviceMetaDataFactory.INSTANCE.createDeviceRuntimeData(deviceDataSource, configurationCommunicationSettings);

		IDeviceIdentification deviceIdentifier = null;

		if (drd.getIdentity() != null) {
			final ModelAccessor accessor;
			try {
				final DeviceMetadata deviceStaticData = drd.getIdentity();
				if (deviceStaticData == null) {
					throw new NullPointerException("deviceStaticData");
				}
				final DeviceModule deviceModule = deviceStaticData.getSupportedDevice();
				final String deviceName = deviceStaticData.getDeviceName();
				final String serialNumber = deviceStaticData.getSerialNumber();
				// A null module throws NullPointerException, which the catch below does not wrap
				// because it handles only DeviceCreationException.
				if (deviceModule == null) {
					throw new NullPointerException("deviceModule");
				}
				final String modelPath = DeviceModelLoader.getModelPath(deviceModule);
				accessor = new ModelAccessor();
				accessor.setDeviceModule(deviceModule);
				DeviceModulesHelper.LOG.info("Loading modelPath {}", modelPath);
				// The model is loaded before the enum classes are resolved, and the package name
				// for that lookup is read back from the accessor's module.
				DeviceModelLoader.loadModel(accessor, modelPath);

				// resolve the device specific enum classes
				final String packageName = accessor.getDeviceModule().packageName;
				// RAM variables and parameters use findEnumClass with the flag true, while
				// displayed names use findClass with false and Enum as the expected type; all
				// three are stored in the accessor before the assemble calls.
				final Class ramVariablesClass = ModelAssembler.findEnumClass(packageName, "EnumRamVariables", true);
				final Class parametersClass = ModelAssembler.findEnumClass(packageName, "EnumParameters", true);
				final Class displayedNamesClass = ModelAssembler.findClass(accessor.getDeviceModule().packageName + ".EnumDisplayedNames", false, Enum.class);
				accessor.getEnumTypes().ramVariablesClass = ramVariablesClass;
				accessor.getEnumTypes().parametersClass = parametersClass;
				accessor.getEnumTypes().displayedNamesClass = displayedNamesClass;

				// The steps run in a fixed order: ModelSerialBinder.bind comes before, and
				// complete after, the screen, operation and dependency assembly, and linking and
				// injection follow all assembly.
				ModelAssembler.assembleRamVariables(accessor);
				ModelAssembler.assembleParameters(accessor);
				ModelAssembler.assembleDisplayedNames(accessor);
				ModelSerialBinder.bind(accessor, serialNumber);
				ModelNameBinder.bindName(accessor, deviceName);
				ModelNameBinder.INSTANCE.bind(accessor);
				ModelBinder.bind(accessor);
				ModelAssembler.INSTANCE.assembleScreens(accessor);
				ModelAssembler.INSTANCE.assembleOperations(accessor);
				ModelAssembler.INSTANCE.assembleDependencies(accessor);
				ModelSerialBinder.complete(accessor);
				ModelLinker.INSTANCE.link(accessor);
				DeviceInjector.INSTANCE.inject(accessor);
				DeviceInjector.injectDefaults(accessor);
				ParameterMethodBinder.INSTANCE.bind(accessor);
				// The runtime descriptor is attached only after all assembly, binding and
				// injection, and its dynamic data is bound last.
				accessor.setRuntimeData(drd);
				ModelNameBinder.INSTANCE.bindDynamicData(accessor, drd.getDynamicData());
			} catch (final DeviceCreationException ex) {
				// A DeviceCreationException from any step becomes a DeviceRuntimeException with
				// SERVICE_CREATION_FAILED; other runtime exceptions propagate unchanged.
				throw new DeviceRuntimeException(EnumDeviceErrorMessage.SERVICE_CREATION_FAILED, ex);
			}

			// The identification comes from the same descriptor the model was built on.
			deviceIdentifier = DeviceIdentifier.identify(drd);

			// The handle pairs the built accessor with the identification, and the device util
			// service then applies the settings to it.
			deviceHandle = new DeviceHandleImpl(accessor, deviceIdentifier);

			// set device specific adv settings, etc.
			IzarDeviceConfigService.INSTANCE.getDefaultDeviceUtilService().setConfiguration(deviceHandle, settings);

		} else {
			// The application layer is released only when its status is RESERVED, so no
			// reservation remains when null is returned; any other status is left as it is.
			if (deviceDataSource.applicationLayer.getStatus() == EnumConnectionServiceStatus.RESERVED) {
				deviceDataSource.applicationLayer.release();
			}
		}
		return deviceHandle;
	}

}
