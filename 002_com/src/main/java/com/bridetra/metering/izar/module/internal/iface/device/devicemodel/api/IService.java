package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Service</b></em>'.
 */
public interface IService extends EObject
{
	/**
	 * Returns the value of the '<em><b>Name</b></em>' attribute.
	 * 
	 * @return the value of the '<em>Name</em>' attribute.
	 */
	String getName();

	/**
	 * Sets the value of the '{@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IService#getName <em>Name</em>}' attribute.
	 * 
	 * @param value the new value of the '<em>Name</em>' attribute.
	 * @see #getName()
	 */
	void setName(String value);

	/**
	 * Returns the value of the '<em><b>Documentation</b></em>' attribute.
	 * 
	 * @return the value of the '<em>Documentation</em>' attribute.
	 * @see #setDocumentation(String)
	 */
	String getDocumentation();

	/**
	 * Sets the value of the '{@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IService#getDocumentation <em>Documentation</em>}' attribute.
	 * 
	 * @param value the new value of the '<em>Documentation</em>' attribute.
	 * @see #getDocumentation()
	 */
	void setDocumentation(String value);

	/**
	 * Returns the value of the '<em><b>NLS Key</b></em>' attribute.
	 * 
	 * @return the value of the '<em>NLS Key</em>' attribute.
	 */
	String getNLSKey();

} // IService
