package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Data</b></em>'. <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 * <li>{@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IData#getName <em>Name</em>}</li>
 * <li>{@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IData#getReadRoles <em>Read Roles</em>}
 * </li>
 * <li>{@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IData#getWriteRoles
 * <em>Write Roles</em>}</li>
 * </ul>
 *
 * @see com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.InternalDevicemodelPackage#getIData()
 *
 */
public interface IData extends EObject {
    /**
     * Returns the value of the '<em><b>Name</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @return the value of the '<em>Name</em>' attribute.
     * @see #setName(String)
     * @see com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.InternalDevicemodelPackage#getIData_Name()
     * @model
     */
    String getName();

    /**
     * Sets the value of the '
     * {@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IData#getName <em>Name</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @param value
     *            the new value of the '<em>Name</em>' attribute.
     * @see #getName()
     */
    void setName(String value);

    /**
     * Returns the value of the '<em><b>Read Roles</b></em>' attribute list. The list contents are of type
     * {@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.EnumUserRole}. The literals are from the
     * enumeration
     * {@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.EnumUserRole}. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @return the value of the '<em>Read Roles</em>' attribute list.
     * @see com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.EnumUserRole
     * @see com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.InternalDevicemodelPackage#getIData_ReadRoles()
     * @model unique="false" unsettable="true" required="true"
     */
    List<EnumUserRole> getReadRoles();

    /**
     * Unsets the value of the '
     * {@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IData#getReadRoles <em>Read Roles</em>
     * }' attribute list. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see #isSetReadRoles()
     * @see #getReadRoles()
     */
    void unsetReadRoles();

    /**
     * Returns whether the value of the '
     * {@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IData#getReadRoles <em>Read Roles</em>}'
     * attribute list is set. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @return whether the value of the '<em>Read Roles</em>' attribute list is set.
     * @see #unsetReadRoles()
     * @see #getReadRoles()
     */
    boolean isSetReadRoles();

    /**
     * Returns the value of the '<em><b>Write Roles</b></em>' attribute list. The list contents are of type
     * {@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.EnumUserRole}. The literals are from the
     * enumeration
     * {@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.EnumUserRole}. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @return the value of the '<em>Write Roles</em>' attribute list.
     * @see com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.EnumUserRole
     * @see com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.InternalDevicemodelPackage#getIData_WriteRoles()
     * @model unique="false" unsettable="true" required="true"
     */
    List<EnumUserRole> getWriteRoles();

    /**
     * Unsets the value of the '
     * {@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IData#getWriteRoles <em>Write Roles</em>
     * }' attribute list. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see #isSetWriteRoles()
     * @see #getWriteRoles()
     */
    void unsetWriteRoles();

    /**
     * Returns whether the value of the '
     * {@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IData#getWriteRoles <em>Write Roles</em>}'
     * attribute list is set. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @return whether the value of the '<em>Write Roles</em>' attribute list is set.
     * @see #unsetWriteRoles()
     * @see #getWriteRoles()
     */
    boolean isSetWriteRoles();

}
