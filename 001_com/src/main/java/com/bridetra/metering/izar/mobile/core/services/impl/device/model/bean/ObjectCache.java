/*
 * Holds helper objects for one model: device annotations, bootstrap, UI editing domain and command
 * stack, RAM value cache, device class, the two enum classes, three untyped object slots, and a
 * map from class to object for anything else. DeviceModelImpl creates one instance and forwards
 * its delegating getters and setters here. Each slot is a plain field that is set and read without
 * checks, so a slot reads null until it is set.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean;

import com.bridetra.metering.izar.mobile.core.services.impl.device.model.command.RamValueCache;
import com.bridetra.metering.izar.module.internal.iface.device.annotations.IDeviceAnnotations;
import com.bridetra.metering.izar.module.internal.iface.device.common.AbstractBootstrap;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Just a cache for objects and internal workspace Helper class encapsulated in a Bean
 */
public final class ObjectCache {

	/**
	 * As a ConcurrentHashMap it rejects null keys and values and can be read and written from
	 * several threads. The other fields are plain references.
	 */
	private final Map<Class<?>, Object> additionalObjects = new ConcurrentHashMap<>();

	private IDeviceAnnotations annotations;
	private AbstractBootstrap bootstrap;
	private EditingDomain uiEditingDomain;
	private CommandStack uiCommandStack;
	private RamValueCache ramCommandListener;
	private Class<?> deviceClass;
	private Class<? extends IEnumParameters> ramEnumClass;
	private Class<? extends IEnumParameters> parametersEnumClass;
	/**
	 * The three Object slots carry no type, so readers must cast to whatever the writer stored.
	 */
	private Object primaryObject;
	private Object secondaryObject;
	private Object tertiaryObject;

	/**
	 * Returns the live map, not a copy, so entries put by callers stay in this cache.
	 */
	public Map<Class<?>, Object> getAdditionalObjects() {
		return additionalObjects;
	}

	public IDeviceAnnotations getAnnotations() {
		return annotations;
	}

	public AbstractBootstrap getBootstrap() {
		return bootstrap;
	}

	public EditingDomain getUiEditingDomain() {
		return uiEditingDomain;
	}

	public CommandStack getUiCommandStack() {
		return uiCommandStack;
	}

	public RamValueCache getRamCommandListener() {
		return ramCommandListener;
	}

	public Class<?> getDeviceClass() {
		return deviceClass;
	}

	public Class<? extends IEnumParameters> getRamEnumClass() {
		return ramEnumClass;
	}

	public Class<? extends IEnumParameters> getParametersEnumClass() {
		return parametersEnumClass;
	}

	public Object getPrimaryObject() {
		return primaryObject;
	}

	public Object getSecondaryObject() {
		return secondaryObject;
	}

	public Object getTertiaryObject() {
		return tertiaryObject;
	}

	public void setAnnotations(IDeviceAnnotations annotations) {
		this.annotations = annotations;
	}

	public void setBootstrap(AbstractBootstrap bootstrap) {
		this.bootstrap = bootstrap;
	}

	public void setUiEditingDomain(EditingDomain uiEditingDomain) {
		this.uiEditingDomain = uiEditingDomain;
	}

	public void setUiCommandStack(CommandStack uiCommandStack) {
		this.uiCommandStack = uiCommandStack;
	}

	public void setRamCommandListener(RamValueCache ramCommandListener) {
		this.ramCommandListener = ramCommandListener;
	}

	public void setDeviceClass(Class<?> deviceClass) {
		this.deviceClass = deviceClass;
	}

	public void setRamEnumClass(Class<? extends IEnumParameters> ramEnumClass) {
		this.ramEnumClass = ramEnumClass;
	}

	public void setParametersEnumClass(Class<? extends IEnumParameters> parametersEnumClass) {
		this.parametersEnumClass = parametersEnumClass;
	}

	public void setPrimaryObject(Object primaryObject) {
		this.primaryObject = primaryObject;
	}

	public void setSecondaryObject(Object secondaryObject) {
		this.secondaryObject = secondaryObject;
	}

	public void setTertiaryObject(Object tertiaryObject) {
		this.tertiaryObject = tertiaryObject;
	}
}
