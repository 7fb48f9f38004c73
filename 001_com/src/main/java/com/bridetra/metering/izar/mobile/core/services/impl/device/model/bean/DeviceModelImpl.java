/*
 * Holds the live state of one device model: its own fields for module, runtime data, static model,
 * UI definition and runtime screen, a registry of listeners per parameter, and two caches created
 * once per instance. Most of the other accessors do no work of their own and forward to the
 * ObjectCache, so a value set through this class and one set on the cache from getObjectCache are
 * the same value. The setters accept any value, null included, and nothing here enforces an order
 * between them. Each getter returns null until its setter has run.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean;

import com.bridetra.metering.izar.mobile.core.services.impl.device.model.command.RamValueCache;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.internal.iface.device.EnumDeviceModule;
import com.bridetra.metering.izar.module.internal.iface.device.annotations.IDeviceAnnotations;
import com.bridetra.metering.izar.module.internal.iface.device.common.AbstractBootstrap;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceModelListener;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDevice;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IUIDefinition;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.device.identification.IDeviceRuntimeData;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRamCache;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.util.IRamFactory;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.IScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.edit.domain.EditingDomain;

public final class DeviceModelImpl implements IDeviceModelInternal {

	/**
	 * Created in the constructor and never replaced, so every delegating getter and setter below
	 * reads and writes this one cache.
	 */
	private final ObjectCache objectCache;
	private final IRamCache ramCache;

	private EnumDeviceModule deviceModule;
	private IDeviceRuntimeData<? extends IApplicationLayer, ?> deviceRuntimeData;
	private IDevice staticDeviceModel;
	private IUIDefinition uiDefinition;
	private IScreen runtimeUiScreen;

	/**
	 * A list for a parameter is created only when the first listener is added for it. Since this
	 * is a HashMap, keys are matched by the parameter's equals and hashCode.
	 */
	private Map<IParameterValue, List<IDeviceModelListener>> listeners = new HashMap<>();

	public DeviceModelImpl() {
		objectCache = new ObjectCache();
		// The RAM cache comes from the shared factory singleton and, like the object cache, lasts
		// as long as this model.
		ramCache = IRamFactory.INSTANCE.createRamCache();
	}

	@Override
	public void addListener(final IDeviceModelListener listener, final IParameterValue parameter) {
		// Once setListeners(null) has nulled the map, adding and removing do nothing and getListeners
		// returns an empty list.
		if (listeners != null) {
			List<IDeviceModelListener> clients;
			if (listeners.containsKey(parameter)) {
				clients = listeners.get(parameter);
			} else {
				clients = new ArrayList<>();
				// A list is only ever created here and never taken out, so a parameter whose
				// listeners were all removed keeps an empty list in the map.
				listeners.put(parameter, clients);
			}
			// Duplicates are not checked, so adding the same listener twice for one parameter
			// stores it twice. For example, add L and add L give [L, L], and one removeListener
			// call leaves [L].
			clients.add(listener);
		}
	}

	@Override
	public void removeListener(final IDeviceModelListener listener, final IParameterValue parameter) {
		if (listeners != null) {
			final List<IDeviceModelListener> clients = listeners.get(parameter);
			if (clients != null) {
				// List.remove drops only the first equal entry. Removing a listener that was never
				// added, or for a parameter with no list, changes nothing.
				clients.remove(listener);
			}
		}
	}

	@Override
	public List<IDeviceModelListener> getListeners(final IParameterValue parameter) {
		if (listeners != null && listeners.containsKey(parameter)) {
			// The view is read-only but backed by the stored list, so later add or remove calls
			// for the same parameter show through it.
			return Collections.unmodifiableList(listeners.get(parameter));
		}
		return Collections.emptyList();
	}

	@Override
	public ObjectCache getObjectCache() {
		return objectCache;
	}

	@Override
	public IRamCache getRamCache() {
		return ramCache;
	}

	@Override
	public EnumDeviceModule getDeviceModule() {
		return deviceModule;
	}

	@Override
	public IDeviceRuntimeData<? extends IApplicationLayer, ?> getDeviceRuntimeData() {
		return deviceRuntimeData;
	}

	@Override
	public IDevice getStaticDeviceModel() {
		return staticDeviceModel;
	}

	public IUIDefinition getUiDefinition() {
		return uiDefinition;
	}

	@Override
	public IScreen getRuntimeUiScreen() {
		return runtimeUiScreen;
	}

	public void setDeviceModule(final EnumDeviceModule deviceModule) {
		this.deviceModule = deviceModule;
	}

	@Override
	public void setDeviceRuntimeData(final IDeviceRuntimeData<? extends IApplicationLayer, ?> deviceRuntimeData) {
		this.deviceRuntimeData = deviceRuntimeData;
	}

	public void setStaticDeviceModel(final IDevice staticDeviceModel) {
		this.staticDeviceModel = staticDeviceModel;
	}

	public void setUiDefinition(final IUIDefinition uiDefinition) {
		this.uiDefinition = uiDefinition;
	}

	public void setRuntimeUiScreen(final IScreen runtimeUiScreen) {
		this.runtimeUiScreen = runtimeUiScreen;
	}

	/**
	 * Replaces the listener map; null drops all listeners.
	 * 
	 * @param intListeners
	 *            The listeners.
	 */
	public void setListeners(final Map<IParameterValue, List<IDeviceModelListener>> intListeners) {
		// The given map is stored as is and used by later add and remove calls. Changes made
		// through this class therefore appear in the caller's map, and the reverse.
		listeners = intListeners;
	}

	/**
	 * @return listeners
	 */
	public Map<IParameterValue, List<IDeviceModelListener>> getListenerMap() {
		// Returns the live map rather than a copy, and returns null once setListeners(null) has run.
		return listeners;
	}

	@Override
	public Map<Class<?>, Object> getAdditionalObjectCache() {
		// Returns the cache's own ConcurrentHashMap, so callers put and read entries on it
		// directly.
		return getObjectCache().getAdditionalObjects();
	}

	@Override
	public IDeviceAnnotations getAnnotations() {
		return getObjectCache().getAnnotations();
	}

	public AbstractBootstrap getBootstrap() {
		return getObjectCache().getBootstrap();
	}

	@Override
	public EditingDomain getUiEditingDomain() {
		return getObjectCache().getUiEditingDomain();
	}

	@Override
	public CommandStack getUiCommandStack() {
		return getObjectCache().getUiCommandStack();
	}

	@Override
	public RamValueCache getRamCommandListener() {
		return getObjectCache().getRamCommandListener();
	}

	private Class<?> getDeviceClass() {
		return getObjectCache().getDeviceClass();
	}

	@Override
	public Class<? extends IEnumParameters> getRamEnumClass() {
		return getObjectCache().getRamEnumClass();
	}

	@Override
	public Class<? extends IEnumParameters> getParametersEnumClass() {
		return getObjectCache().getParametersEnumClass();
	}

	public Object getPrimaryObject() {
		return getObjectCache().getPrimaryObject();
	}

	public Object getSecondaryObject() {
		return getObjectCache().getSecondaryObject();
	}

	public Object getTertiaryObject() {
		return getObjectCache().getTertiaryObject();
	}

	public void setAnnotations(final IDeviceAnnotations annotations) {
		getObjectCache().setAnnotations(annotations);
	}

	public void setBootstrap(final AbstractBootstrap bootstrap) {
		getObjectCache().setBootstrap(bootstrap);
	}

	public void setUiEditingDomain(final EditingDomain uiEditingDomain) {
		getObjectCache().setUiEditingDomain(uiEditingDomain);
	}

	public void setUiCommandStack(final CommandStack uiCommandStack) {
		getObjectCache().setUiCommandStack(uiCommandStack);
	}

	public void setRamCommandListener(final RamValueCache ramCommandListener) {
		getObjectCache().setRamCommandListener(ramCommandListener);
	}

	public void setDeviceClass(final Class<?> deviceClass) {
		getObjectCache().setDeviceClass(deviceClass);
	}

	public void setRamEnumClass(final Class<? extends IEnumParameters> ramEnumClass) {
		getObjectCache().setRamEnumClass(ramEnumClass);
	}

	public void setParametersEnumClass(final Class<? extends IEnumParameters> parametersEnumClass) {
		getObjectCache().setParametersEnumClass(parametersEnumClass);
	}

	public void setPrimaryObject(final Object primaryObject) {
		getObjectCache().setPrimaryObject(primaryObject);
	}

	public void setSecondaryObject(final Object secondaryObject) {
		getObjectCache().setSecondaryObject(secondaryObject);
	}

	public void setTertiaryObject(final Object tertiaryObject) {
		getObjectCache().setTertiaryObject(tertiaryObject);
	}
}
