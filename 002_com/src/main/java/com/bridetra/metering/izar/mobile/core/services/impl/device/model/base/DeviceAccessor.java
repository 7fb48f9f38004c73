/*
 * Holds the model objects for one device. The module, descriptor, device, UI definition and screen
 * are kept in this class's own fields. The editing domain, command stack, class map and enum and
 * state data are held in a DeviceState created along with the accessor and handed out by getState.
 * Setters only store references, so each getter returns null until its setter has run; the RAM
 * cache and the state exist from construction. Visitors registered through addVisitor build up in
 * a map that getParameterValues reads back.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.model.base;

import com.bridetra.metering.izar.mobile.core.services.impl.device.model.commands.CommandStackFactory;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceModule;
import com.bridetra.metering.izar.module.internal.iface.device.access.DeviceModelAccess;
import com.bridetra.metering.izar.module.internal.iface.device.common.DeviceModelExtension;
import com.bridetra.metering.izar.module.internal.iface.device.common.ParameterFeatureVisitor;
import com.bridetra.metering.izar.module.internal.iface.device.descriptor.DeviceDescriptor;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDevice;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IUIDefinition;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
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

public class DeviceAccessor implements DeviceModel {

	/**
	 * Final and created with the accessor, so the setters here and any holder of getState read and
	 * write the same object.
	 */
	final DeviceState state = new DeviceState();
	/**
	 * Each accessor gets its own cache from the factory singleton, and with no setter it stays the
	 * same for the accessor's lifetime.
	 */
	final IRamCache ramCache = IRamFactory.INSTANCE.createRamCache();
	DeviceModule deviceModel;
	DeviceDescriptor<? extends IApplicationLayer, ?> deviceHandler;
	IDevice device;
	IUIDefinition uiDefinition;
	IScreen screen;
	/**
	 * A plain HashMap, so it accepts a null key but is not synchronized for concurrent addVisitor
	 * calls.
	 */
	Map<IParameterValue, List<ParameterFeatureVisitor>> parameterValues = new HashMap<>();

	public DeviceModule getDeviceModel() {
		return deviceModel;
	}

	@Override
	public DeviceDescriptor<? extends IApplicationLayer, ?> getDeviceHandler() {
		return deviceHandler;
	}

	public IDevice getDevice() {
		return device;
	}

	public IUIDefinition getUIDefinition() {
		return uiDefinition;
	}

	@Override
	public IScreen getScreen() {
		return screen;
	}

	public IRamCache getRamCache() {
		return ramCache;
	}

	public void setDeviceModel(DeviceModule deviceModel) {
		this.deviceModel = deviceModel;
	}

	public void setDeviceHandler(DeviceDescriptor<? extends IApplicationLayer, ?> deviceHandler) {
		this.deviceHandler = deviceHandler;
	}

	public void setDevice(IDevice device) {
		this.device = device;
	}

	public void setUIDefinition(IUIDefinition uiDefinition) {
		this.uiDefinition = uiDefinition;
	}

	public void setScreen(IScreen screen) {
		this.screen = screen;
	}

	@Override
	public void addVisitor(ParameterFeatureVisitor xpath, IParameterValue iParameterValue) {
		// all visitors are collected under the null key
		List<ParameterFeatureVisitor> xpathList =
				parameterValues.containsKey(null)
						? parameterValues.get(null)
						: new ArrayList<>();
		// An existing list is changed in place; the put below only matters on the first call, when
		// the new list has to be stored.
		xpathList.add(xpath);
		parameterValues.put(null, xpathList);
	}

	/**
	 * Hands out the live concurrent map rather than a copy, so entries a caller puts are seen by
	 * everyone using this state.
	 */
	public Map<Class<?>, Object> getClassMap() {
		return state.classMap;
	}

	public EditingDomain getEditingDomain() {
		return state.editingDomain;
	}

	public CommandStack getCommandStack() {
		return state.commandStack;
	}

	public CommandStackFactory getCommandStackFactory() {
		return state.commandStackFactory;
	}

	public DeviceModelExtension getCommonDevice() {
		return state.commonDevice;
	}

	public Class<? extends IEnumParameters> getEnumParametersClass() {
		return state.enumParametersClass;
	}

	/**
	 * The result is a read-only view over the stored list, so visitors added later show up in a
	 * list returned earlier; a key with no entry gives the shared immutable empty list.
	 */
	public List<ParameterFeatureVisitor> getParameterValues(IParameterValue key) {
		return parameterValues.containsKey(key)
				? Collections.unmodifiableList(parameterValues.get(key))
				: Collections.emptyList();
	}

	public DeviceModelAccess getDeviceModelAccess() {
		return state.deviceModelAccess;
	}

	/**
	 * Gives direct access to the fields the delegating getters and setters below use.
	 */
	public DeviceState getState() {
		return state;
	}

	public Class<? extends IEnumParameters> getEnumClass() {
		return state.enumClassType;
	}

	public Class<Enum<? extends Enum<?>>> getEnumClassType() {
		return state.stateClass;
	}

	public Object getStateValue() {
		return state.stateValue;
	}

	public Object getStateObject() {
		return state.commonState;
	}

	public void setCommonDevice(DeviceModelExtension commonDevice) {
		state.commonDevice = commonDevice;
	}

	public void setEditingDomain(EditingDomain editingDomain) {
		state.editingDomain = editingDomain;
	}

	public void setCommandStack(CommandStack commandStack) {
		state.commandStack = commandStack;
	}

	public void setCommandStackFactory(CommandStackFactory commandStackFactory) {
		state.commandStackFactory = commandStackFactory;
	}

	public void setEnumClass(Class<?> enumClass) {
		state.enumClass = enumClass;
	}

	public void setStateValue(Object stateValue) {
		state.stateValue = stateValue;
	}
}
