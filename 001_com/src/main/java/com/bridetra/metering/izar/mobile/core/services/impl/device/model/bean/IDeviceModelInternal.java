/*
 * Extends the public device model with accessors to internal resources: the static device model,
 * RAM cache, UI editing domain and command stack, RAM command listener, object cache and enum
 * classes. It also adds a setter for runtime data and a lookup of listeners by parameter.
 * DeviceModelImpl implements it and serves most of these from its ObjectCache.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean;

import com.bridetra.metering.izar.annotation.MarkerTag;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.command.RamValueCache;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.annotations.IDeviceAnnotations;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceModelListener;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDevice;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.device.identification.IDeviceRuntimeData;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRamCache;

import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.edit.domain.EditingDomain;

@MarkerTag
public interface IDeviceModelInternal extends IDeviceModel {

	IDevice getStaticDeviceModel();

	IRamCache getRamCache();

	EditingDomain getUiEditingDomain();

	CommandStack getUiCommandStack();

	RamValueCache getRamCommandListener();

	ObjectCache getObjectCache();

	Map<Class<?>, Object> getAdditionalObjectCache();

	Class<? extends IEnumParameters> getRamEnumClass();

	Class<? extends IEnumParameters> getParametersEnumClass();

	/**
	 * Declared here so that internal code can attach runtime data to a model it holds through this
	 * interface.
	 */
	void setDeviceRuntimeData(IDeviceRuntimeData<? extends IApplicationLayer, ?> deviceRuntimeData);

	IDeviceAnnotations getAnnotations();

	/**
	 * In DeviceModelImpl the result is read-only, and empty for a parameter with no registered
	 * listeners.
	 */
	List<IDeviceModelListener> getListeners(IParameterValue adapt);
}
