package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model <b>Factory</b> of the design-time device
 * model. It creates the objects of a <code>model.devicemodel</code> file while it is read. <!--
 * end-user-doc -->
 */
public class DeviceModelFactoryImpl extends EFactoryImpl {

	/**
	 * The singleton instance of the factory.
	 */
	public static final DeviceModelFactoryImpl eINSTANCE = new DeviceModelFactoryImpl();

	protected DeviceModelFactoryImpl() {
		super();
	}

	@Override
	public EObject create(final EClass eClass) {
		switch (eClass.getClassifierID()) {
			case 0:
				return new DeviceImpl();
			case 1:
				return new DeviceDataImpl();
			case 3:
				return new RAMDataImpl();
			case 4:
				return new ConfigurationCommandDataImpl();
			case 7:
				return new RAMPositionImpl();
			case 8:
				return new DeviceServiceImpl();
			case 12:
				return new SimpleParameterImpl();
			case 13:
				return new ContextParameterImpl();
			case 14:
				return new DefaultParameterGroupImpl();
			case 15:
				return new OperationImpl();
			case 16:
				return new DeviceGUIImpl();
			case 17:
				return new UIDefinitionImpl();
			case 18:
				return new UIGroupImpl();
			case 19:
				return new UIParameterImpl();
			case 20:
				return new UIOperationImpl();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * Enum attributes are read as the Java enum constant of their literal, e.g. "Long" gives
	 * ParameterType.LONG.
	 */
	@Override
	public Object createFromString(final EDataType eDataType, final String initialValue) {
		final Object value = super.createFromString(eDataType, initialValue);
		if (eDataType instanceof EEnum && value != null) {
			return ((EEnumLiteral) value).getInstance();
		}
		return value;
	}
}
