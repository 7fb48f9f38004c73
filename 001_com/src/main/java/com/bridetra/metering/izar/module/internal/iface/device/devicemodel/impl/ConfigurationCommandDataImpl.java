/*
 * Holds a named entry with two role lists and a contained list of commands, reachable both through
 * typed accessors and through EMF's reflective calls by feature ID. IDs 0 to 3 stand for name,
 * read roles, write roles and commands, and eGet, eSet, eUnset and eIsSet all switch on these same
 * numbers; any other ID goes to the superclass. Each list is created on the first call to its
 * getter, so the reflective methods use the getters rather than the fields. Changes notify
 * listeners only when eNotificationRequired reports that someone is listening.
 */
package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.impl;

import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.EnumUserRole;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IConfigurationCommand;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IConfigurationCommandData;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class ConfigurationCommandDataImpl extends EObjectImpl implements IConfigurationCommandData {
	
	/**
	 * A null default means eIsSet counts the name as set exactly when it is non-null.
	 */
	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;
	protected EList<EnumUserRole> readRoles;
	protected EList<EnumUserRole> writeRoles;
	/**
	 * Stays null until getCommand is first called.
	 */
	protected EList<IConfigurationCommand> command;

	protected ConfigurationCommandDataImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DeviceModelPackageImpl.Literals.CONFIGURATION_COMMAND_DATA;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String newName) {
		// The old value is kept so that the SET notification for feature 0 carries both the old
		// and the new name.
		String oldName = name;
		name = newName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldName, name));
	}

	@Override
	public List<EnumUserRole> getReadRoles() {
		if (readRoles == null) {
			// A unique list for feature 1 that does not add duplicate roles and that records
			// whether it has been set, apart from whether it is empty.
			readRoles = new EDataTypeUniqueEList.Unsettable<EnumUserRole>(EnumUserRole.class, this, 1);
		}
		return readRoles;
	}

	@Override
	public void unsetReadRoles() {
		// If the list was never created there is nothing to unset, so it is not created here.
		if (readRoles != null)
			((InternalEList.Unsettable<?>)readRoles).unset();
	}

	@Override
	public boolean isSetReadRoles() {
		// A list that was set to empty still counts as set; before the first getter call the
		// result is false.
		if (readRoles != null)
			return ((InternalEList.Unsettable<?>)readRoles).isSet();
		return false;
	}

	@Override
	public List<EnumUserRole> getWriteRoles() {
		if (writeRoles == null) {
			writeRoles = new EDataTypeUniqueEList.Unsettable<EnumUserRole>(EnumUserRole.class, this, 2);
		}
		return writeRoles;
	}

	@Override
	public void unsetWriteRoles() {
		if (writeRoles != null)
			((InternalEList.Unsettable<?>)writeRoles).unset();
	}

	@Override
	public boolean isSetWriteRoles() {
		if (writeRoles != null)
			return ((InternalEList.Unsettable<?>)writeRoles).isSet();
		return false;
	}

	@Override
	public List<IConfigurationCommand> getCommand() {
		if (command == null) {
			// A containment list for feature 3: adding a command makes this object its container,
			// and proxies in the list are resolved when accessed.
			command = new EObjectContainmentEList.Resolving<IConfigurationCommand>(IConfigurationCommand.class, this, 3);
		}
		return command;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		// Runs when a contained command is taken away from this container; basicRemove drops it
		// from the list without calling back into the command.
		switch (featureID) {
			case 3:
				return ((InternalEList<?>)getCommand()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getName();
			case 1:
				return getReadRoles();
			case 2:
				return getWriteRoles();
			case 3:
				return getCommand();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setName((String)newValue);
				return;
			case 1:
				// Replaces the contents by clearing and then adding; a value that is not a
				// Collection throws ClassCastException at the cast.
				getReadRoles().clear();
				getReadRoles().addAll((Collection<? extends EnumUserRole>)newValue);
				return;
			case 2:
				getWriteRoles().clear();
				getWriteRoles().addAll((Collection<? extends EnumUserRole>)newValue);
				return;
			case 3:
				getCommand().clear();
				getCommand().addAll((Collection<? extends IConfigurationCommand>)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				setName(NAME_EDEFAULT);
				return;
			case 1:
				// The role lists are unset, so isSet turns false. The command list at case 3 is
				// only cleared, because it has no unset state.
				unsetReadRoles();
				return;
			case 2:
				unsetWriteRoles();
				return;
			case 3:
				getCommand().clear();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
			case 1:
				return isSetReadRoles();
			case 2:
				return isSetWriteRoles();
			case 3:
				// An empty or never-created command list counts as not set.
				return command != null && !command.isEmpty();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy shows only the superclass text.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (Name: ");
		result.append(name);
		// The command list is left out of the text.
		result.append(", ReadRoles: ");
		result.append(readRoles);
		result.append(", WriteRoles: ");
		result.append(writeRoles);
		result.append(')');
		return result.toString();
	}

} //ConfigurationCommandDataImpl
