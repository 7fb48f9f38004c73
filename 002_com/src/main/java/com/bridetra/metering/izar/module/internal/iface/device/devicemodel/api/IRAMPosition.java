package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api;

import java.util.List;

/**
 * A representation of the model object '<em><b>RAM Position</b></em>'.
 */
public interface IRAMPosition extends IByteDefinition
{
	/**
	 * Returns the value of the '<em><b>Documentation</b></em>' attribute.
	 * 
	 * @return the value of the '<em>Documentation</em>' attribute.
	 */
	String getDocumentation();

	/**
	 * Sets the value of the '{@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IRAMPosition#getDocumentation <em>Documentation</em>}' attribute.
	 * 
	 * @param value the new value of the '<em>Documentation</em>' attribute.
	 * @see #isSetDocumentation()
	 * @see #unsetDocumentation()
	 * @see #getDocumentation()
	 */
	void setDocumentation(String value);

	/**
	 * Unsets the value of the '{@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IRAMPosition#getDocumentation <em>Documentation</em>}' attribute.
	 * 
	 * @see #isSetDocumentation()
	 * @see #getDocumentation()
	 * @see #setDocumentation(String)
	 */
	void unsetDocumentation();

	/**
	 * Returns whether the value of the '{@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IRAMPosition#getDocumentation <em>Documentation</em>}' attribute is set.
	 * 
	 * @return whether the value of the '<em>Documentation</em>' attribute is set.
	 * @see #unsetDocumentation()
	 * @see #getDocumentation()
	 * @see #setDocumentation(String)
	 */
	boolean isSetDocumentation();

	/**
	 * Returns the value of the '<em><b>Written By</b></em>' reference list.
	 * The list contents are of type {@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IParameter}.
	 * 
	 * @return the value of the '<em>Written By</em>' reference list.
	 */
	List<IParameter> getWrittenBy();

	/**
	 * Returns the value of the '<em><b>Read By</b></em>' reference list.
	 * The list contents are of type {@link com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IParameter}.
	 * 
	 * @return the value of the '<em>Read By</em>' reference list.
	 */
	List<IParameter> getReadBy();

} // IRAMPosition
