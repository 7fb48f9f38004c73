/*
 * Models a device that contains a list of device-data objects, a single service object and a
 * single GUI object, along with a package name and a role-concept flag, all reachable through
 * typed accessors and through reflective calls by feature ID 0 to 4. The service and GUI
 * references use negative opposite IDs. Their setters detach the old target with eInverseRemove
 * and attach the new one with eInverseAdd, collecting notifications in one NotificationChain that
 * is dispatched at the end. When a target is taken away elsewhere, it calls back into
 * eInverseRemove here, which clears the field through the basicSet methods. The getters resolve
 * proxies on access and attach the resolved object in place of the proxy.
 */
package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.impl;

import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDevice;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDeviceData;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDeviceGUI;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDeviceService;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class DeviceImpl extends EObjectImpl implements IDevice {

	/**
	 * Created on the first getDeviceData call, as the containment list for feature 0.
	 */
	protected EList<IDeviceData> deviceData;
	protected IDeviceService deviceService;
	protected IDeviceGUI deviceGUI;
	protected static final String PACKAGE_NAME_EDEFAULT = null;
	protected String packageName = PACKAGE_NAME_EDEFAULT;
	/**
	 * With a false default, eIsSet for feature 4 is true only when the flag is true.
	 */
	protected static final boolean ROLE_CONCEPT_ENABLED_EDEFAULT = false;
	protected boolean roleConceptEnabled = ROLE_CONCEPT_ENABLED_EDEFAULT;

	protected DeviceImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DeviceModelPackageImpl.Literals.DEVICE;
	}

	@Override
	public List<IDeviceData> getDeviceData() {
		if (deviceData == null) {
			deviceData = new EObjectContainmentEList.Resolving<IDeviceData>(IDeviceData.class, this, 0);
		}
		return deviceData;
	}

	@Override
	public IDeviceService getDeviceService() {
		// Only a proxy is resolved; a null or an already-loaded service is returned unchanged.
		if (deviceService != null && deviceService.eIsProxy()) {
			InternalEObject oldDeviceService = (InternalEObject)deviceService;
			deviceService = (IDeviceService)eResolveProxy(oldDeviceService);
			// If eResolveProxy hands back the same object, nothing is rewired and no RESOLVE
			// notification is sent.
			if (deviceService != oldDeviceService) {
				InternalEObject newDeviceService = (InternalEObject)deviceService;
				// -2 is the opposite-feature id of the device service reference (feature 1)
				NotificationChain msgs = oldDeviceService.eInverseRemove(this, -2, null, null);
				// The resolved object is attached to this device only if it has no container yet,
				// so a service already held elsewhere is not taken over.
				if (newDeviceService.eInternalContainer() == null) {
					msgs = newDeviceService.eInverseAdd(this, -2, null, msgs);
				}
				if (msgs != null) msgs.dispatch();
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 1, oldDeviceService, deviceService));
			}
		}
		return deviceService;
	}

	/**
	 * Returns the field without resolving proxies; eGet uses it when the caller passes resolve as
	 * false.
	 */
	public IDeviceService basicGetDeviceService() {
		return deviceService;
	}

	/**
	 * Sets the field and appends a SET notification to the chain without touching the other end;
	 * the caller must dispatch the returned chain, which may be null when nobody listens.
	 */
	public NotificationChain basicSetDeviceService(IDeviceService newDeviceService, NotificationChain msgs) {
		IDeviceService oldDeviceService = deviceService;
		deviceService = newDeviceService;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 1, oldDeviceService, newDeviceService);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setDeviceService(IDeviceService newDeviceService) {
		// Compares by identity. Setting the same service again sends a SET notification whose old
		// and new values are that same object, and does no inverse work.
		if (newDeviceService != deviceService) {
			NotificationChain msgs = null;
			// The old service is detached before the new one is attached, and both steps add to
			// the same chain, so listeners hear about everything in one dispatch.
			if (deviceService != null)
				msgs = ((InternalEObject)deviceService).eInverseRemove(this, -2, null, null);
			if (newDeviceService != null)
				msgs = ((InternalEObject)newDeviceService).eInverseAdd(this, -2, null, msgs);
			msgs = basicSetDeviceService(newDeviceService, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, newDeviceService, newDeviceService));
	}

	@Override
	public IDeviceGUI getDeviceGUI() {
		if (deviceGUI != null && deviceGUI.eIsProxy()) {
			InternalEObject oldDeviceGUI = (InternalEObject)deviceGUI;
			deviceGUI = (IDeviceGUI)eResolveProxy(oldDeviceGUI);
			// Same resolve-and-rewire steps as the service getter, using ID -3 and feature 2.
			if (deviceGUI != oldDeviceGUI) {
				InternalEObject newDeviceGUI = (InternalEObject)deviceGUI;
				// -3 is the opposite-feature id of the device GUI reference (feature 2)
				NotificationChain msgs = oldDeviceGUI.eInverseRemove(this, -3, null, null);
				if (newDeviceGUI.eInternalContainer() == null) {
					msgs = newDeviceGUI.eInverseAdd(this, -3, null, msgs);
				}
				if (msgs != null) msgs.dispatch();
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 2, oldDeviceGUI, deviceGUI));
			}
		}
		return deviceGUI;
	}

	public IDeviceGUI basicGetDeviceGUI() {
		return deviceGUI;
	}

	public NotificationChain basicSetDeviceGUI(IDeviceGUI newDeviceGUI, NotificationChain msgs) {
		IDeviceGUI oldDeviceGUI = deviceGUI;
		deviceGUI = newDeviceGUI;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 2, oldDeviceGUI, newDeviceGUI);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setDeviceGUI(IDeviceGUI newDeviceGUI) {
		// Mirrors setDeviceService for the GUI reference: old detached, new attached, one
		// dispatch.
		if (newDeviceGUI != deviceGUI) {
			NotificationChain msgs = null;
			if (deviceGUI != null)
				msgs = ((InternalEObject)deviceGUI).eInverseRemove(this, -3, null, null);
			if (newDeviceGUI != null)
				msgs = ((InternalEObject)newDeviceGUI).eInverseAdd(this, -3, null, msgs);
			msgs = basicSetDeviceGUI(newDeviceGUI, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, newDeviceGUI, newDeviceGUI));
	}

	@Override
	public String getPackageName() {
		return packageName;
	}

	@Override
	public void setPackageName(String newPackageName) {
		String oldPackageName = packageName;
		packageName = newPackageName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldPackageName, packageName));
	}

	@Override
	public boolean isRoleConceptEnabled() {
		return roleConceptEnabled;
	}

	@Override
	public void setRoleConceptEnabled(boolean newRoleConceptEnabled) {
		boolean oldRoleConceptEnabled = roleConceptEnabled;
		roleConceptEnabled = newRoleConceptEnabled;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldRoleConceptEnabled, roleConceptEnabled));
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		// Called by the other end or by a containment list. Cases 1 and 2 clear the field through
		// basicSet, which does not call back, so the removal does not loop.
		switch (featureID) {
			case 0:
				return ((InternalEList<?>)getDeviceData()).basicRemove(otherEnd, msgs);
			case 1:
				return basicSetDeviceService(null, msgs);
			case 2:
				return basicSetDeviceGUI(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getDeviceData();
			case 1:
				// The resolve flag decides whether a proxy is loaded or returned as stored.
				if (resolve) return getDeviceService();
				return basicGetDeviceService();
			case 2:
				if (resolve) return getDeviceGUI();
				return basicGetDeviceGUI();
			case 3:
				return getPackageName();
			case 4:
				return isRoleConceptEnabled();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				getDeviceData().clear();
				getDeviceData().addAll((Collection<? extends IDeviceData>)newValue);
				return;
			case 1:
				setDeviceService((IDeviceService)newValue);
				return;
			case 2:
				setDeviceGUI((IDeviceGUI)newValue);
				return;
			case 3:
				setPackageName((String)newValue);
				return;
			case 4:
				// Unboxing the Boolean means a null value throws NullPointerException.
				setRoleConceptEnabled((Boolean)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				getDeviceData().clear();
				return;
			case 1:
				// Unsetting goes through the setter, so the previous service is detached as well
				// as cleared.
				setDeviceService((IDeviceService)null);
				return;
			case 2:
				setDeviceGUI((IDeviceGUI)null);
				return;
			case 3:
				setPackageName(PACKAGE_NAME_EDEFAULT);
				return;
			case 4:
				setRoleConceptEnabled(ROLE_CONCEPT_ENABLED_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				// An empty or never-created list counts as not set.
				return deviceData != null && !deviceData.isEmpty();
			case 1:
				// Reads the raw field, so an unresolved proxy counts as set without being loaded.
				return deviceService != null;
			case 2:
				return deviceGUI != null;
			case 3:
				return PACKAGE_NAME_EDEFAULT == null ? packageName != null : !PACKAGE_NAME_EDEFAULT.equals(packageName);
			case 4:
				return roleConceptEnabled != ROLE_CONCEPT_ENABLED_EDEFAULT;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		// Only the two scalar attributes are printed; the contained objects are left out.
		result.append(" (PackageName: ");
		result.append(packageName);
		result.append(", RoleConceptEnabled: ");
		result.append(roleConceptEnabled);
		result.append(')');
		return result.toString();
	}

} //DeviceImpl
