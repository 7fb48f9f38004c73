package com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter;

import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.impl.ParameterFactoryImpl;

/**
 * <!-- begin-user-doc --> The <b>Factory</b> for the model. It provides a create method for each non-abstract class of
 * the model. <!-- end-user-doc -->
 * 
 */
public interface IParameterFactory {
    /**
     * The singleton instance of the factory. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     */
    IParameterFactory INSTANCE = ParameterFactoryImpl.eINSTANCE;

    /**
     * Returns a new object of class '<em>Primitive Parameter Value</em>'. <!-- begin-user-doc --> <!-- end-user-doc
     * -->
     * 
     * @return a new object of class '<em>Primitive Parameter Value</em>'.
     * 
     */
    IPrimitiveParameterValue createPrimitiveParameterValue();

    /**
     * Returns a new object of class '<em>Single Selection Parameter Value</em>'. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @return a new object of class '<em>Single Selection Parameter Value</em>'.
     * 
     * @param <V>
     *            the value type
     */
    <V> ISingleSelectionParameterValue<V> createSingleSelectionParameterValue();

    /**
     * Returns a new object of class '<em>Multi Selection Parameter Value</em>'. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @return a new object of class '<em>Multi Selection Parameter Value</em>'.
     * 
     * @param <V>
     *            the value type
     */
    <V> IMultiSelectionParameterValue<V> createMultiSelectionParameterValue();
    
}
