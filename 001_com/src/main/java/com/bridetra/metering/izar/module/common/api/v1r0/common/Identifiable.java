package com.bridetra.metering.izar.module.common.api.v1r0.common;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/** Data type to identify a HW device. 
 * 
 * Beside of the uid further identification-parts can be accessed
 * by name with {@link #getId(String)} and {@link #setId(String, String)}.
 *
 * */
@ApiBeanMarker
public interface Identifiable {

	  /** The unique identification of a slave device.
	  * */
	String getUid ();

	/** The unique identification of a slave device.
	 * */
	void setUid(String uid);

	/**
	 * The parent is null, if object doesn't have a parent
	 * @return the parent or Null
	 */
	public Identifiable getParent();

	/**
	 * Sets the parent.
	 * @param parent Parent, Null if No Parent
	 */
	public void setParent(Identifiable parent);

	/**
	 * Reads an additional identification part by name, beside the uid.
	 */
	String getId(String key);

	/**
	 * Stores an additional identification part under the given name, so getId can return it later.
	 */
	void setId(String key, String value);

	/**
	 * Tells which kind of hardware this identifiable stands for, for example a SENSOR or a
	 * SUB_DEVICE.
	 */
	EnumIdentifiableGroup getIdentifiableGroup();

	/**
	 * Creates a deep clone of this instance.
	 * @return A deep clone
	 */
	public Identifiable duplicate();

	/**
	 * Creates an identifiable representing the sub device with the given index.
	 * @param valueOfSubDeviceElement Index of the sub device
	 * @return A new Object representing the SubDevice
	 */
	public Identifiable createSubDeviceIdentifiable(int valueOfSubDeviceElement);
}
