package com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.impl;

import com.bridetra.metering.izar.module.common.api.v1r0.exception.IEnumErrorCode;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameter;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IMultiSelectionParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterFactory;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IPrimitiveParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.ISingleSelectionParameterValue;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model <b>Factory</b>.
 * <!-- end-user-doc -->
 * 
 */
public class ParameterFactoryImpl extends EFactoryImpl implements IParameterFactory {
    /**
     * Creates the default factory implementation. <!-- begin-user-doc --> <!-- end-user-doc -->
     */
    public static ParameterFactoryImpl init() {
        try {
            ParameterFactoryImpl theParameterFactory = (ParameterFactoryImpl) EPackage.Registry.INSTANCE
                .getEFactory("http://com/bridetra/metering/izar/module/internal/iface/runtimemodel/parameter");
            if (theParameterFactory != null) {
                return theParameterFactory;
            }
        } catch (Exception exception) {
            EcorePlugin.INSTANCE.log(exception);
        }
        return new ParameterFactoryImpl();
    }

    /**
     * The singleton instance.
     */
    public static final ParameterFactoryImpl eINSTANCE = init();
    
    /**
     * Creates a new instance of ParameterFactoryImpl.
     */
    public ParameterFactoryImpl() {
        super();
    }

    /**
     * @see org.eclipse.emf.ecore.impl.EFactoryImpl#create(org.eclipse.emf.ecore.EClass)
     */
    @Override
    public EObject create(EClass eClass) {
        switch (eClass.getClassifierID()) {
            case 2:
                return createPrimitiveParameterValue();
            case 3:
                return createSingleSelectionParameterValue();
            case 4:
                return createMultiSelectionParameterValue();
            default:
                throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
        }
    }

    /**
     * @see org.eclipse.emf.ecore.impl.EFactoryImpl#createFromString(org.eclipse.emf.ecore.EDataType,
     * java.lang.String)
     */
    @Override
    public Object createFromString(EDataType eDataType, String initialValue) {
        switch (eDataType.getClassifierID()) {
            case 5:
                return createParameterIdentificationFromString(eDataType, initialValue);
            case 6:
                return createIEnumParametersFromString(eDataType, initialValue);
            case 7:
                return createIEnumErrorCodeFromString(eDataType, initialValue);
            default:
                throw new IllegalArgumentException("The datatype '" + eDataType.getName()
                    + "' is not a valid classifier");
        }
    }

    /**
     * @see org.eclipse.emf.ecore.impl.EFactoryImpl#convertToString(org.eclipse.emf.ecore.EDataType,
     * java.lang.Object)
     */
    @Override
    public String convertToString(EDataType eDataType, Object instanceValue) {
        switch (eDataType.getClassifierID()) {
            case 5:
                return convertParameterIdentificationToString(eDataType, instanceValue);
            case 6:
                return convertIEnumParametersToString(eDataType, instanceValue);
            case 7:
                return convertIEnumErrorCodeToString(eDataType, instanceValue);
            default:
                throw new IllegalArgumentException("The datatype '" + eDataType.getName()
                    + "' is not a valid classifier");
        }
    }

    /**
     * Returns a new object of class '<em>Primitive Parameter Value</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Primitive Parameter Value</em>'.
     * @generated
     */
    @Override
    public IPrimitiveParameterValue createPrimitiveParameterValue() {
        PrimitiveParameterValueImpl primitiveParameterValue = new PrimitiveParameterValueImpl();
        return primitiveParameterValue;
    }

    /**
     * Returns a new object of class '<em>Single Selection Parameter Value</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @return a new object of class '<em>Single Selection Parameter Value</em>'.
     * @param <V> the value type
     */
    @Override
    public <V> ISingleSelectionParameterValue<V> createSingleSelectionParameterValue() {
        SingleSelectionParameterValueImpl<V> singleSelectionParameterValue = new SingleSelectionParameterValueImpl<V>();
        return singleSelectionParameterValue;
    }

    /**
     * Returns a new object of class '<em>Multi Selection Parameter Value</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Multi Selection Parameter Value</em>'.
     * @generated NOT
     * @param <V> the value type
     */
    @Override
    public <V> IMultiSelectionParameterValue<V> createMultiSelectionParameterValue() {
        MultiSelectionParameterValueImpl<V> multiSelectionParameterValue = new MultiSelectionParameterValueImpl<V>();
        return multiSelectionParameterValue;
    }

    /**
     * Returns a new object of class '<em>Parameter Identification</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Parameter Identification</em>'.
     * @generated
     */
    public IParameter createParameterIdentificationFromString(EDataType eDataType, String initialValue) {
        return (IParameter) super.createFromString(eDataType, initialValue);
    }

    /**
     * Converts an instance of '<em>Parameter Identification</em>' to a String.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the String-Value of '<em>Parameter Identification</em>'.
     * @generated
     */
    public String convertParameterIdentificationToString(EDataType eDataType, Object instanceValue) {
        return super.convertToString(eDataType, instanceValue);
    }

    /**
     * Returns a new object of class '<em>IEnum Parameters</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>IEnum Parameters</em>'.
     * @generated
     */
    public IEnumParameters createIEnumParametersFromString(EDataType eDataType, String initialValue) {
        return (IEnumParameters) super.createFromString(eDataType, initialValue);
    }

    /**
     * Converts an instance of '<em>IEnum Parameters</em>' to a String.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the String-Value of '<em>IEnum Parameters</em>'.
     * @generated
     */
    public String convertIEnumParametersToString(EDataType eDataType, Object instanceValue) {
        return super.convertToString(eDataType, instanceValue);
    }

    /**
     * Returns a new object of class '<em>IEnum Error Code</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>IEnum Error Code</em>'.
     * @generated
     */
    public IEnumErrorCode createIEnumErrorCodeFromString(EDataType eDataType, String initialValue) {
        return (IEnumErrorCode) super.createFromString(eDataType, initialValue);
    }

    /**
     * Converts an instance of '<em>IEnum Error Code</em>' to a String.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the String-Value of '<em>IEnum Error Code</em>'.
     * @generated
     */
    public String convertIEnumErrorCodeToString(EDataType eDataType, Object instanceValue) {
        return super.convertToString(eDataType, instanceValue);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the parameter package
     * @generated
     */
    public ParameterPackageImpl getParameterPackage() {
        return (ParameterPackageImpl) getEPackage();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the parameter package
     * @deprecated
     * @generated
     */
    @Deprecated
    public static ParameterPackageImpl getPackage() {
        return ParameterPackageImpl.eINSTANCE;
    }
    
}
