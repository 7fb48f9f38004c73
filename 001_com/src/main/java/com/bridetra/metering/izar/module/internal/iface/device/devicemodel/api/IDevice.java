package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Device</b></em>'. <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 * <li>{@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDevice#getDeviceData <em>Device
 * Data</em>}</li>
 * <li>{@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDevice#getDeviceService <em>Device
 * Service</em>}</li>
 * <li>{@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDevice#getDeviceGUI <em>Device GUI</em>}
 * </li>
 * <li>{@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDevice#getPackageName <em>Package Name</em>}
 * </li>
 * <li>{@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDevice#isRoleConceptEnabled <em>Role
 * Concept Enabled</em>}</li>
 * </ul>
 *
 * @see com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.InternalDevicemodelPackage#getIDevice()
 *
 */
public interface IDevice extends EObject {
    /**
     * Returns the value of the '<em><b>Device Data</b></em>' containment reference list. The list contents are of type
     * {@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDeviceData}. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     *
     * @return the value of the '<em>Device Data</em>' containment reference list.
     * @see com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.InternalDevicemodelPackage#getIDevice_DeviceData()
     * @model containment="true" required="true"
     */
    List<IDeviceData> getDeviceData();

    /**
     * Returns the value of the '<em><b>Device Service</b></em>' containment reference. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     *
     * @return the value of the '<em>Device Service</em>' containment reference.
     * @see #setDeviceService(IDeviceService)
     * @see com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.InternalDevicemodelPackage#getIDevice_DeviceService()
     * @model containment="true" required="true"
     */
    IDeviceService getDeviceService();

    /**
     * Sets the value of the '
     * {@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDevice#getDeviceService
     * <em>Device Service</em>}' containment reference. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @param value
     *            the new value of the '<em>Device Service</em>' containment reference.
     * @see #getDeviceService()
     */
    void setDeviceService(IDeviceService value);

    /**
     * Returns the value of the '<em><b>Device GUI</b></em>' containment reference. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     *
     * @return the value of the '<em>Device GUI</em>' containment reference.
     * @see #setDeviceGUI(IDeviceGUI)
     * @see com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.InternalDevicemodelPackage#getIDevice_DeviceGUI()
     * @model containment="true" required="true"
     */
    IDeviceGUI getDeviceGUI();

    /**
     * Sets the value of the '
     * {@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDevice#getDeviceGUI <em>Device GUI</em>}'
     * containment reference. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @param value
     *            the new value of the '<em>Device GUI</em>' containment reference.
     * @see #getDeviceGUI()
     */
    void setDeviceGUI(IDeviceGUI value);

    /**
     * Returns the value of the '<em><b>Package Name</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @return the value of the '<em>Package Name</em>' attribute.
     * @see #setPackageName(String)
     * @see com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.InternalDevicemodelPackage#getIDevice_PackageName()
     * @model
     */
    String getPackageName();

    /**
     * Sets the value of the '
     * {@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDevice#getPackageName <em>Package Name</em>}
     * ' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @param value
     *            the new value of the '<em>Package Name</em>' attribute.
     * @see #getPackageName()
     */
    void setPackageName(String value);

    /**
     * Returns the value of the '<em><b>Role Concept Enabled</b></em>' attribute. The default value is
     * <code>"false"</code>. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @return the value of the '<em>Role Concept Enabled</em>' attribute.
     * @see #setRoleConceptEnabled(boolean)
     * @see com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.InternalDevicemodelPackage#getIDevice_RoleConceptEnabled()
     * @model default="false"
     */
    boolean isRoleConceptEnabled();

    /**
     * Sets the value of the '
     * {@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDevice#isRoleConceptEnabled <em>Role
     * Concept Enabled</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @param value
     *            the new value of the '<em>Role Concept Enabled</em>' attribute.
     * @see #isRoleConceptEnabled()
     */
    void setRoleConceptEnabled(boolean value);

}
