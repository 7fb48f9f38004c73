/*
 * Runtime screen of a device model. Its operations, tabs and parameter values are EMF features in
 * the reflective storage, while the module's operation instances live in two EnumMaps outside the
 * model. Both maps are returned live for callers to fill, one keyed by default operation and one
 * by device operation. As plain fields, they raise no notifications and are neither saved nor
 * copied with the screen.
 */
package com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.impl;

import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceOperation;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.EnumDeviceOperation;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.EnumDeviceDefaultOperation;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.IOperation;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.IScreen;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.ITab;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Screen</b></em>'. <!-- end-user-doc -->
 */
public class ScreenImpl extends EObjectImpl implements IScreen {

	/**
	 * The operation instances of the module; no model features.
	 */
	private final Map<EnumDeviceDefaultOperation, IDeviceOperation> defaultOperations = new EnumMap<>(EnumDeviceDefaultOperation.class);

	/**
	 * An EnumMap iterates in the enum's declaration order and throws NullPointerException on a
	 * null key.
	 */
	private final Map<EnumDeviceOperation, IDeviceOperation> specialOperations = new EnumMap<>(EnumDeviceOperation.class);

	protected ScreenImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return UiPackageImpl.Literals.SCREEN;
	}

	/**
	 * All features are held by the reflective EObject storage.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<IOperation> getOperations() {
		return (List<IOperation>) eGet(UiPackageImpl.eINSTANCE.getScreen_Operations(), true);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<ITab> getTabs() {
		return (List<ITab>) eGet(UiPackageImpl.eINSTANCE.getScreen_Tabs(), true);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<IParameterValue> getParameters() {
		// The screen's own list of parameter values; sub groups list values from it for display.
		return (List<IParameterValue>) eGet(UiPackageImpl.eINSTANCE.getScreen_Parameters(), true);
	}

	@Override
	public Map<EnumDeviceDefaultOperation, IDeviceOperation> getDefaultOperations() {
		// Live map: entries put by one caller are seen by every later reader of this screen.
		return defaultOperations;
	}

	@Override
	public Map<EnumDeviceOperation, IDeviceOperation> getSpecialOperations() {
		return specialOperations;
	}
} //ScreenImpl
