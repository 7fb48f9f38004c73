package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api;

import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Byte Definition</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 * <li>{@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IByteDefinition#getName
 * <em>Name</em>}</li>
 * <li>{@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IByteDefinition#getOffset
 * <em>Offset</em>}</li>
 * <li>{@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IByteDefinition#getSize
 * <em>Size</em>}</li>
 * <li>{@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IByteDefinition#getMask
 * <em>Mask</em>}</li>
 * <li>{@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IByteDefinition#getType <em>Type</em>}
 * </li>
 * <li>{@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IByteDefinition#getByteOrder
 * <em>Byte Order</em>}</li>
 * <li>{@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IByteDefinition#getID <em>ID</em>}</li>
 * <li>{@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IByteDefinition#getDocumentation
 * <em>Documentation</em>}</li>
 * </ul>
 *
 */
public interface IByteDefinition extends EObject {

    /**
     * Returns the value of the '<em><b>Name</b></em>' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     *
     * @return the value of the '<em>Name</em>' attribute.
     * @see #setName(String)
     */
    String getName();

    /**
     * Sets the value of the '
     * {@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IByteDefinition#getName <em>Name</em>}'
     * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @param value
     *            the new value of the '<em>Name</em>' attribute.
     * @see #getName()
     */
    void setName(String value);

    /**
     * Returns the value of the '<em><b>Offset</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @return the value of the '<em>Offset</em>' attribute.
     * @see #setOffset(long)
     */
    long getOffset();

    /**
     * Sets the value of the '
     * {@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IByteDefinition#getOffset <em>Offset</em>}'
     * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @param value
     *            the new value of the '<em>Offset</em>' attribute.
     * @see #getOffset()
     */
    void setOffset(long value);

    /**
     * Returns the value of the '<em><b>Size</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @return the value of the '<em>Size</em>' attribute.
     * @see #setSize(long)
     */
    long getSize();

    /**
     * Sets the value of the '
     * {@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IByteDefinition#getSize <em>Size</em>}'
     * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @param value
     *            the new value of the '<em>Size</em>' attribute.
     * @see #getSize()
     */
    void setSize(long value);

    /**
     * Returns the value of the '<em><b>Mask</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @return the value of the '<em>Mask</em>' attribute.
     * @see #setMask(String)
     */
    String getMask();

    /**
     * Sets the value of the '
     * {@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IByteDefinition#getMask <em>Mask</em>}'
     * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @param value
     *            the new value of the '<em>Mask</em>' attribute.
     * @see #getMask()
     */
    void setMask(String value);

    /**
     * Returns the value of the '<em><b>Type</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @return the value of the '<em>Type</em>' attribute.
     * @see #setType(ByteDefinitionType)
     */
    ByteDefinitionType getType();

    /**
     * Sets the value of the '
     * {@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IByteDefinition#getType <em>Type</em>}'
     * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @param value
     *            the new value of the '<em>Type</em>' attribute.
     * @see com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.ByteDefinitionType
     * @see #getType()
     */
    void setType(ByteDefinitionType value);

    /**
     * Returns the value of the '<em><b>Byte Order</b></em>' attribute. The literals are from the enumeration
     * {@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.DataOrderType}. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @return the value of the '<em>Byte Order</em>' attribute.
     * @see com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.DataOrderType
     * @see #setByteOrder(DataOrderType)
     */
    DataOrderType getByteOrder();

    /**
     * Sets the value of the '
     * {@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IByteDefinition#getByteOrder
     * <em>Byte Order</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @param value
     *            the new value of the '<em>Byte Order</em>' attribute.
     * @see com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.DataOrderType
     * @see #getByteOrder()
     */
    void setByteOrder(DataOrderType value);

    /**
     * Returns the value of the '<em><b>ID</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @return the value of the '<em>ID</em>' attribute.
     * @see #setID(String)
     */
    String getID();

    /**
     * Sets the value of the '
     * {@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IByteDefinition#getID <em>ID</em>}'
     * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @param value
     *            the new value of the '<em>ID</em>' attribute.
     * @see #getID()
     */
    void setID(String value);

    /**
     * Returns the value of the '<em><b>Documentation</b></em>' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     *
     * @return the value of the '<em>Documentation</em>' attribute.
     * @see #setDocumentation(String)
     */
    String getDocumentation();

    /**
     * Sets the value of the '
     * {@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IByteDefinition#getDocumentation
     * <em>Documentation</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @param value
     *            the new value of the '<em>Documentation</em>' attribute.
     * @see #getDocumentation()
     */
    void setDocumentation(String value);

}
